// Stand-in for Umeng's update SDK (com.umeng.update), which no registry serves: its check finds no update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void update(Context context) {
    }
}

// Stand-in for Umeng's push registrar: this device has no registration id yet.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        return "";
    }
}

/*
 * Short toast helper. init stores a context once, and every later showRoundRectToast uses it, so
 * init must run first.
 */
package net.welrerex.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static Context appContext;

    //由 BaseActivity 交给应用的 Context
    public static void init(Context context) {
        appContext = context;
    }

    public static void showRoundRectToast(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }
}

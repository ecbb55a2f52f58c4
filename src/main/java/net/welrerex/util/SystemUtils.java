/*
 * Static helpers that hide or show the soft keyboard for the view that currently holds focus in an
 * activity. Both do nothing when no view is focused.
 */
package net.welrerex.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SystemUtils {

    //收起软键盘
    public static void hideSoftKeyBoard(Context context) {
        // The cast requires an Activity; a Context of any other kind fails here.
        View focus = ((Activity) context).getCurrentFocus();
        if (focus != null) {
            inputMethodManager(context).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    //弹出软键盘
    public static void showSoftKeyBoard(Context context) {
        View focus = ((Activity) context).getCurrentFocus();
        if (focus != null) {
            inputMethodManager(context).showSoftInput(focus, 0);
        }
    }

    /**
     * Looks up the input method service from the given context on each call.
     */
    private static InputMethodManager inputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}

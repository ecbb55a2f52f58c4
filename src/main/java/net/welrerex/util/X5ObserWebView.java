/*
 * X5 web view that passes each scroll change to one optional callback, after the parent class has
 * handled it. Only the new horizontal and vertical offsets are passed on.
 */
package net.welrerex.util;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

//能监听滚动的 X5 WebView
public class X5ObserWebView extends WebView {

    private OnScrollChangedCallback onScrollChangedCallback;

    public X5ObserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        onScrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no callback set, scrolling works as in the plain X5 view; a later setter call
        // replaces any earlier callback.
        if (onScrollChangedCallback != null) {
            onScrollChangedCallback.onScroll(l, t);
        }
    }

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t);
    }
}

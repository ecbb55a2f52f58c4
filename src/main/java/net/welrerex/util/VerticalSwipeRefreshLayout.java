/*
 * Swipe refresh layout built from XML attributes. autoRefresh and finishRefresh wrap
 * setRefreshing(true) and setRefreshing(false), and the header translation setter takes either
 * value without acting on it.
 */
package net.welrerex.util;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //显示刷新指示器
    public void autoRefresh() {
        setRefreshing(true);
    }

    //隐藏刷新指示器
    public void finishRefresh() {
        setRefreshing(false);
    }

    //SwipeRefreshLayout 的指示器浮在内容之上，从不移动内容：只有 false 是它能做到的
    public void setEnableHeaderTranslationContent(boolean enable) {
    }
}

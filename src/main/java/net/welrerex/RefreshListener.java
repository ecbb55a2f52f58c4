/*
 * Runs when the swipe layout sees a pull, and reloads the activity's shared webView. The page load
 * then clears the indicator.
 */
package net.welrerex;

import android.support.v4.widget.SwipeRefreshLayout;

// Pull to refresh reloads the page
class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final MainActivity activity;

    RefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.webView.reload();
    }
}

/*
 * Watches the web view's load progress. A report of exactly 100 is the only one that clears
 * refreshLayout's indicator, so every earlier report leaves it spinning.
 */
package net.welrerex;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

// Stops the refresh indicator once the page has loaded
class AppWebChromeClient extends WebChromeClient {

    private final MainActivity activity;

    AppWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
            activity.refreshLayout.setRefreshing(false);
        }
    }
}

package net.welrerex;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// In-app navigation stays in the web view and counts towards the history the back key walks through
class AppWebViewClient extends WebViewClient {

    private final MainActivity activity;

    AppWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        activity.historyDepth += 1;
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.refreshLayout.setRefreshing(false);
    }
}

/*
 * Sonic session client whose loadUrl loads into the web view set by bindWebView, so bindWebView
 * must run before any load.
 */
package net.welrerex.util.vassonic;

import com.tencent.smtt.sdk.WebView;
import com.tencent.sonic.sdk.SonicSessionClient;

//把 Sonic 会话的页面载入绑定的 WebView
public class SonicSessionClientImpl extends SonicSessionClient {

    private WebView webView;

    public void bindWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}

// Stand-in for VasSonic's SonicSession: once its client is ready it loads its URL into it.
// It keeps no cache, so the web view fetches every resource itself.
package com.tencent.sonic.sdk;

public class SonicSession {

    private final String url;
    private SonicSessionClient client;

    SonicSession(String url) {
        this.url = url;
    }

    public void bindClient(SonicSessionClient client) {
        this.client = client;
        client.session = this;
    }

    public SonicSessionClient getSessionClient() {
        return client;
    }

    void onClientReady() {
        client.loadUrl(url);
    }

    public void destroy() {
        if (client != null) {
            client.session = null;
            client = null;
        }
    }
}

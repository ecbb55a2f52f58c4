// Stand-in for VasSonic's SonicSessionClient: what joins a session to the web view that shows it.
package com.tencent.sonic.sdk;

public abstract class SonicSessionClient {

    SonicSession session;

    public abstract void loadUrl(String url);

    public void clientReady() {
        if (session != null) {
            session.onClientReady();
        }
    }

    // No cache: the web view loads the resource itself.
    public Object requestResource(String url) {
        return null;
    }

    public void pageFinish(String url) {
    }
}

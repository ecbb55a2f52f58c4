// Stand-in for VasSonic's SonicEngine, which no registry serves: it hands out sessions.
package com.tencent.sonic.sdk;

public class SonicEngine {

    private static final SonicEngine INSTANCE = new SonicEngine();

    public static SonicEngine getInstance() {
        return INSTANCE;
    }

    public SonicSession createSession(String url, SonicSessionConfig config) {
        return new SonicSession(url);
    }
}

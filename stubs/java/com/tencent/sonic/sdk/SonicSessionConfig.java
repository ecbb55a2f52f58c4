// Stand-in for VasSonic's SonicSessionConfig: this stand-in keeps no cache, so there is nothing to configure.
package com.tencent.sonic.sdk;

public class SonicSessionConfig {

    public static class Builder {
        public SonicSessionConfig build() {
            return new SonicSessionConfig();
        }
    }
}

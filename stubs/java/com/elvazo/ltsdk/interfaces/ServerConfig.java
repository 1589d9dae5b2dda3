// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): the ad server's base URL; here a name that never resolves, so no ad server is contacted.
package com.elvazo.ltsdk.interfaces;

import java.nio.charset.StandardCharsets;

public final class ServerConfig {

    /** UTF-8 bytes of the base URL, without a trailing slash. */
    public static final byte[] baseUrlBytes = "https://ad.ltsdk.example".getBytes(StandardCharsets.UTF_8);

    private ServerConfig() {
    }
}

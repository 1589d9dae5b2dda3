// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): encodes a log payload for upload (Base64 of its UTF-8 bytes).
package com.elvazo.ltsdk.core.kat.log;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class LogManager {

    private LogManager() {
    }

    /** null gives "". */
    public static String encodePayload(String payload) {
        if (payload == null) {
            return "";
        }
        return Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}

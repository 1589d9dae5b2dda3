// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): the device facts the SDK's log payloads carry ("appid", "oaid"), filled by LTAdSdk.init.
package com.elvazo.ltsdk.core.kat.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DeviceUtils {

    public static final Map<String, String> deviceInfo = new ConcurrentHashMap<>();

    private DeviceUtils() {
    }
}

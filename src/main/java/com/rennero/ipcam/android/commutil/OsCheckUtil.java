/*
 * Maps the phone maker in Build.MANUFACTURER to the push channel code reported to the server, and
 * falls back to FCM for any maker not listed. The choice is made once, when the class is first
 * initialized, and is then read from PUSH_TYPE.
 */
package com.rennero.ipcam.android.commutil;

import android.os.Build;

/**
 * 按手机厂商判断使用的推送通道，取值与上报服务器的 "os" 一致：
 * 1 FCM，4 小米，6 华为，7 vivo，8 OPPO，9 荣耀。
 */
public class OsCheckUtil {

    public static final String PUSH_TYPE_FCM = "1";
    public static final String PUSH_TYPE_XIAOMI = "4";
    public static final String PUSH_TYPE_HUAWEI = "6";
    public static final String PUSH_TYPE_VIVO = "7";
    public static final String PUSH_TYPE_OPPO = "8";
    public static final String PUSH_TYPE_HONOR = "9";

    /**
     * Not final, so any assignment elsewhere replaces the detected code for the rest of the run.
     */
    public static String PUSH_TYPE = checkPushType();

    private static String checkPushType() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        if ("xiaomi".equalsIgnoreCase(manufacturer) || "redmi".equalsIgnoreCase(manufacturer)) {
            return PUSH_TYPE_XIAOMI;
        }
        if ("huawei".equalsIgnoreCase(manufacturer)) {
            return PUSH_TYPE_HUAWEI;
        }
        if ("honor".equalsIgnoreCase(manufacturer)) {
            return PUSH_TYPE_HONOR;
        }
        if ("vivo".equalsIgnoreCase(manufacturer)) {
            return PUSH_TYPE_VIVO;
        }
        // Realme and OnePlus phones also use the OPPO channel; case is ignored, so "Xiaomi" or
        // "HUAWEI" match as well.
        if ("oppo".equalsIgnoreCase(manufacturer) || "realme".equalsIgnoreCase(manufacturer)
                || "oneplus".equalsIgnoreCase(manufacturer)) {
            return PUSH_TYPE_OPPO;
        }
        return PUSH_TYPE_FCM;
    }
}

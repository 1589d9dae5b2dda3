/*
 * Holds the ad app ID and the ad slot IDs as static constants, and the private constructor
 * prevents instances.
 */
package com.rennero.ipcam.android.commutil;

/**
 * 广告配置：应用 ID 与各广告位 ID。
 */
public final class LtAdConfig {

    private LtAdConfig() {}

    public static final int APP_ID = 1435;

    public static final String SPLASH_AD_ID = "YOUR_SPLASH_AD_ID";
    public static final String REWARD_VIDEO_AD_ID = "YOUR_REWARD_VIDEO_AD_ID";
    public static final String DRAW_EXPRESS_AD_ID = "YOUR_DRAW_EXPRESS_AD_ID";
}

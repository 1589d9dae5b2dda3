/*
 * Init request body; only the two-argument constructor fills mediaSiteId and sdkVer, so the
 * one-argument form leaves both null.
 */
package com.elvazo.ltsdk.core.bean.bodys;

public class InitRequestBean {

    public String appId; // 媒体appid
    public String mediaSiteId; // 媒体代码位id
    public String sdkVer;

    public InitRequestBean(String appId) {
        this.appId = appId;
    }

    public InitRequestBean(String appId, String mediaSiteId) {
        this.appId = appId;
        this.mediaSiteId = mediaSiteId;
        this.sdkVer = "2.8.7";
    }
}

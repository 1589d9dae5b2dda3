// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): which device identifiers the app lets the SDK read.
package com.elvazo.ltsdk.interfaces.listener;

/**
 * Asked by LTAdSdk.init. A "false" keeps the SDK from reading that identifier; getDevOAid lets the
 * app hand over an OAID it already has (null when it has none).
 */
public interface SdkDeviceInfoListener {

    boolean isUsRequestOAid();

    String getDevOAid();

    boolean isUsRequestImei();

    boolean isUsReqeustAndroidId();

    boolean isUsRequestLocation();

    boolean isUsRequestInstallPackages();
}

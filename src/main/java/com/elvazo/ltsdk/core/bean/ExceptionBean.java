/*
 * Describes one error report: the constructor fills app, user and device identity from
 * KeyValueStore, IdUtils and android.os.Build, and the caller then attaches the error through
 * setErrorType and setErrorDetail. Those two are the only fields that can change after
 * construction.
 */
package com.elvazo.ltsdk.core.bean;

import android.os.Build;

import com.elvazo.ltsdk.utils.IdUtils;
import com.elvazo.ltsdk.utils.kv.sql.KeyValueStore;

/**
 * 异常实体类
 */
public class ExceptionBean {

    private String appId;
    /**
     * 1 uid
     */
    private String uid;
    /**
     * 2 oaid
     */
    private String devId;
    /**
     * 3 sdk版本号
     */
    private String sv;
    /**
     * 4  设备os版本号
     */
    private String osv;
    /**
     * 5 设备系统 API 级别
     */
    private String osl;
    /**
     * 6  设备型号
     */
    private String deviceModel;
    /**
     * 7  设备品牌
     */
    private String deviceBrand;
    /**
     * 8 异常类型
     */
    private String errorType;
    /**
     * 9 错误具体信息
     */
    private String errorDetail;

    /**
     * 初始化赋值
     */
    public ExceptionBean() {
        // All assignments share one try, so if any step throws, that field and every later one
        // stay null and the object is still returned; callers of the getters must tolerate null.
        try {
            // Concatenating with an empty string converts whatever the store returns into a
            // String.
            this.appId = KeyValueStore.getInstance().get("appid") + "";
            this.uid = IdUtils.getUid();
            this.devId = KeyValueStore.getInstance().get("oaid", "");
            // The SDK version is a literal here; TestRequest, InitRequestBean and SDKInitBean each
            // repeat the same literal.
            this.sv = "2.8.7";
            this.osv = Build.VERSION.RELEASE;
            this.osl = String.valueOf(Build.VERSION.SDK_INT);
            this.deviceModel = Build.MODEL;
            this.deviceBrand = Build.BRAND;
        } catch (Exception ignore) {

        }
    }

    public String getAppId() {
        return appId;
    }

    public String getDevId() {
        return devId;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getOsl() {
        return osl;
    }

    public String getOsv() {
        return osv;
    }

    public String getSv() {
        return sv;
    }

    public String getUid() {
        return uid;
    }


    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }
}

/*
 * Mutable holder for a request made of a protocol version, an SDK version, an id, an integer bid
 * floor and six nested bodies (app, device, imp, geo, network, user). Nothing is validated or
 * derived: each of the ten fields has a plain getter and setter, and the nested bodies stay null
 * until a caller sets them. Only the two version strings start with defaults, which setVersion and
 * setSdkVer may override.
 */
package com.elvazo.ltsdk.core.bean;

import com.elvazo.ltsdk.core.bean.bodys.AppBody;
import com.elvazo.ltsdk.core.bean.bodys.DeviceBody;
import com.elvazo.ltsdk.core.bean.bodys.GeoBody;
import com.elvazo.ltsdk.core.bean.bodys.ImpBody;
import com.elvazo.ltsdk.core.bean.bodys.NetworkBody;
import com.elvazo.ltsdk.core.bean.bodys.UserBody;

public class TestRequest {

    private String version = "1.0";

    /**
     * Same literal as the SDK version written in ExceptionBean, InitRequestBean and SDKInitBean.
     */
    private String sdkVer = "2.8.7";

    private String id;

    /**
     * Stays 0 until setBidfloor is called, and being an int it cannot hold a fractional floor.
     */
    private int bidfloor;

    // app body
    private AppBody app;

    // device body
    private DeviceBody device;

    // imp body
    private ImpBody imp;

    // geo body
    private GeoBody geo;

    // network body
    private NetworkBody network;

    private UserBody user;

    public String getSdkVer() {
        return sdkVer;
    }

    public void setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
    }

    public AppBody getApp() {
        return app;
    }

    public void setApp(AppBody app) {
        this.app = app;
    }

    public int getBidfloor() {
        return bidfloor;
    }

    public void setBidfloor(int bidfloor) {
        this.bidfloor = bidfloor;
    }

    public DeviceBody getDevice() {
        return device;
    }

    public void setDevice(DeviceBody device) {
        this.device = device;
    }

    public GeoBody getGeo() {
        return geo;
    }

    public void setGeo(GeoBody geo) {
        this.geo = geo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ImpBody getImp() {
        return imp;
    }

    public void setImp(ImpBody imp) {
        this.imp = imp;
    }

    public NetworkBody getNetwork() {
        return network;
    }

    public void setNetwork(NetworkBody network) {
        this.network = network;
    }

    public UserBody getUser() {
        return user;
    }

    public void setUser(UserBody user) {
        this.user = user;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}

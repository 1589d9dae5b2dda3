/*
 * Holds one device found by a LAN search: its UID, IP, raw MAC bytes and a flag saying whether it
 * is already in the device list.
 */
package com.rennero.ipcam.android.device.adddevice;

/**
 * 局域网搜索到的一台设备（LanSearchUtil 解析搜索回复得到）：设备 UID、IP、MAC，
 * 以及它是否已经在设备列表里（isAdd，添加界面据此提示“已添加”）。
 */
public class HiWifiSearchResult {

    private String uid;

    private String ip;

    private byte[] mac;

    private boolean isAdd;

    /**
     * @param added 非 0 表示已添加；搜索时先传 0，添加界面再用 setIsAdd 按设备列表改写
     */
    public HiWifiSearchResult(String uid, String ip, byte[] mac, int added) {
        this.uid = uid;
        this.ip = ip;
        this.mac = mac;
        // Any nonzero value, such as 1 or -1, counts as added, and setIsAdd can overwrite the flag
        // later.
        this.isAdd = added != 0;
    }

    public String getUID() {
        return uid;
    }

    public String getIP() {
        return ip;
    }

    /** 用来去重：同一台设备会多次回复搜索 */
    public byte[] getMAC() {
        return mac;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }
}

/*
 * Share-list entry filled by Gson; only access has a setter, so a permission change made locally
 * updates just that field.
 */
package com.rennero.ipcam.android.beans_new;

/**
 * 设备分享的好友（shareUserList 的一项）。
 * id 为好友用户id，sharedId 为分享记录id，access 1 仅观看，2 观看和控制。
 */
public class UserBean {

    private int id;

    private int sharedId;

    private String phone;

    private String email;

    private int access;

    public int getId() {
        return id;
    }

    public int getSharedId() {
        return sharedId;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public int getAccess() {
        return access;
    }

    public void setAccess(int access) {
        this.access = access;
    }
}

/*
 * Read-only login reply data filled by Gson; every value is returned exactly as received, so
 * username still needs URL-decoding, such as CommUtil.decode, before it is shown.
 */
package com.rennero.ipcam.android.beans_new;

/**
 * 登录应答的 data：用户id、用户名（URL编码）、手机、邮箱、加密后的密码、ip、token。
 */
public class UserInfo {

    private int id;

    private String username;

    private String phone;

    private String email;

    private String pwd;

    private String ip;

    private String token;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getPwd() {
        return pwd;
    }

    public String getIp() {
        return ip;
    }

    public String getToken() {
        return token;
    }
}

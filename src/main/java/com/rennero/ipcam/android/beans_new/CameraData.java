package com.rennero.ipcam.android.beans_new;

//录像机对应显示多个摄像头数据信息
public class CameraData {

    public int id;

    public String did;

    public String pw;

    public String name;

    public int ch=0;

    public int online=1;

    public static final int DEV_DISCONNECT = 0;

    public static final int DEV_CONNECTING = 1;

    public static final int DEV_CONNECTED = 2;

    public static final int DEV_PWD_WRONG = 3;

    public static final int DEV_VERIFY_PWD = 4;

    public static final int DEV_OVER_NUMBER = 5;

    /**
     * Leaves id unset, ch at 0 and online at 1; only did, pw and name come from the arguments.
     */
    public CameraData(String did, String pw, String alias) {

        this.did = did;
        this.pw = pw;
        this.name = alias;
    }

}

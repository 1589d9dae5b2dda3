/*
 * Plain holder whose public fields are filled once by the constructor; the class does not check or
 * convert any of them.
 */
package com.rennero.ipcam.android.beans_new;

/**
 * 本地保存的P2P报警事件（数据库 P2PNotifyTable 的一行）。
 */
public class EventBaseBean {

    public int id;

    public String name;

    public String devid;

    public int type;

    /**
     * Kept as text; nothing here parses it.
     */
    public String time;

    public int status;

    public EventBaseBean(int id, String name, String devid, int type, String time, int status) {
        this.id = id;
        this.name = name;
        this.devid = devid;
        this.type = type;
        this.time = time;
        this.status = status;
    }
}

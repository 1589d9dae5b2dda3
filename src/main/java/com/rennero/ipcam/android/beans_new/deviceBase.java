/*
 * Base record of a device's id, channel, did, password, name and online value; the DEV_ constants
 * list connection states numbered 0 to 5.
 */
package com.rennero.ipcam.android.beans_new;

public class deviceBase {

    public static final int DEV_DISCONNECT = 0;
    public static final int DEV_CONNECTING = 1;
    public static final int DEV_CONNECTED = 2;
    public static final int DEV_PWD_WRONG = 3;
    public static final int DEV_VERIFY_PWD = 4;
    public static final int DEV_OVER_NUMBER = 5;

    public int id;
    public int ch = 0;
    public String did = "";
    public String pw = "";
    public String name = "" ;

    /**
     * Starts at 1 for every new object, while id is left at 0 by this constructor.
     */
    public int online = 1;

    public deviceBase(String did,String pw,String name)
    {

        this.did = did;
        this.pw = pw;
        this.name = name;
    }



}

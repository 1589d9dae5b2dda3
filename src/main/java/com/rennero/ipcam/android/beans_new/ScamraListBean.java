package com.rennero.ipcam.android.beans_new;

import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import com.rennero.ipcam.android.commutil.DataTransUtil;

public class ScamraListBean {
    /**
     * Expects a record of at least 56 bytes: IP in bytes 0-19, camera ID in bytes 20-51, port in
     * bytes 52-55. A shorter array makes arraycopy throw.
     */
    public ScamraListBean(byte[] bytes){

        byte[] ip=new byte[20];
        byte[] camID=new byte[32];
        byte[] port=new byte[4];

        System.arraycopy(bytes,0,ip,0,20);
        System.arraycopy(bytes,20,camID,0,32);
        System.arraycopy(bytes,52,port,0,4);

        IP = IoCmd.getString2(ip);
        this.camID = IoCmd.getString2(camID);
        this.port = DataTransUtil.byteArrayToInt_Little(port);

    }

    public String getIP() {
        return IP;
    }

    public String getCamID() {
        return camID;
    }

    public int getPort() {
        return port;
    }

    //IP地址
    private String IP;

    //摄像机ID
    private String camID;

    private int port;

    //是否被添加过
    private boolean isAdded;

    @Override
    public String toString() {
        return "ScamraListBean{" +
                "IP='" + IP + '\'' +
                ", camID='" + camID + '\'' +
                ", port='" + port + '\'' +
                '}';
    }

    public boolean isAdded() {
        return isAdded;
    }

    /**
     * Only ever changed through this setter; the constructor leaves it false.
     */
    public void setIsAdded(boolean isAdded) {
        this.isAdded = isAdded;
    }
}

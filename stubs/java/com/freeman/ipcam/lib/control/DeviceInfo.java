// Stand-in for the camera P2P SDK (com.freeman.ipcam.lib): the session info of one connection.
package com.freeman.ipcam.lib.control;

/**
 * Session info as getsessioninfo returns it. mode: 0 peer-to-peer, 1 relay, 2 LAN. error: 0 for a
 * live session, a negative code otherwise (-1 never connected, -3 device offline, -12 closed).
 */
public class DeviceInfo {
    public int mode;
    public int error;
    public String localip;
    public int localport;
    public String remoteip;
    public int remoteport;

    DeviceInfo(int mode, int error, String localip, int localport, String remoteip, int remoteport) {
        this.mode = mode;
        this.error = error;
        this.localip = localip;
        this.localport = localport;
        this.remoteip = remoteip;
        this.remoteport = remoteport;
    }
}

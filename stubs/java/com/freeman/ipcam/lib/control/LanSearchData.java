// Stand-in for the camera P2P SDK (com.freeman.ipcam.lib): one device found by a LAN search.
package com.freeman.ipcam.lib.control;

/**
 * One device answering a LAN search: its id, address and model.
 */
public class LanSearchData {
    public String did;
    public String ip;
    public int port;
    public String model;

    LanSearchData(String did, String ip, int port, String model) {
        this.did = did;
        this.ip = ip;
        this.port = port;
        this.model = model;
    }
}

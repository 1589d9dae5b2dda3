// Stand-in for the camera P2P SDK (com.freeman.ipcam.lib): one ioCtrl request (device, channel, type, payload).
package com.freeman.ipcam.lib.control;

/**
 * One ioCtrl request for IpCamManager.sendCmd: the device id, the channel, the ioCtrl type and
 * the payload, which the app builds little-endian with its own p2p_cmd.IoCmd.
 */
public class CMD_Head {
    public String did;
    public int channel;
    public int ioCtrlType;
    public byte[] data;

    public CMD_Head(String did, int channel, int ioCtrlType, byte[] data) {
        this.did = did;
        this.channel = channel;
        this.ioCtrlType = ioCtrlType;
        this.data = data == null ? new byte[0] : data;
    }
}

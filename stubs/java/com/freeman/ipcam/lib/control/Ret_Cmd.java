// Stand-in for the camera P2P SDK (com.freeman.ipcam.lib): one ioCtrl reply (type and payload).
package com.freeman.ipcam.lib.control;

/**
 * One ioCtrl reply from a device. ioCtrlType[0] is the reply type (callers switch on it), data the
 * little-endian payload.
 */
public class Ret_Cmd {
    public int[] ioCtrlType;
    public byte[] data;

    public Ret_Cmd(int ioCtrlType, byte[] data) {
        this.ioCtrlType = new int[]{ioCtrlType};
        this.data = data == null ? new byte[0] : data;
    }
}

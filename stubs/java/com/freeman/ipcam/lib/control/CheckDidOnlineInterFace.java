// Stand-in for the camera P2P SDK (com.freeman.ipcam.lib): answer of IpCamManager.checkdidonline.
package com.freeman.ipcam.lib.control;

/**
 * state: 2 the device is online, 0 it is not (unknown id or powered off).
 */
public interface CheckDidOnlineInterFace {
    void onCheckDidOnlineState(int state);
}

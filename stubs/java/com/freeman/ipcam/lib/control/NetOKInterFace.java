// Stand-in for the camera P2P SDK (com.freeman.ipcam.lib): told when the SDK finds the network usable.
package com.freeman.ipcam.lib.control;

public interface NetOKInterFace {
    void onNetOK();
}

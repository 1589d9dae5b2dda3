// Stand-in for the camera P2P SDK (com.freeman.ipcam.lib): end of an SD-card playback stream.
package com.freeman.ipcam.lib.intface;

public interface PlayRecodeInterface {
    void onPlayRecodeEnd();
}

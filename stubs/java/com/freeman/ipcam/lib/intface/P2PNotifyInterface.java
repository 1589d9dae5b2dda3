// Stand-in for the camera P2P SDK (com.freeman.ipcam.lib): alarm notifications pushed by a connected device.
package com.freeman.ipcam.lib.intface;

/**
 * A connected device reports an alarm event: event is the event type (as in the SD-card event
 * list), data the 8-byte time of the event (STimeDay layout).
 */
public interface P2PNotifyInterface {
    void onP2PNotifyData(String did, int event, int channel, byte[] data);
}

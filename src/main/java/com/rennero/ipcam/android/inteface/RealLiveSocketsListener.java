/*
 * Callback reporting a switch change as device did, channel and new value.
 */
package com.rennero.ipcam.android.inteface;

public interface RealLiveSocketsListener {
    void onSwitch(String did, int channel, int value);
}

/*
 * Callbacks for a camera list row: play, open settings or delete, identified by position and did.
 */
package com.rennero.ipcam.android.inteface;

public interface RealLiveCamListListener {
    void playCam(int position, String did, byte currentScreenNums, String pw);
    void settingCam(int pos, String did, String pw);
    void delCam(int pos, String did);
}

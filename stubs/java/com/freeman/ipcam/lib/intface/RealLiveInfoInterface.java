// Stand-in for the camera P2P SDK (com.freeman.ipcam.lib): live stream statistics, audio and recorder start.
package com.freeman.ipcam.lib.intface;

/**
 * onUpdateFpsAndOnlines once a second while video runs (frames per second, viewers on the device,
 * KB/s); onRecvAudioData with 16-bit mono PCM while listening; onInitMp4Res after
 * IpCamManager.startRecode: 0 the recorder started, -1 it could not open its file.
 */
public interface RealLiveInfoInterface {
    void onUpdateFpsAndOnlines(int fps, int onlines, int kbs);

    void onRecvAudioData(byte[] pcm);

    void onInitMp4Res(int result);
}

// Stand-in for the camera P2P SDK (com.freeman.ipcam.lib): events of the video view TextureCameraView.
package com.freeman.ipcam.lib.view.CameraOpenGLView;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Events of TextureCameraView. onShowVideo(width, height) when the first frame of a stream is
 * shown; onShowTimeScale(ms) with the position of a playback stream; onSnapshot after snapShot();
 * onDecodFail when a frame can't be shown; openGLClick/openGLLongClick on taps; onScale while
 * pinching, onScaleFinish when it ends.
 */
public interface OpenGLCameraInfterface {
    void openGLClick(View view, String did);

    void openGLLongClick(View view, String did);

    void onShowVideo(int width, int height);

    void onShowTimeScale(long time);

    void onSnapshot(Bitmap bitmap);

    void onDecodFail(String did);

    void onScaleFinish();

    void onScale(float scale);
}

// Stand-in for FFmpegKit (com.antonkarpenko:ffmpeg-kit): called once a session has ended, on the worker thread.
package com.antonkarpenko.ffmpegkit;

public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegSession session);
}

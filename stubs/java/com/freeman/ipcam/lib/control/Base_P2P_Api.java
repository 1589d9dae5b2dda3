// Stand-in for the camera P2P SDK (com.freeman.ipcam.lib): the session with one device (connection, streams, playback, downloads).
package com.freeman.ipcam.lib.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.freeman.ipcam.lib.intface.DownloadRecodeInterface;
import com.freeman.ipcam.lib.intface.P2PNotifyInterface;
import com.freeman.ipcam.lib.intface.PlayRecodeInterface;
import com.freeman.ipcam.lib.intface.RealLiveInfoInterface;
import com.freeman.ipcam.lib.view.CameraOpenGLView.TextureCameraView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's object for one device id: its connection state, the live and playback streams it
 * decodes into the bound TextureCameraView, audio, the live recorder and SD-card downloads. Made
 * by IpCamManager.initP2PApi; all its work runs on the manager's SDK thread.
 */
public class Base_P2P_Api {
    /** Connection mode bits for the next connect (setconnectmodel, or set here directly): kept as given. */
    public int model;

    final String did;
    int status;              // 0 disconnected, 1 connecting, 2 connected
    boolean loggedIn;
    StubCamera cam;
    int localPort;
    int lastError = -1;
    int hardDecode;
    Context context;
    int videoWidthHint, videoHeightHint;
    ScheduledFuture<?> connectTask;

    P2PNotifyInterface notifyInterface;
    PlayRecodeInterface playRecodeInterface;
    RealLiveInfoInterface realLiveInfoInterface;
    DownloadRecodeInterface downloadRecodeInterface;

    private volatile TextureCameraView frameView;

    // live stream
    boolean liveReading;      // readVideo(true)
    boolean liveStarted;      // ioCtrl 1 (start) seen
    boolean listening, speaking;
    int liveFps = 15, liveKbps = 256, liveQuality;
    OutputStream recorder;

    // playback
    StubCamera.Event playEvent;
    boolean playbackReading;  // readPlaybackVideo(true)
    boolean playPaused;
    int playSpeed = 1;
    long playPosMs;
    float audioSpeed = 1.0f;

    // download
    StubCamera.Event downloadEvent;
    byte[] downloadBytes;
    ScheduledFuture<?> downloadTask;

    // alarms pushed while connected
    ScheduledFuture<?> alarmTask;

    private ScheduledFuture<?> ticker;
    private Bitmap lastFrame;
    private boolean shownToView;

    Base_P2P_Api(String did) {
        this.did = did;
        this.model = 0x7e;
    }

    /** The view the decoded frames go to; null stops drawing (the stream itself goes on). */
    public void setFrameChangeInterface(TextureCameraView view) {
        TextureCameraView old = frameView;
        frameView = view;
        if (view != old) {
            shownToView = false;
        }
        if (view != null) {
            view.attachStream(did);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** The size the decoder expects for playback streams (used until a frame says otherwise). */
    public void setVideoWidthAndHeight(int width, int height) {
        this.videoWidthHint = width;
        this.videoHeightHint = height;
    }

    TextureCameraView frameView() {
        return frameView;
    }

    boolean connected() {
        return status == 2;
    }

    // ------------------------------------------------------------------ streaming

    /** Starts the once-a-second ticker while any stream, audio or download needs it. */
    void updateTicker(IpCamManager mgr) {
        boolean need = connected() && (liveReading || listening || (playbackReading && playEvent != null));
        if (need && ticker == null) {
            ticker = mgr.executor().scheduleWithFixedDelay(() -> tick(mgr), 200, 1000, TimeUnit.MILLISECONDS);
        } else if (!need && ticker != null) {
            ticker.cancel(false);
            ticker = null;
            shownToView = false;
        }
    }

    /** The live picture size: the camera's resolution, halved for the SD stream (quality 1). */
    int[] liveSize() {
        int[] r = cam.resolution();
        return liveQuality == 1 ? new int[]{r[0] / 2, r[1] / 2} : r;
    }

    void streamCommand(int type) {
        switch (type) {
            case StubCamera.SIO_START_LIVE:
                liveStarted = true;
                break;
            case StubCamera.SIO_STOP_LIVE:
                liveStarted = false;
                break;
            case StubCamera.SIO_LISTEN_START:
                listening = true;
                break;
            case StubCamera.SIO_LISTEN_STOP:
                listening = false;
                break;
            case StubCamera.SIO_SPEAK_START:
                speaking = true;
                break;
            case StubCamera.SIO_SPEAK_STOP:
                speaking = false;
                break;
            default:
                break;
        }
    }

    private void tick(IpCamManager mgr) {
        if (!connected() || cam == null) {
            return;
        }
        boolean playing = playbackReading && playEvent != null;
        if (playing && !playPaused) {
            playPosMs += 1000L * playSpeed;
            if (playPosMs >= playEvent.duration * 1000L) {
                playPosMs = playEvent.duration * 1000L;
                endPlayback(mgr);
                return;
            }
        }
        boolean live = liveReading && liveStarted && cam.privacy == 0;
        if (live || playing) {
            long shownTime = playing ? playEvent.startMs + playPosMs : cam.now();
            int[] size = playing && videoWidthHint > 0 ? new int[]{videoWidthHint, videoHeightHint} : liveSize();
            Bitmap frame = drawFrame(size[0], size[1], shownTime, playing);
            synchronized (this) {
                lastFrame = frame;
            }
            TextureCameraView view = frameView;
            if (view != null) {
                boolean first = !shownToView;
                shownToView = true;
                view.showFrame(frame, size[0], size[1], first);
                if (first && live) {
                    mgr.deliverVideoStarted(this);
                }
                if (playing) {
                    view.showTimeScale(playPosMs);
                }
            }
            if (live && recorder != null) {
                writeRecorderFrame(frame);
            }
            if (live && realLiveInfoInterface != null) {
                int fps = Math.min(liveFps > 0 ? liveFps : cam.fps(), cam.fps());
                realLiveInfoInterface.onUpdateFpsAndOnlines(fps, mgr.viewers(cam), cam.netMode() == 1 ? liveKbps / 2 : liveKbps / 8);
            }
        }
        if (listening && realLiveInfoInterface != null && (live || playing)) {
            realLiveInfoInterface.onRecvAudioData(tone(cam.volumeIn, playing ? audioSpeed : 1.0f));
        }
    }

    /** One second of 8 kHz 16-bit mono PCM: a quiet 440 Hz tone scaled by the mic volume. */
    private static byte[] tone(int volume, float speed) {
        int samples = Math.max(1, (int) (8000 / Math.max(0.25f, speed)));
        byte[] pcm = new byte[samples * 2];
        double amp = 3000.0 * volume / 100.0;
        for (int i = 0; i < samples; i++) {
            short v = (short) (amp * Math.sin(2 * Math.PI * 440 * i / 8000.0));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    /**
     * The placeholder picture of the stream: a solid colour of the camera, with its id and the
     * time of the frame written on it. Drawn at most 640 pixels wide in the video's proportions.
     */
    private Bitmap drawFrame(int videoW, int videoH, long timeMs, boolean playback) {
        int w = Math.min(640, Math.max(16, videoW));
        int h = Math.max(9, w * Math.max(1, videoH) / Math.max(1, videoW));
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        int hash = did.hashCode();
        int colour = Color.rgb(40 + (hash & 0x7f), 40 + ((hash >> 8) & 0x7f), 40 + ((hash >> 16) & 0x7f));
        if (cam != null && (cam.flipMode & 1) == 1) {
            colour = Color.rgb(Color.blue(colour), Color.green(colour), Color.red(colour));
        }
        canvas.drawColor(colour);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(h / 10f);
        canvas.drawText(did, w / 20f, h / 2f, paint);
        paint.setTextSize(h / 16f);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMs));
        canvas.drawText((playback ? "SD " : "") + time, w / 20f, h / 2f + h / 8f, paint);
        if (cam != null && cam.osdShow == 1 && cam.osdName != null) {
            canvas.drawText(cam.osdName, w / 20f, h - h / 12f, paint);
        }
        return bmp;
    }

    synchronized Bitmap lastFrame() {
        return lastFrame;
    }

    // ------------------------------------------------------------------ live recorder

    /** Starts writing the live picture to path: a Motion-JPEG file, one JPEG per frame. */
    boolean startRecorder(String path) {
        stopRecorder();
        try {
            File f = new File(path);
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            recorder = new FileOutputStream(f);
            return true;
        } catch (IOException e) {
            recorder = null;
            return false;
        }
    }

    private void writeRecorderFrame(Bitmap frame) {
        try {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 70, jpeg);
            recorder.write(jpeg.toByteArray());
        } catch (IOException e) {
            stopRecorder();
        }
    }

    void stopRecorder() {
        if (recorder != null) {
            try {
                recorder.close();
            } catch (IOException ignored) {
                // the file keeps what was written
            }
            recorder = null;
        }
    }

    // ------------------------------------------------------------------ playback

    /**
     * 794 request: channel, command, param, STimeDay of the event, event type. Answers 795:
     * command, result, and for a start the record length in seconds (short at 8).
     */
    Ret_Cmd playbackControl(StubCamera c, IpCamManager mgr, byte[] q) {
        int command = StubCamera.getIntOr(q, 4, -1);
        int param = StubCamera.getIntOr(q, 8, 0);
        byte[] r = new byte[12];
        StubCamera.putInt(r, 0, command);
        int result = 0;
        switch (command) {
            case StubCamera.PLAY_START: {
                StubCamera.Event e = q.length >= 12 + StubCamera.TIMEDAY_SIZE ? c.findEvent(StubCamera.readTimeDay(q, 12)) : null;
                if (e == null) {
                    result = -1;               // no such file
                } else {
                    playEvent = e;
                    playPosMs = param > 0 && param < e.duration ? param * 1000L : 0;
                    playPaused = false;
                    playSpeed = 1;
                    StubCamera.putShort(r, 8, e.duration);
                }
                break;
            }
            case StubCamera.PLAY_PAUSE:
                if (playEvent == null) {
                    result = -1;
                } else {
                    playPaused = !playPaused;
                }
                break;
            case StubCamera.PLAY_STOP:
                playEvent = null;
                playPaused = false;
                break;
            case StubCamera.PLAY_SPEED:
                if (param >= 1 && param <= 4 && c.has("speedplay")) {
                    playSpeed = param;
                } else {
                    result = -1;
                }
                break;
            case StubCamera.PLAY_SEEK:
                if (playEvent == null || param < 0 || param >= playEvent.duration) {
                    result = -1;
                } else {
                    playPosMs = param * 1000L;
                    playPaused = false;
                }
                break;
            default:
                result = -1;
                break;
        }
        StubCamera.putInt(r, 4, result);
        updateTicker(mgr);
        return new Ret_Cmd(795, r);
    }

    private void endPlayback(IpCamManager mgr) {
        playEvent = null;
        byte[] r = new byte[12];
        StubCamera.putInt(r, 0, StubCamera.PLAY_END);
        mgr.deliverCmdIn(this, new Ret_Cmd(795, r));
        if (playRecodeInterface != null) {
            playRecodeInterface.onPlayRecodeEnd();
        }
        updateTicker(mgr);
    }

    // ------------------------------------------------------------------ downloads

    /**
     * Gets an event's file ready to send; returns its size. The file is the event's recording as
     * the stand-in keeps it: a text header, then one record per second of the clip.
     */
    int prepareDownload(StubCamera c, StubCamera.Event e) {
        cancelDownload();
        StringBuilder sb = new StringBuilder();
        sb.append("STAND-IN RECORDING\n")
                .append("did=").append(did).append('\n')
                .append("model=").append(c.model).append('\n')
                .append("start=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(e.startMs))).append('\n')
                .append("type=").append(e.type).append('\n')
                .append("duration=").append(e.duration).append('\n');
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = sb.toString().getBytes(StandardCharsets.UTF_8);
        out.write(head, 0, head.length);
        int[] res = c.resolution();
        byte[] second = new byte[2048];
        for (int s = 0; s < e.duration; s++) {
            java.util.Arrays.fill(second, (byte) (s & 0xff));
            byte[] line = String.format(Locale.US, "frame %d %dx%d\n", s, res[0], res[1]).getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(line, 0, second, 0, line.length);
            out.write(second, 0, second.length);
        }
        downloadEvent = e;
        downloadBytes = out.toByteArray();
        return downloadBytes.length;
    }

    /** Sends the prepared file in 16 KB chunks, then saves it to path. */
    void startDownload(IpCamManager mgr, String path) {
        if (downloadBytes == null || downloadRecodeInterface == null) {
            if (downloadRecodeInterface != null) {
                downloadRecodeInterface.onDownloadEnd(-1, path);
            }
            return;
        }
        final byte[] bytes = downloadBytes;
        final int[] sent = {0};
        final int chunk = 16 * 1024;
        downloadTask = mgr.executor().scheduleWithFixedDelay(() -> {
            if (!connected()) {
                cancelDownload();
                return;
            }
            DownloadRecodeInterface d = downloadRecodeInterface;
            int len = Math.min(chunk, bytes.length - sent[0]);
            if (len > 0) {
                sent[0] += len;
                if (d != null) {
                    d.onDownloading(len);
                }
            }
            if (sent[0] >= bytes.length) {
                ScheduledFuture<?> me = downloadTask;
                downloadTask = null;
                downloadBytes = null;
                if (me != null) {
                    me.cancel(false);
                }
                if (d != null) {
                    d.onDownloadSaving();
                }
                int result = 0;
                try {
                    File f = new File(path);
                    if (f.getParentFile() != null) {
                        f.getParentFile().mkdirs();
                    }
                    try (FileOutputStream fo = new FileOutputStream(f)) {
                        fo.write(bytes);
                    }
                } catch (IOException | RuntimeException ex) {
                    result = -1;
                }
                if (d != null) {
                    d.onDownloadEnd(result, path);
                }
            }
        }, 50, 100, TimeUnit.MILLISECONDS);
    }

    void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel(false);
            downloadTask = null;
        }
        downloadBytes = null;
        downloadEvent = null;
    }

    // ------------------------------------------------------------------ teardown

    /** Drops everything that belongs to the connection (the object itself stays). */
    void closeSession(IpCamManager mgr) {
        if (connectTask != null) {
            connectTask.cancel(false);
            connectTask = null;
        }
        if (alarmTask != null) {
            alarmTask.cancel(false);
            alarmTask = null;
        }
        status = 0;
        loggedIn = false;
        liveReading = false;
        liveStarted = false;
        listening = false;
        speaking = false;
        playEvent = null;
        playbackReading = false;
        stopRecorder();
        cancelDownload();
        updateTicker(mgr);
    }

    DeviceInfo sessionInfo() {
        if (cam == null || status != 2) {
            return new DeviceInfo(-1, lastError, "127.0.0.1", localPort, "", 0);
        }
        int mode = cam.netMode();
        String remote = mode == 2 ? "127.0.1." + (10 + Math.abs(did.hashCode() % 200)) : "127.0.0.1";
        int remotePort = 20000 + Math.abs(did.hashCode() % 10000);
        return new DeviceInfo(mode, 0, "127.0.0.1", localPort, remote, remotePort);
    }
}

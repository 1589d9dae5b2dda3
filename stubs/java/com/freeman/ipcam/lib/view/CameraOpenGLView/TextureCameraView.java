// Stand-in for the camera P2P SDK (com.freeman.ipcam.lib): the video view; paints the decoded (placeholder) frames of a device.
package com.freeman.ipcam.lib.view.CameraOpenGLView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.freeman.ipcam.lib.control.Base_P2P_Api;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the stream of the Base_P2P_Api bound to it (initView / setFrameChangeInterface). Frames
 * arrive on the SDK thread; the view keeps the latest one and paints it scaled to its size.
 * OpenGLCameraInfterface gets onShowVideo(width, height) for the first frame of a stream,
 * onShowTimeScale for playback positions, onSnapshot after snapShot(), taps and pinch zoom.
 */
public class TextureCameraView extends View {
    /** The render thread: snapshots are handed out from here, off the main thread. */
    private static final ExecutorService RENDER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "p2p-stub-render");
        t.setDaemon(true);
        return t;
    });
    private OpenGLCameraInfterface listener;
    private Base_P2P_Api api;
    private String did;
    private Bitmap frame;
    private int videoWidth, videoHeight;
    private int decodeMode;
    private boolean supportZoom = true;
    private boolean released;
    private float scale = 1f;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaler;

    public TextureCameraView(Context context) {
        this(context, null);
    }

    public TextureCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                OpenGLCameraInfterface l = listener;
                if (l != null) {
                    l.openGLClick(TextureCameraView.this, did);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                OpenGLCameraInfterface l = listener;
                if (l != null) {
                    l.openGLLongClick(TextureCameraView.this, did);
                }
            }
        });
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                OpenGLCameraInfterface l = listener;
                if (l != null) {
                    l.onScale(scale);
                }
                invalidate();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                OpenGLCameraInfterface l = listener;
                if (l != null) {
                    l.onScaleFinish();
                }
            }
        });
    }

    public void setOpenGLCamraInterface(OpenGLCameraInfterface listener) {
        this.listener = listener;
    }

    /** Binds the view to a device's stream (the device's frames come here once it draws). */
    public void initView(Base_P2P_Api api) {
        this.api = api;
        released = false;
        if (api != null) {
            api.setFrameChangeInterface(this);
        }
        invalidate();
    }

    /** Prepares an empty view (no device yet): it shows black until a stream is bound. */
    public void initView() {
        this.api = null;
        released = false;
        clearFrame();
    }

    /**
     * start: (re)binds the stream of api and waits for its first frame, which reports
     * onShowVideo again. false: the stream is unbound and the picture cleared.
     */
    public void startVideo(Base_P2P_Api api, boolean start) {
        if (start) {
            initView(api);
        } else {
            if (api != null) {
                api.setFrameChangeInterface(null);
            }
            this.api = null;
            clearFrame();
        }
    }

    /** Shows a device id on the view (MultiView moves streams between tiles). */
    public void refreshDid(String did) {
        this.did = did;
        clearFrame();
    }

    /**
     * Sets the view's size in pixels; fullScreen true for landscape full screen. The picture keeps
     * its proportions inside.
     */
    public void setAutoSize(int width, int height, boolean fullScreen) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        setLayoutParams(lp);
        if (!fullScreen) {
            scale = 1f;
        }
        invalidate();
    }

    /** 0 software, 1 or 2 hardware decoding (the placeholder frames are drawn the same way). */
    public void setDecodeMode(int mode) {
        this.decodeMode = mode;
    }

    public void setIsSupportZoom(boolean support) {
        this.supportZoom = support;
        if (!support) {
            scale = 1f;
        }
    }

    /**
     * Takes a copy of the picture shown and hands it to onSnapshot (null when nothing is shown),
     * from the view's render thread as the GL view does.
     */
    public void snapShot() {
        final Bitmap copy;
        synchronized (this) {
            copy = frame == null ? null : frame.copy(Bitmap.Config.ARGB_8888, false);
        }
        final OpenGLCameraInfterface l = listener;
        if (l != null) {
            RENDER.execute(() -> l.onSnapshot(copy));
        }
    }

    /** A copy of the picture shown now, or null when nothing is shown. */
    public Bitmap getBitmap() {
        synchronized (this) {
            return frame == null ? null : frame.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    /** Stops drawing and lets go of the stream and the picture. */
    public void releaseGl() {
        released = true;
        if (api != null) {
            api.setFrameChangeInterface(null);
        }
        api = null;
        clearFrame();
    }

    // ------------------------------------------------------------------ from the SDK thread

    /** A stream is bound: the view takes the device id. */
    public void attachStream(String did) {
        this.did = did;
    }

    /**
     * A decoded frame (SDK thread). first: the first frame since the stream was bound, which
     * reports onShowVideo(videoWidth, videoHeight).
     */
    public void showFrame(Bitmap bitmap, int videoWidth, int videoHeight, boolean first) {
        if (released) {
            return;
        }
        if (bitmap == null) {
            OpenGLCameraInfterface l = listener;
            if (l != null) {
                l.onDecodFail(did);
            }
            return;
        }
        synchronized (this) {
            frame = bitmap;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
        }
        postInvalidate();
        OpenGLCameraInfterface l = listener;
        if (first && l != null) {
            l.onShowVideo(videoWidth, videoHeight);
        }
    }

    /** Position of a playback stream in milliseconds (SDK thread). */
    public void showTimeScale(long ms) {
        OpenGLCameraInfterface l = listener;
        if (!released && l != null) {
            l.onShowTimeScale(ms);
        }
    }

    private void clearFrame() {
        synchronized (this) {
            frame = null;
        }
        postInvalidate();
    }

    // ------------------------------------------------------------------ View

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (supportZoom) {
            scaler.onTouchEvent(event);
        }
        gestures.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap f;
        synchronized (this) {
            f = frame;
        }
        if (f == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float vw = videoWidth > 0 ? videoWidth : f.getWidth();
        float vh = videoHeight > 0 ? videoHeight : f.getHeight();
        float fit = Math.min(getWidth() / vw, getHeight() / vh) * scale;
        int w = (int) (vw * fit), h = (int) (vh * fit);
        int left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
        dst.set(left, top, left + w, top + h);
        canvas.drawBitmap(f, null, dst, paint);
    }
}

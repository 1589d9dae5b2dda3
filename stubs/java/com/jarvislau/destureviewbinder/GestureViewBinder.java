// Stand-in for GestureViewBinder (JarvisLau's pinch-zoom binder, customised copy): pinch scales the target view inside its group, a drag pans it while zoomed.
package com.jarvislau.destureviewbinder;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

public class GestureViewBinder {
    private static final float MAX_ZOOM = 4f;

    private ViewGroup group;
    private View target;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector tapDetector;
    private OnScaleListener onScaleListener;
    private boolean fullGroup;
    /** The target's scale when bound: the "not zoomed" value reported back to the listener. */
    private float minScale = 1f;
    private float baseScaleY = 1f;
    private float scale = 1f;
    private boolean scaling;
    private float lastX;
    private float lastY;

    private GestureViewBinder(Context context, ViewGroup group, View target) {
        attach(context, group, target);
    }

    public static GestureViewBinder bind(Context context, ViewGroup group, View target) {
        return new GestureViewBinder(context, group, target);
    }

    /** true: the target fills the group, so panning keeps the zoomed target over the whole group. */
    public void setFullGroup(boolean fullGroup) {
        this.fullGroup = fullGroup;
    }

    public void setOnScaleListener(OnScaleListener onScaleListener) {
        this.onScaleListener = onScaleListener;
    }

    /** Binds again, after the target was resized or replaced; the zoom is reset. */
    public void changeTargetView(Context context, ViewGroup group, View target) {
        if (this.target != null) {
            this.target.setScaleX(minScale);
            this.target.setScaleY(baseScaleY);
            this.target.setTranslationX(0);
            this.target.setTranslationY(0);
            if (this.target != target) {
                this.target.setOnTouchListener(null);
            }
        }
        if (this.group != null && this.group != group) {
            this.group.setOnTouchListener(null);
        }
        attach(context, group, target);
    }

    private void attach(Context context, ViewGroup group, View target) {
        this.group = group;
        this.target = target;
        minScale = target.getScaleX() > 0 ? target.getScaleX() : 1f;
        baseScaleY = target.getScaleY() > 0 ? target.getScaleY() : 1f;
        scale = minScale;
        scaling = false;
        target.setTranslationX(0);
        target.setTranslationY(0);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float next = Math.max(minScale, Math.min(MAX_ZOOM, scale * detector.getScaleFactor()));
                if (next != scale) {
                    applyScale(next);
                }
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (isZoomed() && onScaleListener != null) {
                    onScaleListener.onSingleTapUp();
                }
                return true;
            }
        });
        group.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handle(event);
            }
        });
        // touches on the target arrive in its own (scaled) coordinates: move them to the group's
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MotionEvent inGroup = MotionEvent.obtain(event);
                Matrix m = new Matrix(v.getMatrix());
                m.postTranslate(v.getLeft(), v.getTop());
                inGroup.transform(m);
                try {
                    return handle(inGroup);
                } finally {
                    inGroup.recycle();
                }
            }
        });
    }

    private boolean isZoomed() {
        return scale > minScale;
    }

    private boolean handle(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            scaling = false;
        }
        if (scaling || event.getPointerCount() > 1) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                scaling = false;
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
        if (!isZoomed()) {
            // not zoomed: the caller handles taps and flings itself
            if (onScaleListener != null) {
                onScaleListener.onOtherEvent(event);
            }
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            pan(event.getX() - lastX, event.getY() - lastY);
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private void applyScale(float next) {
        scale = next;
        target.setScaleX(next);
        target.setScaleY(baseScaleY * next / minScale);
        if (next <= minScale) {
            target.setTranslationX(0);
            target.setTranslationY(0);
        } else {
            pan(0, 0);
        }
        if (onScaleListener != null) {
            onScaleListener.onScale(next);
        }
    }

    /** Moves the zoomed target, never uncovering the group (fullGroup) or its own area. */
    private void pan(float dx, float dy) {
        float w = fullGroup ? group.getWidth() : target.getWidth();
        float h = fullGroup ? group.getHeight() : target.getHeight();
        float maxX = Math.max(0, (target.getWidth() * target.getScaleX() - w) / 2f);
        float maxY = Math.max(0, (target.getHeight() * target.getScaleY() - h) / 2f);
        target.setTranslationX(Math.max(-maxX, Math.min(maxX, target.getTranslationX() + dx)));
        target.setTranslationY(Math.max(-maxY, Math.min(maxY, target.getTranslationY() + dy)));
    }

    public interface OnScaleListener {
        /** The target's scale; the value it had when bound means "not zoomed". */
        void onScale(float scale);

        /** Touches while not zoomed, for the caller's own gesture handling. */
        void onOtherEvent(MotionEvent event);

        /** A tap while zoomed. */
        void onSingleTapUp();
    }
}

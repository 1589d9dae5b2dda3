/*
 * Reuses SeekBar's horizontal drawing by swapping width and height in the measure and size
 * callbacks and rotating the canvas, while replacing touch handling with its own code. Touches
 * become progress through trackTouch, which calls the overridden setProgress; that re-runs
 * onSizeChanged so the thumb moves. The listener is kept in a field because onTouchEvent never
 * calls super and so must send the tracking callbacks itself.
 */
package com.rennero.ipcam.android.adapters_new;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直的 SeekBar（播放页的音量条）：最小值在下、最大值在上。
 * 画的时候把画布转 -90 度，测量时宽高互换；触摸按手指离底边的高度换算进度。
 * 监听器照常收到 onStartTrackingTouch / onProgressChanged / onStopTrackingTouch。
 */
public class VerticalSeekBar extends SeekBar {

    /**
     * Copy of the listener also given to the superclass; null until one is set, and every call
     * site checks for that.
     */
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // 父类按横条布局进度条和滑块，这里交给它竖条的长宽
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The superclass measured a horizontal bar from the swapped specs; swapping the result
        // back yields a tall, narrow view.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the shift, drawing x = 0 lands on the bottom edge and x = height on the top edge,
        // which puts the minimum at the bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // 滑块位置是在 onSizeChanged 里按进度算的，进度变了要重新算一次
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar reports the touch as unhandled, so it passes to views underneath.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Interception is blocked from DOWN until UP or CANCEL, so a scrolling parent
                // cannot take a vertical drag midway.
                disallowParentIntercept(true);
                setPressed(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                // The lift-off position is applied before onStopTrackingTouch, so the listener
                // reads the final value.
                trackTouch(event);
                setPressed(false);
                disallowParentIntercept(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            // A cancelled gesture keeps the last tracked progress and applies no new position.
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                disallowParentIntercept(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        // Returning true for every action keeps this view receiving the rest of the gesture.
        return true;
    }

    /** 拖动时不让外层（如 ScrollView）把手势抢走 */
    private void disallowParentIntercept(boolean disallow) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /** 手指在底边为 0，在顶边为 max；超出范围的取端点 */
    private void trackTouch(MotionEvent event) {
        // Track length inside the padding; zero or less before layout, when no progress can be
        // worked out.
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        if (available <= 0) {
            return;
        }
        float fromBottom = getHeight() - getPaddingBottom() - event.getY();
        // Example: height 200, padding 10 top and bottom, touch y 60 gives fromBottom 130 and
        // available 180, scale about 0.722, so progress 72 when max is 100; touches past either
        // end clamp to 0 or max.
        float scale = Math.max(0f, Math.min(1f, fromBottom / available));
        setProgress(Math.round(scale * getMax()));
    }
}

// Stand-in for TimeRuleView (zjun's time-ruler widget, a customised source copy): a 24 h ruler with recorded spans; dragging reports the time under its centre line.
package com.zjun.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TimeRuleView extends View {
    private static final int MAX_TIME = 24 * 3600;
    /** Zoom levels: seconds per small tick and seconds per labelled tick. Level 2 is the start. */
    private static final int[] TICK_SECONDS = {60, 300, 600, 1800};
    private static final int[] LABEL_SECONDS = {600, 1800, 3600, 7200};

    /** True while the user drags the ruler. */
    public boolean isMoving;

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint partPaint = new Paint();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float tickGapPx;
    private final int touchSlop;

    private int level = 2;
    private int currentTime;
    private List<TimePart> timePartList = new ArrayList<>();
    private OnTimeChangedListener listener;

    private float downX;
    private float lastX;
    private float dragRemainder;

    public TimeRuleView(Context context) {
        this(context, null);
    }

    public TimeRuleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeRuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tickGapPx = dp(10);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        tickPaint.setColor(0xFF999999);
        tickPaint.setStrokeWidth(dp(1));
        textPaint.setColor(0xFF666666);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        indicatorPaint.setColor(0xFF1E90FF);
        indicatorPaint.setStrokeWidth(dp(2));
    }

    public static String formatTimeHHmmss(int timeValue) {
        int hour = timeValue / 3600;
        int minute = timeValue % 3600 / 60;
        int second = timeValue % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
    }

    /** Seconds since midnight under the centre line. */
    public void setCurrentTime(int currentTime) {
        this.currentTime = clamp(currentTime);
        invalidate();
    }

    /** Recorded spans, drawn as coloured bars; eventtype 0 is plain recording, others are alarms. */
    public void setTimePartList(List<TimePart> timePartList) {
        this.timePartList = timePartList != null ? new ArrayList<>(timePartList) : new ArrayList<TimePart>();
        invalidate();
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Changes the zoom by step levels: -1 shows less time across the ruler (finer ticks), +1
     * more. Returns false, and changes nothing, when that level does not exist.
     */
    public boolean scrollToValue(int step) {
        int next = level + step;
        if (next < 0 || next >= TICK_SECONDS.length) {
            return false;
        }
        level = next;
        invalidate();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(Math.round(dp(60)), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float secondsPerPx() {
        return TICK_SECONDS[level] / tickGapPx;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float centerX = w / 2f;
        float spp = secondsPerPx();
        float leftTime = currentTime - centerX * spp;
        float rightTime = currentTime + centerX * spp;

        // recorded spans in the upper part
        float partTop = dp(4);
        float partBottom = h * 0.45f;
        for (TimePart part : timePartList) {
            if (part == null || part.endTime < leftTime || part.startTime > rightTime) {
                continue;
            }
            partPaint.setColor(part.eventtype == 0 ? 0x995CA8FF : 0x99FF9C2B);
            float l = centerX + (part.startTime - currentTime) / spp;
            float r = centerX + (part.endTime - currentTime) / spp;
            canvas.drawRect(Math.max(0, l), partTop, Math.min(w, Math.max(r, l + 1)), partBottom, partPaint);
        }

        // ticks along the bottom, labels above the long ones
        int tick = TICK_SECONDS[level];
        int label = LABEL_SECONDS[level];
        int first = Math.max(0, (int) Math.floor(leftTime / tick) * tick);
        float baseY = h - dp(2);
        canvas.drawLine(0, baseY, w, baseY, tickPaint);
        for (int t = first; t <= MAX_TIME && t <= rightTime; t += tick) {
            float x = centerX + (t - currentTime) / spp;
            boolean major = t % label == 0;
            float len = major ? dp(12) : dp(6);
            canvas.drawLine(x, baseY, x, baseY - len, tickPaint);
            if (major) {
                String text = String.format(Locale.US, "%02d:%02d", t / 3600, t % 3600 / 60);
                canvas.drawText(text, x, baseY - len - dp(3), textPaint);
            }
        }

        // centre line
        canvas.drawLine(centerX, 0, centerX, h, indicatorPaint);
    }

    /**
     * This stub handles only a one-finger drag: there is no fling after release and no pinch zoom,
     * so the zoom changes only through scrollToValue, whereas zjun's TimeRuleView scales with two
     * fingers and keeps scrolling after a fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragRemainder = 0;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                if (!isMoving && Math.abs(x - downX) < touchSlop) {
                    return true;
                }
                isMoving = true;
                // dragging right shows earlier times under the centre
                float seconds = (lastX - x) * secondsPerPx() + dragRemainder;
                int whole = (int) seconds;
                dragRemainder = seconds - whole;
                lastX = x;
                int next = clamp(currentTime + whole);
                if (next != currentTime) {
                    currentTime = next;
                    invalidate();
                    if (listener != null) {
                        listener.onTimeChanged(currentTime);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (isMoving) {
                    isMoving = false;
                    if (listener != null) {
                        listener.onTimeChangeEnd(currentTime);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private static int clamp(int time) {
        return Math.max(0, Math.min(MAX_TIME, time));
    }

    private float dp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public static class TimePart {
        /** Seconds since midnight. */
        public int startTime;
        public int endTime;
        public int eventtype;

        public TimePart() {
        }
    }

    public interface OnTimeChangedListener {
        void onTimeChanged(int newTimeValue);

        void onTimeChangeEnd(int newTimeValue);
    }
}

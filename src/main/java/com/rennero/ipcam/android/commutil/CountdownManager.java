/*
 * Keeps a countdown of whole seconds going across screen recreation by saving its start time and
 * total length in SharedPreferences and running a Runnable once per second on the main looper.
 * startCountdown saves a fresh start time and counts down from 60. restoreCountdown works out the
 * remaining seconds from the saved start and either resumes or reports that the countdown has
 * finished. Both go through startCountdownWithRemainingTime, which notifies the one stored
 * listener. The saved keys, the handler queue, the listener and isRunning belong to the single
 * instance and are shared by every caller.
 */
package com.rennero.ipcam.android.commutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * 倒计时管理工具类
 * 用于管理验证码倒计时的持久化和恢复
 * 使用前请先调用 startCountdown() 方法启动倒计时
 */
public class CountdownManager {
    // 定义SharedPreferences文件名和键
    private static final String PREF_NAME = "countdown_prefs";
    private static final String KEY_START_TIME = "vfcode_start_time";
    private static final String KEY_TOTAL_TIME = "vfcode_total_time";
    /**
     * This value is in seconds. startCountdown always saves it as the total, and reads fall back
     * to it when the key is absent.
     */
    private static final int DEFAULT_TOTAL_TIME = 60;

    // 单例实例
    private static CountdownManager instance;
    /**
     * Only one listener is kept: each start or restore replaces it, and stop sets it to null,
     * after which the ticks notify nobody.
     */
    private OnCountdownListener listener;
    private Handler handler;
    /**
     * An in-memory flag only: it is false after stop or in a new process even when the saved start
     * time still leaves seconds to run, which isCountingDown reports instead.
     */
    private boolean isRunning = false;

    // 倒计时监听器接口
    public interface OnCountdownListener {
        void onCountdownUpdate(int seconds);
        void onCountdownFinished();
    }

    // 获取单例实例
    public static CountdownManager getInstance() {
        if (instance == null) {
            // Created on the first call and kept for the life of the process, so the handler and
            // listener outlive any one screen.
            instance = new CountdownManager();
        }
        return instance;
    }

    private CountdownManager() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 启动新的倒计时
     * @param context 上下文
     * @param listener 监听器
     */
    public void startCountdown(final Context context, final OnCountdownListener listener) {
        this.listener = listener;

        // 保存开始时间和总时长
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit()
                .putLong(KEY_START_TIME, System.currentTimeMillis())
                .putInt(KEY_TOTAL_TIME, DEFAULT_TOTAL_TIME)
                .apply();

        isRunning = true;
        // The listener gets update(60) at once, then 59 down to 1 one second apart, and
        // onCountdownFinished about 60 s after the start.
        scheduleCountdown(context);
    }

    /**
     * 恢复倒计时
     * @param context 上下文
     * @param listener 监听器
     */
    public void restoreCountdown(final Context context, final OnCountdownListener listener) {
        this.listener = listener;
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long startTime = prefs.getLong(KEY_START_TIME, 0);
        int totalTime = prefs.getInt(KEY_TOTAL_TIME, DEFAULT_TOTAL_TIME);

        // A start time of 0 means nothing is saved, and in that case the listener gets no call at
        // all.
        if (startTime > 0) {
            long currentTime = System.currentTimeMillis();
            long elapsedSeconds = (currentTime - startTime) / 1000;
            // If the countdown started 25.4 s ago with a total of 60, elapsed truncates to 25 and
            // remaining is 35. The listener gets 35 at once, then 34 down to 1, and finished about
            // 35 s later.
            int remainingTime = totalTime - (int) elapsedSeconds;

            if (remainingTime > 0) {
                // 可以恢复倒计时
                isRunning = true;
                startCountdownWithRemainingTime(context, remainingTime);
            } else {
                // 倒计时已结束
                clearCountdown(context);
                if (listener != null) {
                    listener.onCountdownFinished();
                }
            }
        }
    }

    /**
     * 按剩余时间启动倒计时
     * @param context 上下文
     * @param remainingTime 剩余时间（秒）
     */
    private void startCountdownWithRemainingTime(final Context context, int remainingTime) {
        // Only one ticker runs at a time; any earlier one is dropped first.
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.onCountdownUpdate(remainingTime);
        }
        if(remainingTime > 0) {
            handler.postDelayed(new Runnable() {
                int count = remainingTime;

                @Override
                public void run() {
                    count--;
                    // When the count reaches 0 the chain ends: the saved keys are removed and
                    // finished fires instead of update(0).
                    if (count > 0) {
                        if (listener != null) {
                            listener.onCountdownUpdate(count);
                        }
                        handler.postDelayed(this, 1000);
                    } else {
                        isRunning = false;
                        clearCountdown(context);
                        if (listener != null) {
                            listener.onCountdownFinished();
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * 启动倒计时
     * @param context 上下文
     */
    private void scheduleCountdown(final Context context) {
        startCountdownWithRemainingTime(context, DEFAULT_TOTAL_TIME);
    }

    /**
     * 获取剩余时间
     * @param context 上下文
     * @return 剩余时间（秒）
     */
    public int getRemainingTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long startTime = prefs.getLong(KEY_START_TIME, 0);
        int totalTime = prefs.getInt(KEY_TOTAL_TIME, DEFAULT_TOTAL_TIME);

        if (startTime > 0) {
            long currentTime = System.currentTimeMillis();
            long elapsedSeconds = (currentTime - startTime) / 1000;
            int remainingTime = totalTime - (int) elapsedSeconds;
            // Never negative: an expired start time returns 0, but the saved keys stay until
            // clearCountdown removes them.
            return Math.max(0, remainingTime);
        }
        return 0;
    }

    /**
     * 检查是否正在进行倒计时
     * @param context 上下文
     * @return 是否正在倒计时
     */
    public boolean isCountingDown(Context context) {
        // This is based on the saved start time, not on isRunning, so it can be true after stop.
        return getRemainingTime(context) > 0;
    }

    /**
     * 清除倒计时数据
     * @param context 上下文
     */
    public void clearCountdown(Context context) {
        isRunning = false;
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Unlike stop, this erases the saved start time, so a later restoreCountdown finds nothing
        // to resume. The listener is kept.
        prefs.edit()
                .remove(KEY_START_TIME)
                .remove(KEY_TOTAL_TIME)
                .apply();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 停止倒计时
     */
    public void stop() {
        // Only the ticking and the listener are dropped here, and the saved start time stays, so
        // restoreCountdown can resume the countdown while it still has time left.
        isRunning = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        listener = null;
    }

    /**
     * 检查是否正在运行
     * @return 是否正在运行
     */
    public boolean isRunning() {
        return isRunning;
    }
}

/*
 * Switches a window between immersive full screen and normal display. hideNavigationBar sets the
 * fullscreen window flag plus system UI flags that hide both bars and lay content out beneath
 * them. showNavigationBar clears that flag and resets the system UI flags. Both do nothing for a
 * null window.
 */
package com.rennero.ipcam.android.commutil;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 全屏播放时隐藏/显示导航栏和状态栏。
 */
public class ScreenUtils {

    /**
     * 隐藏导航栏和状态栏（沉浸式，从边缘滑动可临时呼出）
     */
    public static void hideNavigationBar(Window window) {
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = window.getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * 恢复显示导航栏和状态栏
     */
    public static void showNavigationBar(Window window) {
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = window.getDecorView();
        // SYSTEM_UI_FLAG_VISIBLE is 0, so every flag set by hideNavigationBar is cleared at once,
        // including the LAYOUT ones.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}

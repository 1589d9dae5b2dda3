package com.rennero.ipcam.android.inteface;

import android.widget.ImageButton;

import com.rennero.ipcam.android.beans_new.deviceBean;

/**
 * Callbacks from a device list item to the screen that hosts it.
 */
public interface DevOperationListener {
    /**
     * 设备Item点击
     * @param which 类型
     * @param btn 按钮对象
     * @param device 当前设备
     */
    void onMenuClickListener(int which, ImageButton btn, deviceBean device);

    /**
     * 云存储
     */
    void onCloudStorageClick(deviceBean device);
}

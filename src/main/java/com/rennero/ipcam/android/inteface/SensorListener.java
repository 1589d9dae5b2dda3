/*
 * Callbacks for a sensor row: toggle its switch, open its settings, or delete it by device id.
 */
package com.rennero.ipcam.android.inteface;

public interface SensorListener {
    void onChangSensorSwitchListener(int position, String DevID);

    void onSensorSettingListener(int position, String DevID);

    void onDeletSensorListener(String DevID);
}

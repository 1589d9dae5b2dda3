/*
 * Pairs a scanned Bluetooth device with its display name, both fixed at construction.
 */
package com.rennero.ipcam.android.beans_new;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public class BluetoothBean {

    private String device_name;
    private BluetoothDevice bluetoochDevice;
    /**
     * did and gatt stay null until their setters are called after construction.
     */
    private String did;
    private BluetoothGatt gatt;

    public BluetoothBean(String device_name, BluetoothDevice bluetoochDevice){
        this.device_name = device_name;
        this.bluetoochDevice = bluetoochDevice;
    }

    public String getName(){
        return device_name;
    }

    public BluetoothDevice getDevice(){
        return bluetoochDevice;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDid(){
        return did;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }
}

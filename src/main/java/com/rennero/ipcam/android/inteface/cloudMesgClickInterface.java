/*
 * Callback receiving the day number the user clicked.
 */
package com.rennero.ipcam.android.inteface;

public interface cloudMesgClickInterface {
    void onDayClicked(int day);
}

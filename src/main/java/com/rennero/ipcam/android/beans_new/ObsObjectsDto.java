/*
 * Collects segment start seconds in the order add is called; nothing here sorts them or removes
 * duplicates.
 */
package com.rennero.ipcam.android.beans_new;

import java.util.ArrayList;

/**
 * 云存储某一天的一组录像片段：flg 为文件名首位（0 或 1），secs 为各片段开始时刻（当天的秒数）。
 */
public class ObsObjectsDto {

    private int flg;

    /**
     * Starts empty, so getSecs never returns null; it returns this live list, not a copy.
     */
    private ArrayList<Integer> secs = new ArrayList<>();

    public int getFlg() {
        return flg;
    }

    public void setFlg(int flg) {
        this.flg = flg;
    }

    public void add(int sec) {
        secs.add(sec);
    }

    public ArrayList<Integer> getSecs() {
        return secs;
    }
}

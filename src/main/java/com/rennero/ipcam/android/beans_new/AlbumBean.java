/*
 * Holds one album entry: the file path that PhotoPagerAdapter loads, display fields, a checkbox
 * state and an optional in-memory Bitmap.
 */
package com.rennero.ipcam.android.beans_new;

import android.graphics.Bitmap;

/**
 * 相册中的一张图片或一段录像。
 * time 取自文件名（秒或毫秒），isCheckOrVisi：-1 不显示勾选框，1 已勾选，2 未勾选。
 */
public class AlbumBean {

    /**
     * Public field read and written directly; it has no accessors.
     */
    public String did;

    private String name;

    /**
     * Only a setter exists, so nothing here reads this value back.
     */
    private String camName;

    private String path;

    private long time;

    /**
     * Starts at -1, so a new entry shows no checkbox until a caller sets 1 or 2.
     */
    private int isCheckOrVisi = -1;

    /**
     * Optional decoded image held in memory with the entry; null until setBitmap is called.
     */
    private Bitmap bitmap;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCamName(String camName) {
        this.camName = camName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getIsCheckOrVisi() {
        return isCheckOrVisi;
    }

    public void setIsCheckOrVisi(int isCheckOrVisi) {
        this.isCheckOrVisi = isCheckOrVisi;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

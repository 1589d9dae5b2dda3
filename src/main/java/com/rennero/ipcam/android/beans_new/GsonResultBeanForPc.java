/*
 * Gson fills the private fields by reflection, which is why there are no setters; T is the type of
 * the data payload.
 */
package com.rennero.ipcam.android.beans_new;

/**
 * 商城接口应答（Gson 解析）：{"code": 0, "state": "...", "data": T}。
 */
public class GsonResultBeanForPc<T> {

    private int code;

    private String state;

    private T data;

    public int getCode() {
        return code;
    }

    public String getState() {
        return state;
    }

    public T getData() {
        return data;
    }
}

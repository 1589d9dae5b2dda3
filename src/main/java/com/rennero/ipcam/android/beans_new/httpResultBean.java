/*
 * Generic envelope that Gson fills; status is a String, so success means comparing with "0" as
 * text, not as a number.
 */
package com.rennero.ipcam.android.beans_new;

/**
 * 服务器通用应答（Gson 解析）：{"status": "0", "error": "...", "data": T}。
 * status 为 "0" 表示成功，其他值为各接口的错误码，error 为错误说明。
 */
public class httpResultBean<T> {

    private String status;

    private String error;

    private T data;

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        // data is printed through its own toString, so the output is only as readable as T's.
        return "httpResultBean{" +
                "status='" + status + '\'' +
                ", error='" + error + '\'' +
                ", data=" + data +
                '}';
    }
}

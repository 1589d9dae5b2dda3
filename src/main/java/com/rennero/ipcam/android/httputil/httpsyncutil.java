/*
 * Performs blocking GET requests through one shared OkHttpClient and returns the body text, or
 * null on any failure; callers must run it off the main thread.
 */
package com.rennero.ipcam.android.httputil;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 同步 HTTP 请求（在子线程中调用）。
 */
public class httpsyncutil {

    /**
     * One shared client, so all calls reuse its connection pool, with 10-second connect and read
     * timeouts.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * 同步 GET，成功时返回响应体文本，失败（网络错误或非2xx）返回 null。
     */
    public static String fetchDataWithOkHttp(String url) {
        Request request = new Request.Builder().url(url).get().build();
        // try-with-resources closes the response after body.string() has read it, which releases
        // the connection.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status such as 404 is logged with its code and returns null.
            if (!response.isSuccessful() || body == null) {
                Log.i("httpsyncutil", "fetch failed, code:" + response.code());
                return null;
            }
            return body.string();
        } catch (IOException | IllegalArgumentException e) {
            Log.i("httpsyncutil", "fetch error:" + e);
            return null;
        }
    }
}

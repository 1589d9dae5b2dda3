/*
 * Runs one HTTP request on AsyncTask's background thread and hands the reply text to a Handler on
 * the main thread. doInBackground reads up to three maps: the first gives the URL and, optionally,
 * a raw JSON body; the second gives form fields; the third gives a session id that is sent as a
 * JSESSIONID cookie. When neither a JSON body nor form fields are given, no method is set, so
 * HttpURLConnection sends a GET. onPostExecute then posts Message{what, obj = body text or null}
 * to the handler; as with any AsyncTask, each instance can be executed only once.
 */
package com.rennero.ipcam.android.httputil;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 发送POST同步请求: execute(url map {"url": ...}, form params [, {"sid": session id}]); a url map
 * that also holds "json" posts that text as a JSON body instead.
 * The reply body comes back to the caller's Handler as Message{what, obj = body}; obj is null when
 * there was no reply.
 */
public class HttpSyncPostUtil extends AsyncTask<Map<String, String>, Void, String> {

    /**
     * Receiver of the result and the what code it carries, so one Handler can tell several
     * requests apart; with a null handler the result is dropped.
     */
    private final Handler handler;
    private final int what;

    public HttpSyncPostUtil(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @SafeVarargs
    @Override
    protected final String doInBackground(Map<String, String>... maps) {
        HttpURLConnection conn = null;
        try {
            // maps[0] must be present and hold "url"; a missing or malformed URL throws here, and
            // the catch below turns that into a null result.
            conn = (HttpURLConnection) new URL(maps[0].get("url")).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            // The cookie is added only when a third map is passed and it holds "sid".
            if (maps.length > 2 && maps[2] != null && maps[2].get("sid") != null) {
                conn.setRequestProperty("Cookie", "JSESSIONID=" + maps[2].get("sid"));
            }
            // A "json" entry wins: the form map in maps[1] is then ignored.
            if (maps[0].get("json") != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(maps[0].get("json").getBytes(StandardCharsets.UTF_8));
                }
            } else if (maps.length > 1 && maps[1] != null) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> e : maps[1].entrySet()) {
                    // Pairs are joined with '&'; {a=1, b="x y"} gives "a=1&b=x+y", in the map's
                    // iteration order.
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    // A null value is sent as an empty one, as in "key=".
                    body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // HttpURLConnection throws here on an error status such as 404 or 500, so those
            // replies also end as null.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                return buf.toString("UTF-8");
            }
        } catch (Exception e) {
            // Any failure, such as a timeout, a bad URL or an error status, yields null, which the
            // caller reads as no reply.
            Log.e("HttpSyncPostUtil", "request failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, result));
        }
    }
}

/*
 * Sends one ad click report as a blocking HTTP GET to the configured base URL plus
 * "/stats/report", with the CustomReport fields as query parameters. If the server answers with a
 * body, the AdClickListener learns whether that body was "success". The User-Agent header is taken
 * from the "ua" entry in KeyValueStore, or empty if unset. sendReportAsync moves the blocking call
 * to a ThreadUtils worker. All errors are logged or passed to ErrorHandler and never thrown to the
 * caller.
 */
package com.elvazo.ltsdk.core.report;

import android.text.TextUtils;

import com.elvazo.ltsdk.adapter.base.ErrorHandler;
import com.elvazo.ltsdk.core.bean.bodys.report.CustomReport;
import com.elvazo.ltsdk.core.http.root.HttpClientFactory;
import com.elvazo.ltsdk.core.report.adn.AdClickListener;
import com.elvazo.ltsdk.interfaces.ServerConfig;
import com.elvazo.ltsdk.utils.Logger;
import com.elvazo.ltsdk.utils.ThreadUtils;
import com.elvazo.ltsdk.utils.kv.sql.KeyValueStore;

import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 广告点击上报类
 */
public final class AdClickReporter {

    public final CustomReport report;
    public final AdClickListener listener;

    public AdClickReporter(final CustomReport report, final AdClickListener listener) {
        this.report = report;
        this.listener = listener;
    }

    /**
     * The listener is called only when the HTTP status is successful and the body is non-null; a
     * failed status, a null body or an exception ends the call with no callback at all.
     */
    public final void sendReport() {
        if (report == null)
            return;

        OkHttpClient client = HttpClientFactory.getClient();
        String url = null;
        // url is assigned inside the builder so the log lines below can print the exact address;
        // try-with-resources closes the Response on every path.
        try (Response response = client
                .newCall(new Request.Builder()
                        .removeHeader("User-Agent")
                        .removeHeader("user-agent")
                        .addHeader("User-Agent", KeyValueStore.getInstance().getString("ua", ""))
                        .url(url = new String(ServerConfig.baseUrlBytes, StandardCharsets.UTF_8)
                                + "/stats/report?"
                                + "id=" + report.getId()
                                + "&os=" + report.getOs()
                                + "&osv=" + report.getOsv()
                                + "&o=" + report.getO()
                                + "&ms=" + report.getMs()
                                + "&pn=" + report.getPn()
                                + "&t=" + report.getT()
                                + "&m5=" + report.getM5()
                                + "&sv=" + report.getSv()
                                + "&tr=" + report.getTr()
                                + "&ts=" + report.getTs()
                                + "&ds=" + report.getDs()
                        ).build())
                .execute()) {
            if (!response.isSuccessful()) {
                Logger.log("adn click error, code=%s, url=%s", response.code(), url);
                return;
            }

            ResponseBody body = response.body();
            if (body == null) {
                Logger.log("adn click success, code=%s, url=%s, body=%s", response.code(), url, "null");
                return;
            }

            // 只有返回 "success" 才算点击上报成功
            String r = body.string();
            if (listener != null)
                listener.onResult(!TextUtils.isEmpty(r) && r.equalsIgnoreCase("success"));

            Logger.log("adn click success, code=%s, url=%s, body=%s", response.code(), url, r);
        } catch (Exception e) {
            ErrorHandler.handle(e);
        }
    }

    /**
     * Returns at once; the request and any listener callback then run on the worker thread.
     */
    public final void sendReportAsync() {
        ThreadUtils.runAsync(this::sendReport);
    }
}

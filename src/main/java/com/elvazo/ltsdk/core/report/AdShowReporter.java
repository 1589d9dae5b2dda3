/*
 * Sends an ad show report as a blocking HTTP GET to the base URL plus "/stats/report". The query
 * carries the common CustomReport fields plus "mp", "op" and "ds", which is the widest query of
 * these reporters. The User-Agent comes from the stored "ua" value, and the response is only
 * logged. sendReportAsync runs the same call on a worker thread.
 */
package com.elvazo.ltsdk.core.report;

import com.elvazo.ltsdk.adapter.base.ErrorHandler;
import com.elvazo.ltsdk.core.bean.bodys.report.CustomReport;
import com.elvazo.ltsdk.core.http.root.HttpClientFactory;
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
 * 广告曝光上报类
 */
public final class AdShowReporter {

    public final CustomReport report;

    public AdShowReporter(final CustomReport report) {
        this.report = report;
    }

    /**
     * t is sent as the report already holds it and is not forced here; a null report sends
     * nothing.
     */
    public final void sendReport() {
        if (report == null)
            return;

        OkHttpClient client = HttpClientFactory.getClient();
        String url = null;
        // The path has no "/sdk" prefix, the same as the click report; url is captured so failure
        // and success logs show the full address.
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
                                + "&mp=" + report.getMp()
                                + "&op=" + report.getOp()
                                + "&ds=" + report.getDs())
                        .build())
                .execute()) {

            // A non-2xx status is logged with its code, and the body is left unread.
            if (!response.isSuccessful()) {
                Logger.log("adn show fail, code=%s, url=%s", response.code(), url);
                return;
            }

            ResponseBody body = response.body();
            if (body == null) {
                Logger.log("adn show success, code=%s, url=%s, body=%s", response.code(), url, "null");
                return;
            }

            // The body is only logged; any body text, not just "success", counts as success here.
            String r = body.string();
            Logger.log("adn show success, code=%s, url=%s, body=%s", response.code(), url, r);
        } catch (Exception e) {
            ErrorHandler.handle(e);
        }
    }

    /**
     * Fire-and-forget: completion and errors are seen only in the log or ErrorHandler.
     */
    public final void sendReportAsync() {
        ThreadUtils.runAsync(this::sendReport);
    }
}

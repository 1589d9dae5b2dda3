/*
 * Reports an ad request as a blocking HTTP GET to the base URL plus "/sdk/stats/report". It forces
 * the report's t field to "2" before building the query. The User-Agent comes from the stored "ua"
 * value, and the server's answer is only logged. sendReportAsync runs it on a ThreadUtils worker.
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
 * 广告的请求上报（t=2）
 */
public final class AdRequestReporter {

    public final CustomReport report;

    public AdRequestReporter(final CustomReport report) {
        this.report = report;
    }

    /**
     * Nothing is returned or thrown; a null report is skipped, and network or parse failures go to
     * ErrorHandler.
     */
    public final void sendReport() {
        if (report == null)
            return;

        OkHttpClient client = HttpClientFactory.getClient();
        String url = null;
        // This overwrites t on the caller's CustomReport object, so the "2" stays set after the
        // call; reusing that object for another report type needs t set again.
        report.setT("2");
        // The query holds only the common fields, with no "mp", "op" or "ds"; url is kept for the
        // log lines.
        try (Response response = client
                .newCall(new Request.Builder()
                        .removeHeader("User-Agent")
                        .removeHeader("user-agent")
                        .addHeader("User-Agent", KeyValueStore.getInstance().getString("ua", ""))
                        .url(url = new String(ServerConfig.baseUrlBytes, StandardCharsets.UTF_8)
                                + "/sdk/stats/report?"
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
                        ).build())
                .execute()) {

            // A failed status ends the call after logging; the body is neither read nor logged.
            if (!response.isSuccessful()) {
                Logger.log("adn request fail, code=%s, url=%s", response.code(), url);
                return;
            }

            ResponseBody body = response.body();
            if (body == null) {
                Logger.log("adn request success, code=%s, url=%s, body=%s", response.code(), url, "null");
                return;
            }

            // The body text is logged as is, with no check of its content.
            String r = body.string();
            Logger.log("adn request success, code=%s, url=%s, body=%s", response.code(), url, r);
        } catch (Exception e) {
            ErrorHandler.handle(e);
        }
    }

    /**
     * Runs sendReport on a background thread and returns immediately.
     */
    public final void sendReportAsync() {
        ThreadUtils.runAsync(this::sendReport);
    }
}

/*
 * Handles one ad click. It bumps a per-day, per-ad click counter, stamps the click time into
 * ClickInfo, and fires the bid's click tracking URLs after macro replacement. A tracking URL that
 * contains the configured base URL is treated as the click redirect: ClickReportCallback.success
 * waits for its answer, while every other URL is fired and only logged. The listener is set to
 * null after each success call, so success fires at most once per handler. A redirect answer other
 * than "success" sets callbackFailed, which stops any later success.
 */
package com.elvazo.ltsdk.core.report;

import com.google.gson.Gson;
import com.elvazo.ltsdk.adapter.base.ErrorHandler;
import com.elvazo.ltsdk.core.bean.response.AdResponse;
import com.elvazo.ltsdk.core.exce.ExceptionReporter;
import com.elvazo.ltsdk.core.http.root.GsonProvider;
import com.elvazo.ltsdk.core.http.root.HttpRequest;
import com.elvazo.ltsdk.core.load.slot.LTAdSlot;
import com.elvazo.ltsdk.interfaces.ServerConfig;
import com.elvazo.ltsdk.utils.Logger;
import com.elvazo.ltsdk.utils.ThreadUtils;
import com.elvazo.ltsdk.utils.UrlMacroUtils;
import com.elvazo.ltsdk.utils.kv.sql.KeyValueStore;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 点击上报处理类
 */
public final class ClickReportHandler {

    public final LTAdSlot adSlot;
    public final AdResponse adResponse;
    /**
     * Receives the click timestamps in reportClick and is the macro source for every tracking URL,
     * so it must be non-null when reportClick runs.
     */
    public ClickInfo clickInfo;
    /**
     * Set to null right after success is called, so that a repeat call or a late HTTP callback
     * cannot signal twice.
     */
    public ClickReportCallback listener;
    /**
     * Set by the first reportClick, so later calls skip counting and re-sending and only deliver
     * any pending success.
     */
    public boolean started;
    /**
     * Set when the redirect response is not "success"; reportClick then returns at once and
     * success is never called.
     */
    public boolean callbackFailed;

    public ClickReportHandler(final LTAdSlot adSlot, final AdResponse adResponse,
                              final ClickInfo clickInfo, final ClickReportCallback listener) {
        this.adResponse = adResponse;
        this.clickInfo = clickInfo;
        this.adSlot = adSlot;
        this.listener = listener;
    }

    /**
     * On a first call this records the click and sends the reports. On a repeat call it only fires
     * a pending success, and it does nothing once callbackFailed is set.
     */
    public final void reportClick() {
        if (callbackFailed)
            return;

        if (started) {
            if (listener != null) {
                listener.success();
                listener = null;
            }
            return;
        }
        started = true;

        // Example: with 3 clicks stored under "CB9F3A23_yyyyMMdd_<adId>" for today, the value
        // becomes "4"; a new day builds a new key, so counting starts again.
        if (adSlot != null) {
            // 按日期和广告位记录点击次数
            String cur = "CB9F3A23_" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                    .format(new Date(System.currentTimeMillis())) + "_" + adSlot.getBuilder().getAdId();
            // 点击次数
            int clickCount = KeyValueStore.getInstance().getInt(cur);
            KeyValueStore.getInstance().putString(cur, String.valueOf(clickCount + 1));
        }

        // Both values come from separate clock reads; the seconds field is milliseconds divided by
        // 1000 and truncated, so 12,345 ms gives 12.
        clickInfo.clickTimeMillis = System.currentTimeMillis();
        clickInfo.clickTimeSeconds = System.currentTimeMillis() / 1000L;

        try {
            List<String> murls = null;
            try {
                // Only the first seatbid's first bid is used. A missing or empty list throws,
                // which is reported and treated as no URLs. The ArrayList copy lets the redirect
                // URL be removed without touching the response's own list.
                murls = adResponse.getSeatbid().get(0).getBid().get(0).getClickMurls();
                murls = murls == null ? Collections.EMPTY_LIST : new ArrayList<>(murls);
            } catch (Exception e) {
                ExceptionReporter.getInstance().report(e);
                murls = Collections.EMPTY_LIST;
            }

            // With no click URLs there is no redirect to wait for, so success is called at once.
            if (murls.isEmpty()) {
                if (listener != null) {
                    listener.success();
                    listener = null;
                }
                return;
            }

            // 判断是否点击跳转上报
            String b = new String(ServerConfig.baseUrlBytes, StandardCharsets.UTF_8);
            // The first URL containing the base URL string as a substring becomes the redirect;
            // any later matches stay in the list and are sent as plain trackers.
            String clickRedirectUrl = null;
            for (String url : murls) {
                if (url.contains(b)) {
                    clickRedirectUrl = url;
                    break;
                }
            }

            // 存在点击跳转上报，单独处理
            if (clickRedirectUrl != null)
                murls.remove(clickRedirectUrl);

            // Here success is deferred to onClickResult or onClickError, while the remaining
            // trackers are sent straight away without waiting for the redirect.
            if (clickRedirectUrl != null) {
                final String url = UrlMacroUtils.replace(clickRedirectUrl, clickInfo);
                HttpRequest request = new HttpRequest(url);
                request.onSuccess = (code, body) -> onClickResult(url, code, (String) body);
                request.onFailure = (code, msg) -> onClickError(url, code, msg);
                request.execute();

                reportUrls(murls);
                return;
            }

            // 不存在点击跳转上报时，直接回调成功
            if (listener != null) {
                listener.success();
                listener = null;
            }

            // With no redirect URL, success was already signalled above, so these tracker results
            // affect only the log.
            reportUrls(murls);
        } catch (Exception e) {
            ErrorHandler.handle(e);
        }
    }

    public final void reportClickAsync() {
        ThreadUtils.runAsync(this::reportClick);
    }

    /**
     * 点击上报回调，上报失败
     * @param url 点击上报的地址
     * @param code 错误码
     * @param msg 错误信息
     */
    public final void onClickError(final String url, final int code, final String msg) {
        // A failed redirect request still counts as success for the caller; only a completed
        // response whose body is not "success" blocks it.
        if (listener != null) {
            listener.success();
            listener = null;
        }

        Logger.log("click report fail: code=%s, msg=%s, u=%s", code, msg, url);
    }

    /**
     * 点击上报回调，上报成功
     * @param url 点击上报的地址
     * @param code 响应码
     * @param body 响应内容
     */
    public final void onClickResult(final String url, final int code, final String body) {
        // The check ignores case, so "Success" passes; any other text sets callbackFailed and
        // leaves the listener uncalled.
        if (!body.equalsIgnoreCase("success")) {
            callbackFailed = true;
            Logger.log("click report success but call fail, u=%s, r=%s", url, body);
        } else {
            Logger.log("click report success, u=%s, r=%s", url, body);

            if (listener != null) {
                listener.success();
                listener = null;
            }
        }
    }

    /**
     * Sends one request per URL in list order and logs each result. The log shows the URL before
     * macro replacement, while the request uses the replaced URL.
     */
    public final void reportUrls(final List<String> murls) {
        for (String murl : murls) {
            final String u = UrlMacroUtils.replace(murl, clickInfo);
            HttpRequest request = new HttpRequest(u);
            request.onSuccess = (code, body) -> Logger.log("click report success, u=%s, r=%s", murl, body);
            request.onFailure = (code, msg) -> Logger.log("click report fail, u=%s, m=%s", murl, msg);
            request.execute();
        }
    }
}

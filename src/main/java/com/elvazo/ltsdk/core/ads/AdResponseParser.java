/*
 * Turns an ad server's JSON reply into model objects for one ad slot and decides whether the
 * result can be used. parseAds is the entry point. It reads the session fields, then the config
 * string through parseConfig, the sundry string through parseSundryParams and an optional settings
 * block. After that it builds one AdEntry per element of the ads array, using parseAppInfo,
 * parseImpressions and parseAdResponse for nested parts. Most field names come from StringTable
 * accessors keyed by short numbers rather than literals. Values taken once per response, such as
 * the config, sundry map and settings, are assigned to every entry. A non-empty list is then
 * checked by validateStyle, and every path ends in a ParseResult.
 */
package com.elvazo.ltsdk.core.ads;

import android.text.TextUtils;
import android.util.Base64;

import com.elvazo.ltsdk.core.fy.adsdk.lib.constants.PtgErrorCode;
import com.elvazo.ltsdk.core.fy.adsdk.lib.core.model.AdErrorImpl;
import com.elvazo.ltsdk.core.fy.adsdk.lib.model.AdError;
import com.elvazo.ltsdk.core.fy.adsdk.lib.model.AdSlot;
import com.elvazo.ltsdk.core.fy.adsdk.lib.model.AppInfo;
import com.elvazo.ltsdk.core.fy.adsdk.lib.utils.StringCipher;
import com.elvazo.ltsdk.core.fy.adsdk.lib.utils.TextUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdResponseParser {

    /**
     * Outcome of a parse. As built in this class, success true always comes with the session and a
     * null error, and success false with a null session and an error. The constructor takes
     * AdErrorImpl, but the field exposes it as AdError.
     */
    public static final class ParseResult {
        public final boolean success;
        public final AdSession response;
        public final AdError error;

        public ParseResult(boolean success, AdSession response, AdErrorImpl error) {
            this.success = success;
            this.response = response;
            this.error = error;
        }
    }

    /**
     * Builds the bid summary nested in an ad entry. Null input gives null. Otherwise a response
     * object is always returned, with string fields defaulting to "" through optString when their
     * keys are absent.
     */
    public static AdResponse2 parseAdResponse(JSONObject response) {
        if (response == null) return null;
        final ArrayList<AdItem> list;
        {
            // Scoped block so the mutable working list never escapes; only the final list value is
            // kept.
            ArrayList<AdItem> itemList = null;
            final JSONArray items = response.optJSONArray(StringTable.responseKey("1"));
            if (items != null) {
                final int size = items.length();
                if (size > 0) {
                    itemList = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        final JSONObject o = items.optJSONObject(i);
                        // Array elements that are not JSON objects are skipped, not turned into
                        // empty items.
                        if (o == null) continue;
                        final String id = o.optString(StringTable.bidItemKey("1"));
                        // Items with a missing or empty id are dropped.
                        if (!TextUtils.isEmpty(id)) {
                            final AdItem item = new AdItem();
                            item.id = id;
                            item.type = o.optInt(StringTable.bidItemKey("2"));
                            item.weight = o.optInt(StringTable.bidItemKey("3"));
                            o.optString(StringTable.bidItemKey("5"));
                            itemList.add(item);
                        }
                    }

                }
            }
            // Example: three elements, one not an object and one with an empty id, give a list of
            // one item. If every element is dropped, or the array is empty or missing, items
            // becomes null rather than an empty list, so readers must null-check.
            list = itemList == null || itemList.isEmpty() ? null : itemList;
        }


        BidInfo bidInfo = null;
        JSONObject bidInfoJson = response.optJSONObject(StringTable.responseKey("2"));
        // bidInfo stays null when the object is missing or its id is empty; the numeric fields
        // default to 0 through optInt.
        if (bidInfoJson != null) {
            final String id = bidInfoJson.optString(StringTable.bidItemKey("1"));
            if (!TextUtils.isEmpty(id)) {
                bidInfo = new BidInfo();
                bidInfo.id = id;
                bidInfo.price = bidInfoJson.optInt(StringTable.bidItemKey("2"));
                bidInfo.level = bidInfoJson.optInt(StringTable.bidItemKey("3"));
                bidInfo.mode = bidInfoJson.optInt(StringTable.bidItemKey("4"));
                bidInfoJson.optString(StringTable.bidItemKey("5"));
                bidInfo.extra = bidInfoJson.optString(StringTable.bidItemKey("6"));
            }
        }

        final AdResponse2 resp = new AdResponse2();
        resp.sessionId = response.optString(StringTable.responseKey("3"));
        resp.nonce = response.optString(StringTable.responseKey("4"));
        resp.sign = response.optString(StringTable.responseKey("5"));
        resp.version = response.optString(StringTable.responseKey("6"));
        resp.ext = response.optString(StringTable.responseKey("7"));
        resp.cache = response.optString(StringTable.responseKey("8"));
        resp.tag = response.optString(StringTable.responseKey("9"));
        resp.items = list;
        resp.bidInfo = bidInfo;
        return resp;
    }

    /**
     * Copies app metadata from an entry's sub-object, returning null when that object is absent.
     * Absent string keys become "".
     */
    public static AppInfo parseAppInfo(JSONObject appInfoJson) {
        if (appInfoJson != null) {
            final AppInfo appInfo = new AppInfo();
            appInfo.setIcon_url(appInfoJson.optString(StringTable.appInfoKey("1")));
            appInfo.setName(appInfoJson.optString(StringTable.appInfoKey("2")));
            appInfo.setPackage_name(appInfoJson.optString(StringTable.appInfoKey("3")));
            appInfo.setAppVersion(appInfoJson.optString(StringTable.appInfoKey("4")));
            appInfo.setDevelopers(appInfoJson.optString(StringTable.appInfoKey("5")));
            appInfo.setPrivacyProtocolUrl(appInfoJson.optString(StringTable.appInfoKey("6")));
            appInfo.setPermissionProtocolUrl(appInfoJson.optString(StringTable.appInfoKey("7")));
            appInfo.setFunctionDescUrl(appInfoJson.optString(StringTable.appInfoKey("8")));

            // The wechat block is optional. When it is missing, setWechatExt receives null rather
            // than an empty WechatExt.
            final JSONObject wechatExtJson = appInfoJson.optJSONObject(StringTable.appInfoKey("9"));
            WechatExt wechatExt = null;
            if (wechatExtJson != null) {
                wechatExt = new WechatExt();
                // Keys for this block come from a raw LinkedHashMap looked up by "1" to "5". Each
                // value is passed through StringCipher.decode before it is used as a JSON key.
                final LinkedHashMap wechatKeys = StringTable.wechatKeys;
                // code defaults to 0 and the string fields default to "" when their keys are
                // absent.
                final int code = wechatExtJson.optInt(StringCipher.decode((String) wechatKeys.get("1")));
                final String appId = wechatExtJson.optString(StringCipher.decode((String) wechatKeys.get("2")));
                final String userName = wechatExtJson.optString(StringCipher.decode((String) wechatKeys.get("3")));
                final String path = wechatExtJson.optString(StringCipher.decode((String) wechatKeys.get("4")));
                final String extra = wechatExtJson.optString(StringCipher.decode((String) wechatKeys.get("5")));
                wechatExt.code = code;
                wechatExt.appId = appId;
                wechatExt.userName = userName;
                wechatExt.path = path;
                wechatExt.extra = extra;
            }
            appInfo.setWechatExt(wechatExt);
            return appInfo;
        }
        return null;
    }

    public static AdConfig parseConfig(String configStr) {
        // The config may arrive Base64-encoded and encrypted; otherwise the raw string is parsed.
        try {
            // If Base64 decoding or decryption throws, configStr keeps its incoming value and the
            // second try parses it as plain JSON. Decryption depends on the application context
            // held by AppContextHolder.
            final byte[] b = Base64.decode(configStr, Base64.NO_WRAP);
            configStr = StringCipher.decrypt(AppContextHolder.getContext(), b);
        } catch (Exception e) {

        }

        // Any failure here, including a null or non-JSON string, falls through to a freshly
        // constructed AdConfig. callers therefore never get null.
        try {
            final AdConfig config = new AdConfig();
            final JSONObject json = new JSONObject(configStr);
            config.type = json.optInt(StringTable.configKey("1"));
            // Width and height limits default to 1501.0 when absent.
            config.widthLimit = json.optDouble(StringTable.configKey("2"), 1501.0);
            final JSONArray styleIdsJson = json.optJSONArray(StringTable.configKey("19"));
            // styleIds stays null when the key is missing, but becomes an empty list for an empty
            // array. hosts, by contrast, is always a non-null list.
            ArrayList<Integer> styleIds = null;
            if (styleIdsJson != null) {
                styleIds = new ArrayList<>();
                final int size = styleIdsJson.length();
                for (int i = 0; i < size; i++) {
                    // Non-numeric array elements become 0 through optInt.
                    styleIds.add(styleIdsJson.optInt(i));
                }
            }
            config.styleIds = styleIds;
            config.heightLimit = json.optDouble(StringTable.configKey("3"), 1501.0);
            config.enabled = json.optBoolean(StringTable.configKey("4"));
            config.minWidth = json.optInt(StringTable.configKey("5"));
            config.minHeight = json.optInt(StringTable.configKey("6"));
            // maxLoad defaults to 1, unlike the other integer settings, which default to 0.
            config.maxLoad = json.optInt(StringTable.configKey("7"), 1);
            config.useSdkBrowser = json.optBoolean(StringTable.configKey("25"), false);
            config.autoClose = json.optBoolean(StringTable.configKey("8"));
            config.interval = json.optInt(StringTable.configKey("9"));
            config.expireMillis = json.optLong(StringTable.configKey("10"));
            config.retryCount = json.optInt(StringTable.configKey("11"));
            config.reportM = json.optBoolean(StringTable.configKey("12"));
            config.allowSkip = json.optBoolean(StringTable.configKey("13"));
            config.allowClick = json.optBoolean(StringTable.configKey("14"));

            final JSONArray hostsJson = json.optJSONArray(StringTable.configKey("15"));
            final ArrayList<String> hosts = new ArrayList<>();
            if (hostsJson != null) {
                if (hostsJson.length() > 0) {
                    for (int i = 0; i < hostsJson.length(); i++) {
                        hosts.add(hostsJson.optString(i));
                    }
                }
            }
            config.hosts = hosts;
            // Banner width and height default to 36, and both ratio bounds default to 3. Each is
            // narrowed from double to float.
            config.bannerWidth = (float) json.optDouble(StringTable.configKey("17"), 36);
            config.bannerHeight = (float) json.optDouble(StringTable.configKey("18"), 36);
            config.minRatio = (float) json.optDouble(StringTable.configKey("23"), 3);
            config.maxRatio = (float) json.optDouble(StringTable.configKey("24"), 3);
            config.forceRender = json.optBoolean(StringTable.configKey("20"), false);
            config.useWebView = json.optBoolean(StringTable.configKey("21"), false);

            // Extras arrive as a JSON document encoded inside a string field. The nested try means
            // a malformed extras string leaves extras null without discarding the config already
            // read.
            final String extraStr = json.optString(StringTable.configKey("22"));
            HashMap<String, String> extraMap = null;
            try {
                if (!TextUtils.isEmpty(extraStr)) {
                    final HashMap<String, String> parsed = new HashMap<>();
                    final JSONObject extraJson = new JSONObject(extraStr);
                    final Iterator<String> it = extraJson.keys();
                    while (it.hasNext()) {
                        final String key = it.next();
                        // Every value is flattened to a string. Example: {"a":1,"b":true} becomes
                        // {a="1", b="true"}.
                        parsed.put(key, extraJson.optString(key));
                    }
                    extraMap = parsed;
                }
            } catch (Exception e) {

            }
            config.extras = extraMap;

            return config;
        } catch (Exception e) {

        }
        return new AdConfig();
    }

    /**
     * Reads parameters that are encoded twice: the outer JSON object holds a "sundryParams" field
     * whose value is itself a JSON object in string form. Example: {"sundryParams":"{\"k\":2}"}
     * gives {k="2"}. The result is always a non-null, mutable map, and it is empty on null, empty
     * or malformed input. parseAds later adds to it.
     */
    public static HashMap<String, String> parseSundryParams(String sundry) {
        final HashMap<String, String> map = new HashMap<>();
        try {
            if (!TextUtils.isEmpty(sundry)) {
                final JSONObject json = new JSONObject(sundry);
                sundry = json.optString("sundryParams");
                if (!TextUtils.isEmpty(sundry)) {
                    final JSONObject sundryJson = new JSONObject(sundry);
                    final Iterator<String> it = sundryJson.keys();
                    while (it.hasNext()) {
                        final String key = it.next();
                        map.put(key, sundryJson.optString(key));
                    }
                }
            }
        } catch (Exception e) {

        }

        return map;
    }


    /**
     * Fills impression URL fields on entry from the "imp" object of root. root must be non-null.
     * When "imp" is absent, impUrls and impMap are left as they were.
     */
    public static void parseImpressions(JSONObject root, AdEntry entry) {
        final JSONObject impressions = root.optJSONObject("imp");
        if (impressions != null) {
            // Key "0" holds the default URLs; other non-zero numeric keys get their own lists.
            final JSONArray selfMonitorArray = impressions.optJSONArray("0");
            // impUrls is always set once "imp" exists, and is an empty list if key "0" is missing.
            ArrayList<String> selfMonitors = new ArrayList<>();
            if (selfMonitorArray != null) {
                for (int i = 0; i < selfMonitorArray.length(); i++) {
                    selfMonitors.add(selfMonitorArray.optString(i));
                }
            }
            entry.impUrls = selfMonitors;

            HashMap<Long, List<String>> map = new HashMap<>();
            final Iterator<String> it = impressions.keys();
            while (it.hasNext()) {
                final String key = it.next();
                // Only all-digit, non-zero keys are kept, so "0", "00" and non-numeric keys are
                // skipped. Example: {"0":[a],"3":[b,c],"x":[d]} gives impUrls [a] and impMap
                // {3=[b,c]}. A digit string too large for a long makes Long.parseLong throw, and
                // the exception reaches the caller.
                if (TextUtils.isDigitsOnly(key) && Long.parseLong(key) != 0L) {
                    final JSONArray array = impressions.optJSONArray(key);
                    final List<String> list = new ArrayList<>();
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.optString(i));
                        }
                    }
                    // Long.valueOf normalises keys, so "03" and "3" land on the same map key and
                    // the later one replaces the earlier.
                    map.put(Long.valueOf(key), list);
                }
            }
            entry.impMap = map;
        }
    }

    /**
     * Checks that the returned ads fit the requesting slot. A null slot gives 10010, and a null or
     * empty ad list gives 10002. A self-render slot is accepted outright. Otherwise the first
     * entry's style must match the slot type, or the result is 10027. response itself must be
     * non-null.
     */
    public static ParseResult validateStyle(AdSession response, AdSlot adSlot) {
        if (adSlot == null) {
            final AdErrorImpl errorOut = new AdErrorImpl();
            {
                errorOut.code = 10010;
                errorOut.message = PtgErrorCode.AD_SLOT_ERROR();
            }
            return new ParseResult(false, null, errorOut);
        }
        final List<AdEntry> list = response.ads;
        if (list != null && !list.isEmpty()) {
            final int requestType = adSlot.getSlotType();
            // Only the first entry decides the outcome; later entries are not inspected.
            final AdEntry bean = list.get(0);
            String style = "";
            boolean isAlt = false;
            // A null first entry keeps style "" and isAlt false.
            if (bean != null) {
                style = bean.getStyle();
                isAlt = bean.isSecondary();
            }
            {
                // Self-rendered slots accept any style.
                if (adSlot.isSelfRender()) {
                    return new ParseResult(true, response, null);
                }
            }

            boolean result = false;
            // Slot types 6, 7 and 100 need the fixed styles "101", "201" and "401". Types 8 and 5
            // look the style up in StyleTable groups 6 and 7, and any other slot type leaves
            // result false.
            if (6 == requestType) {
                if ("101".equals(style)) {
                    result = true;
                }
            } else if (8 == requestType) {
                // The loop stops at the first name match. A matched style that is not enabled
                // still fails, with the secondary flag chosen by isAlt.
                for (int styleId : StyleTable.getStyleIds(6)) {
                    if (FeedStyle.styleName(styleId).equals(style)) {
                        result = isAlt ? FeedStyle.isEnabledSecondary(styleId) : FeedStyle.isEnabled(styleId);
                        break;
                    }
                }
            } else if (5 == requestType) {
                for (int styleId : StyleTable.getStyleIds(7)) {
                    if (BannerStyle.styleName(styleId).equals(style)) {
                        result = isAlt ? BannerStyle.isEnabledSecondary(styleId) : BannerStyle.isEnabled(styleId);
                        break;
                    }
                }
            } else if (7 == requestType) {
                if ("201".equals(style)) {
                    result = true;
                }
            } else if (100 == requestType) {
                if ("401".equals(style)) {
                    result = true;
                }
            }

            if (result) {
                return new ParseResult(true, response, null);
            }

            final AdErrorImpl errorOut = new AdErrorImpl();
            {
                errorOut.code = 10027;
                errorOut.message = PtgErrorCode.AD_STYLE_ERROR();
            }
            return new ParseResult(false, null, errorOut);
        } else {
            final AdErrorImpl errorOut = new AdErrorImpl();
            {
                errorOut.code = 10002;
                errorOut.message = PtgErrorCode.AD_DATA_ERROR();
            }
            return new ParseResult(false, null, errorOut);
        }
    }

    /**
     * Parses a full server reply for adSlot. The session fields are read first, then the shared
     * config, sundry map and optional settings, then each ad entry. A non-empty list goes to
     * validateStyle. The ad loop calls adSlot directly, so a null slot there throws and ends in
     * the 1004 result.
     */
    public static ParseResult parseAds(AdSlot adSlot, String sourceStr) {
        AdSession response = new AdSession();
        try {
            final JSONObject root = new JSONObject(sourceStr);
            response.id = root.optString(StringTable.sessionKey("1"));
            response.code = root.optInt(StringTable.sessionKey("2"));
            response.message = root.optString(StringTable.sessionKey("3"));
            response.expireTime = root.optLong(StringTable.sessionKey("4"));
            response.extra = root.optString(StringTable.sessionKey("5"));
            response.timestamp = root.optLong(StringTable.sessionKey("6"));
            response.sundry = root.optString(StringTable.sessionKey("7"));
            // A missing timestamp is replaced by the current time and written back into root
            // before rawJson is taken. The stored JSON therefore carries the same timestamp as the
            // field.
            if (response.timestamp == 0) {
                response.timestamp = System.currentTimeMillis();
                root.put(StringTable.sessionKey("6"), response.timestamp);
            }
            response.rawJson = root.toString();
            // The config value may be encrypted and Base64-encoded; parseConfig handles both forms
            // and never returns null.
            final String config = root.optString(StringTable.sessionKey("8"));
            final AdConfig adConfig = parseConfig(config);

            final HashMap<String, String> sundryParams = parseSundryParams(response.sundry);
            // Adds "iReportM" to the sundry map. It is "true" only when the config both enables
            // reporting and has reportM set, and the same map is later shared by every entry.
            sundryParams.put("iReportM", String.valueOf(adConfig.isReportEnabled() && adConfig.reportM));

            // These defaults stay in effect when the settings block is absent, and fields not yet
            // read keep them if parsing fails partway.
            String primarySetting = "";
            String secondarySetting = "";
            String pms = "";
            boolean reportDpState = false;
            boolean applyConfig = false;
            boolean reportAcs = false;
            double blurThreshold = 0.3;
            int loadExpose = 0;
            float exposureArea = 0.1F;
            int hideAdFeedBack = 0;
            IncentiveConfig incentiveConfig = null;
            InterstitialConfig interstitialConfig = null;
            CommonConfig commonConfig = null;
            // Optional extended settings; values read before a failure are kept.
            try {
                final String settingsStr = root.optString(StringTable.sessionKey("10"));
                if (!TextUtils.isEmpty(settingsStr)) {
                    final JSONObject decodeJson = new JSONObject(settingsStr);
                    // Both setting names are stored encoded and pass through StringCipher.decode
                    // before lookup.
                    primarySetting = decodeJson.optString(StringCipher.decode("bGlua01vZGU="));
                    secondarySetting = decodeJson.optString(StringCipher.decode("bGlua1NpZ24="));
                    pms = decodeJson.optString("pms");
                    reportDpState = decodeJson.optBoolean("reportDpState", false);
                    applyConfig = decodeJson.optBoolean("applyConfig", false);
                    reportAcs = decodeJson.optBoolean("reportAcs", false);
                    blurThreshold = decodeJson.optDouble("blurThreshold", 0.3);
                    loadExpose = decodeJson.optInt("loadExpose", 0);
                    // exposureArea is range-checked later, per entry, rather than here.
                    exposureArea = (float) decodeJson.optDouble("exposureArea", 0.1F);
                    hideAdFeedBack = decodeJson.optInt("hideAdFeedBack", 0);
                    incentiveConfig = IncentiveConfig.parse(decodeJson.optJSONObject("incentiveVideoConfig"));

                    final JSONObject inter = decodeJson.optJSONObject("interstitialConfig");
                    // A settings block always yields an InterstitialConfig, with zero fields when
                    // "interstitialConfig" is missing. It stays null only when the block is absent
                    // or parsing fails before this point.
                    final InterstitialConfig interstitial = new InterstitialConfig();
                    if (inter != null) {
                        interstitial.screenType = inter.optInt("screenType");
                        interstitial.screenMode = inter.optInt("screenMode");
                        interstitial.renderMode = inter.optInt("renderMode");
                    }
                    interstitialConfig = interstitial;

                    commonConfig = CommonConfig.parse(decodeJson.optJSONObject("commonConfig"));

                    // Loading the "pre" settings happens as a side effect of parsing, before any
                    // ad entry is built.
                    PreConfigLoader.load(PreConfigParser.parse(decodeJson.optJSONObject("pre")));

                    final String updateConfig = decodeJson.optString("updateConfig");
                    // When updateConfig is "1", each listener registered under "configUpdate"
                    // receives a new ConfigData. The copy-on-write list lets iteration proceed
                    // while listeners are added or removed elsewhere. A throwing listener ends the
                    // loop, and the outer catch absorbs the exception.
                    if ("1".equals(updateConfig)) {
                        final EventDispatcher dispatcher = EventDispatcher.instance;
                        final ConfigData configData = new ConfigData();
                        final CopyOnWriteArrayList<EventCallback<ConfigData>> callbacks = dispatcher.listeners.get("configUpdate");
                        if (!TextUtil.isEmpty(callbacks)) {
                            for (EventCallback<ConfigData> callback : callbacks) {
                                callback.onEvent(configData);
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }

            // The list is always non-null, so validateStyle or the error branch below sees a
            // concrete list.
            final ArrayList<AdEntry> list = new ArrayList<>();
            final JSONArray ads = root.optJSONArray(StringTable.sessionKey("9"));
            if (ads != null) {
                // The load time is taken once, so all entries from one reply share it.
                long loadTime = System.currentTimeMillis();
                final int size = ads.length();
                for (int i = 0; i < size; i++) {
                    final AdEntry bean = new AdEntry();
                    bean.requestId = response.id;
                    bean.loadTime = loadTime;
                    bean.slotType = adSlot.getSlotType();
                    // A non-object element still produces an entry carrying only requestId,
                    // loadTime and slotType, so the list length matches the array length.
                    final JSONObject adJson = ads.optJSONObject(i);
                    if (adJson != null) {
                        bean.type = adJson.optInt(StringTable.entryKey("1"));
                        bean.title = adJson.optString(StringTable.entryKey("2"));
                        bean.priority = adJson.optInt(StringTable.entryKey("3"));
                        adJson.optString(StringTable.entryKey("4"));
                        bean.subType = adJson.optInt(StringTable.entryKey("5"));
                        bean.clickUrl = adJson.optString(StringTable.entryKey("6"));
                        bean.downloadUrl = adJson.optString(StringTable.entryKey("7"));
                        bean.landingUrl = adJson.optString(StringTable.entryKey("8"));
                        adJson.optString(StringTable.entryKey("9"));
                        final String deeplink = adJson.optString(StringTable.entryKey("10"));
                        String deeplinkParsed = "";
                        // optString never returns null here. Decoding turns "%2F" into "/" and "+"
                        // into a space, while a malformed escape such as "%zz" throws
                        // IllegalArgumentException and the raw value is kept. UTF-8 is always
                        // supported by Java, so the other catch does not run in practice.
                        if (deeplink != null) {
                            try {
                                deeplinkParsed = URLDecoder.decode(deeplink, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                            } catch (IllegalArgumentException e) {
                                deeplinkParsed = deeplink;
                            }
                        }
                        bean.deeplink = deeplinkParsed;
                        // The same AdConfig and sundry map instances are shared by every entry, so
                        // mutating one entry's copy affects all of them.
                        bean.config = adConfig;
                        bean.extras = sundryParams;
                        bean.expireAt = adJson.optLong(StringTable.entryKey("11"));
                        final JSONObject priceJson = adJson.optJSONObject(StringTable.entryKey("12"));
                        // price stays null when the price object is absent, and its numeric fields
                        // default to 0.
                        PriceInfo priceInfo = null;
                        if (priceJson != null) {
                            priceInfo = new PriceInfo();
                            priceInfo.enprice = priceJson.optString("enprice");
                            priceInfo.mlt = priceJson.optLong("mlt");
                            priceInfo.ae = priceJson.optLong("ae");
                            priceInfo.ie = priceJson.optLong("ie");
                        }
                        bean.price = priceInfo;
                        // appInfo is null when the sub-object is absent.
                        bean.appInfo = parseAppInfo(adJson.optJSONObject(StringTable.entryKey("13")));
                        final JSONArray tagsJson = adJson.optJSONArray(StringTable.entryKey("14"));
                        final List<String> tags = new ArrayList<>();
                        if (tagsJson != null) {
                            for (int j = 0; j < tagsJson.length(); j++) {
                                tags.add(tagsJson.optString(j));
                            }
                        }
                        // Click, impression, report and expose lists are always non-null and are
                        // empty when their arrays are missing.
                        final JSONArray clickMonitorArray = adJson.optJSONArray(StringTable.entryKey("15"));
                        ArrayList<String> clickMonitors = new ArrayList<>();
                        if (clickMonitorArray != null) {
                            for (int j = 0; j < clickMonitorArray.length(); j++) {
                                clickMonitors.add(clickMonitorArray.optString(j));
                            }
                        }
                        bean.clickTrackers = clickMonitors;
                        final JSONArray exposureMonitorArray = adJson.optJSONArray(StringTable.entryKey("16"));
                        ArrayList<String> exposureMonitors = new ArrayList<>();
                        if (exposureMonitorArray != null) {
                            for (int j = 0; j < exposureMonitorArray.length(); j++) {
                                exposureMonitors.add(exposureMonitorArray.optString(j));
                            }
                        }
                        bean.impressionTrackers = exposureMonitors;
                        final JSONArray nurlArray = adJson.optJSONArray(StringTable.entryKey("17"));
                        List<String> nurls = new ArrayList<>();
                        if (nurlArray != null) {
                            for (int j = 0; j < nurlArray.length(); j++) {
                                nurls.add(nurlArray.optString(j));
                            }
                        }

                        // Impressions are read from the literal "imp" key, not from StringTable,
                        // and set only when that key is present.
                        parseImpressions(adJson, bean);

                        // Each action key maps to its own URL list; a non-array value gives an
                        // empty list for that key.
                        final JSONObject actionTrackersJson = adJson.optJSONObject(StringTable.entryKey("18"));
                        final HashMap<String, List<String>> actionTrackerMap = new HashMap<>();
                        if (actionTrackersJson != null) {
                            final Iterator<String> it = actionTrackersJson.keys();
                            while (it.hasNext()) {
                                final String key = it.next();
                                final JSONArray array = actionTrackersJson.optJSONArray(key);
                                final List<String> actionTrackers = new ArrayList<>();
                                if (array != null) {
                                    for (int j = 0; j < array.length(); j++) {
                                        actionTrackers.add(array.optString(j));
                                    }
                                }
                                actionTrackerMap.put(key, actionTrackers);
                            }
                        }
                        bean.actionTrackers = actionTrackerMap;
                        // The nested bid object goes through parseAdResponse and is null when
                        // absent.
                        bean.bid = parseAdResponse(adJson.optJSONObject(StringTable.entryKey("19")));
                        bean.bidToken = adJson.optString(StringTable.entryKey("20"));
                        final JSONArray reportArray = adJson.optJSONArray(StringTable.entryKey("21"));
                        final ArrayList<String> reports = new ArrayList<>();
                        if (reportArray != null) {
                            for (int j = 0; j < reportArray.length(); j++) {
                                reports.add(reportArray.optString(j));
                            }
                        }
                        bean.reportUrls = reports;
                        final JSONArray scriptArray = adJson.optJSONArray(StringTable.entryKey("22"));
                        final ArrayList<String> exposeUrls = new ArrayList<>();
                        if (scriptArray != null) {
                            for (int j = 0; j < scriptArray.length(); j++) {
                                exposeUrls.add(scriptArray.optString(j));
                            }
                        }
                        bean.exposeUrls = exposeUrls;
                        bean.templateId = adJson.optString(StringTable.entryKey("23"));
                        // timeoutMs defaults to 3000 when the key is absent.
                        bean.timeoutMs = adJson.optInt(StringTable.entryKey("24"), 3000);
                        bean.commonConfig = commonConfig;
                        bean.incentiveConfig = incentiveConfig;
                        bean.interstitialConfig = interstitialConfig;
                        bean.primarySetting = primarySetting;
                        bean.secondarySetting = secondarySetting;
                        bean.pms = pms;
                        bean.reportDpState = reportDpState;
                        bean.applyConfig = applyConfig;
                        bean.reportAcs = reportAcs;
                        bean.blurThreshold = blurThreshold;
                        // exposureArea must lie in [0, 1]. Example: 1.5 or -0.2 becomes 0.1, while
                        // 0 and 1 are kept.
                        if (exposureArea < 0 || exposureArea > 1) {
                            bean.exposureArea = 0.1F;
                        } else {
                            bean.exposureArea = exposureArea;
                        }

                        bean.hideAdFeedBack = hideAdFeedBack;
                        bean.loadExpose = loadExpose;
                        bean.sid = adJson.optString("sid");
                        // An entry renders itself only when the slot asks for self-rendering and
                        // the config also allows it.
                        boolean selfRender = false;
                        if (adSlot.isSelfRender()) {
                            selfRender = adConfig.canRenderSelf();
                        }
                        bean.selfRender = selfRender;
                    }
                    list.add(bean);
                }
            }
            response.ads = list;

            // With any entries present, the result depends on validateStyle alone, and the server
            // code and message are not consulted.
            if (!list.isEmpty()) {
                return validateStyle(response, adSlot);
            }

            // With no entries, a non-zero server code is passed through with its message, while
            // code 0 becomes error 10001 with a fixed message.
            if (response.code != 0) {
                final AdErrorImpl errorOut = new AdErrorImpl(response.code, response.message, null);
                return new ParseResult(false, null, errorOut);
            } else {
                final AdErrorImpl errorOut = new AdErrorImpl(10001, "没有获取到广告", null);
                return new ParseResult(false, null, errorOut);
            }
        } catch (Exception e) {
            // Any exception that escapes, including malformed root JSON, becomes error 1004
            // carrying the exception message, which may be null.
            final String msg = e.getMessage();
            final AdErrorImpl errorOut = new AdErrorImpl(1004, msg, null);
            return new ParseResult(false, null, errorOut);
        }
    }

}

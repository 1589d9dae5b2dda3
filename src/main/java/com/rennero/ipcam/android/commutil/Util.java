/*
 * Holds the process-wide session state in public static fields that the login, purchase, album and
 * logout flows read and write directly, and wraps the CommUtil preferences with typed and
 * per-device keys. Album files live under the root from getPhoneRootPath, with one folder per
 * device did and image/ or video/ below it; pictures go through writeBitmap, either directly or
 * via a temporary file. logout clears the stored token and user fields, resets the in-memory
 * session and opens the login screen, and delmiddb finishes the unmapping afterwards.
 */
package com.rennero.ipcam.android.commutil;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rennero.ipcam.android.beans_new.CountryBean;
import com.rennero.ipcam.android.httputil.HttpSendUtils;
import com.rennero.ipcam.android.mains.LoginActivity;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * 全局工具类：当前登录用户的信息、云存储临时密钥、相册路径（按设备 did 分目录）、
 * SharedPreferences（与 CommUtil 同一个文件）、国家/地区列表、状态栏与导航栏、退出登录。
 */
public class Util {

    private static final String TAG = "Util";

    // ---------------------------------------------------------------- 当前用户（登录或 token 校验后填写）
    public static String user_id = "";
    /**
     * These user fields start as "" and logout sets each of them back to "", so "" means no
     * account data is held in memory.
     */
    public static String user_name = "";
    public static String user_pwd = "";      // 服务器返回的加密密码
    public static String user_phone = "";
    public static String user_email = "";
    public static String user_ip = "";
    /** Session id of the last verification-code request. */
    public static String vfcode = "";
    /** Set by the login screen's "remember password" choice; the password is stored only then. */
    public static boolean isrememberpw = true;
    /** true once this run of the app holds a token checked by the server (skips the token re-check). */
    public static boolean isgettoken = false;
    /** true right after a login: the cloud-record caches of the account are rebuilt. */
    public static boolean isfromlogin = false;

    // ---------------------------------------------------------------- 云存储 STS 临时密钥
    public static String ak = "";
    /**
     * Held only in memory; logout empties all three together with valid_time.
     */
    public static String sk = "";
    public static String securitytoken = "";
    /** Expiry of ak/sk/securitytoken, epoch seconds. */
    public static long valid_time = 0;

    /** Device whose cloud/AI suit is being bought; told to re-read its status after the purchase. */
    public static String wxpaydid = "";
    /** Set after a purchase so the device list sends wxpaydid the status refresh. */
    public static boolean is_need_notify_device_refresh = false;
    /** Mapping ids sent in the last logout unmapping request, comma-terminated ("m1,m2,"). */
    public static String midstr = "";

    // ---------------------------------------------------------------- 相册刷新标记
    public static boolean isdeletedev = false;
    /**
     * Start false; this class never sets or clears them, unlike the session fields that logout
     * resets.
     */
    public static boolean isfromlive = false;
    public static boolean isfromFilelist = false;

    // ---------------------------------------------------------------- 推送
    /** Credentials issued by the push providers for this app (configured per build). */
    public static final String HMS_APP_ID = "YOUR_HMS_APP_ID";
    public static final String OPPO_APP_KEY = "YOUR_OPPO_APP_KEY";
    public static final String OPPO_APP_SECRET = "YOUR_OPPO_APP_SECRET";
    /**
     * Alarm sounds bundled in res/raw, by resource path; a push uses
     * "android.resource://&lt;package&gt;/" + soundArr[&lt;did&gt;_soundIndex].
     */
    public static final String[] soundArr = {"raw/alarm"};

    /**
     * Preference keys owned by this class. KEY_PHONE_ID caches the id from getPhoneIMEI, and
     * saveCountryCodeToSharePre writes the three country keys together.
     */
    private static final String KEY_PHONE_ID = "phone_unique_id";
    private static final String KEY_COUNTRY_CODE = "country_countrycode";
    private static final String KEY_COUNTRY_SERVER = "country_servercode";
    private static final String KEY_COUNTRY_NAME = "country_countryname";
    /**
     * Folder name under shared external storage, used only by getPhoneRootPathforblowP.
     */
    private static final String OLD_ROOT_DIR = "IPCam";
    /**
     * One shared generator for getRoundCode, so rapid calls do not each build a new Random.
     */
    private static final Random RANDOM = new Random();

    /**
     * 国家/地区："区号-国家代码-中文名"，与 countrysen（英文名）下标一一对应。
     */
    public static final String[] countrys = {
            "93-AF-阿富汗",
            "355-AL-阿尔巴尼亚",
            "213-DZ-阿尔及利亚",
            "1684-AS-美属萨摩亚",
            "376-AD-安道尔",
            "244-AO-安哥拉",
            "1264-AI-安圭拉",
            "1268-AG-安提瓜和巴布达",
            "54-AR-阿根廷",
            "374-AM-亚美尼亚",
            "297-AW-阿鲁巴",
            "61-AU-澳大利亚",
            "43-AT-奥地利",
            "994-AZ-阿塞拜疆",
            "1242-BS-巴哈马",
            "973-BH-巴林",
            "880-BD-孟加拉国",
            "1246-BB-巴巴多斯",
            "375-BY-白俄罗斯",
            "32-BE-比利时",
            "501-BZ-伯利兹",
            "229-BJ-贝宁",
            "1441-BM-百慕大",
            "975-BT-不丹",
            "591-BO-玻利维亚",
            "387-BA-波斯尼亚和黑塞哥维那",
            "267-BW-博茨瓦纳",
            "55-BR-巴西",
            "1284-VG-英属维尔京群岛",
            "673-BN-文莱",
            "359-BG-保加利亚",
            "226-BF-布基纳法索",
            "257-BI-布隆迪",
            "855-KH-柬埔寨",
            "237-CM-喀麦隆",
            "1-CA-加拿大",
            "238-CV-佛得角",
            "599-BQ-荷属加勒比区",
            "1345-KY-开曼群岛",
            "236-CF-中非共和国",
            "235-TD-乍得",
            "56-CL-智利",
            "86-CN-中国",
            "57-CO-哥伦比亚",
            "269-KM-科摩罗",
            "243-CD-刚果（金）",
            "242-CG-刚果（布）",
            "682-CK-库克群岛",
            "506-CR-哥斯达黎加",
            "225-CI-科特迪瓦",
            "385-HR-克罗地亚",
            "53-CU-古巴",
            "599-CW-库拉索",
            "357-CY-塞浦路斯",
            "420-CZ-捷克",
            "45-DK-丹麦",
            "253-DJ-吉布提",
            "1767-DM-多米尼克",
            "1809-DO-多米尼加共和国",
            "593-EC-厄瓜多尔",
            "20-EG-埃及",
            "503-SV-萨尔瓦多",
            "240-GQ-赤道几内亚",
            "291-ER-厄立特里亚",
            "372-EE-爱沙尼亚",
            "268-SZ-斯威士兰",
            "251-ET-埃塞俄比亚",
            "298-FO-法罗群岛",
            "679-FJ-斐济",
            "358-FI-芬兰",
            "33-FR-法国",
            "594-GF-法属圭亚那",
            "689-PF-法属波利尼西亚",
            "241-GA-加蓬",
            "220-GM-冈比亚",
            "995-GE-格鲁吉亚",
            "49-DE-德国",
            "233-GH-加纳",
            "350-GI-直布罗陀",
            "30-GR-希腊",
            "299-GL-格陵兰",
            "1473-GD-格林纳达",
            "590-GP-瓜德罗普",
            "1671-GU-关岛",
            "502-GT-危地马拉",
            "224-GN-几内亚",
            "245-GW-几内亚比绍",
            "592-GY-圭亚那",
            "509-HT-海地",
            "504-HN-洪都拉斯",
            "852-HK-中国香港",
            "36-HU-匈牙利",
            "354-IS-冰岛",
            "91-IN-印度",
            "62-ID-印度尼西亚",
            "98-IR-伊朗",
            "964-IQ-伊拉克",
            "353-IE-爱尔兰",
            "972-IL-以色列",
            "39-IT-意大利",
            "1876-JM-牙买加",
            "81-JP-日本",
            "962-JO-约旦",
            "7-KZ-哈萨克斯坦",
            "254-KE-肯尼亚",
            "686-KI-基里巴斯",
            "383-XK-科索沃",
            "965-KW-科威特",
            "996-KG-吉尔吉斯斯坦",
            "856-LA-老挝",
            "371-LV-拉脱维亚",
            "961-LB-黎巴嫩",
            "266-LS-莱索托",
            "231-LR-利比里亚",
            "218-LY-利比亚",
            "423-LI-列支敦士登",
            "370-LT-立陶宛",
            "352-LU-卢森堡",
            "853-MO-中国澳门",
            "261-MG-马达加斯加",
            "265-MW-马拉维",
            "60-MY-马来西亚",
            "960-MV-马尔代夫",
            "223-ML-马里",
            "356-MT-马耳他",
            "692-MH-马绍尔群岛",
            "596-MQ-马提尼克",
            "222-MR-毛里塔尼亚",
            "230-MU-毛里求斯",
            "262-YT-马约特",
            "52-MX-墨西哥",
            "691-FM-密克罗尼西亚",
            "373-MD-摩尔多瓦",
            "377-MC-摩纳哥",
            "976-MN-蒙古",
            "382-ME-黑山",
            "1664-MS-蒙特塞拉特",
            "212-MA-摩洛哥",
            "258-MZ-莫桑比克",
            "95-MM-缅甸",
            "264-NA-纳米比亚",
            "674-NR-瑙鲁",
            "977-NP-尼泊尔",
            "31-NL-荷兰",
            "687-NC-新喀里多尼亚",
            "64-NZ-新西兰",
            "505-NI-尼加拉瓜",
            "227-NE-尼日尔",
            "234-NG-尼日利亚",
            "389-MK-北马其顿",
            "47-NO-挪威",
            "968-OM-阿曼",
            "92-PK-巴基斯坦",
            "680-PW-帕劳",
            "970-PS-巴勒斯坦",
            "507-PA-巴拿马",
            "675-PG-巴布亚新几内亚",
            "595-PY-巴拉圭",
            "51-PE-秘鲁",
            "63-PH-菲律宾",
            "48-PL-波兰",
            "351-PT-葡萄牙",
            "1787-PR-波多黎各",
            "974-QA-卡塔尔",
            "262-RE-留尼汪",
            "40-RO-罗马尼亚",
            "7-RU-俄罗斯",
            "250-RW-卢旺达",
            "1869-KN-圣基茨和尼维斯",
            "1758-LC-圣卢西亚",
            "508-PM-圣皮埃尔和密克隆群岛",
            "1784-VC-圣文森特和格林纳丁斯",
            "685-WS-萨摩亚",
            "378-SM-圣马力诺",
            "239-ST-圣多美和普林西比",
            "966-SA-沙特阿拉伯",
            "221-SN-塞内加尔",
            "381-RS-塞尔维亚",
            "248-SC-塞舌尔",
            "232-SL-塞拉利昂",
            "65-SG-新加坡",
            "1721-SX-荷属圣马丁",
            "421-SK-斯洛伐克",
            "386-SI-斯洛文尼亚",
            "677-SB-所罗门群岛",
            "252-SO-索马里",
            "27-ZA-南非",
            "82-KR-韩国",
            "211-SS-南苏丹",
            "34-ES-西班牙",
            "94-LK-斯里兰卡",
            "249-SD-苏丹",
            "597-SR-苏里南",
            "46-SE-瑞典",
            "41-CH-瑞士",
            "963-SY-叙利亚",
            "886-TW-中国台湾",
            "992-TJ-塔吉克斯坦",
            "255-TZ-坦桑尼亚",
            "66-TH-泰国",
            "670-TL-东帝汶",
            "228-TG-多哥",
            "676-TO-汤加",
            "1868-TT-特立尼达和多巴哥",
            "216-TN-突尼斯",
            "90-TR-土耳其",
            "993-TM-土库曼斯坦",
            "1649-TC-特克斯和凯科斯群岛",
            "688-TV-图瓦卢",
            "1340-VI-美属维尔京群岛",
            "256-UG-乌干达",
            "380-UA-乌克兰",
            "971-AE-阿拉伯联合酋长国",
            "44-GB-英国",
            "1-US-美国",
            "598-UY-乌拉圭",
            "998-UZ-乌兹别克斯坦",
            "678-VU-瓦努阿图",
            "58-VE-委内瑞拉",
            "84-VN-越南",
            "967-YE-也门",
            "260-ZM-赞比亚",
            "263-ZW-津巴布韦",
    };

    /**
     * Must keep the same length and order as countrys: entry 42 here, "China", belongs to
     * "86-CN-中国" there, so a country is added or removed in both arrays at the same index. Dialing
     * codes repeat ("1" for CA and US, "7" for KZ and RU, "262" for YT and RE), so only the
     * two-letter code tells entries apart.
     */
    public static final String[] countrysen = {
            "Afghanistan",
            "Albania",
            "Algeria",
            "American Samoa",
            "Andorra",
            "Angola",
            "Anguilla",
            "Antigua and Barbuda",
            "Argentina",
            "Armenia",
            "Aruba",
            "Australia",
            "Austria",
            "Azerbaijan",
            "Bahamas",
            "Bahrain",
            "Bangladesh",
            "Barbados",
            "Belarus",
            "Belgium",
            "Belize",
            "Benin",
            "Bermuda",
            "Bhutan",
            "Bolivia",
            "Bosnia and Herzegovina",
            "Botswana",
            "Brazil",
            "British Virgin Islands",
            "Brunei",
            "Bulgaria",
            "Burkina Faso",
            "Burundi",
            "Cambodia",
            "Cameroon",
            "Canada",
            "Cape Verde",
            "Caribbean Netherlands",
            "Cayman Islands",
            "Central African Republic",
            "Chad",
            "Chile",
            "China",
            "Colombia",
            "Comoros",
            "Congo (DRC)",
            "Congo (Republic)",
            "Cook Islands",
            "Costa Rica",
            "Cote d'Ivoire",
            "Croatia",
            "Cuba",
            "Curacao",
            "Cyprus",
            "Czechia",
            "Denmark",
            "Djibouti",
            "Dominica",
            "Dominican Republic",
            "Ecuador",
            "Egypt",
            "El Salvador",
            "Equatorial Guinea",
            "Eritrea",
            "Estonia",
            "Eswatini",
            "Ethiopia",
            "Faroe Islands",
            "Fiji",
            "Finland",
            "France",
            "French Guiana",
            "French Polynesia",
            "Gabon",
            "Gambia",
            "Georgia",
            "Germany",
            "Ghana",
            "Gibraltar",
            "Greece",
            "Greenland",
            "Grenada",
            "Guadeloupe",
            "Guam",
            "Guatemala",
            "Guinea",
            "Guinea-Bissau",
            "Guyana",
            "Haiti",
            "Honduras",
            "Hong Kong, China",
            "Hungary",
            "Iceland",
            "India",
            "Indonesia",
            "Iran",
            "Iraq",
            "Ireland",
            "Israel",
            "Italy",
            "Jamaica",
            "Japan",
            "Jordan",
            "Kazakhstan",
            "Kenya",
            "Kiribati",
            "Kosovo",
            "Kuwait",
            "Kyrgyzstan",
            "Laos",
            "Latvia",
            "Lebanon",
            "Lesotho",
            "Liberia",
            "Libya",
            "Liechtenstein",
            "Lithuania",
            "Luxembourg",
            "Macao, China",
            "Madagascar",
            "Malawi",
            "Malaysia",
            "Maldives",
            "Mali",
            "Malta",
            "Marshall Islands",
            "Martinique",
            "Mauritania",
            "Mauritius",
            "Mayotte",
            "Mexico",
            "Micronesia",
            "Moldova",
            "Monaco",
            "Mongolia",
            "Montenegro",
            "Montserrat",
            "Morocco",
            "Mozambique",
            "Myanmar",
            "Namibia",
            "Nauru",
            "Nepal",
            "Netherlands",
            "New Caledonia",
            "New Zealand",
            "Nicaragua",
            "Niger",
            "Nigeria",
            "North Macedonia",
            "Norway",
            "Oman",
            "Pakistan",
            "Palau",
            "Palestine",
            "Panama",
            "Papua New Guinea",
            "Paraguay",
            "Peru",
            "Philippines",
            "Poland",
            "Portugal",
            "Puerto Rico",
            "Qatar",
            "Reunion",
            "Romania",
            "Russia",
            "Rwanda",
            "Saint Kitts and Nevis",
            "Saint Lucia",
            "Saint Pierre and Miquelon",
            "Saint Vincent and the Grenadines",
            "Samoa",
            "San Marino",
            "Sao Tome and Principe",
            "Saudi Arabia",
            "Senegal",
            "Serbia",
            "Seychelles",
            "Sierra Leone",
            "Singapore",
            "Sint Maarten",
            "Slovakia",
            "Slovenia",
            "Solomon Islands",
            "Somalia",
            "South Africa",
            "South Korea",
            "South Sudan",
            "Spain",
            "Sri Lanka",
            "Sudan",
            "Suriname",
            "Sweden",
            "Switzerland",
            "Syria",
            "Taiwan, China",
            "Tajikistan",
            "Tanzania",
            "Thailand",
            "Timor-Leste",
            "Togo",
            "Tonga",
            "Trinidad and Tobago",
            "Tunisia",
            "Turkey",
            "Turkmenistan",
            "Turks and Caicos Islands",
            "Tuvalu",
            "U.S. Virgin Islands",
            "Uganda",
            "Ukraine",
            "United Arab Emirates",
            "United Kingdom",
            "United States",
            "Uruguay",
            "Uzbekistan",
            "Vanuatu",
            "Venezuela",
            "Vietnam",
            "Yemen",
            "Zambia",
            "Zimbabwe",
    };

    // ---------------------------------------------------------------- SharedPreferences（与 CommUtil 共用）

    public static void saveSharedPre(Context context, String key, String value) {
        // Every accessor in this section forwards to CommUtil, so values written here and there
        // share one preferences file and one key space.
        CommUtil.setValueForString(context, key, value);
    }

    /** "" when nothing is stored. */
    public static String getSharedPre(Context context, String key) {
        return CommUtil.getValueForString(context, key, "");
    }

    /**
     * No default is passed, so a missing key reads as whatever CommUtil.getValueForInt returns.
     */
    public static int getValueForInt(Context context, String key) {
        return CommUtil.getValueForInt(context, key);
    }

    public static void setValueForInt(Context context, String key, int value) {
        CommUtil.setValueForInt(context, key, value);
    }

    public static boolean getValueForBoolean(Context context, String key, boolean defValue) {
        return CommUtil.getValueForBoolean(context, key, defValue);
    }

    public static void setValueForBoolean(Context context, String key, boolean value) {
        CommUtil.setValueForBoolean(context, key, value);
    }

    /** 云台画面镜像（每台设备一个值，0 关 1 开）。 */
    public static int getPtzMirrorSetting(Context context, String did) {
        // The key is the device id plus a suffix: did "ABC123" reads "ABC123_appismirror". A null
        // did becomes "null_appismirror" through string concatenation.
        return CommUtil.getValueForInt(context, did + "_appismirror");
    }

    public static void setPtzMirrorSetting(Context context, String did, int value) {
        CommUtil.setValueForInt(context, did + "_appismirror", value);
    }

    /** 云台画面翻转（每台设备一个值，0 关 1 开）。 */
    public static int getPtzFlipSetting(Context context, String did) {
        // Has its own suffix, so mirror and flip are stored independently for the same device.
        return CommUtil.getValueForInt(context, did + "_appisflp");
    }

    public static void setPtzFlipSetting(Context context, String did, int value) {
        CommUtil.setValueForInt(context, did + "_appisflp", value);
    }

    // ---------------------------------------------------------------- 国家/地区

    /** Remembers the region of the logged-in account. */
    public static void saveCountryCodeToSharePre(Context context, CountryBean country) {
        // Nothing is written for a null context or country, so the region saved before stays.
        if (context == null || country == null) {
            return;
        }
        // The three values go into one edit and are applied together; apply updates the in-memory
        // preferences at once and writes to disk in the background.
        CommUtil.prefs(context).edit()
                .putString(KEY_COUNTRY_CODE, country.getCountrycode())
                .putString(KEY_COUNTRY_SERVER, country.getServercode())
                .putString(KEY_COUNTRY_NAME, country.getCountryname())
                .apply();
    }

    /** The saved region, or null when none was saved yet. */
    public static CountryBean getCountryCodeToSharePre(Context context) {
        String server = CommUtil.getValueForString(context, KEY_COUNTRY_SERVER, "");
        // Only the server code decides whether a region was saved; code and name can still come
        // back as "" when they were stored empty or null.
        if (TextUtils.isEmpty(server)) {
            return null;
        }
        String code = CommUtil.getValueForString(context, KEY_COUNTRY_CODE, "");
        String name = CommUtil.getValueForString(context, KEY_COUNTRY_NAME, "");
        return new CountryBean(code, server, name);
    }

    /**
     * Upper-case ISO country of the SIM card ("CN", "US"); without a SIM, that of the mobile
     * network, else that of the phone's locale.
     */
    public static String getSimCountryCode(Context context) {
        String cc = null;
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    // SIM first, then network: a phone without a SIM, or with a SIM that reports
                    // no country, falls back to getNetworkCountryIso.
                    cc = tm.getSimCountryIso();
                    if (TextUtils.isEmpty(cc)) {
                        cc = tm.getNetworkCountryIso();
                    }
                } catch (Exception e) {
                    // A failure of the telephony service is only logged; the locale fallback below
                    // still supplies a value.
                    Log.i(TAG, "getSimCountryCode:" + e);
                }
            }
        }
        if (TextUtils.isEmpty(cc)) {
            // The locale's country can itself be "", so the method can return "" when there is no
            // SIM, no network country and a language-only locale.
            cc = Locale.getDefault().getCountry();
        }
        // Locale.ROOT keeps the upper-casing independent of the phone's language; "cn" becomes
        // "CN".
        return cc == null ? "" : cc.toUpperCase(Locale.ROOT);
    }

    // ---------------------------------------------------------------- 手机信息

    /**
     * A stable id for this phone (sent as "imei" with the push mappings): the Android id, or a
     * random id made once; both are kept in the preferences so the value never changes.
     */
    public static String getPhoneIMEI(Context context) {
        if (context == null) {
            return "";
        }
        // A cached id is returned first, so once saved the value no longer depends on the Android
        // id, for as long as the preference is kept.
        String id = CommUtil.getValueForString(context, KEY_PHONE_ID, "");
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        try {
            // Any exception while reading is treated like a missing id.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            id = null;
        }
        // 9774d56d682e549c is the id many old devices share
        if (TextUtils.isEmpty(id) || "9774d56d682e549c".equals(id)) {
            // When no usable Android id exists, a random UUID without its four dashes, 32 hex
            // characters, is used.
            id = UUID.randomUUID().toString().replace("-", "");
        }
        // Saved in either case, so later calls take the cached branch and a random id is made at
        // most once while the preference is kept.
        CommUtil.setValueForString(context, KEY_PHONE_ID, id);
        return id;
    }

    /** Memory still available to apps, in MB. */
    public static int getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Converts bytes to whole MB by integer division: availMem 1,610,612,736 gives 1536.
        // Anything under 1 MB gives 0, the same value returned when no ActivityManager is
        // available.
        return (int) (mi.availMem / (1024 * 1024));
    }

    /** true when the phone's active network is connected. */
    public static boolean isNetworkOnline(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, so that case also yields false.
        return info != null && info.isConnected();
    }

    /** true for a non-empty string of digits. */
    public static boolean isNumeric(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit also accepts Unicode digits beyond 0-9, such as Arabic-Indic ones.
            // Signs, spaces and decimal points make the result false, so "12a" and "-5" are
            // rejected.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** A random id, so that each notification is shown on its own. */
    public static int getRoundCode() {
        // nextInt(Integer.MAX_VALUE) returns 0 to Integer.MAX_VALUE - 1 and is never negative; two
        // calls can still return the same value.
        return RANDOM.nextInt(Integer.MAX_VALUE);
    }

    // ---------------------------------------------------------------- 相册路径：<根目录>/<did>/image/、<did>/video/

    /**
     * The album root: the app's folder on external storage, or its internal files folder when
     * there is no external storage.
     */
    public static String getPhoneRootPath(Context context) {
        if (context == null) {
            return null;
        }
        File root = null;
        // getExternalFilesDir is asked only when external storage is mounted, and it can still
        // return null; both cases fall through to the internal files folder.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = context.getExternalFilesDir(null);
        }
        if (root == null) {
            root = context.getFilesDir();
        }
        if (root == null) {
            return null;
        }
        // The folder is created on demand; if it cannot be made, this returns null, and so does
        // every path helper built on it.
        if (!root.exists() && !root.mkdirs()) {
            return null;
        }
        return root.getAbsolutePath();
    }

    /**
     * The album root used before Android P (shared storage), still read for older photos and
     * recordings.
     */
    public static String getPhoneRootPathforblowP() {
        // Unlike getPhoneRootPath, this neither checks the storage state nor creates the folder,
        // so the returned path may not exist.
        File ext = Environment.getExternalStorageDirectory();
        if (ext == null) {
            return "";
        }
        return new File(ext, OLD_ROOT_DIR).getAbsolutePath();
    }

    private static String getDidDir(Context context, String did, String sub, boolean create) {
        String root = getPhoneRootPath(context);
        // An empty did returns null rather than the root, so a device folder helper never points
        // at the whole album.
        if (root == null || TextUtils.isEmpty(did)) {
            return null;
        }
        // For root ".../files", did "ABC" and sub "image/", the result is ".../files/ABC/image/";
        // it ends in "/", so callers can append a file name directly.
        String path = root + "/" + did + "/" + sub;
        File dir = new File(path);
        // With create false, the path is returned whether or not the folder exists.
        if (create && !dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return path;
    }

    /** Folder for the photos of one device ("…/<did>/image/"), created if missing; null without storage. */
    public static String getImagePathByDid(Context context, String did) {
        return getDidDir(context, did, "image/", true);
    }

    /** The whole folder of one device ("…/<did>/"), e.g. to delete it with the device. */
    public static String getImagePathByDid2(Context context, String did) {
        // Sub is "", so the result is ".../<did>/" and nothing is created; passing it to deleteDir
        // removes the device's image/ and video/ folders together.
        return getDidDir(context, did, "", false);
    }

    /**
     * Folder of the device's list thumbnail ("snapshot.png"), created if missing. It is the photo
     * folder; the album leaves "snapshot.png" out.
     */
    public static String getImagePathByDid3(Context context, String did) {
        return getDidDir(context, did, "image/", true);
    }

    /** Folder for the recordings and downloads of one device ("…/<did>/video/"), created if missing. */
    public static String getVideoPathByDid(Context context, String did) {
        return getDidDir(context, did, "video/", true);
    }

    /** root + subPath (e.g. "/<did>/cloud_snapshot/<day>"), created if missing; null without storage. */
    public static String getCloudSnapshotPath(Context context, String subPath) {
        String root = getPhoneRootPath(context);
        if (root == null) {
            return null;
        }
        // No separator is inserted after root, so subPath must start with "/". Unlike getDidDir,
        // getAbsolutePath drops any trailing "/", so callers add one before a file name.
        File dir = new File(root + (subPath == null ? "" : subPath));
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    /** Deletes a file or a folder with everything in it. */
    public static void deleteDir(String path) {
        if (path == null) {
            return;
        }
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        // Children go first because File.delete fails on a non-empty folder. listFiles returns
        // null when the folder cannot be listed, and then only the folder's own delete is tried.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        // A failed delete is only logged and the walk continues; the caller gets no result.
        if (file.exists() && !file.delete()) {
            Log.i(TAG, "delete failed:" + file.getPath());
        }
    }

    /**
     * Writes bitmap to path + fileName (folder created if missing); JPEG for ".jpg"/".jpeg",
     * otherwise PNG.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, String fileName) {
        // Null inputs and a folder that cannot be created return false before any file is opened.
        if (bitmap == null || path == null || fileName == null) {
            return false;
        }
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // new File(dir, fileName) adds the separator itself, so path may end with or without "/".
        return writeBitmap(bitmap, new File(dir, fileName));
    }

    /**
     * Like saveBitmap, but the picture is written to a temporary file first and then put in
     * place, so a file that is being replaced (the list thumbnail) is never read half written.
     */
    public static boolean saveBitmap3(Bitmap bitmap, String path, String fileName) {
        if (bitmap == null || path == null || fileName == null) {
            return false;
        }
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File target = new File(dir, fileName);
        // The temporary name keeps the real extension before ".tmp"; writeBitmap strips that
        // suffix, so "snapshot.png.tmp" is still encoded as PNG.
        File tmp = new File(dir, fileName + ".tmp");
        // A failed write removes the partial temporary file and leaves the existing target
        // untouched.
        if (!writeBitmap(bitmap, tmp)) {
            tmp.delete();
            return false;
        }
        // The old target is removed before the rename; if it cannot be removed, the new picture is
        // discarded and the old one stays.
        if (target.exists() && !target.delete()) {
            tmp.delete();
            return false;
        }
        return tmp.renameTo(target);
    }

    private static boolean writeBitmap(Bitmap bitmap, File file) {
        // The format is chosen from the name, ignoring case: "A.JPG" and "a.jpeg" are JPEG, and
        // anything else, including no extension, is PNG.
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(".tmp")) {
            // Drops the four characters of ".tmp", so saveBitmap3's temporary files get the format
            // of their final name.
            name = name.substring(0, name.length() - 4);
        }
        boolean jpeg = name.endsWith(".jpg") || name.endsWith(".jpeg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG is written at quality 90, while PNG is lossless and ignores the quality value.
            // compress returns false when encoding fails, and that false is passed on even though
            // no exception was thrown.
            boolean ok = bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG,
                    jpeg ? 90 : 100, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            Log.i(TAG, "saveBitmap:" + e);
            return false;
        } finally {
            // Closed in finally, so the stream is released on success, failure and exception
            // alike; a failing close is ignored and does not change the result.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** First frame of a video file, or null. */
    public static Bitmap getVideoThumbnail(String videoPath) {
        if (videoPath == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource throws IllegalArgumentException, a RuntimeException, for a path it
            // cannot open, so an unreadable file yields null instead of an exception.
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            Log.i(TAG, "getVideoThumbnail:" + e);
            return null;
        } finally {
            try {
                // Runs on every path to free the retriever's native resources; a failure here is
                // ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- 控件 / 状态栏 / 导航栏

    public static void setTextViewTopImage(Context context, TextView textView, int resId) {
        Drawable drawable = loadDrawable(context, resId);
        if (textView != null && drawable != null) {
            // Sets all four compound drawables, so any left, right or bottom image already on the
            // view is removed.
            textView.setCompoundDrawables(null, drawable, null, null);
        }
    }

    public static void setTextViewRightImage(Context context, TextView textView, int resId) {
        Drawable drawable = loadDrawable(context, resId);
        if (textView != null && drawable != null) {
            // As above, every other side is cleared.
            textView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    private static Drawable loadDrawable(Context context, int resId) {
        if (context == null) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            // setCompoundDrawables draws nothing without bounds, so the intrinsic size is set
            // here. A failed lookup returns null, and the callers then leave the view unchanged.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    /** Hides (true) or shows (false) the status bar. */
    public static void fullScreen(Activity activity, boolean enable) {
        if (activity == null) {
            return;
        }
        if (enable) {
            // Only the status bar is affected; the navigation bar keeps its state, unlike
            // ScreenUtils.hideNavigationBar, which hides both.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** true when the screen shows a navigation bar (the real display is larger than the app's area). */
    public static boolean hasNavBar(Activity activity) {
        if (activity == null) {
            return false;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics app = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(app);
        // getRealMetrics covers the whole display and getMetrics only the area given to the app,
        // so real 1080x2400 against app 1080x2280 gives true. Either dimension counts, so a bar on
        // the side in landscape is also detected.
        return real.widthPixels > app.widthPixels || real.heightPixels > app.heightPixels;
    }

    /**
     * Switches immersive mode: hides the navigation and status bars (they come back for a moment
     * on a swipe), or shows them again when they are hidden.
     */
    public static void toggleHideyBar(Activity activity) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // XOR flips each of the three flags on its own: with none set, all three become set, and a
        // second call clears them. If HIDE_NAVIGATION alone was set, it ends cleared while the
        // other two become set.
        flags ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flags ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        flags ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Any other flags, such as the LAYOUT ones from ScreenUtils.hideNavigationBar, pass
        // through unchanged.
        decor.setSystemUiVisibility(flags);
    }

    // ---------------------------------------------------------------- 退出登录

    /**
     * Logs out: asks the server to drop this phone's push mappings of all listed devices (the reply
     * goes to handler as message what; on status "0" the caller runs delmiddb), forgets the
     * token, the user data and the storage keys, and opens the login screen in a new task.
     */
    public static void logout(Context context, Handler handler, int what) {
        if (context == null) {
            return;
        }
        // The unmapping request is issued first, while the account's stored values are still in
        // place; the steps below run whatever its outcome.
        HttpSendUtils.delallmapping(context, handler, what);

        // Only these keys are removed; the saved region, the phone id and per-device settings stay
        // in the preferences for the next login.
        SharedPreferences.Editor editor = CommUtil.prefs(context).edit();
        editor.remove("token");
        editor.remove("user_id");
        editor.remove("user_name");
        editor.remove("user_pwd");
        editor.remove("user_phone");
        editor.remove("user_email");
        // commit writes synchronously, so the token is gone from storage before the login screen
        // starts.
        editor.commit();

        // In-memory session reset; vfcode, wxpaydid, midstr, isrememberpw and the album flags are
        // left as they are.
        user_id = "";
        user_name = "";
        user_pwd = "";
        user_phone = "";
        user_email = "";
        user_ip = "";
        isgettoken = false;
        isfromlogin = false;
        ak = "";
        sk = "";
        securitytoken = "";
        // 0 lies in the past, so a comparison against the current time treats the storage key as
        // expired.
        valid_time = 0;

        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TASK finishes the
        // activities of the old task, so Back cannot return to the logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * After the server dropped the push mappings: clears the table of mapping ids still waiting
     * to be unmapped, with their id-to-did entries.
     */
    public static void delmiddb(Context context) {
        if (context == null) {
            return;
        }
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        // Each stored mid is removed from the table by its numeric id, and from the preferences,
        // where it is the key of its did entry.
        ArrayList<String> mids = db.getMidList();
        for (String mid : mids) {
            try {
                // trim accepts stray spaces such as " 12". A non-numeric mid is skipped for the
                // table but still removed from the preferences below.
                db.delmid(Integer.parseInt(mid.trim()));
            } catch (NumberFormatException e) {
                Log.i(TAG, "delmiddb bad mid:" + mid);
            }
            CommUtil.deleteValueForString(context, mid);
        }
        // The mappings sent in the logout request are finished, so the comma-terminated list of
        // their ids is emptied.
        midstr = "";
    }
}

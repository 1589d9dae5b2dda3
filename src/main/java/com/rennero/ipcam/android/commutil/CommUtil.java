package com.rennero.ipcam.android.commutil;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 公共工具类：应用的 SharedPreferences 读写、账号/密码/设备 ID 校验、URL 编解码、网络状态。
 * All values live in one preferences file, shared with Util's getSharedPre/saveSharedPre, so a
 * key written through one class is read back through the other.
 */
public class CommUtil {

    /** The app's single preferences file. */
    static final String PREFS_NAME = "ipcam_prefs";

    /** Set by the push services when the push token changed; the next sync re-sends the mappings. */
    public static boolean is_need_sync_push = false;

    /** New devices are named this until the user renames them. */
    private static final String DEFAULT_DEV_NAME = "IPCAM";

    /**
     * Device models sold without ads: when any listed device has one of these models, the ad row
     * and the splash ad are turned off (SP "iscloseAD_fromModel"). Compared case-insensitively.
     * The vendor's list is not known from the app's code, so it is empty until it is filled in.
     */
    private static final String[] AD_FREE_MODELS = {};

    // 设备 ID：前缀字母-数字序列-校验字母，例如 EIOT-000003-NVXGR
    private static final Pattern DID_PATTERN = Pattern.compile("^[A-Za-z]{3,8}-\\d{6,10}-[A-Za-z]{4,6}$");
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");
    // 手机号：纯数字（可带区号），5 到 15 位
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^\\d{5,15}$");
    // 密码：6-20 位，字母、数字和常见符号，不含空格
    private static final Pattern PWD_PATTERN = Pattern.compile("^[\\x21-\\x7E]{6,20}$");

    static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- String

    public static String getValueForString(Context context, String key, String defValue) {
        if (context == null || key == null) {
            return defValue;
        }
        try {
            return prefs(context).getString(key, defValue);
        } catch (ClassCastException e) {
            // stored under another type: report it as a string
            Object val = prefs(context).getAll().get(key);
            return val == null ? defValue : String.valueOf(val);
        }
    }

    public static void setValueForString(Context context, String key, String value) {
        if (context == null || key == null) {
            return;
        }
        prefs(context).edit().putString(key, value).apply();
    }

    public static void deleteValueForString(Context context, String key) {
        removeKey(context, key);
    }

    /**
     * Removes every key in keys with one write (used for the per-device mapping keys at logout).
     */
    public static void deleteallValueForString(Context context, Collection<String> keys) {
        removeKeys(context, keys);
    }

    /**
     * Drops cached cloud-record lists of the current month ("&lt;days&gt;_&lt;user&gt;_&lt;did&gt;_&lt;y&gt;_&lt;m&gt;_&lt;d&gt;_00|12").
     */
    public static void deleteallcloudcacheForString(Context context, Collection<String> keys) {
        removeKeys(context, keys);
    }

    /**
     * Drops cached cloud-record lists of the previous month (same key form as above).
     */
    public static void predeleteallcloudcacheForString(Context context, Collection<String> keys) {
        removeKeys(context, keys);
    }

    /**
     * Stores the login reply: user_id, user_phone, user_email, user_pwd, token, user_name.
     */
    public static void savealluserinfoForString(Context context, Map<String, String> userinfo) {
        if (context == null || userinfo == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, String> entry : userinfo.entrySet()) {
            if (entry.getKey() != null) {
                editor.putString(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        editor.apply();
    }

    // ---------------------------------------------------------------- int

    /** 0 when nothing is stored. */
    public static int getValueForInt(Context context, String key) {
        if (context == null || key == null) {
            return 0;
        }
        try {
            return prefs(context).getInt(key, 0);
        } catch (ClassCastException e) {
            Object val = prefs(context).getAll().get(key);
            try {
                return Integer.parseInt(String.valueOf(val).trim());
            } catch (NumberFormatException ne) {
                return 0;
            }
        }
    }

    public static void setValueForInt(Context context, String key, int value) {
        if (context == null || key == null) {
            return;
        }
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void deleteValueForInt(Context context, String key) {
        removeKey(context, key);
    }

    // ---------------------------------------------------------------- boolean (used through Util)

    static boolean getValueForBoolean(Context context, String key, boolean defValue) {
        if (context == null || key == null) {
            return defValue;
        }
        try {
            return prefs(context).getBoolean(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    static void setValueForBoolean(Context context, String key, boolean value) {
        if (context == null || key == null) {
            return;
        }
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static void removeKey(Context context, String key) {
        if (context == null || key == null) {
            return;
        }
        prefs(context).edit().remove(key).apply();
    }

    private static void removeKeys(Context context, Collection<String> keys) {
        if (context == null || keys == null || keys.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : keys) {
            if (key != null) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    // ---------------------------------------------------------------- URL 编解码

    /**
     * URL-decodes (UTF-8) a value from the server ("%E5%BC%A0" to "张", "+" to a space). null
     * gives "", and a value that is not valid URL encoding is returned unchanged.
     */
    public static String decode(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return str;
        }
    }

    /**
     * URL-encodes (UTF-8) a value for a query string or form field. null gives "".
     */
    public static String encode(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    // ---------------------------------------------------------------- 校验

    /** true when did has the form PREFIX-NUMBER-CHECK, e.g. "EIOT-000003-NVXGR". */
    public static boolean checkDidValid(String did) {
        return did != null && DID_PATTERN.matcher(did.trim()).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL_PATTERN.matcher(email.trim()).matches();
    }

    /** true when the password follows the rule: 6 to 20 visible ASCII characters, no spaces. */
    public static boolean checkPwdValid(String pwd) {
        return pwd != null && PWD_PATTERN.matcher(pwd).matches();
    }

    /**
     * true for a phone number: digits only, 5 to 15 of them (the country's dialling code may
     * already be in front, as E.164 allows at most 15 digits).
     */
    public static boolean isMobileNo(Context context, String mobile) {
        return mobile != null && MOBILE_PATTERN.matcher(mobile.trim()).matches();
    }

    public static boolean isMobileNoOrEmail(Context context, String account) {
        return isMobileNo(context, account) || checkEmail(account);
    }

    public static boolean isAdFreeDeviceModel(String model) {
        if (TextUtils.isEmpty(model)) {
            return false;
        }
        String m = model.trim().toUpperCase(Locale.ROOT);
        for (String adFree : AD_FREE_MODELS) {
            if (m.equals(adFree.toUpperCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    public static String getDefaultDevName() {
        return DEFAULT_DEV_NAME;
    }

    // ---------------------------------------------------------------- 网络 / 界面

    /** true when the phone has a connected network. */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable() && info.isConnected();
    }

    /**
     * 透明状态栏：the layout is drawn under a transparent status bar.
     */
    public static void setStatusBarTransparent(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}

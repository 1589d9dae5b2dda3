/*
 * Syncs push-notification ids, device lists and cloud-storage credentials with the server through
 * one shared singleton that is both a Runnable and the owner of a main-looper Handler. Each
 * request method fills a parameter map and a URL map and passes them to HttpSyncPostUtil with
 * mHandler and a code. The response comes back to handleMessage under that code: 1 for mapping
 * ids, 2 for service ids, 100 for cloud authorization, 200 for the device list and 10000 for the
 * logout call. Threads from getDevList and getToken each bump flg, and every second bump runs
 * sync. Results go to CommUtil preferences, DatabaseHelper, the static Util credential fields and
 * the deviceBean entries in HostFragment.mHostDatas.
 */
package com.rennero.ipcam.android.notifications.gcm;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.rennero.ipcam.android.BuildConfig;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogSingleButtonMesg;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.beans_new.httpResultBean;
import com.rennero.ipcam.android.commutil.CloudStorageClient;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.OsCheckUtil;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.httputil.AESUtil;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickstartPreferences implements Runnable {

    public static boolean IS_GET_GCM_TOKEN_RESP = false;

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    /**
     * Created on first use by getInstance; the threads started by getDevList and getToken both run
     * this same object.
     */
    private static QuickstartPreferences instance = null;

    /**
     * Used by every preference, database and request call; set by init and overwritten by each
     * sync call, and getFlg does nothing while it is null.
     */
    private Context myContext;
    // 使用弱引用保存Activity，避免内存泄漏
    private WeakReference<Activity> activityRef;

    /**
     * Last payload built by createJson in sync, sent as the "dids" request parameter.
     */
    private String dids = "";

    /**
     * Set true by refreshauth when it sends an authorization request, and cleared after the
     * code-100 response is handled.
     */
    private boolean is_refreshing_token = false;
    /**
     * Counts thread runs; getFlg resets it to 0 and calls sync whenever it reaches 2, so sync
     * fires on every second run.
     */
    public static Integer flg = 0;

    /**
     * Number of devices put into the last createJson payload.
     */
    private int json_cnt = 0;

    /**
     * Bound to the main looper so that response handling, preference writes and the dialog all run
     * on the UI thread; msg.what is the code given to HttpSyncPostUtil and msg.obj is the response
     * body.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Mapping response: expects a string "status", a string "count" and a "data" array
                // of that length, each element an object of one device id mapped to its mapping
                // id. For example, {"status":"0","count":"2","data":[{"A":"m1"},{"B":"m2"}]}
                // stores "m1" under key "A_m" and "m2" under "B_m".
                case 1:
                    Object object = msg.obj;
                    if (object != null) {
                        JSONObject resJson;
                        try {
                            Log.i("aaaa", "mapping id json = " + object.toString());
                            resJson = new JSONObject(object.toString());
                            if (resJson.has("status") && resJson.has("count")) {
                                String state = resJson.getString("status");
                                // count must be a JSON string; a numeric count fails this cast and
                                // is caught by the catch below.
                                String count = (String) resJson.get("count");
                                if (Util.isNumeric(count)) {
                                    int cnt_int = Integer.parseInt(count);
                                    if ("0".equals(state)) {
                                        JSONArray devsJsonArr = resJson.getJSONArray("data");
                                        // The array length must equal count exactly, otherwise
                                        // nothing is stored and the mid cleanup below is skipped
                                        // too.
                                        if (devsJsonArr != null && devsJsonArr.length() == cnt_int) {
                                            StringBuffer stringBuffer = new StringBuffer();
                                            ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
                                            for (int i = 0; i < devsJsonArr.length(); i++) {
                                                JSONObject jb = devsJsonArr.getJSONObject(i);
                                                if (jb != null) {
                                                    // Only the first key of each element is read.
                                                    String key_did = jb.keys().next();
                                                    // stringBuffer holds ids already stored, such as
                                                    // "AB,"; wrapping both sides in commas matches whole
                                                    // ids only, so ",AB," does not count as containing
                                                    // ",A," and a duplicate id later in the array is
                                                    // skipped.
                                                    if (key_did != null && !("," + stringBuffer).contains("," + key_did + ",")) {
                                                        Map<String, String> map = new HashMap<String, String>();
                                                        String mapping_id = (String) jb.get(key_did);
                                                        map.put("did", key_did);
                                                        map.put("mapping_id", mapping_id);
                                                        // Every stored mapping also sets "mapping_ok" to
                                                        // "ok".
                                                        CommUtil.setValueForString(myContext, key_did + "_m", mapping_id);
                                                        CommUtil.setValueForString(myContext, "mapping_ok", "ok");
                                                        list.add(map);
                                                        stringBuffer.append(key_did);
                                                        stringBuffer.append(",");
                                                    }
                                                }
                                            }
                                            // 删除失败的mid
                                            ArrayList<String> midList = DatabaseHelper.getInstance(myContext).getMidList();
                                            // Every mid returned by getMidList is deleted from the
                                            // database and from preferences; Integer.parseInt
                                            // throws on a non-numeric mid, and the catch below
                                            // then ends the loop.
                                            if (!midList.isEmpty()) {
                                                for (String mid : midList) {
                                                    DatabaseHelper.getInstance(myContext).delmid(Integer.parseInt(mid));
                                                    CommUtil.deleteValueForString(myContext, mid);
                                                }
                                                Log.i("aaaa", "midList delmids:" + midList.toString());
                                            }
                                            // Clears the buffer of seen ids.
                                            stringBuffer.setLength(0);
                                        }
                                    }
                                } else {
                                    // Reached when count is not numeric: with no known devices,
                                    // mapping is still marked "ok".
                                    if (HostFragment.mHostDatas.isEmpty()) {
                                        CommUtil.setValueForString(myContext, "mapping_ok", "ok");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.i("aaaa", "object:" + e);
                            e.printStackTrace();
                        }
                    } else {
                        Log.i("aaaa", "resJson = null");
                    }
                    break;
                // Service-id response: types "a" and "b" store notifyid under did + "_n" + type,
                // and any other type stores storageid under did + "_s" + type. For example,
                // {"did":"X","type":"a","notifyid":"7"} stores "7" under "X_na".
                case 2:
                    Object sync_service_object = msg.obj;
                    // Skips a null body, the literal text "null" and an empty body.
                    if (sync_service_object != null && !"null".equals(sync_service_object.toString()) && !"".equals(sync_service_object.toString())) {
                        JSONObject resJson;
                        try {
                            Log.i("serviceno", "sync service id json = " + sync_service_object.toString());
                            resJson = new JSONObject(sync_service_object.toString());
                            if (resJson.has("status")) {
                                String state = resJson.getString("status");
                                // count is read without a has check, so a missing count throws a
                                // JSONException that the catch below logs.
                                String count = (String) resJson.get("count");
                                if (state != null && Util.isNumeric(count)) {
                                    int cnt_int = Integer.parseInt(count);
                                    if ("0".equals(state)) {
                                        JSONArray devsJsonArr = resJson.getJSONArray("data");
                                        if (devsJsonArr != null && devsJsonArr.length() == cnt_int) {
                                            for (int i = 0; i < devsJsonArr.length(); i++) {
                                                JSONObject jb = devsJsonArr.getJSONObject(i);
                                                if (jb != null) {
                                                    String type = jb.getString("type");
                                                    if (type.equals("a") || type.equals("b")) {
                                                        String notifyid = (String) jb.get("notifyid");
                                                        String did = (String) jb.get("did");
                                                        Log.i("serviceno", "if--" + did + "_n" + type + "--" + notifyid);
                                                        CommUtil.setValueForString(myContext, did + "_n" + type, notifyid);
                                                    } else {
                                                        String storageid = (String) jb.get("storageid");
                                                        String did = (String) jb.get("did");
                                                        Log.i("serviceno", "else--" + did + "_s" + type + "--" + storageid);
                                                        CommUtil.setValueForString(myContext, did + "_s" + type, storageid);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Response to the logout call made from the dialog in case 100; status "0" clears
                // the mid database through Util.delmiddb, and anything else logs at most the first
                // 200 characters.
                case 10000:
                    Object msgObj = msg.obj;
                    if (msgObj != null) {
                        String raw = msgObj.toString();
                        Type statusType = new TypeToken<httpResultBean<String>>(){}.getType();
                        httpResultBean<String> delResult = safeParseJson(raw, statusType, "Quickstart.DEL_ALL_MAPPING_CODE");
                        if (delResult != null && "0".equals(delResult.getStatus())) {
                            Util.delmiddb(myContext);
                        } else {
                            Log.w("aaaa", "Quickstart.DEL_ALL_MAPPING_CODE\nparse failed or unexpected status; raw preview: " +
                                    (raw.length() > 200 ? raw.substring(0, 200) : raw));
                        }
                    }
                    break;
                // Authorization response, parsed into a string map; success is signalled by the
                // text "get ast success" in the error field, not by the status.
                case 100:
                    Object authobject = msg.obj;
                    if (authobject != null) {
                        if (BuildConfig.DEBUG) Log.i("aaaa", "getauth:" + authobject.toString());
                        String raw = authobject.toString();
                        Type authType = new TypeToken<httpResultBean<Map<String, String>>>(){}.getType();
                        httpResultBean<Map<String, String>> authResult = safeParseJson(raw, authType, "Quickstart.case100");
                        if (authResult == null) {
                            Log.w("aaaa", "Quickstart.case100 parse failed");
                            if (BuildConfig.DEBUG) Log.w("aaaa", "raw preview: " + (raw.length() > 200 ? raw.substring(0, 200) : raw));
                            // This break leaves the switch before is_refreshing_token is reset at
                            // the end of this case.
                            break;
                        }
                        Map<String, String> m = authResult.getData();
                        String authError = authResult.getError();
                        if ("get ast success".equals(authError)) {

                            // The "access", "secret" and "securitytoken" values become the shared
                            // Util fields that refreshauth checks before reusing them.
                            String bucketname = m.get("nowUseBucketName");
                            Util.ak = m.get("access");
                            Util.sk = m.get("secret");
                            Util.securitytoken = m.get("securitytoken");
                            // 有效时长(秒)
                            int expires_at = Integer.parseInt(Objects.requireNonNull(m.get("expires_at")));

                            // Stores an absolute expiry in epoch seconds: at 1000 s with
                            // expires_at 3600 this gives 4600, and refreshauth reuses the
                            // credentials while the current second is below it.
                            Util.valid_time = System.currentTimeMillis() / 1000 + expires_at;

                            if (BuildConfig.DEBUG)
                                Log.i("aaaa", "bucketname:" + bucketname + "\nak:" + Util.ak);
                            // Same device filter as refreshauth: only entries with a non-null
                            // cloudstatus other than "-2" that are not shared, each given a
                            // CloudStorageClient on first use, built from the "isOversea"
                            // preference.
                            for (deviceBean bean : HostFragment.mHostDatas) {
                                if (bean.cloudstatus != null && !bean.cloudstatus.equals("-2") && !bean.isShareDevice) {
                                    if (bean.obsManager == null) {
                                        int isOversea = CommUtil.getValueForInt(myContext, "isOversea");
                                        bean.obsManager = new CloudStorageClient(isOversea);
                                    }
                                    // initClass runs before initOBSRequestwithdid, in the same
                                    // order as in refreshauth.
                                    bean.obsManager.initClass(myContext);
                                    bean.obsManager.initOBSRequestwithdid(bean.did, bean.bucketName, Util.ak, Util.sk, Util.securitytoken);
                                }
                            }
                        } else {
                            Log.i("aaaa", "get token error:" + authError);
                            // Of the listed error codes, only "-3" leads to an action here.
                            if ("-1".equals(authError) || "-2".equals(authError)) {

                            } else if ("-3".equals(authError)) {
                                // 使用弱引用获取Activity引用
                                Activity activity = getActivity();
                                // This return leaves handleMessage entirely, so
                                // is_refreshing_token is not reset and super.handleMessage is not
                                // called.
                                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                                    return;
                                }
                                // Devices are disconnected before the dialog is shown.
                                HostFragment.disConnectDev();
                                final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                dialogSingleButtonMesg.showDialog(activity,
                                        activity.getString(R.string.dialog_hint),
                                        activity.getString(R.string.the_token_overdue_invalid),
                                        activity.getString(R.string.recode_setting_off),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialogSingleButtonMesg.dismissDialog();
                                                // Passes mHandler and 10000, which matches the case
                                                // 10000 branch above.
                                                Util.logout(activity, mHandler, 10000);
                                            }
                                        });
                            } else if ("-4".equals(authError)) {
                            } else if ("-5".equals(authError)) {
                            }
                        }
                    }
                    // Reached after success, after any error other than a "-3" that returns early,
                    // and after the dialog is shown.
                    is_refreshing_token = false;
                    break;
                // Device list response, handed to operationDevJson.
                case 200:
                    Object getlistobject = msg.obj;
                    if (getlistobject != null) {
                        operationDevJson(getlistobject.toString());
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Private so that getInstance is the only way to create the object.
     */
    private QuickstartPreferences() {
    }

    /**
     * Returns the calling thread's name, such as "DevList Thread" when called from run on a thread
     * started by getDevList.
     */
    public String getThreadName() {
        Thread thread = Thread.currentThread();
        return thread.getName();
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static QuickstartPreferences getInstance() {
        if (instance == null) {
            instance = new QuickstartPreferences();
        }
        return instance;
    }

    /**
     * Must be called before getFlg, which returns early while no Context is stored.
     */
    public void init(Context context) {
        myContext = context;
    }
    
    // 记录当前Activity
    public void updateCurrentActivity(Activity activity) {
        // Only a weak reference is kept so the activity can still be collected; passing null
        // clears it.
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        } else {
            activityRef = null;
        }
    }
    
    // 获取当前Activity的方法
    private Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * Synchronized so that the two worker threads increment flg one at a time. For example, the
     * DevList run sets it to 1 and the Token run sets it to 2, so the second run resets it and
     * calls sync on its own worker thread.
     */
    public synchronized void getFlg() {
        if (myContext == null) {
            return;
        }
        flg += 1;
        Log.i("aaaa", flg + "--flg");
        if (flg == 2) {
            flg = 0;
            sync(myContext);
        }
    }

    /**
     * Starts a thread that runs this singleton, whose run only calls getFlg; getToken does the
     * same under another thread name.
     */
    public void getDevList() {
        Log.i("aaaa", flg + "--DevList Thread----" + OsCheckUtil.PUSH_TYPE);
        Thread t1 = new Thread(getInstance(), "DevList Thread");
        t1.start();
    }

    public void getToken() {
        Log.i("aaaa", flg + "--Token Thread" + OsCheckUtil.PUSH_TYPE);
        Thread t2 = new Thread(getInstance(), "Token Thread");
        t2.start();
    }

    /**
     * Posts the given string as the "data" parameter; the response arrives as code 2.
     */
    public void syncServiceId(String data) {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("data", data);

        Map<String, String> mapUrl = new HashMap<>();
        mapUrl.put("url", HttpConfig.API_SYNC_SERVICE_ID_URL);
        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, 2);
        httpLoginPost.execute(mapUrl, mapParams);
    }

    /**
     * Requires non-empty "gcm_token" and "os" preferences; otherwise it only sets
     * CommUtil.is_need_sync_push and sends nothing.
     */
    public void sync(Context mContext) {
        Log.i("aaaa", "sync start");

        myContext = mContext;

        String token = CommUtil.getValueForString(mContext, "gcm_token", "");
        String os = CommUtil.getValueForString(mContext, "os", "");
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(os)) {
            // The dids payload is rebuilt from the current device list on every sync.
            dids = createJson();
            syncMid(token, os, mContext.getPackageName(), dids, Util.getPhoneIMEI(mContext), DateUtils.getLangue(mContext));
        } else {
            CommUtil.is_need_sync_push = true;
            Log.i("aaaa", "token is null or os is null");
        }
    }

    /**
     * Builds {"data":[{"did":...,"devtype":...}],"size":n} from mHostDatas. With no devices this
     * gives an empty array and size 0, and it returns "" if a JSONException occurs.
     */
    public String createJson() {
        String result = "";
        json_cnt = 0;
        JSONObject object = new JSONObject();
        try {
            JSONArray jsonarray = new JSONArray();
            for (deviceBean bean : HostFragment.mHostDatas) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("did", bean.did);
                jsonObj.put("devtype", bean.dev_type);
                jsonarray.put(jsonObj);
            }
            json_cnt = jsonarray.length();
            object.put("data", jsonarray);
            object.put("size", json_cnt);
            result = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void syncMid(final String token, final String os, final String pkgname, final String dids, final String imei, final String lang) {

        // Only a non-null empty imei stops the request; a null imei is still put into the
        // parameters.
        if (imei != null && imei.isEmpty()) {
            Log.i("aaaa", "未获取到手机imei");
            return;
        }

        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("token", token);
        mapParams.put("os", os);
        mapParams.put("pkgname", pkgname);
        mapParams.put("dids", dids);
        mapParams.put("imei", imei);
        mapParams.put("lang", lang);

        Map<String, String> mapUrl = new HashMap<>();
        mapUrl.put("url", HttpConfig.API_SYNC_MID_URL);
        // The response arrives as code 1 and is handled in the mapping branch of handleMessage.
        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, 1);
        httpLoginPost.execute(mapUrl, mapParams);
        Log.i("aaaa", "syns dids:" + dids + "\ntoken:" + token + "\nos:" + os);
    }

    /**
     * Requests the user's device list with an empty did and type filter; the response arrives as
     * code 200.
     */
    public void refreshhostlist() {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("token", Util.getSharedPre(myContext, "token"));
        mapParams.put("did", "");
        mapParams.put("type", "");
        Map<String, String> mapUrl = new HashMap<>();
        mapUrl.put("url", HttpConfig.API_DEV_GET_URL); // 查询用户旗下的设备列表
        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, 200);
        httpLoginPost.execute(mapUrl, mapParams);
    }

    /**
     * Reuses the cached credentials when all three are non-empty and unexpired, setting up each
     * eligible device's client directly. Otherwise it requests new ones and the code-100 branch
     * does the setup. Util.ak, Util.sk and Util.securitytoken must be non-null here, since isEmpty
     * is called on each.
     */
    public void refreshauth() {
        Log.i("aaaa", "systime:" + System.currentTimeMillis() / 1000 + "--Util.valid_time:" + Util.valid_time + "mHostDatas size:" + HostFragment.mHostDatas.size());
        if (!Util.ak.isEmpty() && !Util.sk.isEmpty() && !Util.securitytoken.isEmpty() && (System.currentTimeMillis() / 1000 < Util.valid_time)) {
            for (deviceBean bean : HostFragment.mHostDatas) {
                if (bean.cloudstatus != null && !bean.cloudstatus.equals("-2") && !bean.isShareDevice) {
                    int isOversea = CommUtil.getValueForInt(myContext, "isOversea");
                    if (bean.obsManager == null) {
                        bean.obsManager = new CloudStorageClient(isOversea);
                    }
                    Log.i("aaaa", "isOversea:" + isOversea);
                    bean.obsManager.initClass(myContext);
                    bean.obsManager.initOBSRequestwithdid(bean.did, bean.bucketName, Util.ak, Util.sk, Util.securitytoken);
                }
            }
        } else {
            Log.i("aaaa", "getauth start");
            is_refreshing_token = true;
            Map<String, String> mapParams = new HashMap<>();
            mapParams.put("token", Util.getSharedPre(myContext, "token"));
            mapParams.put("did", "");
            Map<String, String> mapUrl = new HashMap<>();
            mapUrl.put("url", HttpConfig.API_CLOUD_AUTH_URL);
            HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, 100);
            httpLoginPost.execute(mapUrl, mapParams);
        }
    }

    /**
     * Parses the list response into string maps. Each entry must carry numeric strings for id,
     * shareDeviceId, shareAccess, masterId and recordSwitch, because Integer.parseInt is applied
     * to each and nothing here catches a failure. uid and pwd are decrypted with
     * AESUtil.decryptDataweb before building the bean.
     */
    private void operationDevJson(final String jsonStr) {
        Type t = new TypeToken<httpResultBean<List<Map<String, String>>>>(){}.getType();
        httpResultBean<List<Map<String, String>>> listResult = safeParseJson(jsonStr, t, "Quickstart.operationDevJson");
        if (listResult == null) {
            Log.w("Quickstart.operationDevJson", "parse returned null; raw preview: " +
                    (jsonStr == null ? "null" : (jsonStr.length() > 200 ? jsonStr.substring(0, 200) : jsonStr)));
            return;
        }
        if ("0".equals(listResult.getStatus())) {
            List<Map<String, String>> list = listResult.getData();
            if (list != null && list.size() > 0) {
                for (Map<String, String> m : list) {
                    deviceBean host = new deviceBean(Integer.parseInt(m.get("id")), m.get("name"),
                            AESUtil.decryptDataweb(m.get("uid")), AESUtil.decryptDataweb(m.get("pwd")), m.get("type"));
                    host.isShareDevice = Boolean.parseBoolean(m.get("isShareDevice"));
                    host.shareDeviceId = Integer.parseInt(m.get("shareDeviceId"));
                    host.remoteId = m.get("id");
                    host.access = Integer.parseInt(m.get("shareAccess"));
                    host.cloudstatus = m.get("suitState");
                    host.shareMasterId = Integer.parseInt(m.get("masterId"));
                    host.bucketName = m.get("bucketName");
                    host.cloudswitch = Integer.parseInt(m.get("recordSwitch"));
                    host.aistatus = m.get("aiSuit");
                    Log.i("aaaaa", "host.remoteId:" + host.remoteId + "--suitState:" + host.cloudstatus + "--aiSuit:" + host.aistatus);

                    Log.i("aaaa", "device id :" + host.id + "---did:" + host.did +
                            "--name:" + host.name + "--type:" + host.dev_type + "--isShareDevice:" + host.isShareDevice + "access:" + host.access);
                    host.setPlatForm("ppcs");
                    // 获取最新截图
                    host.path = Util.getSharedPre(myContext, host.did + "snapshot");

                    // Only devices already in mHostDatas are updated with the server values; the
                    // temporary host object is otherwise dropped.
                    if (checkDidInHostDatas(host.did)) {// 设备ID在已保存列表中, 更新状态
                        deviceBean bean = HostFragment.getHost(host.did);
                        bean.access = host.access; // 分享的设备, 分享权限
                        bean.cloudstatus = host.cloudstatus; // 是否订阅云存储
                        bean.shareMasterId = host.shareMasterId;
                        bean.pw = host.pw;
                        bean.remoteId = host.remoteId;
                        bean.name = host.name;
                        bean.bucketName = host.bucketName;
                        bean.cloudswitch = host.cloudswitch;
                        bean.aistatus = host.aistatus;
                        // A cloud status of "-2" and an AI status of "0" are not saved; saved keys
                        // are Util.user_id + did + "cloud_status" or "ai_status". Both fields must
                        // be non-null here, since equals is called on them.
                        if (!bean.cloudstatus.equals("-2")) {
                            CommUtil.setValueForString(myContext, Util.user_id + bean.did + "cloud_status", bean.cloudstatus);
                        }
                        if (!bean.aistatus.equals("0")) {
                            CommUtil.setValueForString(myContext, Util.user_id + bean.did + "ai_status", bean.aistatus);
                        }
                        // 设置分享设备状态
                        if (bean.access > 0) bean.isShareDevice = true;
                    }
                }
            }
            // Once the list is processed, a non-empty device list with a non-null first entry
            // triggers refreshauth.
            if (HostFragment.mHostDatas.size() > 0) {
                deviceBean h_0 = HostFragment.mHostDatas.get(0);
                if (h_0 != null) { // 获取云存储鉴权, 刷新obs类
                    refreshauth();
                }
            }
        } else {
            // Error statuses lead to no action here.
            String mGetHostCodeError = listResult.getStatus();

            if ("-1".equals(mGetHostCodeError) || "-2".equals(mGetHostCodeError) || "-3".equals(mGetHostCodeError)) {
            } else if ("-4".equals(mGetHostCodeError)) {
            }
        }
    }

    /**
     * Linear scan of mHostDatas comparing did values; an empty list gives false.
     */
    private boolean checkDidInHostDatas(String did) {
        if (HostFragment.mHostDatas.size() > 0) {
            for (deviceBean bean : HostFragment.mHostDatas) {
                if (bean.did.equals(did)) return true;
            }
        }
        return false;
    }

    // 安全解析JSON的辅助方法
    private static <T> T safeParseJson(String raw, Type typeOfT, String tagForLog) {
        // Returns null instead of throwing in each of these cases: null input, blank text, text
        // not starting with '{' or '[' after trimming, a result that is neither an object nor an
        // array, or any parse error.
        if (raw == null) {
            Log.w("aaaa", tagForLog + "_safeParseJson: raw is null");
            return null;
        }
        String preview = raw.trim();
        if (preview.length() == 0) {
            Log.w("aaaa", tagForLog + "_safeParseJson: raw is empty");
            return null;
        }
        // Rejects non-JSON bodies, such as an HTML page starting with '<', before Gson sees them;
        // the logged preview is cut to 200 characters.
        char first = preview.charAt(0);
        if (first != '{' && first != '[') {
            if (preview.length() > 200) preview = preview.substring(0, 200);
            Log.w("aaaa", tagForLog + "_safeParseJson: unexpected leading char=" + first + ", preview=" + preview);
            return null;
        }
        try {
            // Parses the full trimmed text, because the preview is only shortened in the rejection
            // branches.
            JsonElement je = JsonParser.parseString(preview);
            if (!je.isJsonObject() && !je.isJsonArray()) {
                Log.w("aaaa", tagForLog + "_safeParseJson: not an object/array");
                return null;
            }
            // typeOfT comes from a TypeToken, so the generic arguments are kept and data comes
            // back as the requested Map or List shape.
            return new Gson().fromJson(je, typeOfT);
        } catch (JsonSyntaxException jse) {
            Log.e("aaaa", tagForLog + "_safeParseJson: JsonSyntaxException parsing raw (preview): " +
                    (preview.length() > 200 ? preview.substring(0, 200) : preview), jse);
            return null;
        } catch (Exception ex) {
            Log.e("aaaa", tagForLog + "_safeParseJson: unexpected error parsing raw", ex);
            return null;
        }
    }

    /**
     * Each thread started by getDevList or getToken runs this once, adding one to flg.
     */
    @Override
    public void run() {
        getFlg();
    }
}

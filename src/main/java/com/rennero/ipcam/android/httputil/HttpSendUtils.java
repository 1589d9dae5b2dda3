/*
 * Builds parameter maps for the app's server calls (service info, firmware version page, app
 * update check, unmapping one device, and batch unmapping of all listed devices) and passes each
 * to a new HttpSyncPostUtil made from the caller's Handler and message code. The target URL
 * travels in its own map under "url", always given to execute before the parameter map. Every
 * method is static and returns right after execute without returning the server's reply. The batch
 * method also reads per-device mapping ids from local storage and deletes those stored entries
 * before sending.
 */
package com.rennero.ipcam.android.httputil;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.mains.fragment.HostFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
 * HTTP请求工具类
 */
public class HttpSendUtils {

	private static final int GET_INFO_CODE = 2;

	/**
	 * The token is read from local storage under "token" and sent together with the given serid.
	 */
	public static void getInfoService(Context context, String serid, Handler mHandler, int what) {
		String token = CommUtil.getValueForString(context, "token", "");
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("token", token);
		mapParams.put("serid", serid);
		Map<String, String> mapUrl = new HashMap<String, String>();
		mapUrl.put("url", HttpConfig.API_GET_SOME_ONE_MORE_SERVICE_URL);
		HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, what);
		httpLoginPost.execute(mapUrl, mapParams);
	}

	public static void checkUpdate(Context context, String type, String version, Handler mHandler, int what) {
		Map<String, String> mapUrl = new HashMap<String, String>();
		// The chip type is spliced into the path of a fixed version page, so type "X" selects the
		// page under "ChipX"; this request is executed with the URL map only.
		String vurl = "http://update-server.example/avsversion/GKW/Chip"+type+"/AvsVersion.html";
		mapUrl.put("url", vurl);
		Log.i("aaaa", "version type:"+vurl);
		HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, what);
		httpLoginPost.execute(mapUrl);
	}

	public static void checkAppUpdate(Context context, String type, String version, Handler mHandler, int what) {
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("type", type);
		mapParams.put("version", version);
		mapParams.put("pkgname", context.getPackageName());
		Map<String, String> mapUrl = new HashMap<String, String>();
		mapUrl.put("url", HttpConfig.API_CHECK_APP_UPDATA_URL);
		HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, what);
		httpLoginPost.execute(mapUrl, mapParams);
	}

	public static void unmapping(Context context, String mappingId, String did, Handler mHandler, int what) {
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("mid", mappingId);
		mapParams.put("did", did);
		mapParams.put("imei", Util.getPhoneIMEI(context));
		mapParams.put("pkgname", context.getPackageName());
		Map<String, String> mapUrl = new HashMap<String, String>();
		mapUrl.put("url", HttpConfig.API_UNMAPING_URL);
		HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, what);
		httpLoginPost.execute(mapUrl, mapParams);
	}

	public static void delallmapping(Context context, Handler mHandler, int what) {
		if (HostFragment.mHostDatas != null && HostFragment.mHostDatas.size() > 0 ) {
			Log.i("aaaaa", "logout00001111");
			StringBuffer mids = new StringBuffer();
			StringBuffer dids = new StringBuffer();
			ArrayList<String> keys = new ArrayList<String>();
			String mapping_id = "";
			// Only devices with a non-empty stored mapping id under "<did>_m" count; each adds its
			// mapping id and did to the comma-joined lists and queues its "_m" and "_switch" keys
			// for deletion.
			for (deviceBean deviceBean: HostFragment.mHostDatas) {
				mapping_id = CommUtil.getValueForString(context, deviceBean.did+"_m", "");
				if (mapping_id != null && !"".equals(mapping_id)) {
					mids.append(mapping_id);
					mids.append(",");
					dids.append(deviceBean.did);
					dids.append(",");
					keys.add(deviceBean.did+"_m");
					keys.add(deviceBean.did+"_switch");
				}
			}
			// The stored entries are deleted before the request is sent, whatever its outcome, so
			// a second call finds no mapping ids and sends nothing.
			CommUtil.deleteallValueForString(context, keys);
			Log.i("aaaaa", "logout00002222");
			if (mids.length() > 0) {
				// Util.midstr keeps the untrimmed list, including the trailing comma.
				Util.midstr = new String(mids);
				Map<String, String> mapParams = new HashMap<String, String>();
				// The substring drops the trailing comma: mapping ids 7 and 9 build "7,9," and are
				// sent as "7,9"; dids are trimmed the same way.
				mapParams.put("mids", mids.substring(0, mids.length()-1));
				mapParams.put("dids", dids.substring(0, dids.length()-1));
				mapParams.put("pkgname", context.getPackageName());
				mapParams.put("imei", Util.getPhoneIMEI(context));
				Log.i("aaaa", "mids:"+mids+"\n"+"dids:"+dids);
				Map<String, String> mapUrl = new HashMap<String, String>();
				mapUrl.put("url", HttpConfig.API_BATCH_SET_PUSH_SWITCH_URL);
				HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, what);
				httpLoginPost.execute(mapUrl, mapParams);
			}
			Log.i("aaaaa", "logout00003333");
		}
	}

}

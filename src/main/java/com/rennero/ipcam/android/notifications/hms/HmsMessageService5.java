/*
 * Fetches a Huawei push token and saves it as the app's shared push token, marking a server sync
 * as needed when the token changes. getToken_2 asks for the token on a new background thread, and
 * onNewToken takes tokens the push service delivers; both pass only non-empty tokens to
 * refreshedTokenToServer. That method compares the token with the stored "gcm_token" and sets the
 * shared CommUtil.is_need_sync_push flag on a change. It returns early when a token is stored with
 * os "1"; otherwise it saves the token with os "6" and, if agreePermission is 1, posts a sync to
 * the main thread. Received data messages are only logged.
 */
package com.rennero.ipcam.android.notifications.hms;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.notifications.gcm.QuickstartPreferences;

public class HmsMessageService5 extends HmsMessageService {
	private static final String TAG = HmsMessageService5.class.getSimpleName();

	
	public static void getToken_2(final Context context) {
		new Thread() {
			@Override
            public void run() {
                try {
                	String appId = Util.HMS_APP_ID;
                	String tokenScope = "HCM";
                	// The blocking token request runs on the thread started above, so the caller
                	// of getToken_2 is not held while it completes.
                	String token = HmsInstanceId.getInstance(context).getToken(appId, tokenScope);
                    Log.i(TAG, "get hms token: " + token);
                    if(!TextUtils.isEmpty(token)) {
                        refreshedTokenToServer(context, token);
                    }
                } catch (ApiException e) {
                    Log.e(TAG, "get token failed, " + e);
                }
            }
        }.start();
	}
    
    
    private static void refreshedTokenToServer(Context context, String token) {
    	String oldToken = CommUtil.getValueForString(context, "gcm_token", "");
    	// The comparison must come before the write below, because after it the stored value would
    	// always equal token and no change could be seen.
    	if (!oldToken.equals(token)) {
    		CommUtil.is_need_sync_push = true;
    	}
    	
    	String gcm_token = CommUtil.getValueForString(context, "gcm_token", "");
    	String os = CommUtil.getValueForString(context, "os", "");
    	
    	// a stored token of os type "1" is kept
    	if (gcm_token != null && os.equals("1")) {
    		return;
    	}
    	
    	CommUtil.setValueForString(context, "gcm_token", token);
        // The "6" marks the token as coming from HMS; the Honor, OPPO and vivo services here write
        // "9", "8" and "7".
        CommUtil.setValueForString(context, "os", "6");
        Log.i("aaaa", "default token: " + token);
        
        int agreePermission = Util.getValueForInt(context, "agreePermission");
        // With any other agreePermission value the token is still stored, but no sync is posted
        // from here.
        if( agreePermission == 1) {
        	// The sync runs on the main looper, not on the getToken_2 thread; the flag is read
        	// when the runnable runs, not when it is posted.
        	Handler mainHandler = new Handler(Looper.getMainLooper());
     	    mainHandler.post(new Runnable() {
     	        @Override
     	        public void run() {
     	        	if (CommUtil.is_need_sync_push) {
     	        		QuickstartPreferences.getInstance().sync(context);
     	        	}
     	        }
     	    });
        }
    }
    
    @Override
    public void onNewToken(String token, Bundle bundle) {    
        super.onNewToken(token, bundle);
        if(!TextUtils.isEmpty(token)) {
            // The service itself serves as the Context for the preference reads and writes.
            refreshedTokenToServer(this, token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) { 
        super.onMessageReceived(remoteMessage);
        if(remoteMessage != null){ 
        	String  message = remoteMessage.getData();
        	
        	Log.d("aaaa", "hms message:" + message);
        }
    }
}

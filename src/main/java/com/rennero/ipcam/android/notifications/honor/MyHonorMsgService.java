/*
 * Fetches a Honor push token and saves it as the app's shared push token, marking a server sync as
 * needed when the token changes. getToken_2 initialises the Honor client and requests the token on
 * a new thread, and the result arrives through a callback; onNewToken handles tokens the service
 * delivers later. Non-empty tokens go to refreshedTokenToServer, which compares with the stored
 * "gcm_token" and sets the shared CommUtil.is_need_sync_push flag on a change. It keeps a token
 * stored with os "1"; otherwise it saves the new one with os "9" and posts a sync to the main
 * thread. Received data messages are only logged.
 */
package com.rennero.ipcam.android.notifications.honor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.notifications.gcm.QuickstartPreferences;

public class MyHonorMsgService extends HonorMessageService {
	private static final String TAG = MyHonorMsgService.class.getSimpleName();

	
	public static void getToken_2(final Context context) {
		new Thread() {
			@Override
            public void run() {
						
				// The client is initialised with the application context before the token is
				// requested, on the same thread.
				HonorPushClient.getInstance().init(context.getApplicationContext(), true);
                // The token comes back through this callback; onSuccess forwards only a non-empty
                // token, and onFailure only logs the error code and text.
                HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                    @Override
                    public void onSuccess(String pushToken) {
                        //注册成功调用，获取Token.
                    	 Log.i(TAG, "get honor token: " + pushToken);
                         if(!TextUtils.isEmpty(pushToken)) {
                             refreshedTokenToServer(context, pushToken);
                         }
                    }
                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        //注册失败调用
                    	Log.i("aaaa","Honor get token error:" + errorCode +","+ errorString);
                    }
                });
            }
        }.start();
	}
	
	private static void refreshedTokenToServer(Context context, String token) {
    	String oldToken = CommUtil.getValueForString(context, "gcm_token", "");
    	// The comparison happens before the write below, since afterwards the stored token would
    	// always equal token.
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
        // The "9" marks the token as coming from Honor.
        CommUtil.setValueForString(context, "os", "9");
        Log.i("aaaa", "default token: " + token);
        
        // Unlike the HMS service, the sync is posted without checking agreePermission; it runs
        // only if the shared flag is set when the runnable executes.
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
    
    @Override
    public void onNewToken(String token) {    
        super.onNewToken(token);
        if(!TextUtils.isEmpty(token)) {
            // The service itself is passed as the Context.
            refreshedTokenToServer(this, token);
        }
    }

    @Override
    public void onMessageReceived(HonorPushDataMsg remoteMessage) { 
        super.onMessageReceived(remoteMessage);
        if(remoteMessage != null){ 
        	String  message = remoteMessage.getData();
        	Log.d("aaaa", "hms message:" + message);
        }
    }
}

/*
 * Handles vivo push callbacks. A new registration ID is saved as the shared push token with os
 * "7". If the shared CommUtil.is_need_sync_push flag is set, a sync runs at once. Notification
 * clicks are only logged.
 */
package com.rennero.ipcam.android.notifications.vivo;

import android.content.Context;
import android.util.Log;

import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.notifications.gcm.QuickstartPreferences;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    public static final String TAG = PushMessageReceiverImpl.class.getSimpleName();
	
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    	String customContentString = msg.getSkipContent();
        String notifyString = "通知点击 msgId " + msg.getMsgId() + " ;customContent=" + customContentString;
    	Log.i("aaaa", notifyString);
    }
    
    @Override
    public void onReceiveRegId(Context context, String regId) {
        Log.i("aaaa", regId);
        updateContent(context, regId);
    }
    
    private void updateContent(Context context, String newToken) {
    	String token = CommUtil.getValueForString(context, "gcm_token", "");
    	// The check must come before the write below; once newToken is stored, the two values
    	// would always match.
    	if (!token.equals(newToken)) {
    		CommUtil.is_need_sync_push = true;
    	}
        CommUtil.setValueForString(context, "gcm_token", newToken);
        CommUtil.setValueForString(context, "os", "7");
        Log.i("aaaa", "default vivo token: " + newToken);
        // Sync runs directly on the receiver's thread, and may run even for an unchanged ID if the
        // flag was set earlier.
        if (CommUtil.is_need_sync_push) {
    		Log.i("aaaa", "获取token在同步之后，需要重新同步");
    		QuickstartPreferences.getInstance().sync(context);
    	}
    }

}

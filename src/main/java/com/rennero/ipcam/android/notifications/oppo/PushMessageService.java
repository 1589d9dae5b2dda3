/*
 * Registers with the OPPO push service and saves the registration ID as the shared push token.
 * oppoPushStart stores the context in pushContext, then calls HeytapPushManager.register with
 * mPushCallback. When onRegister reports code 0, updateContent saves the ID with os "8", runs a
 * sync if the shared CommUtil.is_need_sync_push flag is set, and push is then resumed. The other
 * callbacks only log codes.
 */
package com.rennero.ipcam.android.notifications.oppo;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.notifications.gcm.QuickstartPreferences;

public class PushMessageService extends CompatibleDataMessageCallbackService {
	/**
	 * Set by oppoPushStart and read in onRegister, because that callback gets no Context of its
	 * own.
	 */
	private Context pushContext = null;
	
	private void updateContent(Context context, String newToken) {
    	String token = CommUtil.getValueForString(context, "gcm_token", "");
    	// The comparison happens before the write below, since afterwards the stored token would
    	// always equal newToken.
    	if (!token.equals(newToken)) {
    		CommUtil.is_need_sync_push = true;
    	}
        // Unlike the HMS and Honor services, there is no early return for a stored os "1", so the
        // stored token is always overwritten here.
        CommUtil.setValueForString(context, "gcm_token", newToken);
        CommUtil.setValueForString(context, "os", "8");
        Log.i("aaaa", "default oppo token: " + newToken);
        // The flag may still be set from an earlier change, so a sync can run even when newToken equals
        // the stored token.
        if (CommUtil.is_need_sync_push) {
    		Log.i("aaaa", "获取token在同步之后，需要重新同步");
    		// The sync is called directly on the callback's thread, not posted to the main looper
    		// as in the HMS and Honor services.
    		QuickstartPreferences.getInstance().sync(context);
    	}
    }
	
  private final ICallBackResultService mPushCallback = new ICallBackResultService() {
      @Override
      public void onGetPushStatus(final int code, int status) {
          // A normal status needs both code and status to be 0; any other pair is logged as an
          // error.
          if (code == 0 && status == 0) {
        	  Log.i("Push状态正常", "code=" + code + "," + "status=" + status);
          } else {
        	  Log.i("Push状态错误", "code=" + code + "," + "status=" + status);
          }
      }

      @Override
      public void onGetNotificationStatus(final int code, final int status) {
          if (code == 0 && status == 0) {
        	  Log.i("通知状态正常", "code=" + code + "," + "status=" + status);
          } else {
        	  Log.i("通知状态错误", "code=" + code + "," + "status=" + status);
          }
      }

      @Override
      public void onError(int errorCode, String message, String packageName, String miniProgramPkg) {
    	  Log.i("aaaa", "onRegister() :errorCode:" + errorCode + " message:" + message + " packageName:" + packageName + " miniPackageName:" + miniProgramPkg);
      }

      @Override
      public void onRegister(final int responseCode, String registerID, String packageName, String miniPackageName) {
          if (responseCode == 0) {
        	  Log.i("aaaa", "oppo registerId:" + registerID);
        	  // Only responseCode 0 stores the ID; on failure the else branch logs it and nothing
        	  // is saved.
        	  updateContent(pushContext, registerID);
        	  // Push is resumed only after the new ID is stored and any sync has run.
        	  HeytapPushManager.resumePush();
          } else {
        	  Log.i("aaaa", "oppo code="+responseCode+",msg="+registerID);
          }
      }

      @Override
      public void onUnRegister(final int responseCode, String packageName, String miniProgramPkg) {
          if (responseCode == 0) {
        	  Log.i("注销成功", "code=" + responseCode);
          } else {
        	  Log.i("注销失败", "code=" + responseCode);
          }
      }

      @Override
      public void onSetPushTime(int responseCode, String rawJson) {
    	  Log.i("SetPushTime","code="+responseCode+",result:"+rawJson);
      }

  };

	@Override
    public void processMessage(Context context, DataMessage dataMessage) {
		// The superclass gets the application context instead of the context passed in.
		super.processMessage(context.getApplicationContext(), dataMessage);
    }
    
	
	public void oppoPushStart(Context mContext) {
		// Assigned before register so that onRegister has a context to pass to updateContent.
		pushContext = mContext;
		    	
		try {
	          // An exception from register is logged and not rethrown, so the caller is not told
	          // that registration failed.
	          HeytapPushManager.register(mContext, Util.OPPO_APP_KEY, Util.OPPO_APP_SECRET, mPushCallback);
	        } catch (Exception e) {
	            Log.i("aaaa", e.toString());
	    }
	}
}

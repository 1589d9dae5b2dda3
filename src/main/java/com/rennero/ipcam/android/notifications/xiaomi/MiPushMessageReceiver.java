/*
 * Receives callbacks from the Xiaomi push SDK. Message callbacks only log, and command results
 * copy the arguments of successful commands into instance fields. A successful registration passes
 * its token to updateContent, which stores the token and an os marker through CommUtil
 * preferences. When the token has changed, updateContent also raises CommUtil.is_need_sync_push,
 * then posts a QuickstartPreferences sync to the main thread. If a token is already saved with os
 * set to "1", the saved values are kept and no sync is posted.
 */
package com.rennero.ipcam.android.notifications.xiaomi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.notifications.gcm.QuickstartPreferences;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {
	/**
	 * Each field holds the first argument (for mEndTime, the second) of the last command whose
	 * result code was 0. They are plain instance fields, so they live only in memory on this
	 * receiver.
	 */
	private String mRegId;
	private String mTopic;
	private String mAlias;
	private String mAccount;
	private String mStartTime;
	private String mEndTime;

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		Log.v("aaaa", "onReceivePassThroughMessage is called. " + message.toString()+"---content:"+message.getContent());
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		Log.v("aaaa", "onNotificationMessageClicked is called. " + message.toString()+"---content:"+message.getContent());
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		Log.v("aaaa", "onNotificationMessageArrived is called. " + message.toString()+"---content:"+message.getContent());
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Arguments may be missing or shorter than expected, so each falls back to null instead of
		// throwing on get.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		
		Log.v("aaaa", "onCommandResult is called. " + message.toString());
		
		// result code 0 means success
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
			} 
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			} 
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			} 
		} else if ("set-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAccount = cmdArg1;
			} 
		} else if ("unset-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAccount = cmdArg1;
			} 
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("accept-time".equals(command)) {
			// accept-time is the only command here that uses two arguments: the first goes to
			// mStartTime and the second to mEndTime.
			if (message.getResultCode() == 0L) {
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			} 
		} 
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		
		Log.v("aaaa", "onReceiveRegisterResult is called. " + message.toString());
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
				Log.e("aaaa", mRegId);
				// Only a successful register result reaches updateContent, so a failed one leaves
				// the stored token untouched.
				updateContent(context, mRegId);
			} 
		}
	}

	private void updateContent(Context context, String token) {
		String gcm_token = CommUtil.getValueForString(context, "gcm_token", "");
		String os = CommUtil.getValueForString(context, "os", "");
		// With a saved token and os equal to "1", the method returns before writing anything, so
		// no sync is posted either.
		if(gcm_token!=null && os.equals("1"))
			return;
		
		CommUtil.setValueForString(context, "gcm_token",token );
		CommUtil.setValueForString(context, "os", "4");//xiaomi:4
		Log.i("aaaa", "default token: "+token);
		// This method only raises the flag and never clears it, so an earlier true value still
		// triggers the sync below even when the token is unchanged.
		if(!token.equals(gcm_token))
		{
			CommUtil.is_need_sync_push=true;
		}
		
		// The sync is posted to the main looper so that it runs on the UI thread whatever thread
		// delivered the SDK callback. The flag is read again when the runnable actually runs.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		
		mainHandler.post(new Runnable() {
		    @Override
		    public void run() {
		        if(CommUtil.is_need_sync_push)
			    	QuickstartPreferences.getInstance().sync(context);
		    }
		});
	}
}

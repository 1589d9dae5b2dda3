/*
 * Receives WeChat SDK callbacks and, when the user confirms a subscribe-message prompt, sends a
 * template message in two HTTP steps. onCreate and onNewIntent hand the launching intent to the
 * SDK, which calls back onReq or onResp. onResp fills the shared subscribeData and requests an
 * access token. The handler then gets the token reply, turns subscribeData into JSON and posts it
 * with the token. A null reply, a reply without data, or a parse error shows a dialog whose button
 * closes the activity.
 */
package com.rennero.ipcam.android.thirds.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennero.ipcam.android.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.rennero.ipcam.android.adapters_new.DialogSingleButtonMesg;

import java.util.Map;

import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;
	/**
	 * The two message codes tell the two HTTP replies apart in the handler.
	 */
	private static final int wxMessageWhat = 100;
	/**
	 * The handler turns a reply with this code into the message-send step.
	 */
	private static final int tokenWhat = 200;
	
	/**
	 * Filled in onResp and read by the handler when the token reply arrives, so onResp must run
	 * before that reply is handled.
	 */
	private SubscribeMsgParam subscribeData = new SubscribeMsgParam();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		
		try {
			Intent intent = getIntent();
			// handleIntent dispatches to onReq or onResp; if it throws, the trace is printed and
			// nothing finishes the activity.
			api.handleIntent(intent, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent makes later getIntent calls return it rather than the one that
		// launched the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}


	@Override
	public void onReq(BaseReq req) {
		req.getType();

		// Incoming requests are not acted on; the activity simply closes.
		finish();
	}
	
	


	@Override
	public void onResp(BaseResp resp) {
		Log.i("aaaa", "resp.errCode:" + resp.errCode);

		// Treats every response as a subscribe-message response, so openId, templateID and scene
		// can be read from it.
		SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
		String text = subscribeMsgResp.action;
		// Only the "confirm" action continues; a null or any other action closes the activity at
		// once.
		if (text != null && text.equals("confirm")) {
			subscribeData.setTouser(subscribeMsgResp.openId);
			subscribeData.setTemplateId(subscribeMsgResp.templateID);
			// The integer scene is sent as a string.
			subscribeData.setScene(subscribeMsgResp.scene+"");
			subscribeData.setTitle("关注公众号");
			subscribeData
				.setUrl("https://mp.weixin.qq.com/mp/profile_ext?action=home&__biz=YOUR_ACCOUNT_BIZ&scene=1000#wechat_redirect");
			SubscribeMsgParam.Data.Content keyword1 = new SubscribeMsgParam.Data.Content();
			keyword1.setColor("#333333");
			keyword1.setValue("欢迎进入\"示例相机\"公众号一键关注流程! 点击详情可进入公众号关注页面，如果已关注\"示例相机\",请忽略这条消息。");

			SubscribeMsgParam.Data data = new SubscribeMsgParam.Data();
			data.setContent(keyword1);
			subscribeData.setData(data);
			
			// fetch the access token first; the subscribe message is sent once it arrives
			new HttpSyncPostUtil(handler, tokenWhat).execute(java.util.Collections.singletonMap("url", "http://auth.service.example:8080/access/wxAccessToken"));

		} else {
			finish();
		}
	}

	/**
	 * Called from the handler's catch block when parsing the token reply throws.
	 */
	private void showFailDialog() {
		final DialogSingleButtonMesg dialog = DialogSingleButtonMesg.createDialogConfig();
		dialog.showDialog(WXEntryActivity.this, "跳转微信失败", "请手动打开微信->通讯录->公众号->\"+\"，搜索\"IPCAM\"进行关注。",WXEntryActivity.this.getString(R.string.ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismissDialog();
				finish();
			}
		});
	}

	/**
	 * Created on the main thread, so handleMessage runs on that thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Object object = null;
			switch (msg.what) {
			case tokenWhat:
				object = msg.obj;
				if (object != null) {
					Log.i("aaaa", "tokenobject received");
					try {
						// Example: a reply with a "data" object holding "access_token" reaches the
						// send step; a reply without "data" shows the dialog instead.
						Map<String, Object> root = new Gson().fromJson(
								object.toString(),
								new TypeToken<Map<String, Object>>() {
								}.getType());
						if (root.containsKey("data")
								&& root.get("data") != null) {
							Map<String, Object> data = new Gson()
									.fromJson(
											root.get("data")
													.toString(),
											new TypeToken<Map<String, Object>>() {
											}.getType());
							// Without an access_token key the activity closes without showing any
							// dialog.
							if (data.containsKey("access_token")) {

								String access_token = (String) data
										.get("access_token");
								String json = new Gson().toJson(subscribeData);
								Map<String, String> mapUrl = new java.util.HashMap<String, String>();
								// The token goes into the query string; the JSON body travels
								// under the "json" key.
								mapUrl.put("url", String.format("https://api.weixin.qq.com/cgi-bin/message/template/subscribe?access_token=%s",
														access_token));
								mapUrl.put("json", json);
								new HttpSyncPostUtil(handler, wxMessageWhat).execute(mapUrl);
								Log.i("aaaa", "sendmsg param:" + json);
								Log.i("aaaa", "subscribe token received");
								// The activity finishes right after starting the send, without
								// waiting for its reply.
								finish();
							} else {
								finish();
							}
						}else {
							// Reached when "data" is absent or null.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									final DialogSingleButtonMesg dialog = DialogSingleButtonMesg.createDialogConfig();
									dialog.showDialog(WXEntryActivity.this, "跳转微信失败", "请手动打开微信->通讯录->公众号->\"+\"，搜索\"IPCAM\"进行关注。",WXEntryActivity.this.getString(R.string.ok), new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											dialog.dismissDialog();
											finish();
										}
									});
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception while parsing or casting the token reply ends here.
						showFailDialog();
					}
				}else {
					// A null reply body means the token request produced nothing.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							final DialogSingleButtonMesg dialog = DialogSingleButtonMesg.createDialogConfig();
							dialog.showDialog(WXEntryActivity.this, "跳转微信失败", "请手动打开微信->通讯录->公众号->\"+\"，搜索\"IPCAM\"进行关注。",WXEntryActivity.this.getString(R.string.ok), new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismissDialog();
									finish();
								}
							});
						}
					});
				}
				break;
			// The send reply is only logged; success or failure does not change what the user
			// sees.
			case wxMessageWhat:
				object = msg.obj;
				if(object != null){
					Log.i("aaaa", "wxmsgobject:" + object.toString());
				}
				break;
			default:
				break;
			}
		}

	};
}

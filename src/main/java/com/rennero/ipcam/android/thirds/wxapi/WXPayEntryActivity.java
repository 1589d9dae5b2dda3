/*
 * Shows the outcome of a WeChat payment by asking the server for the order's state. onCreate
 * inflates the result layout and hands the intent to the SDK. For a pay response, onResp shows a
 * failure message and closes, or it calls queryOrder. queryOrder posts the stored order number and
 * token to the order-info endpoint, and MyHandler receives the reply as message 1. On state 1 the
 * handler fills the views and sends a cloud-status command. On state 0 it queries again every 2
 * seconds until the third such reply, which shows failure. queryOrder creates loadingDialog once,
 * and a result, an empty order number or onDestroy dismisses it.
 */
package com.rennero.ipcam.android.thirds.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.freeman.ipcam.lib.control.CMD_Head;
import com.freeman.ipcam.lib.control.IpCamManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.beans_new.GsonResultBeanForPc;
import com.rennero.ipcam.android.beans_new.RecordSuitOrderDto;
import com.rennero.ipcam.android.notifications.gcm.QuickstartPreferences;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;

import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.commutil.CommUtil;

import com.rennero.ipcam.android.p2p_cmd.IoCmd;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "WXPayEntryActivity";
	
    private IWXAPI api;
		
	private TextView priceView;
	private TextView orderNoView;
	private TextView retainView;
	private TextView statusView;
	private TextView statusDescView;
	private ImageView closeView;
	private ImageView statusIcon;
	private LinearLayout closeLayout;
	
	private ProgressDialogMesg loadingDialog = null;
	
	/**
	 * Built on the main thread during field setup, so replies and delayed retries run on the main
	 * looper.
	 */
	private MyHandler handler = new MyHandler(this);
	
	/**
	 * Counts state-0 replies: after the first and second a retry is scheduled, and the third shows
	 * failure, so at most three queries run.
	 */
	private int retryCount = 0;
	private void queryOrder(){
		// Created only on the first call, so retries reuse the same dialog instead of stacking new
		// ones.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialogMesg(this, this.getString(R.string.query_order_message), true);
			loadingDialog.show();
		}
		
		// With an empty stored order number no request is sent and the views keep their layout
		// defaults.
		String orderNo = CommUtil.getValueForString(WXPayEntryActivity.this, "mall_order_no", "");
		if (!TextUtils.isEmpty(orderNo)) {
			
			Map<String, String> maps = new HashMap<>();
			maps.put("token", Util.getSharedPre(WXPayEntryActivity.this, "token"));
			maps.put("orderNo", orderNo);
			
			Map<String, String> params = new HashMap<>();
			params.put("url", HttpConfig.API_MALL_ORDER_INFO);
			// Message code 1 matches the only case MyHandler handles.
			HttpSyncPostUtil task = new HttpSyncPostUtil(handler, 1);
			task.execute(params,maps);
		}else {
			Log.i("handleMessage", "orderno is empty");
			dismissLoading();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  	setContentView(R.layout.activity_wx_pay_result);
	  	
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    	// The views below are assigned after this call, but the handler reads them only when a
    	// message is delivered, which is after onCreate returns.
    	api.handleIntent(getIntent(), this);
    	
    	closeView = (ImageView) findViewById(R.id.pay_close);
    	TextView titleView = (TextView) findViewById(R.id.pay_title);
    	priceView = (TextView) findViewById(R.id.pay_price);
    	orderNoView = (TextView) findViewById(R.id.pay_orderno);
    	retainView = (TextView) findViewById(R.id.pay_retain);
    	closeLayout = (LinearLayout) findViewById(R.id.paylayout_close);
    	statusIcon = (ImageView) findViewById(R.id.paystatus_icon);
    	statusView = (TextView) findViewById(R.id.paystatus_view);
    	statusDescView = (TextView) findViewById(R.id.statusDescView);
    	
    	closeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
    	
    	closeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops pending delayed retries so queryOrder is not called after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		dismissLoading();
	}

	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Clearing the field lets a later queryOrder create a fresh dialog.
			loadingDialog = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode+"----"+resp.transaction);
		// Responses of other types leave the activity open with the empty result layout.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// An errCode of 0 means the SDK reports success; the server order state still decides
			// what is shown.
			if (resp.errCode == 0) {
				// confirm the order state with the server before unlocking the paid feature
				queryOrder();
			}else {
				IoCmd.showMesg(WXPayEntryActivity.this, "支付失败");
				finish();
			}
		}
	}		
	
	/**
	 * Static and holding only a weak reference, so a pending delayed retry does not keep a
	 * finished activity alive; messages are dropped once it is collected.
	 */
	private static class MyHandler extends Handler {

		private final WeakReference activityRef;
		
		public MyHandler(WXPayEntryActivity activity) {
			activityRef = new WeakReference(activity);
		}
		
		
		
		@Override
		public void handleMessage(Message msg) {
			
			final  WXPayEntryActivity activity = (WXPayEntryActivity) activityRef.get();
			if (activity == null) {
				return;
			}
			
			switch (msg.what) {
			case 1:
				Log.i("handleMessage", "ret = " + msg.obj);
				if (msg.obj != null) {
					
					GsonResultBeanForPc<RecordSuitOrderDto> ret = new Gson().fromJson(
							msg.obj.toString(),
							new TypeToken<GsonResultBeanForPc<RecordSuitOrderDto>>(){}.getType());
					
					// A null result or a non-zero code skips all view updates and just dismisses
					// the dialog below.
					if (ret != null && ret.getCode() == 0) {
						RecordSuitOrderDto order = (RecordSuitOrderDto) ret.getData();
						if (order != null) {
							if (order.getState() == 1) {
								//支付成功
								activity.priceView.setText("¥"+order.getPrice());
								activity.orderNoView.setText(order.getOrderNo());
								activity.retainView.setText(order.getRetain1());
								
								activity.statusIcon.setImageResource(R.drawable.pay_success);
								activity.statusView.setText("支付成功");
								
								// After a confirmed payment, a cloud-status request is sent to the
								// device in Util.wxpaydid and the host list is refreshed.
								byte[] body = IoCmd.SMsgIoctrlGetCloudStatusReq.createBuff(0, 0);
								CMD_Head head = new CMD_Head(Util.wxpaydid, 0, 33144, body);
								IpCamManager.getInstance().sendCmd(head);

								QuickstartPreferences.getInstance().refreshhostlist();
								
								if (activity.loadingDialog != null) {
									activity.loadingDialog.dismiss();
									activity.loadingDialog = null;
								}
								
							}else if (order.getState() == 0) {
								// Example: the first two state-0 replies raise the count to 1 and
								// 2 and post a retry; the third reaches 3 and shows failure.
								activity.retryCount++;
								if (activity.retryCount >= 3) {
									activity.priceView.setText("¥"+order.getPrice());
									activity.orderNoView.setText(order.getOrderNo());
									activity.retainView.setVisibility(View.GONE);
									
									activity.statusIcon.setImageResource(R.drawable.pay_failure);
									activity.statusView.setText("支付失败");
									
									if (activity.loadingDialog != null) {
										activity.loadingDialog.dismiss();
										activity.loadingDialog = null;
									}
									
									// Clears any queued retry so no further query follows the
									// failure view.
									removeCallbacksAndMessages(null);
									
								}else {
									// order still unpaid: query again later
									postDelayed(new Runnable() {
										
										@Override
										public void run() {
											activity.queryOrder();
										}
									}, 2000L);
									// Returning here skips dismissLoading, so the dialog stays
									// visible while the retry waits.
									return;
								}
								
								
							}
							
						}
						
					}
				}
				// Reached after success, after failure, for any other state, or for a null body;
				// it is harmless when the dialog is already gone.
				activity.dismissLoading();
				break;

			default:
				break;
			}
		
		}
	}
	
}

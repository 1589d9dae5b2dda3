/*
 * Shows the result of a purchase after payment, using a result code passed in the launching
 * Intent. onCreate sets up two close controls and calls bindView, which either shows a message
 * through IoCmd.showMesg or calls getOrderInfo. getOrderInfo posts the saved order number and
 * token to the order-info API. The reply comes back on MyHandler, which fills the views when the
 * order has succeeded and queries again every 2 seconds while it is pending. The progress dialog
 * and retry_cnt are shared by the activity and the handler, and onDestroy drops any queued
 * re-query.
 */
package com.rennero.ipcam.android.cloudstorage;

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

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.GsonResultBeanForPc;
import com.rennero.ipcam.android.beans_new.RecordSuitOrderDto;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class CloudStoragePayResultActivity extends AppCompatActivity {
    private ImageView iv_menu;
    private ProgressDialogMesg progress_dialog=null;
    private TextView tv_price;
    private TextView tv_order_no;
    private TextView tv_buy_desc;
    private ImageView iv_buy_icon;
    private TextView tv_buy_ret;
    private TextView tv_out_trade_no;
    private LinearLayout ll_back;
    /**
     * Static handler that holds the activity only through a WeakReference, so handleMessage does
     * nothing once that reference has been cleared.
     */
    private MyHandler myHandler = new MyHandler(this);
    /**
     * Counts pending (state 0) replies across all re-queries and is never reset here, so polling
     * stops on the third pending reply: query, reply 1 queries again after 2 s, reply 2 queries
     * again, and reply 3 shows the failure view, three queries in all.
     */
    private int retry_cnt=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_storage_pay_result);

        iv_menu = findViewById(R.id.iv_menu);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_price = findViewById(R.id.tv_price);
        tv_order_no = findViewById(R.id.tv_order_no);
        tv_out_trade_no = findViewById(R.id.tv_out_trade_no);
        ll_back = findViewById(R.id.ll_back);
        iv_buy_icon = findViewById(R.id.iv_buy_icon);
        tv_buy_ret = findViewById(R.id.tv_buy_ret);
        tv_buy_desc = findViewById(R.id.tv_buy_desc);
        // Both the menu icon and the back row only finish the activity, and no result is set for
        // the caller.
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloudStoragePayResultActivity.this.finish();
            }
        });
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloudStoragePayResultActivity.this.finish();
            }
        });
        // Runs last so that every view field is assigned before a query can start, because the
        // handler later writes its reply into those fields.
        bindView();
    }
    private void bindView() {
        Intent data = getIntent();
        if(data!=null){
            // A missing Intent or an empty resultCode leaves the default layout on screen, with no
            // dialog and no query.
            String retCode = data.getStringExtra("resultCode");
            if(!TextUtils.isEmpty(retCode)){
                // Codes 9000, 8000 and 4000 all go to the server query, so what the screen shows
                // depends on the order state in the reply, not on the code itself. 5000, 6001 and
                // 6002 only show a message (duplicate request, payment cancelled, network error),
                // and any other code does nothing.
                if("9000".equals(retCode)||"8000".equals(retCode)||"4000".equals(retCode)){
                    getOrderInfo();
                }else if("5000".equals(retCode)){
                    IoCmd.showMesg(this,"重复请求");
                }else if("6001".equals(retCode)){
                    IoCmd.showMesg(this,"您已取消支付");
                }else if("6002".equals(retCode)){
                    IoCmd.showMesg(this,"网络连接出错");
                }
            }
        }
    }
    private void getOrderInfo() {
        // A dialog is created only when none is open, so the delayed re-queries reuse the dialog
        // from the first query and keep it showing for the whole polling run.
        if(progress_dialog==null) {
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), true);
            progress_dialog.show();
        }
        // When the order number is empty, no request is sent, the case is logged and the dialog
        // is closed.
        String orderno = CommUtil.getValueForString(this,"mall_order_no","");
        if(!TextUtils.isEmpty(orderno)){
            Map<String, String> mapParams = new HashMap<>();
            mapParams.put("token", Util.getSharedPre(this,"token"));
            mapParams.put("orderNo", orderno);
            Map<String, String> mapUrl = new HashMap<>();
            mapUrl.put("url",HttpConfig.API_MALL_ORDER_INFO);
            // Replies are handled by myHandler, which acts only on messages whose what is 1,
            // logging msg.obj and parsing it as the order JSON.
            HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(myHandler, 1);
            httpLoginPost.execute(mapUrl,mapParams);
        }else {
            Log.i("handleMessage","orderno is empty");
            if(progress_dialog!=null){
                progress_dialog.dismiss();
                progress_dialog = null;
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the queue cancels a pending 2-second re-query, so getOrderInfo is not called
        // after the activity is destroyed.
        myHandler.removeCallbacksAndMessages(null);
        // The dialog is dismissed here because a reply that would have closed it is no longer
        // handled.
        if (progress_dialog != null) {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
    }
    private static class MyHandler extends Handler {
        private final WeakReference<CloudStoragePayResultActivity> mActivity;
        public MyHandler(CloudStoragePayResultActivity activity) {
            mActivity = new WeakReference<CloudStoragePayResultActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            CloudStoragePayResultActivity activity = mActivity.get();
            if(activity != null) {
                switch (msg.what) {
                    case 1: {
                        Log.i("handleMessage","ret = "+msg.obj);
                        GsonResultBeanForPc<RecordSuitOrderDto> gsonResultBean = null;
                        if (msg.obj != null) {
                            // The TypeToken keeps the generic RecordSuitOrderDto type, so getData
                            // returns that type rather than a generic map.
                            gsonResultBean = new Gson().fromJson(msg.obj.toString(),new TypeToken<GsonResultBeanForPc<RecordSuitOrderDto>>(){}.getType());
                            // Only code 0 with non-null data is shown. State 1 means success,
                            // state 0 is polled again, and other states only close the dialog.
                            if(gsonResultBean!=null&&gsonResultBean.getCode()==0){
                                RecordSuitOrderDto recordSuitOrderDto = gsonResultBean.getData();
                                if(recordSuitOrderDto!=null){
                                    if(recordSuitOrderDto.getState()==1){
                                        // The price is shown as the yuan sign followed by the
                                        // price value's string form, and retain1 fills the
                                        // out-trade-number view.
                                        activity.tv_price.setText("¥"+recordSuitOrderDto.getPrice());
                                        activity.tv_order_no.setText(recordSuitOrderDto.getOrderNo());
                                        activity.tv_out_trade_no.setText(recordSuitOrderDto.getRetain1());
                                        activity.iv_buy_icon.setImageResource(R.mipmap.buy_success);
                                        activity.tv_buy_ret.setText("购买成功");
                                        activity.tv_buy_desc.setText("请在购买列表中选择需要使用的套餐");
                                        if(activity.progress_dialog!=null){
                                            activity.progress_dialog.dismiss();
                                            activity.progress_dialog = null;
                                        }
                                    }else if(recordSuitOrderDto.getState()==0) {
                                        // 订单未完成时最多重试三次查询
                                        activity.retry_cnt++;
                                        // On the third pending reply this shows the failure view
                                        // with price and order number, hides the out-trade-number
                                        // row, and clears queued messages before leaving the
                                        // switch.
                                        if(activity.retry_cnt>=3){
                                            activity.tv_price.setText("¥"+recordSuitOrderDto.getPrice());
                                            activity.tv_order_no.setText(recordSuitOrderDto.getOrderNo());
                                            activity.tv_out_trade_no.setVisibility(View.GONE);
                                            activity.iv_buy_icon.setImageResource(R.mipmap.buy_failed);
                                            activity.tv_buy_ret.setText("购买失败");
                                            activity.tv_buy_desc.setText("如需要，请拨打客服电话：400-0000000");
                                            if(activity.progress_dialog!=null){
                                                activity.progress_dialog.dismiss();
                                                activity.progress_dialog = null;
                                            }
                                            removeCallbacksAndMessages(null);
                                            break;
                                        }
                                        // The break below skips the dismissal at the end of the
                                        // case, so the dialog stays open during the 2-second wait
                                        // and the next getOrderInfo reuses it.
                                        postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.getOrderInfo();
                                            }
                                        },2000);
                                        break;
                                    }
                                }
                            }
                        }
                        // This is reached for a null body, a null or non-zero-code result, null
                        // data, state 1 (dialog already gone) and any state other than 0 or 1, so
                        // each of these cases ends with no dialog.
                        if(activity.progress_dialog!=null){
                            activity.progress_dialog.dismiss();
                            activity.progress_dialog = null;
                        }
                    }
                    break;
                }
            }
        }
    }
}

/*
 * Fetches a share signature from the server for one device, then builds a JSON payload from the
 * device identity, access level, request time, current user id, signature, password and name,
 * encrypts it with AESUtil and shows it as a QR image. getSign starts the cycle on every onResume
 * and on each refresh tap, and HttpSyncPostUtil hands the response to mHandler under
 * req_qrcode_share. After each QR is shown, tickRunnable counts down once per second on the same
 * handler, with the refresh button disabled until it reaches zero. The time, cnt, progress_dialog
 * and qrcodeBitmap fields are shared between the request, the handler and the countdown, and
 * release stops the countdown and recycles the bitmap when the screen is left.
 */
package com.rennero.ipcam.android.device.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogSingleButtonMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.httpResultBean;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.httputil.AESUtil;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.util.HashMap;
import java.util.Map;

public class DeviceShareQrcodeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Countdown length in ticks of 1000 ms, so 300 keeps the refresh button disabled for about
     * five minutes after each QR is shown.
     */
    private  final  static int REFRESH_TIME= 300;


    private String DID;
    private String deviceId;
    private  int access;
    /**
     * Set in getSign just before the request and put unchanged into the QR payload, so the request
     * and the payload carry the same value; it stays 0 until the first request.
     */
    private long time=0;
    private  String name;
    private  String pwd;

    private ImageView iv_qrcode;
    private TextView tv_title;
    private TextView btn_refresh_qrcode;

    /**
     * Static, so one bitmap is shared by every instance of this activity; release recycles it.
     */
    private  static  Bitmap qrcodeBitmap;

    private ProgressDialogMesg progress_dialog = null;

    /**
     * Seconds left in the countdown; reset to REFRESH_TIME each time a new QR is displayed.
     */
    private int cnt =REFRESH_TIME;

    /**
     * Passed to HttpSyncPostUtil so the sign response reaches mHandler under this case.
     */
    private static final int req_qrcode_share = 0;
    /**
     * Runs on the main looper, so both the HTTP result and the countdown ticks touch views on the
     * UI thread; every path except the success one dismisses the progress dialog itself.
     */
    private  Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case req_qrcode_share:

                    // A null result object is handled like a network error in the outer else
                    // branch.
                    if (msg.obj != null) {
                        Gson gson = new Gson();
                        // The response body is parsed as a result whose data field holds the sign
                        // string on success.
                        httpResultBean<String> result = gson.fromJson(msg.obj.toString(),
                                new TypeToken<httpResultBean<String>>() {
                                }.getType());

                        if (result != null) {

                            // Status "0" is the only path that builds a QR; "-3" and any other
                            // status fall to the branches below.
                            if ("0".equals(result.getStatus())) {
                                String sign = result.getData();
                                Log.i("aaaaaa", "-----access"+access);
                                JsonObject jsonObject = new JsonObject();
                                // type is always 0 in the payload built here.
                                jsonObject.addProperty("type", 0);
                                jsonObject.addProperty("did", DID);
                                jsonObject.addProperty("deviceId", deviceId);
                                jsonObject.addProperty("access", access);
                                jsonObject.addProperty("time", time);
                                jsonObject.addProperty("masterId", Util.user_id);
                                jsonObject.addProperty("sign", sign);
                                jsonObject.addProperty("pwd", pwd);
                                jsonObject.addProperty("name", name);
                                String qrContent = jsonObject.toString();

                                // The encrypted text, not the plain JSON, is what gets encoded
                                // into the QR image.
                                String encodestr = AESUtil.encryptData(qrContent);

                                if (!TextUtils.isEmpty(qrContent)) {
                                    // Encoding runs off the main thread and hands the finished
                                    // bitmap back through runOnUiThread, since views may only be
                                    // changed on the UI thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i("input_account", Thread.currentThread().getName()+"--aaaa name");
                                            // The 200 dp size is converted to pixels for this
                                            // screen, e.g. 600 px at density 3.0.
                                            qrcodeBitmap = QRCodeEncoder.syncEncodeQRCode(encodestr, BGAQRCodeUtil.dp2px(DeviceShareQrcodeActivity.this, 200), Color.BLACK);
                                            if (qrcodeBitmap != null) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        iv_qrcode.setImageBitmap(qrcodeBitmap);
                                                        // The spinner is dismissed only once the image is
                                                        // ready, so it covers both the request and the
                                                        // encoding.
                                                        if (progress_dialog != null) {
                                                            progress_dialog.dismiss();
                                                            progress_dialog = null;
                                                        }
                                                        // onResume can produce a new QR while an earlier
                                                        // countdown is still posted, so the pending tick is
                                                        // removed first to keep a single countdown running.
                                                        mHandler.removeCallbacks(tickRunnable);
                                                        // Until the countdown ends the button has no icon,
                                                        // the dimmer text colour and normal weight.
                                                        btn_refresh_qrcode.setEnabled(false);
                                                        btn_refresh_qrcode.setCompoundDrawablesRelative(null, null, null, null);
                                                        btn_refresh_qrcode.setTextColor(getColor(R.color.color_text_2));
                                                        btn_refresh_qrcode.getPaint().setFakeBoldText(false);
                                                        cnt = REFRESH_TIME;
                                                        // The first tick comes one second later and shows
                                                        // 299s.
                                                        mHandler.postDelayed(tickRunnable, 1000);

                                                    }
                                                });
                                            }
                                        }
                                    }).start();
                                }


                            } else if ("-3".equals(result.getStatus())) {
                                // The progress dialog is closed before the P2P link is dropped and
                                // the dialog is shown.
                                if (progress_dialog != null) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }

                                //主动断开P2P连接
                                HostFragment.disConnectDev();

                                //token失效 显示弹窗 点击一次进入登录界面
                                final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                dialogSingleButtonMesg.showDialog(DeviceShareQrcodeActivity.this, getString(R.string.dialog_hint), getString(R.string.the_token_overdue_invalid), getString(R.string.recode_setting_off), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogSingleButtonMesg.dismissDialog();
                                        // Logout runs only after the dialog's single button is
                                        // tapped.
                                        Util.logout(DeviceShareQrcodeActivity.this,mHandler,10000);

                                    }
                                });


                            } else {
                                // Any other status shows the server's error text.
                                if (progress_dialog != null) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                                IoCmd.showMesg(DeviceShareQrcodeActivity.this, result.getError());
                            }
                        } else {
                            // A body that parses to null is reported as a network error.
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            IoCmd.showMesg(DeviceShareQrcodeActivity.this, getString(R.string.net_work_err));
                        }
                    } else {
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        IoCmd.showMesg(DeviceShareQrcodeActivity.this, getString(R.string.net_work_err));
                    }

                    break;
            }
        }
    };

    /**
     * Trace from cnt 300: the first run makes it 299, reposts itself and shows the seconds; on the
     * 300th run cnt hits 0, so it stops reposting, enables the button and restores plain text,
     * bold weight, colour and the refresh icon.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {

            cnt--;
            if (cnt > 0) {
                mHandler.postDelayed(this, 1000);
                btn_refresh_qrcode.setText(getText(R.string.share_code_refresh) + "(" + cnt + "s)");
            } else {
                mHandler.removeCallbacks(this);
                btn_refresh_qrcode.setEnabled(true);
                btn_refresh_qrcode.setText(getText(R.string.share_code_refresh));
                btn_refresh_qrcode.setTextColor(getColor(R.color.color_text_64));
                btn_refresh_qrcode.getPaint().setFakeBoldText(true);
                Util.setTextViewRightImage(DeviceShareQrcodeActivity.this, btn_refresh_qrcode, R.mipmap.add_refresh_icon);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_share_qrcode);
        // Keeps the display from sleeping while the code is on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initToolbar();
        initView();
        // Extras are read after the views are set up; a missing extra leaves its string null and
        // access 0, and those values go into both the request and the payload.
        Intent intent =getIntent();
        if(intent!=null){
            DID = intent.getStringExtra("_did");
            deviceId = intent.getStringExtra("deviceId");
            pwd = intent.getStringExtra("dev_pwd");
            access=intent.getIntExtra("access",0);
            name=intent.getStringExtra("name");
        }



    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate gives a fresh sign and QR each time the activity
        // returns to the foreground.
        getSign();
    }

    private void initView() {
        iv_qrcode = findViewById(R.id.iv_qrcode);
        btn_refresh_qrcode = findViewById(R.id.btn_refresh_qrcode);
        // The button starts disabled; only the end of a countdown enables it.
        btn_refresh_qrcode.setEnabled(false);
        btn_refresh_qrcode.setOnClickListener(this);

    }

    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.share_facetoface));
        toolbar.setTitle(""); //去掉原有android标题
        setSupportActionBar(toolbar); //实际上就是去替代标题栏
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title); //设置左上角返回图标
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // release runs before finish and again from onDestroy; the isRecycled check makes
                // the second call harmless.
                release();
                finish();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }

    private void release() {
        if (qrcodeBitmap != null && !qrcodeBitmap.isRecycled()) {
            qrcodeBitmap.recycle();
        }
        mHandler.removeCallbacks(tickRunnable);

    }


    /**
     * Each call opens a new progress dialog that mHandler later dismisses, and sends the token,
     * device ids, access and time to the sign endpoint.
     */
    private void getSign() {
        progress_dialog = new ProgressDialogMesg(this);
        progress_dialog.show();
        // Captured once per request so the payload built in mHandler reuses exactly this value.
        time = System.currentTimeMillis();
        Map<String, String> mapParams = new HashMap();
        // The login token comes from shared preferences.
        mapParams.put("token", Util.getSharedPre(this, "token"));
        mapParams.put("did", DID);
        mapParams.put("deviceId", deviceId);
        mapParams.put("access", String.valueOf(access));
        mapParams.put("time", String.valueOf(time));


        Map<String, String> mapUrl = new HashMap<>();
        mapUrl.put("url", HttpConfig.API_DEV_SHARE_SIGN_URL);
        // The post runs asynchronously and its result arrives in mHandler with what set to
        // req_qrcode_share.
        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, req_qrcode_share);
        httpLoginPost.execute(mapUrl, mapParams);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Reached only while the button is enabled, which is after a countdown has finished.
            case R.id.btn_refresh_qrcode:
                getSign();
                break;
            default:
                break;
        }
    }

}

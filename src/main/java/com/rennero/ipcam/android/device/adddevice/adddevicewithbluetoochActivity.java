/*
 * Guides the user through putting a Bluetooth LE camera onto Wi-Fi, then posts it to the
 * add-device HTTP endpoint and returns its details to the caller through setResult. A delayed LE
 * scan lists devices whose names start with "JKYAIPC" and contain "_". Tapping one opens a GATT
 * connection and starts a 90-second countdown. The GATT callbacks then chain an MTU request,
 * service discovery, enabling notifications and writing a Wi-Fi request built from the "ssid" and
 * "pwd" intent extras. The device's reply carries its id, which leads either to an HTTP add
 * handled in webHandler or to a local update for a device already listed, and both paths end in
 * goDevList. The countdown, the Bluetooth callbacks and the HTTP handler share connect_bean,
 * isconfigok and config_status.
 */
package com.rennero.ipcam.android.device.adddevice;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.AddHostAdapter;
import com.rennero.ipcam.android.adapters_new.DialogSingleButtonMesg;
import com.rennero.ipcam.android.beans_new.BluetoothBean;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.beans_new.httpResultBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DataTransUtil;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.httputil.AESUtil;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;
import com.king.view.circleprogressview.CircleProgressView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

/**
 * GATT callbacks arrive off the main thread, so every view change they make goes through
 * runOnUiThread. mHandler and webHandler both run on the main looper, which also runs the
 * countdown, the delayed scan start and the delayed result delivery.
 */
public class adddevicewithbluetoochActivity  extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView tv_title;
    private ImageView iv_refresh_network;
    private RelativeLayout rl_bluetooch_connect;
    private TextView tv_cancel;
    /**
     * Devices found by the scan, at most one entry per Bluetooth address; the list is handed to
     * the adapter with notifyall after each addition.
     */
    private List<BluetoothBean> mFoundDevicesList = new ArrayList<>();
    private AddHostAdapter adapter;

    private ListView ls_add_host;
    /**
     * Wi-Fi credentials taken from the launching intent; they go into the request written to the
     * device, and getStringExtra leaves them null when the extras are missing.
     */
    private String ssid = "";
    private String pwd = "";
    /**
     * These three values are msg.what codes that route HttpSyncPostUtil replies inside webHandler.
     * REQUEST_ENABLE_BT shares the value 1 with req_add_host but only travels through
     * onActivityResult.
     */
    private final int req_edit_pwd = 2;
    private final int req_add_host = 1;
    private final int req_mapping = 3;
    /**
     * Set to 1 when GATT connects; the countdown marks the connect step as failed only while this
     * is still 0.
     */
    private int config_status = 0;// 0.connect, 1.wifi config
    private final int REQUEST_ENABLE_BT = 1;
    private BluetoothAdapter mBluetoothAdapter;

    private ImageView anni_connect,anni_config,anni_bind;
    private ImageView search_loading;
    private  CircleProgressView cpv;
    private Handler mHandler = new Handler();
    /**
     * Countdown state: progress counts one-second ticks from 0 and the label shows max - progress,
     * so with max 90 the label runs from 90 down to 0 and the timeout branch runs on the tick
     * where progress is 91.
     */
    private int progress = 0,max = 90;
    /**
     * Set once the flow reaches an end that the countdown must not report as a failure: a server
     * reply to the add request, a known device handled locally, or the user's cancel.
     */
    private boolean isconfigok = false;
    /**
     * Kept so they can be removed from mHandler: a new countdown replaces a running one, and
     * stopDeviceScan cancels a scan start that has not fired yet.
     */
    private Runnable mCountdown;
    private Runnable mStartScan;
    /**
     * The device the user picked. It carries the open BluetoothGatt and, once the device reports
     * it, the did used by the HTTP steps; GATT callbacks compare their gatt with it so replies
     * from another connection are ignored.
     */
    private BluetoothBean connect_bean = null;
    private BluetoothSocket bluetoothSocket;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooch_wifi_config);
        initToolBar();
        iv_refresh_network = this.findViewById(R.id.iv_refresh_network);
        iv_refresh_network.setOnClickListener(this);
        rl_bluetooch_connect = this.findViewById(R.id.rl_bluetooch_connect);
        rl_bluetooch_connect.setOnClickListener(this);
        tv_cancel = this.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);

        anni_connect = this.findViewById(R.id.anni_connect);
        anni_config = this.findViewById(R.id.anni_config);
        anni_bind = this.findViewById(R.id.anni_bind);
        cpv = this.findViewById(R.id.cpv);
        search_loading = this.findViewById(R.id.anni_search);
        // Starts the search spinner's frame animation, which keeps running while the list fills.
        AnimationDrawable frameAnimation = (AnimationDrawable) search_loading.getDrawable();
        if (frameAnimation != null) {
            frameAnimation.start();
        }
        ls_add_host = this.findViewById(R.id.ls_add_host);
        ssid = getIntent().getStringExtra("ssid");
        pwd = getIntent().getStringExtra("pwd");

        adapter = new AddHostAdapter(this,mFoundDevicesList) {
            @Override
            protected void onItemClickHost(HiWifiSearchResult bean) {

            }

            @Override
            protected void onItemClickBluetooch(BluetoothBean bean) {
                // connect_bean must be set before connectToDevice, because that method stores the
                // new gatt on it.
                connect_bean = bean;
                connectToDevice(bean.getDevice());
                show_config_view();

            }
        };
        ls_add_host.setAdapter(adapter);
        // Either schedules a scan or asks the user to turn Bluetooth on, in which case the flow
        // continues in onActivityResult.
        initializeBluetoothAdapter();
        setupBackInterceptor();

    }




    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onDestroy() {
        stopDeviceScan();
        disconnect();
        // Drops every task still pending on mHandler: countdown ticks, a delayed scan start,
        // discovery retries and a scheduled finish from goDevList.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

    /**
     * On RESULT_OK the scan starts just as it does on a launch with Bluetooth already on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finish if the user chose not to enable Bluetooth.
        if (requestCode == REQUEST_ENABLE_BT) {
            if(resultCode == Activity.RESULT_OK) {
                startDeviceScan();
            }else{
                finish();
            }
        }

    }

    /**
     * Shared exit for the toolbar, the back press and the failure paths; it stops scanning and
     * disconnects before finishing, so the scan and the connection end with the screen.
     */
    private void back(){
        stopDeviceScan();
        disconnect();
        finish();
    }
    /**
     * Sends the system back gesture through back() rather than a plain finish.
     */
    private void setupBackInterceptor() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                back();
            }
        });
    }
    private void initToolBar() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        tv_title = this.findViewById(R.id.tv_title);
        tv_title.setText(R.string.wifi_setup_device);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

    }


    /**
     * Ends the flow with a result. Scanning and the connection stop at once; after a delay the
     * device fields are put under the shown keys in the result intent and the activity finishes. A
     * negative db_id, which the path for an already-listed device passes, waits 1500 ms; any other
     * id waits 1000 ms.
     */
    private void goDevList(final long db_id, final String did, final String pwd, String name,String type,String remoteid,int shareId,String suitState,String bucketName,String cloudswitch,String aiSuit) {
        Log.i("aaaa","ble--->>>Result");
        stopDeviceScan();
        disconnect();
        mHandler.postDelayed(()->{
            Bundle extras = new Bundle();
            extras.putLong("db_id",db_id);
            extras.putString("did", did);
            extras.putString("dev_name",name);
            extras.putString("dev_pwd", pwd);
            extras.putString("type", type);
            extras.putString("remoteid", remoteid);
            extras.putInt("shareId",shareId);
            extras.putString("suitState",suitState);
            extras.putString("bucketName",bucketName);
            extras.putString("cloudswitch",cloudswitch);
            extras.putString("aiSuit",aiSuit);
            Intent intent = new Intent();
            intent.putExtras(extras);
            // Set result data
            setResult(RESULT_OK, intent);
            // Finish the activity
            finish();

        },db_id < 0L ? 1500 : 1000 );

    }
    /**
     * Resets the three step icons and the countdown for a new connection attempt, and removes any
     * earlier countdown so a second tap does not run two timers. Each tick updates the ring and
     * reposts itself a second later until progress passes max or isconfigok turns true.
     */
    private void show_config_view(){
        config_status = 0;
        progress = 0;
        isconfigok = false;
        rl_bluetooch_connect.setVisibility(View.VISIBLE);
        anni_connect.setImageResource(R.drawable.animation_loading);
        AnimationDrawable frameAnimation = (AnimationDrawable) anni_connect.getDrawable();
        if (frameAnimation != null) {
            frameAnimation.start();
        }
        anni_config.setImageResource(R.color.white);
        anni_bind.setImageResource(R.color.white);
        if (mCountdown != null) mHandler.removeCallbacks(mCountdown);
        mHandler.postDelayed(mCountdown = new Runnable() {
            @Override
            public void run() {
                cpv.setProgress(progress);
                // Trace with max 90: progress 0 shows 90 and progress 90 shows 0; the run with
                // progress 91 takes the else branch, about 91 seconds after the tap.
                if(progress <= max && !isconfigok){
                    cpv.setLabelText(""+(max-progress));
                    mHandler.postDelayed(this,1000);
                }else{
                    mHandler.removeCallbacks(this);
                    runOnUiThread(()->{
                        if(!isconfigok){
                            if (!isDestroyed()) {
                                IoCmd.showMesg(adddevicewithbluetoochActivity.this, getString(R.string.Configured_fail));
                            }
                            // Only the connect step gets the cancel icon here; once GATT has
                            // connected (config_status 1) the icons are left as they are.
                            switch (config_status){
                                case 0:
                                    Drawable currentDrawable = anni_connect.getDrawable();
                                    if (currentDrawable instanceof AnimationDrawable) {
                                        AnimationDrawable animation = (AnimationDrawable) currentDrawable;
                                        if (animation.isRunning()) {
                                            animation.stop();
                                        }
                                        anni_connect.setImageResource(R.mipmap.add_cancel);

                                    }
                                    break;

                            }
                        }
                        Log.i("aaaa","timer ended");
                    });
                }
                progress ++;
            }
        },0);
    }

    /**
     * Stops the frame animation if the view currently shows one; a null view or any other drawable
     * is ignored. startIfAnimation below follows the same rule.
     */
    private void stopIfAnimation(final ImageView iv){
        if(iv == null) return;
        if (iv.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) iv.getDrawable()).stop();
        }
    }

    private void startIfAnimation(final ImageView iv){
        if(iv == null) return;
        if (iv.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) iv.getDrawable()).start();
        }
    }
    /**
     * Posts the device's did and password, each passed through AESUtil.encryptDataweb, with the
     * stored user token to the update-password endpoint. The reply returns to webHandler as
     * req_edit_pwd, where it is not acted on.
     */
    private void editpwd(deviceBean host){

        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("utoken", Util.getSharedPre(this,"token"));
        mapParams.put("did", AESUtil.encryptDataweb(host.did));
        mapParams.put("pwd", AESUtil.encryptDataweb(host.pw));


        Map<String, String> mapUrl = new HashMap<>();
        mapUrl.put("url", HttpConfig.API_DEV_UPDATE_PWD_URL);

        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler,req_edit_pwd);
        httpLoginPost.execute(mapUrl,mapParams);

    }

    /**
     * Registers the push token for connect_bean's did, which must already be set. The reply
     * arrives in webHandler as req_mapping, where a "0" status stores the returned mid under the
     * did + "_m" key.
     */
    private void mapping(){
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("pkgname", this.getPackageName());
        String token = CommUtil.getValueForString(this,"gcm_token","");
        mapParams.put("token", token);

        String os = CommUtil.getValueForString(this,"os","");
        // Nothing is sent unless both the "gcm_token" and "os" preferences are non-empty.
        if(token.length() > 0 && os.length() > 0) {
            Log.i("aaaa", "mapping os:" + os);
            mapParams.put("pkgname", this.getPackageName());
            mapParams.put("token", token);
            mapParams.put("os", os);
            mapParams.put("did", connect_bean.getDid());
            mapParams.put("lang", DateUtils.getLangue(this));
            mapParams.put("imei", Util.getPhoneIMEI(this));
            mapParams.put("devtype", "03");

            Log.i("aaaa", "os:" + os + "--did:" + connect_bean.getDid());
            Map<String, String> mapUrl = new HashMap<>();
            mapUrl.put("url", HttpConfig.API_MAPPING_URL);


            HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler, req_mapping);
            httpLoginPost.execute(mapUrl, mapParams);
        }

    }


    /**
     * Receives HttpSyncPostUtil replies on the main looper, keyed by the request code in msg.what.
     * msg.obj holds the response body, and a null body is treated as a failed request.
     */
    private Handler webHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object object = null;
            String mAddHostCodeError = "1";
            switch (msg.what) {
                case req_add_host:
                    object = msg.obj;
                    if (object != null) {
                        Log.i("aaaa", "req_add_host:"+object.toString());
                        httpResultBean<Map<String, String>> mAddHostResult = null;
                        try {
                            // A Gson parse error is swallowed and leaves the result null, which is
                            // then reported as a failed request.
                            mAddHostResult = new Gson().fromJson(object.toString(), new TypeToken<httpResultBean<Map<String, String>>>() {}.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mAddHostResult == null) {
                            IoCmd.showMesg(adddevicewithbluetoochActivity.this, getString(R.string.http_request_failed));
                            break;
                        }
                        Map<String, String> m = mAddHostResult.getData();
                        mAddHostCodeError = mAddHostResult.getStatus();
                        // Set before the status check, so any server reply stops the countdown,
                        // whether it reports success or an error.
                        isconfigok = true;
                        // Status "0" means the add was accepted; after 1500 ms the device is
                        // stored locally and the result is returned.
                        if ("0".equals(mAddHostCodeError)) {
                            anni_bind.setImageResource(R.mipmap.add_ok);
                            IoCmd.showMesg(adddevicewithbluetoochActivity.this, getString(R.string.add_success));
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The new database row uses type "03", the fixed password and
                                    // the current user id, or 0 when Util.user_id is empty.
                                    long new_db_id = DatabaseHelper.getInstance(adddevicewithbluetoochActivity.this).addDevice("03","AICamera", "888888", connect_bean.getDid(),Util.user_id.length() > 0 ? Integer.parseInt(Util.user_id):0);
                                    // The push mapping and the per-device "_switch" flag are set
                                    // up only for a did that is not yet in HostFragment's host
                                    // list.
                                    if( HostFragment.getHost(connect_bean.getDid()) == null){
                                        mapping();
                                        CommUtil.setValueForInt(adddevicewithbluetoochActivity.this, connect_bean.getDid()+ "_switch",1);
                                    }

                                    String remoteId = "";
                                    int shareId = 0;
                                    String cloudstatus = "";
                                    String bucketName = "";
                                    String cloudswitch = "";
                                    String aistatus = "";
                                    // The server data is optional; without it the remote id and
                                    // cloud fields are returned empty and shareId stays 0. When
                                    // the data is present, "shareId" must be a numeric string, or
                                    // parsing throws.
                                    if (m != null && !m.isEmpty()) {
                                        Log.i("aaaaa","deviceId:"+m.get("deviceId")+"--shareid:"+m.get("shareId"));
                                        remoteId = m.get("deviceId");
                                        shareId = Integer.parseInt(Objects.requireNonNull(m.get("shareId")));
                                        cloudstatus = m.get("suitState");
                                        bucketName = m.get("bucketName");
                                        cloudswitch = m.get("recordSwitch");
                                        aistatus = m.get("aiSuit");
                                        // A host already listed for this did is marked as neither
                                        // a shared nor an AP-mode device.
                                        deviceBean bean = HostFragment.getHost(connect_bean.getDid());
                                        if(bean != null){
                                            bean.isShareDevice = false;
                                            bean.isapmode = false;
                                        }

                                    }
                                    // Clears the share and access preferences for this did so
                                    // earlier values do not carry over to the newly added device.
                                    CommUtil.deleteValueForInt(adddevicewithbluetoochActivity.this,connect_bean.getDid()+"_isShareDevice");
                                    CommUtil.deleteValueForInt(adddevicewithbluetoochActivity.this,connect_bean.getDid()+"_access");
                                    goDevList(new_db_id, connect_bean.getDid(),"888888",CommUtil.getDefaultDevName(),"03",remoteId,shareId,cloudstatus,bucketName,cloudswitch,aistatus);

                                }
                            },1500);

                        } else {
                            // Any nonzero status marks the bind step as failed. Codes -1 to -7
                            // each get their own message or dialog; other codes only change the
                            // icon.
                            stopIfAnimation(anni_bind);
                            anni_bind.setImageResource(R.mipmap.add_cancel);
                            if ("-1".equals(mAddHostCodeError)) {
                                IoCmd.showMesg(adddevicewithbluetoochActivity.this, getString(R.string.platform_error));
                            } else if ("-2".equals(mAddHostCodeError)) {
                                IoCmd.showMesg(adddevicewithbluetoochActivity.this, getString(R.string.did_invalid));
                            } else if ("-3".equals(mAddHostCodeError)) {
                                IoCmd.showMesg(adddevicewithbluetoochActivity.this, getString(R.string.device_name_invalid));
                            } else if ("-4".equals(mAddHostCodeError)) {
                                IoCmd.showMesg(adddevicewithbluetoochActivity.this, getString(R.string.device_password_invalid));
                            } else if ("-5".equals(mAddHostCodeError)) {
                                DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                dialogSingleButtonMesg.showDialog(adddevicewithbluetoochActivity.this, getString(R.string.dialog_hint), getString(R.string.is_added), getString(R.string.recode_setting_off), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogSingleButtonMesg.dismissDialog();
                                    }
                                });

                            } else if ("-6".equals(mAddHostCodeError)) {
                                IoCmd.showMesg(adddevicewithbluetoochActivity.this, getString(R.string.not_login));
                            } else if ("-7".equals(mAddHostCodeError)) {
                                // -7 drops HostFragment's current device connection and logs out
                                // once the user dismisses the dialog.
                                HostFragment.disConnectDev();
                                DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                dialogSingleButtonMesg.showDialog(adddevicewithbluetoochActivity.this, getString(R.string.dialog_hint), getString(R.string.the_token_overdue_invalid), getString(R.string.recode_setting_off), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogSingleButtonMesg.dismissDialog();
                                        Util.logout(adddevicewithbluetoochActivity.this, mHandler, 10000);
                                    }
                                });
                            }
                        }
                    }else{
                        // With no response body, the bind step fails and the screen closes.
                        stopIfAnimation(anni_bind);
                        anni_bind.setImageResource(R.mipmap.add_cancel);
                        IoCmd.showMesg(adddevicewithbluetoochActivity.this, getString(R.string.http_request_failed));
                        back();
                    }
                    break;
                case req_edit_pwd:
                    break;

                case req_mapping:
                    object = msg.obj;
                    if (object != null) {
                        try {
                            JSONObject resJson = new JSONObject(object.toString());
                            if (resJson.has("status")) {
                                String state = resJson.getString("status");
                                // The mid is stored only for a "0" status; a JSON error is printed
                                // and ignored.
                                if (state.length() > 0 && "0".equals(state)) {
                                    String mapping_id = resJson.getString("mid");
                                    Log.i("aaaa", "mid:" + mapping_id);
                                    CommUtil.setValueForString(adddevicewithbluetoochActivity.this,connect_bean.getDid()+"_m",mapping_id);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                default:
            }
        }
    };

    /**
     * Starts scanning only when an adapter exists and is enabled. If it is off, the method asks
     * the user to turn it on and continues in onActivityResult; on Android 12+ that prompt opens
     * only when BLUETOOTH_CONNECT is already granted, otherwise the method returns with nothing
     * shown. With no adapter, a message is shown and no scan runs.
     */
    private void initializeBluetoothAdapter() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            IoCmd.showMesg(adddevicewithbluetoochActivity.this,getString(R.string.wifi_config_bluetooch_not_available));
        } else if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            startDeviceScan();
        }
    }

    /**
     * Keeps only results whose advertised name starts with "JKYAIPC" and contains "_"; for example
     * "JKYAIPC_01" is kept, while "JKYAIPC01" or a null name is dropped. A device whose address is
     * already in mFoundDevicesList is skipped, so repeated advertisements add a single row.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if(result != null){
                // On Android 12+, reading the device name needs BLUETOOTH_CONNECT; without it the
                // result is dropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(adddevicewithbluetoochActivity.this,Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                String device_name = result.getDevice().getName();
                Log.i("aaaa","ScanResult device name:"+device_name);
                String device_add = result.getDevice().getAddress();

                if( device_name != null && device_name.startsWith("JKYAIPC") && device_name.contains("_") ) {
                    boolean isexsit = false;
                    for (BluetoothBean tempdevice : mFoundDevicesList) {
                        if (tempdevice.getDevice().getAddress().equals(result.getDevice().getAddress())) {
                            isexsit = true;
                            break;
                        }
                    }
                    if (!isexsit) {
                        Log.i("aaaa","BluetoothDevice name:"+device_name);
                        BluetoothBean bean = new BluetoothBean(device_name, result.getDevice());
                        mFoundDevicesList.add(bean);
                        adapter.notifyall(mFoundDevicesList);
                    }
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            // Batch results use the same filter, but a missing permission ends the whole batch
            // rather than skipping one entry.
            for (ScanResult result : results) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(adddevicewithbluetoochActivity.this,Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                String device_name = result.getDevice().getName();
                if (device_name != null && device_name.startsWith("JKYAIPC") && device_name.contains("_")) {
                    boolean isexsit = false;
                    for (BluetoothBean tempdevice : mFoundDevicesList) {
                        if (tempdevice.getDevice().getAddress().equals(result.getDevice().getAddress())) {
                            isexsit = true;
                            break;
                        }
                    }
                    if (!isexsit) {
                        Log.i("aaaa", "BluetoothDevice name:" + device_name);
                        BluetoothBean bean = new BluetoothBean(device_name, result.getDevice());
                        mFoundDevicesList.add(bean);
                        adapter.notifyall(mFoundDevicesList);
                    }

                }
                Log.d("aaaa", "Device found: " + result.getDevice().getName() + ", Address: " + result.getDevice().getAddress());
            }
        }

        // A scan failure is only logged, and the list stays as it is.
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.e("aaaa", "Scan failed with error code: " + errorCode);
        }
    };
    // BluetoothGattCallback for handling GATT events
   private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
       // Connection changes drive the step icons. On connect the MTU is raised to 256, and
       // discovery starts from onMtuChanged, so services are looked up only after the MTU exchange
       // answers. On disconnect the gatt is closed and detached from connect_bean, which also
       // stops the discovery retries; unless configuration already succeeded, the connect step
       // shows the cancel icon.
       @Override
       public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
           super.onConnectionStateChange(gatt, status, newState);

           Log.i("aaaa","STATE_CONNECTED status" +status +"--newState:" + newState);
           if (newState == BluetoothProfile.STATE_CONNECTED) {
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                   // Check missing permissions.
                   if (ActivityCompat.checkSelfPermission(adddevicewithbluetoochActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                       IoCmd.showMesg(adddevicewithbluetoochActivity.this,getString(R.string.wifi_config_bluetooch_not_available));
                       return;

                   }
               }
               gatt.requestMtu(256);
               Log.i("aaaa", "gatt.requestMtu(256)");
               // Tells the countdown that the connect step is done, so a later timeout leaves its
               // icon alone.
               config_status = 1;
               runOnUiThread(()-> {
                   stopIfAnimation(anni_connect);
                   anni_connect.setImageResource(R.mipmap.add_ok);
                   anni_config.setImageResource(R.drawable.animation_loading);
                   startIfAnimation(anni_config);
               });


               Log.i("aaaa", "gatt.discoverServices");
           } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
               // Handle disconnection
               gatt.close();
               // Clears the reference only when it is this connection, so the disconnect of an
               // older gatt does not drop a newer one.
               if(connect_bean != null && connect_bean.getGatt() == gatt) connect_bean.setGatt(null);
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       if (!isconfigok) {
                           if (anni_connect != null)
                               anni_connect.setImageResource(R.mipmap.add_cancel);
                       }
                   }
               });

           }
       }

       // Runs in answer to requestMtu from onConnectionStateChange. A failed exchange is only
       // logged, and no discovery starts for that connection.
       @Override
       public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
           if (status == BluetoothGatt.GATT_SUCCESS) {
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                   // Check missing permissions.
                   if (ActivityCompat.checkSelfPermission(adddevicewithbluetoochActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                       return;
                   }
               }
               // Discovery is retried every 500 ms from the main handler while this connection is
               // still the current one.
               if(!gatt.discoverServices()){
                   Log.i("aaaa","discoverServices failed");
                   // The retry calls this same method with the same arguments and stops once
                   // connect_bean no longer holds this gatt.
                   if (connect_bean != null && connect_bean.getGatt() == gatt) mHandler.postDelayed(() -> onMtuChanged(gatt, mtu, status), 500);
               }
               Log.i("aaaa","MTU successfully changed to: " + mtu);
           } else {
               Log.e("aaaa","MTU change failed with status: " + status);
           }
       }

       // Searches each service of the current connection for the write characteristic, chosen by a
       // UUID containing "00002b11" in either case, and for a notify characteristic, which is any
       // other one with PROPERTY_NOTIFY (the last one in a service wins). Notifications are
       // enabled through the CCCD, and the write characteristic is kept for onDescriptorWrite.
       @Override
       public void onServicesDiscovered(BluetoothGatt gatt, int status) {
           Log.i("aaaa", "onServicesDiscovered status:" + status);
           if (status == BluetoothGatt.GATT_SUCCESS) {
               List<BluetoothGattService> services = gatt.getServices();
               for (BluetoothGattService service : services) {
                   // Discovery results for a gatt other than connect_bean's are ignored.
                   if (connect_bean != null && connect_bean.getGatt().equals(gatt)) {

                       // Iterate through characteristics to find the write and notify characteristics
                       BluetoothGattCharacteristic targetWriteChar = null;
                       BluetoothGattCharacteristic targetNotifyChar = null;

                       for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                           Log.i("aaaa", characteristic.getUuid().toString());


                           if (characteristic.getUuid().toString().contains("00002b11") || characteristic.getUuid().toString().contains("00002B11")) {
                               targetWriteChar = characteristic;
                               Log.i("aaaa", "gatt.writeCharacteristic");

                           } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                               targetNotifyChar = characteristic;
                           }
                       }

                       // setCharacteristicNotification only changes delivery on the phone; the
                       // device starts sending once the CCCD descriptor below is written.
                       if (targetNotifyChar != null) {
                           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                               // Check missing permissions.
                               if (ActivityCompat.checkSelfPermission(adddevicewithbluetoochActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                                   return;
                               }
                           }
                           // Enable notifications for the notify characteristic
                           gatt.setCharacteristicNotification(targetNotifyChar, true);
                           // Enable the CCCD (Client Characteristic Configuration Descriptor) to enable notifications
                           BluetoothGattDescriptor descriptor = targetNotifyChar.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")); // CCCD UUID
                           if (descriptor != null) {
                               descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);  // Enable notification
                               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                   // Check missing permissions.
                                   if (ActivityCompat.checkSelfPermission(adddevicewithbluetoochActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                                       return;
                                   }
                               }
                               // The outcome of this write comes back in onDescriptorWrite, which
                               // continues the flow.
                               gatt.writeDescriptor(descriptor);  // Write the descriptor to enable notifications
                               Log.i("aaaa", "Writing CCCD descriptor to enable notification");
                           } else {
                               Log.e("aaaa", "CCCD descriptor not found!");
                           }
                       }
                       // A later service without this characteristic leaves the stored one in
                       // place.
                       if (targetWriteChar != null) {
                           mTargetWriteCharacteristic = targetWriteChar;

                       }
                   }
               }
           }
       }

       // Sends the Wi-Fi request only after notifications are on, so the device's reply arrives
       // through the notification just enabled. IoCmd.wifi_connect_req.create builds the payload
       // from ssid and pwd with the fixed numeric arguments shown. Nothing is sent when no write
       // characteristic was found or the descriptor write failed, and the countdown then runs out.
       @Override
       public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
           super.onDescriptorWrite(gatt, descriptor, status);
           if (status == BluetoothGatt.GATT_SUCCESS) {
               Log.i("aaaa", "Successfully enabled notification via CCCD.");

               if (mTargetWriteCharacteristic != null) {
                   // Send the wifi connect request to the device
                   byte[] data = IoCmd.wifi_connect_req.create((short) 15, (short) 0x84, 30, ssid, pwd);
                   mTargetWriteCharacteristic.setValue(data);

                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                       // Check missing permissions.
                       if (ActivityCompat.checkSelfPermission(adddevicewithbluetoochActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                           return;
                       }
                   }
                   gatt.writeCharacteristic(mTargetWriteCharacteristic);
                   Log.i("aaaa", "Trigger command sent after notification enabled.");
               }
           } else {
               Log.e("aaaa", "Failed to write CCCD descriptor: " + status);
           }
       }

       // Parses the device's reply. A little-endian short equal to 8 in bytes 0-1 marks the Wi-Fi
       // result, and byte 4 holds the outcome: 0 is success, with the did in bytes 5 to 28, while
       // 2 and 4 are reported as a wrong password. For example, a frame starting 08 00 xx xx 00 is
       // a success. Frames shorter than 5 bytes are ignored.
       @Override
       public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
           super.onCharacteristicChanged(gatt, characteristic);
           byte[] buffer = characteristic.getValue();
           if (buffer == null) {
               return;
           }
           Log.i("aaaa", "onCharacteristicChanged:" + bytesToHex(buffer));
           if (buffer.length < 5) {
               return;
           }

           if (DataTransUtil.byteArrayToShort_Little(buffer, 0) == 8) {
               if (buffer[4] == 0) {
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           stopIfAnimation(anni_config);
                           anni_config.setImageResource(R.mipmap.add_ok);
                           anni_bind.setImageResource(R.drawable.animation_loading);
                           startIfAnimation(anni_bind);

                       }
                   });
                   // Arrays.copyOfRange pads with zeros when the frame ends before byte 29, so a
                   // short frame still gives a 24-byte slice to IoCmd.getString2.
                   String did = IoCmd.getString2(Arrays.copyOfRange(buffer, 5, 29));
                   Log.i("aaaa","config wifi bind device:"+ did);
                   boolean duplicated = false;
                   deviceBean temphost = null;
                   // Looks for the did in HostFragment.mHostDatas, ignoring case. On the first
                   // match its password is set to the fixed value both in memory and in the
                   // database, and the loop stops.
                   for(deviceBean host : HostFragment.mHostDatas) {
                       if(!did.equalsIgnoreCase(host.did)) continue;
                       else{
                           host.pw = "888888";
                           DatabaseHelper.getInstance(adddevicewithbluetoochActivity.this).editpwd(host.pw,host.id);

                           duplicated = true;
                           temphost = host;
                       }
                       break;

                   }

                   // The did goes onto connect_bean before any request, so webHandler and mapping
                   // can read it.
                   connect_bean.setDid(did);
                   String new_dev_name = CommUtil.getDefaultDevName();
                   if(duplicated) {
                       Log.i("aaaa,","duplicated device");
                       // && binds tighter than ||, so the device is added again through the server
                       // when it is shared, or when it is in AP mode with remote id "-1"; any
                       // other known device is completed locally.
                       if(temphost.isShareDevice || temphost.isapmode && temphost.remoteId.equals("-1")){
                           String new_dev_pwd  = CommUtil.decode( "888888");
                           Map<String, String> mapParams = new HashMap<>();
                           mapParams.put("utoken", Util.getSharedPre(adddevicewithbluetoochActivity.this,"token"));
                           mapParams.put("did", AESUtil.encryptDataweb(did));
                           mapParams.put("name",new_dev_name);
                           mapParams.put("pwd", AESUtil.encryptDataweb(new_dev_pwd));
                           mapParams.put("type", "03");
                           mapParams.put("brand", "1");

                           Map<String, String> mapUrl = new HashMap<>();
                           mapUrl.put("url", HttpConfig.API_DEV_ADD_URL);

                           HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler,req_add_host);
                           httpLoginPost.execute(mapUrl,mapParams);

                       }else {
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {

                                   anni_bind.setImageResource(R.mipmap.add_ok);
                                   IoCmd.showMesg(adddevicewithbluetoochActivity.this, getString(R.string.add_success));

                               }
                           });
                           // Local path: marks success so the countdown ends, pushes the reset
                           // password with editpwd, and returns the existing host's fields with
                           // db_id -1, which goDevList delays by 1500 ms.
                           isconfigok = true;
                           editpwd(temphost);
                           goDevList( -1 , temphost.did,temphost.pw, temphost.name ,temphost.dev_type ,temphost.remoteId,temphost.shareDeviceId,temphost.cloudstatus,temphost.bucketName,String.valueOf(temphost.cloudswitch),temphost.aistatus);
                       }

                   }else{
                       // New device: the add request carries the encrypted did, the fixed password
                       // passed through CommUtil.decode, the default name, type "03" and brand
                       // "1"; the reply is handled as req_add_host.
                       String new_dev_pwd  = CommUtil.decode("888888");
                       Map<String, String> mapParams = new HashMap<>();
                       mapParams.put("utoken", Util.getSharedPre(adddevicewithbluetoochActivity.this,"token"));
                       mapParams.put("did", AESUtil.encryptDataweb(did));
                       mapParams.put("name",new_dev_name);
                       mapParams.put("pwd", AESUtil.encryptDataweb(new_dev_pwd));
                       mapParams.put("type", "03");
                       mapParams.put("brand", "1");

                       Map<String, String> mapUrl = new HashMap<>();
                       mapUrl.put("url", HttpConfig.API_DEV_ADD_URL);

                       HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler,req_add_host);
                       httpLoginPost.execute(mapUrl,mapParams);

                   }

               } else if (buffer[4] == 2 || buffer[4] == 4) {
                   // Failure reply: the config step shows the cancel icon and back() ends the
                   // flow.
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           // config failed
                           anni_config.setImageResource(R.mipmap.add_cancel);
                           IoCmd.showMesg(adddevicewithbluetoochActivity.this, getString(R.string.connstus_wrong_password));
                           back();
                       }
                   });

               }else if(buffer[4] == 4){
                   disconnect();
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {

                       }
                   });
               }
           }
       }


   };

    /**
     * Formats each byte as two uppercase hex digits followed by a space, for logging: {0x08, 0x00}
     * gives "08 00 ", and an empty array gives an empty string.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            hexString.append(String.format("%02X ", b));
        }
        return hexString.toString();
    }
    private static final UUID MY_UUID = UUID.fromString("00002B11-0000-1000-8000-00805F9B34FB");
    /**
     * Set by onServicesDiscovered and read by onDescriptorWrite, which writes the Wi-Fi request to
     * it.
     */
    private BluetoothGattCharacteristic mTargetWriteCharacteristic;
    /**
     * Opens an LE GATT connection with autoConnect false, so Android makes one direct attempt
     * instead of waiting for the device in the background. The gatt is stored on connect_bean,
     * which must already be set, and every later step arrives in bluetoothGattCallback. Without
     * BLUETOOTH_CONNECT on Android 12+, a message is shown and no connection starts.
     */
    private void connectToDevice(BluetoothDevice device) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Check missing permissions.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                IoCmd.showMesg(adddevicewithbluetoochActivity.this,getString(R.string.wifi_config_bluetooch_not_available));
                return;
            }
        }
        BluetoothGatt gatt = device.connectGatt(this, false, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
        connect_bean.setGatt(gatt);


    }

    /**
     * Cancels a scan start still waiting on mHandler, then stops the LE scan. On Android 12+
     * without BLUETOOTH_SCAN, the pending start is still removed but stopScan is skipped.
     */
    private void stopDeviceScan(){
        Log.i("aaaa", "stopDeviceScan");
        if (mStartScan != null) mHandler.removeCallbacks(mStartScan);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Check missing permissions.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // A NullPointerException, such as one caused by a null scanner when Bluetooth is off, is
        // logged and ignored so the exit paths still finish.
        try {
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            Log.i("aaaa", "stopDeviceScan");

        }catch (NullPointerException err){
            Log.e("aaaa","stopDeviceScan err:" + err);
        }

    }

    /**
     * Schedules an unfiltered, balanced-mode LE scan for 2800 ms later; the runnable is kept in
     * mStartScan so stopDeviceScan can cancel it, and name filtering happens in scanCallback. On
     * Android 12+ the found list is replaced by a new empty one, and without BLUETOOTH_SCAN a
     * message is shown and nothing is scheduled.
     */
    private void startDeviceScan(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mFoundDevicesList = new ArrayList<>();
            // Check missing permissions.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                IoCmd.showMesg(adddevicewithbluetoochActivity.this,getString(R.string.wifi_config_bluetooch_not_available));
                return;
            }
        }
       mHandler.postDelayed(mStartScan = new Runnable() {
           @Override
           public void run() {
               ScanSettings scanSettings = new ScanSettings.Builder()
                       .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                       .build();
               mBluetoothAdapter.getBluetoothLeScanner().startScan(null, scanSettings, scanCallback);
               Log.i("aaaa", "BluetoothLeScanner startScan called" );
           }
       },2800);


    }

    /**
     * Only asks the current gatt to disconnect; the gatt is closed and detached later, in
     * onConnectionStateChange, when the disconnected state arrives. Nothing happens when there is
     * no connection or, on Android 12+, when BLUETOOTH_CONNECT is missing.
     */
    public void disconnect() {
        if( connect_bean != null && connect_bean.getGatt() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Check missing permissions.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {

                    connect_bean.getGatt().disconnect();

                    Log.i("aaaa","ble disconnect");
                }
            }else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {

                connect_bean.getGatt().disconnect();
                Log.i("aaaa","ble disconnect");

            }
        }
    }


    /**
     * Refresh empties the list, stops any scan and schedules a new one. Cancel hides the progress
     * panel and sets isconfigok, so the countdown ends at its next tick without the failure
     * message, then disconnects.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_refresh_network:
                mFoundDevicesList.clear();
                adapter.notifyall(mFoundDevicesList);
                if(scanCallback != null) {
                    stopDeviceScan();

                }
                startDeviceScan();
                break;
            case R.id.tv_cancel:
                rl_bluetooch_connect.setVisibility(View.GONE);
                isconfigok = true;
                disconnect();
                break;
            default:
                break;
        }
    }
}

/*
 * Runs the AP-mode add-camera screen. It takes a device ID from the launching intent and reuses or
 * adds a temporary device bean in HostFragment.mHostDatas. It then opens a P2P connection and
 * shows a 60-second countdown. IpCamManager callbacks drive the rest: onConnect sends a login
 * command once the peer is online, and onCmdIn hands replies to cmdhandler. A successful login
 * either returns at once for a device already known to the cloud, or posts an add request whose
 * reply webHandler handles. The static devid, the shared host list and the isstop/isconfigok flags
 * tie these paths together, and the timeout and back dialogs drop any temporary bean.
 */
package com.rennero.ipcam.android.device.adddevice;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.freeman.ipcam.lib.control.CMD_Head;
import com.freeman.ipcam.lib.control.IpCamInterFace;
import com.freeman.ipcam.lib.control.IpCamManager;
import com.freeman.ipcam.lib.control.LanSearchData;
import com.freeman.ipcam.lib.control.P2p_Action_Response;
import com.freeman.ipcam.lib.control.Ret_Cmd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogMesg;
import com.rennero.ipcam.android.adapters_new.DialogSingleButtonMesg;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.beans_new.httpResultBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.httputil.AESUtil;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;
import com.king.view.circleprogressview.CircleProgressView;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Registered with IpCamManager in onCreate so the P2P callbacks below (onConnect, onCmdIn) reach
 * this instance. Progress is reported back to the caller only through setResult and finish.
 */
public class ApConnectSetActivity extends AppCompatActivity implements IpCamInterFace {
    /**
     * Created during field initialisation, so it binds to the main thread's looper and drives the
     * once-per-second countdown runnable posted in onCreate.
     */
    private Handler mHandler = new Handler();
    private CircleProgressView cpv;
    /**
     * Seconds elapsed. The countdown runnable increments it after each tick, and it is never
     * reset, so the timer starts from whatever value the instance holds.
     */
    private int progress = 0;
    /**
     * Used only for the countdown label (max - progress); the timeout test itself compares
     * progress against the literal 60.
     */
    private int max = 60;
    /**
     * Set just before the activity returns a successful result. When the timer next fires with
     * isstop true, it exits without showing the failure dialog.
     */
    private boolean isstop=false;
    /**
     * Makes the timer stop at its next tick. Combined with isstop false, as in the add-device
     * catch block, it shows the failure dialog early instead of waiting out the 60 seconds.
     */
    private boolean isconfigok=false;
    private Toolbar toolbar;
    private TextView tv_title;
    private IpCamManager m_IpCamManager=null;
    /**
     * Last connection mode reported by the manager for devid, read when the peer comes online; it
     * is only logged here.
     */
    private int CONN_MODE = 0;
    /**
     * The device under configuration, shared statically so setDid can fill it from elsewhere. It
     * is cleared in onDestroy, and every handler compares incoming DIDs against it.
     */
    public static String devid = null;
    /**
     * True from onCreate until onDestroy, letting other code check whether this screen is live.
     */
    public static boolean is_start = false;
    String new_dev_name;
    /**
     * These request codes double as Message.what values, so webHandler can tell which HTTP reply
     * it is handling.
     */
    private final int req_edit_pwd=2,req_add_host=1,req_mapping=3;
    /**
     * The bean this screen works on: either an existing host entry or a new one with id -1 added
     * to the shared list.
     */
    private deviceBean deviceBean;
    /**
     * True when the QR-code DID matched an existing host. This keeps back() from tearing down a
     * connection this screen did not create.
     */
    boolean isexist=false;
    private ImageView anni_wave1,anni_wave2;
    public AnimationDrawable animationwave1,animationwave2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_connect_set);
         cpv=findViewById(R.id.cpv);
        // Extras may be absent. In that case devid keeps any value set earlier through setDid, and
        // no connection is started here.
        Bundle bundle = getIntent().getExtras();
        m_IpCamManager=IpCamManager.getInstance();
        // With no manager the method returns right after showing the message. The toolbar,
        // animations, timer and back interceptor are then never set up, so the screen shows only
        // its layout.
        if(m_IpCamManager==null) {
            IoCmd.showMesg(this,getString(R.string.init_fail));
            return;
        }
        m_IpCamManager.setIpCamInterFace(this);  //set up interface for p2p api

        is_start = true;
        new_dev_name = CommUtil.getDefaultDevName();

        //get DID
        if (bundle != null && !bundle.isEmpty()) {
             devid = bundle.getString("_did");
            String type= bundle.getString("type");

            // Only the QR-code entry path creates or reuses a bean and starts a connection; other
            // types just record the DID.
            if("qrcode".equals(type)){
                Log.i("aaaa", "apset did:" + devid);
                if(devid!=null && !devid.isEmpty()){
                    m_IpCamManager.setIpCamInterFace(this);
                    // The DID comparison ignores case, so an existing host stored as "abc123"
                    // matches a scanned "ABC123", and that bean is reused instead of adding a
                    // duplicate.
                    for (deviceBean host : HostFragment.mHostDatas) {
                        if (devid.equalsIgnoreCase(host.did)) {
                            isexist = true;
                            deviceBean = host;
                            break;
                        }
                    }
                    if(!isexist){
                        // id -1 marks the bean as temporary, not yet stored in the local database.
                        // The timeout and back handlers look for that value to decide whether to
                        // remove the bean and its P2P API.
                        deviceBean = new deviceBean(-1, new_dev_name, devid, "888888", "03");
                        deviceBean.setPlatForm("ppcs");
                        HostFragment.mHostDatas.add(deviceBean);
                        // The API is initialised and connect called only when none exists for this
                        // DID. If one already exists, this method sends no new connect request.
                        if (m_IpCamManager.getP2pApi(devid) == null) {
                            m_IpCamManager.initP2PApi(devid); // init Native P2P SDK
                            m_IpCamManager.getP2pApi(devid).model = 122;
                            m_IpCamManager.connect(devid, "888888"); // connect to peer
                        }
                    }
                }
            }
            Log.i("aaaa", "did:" + devid);
        }

        initToolBar();
        anni_wave1= (ImageView) findViewById(R.id.anni_wave);
        anni_wave2= (ImageView) findViewById(R.id.anni_wave2);

         animationwave1= (AnimationDrawable) getResources().getDrawable(R.drawable.animation_voice_config);
         animationwave2= (AnimationDrawable) getResources().getDrawable(R.drawable.animation_voice_config2);
        anni_wave1.setBackground(animationwave1);
        anni_wave2.setBackground(animationwave2);
        animationwave1.start();
        animationwave2.start();

        isstop = false;
        isconfigok = false;
        max = 60;
        // Countdown runnable. It first runs immediately and reposts itself every 1000 ms. With
        // progress 0..60 it shows labels 60..0; on the run where progress is 61, or once
        // isconfigok is set, it stops and, unless isstop is true, shows the failure dialog.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                cpv.setProgress(progress);
                if (progress > 60 || isconfigok) { //max 60 sec, timeout exit

                    // The runnable is not reposted on this branch, so this call only clears any
                    // copy still queued.
                    mHandler.removeCallbacks(this);
                    // mHandler runs on the main looper, so this block already executes on the UI
                    // thread; runOnUiThread then runs it straight away.
                    ApConnectSetActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (isstop) {
                                return;
                            }

                            // Skipped once the activity is destroyed, so no dialog is attached to
                            // a dead window; the log line below still runs.
                            if (!isDestroyed()) {
                                DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                dialogSingleButtonMesg.showDialog(ApConnectSetActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.AP_Configured_fail).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogSingleButtonMesg.dismissDialog();
                                        // The host is looked up again by DID because the shared
                                        // list may have changed since onCreate.
                                        deviceBean bean = HostFragment.getHost(devid);
                                        if (bean != null) {
                                            // A temporary bean is removed together with its
                                            // connection and API. A bean already in the database
                                            // only has its AP-mode flag cleared.
                                            if (bean.id == -1) { //remove the temp device added
                                                m_IpCamManager.disConnect(devid);
                                                m_IpCamManager.removeApi(devid);
                                                HostFragment.mHostDatas.remove(bean);
                                            }else{
                                                bean.isapmode=false;
                                            }
                                            Log.i("aaaa", "config fail, new dev:" + devid + " removed");
                                        }
                                        ApConnectSetActivity.this.setResult(RESULT_OK, null);
                                        ApConnectSetActivity.this.finish();
                                    }
                                });
                            }
                            Log.i("aaaa", "timer ended");
                        }
                    });
                } else {
                    cpv.setLabelText("" + (max - progress));
                    mHandler.postDelayed(this, 1000);
                }

                progress++;
            }
        }, 0);


        // Registered last, so both the system back gesture and the toolbar arrow lead to the same
        // confirmation in back().
        setupBackInterceptor();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the statics lets the next launch take a fresh DID through setDid and tells
        // other code the screen is gone.
        is_start = false;
        devid = null;
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");// not show the default title
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.wifi_ap_mode);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

    }
    private void setupBackInterceptor() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                back();
            }
        });
    }

    /**
     * Fills devid only when it is null or empty. A second call while a DID is set is ignored, so
     * the first DID wins until onDestroy clears it.
     */
    public static void setDid(String did) {
        if (devid == null || devid.isEmpty()) {
            devid = did;
        }
    }

    /**
     * Asks before leaving. Cancel only closes the dialog; OK tears down the temporary device and
     * finishes with RESULT_OK and no data.
     */
    private void back(){
        DialogMesg dmesg = new DialogMesg();
        dmesg.showDialog(this, getText(R.string.dialog_hint).toString(), getString(R.string.AP_Configuring2), getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dmesg.dismissDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dmesg.dismissDialog();
                deviceBean bean = HostFragment.getHost(devid);
                // The same removal as the timeout path, for a bean still marked with id -1 in the
                // shared list.
                if (bean != null && bean.id == -1) { //remove the temp device added
                    m_IpCamManager.disConnect(devid);
                    m_IpCamManager.removeApi(devid);
                    HostFragment.mHostDatas.remove(bean);
                }
                // For a device this screen created itself, the connection is closed if it is still
                // registered, and this screen's own bean is dropped even if it no longer has id
                // -1. Pre-existing devices keep their connection.
                if(!isexist &&devid!=null&& !devid.isEmpty()) {
                    if (m_IpCamManager.getP2pApi(devid) != null) {
                        m_IpCamManager.disConnect(devid);
                        m_IpCamManager.removeApi(devid);
                    }
                    if(HostFragment.mHostDatas!=null &&!HostFragment.mHostDatas.isEmpty())
                        HostFragment.mHostDatas.remove(deviceBean);
                    deviceBean=null;
                }
                ApConnectSetActivity.this.setResult(RESULT_OK, null);
                ApConnectSetActivity.this.finish();

            }
        });

    }

    /**
     * Posts the cloud add request for devid with the fixed default password. Both values pass
     * through CommUtil.decode and are then encrypted with AESUtil before sending. The reply comes
     * back to webHandler with what == req_add_host.
     */
    private void add_device_to_cloud() {

        String new_dev_uid =  CommUtil.decode(devid);
        String new_dev_pwd =  CommUtil.decode("888888");

        Map<String, String> mapParams = new HashMap<>();
        // The user token comes from shared preferences under "token"; an expired token yields
        // status -7 in the reply.
        mapParams.put("utoken", Util.getSharedPre(ApConnectSetActivity.this, "token"));
        mapParams.put("did", AESUtil.encryptDataweb(new_dev_uid));
        mapParams.put("name", new_dev_name);
        mapParams.put("pwd", AESUtil.encryptDataweb(new_dev_pwd));
        mapParams.put("type", "03");
        mapParams.put("brand", "1");

        Map<String, String> mapUrl = new HashMap<>();
        mapUrl.put("url", HttpConfig.API_DEV_ADD_URL);

        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler, req_add_host);
        httpLoginPost.execute(mapUrl, mapParams);
    }
    /**
     * Posts a password update for the given host with its DID and password encrypted. The reply is
     * delivered to webHandler with what == req_edit_pwd.
     */
    private void editpwd(deviceBean host) {

        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("utoken", Util.getSharedPre(ApConnectSetActivity.this, "token"));
        mapParams.put("did", AESUtil.encryptDataweb(host.did));
        mapParams.put("pwd", AESUtil.encryptDataweb(host.pw));

        Map<String, String> mapUrl = new HashMap<>();
        mapUrl.put("url", HttpConfig.API_DEV_UPDATE_PWD_URL);

        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler, req_edit_pwd);
        httpLoginPost.execute(mapUrl, mapParams);

    }

    //mapping
    private void mapping(){

        Map<String, String> mapParams = new HashMap<>();

        String token=CommUtil.getValueForString(this, "gcm_token","");
        String os=CommUtil.getValueForString(this, "os", "" );
        Log.i("aaaa","mapping os:" + os +"\ntoken:"+token);
        // Without a stored push token or OS value there is nothing to register, so no request is
        // made and no reply arrives.
        if(token.isEmpty() || os.isEmpty()){
            return;
        }
        mapParams.put("pkgname",getPackageName());
        mapParams.put("token", token);
        mapParams.put("os", os);
        mapParams.put("did", devid);
        mapParams.put("lang", DateUtils.getLangue(this));
        mapParams.put("imei",  Util.getPhoneIMEI(this));
        mapParams.put("devtype", "03");
        Log.i("aaaa","os:" + os + "--did:" + devid);

        Map<String, String> mapUrl = new HashMap<>();
        mapUrl.put("url", HttpConfig.API_MAPPING_URL);

        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler, req_mapping);
        httpLoginPost.execute(mapUrl, mapParams);

    }

    /**
     * Receives HTTP replies on the main looper, so UI updates and changes to the shared host list
     * run on the UI thread.
     */
    private Handler webHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case req_add_host://添加
                    Object object = msg.obj;
                    if (object != null) {
                        Log.i("aaaa", "req_add_host:" + object.toString());

                        httpResultBean<Map<String, String>> mAddHostResult = null;
                        try {
                            // A malformed body makes Gson throw. The exception is caught,
                            // mAddHostResult stays null, and the generic request-failed message
                            // below is shown.
                            mAddHostResult = new Gson().fromJson(object.toString(), new TypeToken<httpResultBean<Map<String, String>>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mAddHostResult == null) {
                            IoCmd.showMesg(ApConnectSetActivity.this, getString(R.string.http_request_failed));
                            break;
                        }
                        Map<String, String> mapdata = mAddHostResult.getData();


                        String mAddHostCodeError = mAddHostResult.getStatus();
                        // Status "0" means the cloud accepted the device. Non-zero codes each map
                        // to one message below, and codes outside -1..-7 show nothing.
                        if ("0".equals(mAddHostCodeError)) {

                            try {

                                deviceBean host_bean = HostFragment.getHost(devid);
                                if (host_bean != null) {


                                    // For a device owned by this user, push mapping is requested,
                                    // the per-device switch preference is set to 1, and the bean
                                    // is written to the local database. Its id then replaces the
                                    // temporary -1.
                                    if (!host_bean.isShareDevice) {

                                        mapping();
                                        //将子机开关设置默认字为开
                                        CommUtil.setValueForInt(ApConnectSetActivity.this, devid+"_switch", 1);

                                        // An empty Util.user_id is stored as user 0; otherwise it
                                        // must parse as an int, or the exception falls into the
                                        // catch below.
                                        host_bean .id =(int) DatabaseHelper.getInstance(ApConnectSetActivity.this).addDevice("03", new_dev_name, "888888", devid, Util.user_id.length() > 0 ? Integer.parseInt(Util.user_id) : 0);
                                    }
                                    // Copies whichever cloud fields the reply carries. Absent keys
                                    // leave the bean's current values. shareId and recordSwitch
                                    // must be numeric, or parseInt throws into the catch.
                                    if (mapdata != null && !mapdata.isEmpty()) {
                                        if (mapdata.containsKey("deviceId"))
                                            host_bean.remoteId = mapdata.get("deviceId");
                                        if (mapdata.containsKey("shareId"))
                                            host_bean.shareDeviceId = Integer.parseInt(Objects.requireNonNull(mapdata.get("shareId")));
                                        Log.i("aaaaa", "deviceId:"+host_bean.remoteId+"--shareid:"+host_bean.shareDeviceId);
                                        if (mapdata.containsKey("suitState"))
                                            host_bean.cloudstatus = mapdata.get("suitState");
                                        if (mapdata.containsKey("bucketName"))
                                            host_bean.bucketName = mapdata.get("bucketName");
                                        if (mapdata.containsKey("recordSwitch"))
                                            host_bean.cloudswitch =Integer.parseInt(Objects.requireNonNull(mapdata.get("recordSwitch")));
                                        if (mapdata.containsKey("aiSuit"))
                                            host_bean.aistatus = mapdata.get("aiSuit");
                                    }
                                    // Cleared after the checks above, so the bean is treated as
                                    // owned by this user from now on.
                                    host_bean.isShareDevice=false;
                                } else {
                                    IoCmd.showMesg(ApConnectSetActivity.this, getString(R.string.add_fail));
                                }
                                String type = "03";
                                String dev_pw="888888";
                                // isstop before isconfigok: the timer's next tick sees both,
                                // stops, and skips the failure dialog while goDevList finishes the
                                // activity.
                                isstop=true;
                                isconfigok = true;
                                //devid,devpwd,devname,devtype,remoteid,
                                //shareid，suitState，bucketName，aiSuit
                                goDevList(devid,dev_pw,new_dev_name,type,host_bean.remoteId,host_bean.shareDeviceId,host_bean.cloudstatus,host_bean.bucketName,Integer.toString(host_bean.cloudswitch),host_bean.aistatus );
                            } catch (Exception e) {
                                // Any exception in this block, including a null host_bean reaching
                                // the goDevList argument list, sets isconfigok with isstop false,
                                // so the next timer tick shows the failure dialog.
                                e.printStackTrace();
                                isstop = false;
                                isconfigok = true;
                            }
                        } else {

                            if ("-1".equals(mAddHostCodeError)) {
                                IoCmd.showMesg(ApConnectSetActivity.this, getString(R.string.platform_error));
                            } else if ("-2".equals(mAddHostCodeError)) {
                                IoCmd.showMesg(ApConnectSetActivity.this, getString(R.string.did_invalid));
                            } else if ("-3".equals(mAddHostCodeError)) {
                                IoCmd.showMesg(ApConnectSetActivity.this, getString(R.string.device_name_invalid));
                            } else if ("-4".equals(mAddHostCodeError)) {
                                IoCmd.showMesg(ApConnectSetActivity.this, getString(R.string.device_password_invalid));
                            } else if ("-5".equals(mAddHostCodeError)) {
                                final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                dialogSingleButtonMesg.showDialog(ApConnectSetActivity.this, getString(R.string.dialog_hint), getString(R.string.is_added), getString(R.string.recode_setting_off), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogSingleButtonMesg.dismissDialog();
                                    }
                                });
                            } else if ("-6".equals(mAddHostCodeError)) {
                                IoCmd.showMesg(ApConnectSetActivity.this, getString(R.string.not_login));
                            } else if ("-7".equals(mAddHostCodeError)) {
                                // For an expired token every device is disconnected first. After
                                // the dialog is dismissed, Util.logout runs with mHandler and the
                                // 10000 value.
                                HostFragment.disConnectDev();
                                //token 过期
                                final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                dialogSingleButtonMesg.showDialog(ApConnectSetActivity.this, getString(R.string.dialog_hint), getString(R.string.the_token_overdue_invalid), getString(R.string.recode_setting_off), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogSingleButtonMesg.dismissDialog();
                                        Util.logout(ApConnectSetActivity.this, mHandler, 10000);
                                    }
                                });
                            }


                        }
                    } else {
                        IoCmd.showMesg(ApConnectSetActivity.this, ApConnectSetActivity.this.getString(R.string.http_request_failed));
                    }

                    break;

                case req_mapping:
                    Object gcm_object = msg.obj;
                    if (gcm_object != null) {
                        try {
                            // The mapping reply is read as raw JSON. Only status "0" stores "mid"
                            // under the key devid + "_m"; a missing "mid" throws and is only
                            // logged.
                            JSONObject resJson = new JSONObject(gcm_object.toString());
                            if (resJson.has("status")) {
                                String state = resJson.getString("status");
                                if (state != null && "0".equals(state)) {
                                    // store the device mapping id
                                    String mapping_id = resJson.getString("mid");
                                    Log.i("aaaa", "mid:" + mapping_id);
                                    CommUtil.setValueForString(ApConnectSetActivity.this, devid+"_m", mapping_id);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

            }
        }
    };


    /**
     * Returns the configured device to the caller. The bean is looked up by the static devid, not
     * the did parameter, and must exist. All fields travel as extras, with cloudswitch passed as a
     * string.
     */
    private void goDevList( final String did,final String pwd,final String name,final String type,final String remoteid,final int  shareId ,final String suitState,final String bucketName,final String cloudswitch,final String aiSuit ) {
        Log.i("aaaa", "ApConnectSetActivity--->>goDevList");
        deviceBean host_bean = HostFragment.getHost(devid);
        // Clearing the AP-mode flag here means a later timeout or back action leaves this bean's
        // connection alone.
        host_bean.isapmode=false;
        Bundle bundle = new Bundle();
        bundle.putLong("db_id", host_bean.id); //database id
        bundle.putString("did", did); //did
        bundle.putString("dev_name", name);
        bundle.putString("dev_pwd", pwd);
        bundle.putString("type", type);
        bundle.putString("remoteid", remoteid);
        bundle.putInt("shareId", shareId);
        bundle.putString("suitState", suitState); //云录像状态
        bundle.putString("bucketName", bucketName);
        bundle.putString("cloudswitch", cloudswitch);
        bundle.putString("aiSuit", aiSuit); //是否支持ai云服务
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // finish() does not return from the calling handler, so code after the goDevList call in
        // cmdhandler still runs.
        ApConnectSetActivity.this.setResult(RESULT_OK, intent);
        ApConnectSetActivity.this.finish();


    }

    //p2p
    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {
        // Callers may pass null; that response is ignored. Work on the host bean is moved to the
        // UI thread because the list is shared with UI code.
        if (p2p_action_response != null) {
            final String did = p2p_action_response.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deviceBean host = HostFragment.getHost(did);
                    // Responses for DIDs not in the shared list are dropped.
                    if (host == null) return;
                    switch (p2p_action_response.ret_Connect) {
                        case 0://fail
                            host.online = 0;
                            break;

                        case 1://offline
                            host.online = 1;
                            break;

                        case 2://online
                            // The mode is read for devid, not for the did in the response; only
                            // the login below uses the response's did.
                            CONN_MODE = m_IpCamManager.getConnMode(devid);
                            Log.i("aaaa", "CONN_MODE:" + CONN_MODE);
                            // isOversea defaults to whatever getValueForInt returns for a missing
                            // key. It is narrowed to a byte for the login request.
                            int isOversea=CommUtil.getValueForInt(ApConnectSetActivity.this,"isOversea");
                            // Command 16 carries the login request built from the host's password
                            // bytes, the 0x3f byte, the oversea flag and authid. Its reply arrives
                            // through onCmdIn with what == 16.
                            CMD_Head cmd_head = new CMD_Head(did, 0, 16,
                                    IoCmd.SLOGINReq.createBuff(host.pw.getBytes(), (byte) 0x3f, (byte)isOversea, host.authid));
                            m_IpCamManager.sendCmd(cmd_head); //send login request
                            Log.i("aaaa", "dev login cmd sent, did:" + host.did+"--authid:"+host.authid);

                            break;

                        case 3://disable
                            host.online = 3;
                            break;
                    }
                }
            });

        }

    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        // Only the first ioCtrlType entry becomes Message.what. The DID and payload travel in the
        // bundle so cmdhandler can find the host on the main thread.
        if (p2p_action_response != null) {
            Ret_Cmd ret_cmd = p2p_action_response.ret_CmdIn;
            final byte[] resp_data = ret_cmd.data;
            final int[] cmd_id = ret_cmd.ioCtrlType;
            final String did = p2p_action_response.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", resp_data);
            android.os.Message message = cmdhandler.obtainMessage();
            message.what = cmd_id[0];
            message.setData(bundle);
            cmdhandler.sendMessage(message);
        }
    }

    @Override
    public void onVideo(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {

    }

    /**
     * Handles forwarded device replies on the main looper; only what == 16 (login) is acted on
     * here.
     */
    private Handler cmdhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle bundle = msg.getData();

            final byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            deviceBean host = HostFragment.getHost(did);
            // Replies for hosts no longer in the shared list are ignored.
            if (host == null) return;
            switch (msg.what) {

                case 16: // device login response
                    Log.i("aaaa", "IOCTRL_DEV_LOGIN data:" + did);
                    // An empty payload leaves the host's online state unchanged.
                    if (data == null || data.length == 0) {
                        return;
                    }
                    // data[0]: login result; data[1..2]: AI capability bits; data[8..10]: device feature bits
                    int login_res = data[0];
                    // 0 is success. 3 sets online to 5, and any other value sets it to 3. Success
                    // also schedules a one-time clock sync further down.
                    if (login_res == 0) {
                        host.online = 2;
                        host.isNeedSyncTime = true;
                        // Capability bytes are read only from replies longer than 8 bytes, and
                        // bytes 9 and 10 only when present. Flags change only where a bit is set;
                        // clear bits leave the bean's field as it was. Example: data[8] = 0x0A
                        // sets isresetflag and iscloudrecordflag.
                        if (data.length > 8) {
                            if ((data[1] & 1) == 1)
                                host.issupportaicardetectflag = true;
                            if ((data[1] & 2) == 2)
                                host.issupportaifireandsmokedetectflag = true;
                            if ((data[1] & 4) == 4)
                                host.issupportaimaskdetectflag = true;
                            if ((data[1] & 8) == 8)
                                host.issupportaipersondetectflag = true;
                            if ((data[1] & 16) == 16)
                                host.issupportaipetrecognizeflag = true;
                            if ((data[1] & 32) == 32)
                                host.issupportaipackagedetectflag = true;
                            if ((data[1] & 64) == 64)
                                host.issupportaibirdrecognizeflag = true;
                            if ((data[1] & 128) == 128)
                                host.issupportaiebikedetectflag = true;
                            if ((data[2] & 1) == 1)
                                host.issupportaiwildliferecognizeflag = true;
                            if ((data[8] & 1) == 1)
                                host.issupportplanflag = true;
                            if ((data[8] & 2) == 2)
                                host.isresetflag = true;
                            if ((data[8] & 4) == 4)
                                host.isrulerviewflag = true;
                            if ((data[8] & 8) == 8)
                                host.iscloudrecordflag = true;
                            if ((data[8] & 16) == 16)
                                host.issupportprivacymodeflag = true;
                            if ((data[8] & 32) == 32)
                                host.issupportptzflag = true;
                            if ((data[8] & 64) == 64)
                                host.issupportledstatusmodeflag = true;
                            if ((data[8] & 128) == 128)
                                host.issupportpeopletrackflag = true;
                            if (data.length > 9) {
                                if ((data[9] & 1) == 1)
                                    host.issupportvideoeffectflag = true;
                                if ((data[9] & 2) == 2)
                                    host.issupportmanualalarmflag = true;
                                if ((data[9] & 4) == 4)
                                    host.issupportpresetflag = true;
                                if ((data[9] & 8) == 8)
                                    host.issupport4G = true;
                                if ((data[9] & 16) == 16)
                                    host.issupportsounddetectflag = true;
                                if ((data[9] & 32) == 32)
                                    host.issupportflipmirrorflag = false;
                                if ((data[9] & 64) == 64)
                                    host.issupporth265cloudvideoflag = true;
                                if ((data[9] & 128) == 128)
                                    host.issupportrecordtimesetflag = true;
                            }
                            if (data.length > 10) {
                                if ((data[10] & 1) == 1)
                                    host.issupportpowerStatusflag = true;
                                if ((data[10] & 2) == 2)
                                    host.issupporthumandetectflag = true;
                                if ((data[10] & 4) == 4)
                                    host.issupportMicflag = true;
                                if ((data[10] & 8) == 8)
                                    host.issupportDoubleLight = true;
                                if ((data[10] & 16) == 16)
                                    host.issupportspeedplayback = true;
                                if ((data[10] & 32) == 32)
                                    host.issupportforcewhitelight = true;
                            }
                        }


                        // Only the device this screen is configuring continues the add flow.
                        // Logins for other hosts only update their online state and flags.
                        if (did.equals(devid)) {
                            if (!host.isShareDevice) {
                                // A remoteId other than "-1" means the cloud already knows this
                                // device, so the result is returned at once. Otherwise, and for
                                // shared devices, the cloud add request is posted.
                                if (!host.remoteId.equals("-1")) { //exits
                                    isstop=true;
                                    isconfigok = true;
                                    goDevList(did, host.pw,host.name,host.dev_type,host.remoteId,host.shareDeviceId,host.cloudstatus,host.bucketName, Integer.toString(host.cloudswitch),host.aistatus);
                                }else{  //create a new device id over cloud
                                    add_device_to_cloud();
                                }
                            } else
                                add_device_to_cloud();
                            try {
                                // The name is sent as a fixed 24-byte field, zero-padded. It must
                                // fit in 24 UTF-8 bytes, or arraycopy throws.
                                byte[] nameBytes = new byte[24];
                                byte[] buffer;
                                buffer = new_dev_name.getBytes("utf-8");
                                System.arraycopy(buffer, 0, nameBytes, 0, buffer.length);
                                byte[] cmddata = IoCmd.SNeoCamRenameReq.parseContent(nameBytes);
                                CMD_Head cmd_head2 = new CMD_Head(devid, 0, 1107, cmddata);
                                m_IpCamManager.sendCmd(cmd_head2); //send device name to p2p peer
                            }catch (UnsupportedEncodingException e){
                                throw new RuntimeException(e);
                            }
                            // isNeedSyncTime is set on each successful login and cleared here, so
                            // the clock is pushed once per login.
                            if (host.isNeedSyncTime) {
                                host.isNeedSyncTime = false;
                                // the phone's own offset now: whole hours here, the minutes left over in the last field
                                int nGMTDiff = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
                                Date date = new Date();
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd;HH:mm:ss");
                                String szTimeZoneString = dateFormat.format(date);
                                long timeUTC = date.getTime();
                                Log.i("aaaa", "set timestr:" + szTimeZoneString + "--utctime:" + timeUTC + "--zone:" + nGMTDiff);
                                try {
                                    // Minutes are taken as |offset / 60000 % 60|. UTC+5:30: 330 %
                                    // 60 = 30. UTC-3:30: -210 % 60 = -30, abs 30. The UTC time is
                                    // sent in whole seconds (ms / 1000).
                                    byte[] cmddata = IoCmd.SMsgAVIoctrlTimeZoneExt.parseContent(276, 0, nGMTDiff, szTimeZoneString.getBytes("utf-8"), timeUTC / 1000, Math.abs(TimeZone.getDefault().getOffset(timeUTC) / 60000 % 60));
                                    CMD_Head cmd_head2 = new CMD_Head(host.did, 0, 1139, cmddata);
                                    m_IpCamManager.sendCmd(cmd_head2);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (login_res == 3) {
                        // Result 3 maps to online 5, kept apart from the generic failure value 3
                        // below.
                        host.online = 5;
                    } else {
                        host.online = 3;
                    }

                    break;
            }
        }
    };

}

/*
 * Runs the last stage of adding a camera. The screen shows a countdown ring and two wave
 * animations while a background thread listens on UDP port 8899 for a 41-byte packet that carries
 * a device id between two markers. If the id is already in the in-memory host list, the device is
 * re-registered with the server or only has its password updated. A new id is posted to the
 * server's add-device endpoint, and webHandler handles the reply on the main thread. On success it
 * saves the device locally, may send a mapping request, and finishes with the device fields as the
 * activity result. The volatile flags isstop and isconfigok, and the shared socket field sender,
 * coordinate the listener thread, the countdown, the back path and onDestroy.
 */
package com.rennero.ipcam.android.device.adddevice;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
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

import com.freeman.ipcam.lib.control.CheckDidOnlineInterFace;
import com.freeman.ipcam.lib.control.IpCamManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennero.ipcam.android.R;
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

import java.lang.reflect.Type;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Also implements the SDK's online-check callback, which gives a second route to the same server
 * registration.
 */
public class WifiConfigSetActivity extends AppCompatActivity implements CheckDidOnlineInterFace {
    private Toolbar toolbar;
    private ImageView anni_wave1,anni_wave2;
    private CircleProgressView cpv;
    private Handler mHandler = new Handler();
    /**
     * Countdown tick counter; the ring shows max minus progress as the seconds left.
     */
    private int progress = 0;
    /**
     * Ticks are one second apart, so 200 gives roughly a 200-second wait before configuration is
     * reported as failed.
     */
    private int max = 200;
    /**
     * Ends the UDP listener loop and makes the timeout branch of the countdown do nothing; set by
     * back(), onDestroy and every success path.
     */
    private volatile boolean isstop = false;
    /**
     * Stops the countdown from rescheduling itself and stops onCheckDidOnlineState from starting
     * another online check.
     */
    private volatile boolean isconfigok = false;
    /**
     * Device id taken from the received packet; webHandler, mapping() and onCheckDidOnlineState
     * read it later.
     */
    private String devid = null;
    private IpCamManager m_IpCamManager = null;
    private  int CONN_MODE = 0;
    /**
     * These request codes are passed to HttpSyncPostUtil and come back as msg.what in webHandler;
     * req_edit_pwd has no case there, so its reply goes to default.
     */
    private final int req_edit_pwd = 2;
    private final int req_add_host = 1;
    private final int req_mapping = 3;
    private Lock lock = new ReentrantLock();
    /**
     * onDestroy sets the music stream back to this volume only when the value is above zero.
     */
    private int curvolume = -1;

    public AnimationDrawable animationwave1,animationwave2;
    private TextView tv_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Of the steps below, the SDK check can return early, and everything after it (animations,
        // listener, countdown, back interceptor) is then never set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config_set);

        cpv = findViewById(R.id.cpv);
        Bundle bundle = getIntent().getExtras();
        final String SSID_PWD ;
        if(null!=bundle){
            SSID_PWD = bundle.getString("SSID_PWD");
        }
        initToolBar();
        m_IpCamManager = IpCamManager.getInstance();
        // With no SDK instance the screen only shows an init failure message and stays without a
        // timer or listener.
        if(m_IpCamManager==null){
            //初始化sdk失败
            IoCmd.showMesg(WifiConfigSetActivity.this, getString(R.string.init_fail));
            return;
        }
        // Routes online-state results to onCheckDidOnlineState; onDestroy clears the registration
        // again.
        m_IpCamManager.setmCheckDidOnlineInterFace(this);
        anni_wave1 =(ImageView) findViewById(R.id.anni_wave);
        anni_wave2 = (ImageView) findViewById(R.id.anni_wave2);
        // The cast requires these drawable resources to be animation lists; a plain drawable would
        // throw ClassCastException here.
        animationwave1 = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_voice_config);
        animationwave2 = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_voice_config2);
        anni_wave1.setBackground(animationwave1);
        anni_wave2.setBackground(animationwave2);
        animationwave1.start();
        animationwave2.start();


        // Reset before the thread starts so the loop condition is false on entry only after a stop
        // request.
        isstop = false;
        // 监听设备在局域网内广播的配网结果
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception, including the SocketException raised when back() or onDestroy
                // closes the socket, is caught below, and the loop then re-checks isstop.
                while(!isstop) {
                    try
                    {
                        // The socket is created lazily, so if another thread closed and nulled it
                        // while isstop is still false, the next pass binds a fresh one.
                        if(sender==null){
                            // Binds port 8899 on the address in the system property
                            // provision.address, which defaults to the limited broadcast address
                            // 255.255.255.255.
                            sender = new DatagramSocket(8899, InetAddress.getByName(System.getProperty("provision.address", "255.255.255.255")));
                            sender.setReuseAddress(true);
                        }

                        byte[] data = new byte[100];
                        // The packet length is capped at 41, so only the first 41 bytes of the
                        // 100-byte buffer can be filled.
                        DatagramPacket inPacket = new DatagramPacket(data, 41);
                        sender.receive(inPacket);

                        // getData returns the whole backing buffer, so unused bytes stay zero;
                        // trim() below strips those zero chars, so a shorter marker padded with
                        // zeros still compares equal.
                        byte[] respdata = inPacket.getData();
                        if(respdata.length>0){
                            // Layout is bytes 0 to 10 for the start marker, 12 to 28 for the
                            // device id and 30 to 40 for the end marker; copyOfRange's end index
                            // is exclusive, so bytes 11 and 29 are skipped.
                            String startflag = new String(Arrays.copyOfRange(respdata,0,11)).trim();
                            String did = new String(Arrays.copyOfRange(respdata,12,29)).trim();
                            String endflag = new String(Arrays.copyOfRange(respdata,30,41)).trim();
                            Log.i("aaaa","startflag:" + startflag + "--did:" + did + "--endflag:" + endflag);
                            // Both markers must read iotcare_lan, ignoring case; any other packet
                            // shows a failure toast and the loop keeps listening.
                            if(startflag.equalsIgnoreCase("iotcare_lan") && endflag.equalsIgnoreCase("iotcare_lan")){

                                boolean duplicated = false;
                                deviceBean temphost = null;
                                // Looks for a host with the same id, ignoring case; on a match its
                                // password is reset to 123 both in memory and in the local
                                // database.
                                for (deviceBean bean : HostFragment.mHostDatas) {
                                    if(did.equalsIgnoreCase(bean.did)){
                                        bean.pw = "123";
                                        DatabaseHelper.getInstance(WifiConfigSetActivity.this).editpwd(bean.pw,(bean.id));
                                        duplicated = true;
                                        temphost = bean;
                                        break;
                                    }
                                }
                                if(duplicated){
                                    // Listening stops here, so the socket is closed and nulled
                                    // before the result is handled.
                                    if(sender!=null){
                                        sender.close();
                                        sender = null;
                                    }
                                    Log.i("aaaa,","duplicated device");
                                    // Share devices, and AP-mode devices whose remoteId is -1, are
                                    // registered with the server as if new; any other known host
                                    // only gets a password update and finishes at once.
                                    if (temphost.isShareDevice || (temphost.isapmode && temphost.remoteId.equals("-1"))){
                                         devid = did;
                                            //添加设备至服务端
                                            String new_dev_name = CommUtil.decode("IPCAM");
                                            String new_dev_uid = CommUtil.decode(devid);
                                            String new_dev_pwd = CommUtil.decode("123");

                                            Map<String, String> mapParams = new HashMap<>();
                                            mapParams.put("utoken", Util.getSharedPre(WifiConfigSetActivity.this, "token"));
                                            mapParams.put("did",AESUtil.encryptDataweb(new_dev_uid));
                                            mapParams.put("name",new_dev_name);
                                            mapParams.put("pwd",AESUtil.encryptDataweb(new_dev_pwd));
                                            // Type 03 is the same device type later used for the
                                            // local database row and the mapping request.
                                            mapParams.put("type","03");
                                            mapParams.put("brand","1");
                                            Map<String, String> mapUrl = new HashMap<>();
                                            mapUrl.put("url", HttpConfig.API_DEV_ADD_URL);
                                            // The reply reaches webHandler as req_add_host, which
                                            // finishes the flow on success.
                                            HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler,req_add_host);
                                            httpLoginPost.execute(mapUrl,mapParams);
                                    }else{
                                        // The flags are set before goDevList so that the countdown
                                        // stops rescheduling and its timeout branch returns early.
                                        editpwd(temphost);
                                        isconfigok = true;
                                        isstop = true;
                                        // Passes db_id -1 because no new local row is created for
                                        // a host that already exists.
                                        goDevList(-1,temphost.did, temphost.pw, temphost.name, temphost.dev_type,temphost.remoteId,temphost.shareDeviceId,temphost.cloudstatus,temphost.bucketName,String.valueOf(temphost.cloudswitch),temphost.aistatus);
                                    }
                                    break;
                                }
                                // New-device path: the id is kept so webHandler can save it once
                                // the server accepts it.
                                devid = did;

                                //添加设备至服务端
                                String new_dev_name = CommUtil.decode("IPCAM");
                                String new_dev_uid = CommUtil.decode(devid);
                                String new_dev_pwd = CommUtil.decode("123");
                                Map<String, String> mapParams = new HashMap<>();
                                mapParams.put("utoken", Util.getSharedPre(WifiConfigSetActivity.this, "token"));
                                mapParams.put("did",AESUtil.encryptDataweb(new_dev_uid));
                                mapParams.put("name",new_dev_name);
                                mapParams.put("pwd",AESUtil.encryptDataweb(new_dev_pwd));
                                mapParams.put("type","03");
                                mapParams.put("brand","1");
                                Map<String, String> mapUrl = new HashMap<>();
                                mapUrl.put("url", HttpConfig.API_DEV_ADD_URL);
                                HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler,req_add_host);
                                httpLoginPost.execute(mapUrl,mapParams);
                                // Closed after the post is started, because this path also stops
                                // listening.
                                if(sender!=null){
                                    sender.close();
                                    sender = null;
                                }
                                break; // 与上面已在列表中的设备一样，收到结果后不再监听

                            }else {
                                // Toasts need the main thread, and this code runs on the listener
                                // thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        IoCmd.showMesg(WifiConfigSetActivity.this, getString(R.string.add_fail));
                                    }
                                });
                            }
                        }else{
                            Log.i("aaaa","resp data error");
                        }

                    }catch (Exception e){
                        // Only logs; the loop goes on until isstop is set.
                        System.out.println("线程出错 "+e);
                    }
                }
            }
        }).start();

        // Reset so the countdown starts from a clean state on each creation.
        isconfigok = false;
        max = 200;
        // Countdown on the main handler, starting at once. Progress 0 shows 200, progress 200
        // shows 0, and the run with progress 201 takes the timeout branch, about 201 seconds after
        // start.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cpv.setProgress(progress);
                if(progress <= max) {
                    // Once configuration succeeds, the runnable stops reposting itself and the
                    // ring stays at its last value.
                    if(isconfigok){
                        mHandler.removeCallbacks(this);
                    }else {
                        cpv.setLabelText(""+(max-progress));
                        mHandler.postDelayed(this, 1000);
                    }
                }
                else {
                    mHandler.removeCallbacks(this);
                    // mHandler already runs on the main thread, so this runnable runs straight
                    // away.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the failure toast if success, back() or onDestroy has already
                            // set isstop.
                            if(isstop)
                                return;

                            IoCmd.showMesg(WifiConfigSetActivity.this, getString(R.string.Configured_fail));
                            if(sender!=null){
                                sender.close();
                                sender = null;
                            }
                            back();
                            Log.i("aaaa","timer ended");

                        }
                    });

                }
                progress++;
            }
        }, 0);
        // Registered last so the system back gesture also goes through back().
        setupBackInterceptor();
    }

    @Override
    protected void onDestroy() {
        // Setting both flags ends the listener loop and the countdown. sender is copied to a local
        // and nulled before closing, so the listener sees null and cannot reuse a closed socket.
        // Closing also unblocks a pending receive.
        super.onDestroy();
        isconfigok = true;
        isstop = true;
        DatagramSocket s = sender;
        sender = null;
        if(s!=null){
            s.close();
        }
        // Unregisters the callback so the SDK no longer reaches this finished activity.
        if(m_IpCamManager!=null){
            m_IpCamManager.setmCheckDidOnlineInterFace(null);
        }
        // The value -1 means no volume was saved, so the stream is left as it is.
        if(curvolume>0){
            Context context = getApplicationContext();
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,curvolume, 0);
        }
    }
    /**
     * 初始化标题栏
     */
    private void initToolBar() {
        // The toolbar title is cleared so that only tv_title's text shows.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.wifi_ap_mode);
        // The navigation arrow uses the same stop-and-close path as the back gesture.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    private void setupBackInterceptor() {
        // 设置自定义按键拦截
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                back();
            }
        });
    }

    /**
     * Stops the flow and finishes without calling setResult, so the caller receives
     * RESULT_CANCELED. Closing the socket unblocks the listener's receive, so the thread can see
     * isstop and exit.
     */
    private void back(){
        if(!isstop) {
            isconfigok = true;
            isstop = true;
        }
        if(sender!=null){
            sender.close();
            sender = null;
        }
        finish();
    }
    /**
     * Packs the device fields under the keys the caller reads, sets RESULT_OK and finishes. db_id
     * is the new local row id, or -1 when the host already existed.
     */
    private void goDevList(long db_id, String did, String pwd, String name,String type,String remoteid,int shareId,String suitState,String bucketName,String cloudswitch,String aiSuit) {
        Log.i("aaaa","WifiConfigSetActivity--->>>Result");
        Bundle extras = new Bundle();
        extras.putLong("db_id", db_id);
        extras.putString("did",did);
        extras.putString("dev_name",name);
        extras.putString("dev_pwd",pwd);
        extras.putString("type",type);
        extras.putString("remoteid",remoteid);
        extras.putInt("shareId",shareId);
        extras.putString("suitState",suitState);
        extras.putString("bucketName",bucketName);
        extras.putString("cloudswitch",cloudswitch);
        extras.putString("aiSuit",aiSuit);
        Intent intent = new Intent();
        intent.putExtras(extras);
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Shared by the listener thread, the countdown, back() and onDestroy; whoever closes it sets
     * it to null so the listener rebuilds or exits.
     */
    private volatile DatagramSocket sender = null;
    /**
     * Tied to the main looper, so HTTP replies can update views and show dialogs directly.
     */
    private Handler webHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case req_add_host:
                    Object object= msg.obj;
                    if(null!=object){
                        Log.i("aaaa","req_add_host:" + object.toString());
                        /**解析http返回结果*/
                        Gson gson = new Gson();
                        // A TypeToken keeps the nested generic type for Gson, which type erasure
                        // would otherwise lose.
                        Type type = new TypeToken<httpResultBean<Map<String,String>>>(){}.getType();
                        httpResultBean<Map<String,String>> mAddHostResult = null;
                        try{
                            mAddHostResult = gson.fromJson(object.toString(),type);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // A null body or one Gson cannot parse leaves the result null and shows a
                        // request failure; the countdown keeps running.
                        if(mAddHostResult==null){
                            IoCmd.showMesg(WifiConfigSetActivity.this, getString(R.string.http_request_failed));
                            break;
                        }
                        /**返回结果码*/
                        Map<String,String> m = mAddHostResult.getData();
                        String mAddHostCodeError = mAddHostResult.getStatus();
                        // Status 0 means the server accepted the device; only then is it written
                        // to the local database.
                        if("0".equals(mAddHostCodeError)){
                            //添加到服务端之后再将设备信息添加至本地
                            try{
                                //添加至本地数据库
                                long new_db_id = DatabaseHelper.getInstance(WifiConfigSetActivity.this).addDevice("03","IPCAM","123",devid, Util.user_id.length() > 0 ? Integer.parseInt(Util.user_id) : 0);
                                // Set before goDevList so the countdown and listener stop.
                                isconfigok = true;
                                isstop = true;
                                String remoteId = "";
                                int shareId = 0;
                                String cloudstatus = "";
                                String bucketName = "";
                                String cloudswitch = "";
                                String aistatus = "";
                                // The mapping request and the stored _switch value of 1 apply only
                                // when the in-memory host list has no entry for this id.
                                if(HostFragment.getHost(devid)==null){
                                    //映射
                                    mapping();
                                    CommUtil.setValueForInt(WifiConfigSetActivity.this,devid+"_switch",1);
                                }
                                if(m != null && m.size()>0){
                                    Log.i("aaaaa","deviceId:" + m.get("deviceId") + "--shareid:" + m.get("shareId"));
                                    remoteId = m.get("deviceId");
                                    // parseInt throws if shareId is missing or not numeric; the
                                    // catch below then shows add_fail and calls back().
                                    shareId = Integer.parseInt(m.get("shareId"));
                                    cloudstatus = m.get("suitState");
                                    bucketName = m.get("bucketName");
                                    cloudswitch = m.get("recordSwitch");
                                    aistatus = m.get("aiSuit");
                                    // An existing in-memory host for this id is marked as neither
                                    // shared nor AP-mode once the server reports it as added.
                                    deviceBean bean = HostFragment.getHost(devid);
                                    if(bean != null){
                                        bean.isShareDevice = false;
                                        bean.isapmode = false;
                                    }

                                }
                                // Clears the per-device share and access values kept under keys
                                // prefixed with the device id.
                                CommUtil.deleteValueForInt(WifiConfigSetActivity.this,devid+"_isShareDevice");
                                CommUtil.deleteValueForInt(WifiConfigSetActivity.this,devid+"_access");
                                goDevList(new_db_id,devid, "123", "IPCAM", "03",remoteId,shareId,cloudstatus,bucketName,cloudswitch,aistatus);

                            }catch (Exception e){
                                e.printStackTrace();
                                IoCmd.showMesg(WifiConfigSetActivity.this, getString(R.string.add_fail));
                                back();
                            }
                        }else{
                            //根据系统返回码进行下一步操作
                            if("-1".equals(mAddHostCodeError)){//获取数据失败
                                IoCmd.showMesg(WifiConfigSetActivity.this, getString(R.string.platform_error));
                            }else if("-2".equals(mAddHostCodeError)){//did不合法
                                IoCmd.showMesg(WifiConfigSetActivity.this, getString(R.string.did_invalid));
                            }else if("-3".equals(mAddHostCodeError)){//did名称不合法
                                IoCmd.showMesg(WifiConfigSetActivity.this, getString(R.string.device_name_invalid));
                            }else if("-4".equals(mAddHostCodeError)){//did密码不合法
                                IoCmd.showMesg(WifiConfigSetActivity.this, getString(R.string.device_password_invalid));
                            }else if("-5".equals(mAddHostCodeError)){//设备已添加过
                                final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();;
                                dialogSingleButtonMesg.showDialog(WifiConfigSetActivity.this,getString(R.string.dialog_hint), getString(R.string.is_added), getString(R.string.recode_setting_off), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogSingleButtonMesg.dismissDialog();
                                    }
                                });
                            }else if("-6".equals(mAddHostCodeError)){//未登录
                                IoCmd.showMesg(WifiConfigSetActivity.this, getString(R.string.not_login));
                            }else if("-7".equals(mAddHostCodeError)){//token过期
                                // -7 disconnects devices first; logout starts only when the user
                                // dismisses the dialog.
                                HostFragment.disConnectDev();
                                final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();;
                                dialogSingleButtonMesg.showDialog(WifiConfigSetActivity.this,getString(R.string.dialog_hint), getString(R.string.the_token_overdue_invalid), getString(R.string.recode_setting_off), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogSingleButtonMesg.dismissDialog();
                                        Util.logout(WifiConfigSetActivity.this, mHandler, 10000);
                                    }
                                });
                            }
                        }
                    }else{//接口访问失败
                        IoCmd.showMesg(WifiConfigSetActivity.this, getString(R.string.http_request_failed));
                    }
                    break;
                // Mapping reply: on status 0, the returned mid is stored under the device id plus
                // _m; parse errors are only printed.
                case req_mapping:
                    Object gcm_object= msg.obj;
                    if(null!=gcm_object){
                        try{
                            JSONObject resJson = new JSONObject(gcm_object.toString());
                            if(resJson.has("status")) {
                                String state = resJson.getString("status");
                                if (state.length() > 0) {
                                    if ("0".equals(state)) {
                                        String mapping_id = resJson.getString("mid");
                                        Log.i("aaaa", "mid:" + mapping_id);
                                        CommUtil.setValueForString(WifiConfigSetActivity.this, devid + "_m", mapping_id);
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;

                default:
                    break;
            }

        }
    };
    /**
     * Posts the host's current password to the update endpoint with req_edit_pwd; webHandler has
     * no case for that code, so the reply is not acted on.
     */
    private void editpwd(deviceBean host) {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("utoken", Util.getSharedPre(WifiConfigSetActivity.this, "token"));
        mapParams.put("did",AESUtil.encryptDataweb(host.did));
        mapParams.put("pwd", AESUtil.encryptDataweb(host.pw));
        Map<String, String> mapUrl = new HashMap<>();
        mapUrl.put("url", HttpConfig.API_DEV_UPDATE_PWD_URL);
        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler,req_edit_pwd);
        httpLoginPost.execute(mapUrl,mapParams);
    }

    /**
     * Sends the mapping request only when both the stored gcm_token and the stored os value are
     * non-empty; otherwise nothing is sent.
     */
    private void mapping() {
        //创建消息
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("pkgname", getPackageName());
        String token = CommUtil.getValueForString(WifiConfigSetActivity.this, "gcm_token", "");
        mapParams.put("token", token);
        String os = CommUtil.getValueForString(WifiConfigSetActivity.this, "os", "");
        if (token.length() > 0 && os.length() > 0) {
            Log.i("aaaa", "mapping os:" + os);
            mapParams.put("pkgname", getPackageName());
            mapParams.put("token", token);
            mapParams.put("os", os);
            mapParams.put("did", devid);
            mapParams.put("lang", DateUtils.getLangue(this));
            mapParams.put("imei", Util.getPhoneIMEI(this));
            mapParams.put("devtype", "03");
            Log.i("aaaa", "os:" + os + "--did:" + devid);

            Map<String, String> mapUrl = new HashMap<>();
            mapUrl.put("url", HttpConfig.API_MAPPING_URL);
            HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler, req_mapping);
            httpLoginPost.execute(mapUrl, mapParams);
        }
    }
    @Override
    public void onCheckDidOnlineState(final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(state==2){
                    //表示设置成功
                    try{
                        //添加设备至服务端
                        String new_dev_name = CommUtil.decode("IPCAM");
                        String new_dev_uid = CommUtil.decode(devid);
                        String new_dev_pwd = CommUtil.decode("123");

                        Map<String, String> mapParams = new HashMap<>();
                        mapParams.put("utoken", Util.getSharedPre(WifiConfigSetActivity.this, "token"));
                        mapParams.put("did",AESUtil.encryptDataweb(new_dev_uid));
                        mapParams.put("name",new_dev_name);
                        mapParams.put("pwd",AESUtil.encryptDataweb(new_dev_pwd));
                        mapParams.put("type","03");
                        mapParams.put("brand","1");
                        Map<String, String> mapUrl = new HashMap<>();
                        mapUrl.put("url", HttpConfig.API_DEV_ADD_URL);
                        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler,req_add_host);
                        httpLoginPost.execute(mapUrl,mapParams);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    //表示设置未成功
                    if(!isconfigok){
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on its own thread; the next result comes back through this
                                // same callback.
                                m_IpCamManager.checkdidonline(devid);
                            }
                        }).start();
                    }
                }
            }
        });
    }
}

/*
 * Shows a QR code built from the SSID_PWD extra for a camera to scan, then learns the camera's id
 * and finishes adding it. A background thread waits on UDP port 8899 for a three-part
 * "start:did:end" datagram; if the connect page is already open, it may create a host entry and
 * open a P2P connection. onConnect sends a login command when the link reports state 2, and
 * onCmdIn hands replies to cmdhandler on the main thread. A successful login either posts the
 * device to the server, whose reply webHandler handles, or returns it to the caller through
 * goDevList. devid, isexist, deviceBean, isstop and sender are shared by the UDP thread and the
 * main thread.
 */
package com.rennero.ipcam.android.device.adddevice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.freeman.ipcam.lib.control.CMD_Head;
import com.freeman.ipcam.lib.control.CheckDidOnlineInterFace;
import com.freeman.ipcam.lib.control.IpCamInterFace;
import com.freeman.ipcam.lib.control.IpCamManager;
import com.freeman.ipcam.lib.control.LanSearchData;
import com.freeman.ipcam.lib.control.P2p_Action_Response;
import com.freeman.ipcam.lib.control.Ret_Cmd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogSingleButtonMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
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
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class ScanQRCodeActivity extends AppCompatActivity implements CheckDidOnlineInterFace, View.OnClickListener,IpCamInterFace {
  private Toolbar toolbar;
  private TextView tv_title;
  private ImageView iv_qrcode;
  private Button btn_next;
  private TextView tv_unable_scan;
  private ImageView iv_notice;
  private LinearLayout ll_scan_qrcode_success;
  private ImageView iv_check;
  private AnimationDrawable scanAnimation;
  /**
   * Main-thread handler passed to Util.logout when the server reports status "-7".
   */
  private Handler mHandler = new Handler();
  private int progress = 0;
  private int max = 200;
  /**
   * Loop condition of the UDP listener thread; back(), onDestroy, an accepted datagram, the next
   * button and a successful server add all set it to true.
   */
  private boolean isstop = false;
  private boolean isconfigok = false;
  private String new_dev_name;
  private CircleProgressView cpv;
  /**
   * Starts from the "_did" extra and is replaced by the id from an accepted UDP datagram; every
   * HostFragment lookup and P2P call here is keyed by it.
   */
  private String devid = null;
  /**
   * Set by the UDP thread when the received id already has an entry in HostFragment.mHostDatas; a
   * successful login then returns that entry directly instead of registering it with the server.
   */
  boolean isexist = false;
  private IpCamManager m_IpCamManager = null;
  /**
   * Host entry the UDP thread found or created for devid; a failed login removes it from the host
   * list and sets it back to null.
   */
  private deviceBean deviceBean;
  private ProgressDialogMesg progress_dialog = null;
  private int CONN_MODE =0;
  /**
   * The three request codes are the Message.what values that HttpSyncPostUtil posts to webHandler.
   */
  private final int req_edit_pwd = 2;
  private final int req_add_host = 1;
  private final int req_mapping = 3;

  private Lock lock = new ReentrantLock();
  /**
   * Restored to the music stream in onDestroy only when positive, so the initial -1 leaves the
   * volume as it is.
   */
  private int curvolume = -1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wifi_scan_qrcode);
    cpv=findViewById(R.id.cpv);

    // Without extras the QR code encodes an empty string and devid stays null.
    Bundle bundle = getIntent().getExtras();
    String ssid_pwd ="";
    if (bundle!=null) {
      ssid_pwd = bundle.getString("SSID_PWD");
      devid=getIntent().getStringExtra("_did");
      Log.i("aaaa","qrcode devid:"+devid);
    }

    // 设置导航栏
    initToolBar();
    new_dev_name = CommUtil.getDefaultDevName();
    iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);

    DisplayMetrics dm = new DisplayMetrics();
    WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    windowManager.getDefaultDisplay().getMetrics(dm);
    // 设置二维码图片的大小
    int screenWidth = (int) (dm.widthPixels * 0.70);
    Log.i("aaaa", "qrcode size:"+dm.heightPixels);

    Bitmap qrcodeBitmap = QRCodeEncoder.syncEncodeQRCode(ssid_pwd, screenWidth, Color.BLACK);
    iv_qrcode.setImageBitmap(qrcodeBitmap);
    btn_next = (Button) findViewById(R.id.btn_next);
    btn_next.setOnClickListener(this);

    tv_unable_scan = (TextView) findViewById(R.id.tv_unable_scan);
    tv_unable_scan.setOnClickListener(this);

    isstop=false;

    iv_notice = (ImageView) findViewById(R.id.iv_notice);
    // The notice image's drawable must be an AnimationDrawable or this cast throws; onResume
    // starts it and onPause stops it.
    scanAnimation = (AnimationDrawable)iv_notice.getDrawable();

    ll_scan_qrcode_success = (LinearLayout) findViewById(R.id.ll_scan_qrcode_success);
    ll_scan_qrcode_success.setOnClickListener(this);
    // 标识已经读取到了二维码信息
    iv_check = (ImageView) findViewById(R.id.iv_check);

    // 监听设备扫码后通过UDP广播回传的设备id
    new Thread(() -> {
      // Runs until isstop is true; one accepted datagram ends it, and so does closing the socket
      // from back() or onDestroy, because the loop checks the flag again after the receive error.
      while (!isstop) {
        try {
          // The socket is created on the first pass, and again whenever a close has set it to null
          // while isstop is still false.
          if (sender==null) {
            // Binds port 8899 on the address from the provision.address system property, falling
            // back to the broadcast address, and enables reuse and broadcast.
            sender = new DatagramSocket(8899, InetAddress.getByName(System.getProperty("provision.address", "255.255.255.255")));
            sender.setReuseAddress(true);
            sender.setBroadcast(true);
          }

          // A fresh 50-byte buffer each pass; DatagramSocket cuts longer datagrams to the buffer
          // length.
          DatagramPacket inPacket =new DatagramPacket(new byte[50], 50);
          // Blocks until a datagram arrives; no timeout is set, so only closing the socket wakes
          // the thread early.
          sender.receive(inPacket);

          byte[] respdata = inPacket.getData();
          if (respdata.length>0) {
            // trim() removes the zero bytes left in the unused tail of the 50-byte buffer, since
            // it strips every char at or below U+0020.
            String respstr = new String(respdata).trim();

            Log.i("aaaa","respstr:"+respstr);

            // e.g. "rennero_lan:ABC:rennero" splits into startflag "rennero_lan", did "ABC" and
            // endflag "rennero"; replies with any other part count are ignored without a message.
            String []parts = respstr.split(":");
            String startflag,endflag,did;

            if (parts.length==3) {
              startflag=parts[0];
              did=parts[1];
              endflag=parts[2];

              Log.i("aaaa","startflag:"+startflag+"--did:"+did+"--endflag:"+endflag);

              // The first part must match exactly, while the last only has to contain "rennero"; a
              // three-part reply that fails either check shows add_fail on the UI thread.
              if (startflag.equals("rennero_lan")&&(endflag.contains("rennero"))) {
                devid=did;

                // Takes over only when the connect page is open but has no id yet; otherwise the
                // id is just stored in devid for the next-button path.
                if (ApConnectSetActivity.is_start&&(ApConnectSetActivity.devid==null||ApConnectSetActivity.devid.isEmpty())) {
                  Log.i("aaaa","已经进入等待连接页面后才获取到设备id");
                  ApConnectSetActivity.setDid(did);
                  m_IpCamManager = IpCamManager.getInstance();
                  Iterator iterator = HostFragment.mHostDatas.iterator();

                  while (iterator.hasNext()) {
                    deviceBean host = (deviceBean) iterator.next();
                    // Ids are compared without regard to case, so an existing entry whose id
                    // differs only in letter case is reused.
                    if (devid.equalsIgnoreCase(host.did)) {
                      isexist=true;
                      deviceBean=host;
                      break;
                    }
                  }

                  // A new entry gets db id -1 and the same password literal that
                  // add_device_to_cloud and the database insert use, and is added to the shared
                  // host list before connecting.
                  if (!isexist) {
                    deviceBean=new deviceBean(-1,"IPCAM", devid,"888888","03");
                    deviceBean.setPlatForm("ppcs");
                    HostFragment.mHostDatas.add(deviceBean);
                    // The P2P API is created and connected only when none exists for this id; the
                    // login itself is sent later from onConnect.
                    if (m_IpCamManager.getP2pApi(devid)==null) {
                      m_IpCamManager.initP2PApi(devid);
                      m_IpCamManager.getP2pApi(devid).model= 126;
                      m_IpCamManager.connect(devid, "888888");
                    }
                  }
                }

                // After one accepted id the socket is closed and the loop ends, so later datagrams
                // are not read.
                if (sender!=null) {
                  sender.close();
                  sender=null;
                }

                isstop = true;
              } else {
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    IoCmd.showMesg(ScanQRCodeActivity.this, getString(R.string.add_fail));
                   }
                });
              }
            }
          } else {
            Log.i("aaaa","resp data error");
          }
        } catch(Exception e) {
          Log.e("aaaa","recv ble resp error:"+e);
        }
      }
      Log.i("aaaa","qrcode resp udp recv thread exit");
    }).start();

    // 添加返回按钮拦截
    setupBackInterceptor();
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (scanAnimation!=null && scanAnimation.isRunning()) {
      scanAnimation.stop();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (scanAnimation!=null && !scanAnimation.isRunning()) {
      scanAnimation.start();
    }
  }

  @Override
  protected void onDestroy(){
    super.onDestroy();
    // The flag is set before the socket is closed, so the listener woken by the close sees it and
    // exits.
    isstop = true;
    if (sender != null) {
      sender.close();
      sender = null;
    }

    if (curvolume>0){
      AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
      mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curvolume, 0);
    }
  }



  private void initToolBar() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle("");
    setSupportActionBar(toolbar);
    toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
    // title
    tv_title = (TextView) findViewById(R.id.tv_title);
    tv_title.setText(R.string.device_scan_qrcode);
    // 返回事件
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        back();
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.i("aaaa","onActivityResult ScanQRCodeActivity");
    // Passes ApConnectSetActivity's result code and data straight up to this activity's caller,
    // then leaves through back().
    setResult(resultCode,data);
    back();
  }

  private void setupBackInterceptor() {
    // Registered as enabled, so every system back press goes through back() and the UDP socket
    // gets closed.
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        back();
      }
    });
  }

  private void back() {
    // isconfigok is set only when the listener had not already stopped.
    if (!isstop) {
      isconfigok = true;
      isstop = true;
    }

    // Closing here is what unblocks a receive() that is still waiting on the listener thread.
    if (sender != null) {
      sender.close();
      sender = null;
    }

    finish();
  }

  /**
   * Returns RESULT_OK with the device fields under the keys the caller reads, then finishes; db_id
   * is -1 when no database row was created here.
   */
  private void goDevList(long db_id,String did, String pwd,String name,String type,String remoteid, int shareId,String suitState,String bucketName,String cloudswitch,String aiSuit) {
    Log.i("aaaa","ScanQRCodeActivity--->>>Result");

    Bundle extras = new Bundle();
    extras.putLong("db_id",db_id);
    extras.putString("did", did);
    extras.putString("dev_name", name);
    extras.putString("dev_pwd", pwd);
    extras.putString("type", type);
    extras.putString("remoteid", remoteid);
    extras.putInt("shareId", shareId);
    extras.putString("suitState", suitState);
    extras.putString("bucketName", bucketName);
    extras.putString("cloudswitch", cloudswitch);
    extras.putString("aiSuit", aiSuit);

    Intent intent = new Intent();
    intent.putExtras(extras);
    setResult(RESULT_OK, intent);
    finish();
  }

  private void add_device_to_cloud(){
    // Dismissed by webHandler as soon as the add reply arrives, whatever its status.
    progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
    progress_dialog.show();

    // The id and password go through CommUtil.decode and are then AES-encrypted before they are
    // sent.
    String new_dev_uid = CommUtil.decode(devid);
    String new_dev_pwd = CommUtil.decode("888888");

    Map<String, String> mapParams = new HashMap<>();
    mapParams.put("utoken", Util.getSharedPre(ScanQRCodeActivity.this, "token"));
    mapParams.put("did", AESUtil.encryptDataweb(new_dev_uid));
    mapParams.put("name", new_dev_name);
    mapParams.put("pwd", AESUtil.encryptDataweb(new_dev_pwd));
    mapParams.put("type", "03");
    mapParams.put("brand", "1");
    Map<String, String> mapUrl = new HashMap<>();
    mapUrl.put("url", HttpConfig.API_DEV_ADD_URL);
    // The POST reply reaches webHandler with what == req_add_host.
    HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler, req_add_host);
    httpLoginPost.execute(mapUrl, mapParams);
  }

  /**
   * Sends the host's id and password, AES-encrypted, together with the saved user token.
   */
  private void editpwd(deviceBean host){
    Map<String, String> mapParams = new HashMap<>();
    mapParams.put("utoken",Util.getSharedPre(ScanQRCodeActivity.this,"token"));
    mapParams.put("did", AESUtil.encryptDataweb(host.did));
    mapParams.put("pwd", AESUtil.encryptDataweb(host.pw));

    Map<String, String> mapUrl = new HashMap<>();
    mapUrl.put("url", HttpConfig.API_DEV_UPDATE_PWD_URL);
    // webHandler has no branch for req_edit_pwd, so this reply falls through its switch without
    // any effect.
    HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler, req_edit_pwd);
    httpLoginPost.execute(mapUrl, mapParams);
  }

  /**
   * Runs on the main looper, so its dialogs, preference writes and finish() all happen on the UI
   * thread.
   */
  private Handler webHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      String state;
      String mapping_id="";

      switch (msg.what){
        case req_add_host:
          Object object = msg.obj;

          // The progress dialog is closed before the reply is checked, so it goes away on success
          // and on every failure.
          if (progress_dialog!=null){
            progress_dialog.dismiss();
            progress_dialog=null;
          }

          if (object!=null){
            Log.i("aaaa","req_add_host:"+object.toString());

            httpResultBean<Map<String,String>>mAddHostResult;
            // Reply text that is not valid JSON for httpResultBean yields null and shows
            // http_request_failed.
            try {
              mAddHostResult =
                      new Gson()
                              .fromJson(
                                      object.toString(),
                                      new TypeToken<httpResultBean<Map<String, String>>>() {}.getType());
            } catch (Exception e) {
              mAddHostResult = null;
            }
            if (mAddHostResult == null) {
              IoCmd.showMesg(ScanQRCodeActivity.this, getString(R.string.http_request_failed));
              break;
            }

            Map<String,String>m = mAddHostResult.getData();

            // Status "0" means success; "-1" to "-7" each map to their own message or dialog, and
            // any other status shows nothing.
            String mAddHostCodeError = mAddHostResult.getStatus();
            if ("0".equals(mAddHostCodeError)) {
              DatabaseHelper databaseHelper;
              try {
                databaseHelper = DatabaseHelper.getInstance(ScanQRCodeActivity.this);
                // An empty Util.user_id is stored as 0, while a non-numeric one throws and ends in
                // the add_fail message from the catch below.
                long new_db_id = databaseHelper.addDevice("03", "IPCAM", "888888", devid,(Util.user_id.length()>0 ? Integer.parseInt(Util.user_id):0));
                isconfigok = true;
                isstop = true;

                // The push mapping request is sent and the devid+"_switch" preference set to 1
                // only when the shared host list has no entry for devid.
                deviceBean host = HostFragment.getHost(devid);
                if (host==null) {
                  mapping();
                  CommUtil.setValueForInt(ScanQRCodeActivity.this, devid+"_switch", 1);
                }

                String remoteId = "";
                int shareId = 0;
                String cloudstatus = "";
                String bucketName="";
                String cloudswitch = "";
                String aiSuit = "";

                if (m != null && (m.size() > 0)) {
                  Log.i("aaaaa", "deviceId:" + m.get("deviceId") + "--shareid:" + m.get("shareId"));
                  remoteId = m.get("deviceId");
                  // When the data map is non-empty but has no shareId, requireNonNull throws and
                  // the catch shows add_fail instead of returning a result.
                  shareId = Integer.parseInt(Objects.requireNonNull(m.get("shareId")));
                  cloudstatus = m.get("suitState");
                  bucketName = m.get("bucketName");
                  cloudswitch = m.get("recordSwitch");
                  aiSuit = m.get("aiSuit");

                  host = HostFragment.getHost(devid);
                  if (host!=null){
                    host.isShareDevice=false;
                    host.isapmode=false;
                  }
                }
                // The name passed back is "ebell" when the id contains "YSKJA", otherwise "IPCAM";
                // the database row above always gets "IPCAM".
                goDevList(new_db_id,devid, "888888", devid.contains("YSKJA") ? "ebell" : "IPCAM","03", remoteId, shareId, cloudstatus, bucketName, cloudswitch, aiSuit);
              } catch (Exception e) {
                e.printStackTrace();
                IoCmd.showMesg(ScanQRCodeActivity.this, getString(R.string.add_fail));
              }
            } else if ("-1".equals(mAddHostCodeError)) {
              IoCmd.showMesg(ScanQRCodeActivity.this, getString(R.string.platform_error));
            } else if ("-2".equals(mAddHostCodeError)) {
              IoCmd.showMesg(ScanQRCodeActivity.this, getString(R.string.did_invalid));
            } else if ("-3".equals(mAddHostCodeError)) {
              IoCmd.showMesg(ScanQRCodeActivity.this, getString(R.string.device_name_invalid));
            } else if ("-4".equals(mAddHostCodeError)) {
              IoCmd.showMesg(ScanQRCodeActivity.this, getString(R.string.device_password_invalid));
            } else if ("-5".equals(mAddHostCodeError)) {
              // Status "-5" shows a one-button dialog with the is_added text; closing it leaves
              // the user on this page.
              DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
              dialogSingleButtonMesg.showDialog(ScanQRCodeActivity.this,
                      getString(R.string.dialog_hint),
                      getString(R.string.is_added),
                      getString(R.string.recode_setting_off),
                      new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                          dialogSingleButtonMesg.dismissDialog();
                        }
                      });

            } else if ("-6".equals(mAddHostCodeError)) {
              IoCmd.showMesg(ScanQRCodeActivity.this, getString(R.string.not_login));
            } else if ("-7".equals(mAddHostCodeError)) {
              // Status "-7" first calls HostFragment.disConnectDev(), then shows a dialog whose
              // button closes it and starts Util.logout.
              HostFragment.disConnectDev();

              DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
              dialogSingleButtonMesg.showDialog(ScanQRCodeActivity.this,
                      getString(R.string.dialog_hint), getString(R.string.the_token_overdue_invalid),
                      getString(R.string.recode_setting_off),
                      new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                          dialogSingleButtonMesg.dismissDialog();
                          Util.logout(ScanQRCodeActivity.this, mHandler, 10000);
                        }
                      });
            }
          } else {
            // http 请求失败
            IoCmd.showMesg(ScanQRCodeActivity.this, getString(R.string.http_request_failed));
          }
          break;
        case req_mapping:

          Object gcm_object = msg.obj;

          if (gcm_object != null) {
            // http 请求成功
            try {
              JSONObject resJson = new JSONObject(gcm_object.toString());
              // A reply without "status" or with a status other than "0" stores nothing; JSON
              // errors are printed and ignored.
              if (resJson.has("status")) {
                state = resJson.getString("status");

                if (!state.isEmpty() && "0".equals(state)) {
                  mapping_id = resJson.getString("mid");
                  Log.i("aaaa","mid:"+mapping_id);
                  // The returned mapping id is saved under the preference key devid + "_m".
                  CommUtil.setValueForString(ScanQRCodeActivity.this, devid+"_m", mapping_id);
                }
              }
            }catch (Exception e) {
              e.printStackTrace();
            }
          }
          break;
      }
    }
  };

  private void mapping() {
    Map<String, String> mapParams = new HashMap<>();
    mapParams.put("pkgname", getPackageName());
    // The request is sent only when both the saved gcm_token and os preferences are non-empty;
    // otherwise mapping() does nothing.
    String token = CommUtil.getValueForString(this, "gcm_token", "");
    mapParams.put("token", token);
    String os = CommUtil.getValueForString(this, "os", "");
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
  public void onCheckDidOnlineState(int i) {

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_next:

        // Fast path: an id is known and its host entry reached online == 2, which is only set by a
        // successful login in cmdhandler.
        if (devid!=null && !devid.isEmpty()) {
          deviceBean bean = HostFragment.getHost(devid);
          if (bean!=null && bean.online == 2) {
            isstop = true;
            isconfigok = true;
            // the phone's own offset now: whole hours here, the minutes left over in the last field
            int nGMTDiff = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
            Date date=new Date();
            long timeUTC=date.getTime();
            Log.i("aaaa","set :--utctime:"+timeUTC+"--zone:"+nGMTDiff);
            // e.g. an offset of +5:30 is 19800000 ms, giving nGMTDiff 19800000 / 3600000 = 5 and
            // minutes abs(330 % 60) = 30; for -3:30 the hours truncate to -3 and abs(-210 % 60)
            // gives 30; the UTC time is sent in seconds.
            byte[] cmddata = IoCmd.SMsgAVIoctrlTimeZoneExt.parseContent(276, 0,nGMTDiff, null, timeUTC / 1000 ,Math.abs(TimeZone.getDefault().getOffset(timeUTC) / 60000 % 60));
            CMD_Head cmd_head = new CMD_Head(bean.did, 0, 1139, cmddata);
            m_IpCamManager = IpCamManager.getInstance();
            m_IpCamManager.sendCmd(cmd_head);

            if (bean.name != null){
              try {
                // The name is UTF-8 encoded into a zero-padded 24-byte field; longer encodings are
                // cut at 24 bytes.
                byte[] nameBytes = new byte[24];
                byte[] buffer = bean.name.getBytes("utf-8");
                System.arraycopy(buffer, 0, nameBytes, 0, Math.min(buffer.length, nameBytes.length));
                byte[] cmddata1 = IoCmd.SNeoCamRenameReq.parseContent(nameBytes);
                CMD_Head cmd_head1 = new CMD_Head(bean.did, 0, 1107, cmddata1);
                m_IpCamManager.sendCmd(cmd_head1);
              } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
              }
            }

            // Shared devices are registered through the server add request; all others return
            // their stored fields to the caller at once.
            if (bean.isShareDevice) {
              add_device_to_cloud();
            } else {
              new_dev_name = bean.name;
              IoCmd.showMesg(this, getString(R.string.add_success));
              goDevList(bean.id,bean.did, bean.pw, bean.name, bean.dev_type, bean.remoteId, bean.shareDeviceId, bean.cloudstatus, bean.bucketName, Integer.toString(bean.cloudswitch), bean.aistatus);
            }
            return;
          }
        }
        // Reached when there is no id yet or the device has not logged in; the id, if any, goes
        // along with type "qrcode".
        Intent intent = new Intent(this, ApConnectSetActivity.class);
        Bundle bun = new Bundle();
        if (devid!=null) {
          bun.putString("_did",devid);
          bun.putString("type","qrcode");
          intent.putExtras(bun);
        }
        // The result of request 100 comes back through onActivityResult, which passes it on and
        // finishes this page.
        startActivityForResult(intent, 100);
        break;
      case R.id.ll_scan_qrcode_success:
        // 标记勾选
        int tag = Integer.parseInt(iv_check.getTag().toString());
        // Ticking the box enables the next button and unticking it disables it again.
        if (tag == 0) {
          iv_check.setTag(1);
          iv_check.setImageResource(R.mipmap.select_cb_select);
          btn_next.setEnabled(true);
        } else {
          iv_check.setTag(0);
          iv_check.setImageResource(R.mipmap.select_cb_no_select);
          btn_next.setEnabled(false);
        }
        break;
      case R.id.tv_unable_scan:
        // 无法扫描二维码
        DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
        dialogSingleButtonMesg.showDialog(ScanQRCodeActivity.this,
                getString(R.string.unable_to_scan),
                getString(R.string.unable_to_scan_notice),
                getString(R.string.recode_setting_off),
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    dialogSingleButtonMesg.dismissDialog();
                  }
                });
        break;
    }
  }

  /**
   * Handles P2P replies that onCmdIn posts, on the main looper, with what set to the reply's first
   * ioCtrl type; only type 16, the reply to the SLOGINReq sent in onConnect, is processed here.
   */
  private final Handler cmdhandler= new Handler(Looper.getMainLooper()){
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      Bundle data = msg.getData();
      byte[] resp_data = data.getByteArray("resp");
      String did = data.getString("did");

      // Replies for ids that are not in the shared host list are dropped.
      deviceBean host = HostFragment.getHost(did);
      if (host==null){
        return;
      }

      switch (msg.what) {
        case 16:
          Log.i("aaaa","IOCTRL_DEV_LOGIN data:"+did);

          // Byte 0 holds the login result: 0 means success, 3 sets online to 5, and any other
          // value sets it to 3.
          int login_res = resp_data[0];
          if (login_res==0) {
            host.online = 2;

            // A 9- or 10-byte reply is zero-padded to 11 bytes so that indexes 9 and 10 can be
            // read, e.g. length 9 becomes 11 with bytes 9 and 10 equal to 0, so those flags stay
            // unset.
            if (resp_data.length>8 && resp_data.length<11) {
              resp_data = Arrays.copyOf(resp_data, 11);
            }
            if (resp_data.length>8) {
              // Each test masks a single bit, so Java's sign extension of bytes does not matter:
              // 0x85 (-123) & 0x80 gives 128 and & 0x4 gives 4; a clear bit leaves the field as it
              // was.
              if ((resp_data[1] & 0x1)==1) {
                host.issupportaicardetectflag=true;
              }

              if ((resp_data[1] & 0x2)==2) {
                host.issupportaifireandsmokedetectflag=true;
              }

              if ((resp_data[1] & 0x4)==4) {
                host.issupportaimaskdetectflag=true;
              }

              if ((resp_data[1] & 0x8)==8) {
                host.issupportaipersondetectflag=true;
              }

              if ((resp_data[1] & 0x10)==16) {
                host.issupportaipetrecognizeflag=true;
              }

              if ((resp_data[1] & 0x20)==32) {
                host.issupportaipackagedetectflag=true;
              }

              if ((resp_data[1] & 0x40)==64) {
                host.issupportaibirdrecognizeflag=true;
              }

              if ((resp_data[1] & 0x80)==128) {
                host.issupportaiebikedetectflag=true;
              }

              if ((resp_data[2] & 0x1)==1) {
                host.issupportaiwildliferecognizeflag=true;
              }

              if ((resp_data[8] & 0x1)==0x1) {
                host.issupportplanflag=true;
              }

              if ((resp_data[8] & 0x2)==0x2) {
                host.isresetflag=true;
              }

              if ((resp_data[8] & 0x4)==0x4) {
                host.isrulerviewflag=true;
              }

              if ((resp_data[8] & 0x8)==0x8) {
                host.iscloudrecordflag=true;
              }

              if ((resp_data[8] & 0x10)==0x10) {
                host.issupportprivacymodeflag=true;
              }

              if ((resp_data[8] & 0x20)==0x20) {
                host.issupportptzflag=true;
              }

              if ((resp_data[8] & 0x40)==0x40) {
                host.issupportledstatusmodeflag=true;
              }

              if ((resp_data[8] & 0x80) == 0x80) {
                host.issupportpeopletrackflag = true;
              }

              if ((resp_data[9] & 0x1)==0x1) {
                host.issupportvideoeffectflag=true;
              }

              if ((resp_data[9] & 0x2)==0x2) {
                host.issupportmanualalarmflag=true;
              }

              if ((resp_data[9] & 0x4)==0x4) {
                host.issupportpresetflag=true;
              }

              if ((resp_data[9] & 0x8)==0x8) {
                host.issupport4G=true;
              }

              if ((resp_data[9] & 0x10)==0x10) {
                host.issupportsounddetectflag=true;
              }

              if ((resp_data[9] & 0x20)==0x20) {
                host.issupportflipmirrorflag=false;
              }

              if ((resp_data[9] & 0x40)==0x40) {
                host.issupporth265cloudvideoflag=true;
              }

              if ((resp_data[9] & 0x80)==0x80) {
                host.issupportrecordtimesetflag=true;
              }

              if ((resp_data[10] & 0x01)==0x01) {
                host.issupportpowerStatusflag=true;
              }

              if ((resp_data[10] & 0x02)==0x02) {
                host.issupporthumandetectflag=true;
              }

              if ((resp_data[10] & 0x04)==0x04) {
                host.issupportMicflag=true;
              }

              if ((resp_data[10] & 0x08)==0x08) {
                host.issupportDoubleLight=true;
              }

              if ((resp_data[10] & 0x10)==0x10) {
                host.issupportspeedplayback=true;
              }

              if ((resp_data[10] & 0x20)==0x20) {
                host.issupportforcewhitelight=true;
              }

              if ((resp_data[10] & 0x40)==0x40) {
                host.issupportOSD=true;
              }

              if ((resp_data[10] & 0x80)==0x80) {
                host.issupporthumanframeflag=true;
              }
            }

            // The rest applies only to the device this page is adding; logins of other hosts only
            // update their flags above.
            if (host.did.equals(devid)){
              // The UDP socket is no longer needed once the device has logged in over P2P.
              if (sender!=null) {
                sender.close();
                sender = null;
              }

              // An entry the UDP thread created is registered with the server using its stored
              // password, and webHandler then finishes the flow.
              if (!isexist) {
                String new_dev_uid = CommUtil.decode(devid);
                String new_dev_pwd = deviceBean.pw;

                Map<String, String> mapParams = new HashMap<>();
                mapParams.put("utoken", Util.getSharedPre(ScanQRCodeActivity.this, "token"));
                mapParams.put("did", AESUtil.encryptDataweb(new_dev_uid));
                mapParams.put("name", new_dev_name);
                mapParams.put("pwd", AESUtil.encryptDataweb(new_dev_pwd));
                mapParams.put("type", "03");
                mapParams.put("brand", "1");
                Map<String, String> mapUrl = new HashMap<>();
                mapUrl.put("url", HttpConfig.API_DEV_ADD_URL);
                HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler, req_add_host);
                httpLoginPost.execute(mapUrl, mapParams);

                Log.i("aaaa","new did:"+did);
              } else {
                Log.i("aaaa","new did:"+did);

                isconfigok=true;
                isstop=true;

                // An entry that was already known goes back to the caller at once with db id -1,
                // since no database row is created on this path.
                goDevList(-1,deviceBean.did, deviceBean.pw, deviceBean.name, deviceBean.dev_type, deviceBean.remoteId, deviceBean.shareDeviceId, deviceBean.cloudstatus,deviceBean.bucketName, Integer.toString( deviceBean.cloudswitch), deviceBean.aistatus);
              }
            }
          } else {
            // Login failed handling
            if (progress_dialog != null) {
              progress_dialog.dismiss();
              progress_dialog = null;
            }
            // Result 3 sets online to 5, and every other non-zero result sets it to 3.
            if (login_res==3) {
              host.online = 5;
            } else {
              host.online = 3;
            }

            if (deviceBean != null) {
              // Disconnect device P2P connection
              if (m_IpCamManager.getP2pApi(devid) != null){
                m_IpCamManager.disConnect(devid);
                m_IpCamManager.removeApi(devid);
              }

              // Remove device from host list
              if (HostFragment.mHostDatas != null && !HostFragment.mHostDatas.isEmpty()) {
                HostFragment.mHostDatas.remove(deviceBean);
              }

              deviceBean = null;
            }

            IoCmd.showMesg(ScanQRCodeActivity.this, getString(R.string.connstus_wrong_password));
          }
          break;
      }
    }
  };

  @Override
  public void onConnect(P2p_Action_Response p2p_action_response) {
    // The connect state is applied on the UI thread, so the shared host list is only changed from
    // the main thread here.
    if (p2p_action_response == null) {
      return;
    }

    String did = p2p_action_response.did;
    Bundle bundle = new Bundle();
    bundle.putString("did", did);
    bundle.putByteArray("resp", null);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        deviceBean host = HostFragment.getHost(did);
        if (host==null){
          return;
        }

        // States 0, 1 and 3 are copied into host.online; state 2 sends the login request whose
        // reply cmdhandler handles as type 16.
        switch (p2p_action_response.ret_Connect) {
          case 0:
            host.online = 0;
            break;

          case 1:
            host.online = 1;
            break;

          case 2:
            int isOversea = CommUtil.getValueForInt(ScanQRCodeActivity.this, "isOversea");

            // Devices owned by a logged-in user (not shared, user_id set, remoteId not "-1", not
            // AP mode) log in with flag byte 63 and their authid; all others use 0 for both.
            if (!host.isShareDevice && !Util.user_id.isEmpty() && !host.remoteId.equals("-1") && !host.isapmode) {
              CMD_Head cmd_head00 = new CMD_Head(did, 0, 16, IoCmd.SLOGINReq.createBuff(host.pw.getBytes(), (byte) 63, (byte) isOversea, host.authid));
              m_IpCamManager.sendCmd(cmd_head00);
              Log.i("aaaa","dev login cmd sent, did:" + host.did+"--authid:"+host.authid);
            } else {
              CMD_Head cmd_head00 = new CMD_Head(did, 0, 16, IoCmd.SLOGINReq.createBuff(host.pw.getBytes(), (byte) 0, (byte) isOversea, 0));
              m_IpCamManager.sendCmd(cmd_head00);
              Log.i("aaaa","dev login cmd sent, did:" + host.did+"--authid:"+host.authid);
            }
            break;

          case 3:
            host.online = 3;
            break;
        }
      }
    });
  }

  @Override
  public void onCmdOut(P2p_Action_Response p2p_action_response) {

  }

  @Override
  public void onCmdIn(P2p_Action_Response p2p_action_response) {
    if (p2p_action_response == null) {
      return;
    }

    // Only ioCtrlType[0] is used as the message type; the did and reply bytes go into the message
    // bundle for cmdhandler.
    Ret_Cmd ret_cmd = p2p_action_response.ret_CmdIn;
    byte[] resp_data = ret_cmd.data;
    int[] cmd_id = ret_cmd.ioCtrlType;
    String did = p2p_action_response.did;
    Bundle bundle = new Bundle();
    bundle.putString("did", did);
    bundle.putByteArray("resp", resp_data);

    Message message = cmdhandler.obtainMessage();
    message.what = cmd_id[0];
    message.setData(bundle);
    cmdhandler.sendMessage(message);
  }

  @Override
  public void onVideo(P2p_Action_Response p2p_action_response) {

  }

  @Override
  public void onLanSearch(ArrayList<LanSearchData> arrayList) {

  }

  /**
   * Broadcast socket of the UDP listener; it is closed and set to null by the listener, back(),
   * onDestroy and a successful login.
   */
  private DatagramSocket sender = null;
}

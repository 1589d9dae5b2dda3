/*
 * Offers four ways to add a camera, opens a setup or scanning screen for each, and merges the
 * device that screen returns into the shared HostFragment.mHostDatas list before closing. onClick
 * starts the child screens with request codes 0 or 1, and onActivityResult reads dev_name, did,
 * dev_pwd, type and db_id from the returned extras, reuses or creates a deviceBean, and makes sure
 * IpCamManager has a P2P API for it and is connecting. A second path sends a share-by-QR request
 * whose reply reaches mHandler case 1; on success that case calls mapping(), whose reply reaches
 * case 0. The two paths share the did field, testmap, progress_dialog and sharehost, and they set
 * HostFragment.listchange to 1.
 */
package com.rennero.ipcam.android.device.adddevice;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.freeman.ipcam.lib.control.IpCamManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogMesg;
import com.rennero.ipcam.android.adapters_new.DialogSingleButtonMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.beans_new.httpResultBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddTypeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Four clickable rows; each one opens a different add flow, handled in onClick.
     */
    private LinearLayout ll_1, ll_2, ll_3, ll_4;
    /**
     * Request code for the AddHostActivity flows, and the first case in onActivityResult.
     */
    private static final int req_qrcode_share = 1;
    private ImageView iv_hot;
    private IpCamManager m_IpCamManager = null;
    /**
     * Device being added by a QR share; mHandler case 1 registers, stores and connects it once the
     * server accepts the share.
     */
    private deviceBean sharehost = null;
    /**
     * Device id passed in as the "_did" extra; it is sent on to the child screens and used as the
     * prefix of preference keys such as did + "_m" and did + "_switch".
     */
    private String did;
    private ProgressDialogMesg progress_dialog = null;
    /**
     * Copy of the last share request's parameters plus its URL, kept so the -5 and -6 replies can
     * attach it to their crash reports.
     */
    private Map<String, String> testmap = new HashMap<>();
    /**
     * Request code for the camera permission prompt; a grant leads to startQrcodeActivity.
     */
    private final int REQUEST_CODE_ASK_CAMERA_PERMISSIONS = 40;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_type);
        CommUtil.setStatusBarTransparent(this);
        m_IpCamManager = IpCamManager.getInstance();
        // With no IpCamManager the screen only shows an error and returns, so the toolbar and rows
        // never get their listeners.
        if (m_IpCamManager == null) {
            IoCmd.showMesg(this, getString(R.string.init_fail));
            return;
        }
        did = getIntent().getStringExtra("_did");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.setup_WiFi);
        // Clears the toolbar's own title because tv_title carries the visible heading.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_1 = findViewById(R.id.ll_1);
        ll_1.setOnClickListener(this);
        ll_2 = findViewById(R.id.ll_2);
        ll_2.setOnClickListener(this);
        ll_3 = findViewById(R.id.ll_3);
        ll_3.setOnClickListener(this);
        ll_4 = findViewById(R.id.ll_4);
        ll_4.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of an AddHostActivity flow, from row 2 or row 4.
        if (requestCode == req_qrcode_share) {
            // On RESULT_OK the screen finishes even when data or its extras are null; any other
            // result code leaves it open.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String _nickname = bundle.getString("dev_name");
                        String _did = bundle.getString("did");
                        String _pwd = bundle.getString("dev_pwd");
                        String _type = bundle.getString("type");
                        // Extras are stored as a long and narrowed to int; a missing key gives 0,
                        // and a value above Integer.MAX_VALUE wraps, e.g. 2147483648 becomes
                        // -2147483648.
                        int _db_id = (int) bundle.getLong("db_id");
                        // In this branch the did + "_switch" flag is set to 1 for both new and
                        // known devices.
                        CommUtil.setValueForInt(AddTypeActivity.this, _did + "_switch", 1);
                        deviceBean dev = HostFragment.getHost(_did);
                        if (dev != null) {

                            // A known device only gets a P2P API if it has none, and it is
                            // reconnected only when its online value is 3.
                            if (m_IpCamManager.getP2pApi(_did) == null) {
                                m_IpCamManager.initP2PApi(_did);
                            }
                            if (dev.online == 3) {
                                m_IpCamManager.connect(dev.did, dev.pw);
                            }

                        } else {
                            dev = new deviceBean(_db_id, _nickname, _did, _pwd,_type);
                            HostFragment.mHostDatas.add(dev);

                            // The platform label comes from the P2P type IpCamManager reports for
                            // the did: type 1 gives "ppcs", any other value gives "other".
                            if (m_IpCamManager.getP2PTypeByID(_did) == 1) {
                                dev.setPlatForm("ppcs");
                            } else {
                                dev.setPlatForm("other");
                            }
                            // Only a freshly created API gets model 126 and a connect call; if an
                            // API already existed for this did, no connect is issued here.
                            if (m_IpCamManager.getP2pApi(_did) == null) {
                                m_IpCamManager.initP2PApi(_did);
                                m_IpCamManager.getP2pApi(_did).model = 126;
                                m_IpCamManager.connect(_did, _pwd);
                            }
                        }
                        Log.i("aaaa", "HostFragment.mHostDatas3" + HostFragment.mHostDatas.toString());
                        // isresetflag and listchange = 1 are set so the host list can pick up the
                        // added or changed entry.
                        dev.isresetflag = true;
                        HostFragment.listchange = 1;
                        // Hands the child's extras back to this screen's caller under
                        // RESULT_CANCELED, whatever the child returned.
                        setResult(RESULT_CANCELED, data);
                    }
                }
                finish();
            }
        } else if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String _nickname = bundle.getString("dev_name");
                        String _did = bundle.getString("did");
                        String _pwd = bundle.getString("dev_pwd");
                        String _type = bundle.getString("type");
                        int _db_id = (int) bundle.getLong("db_id");
                        // Defaults when extras are missing: remoteid "-1", shareId 0, suitState
                        // "-2", bucketName "", cloudswitch "", aiSuit "000000000".
                        String remoteid = bundle.getString("remoteid", "-1");
                        int shareId = bundle.getInt("shareId",0);
                        String suitState = bundle.getString("suitState","-2");
                        String bucketName = bundle.getString("bucketName","");
                        String cloudswitch = bundle.getString("cloudswitch","");
                        String aiStatus = bundle.getString("aiSuit","000000000");
                        deviceBean dev = HostFragment.getHost(_did);
                        if (dev != null) {
                            if (m_IpCamManager.getP2pApi(_did) == null) {
                                m_IpCamManager.initP2PApi(_did);
                            }
                            if (dev.online == 3) {
                                m_IpCamManager.connect(dev.did, dev.pw);
                            }
                        } else {
                            dev = new deviceBean(_db_id, _nickname, _did, _pwd,_type);
                            // Here the did + "_switch" flag is set only when the device is new to
                            // the list.
                            CommUtil.setValueForInt(AddTypeActivity.this, _did + "_switch", 1);
                            HostFragment.mHostDatas.add(dev);

                            if (m_IpCamManager.getP2PTypeByID(_did) == 1) {
                                dev.setPlatForm("ppcs");
                            } else {
                                dev.setPlatForm("other");
                            }
                            if (m_IpCamManager.getP2pApi(_did) == null) {
                                m_IpCamManager.initP2PApi(_did);
                            }
                            // Unlike request code 1, a new device is always connected, even when a
                            // P2P API already existed for the did.
                            m_IpCamManager.connect(_did, _pwd);
                        }
                        // These cloud and sharing fields overwrite the entry's values for both
                        // reused and new devices.
                        dev.remoteId = remoteid;
                        dev.cloudstatus = suitState;
                        dev.aistatus = aiStatus;
                        dev.shareDeviceId = shareId;
                        dev.bucketName = bucketName;
                        dev.isresetflag = true;
                        // An empty cloudswitch leaves the existing value alone; a non-numeric
                        // value makes parseInt throw NumberFormatException, e.g. "1" sets 1 but
                        // "on" throws.
                        if(!cloudswitch.isEmpty()){dev.cloudswitch = Integer.parseInt(cloudswitch);}
                        HostFragment.listchange = 1;
                        setResult(RESULT_CANCELED, data);
                    }
                    finish();
                }
                finish();
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String _nickname = bundle.getString("dev_name");
                    String _did = bundle.getString("did");
                    String _pwd = bundle.getString("dev_pwd");
                    String _type = bundle.getString("type");
                    int _db_id = (int) bundle.getLong("db_id");
                    deviceBean dev = HostFragment.getHost(_did);
                    if (dev != null) {
                        // A known device is reconnected only when its online value is 3 and is
                        // never given a new P2P API here; a new one always gets initP2PApi,
                        // connect and the _switch flag.
                        if (dev.online == 3) {
                            m_IpCamManager.connect(dev.did, dev.pw);

                        }
                        dev.isresetflag = true;
                    } else {
                        dev = new deviceBean(_db_id,  _nickname, _did,  _pwd,_type);
                        HostFragment.mHostDatas.add(dev);
                        dev.isresetflag = true;

                        m_IpCamManager.initP2PApi(_did);
                        m_IpCamManager.connect(_did, _pwd);
                        CommUtil.setValueForInt(AddTypeActivity.this, _did + "_switch", 1);
                    }
                    // In this branch the platform is always "ppcs", with no check of the reported
                    // P2P type.
                    dev.setPlatForm("ppcs");
                    HostFragment.listchange = 1;
                    setResult(RESULT_CANCELED, data);
                }
                finish();
            } else {
                // A non-OK result sets RESULT_CANCELED but does not finish, so the user stays on
                // this screen.
                setResult(RESULT_CANCELED, data);
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String _nickname = bundle.getString("dev_name");
                    String _did = bundle.getString("did");
                    String _pwd = bundle.getString("dev_pwd");
                    String _type = bundle.getString("type");
                    int _db_id = (int) bundle.getLong("db_id");
                    deviceBean dev = HostFragment.getHost(_did);
                    if (dev != null) {

                        if (dev.online == 3) {
                            m_IpCamManager.connect(dev.did, dev.pw);
                        }
                    } else {
                        dev = new deviceBean(_db_id,  _nickname, _did,  _pwd,_type);
                        HostFragment.mHostDatas.add(dev);
                        m_IpCamManager.initP2PApi(_did);
                        m_IpCamManager.connect(_did, _pwd);
                    }
                    dev.setPlatForm("ppcs");
                    dev.isapmode = true;
                }
                finish();
            }
        }
    }

    /**
     * Shows the guide dialog until the user has dismissed it once. The "isfirstopenaddtype"
     * preference is written as "1" from the dialog's button, so a missing or other value shows the
     * guide again.
     */
    private void showguideView(){
        String isfirstopenhost = Util.getSharedPre(this,"isfirstopenaddtype");
        if(isfirstopenhost == null || !isfirstopenhost.equals("1")) {
            {
                final DialogMesg dmesg = new DialogMesg();
                dmesg.showDialogGuide(this,null,1, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Util.saveSharedPre(AddTypeActivity.this, "isfirstopenaddtype", "1");
                        dmesg.dismissDialog();

                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_1:
                Intent intent2 = new Intent(AddTypeActivity.this, WifiConfigTipActivity.class);
                // Row 1 passes no "_did", unlike the other three rows.
                intent2.putExtra("from_index", 1);
                startActivityForResult(intent2, 0);
                break;
            case R.id.ll_2:
                Intent intent = new Intent(AddTypeActivity.this, AddHostActivity.class);
                intent.putExtra("from_index", 1);
                if (did != null) {
                    intent.putExtra("_did", did);
                }
                startActivityForResult(intent, req_qrcode_share);
                break;
            case R.id.ll_3:
                Intent intent3 = new Intent(AddTypeActivity.this, WifiConfigTipActivity.class);
                intent3.putExtra("from_index", 0);
                if (did != null) {
                    intent3.putExtra("_did", did);
                }
                startActivityForResult(intent3, 0);
                break;
            case R.id.ll_4:
                Intent intent4g = new Intent(AddTypeActivity.this, AddHostActivity.class);
                intent4g.putExtra("from_index", 2);
                if (did != null) {
                    intent4g.putExtra("_did", did);
                }
                startActivityForResult(intent4g, req_qrcode_share);
                break;
            default:
                break;
        }
    }

    private void startQrcodeActivity() {
        // Request code 4 is used for the QR scanner.
        Intent it = new Intent(this, QRScannerActivity.class);
        startActivityForResult(it, 4);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CAMERA_PERMISSIONS:
                // An empty grantResults array, as when the prompt is cancelled, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startQrcodeActivity();
                } else {
                    // On denial a fixed message is shown and the scanner is not opened.
                    IoCmd.showMesg(this, "您拒绝了应用请求摄像头的权限");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Posts a share-by-QR request for the given master, device and access values. The reply comes
     * back asynchronously through mHandler: HttpSyncPostUtil is created with 1, the same value as
     * the handler case that parses a share reply.
     */
    private void shareByQRCode(String masterId, String DID, String deviceId, int access, long time, String sign) {
        Map<String, String> mapParams = new HashMap<>();
        // The login token is read from shared preferences at call time, so a share sent after
        // logout carries whatever that key holds.
        mapParams.put("token", Util.getSharedPre(this, "token"));
        mapParams.put("masterId", masterId);
        mapParams.put("did", DID);
        mapParams.put("deviceId", deviceId);
        mapParams.put("access", String.valueOf(access));
        mapParams.put("time", String.valueOf(time));
        mapParams.put("sign", sign);

        // The same values plus the URL are kept in testmap so later error cases can report exactly
        // what was sent.
        testmap.put("token", Util.getSharedPre(this, "token"));
        testmap.put("masterId", masterId);
        testmap.put("did", DID);
        testmap.put("deviceId", deviceId);
        testmap.put("access", String.valueOf(access));
        testmap.put("time", String.valueOf(time));
        testmap.put("sign", sign);
        testmap.put("url", HttpConfig.API_DEV_SHARE_BY_QRCODE_URL);
        Map<String, String> mapUrl = new HashMap<>();
        mapUrl.put("url", HttpConfig.API_DEV_SHARE_BY_QRCODE_URL);
        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, 1);
        httpLoginPost.execute(mapUrl, mapParams);
    }

    /**
     * Bound to the main looper, so replies from HttpSyncPostUtil run on the UI thread and can show
     * dialogs and messages directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reply to mapping(): status "0" stores the returned "mid" under did + "_m", and
                // any other status shows the server's "error" text.
                case 0: {
                    Object gcm_object = msg.obj;
                    if (gcm_object != null) {
                        // A malformed body, or a missing "mid" or "error" key, throws
                        // JSONException; it is only printed, and the user sees nothing.
                        try {
                            JSONObject resJson = new JSONObject(gcm_object.toString());
                            if (resJson.has("status")) {
                                String state = resJson.getString("status");
                                if (state != null) {
                                    if ("0".equals(state)) {
                                        String mapping_id = resJson.getString("mid");
                                        Log.i("aaaa", "mid:" + mapping_id);
                                        CommUtil.setValueForString(AddTypeActivity.this, did + "_m", mapping_id);
                                    } else {
                                        IoCmd.showMesg(AddTypeActivity.this, resJson.getString("error"));
                                    }
                                } else {
                                    IoCmd.showMesg(AddTypeActivity.this, getString(R.string.sys_err));

                                }
                            } else {
                                IoCmd.showMesg(AddTypeActivity.this, getString(R.string.sys_err));
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                    break;
                }
                // Reply to shareByQRCode: a null body is reported as a network error, and a body
                // Gson cannot map to a result is reported as a system error.
                case 1:
                    Object obj = msg.obj;
                    if (obj != null) {
                        Log.i("aaaa", "obj = " + obj.toString());
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        Gson gson = new Gson();
                        // The anonymous TypeToken keeps the Integer type argument, which erasure
                        // would otherwise lose, so getData() yields the share record id.
                        httpResultBean<Integer> httpResult = gson.fromJson(obj.toString(), new TypeToken<httpResultBean<Integer>>() {
                        }.getType());
                        if (httpResult != null) {
                            // Status "0" means the share was accepted. The device then gets
                            // default settings (record duration 3, switch on, sound index 0), a
                            // database row and a place in the host list, and it is connected
                            // before the screen closes.
                            if ("0".equals(httpResult.getStatus())) {
                                // mapping() only sends its request when a push token and OS are
                                // stored, so a successful share does not always produce a mapping
                                // reply.
                                mapping();
                                Util.setValueForInt(AddTypeActivity.this, did + "recordduration", 3);
                                CommUtil.setValueForInt(AddTypeActivity.this, did + "_switch", 1);
                                CommUtil.setValueForInt(AddTypeActivity.this, did + "_soundIndex", 0);
                                DatabaseHelper helper = DatabaseHelper.getInstance(AddTypeActivity.this);
                                // The owner id is Util.user_id parsed as an int, or 0 when it is
                                // empty, e.g. "42" gives 42 and "" gives 0. A non-numeric id would
                                // throw.
                                long new_db_id = helper.addDevice("03", "IPCAM", sharehost.pw, sharehost.did
                                        , Util.user_id.length() > 0 ? Integer.parseInt(Util.user_id) : 0);
                                // The row id returned by addDevice is narrowed to int for the
                                // in-memory bean.
                                sharehost.id = (int) new_db_id;
                                sharehost.shareDeviceId = httpResult.getData();
                                sharehost.isShareDevice = true;
                                HostFragment.mHostDatas.add(sharehost);
                                // This local variable hides the field of the same name but refers
                                // to the same IpCamManager singleton.
                                IpCamManager m_IpCamManager = IpCamManager.getInstance();
                                if (m_IpCamManager.getP2PTypeByID(did) == 1) {
                                    sharehost.setPlatForm("ppcs");
                                } else {
                                    sharehost.setPlatForm("other");
                                }
                                m_IpCamManager.initP2PApi(did);
                                m_IpCamManager.connect(did, sharehost.pw);


                                IoCmd.showMesg(AddTypeActivity.this, getString(R.string.add_success));

                                Bundle bundle = new Bundle();
                                // The caller receives only the did, again under RESULT_CANCELED.
                                bundle.putString("did", did);
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                setResult(RESULT_CANCELED, intent);
                                finish();
                            } else {
                                // Status "-3": every device is disconnected, and the dialog's
                                // button logs the user out through Util.logout with this handler.
                                if ("-3".equals(httpResult.getStatus())) {
                                    HostFragment.disConnectDev();
                                    final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                    dialogSingleButtonMesg.showDialog(AddTypeActivity.this, getString(R.string.dialog_hint), getString(R.string.the_token_overdue_invalid),
                                            getString(R.string.recode_setting_off), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialogSingleButtonMesg.dismissDialog();
                                                    Util.logout(AddTypeActivity.this, mHandler, 10000);
                                                }
                                            });
                                } else if ("-8".equals(httpResult.getStatus())) {
                                    final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                    dialogSingleButtonMesg.showDialog(AddTypeActivity.this, getString(R.string.dialog_hint), getString(R.string.share_max_notice),
                                            getString(R.string.recode_setting_off), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialogSingleButtonMesg.dismissDialog();
                                                }
                                            });

                                } else if ("-6".equals(httpResult.getStatus())) {
                                    // Statuses "-6" and "-5" send a non-fatal report to Bugly that
                                    // includes testmap, then show an expired or invalid code
                                    // message. Any other non-zero status shows nothing.
                                    CrashReport.postCatchedException(new Throwable("CHECK_VFCODE-->data = " + testmap.toString() + "-->result = -6,code is expired"));
                                    final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                    dialogSingleButtonMesg.showDialog(AddTypeActivity.this, getString(R.string.dialog_hint), getString(R.string.device_qrcode_expired),
                                            getString(R.string.recode_setting_off), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialogSingleButtonMesg.dismissDialog();
                                                }
                                            });

                                } else if ("-5".equals(httpResult.getStatus())) {
                                    CrashReport.postCatchedException(new Throwable("CHECK_VFCODE-->data = " + testmap.toString() + "-->result = -5,invalid code"));
                                    final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                    dialogSingleButtonMesg.showDialog(AddTypeActivity.this, getString(R.string.dialog_hint), getString(R.string.device_qrcode_invalid),
                                            getString(R.string.recode_setting_off), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialogSingleButtonMesg.dismissDialog();
                                                }
                                            });

                                }
                            }
                        } else {

                            IoCmd.showMesg(AddTypeActivity.this, getString(R.string.sys_err));
                        }
                    } else {
                        IoCmd.showMesg(AddTypeActivity.this, getString(R.string.net_work_err));
                    }
                    break;
            }
        }
    };

    /**
     * Registers this phone's push token for the device. The request goes out only when both the
     * "gcm_token" and "os" preferences are non-empty; otherwise nothing is sent and no message
     * appears.
     */
    private void mapping() {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("pkgname", getPackageName());
        String token = CommUtil.getValueForString(this, "gcm_token", "");
        mapParams.put("token", token);
        String os = CommUtil.getValueForString(this, "os", "");
        if (token.length() > 0 && os.length() > 0) {
            Log.i("aaaa", "mapping os:" + os);
            mapParams.put("pkgname", getPackageName());
            mapParams.put("token", token);
            mapParams.put("os", os);
            mapParams.put("did", did);
            mapParams.put("lang", DateUtils.getLangue(this));
            String device_id = Util.getPhoneIMEI(this);
            // The phone identifier from Util.getPhoneIMEI is sent as "imei" next to the device id.
            mapParams.put("imei", device_id);

            // Device type "03" matches the type written to the database when a shared device is
            // added.
            mapParams.put("devtype", "03");

            Log.i("aaaa", "os:" + os + "--did:" + did);

            Map<String, String> mapUrl = new HashMap<>();
            mapUrl.put("url", HttpConfig.API_MAPPING_URL);
            // Created with 0, the value of the mHandler case that reads the mapping reply and
            // stores its "mid".
            HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, 0);
            httpLoginPost.execute(mapUrl, mapParams);
        }
    }

}

/*
 * Runs the screen for adding one camera by its DID. The DID comes from the launching intent, a LAN
 * search list or a QR scan, and the password and name come from text fields. addHost validates the
 * input, puts a pending deviceBean into HostFragment.mHostDatas and opens a P2P connection through
 * the shared IpCamManager. Because this activity is registered as the manager's IpCamInterFace,
 * connect and command callbacks come back here. A connect result of 2 sends a login, and a
 * successful login reply posts the device to the server, renames it and syncs its clock. The
 * server reply then writes the local database row and finishes; a refused login or a rejected
 * server add disconnects and removes the pending bean.
 */
package com.rennero.ipcam.android.device.adddevice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.freeman.ipcam.lib.control.Base_P2P_Api;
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
import com.rennero.ipcam.android.adapters_new.AddHostAdapter;
import com.rennero.ipcam.android.adapters_new.DialogMesg;
import com.rennero.ipcam.android.adapters_new.DialogSingleButtonMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.BluetoothBean;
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

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * onConnect and onCmdIn look each incoming DID up in HostFragment's list. Events for any device in
 * that list are therefore acted on here, not only events for the device being added.
 */
public class AddHostActivity extends AppCompatActivity implements View.OnClickListener, IpCamInterFace, CheckDidOnlineInterFace {
    /**
     * req_code_qrcode is the request code for the scanner activity. req_add_host and
     * req_gcm_mapping are handed to HttpSyncPostUtil as message codes, so mHandler's switch
     * branches on them.
     */
    private final int req_code_qrcode = 0;
    private final int req_add_host = 1;
    private final int req_gcm_mapping = 2;
    private final int req_set_dev_name = 3;
    /**
     * Request code that onRequestPermissionsResult matches before it opens the QR scanner.
     */
    private final int REQUEST_CODE_ASK_CAMERA_PERMISSIONS = 4;
    private TextView tv_title;
    private ImageView iv_hidepwd, iv_refresh_network;
    private EditText et_dev_did, et_add_pwd, et_dev_name;
    private AddHostAdapter adapter;
    /**
     * Static list shared with AddHostAdapter, so it outlives this activity; lanSearch and back()
     * both clear it.
     */
    public static List<HiWifiSearchResult> serchHostList = new ArrayList<>();
    private ListView ls_add_host;
    private TextView tv_serch;
    private RelativeLayout rl_parent;
    /**
     * Process-wide manager; onCreate makes this activity its callback target, and every connect,
     * disconnect and command for the pending device goes through it.
     */
    private IpCamManager m_IpCamManager = null;
    /**
     * The device currently being added, or null. While it is non-null it is also an entry in
     * HostFragment.mHostDatas, so each failure path removes it from that list and then nulls this
     * field.
     */
    private deviceBean deviceBean;
    /**
     * Device type code sent to the server and stored with the database row; bindElement sets it.
     */
    private String dev_type = null;
    /**
     * Name captured by addHost when it starts a new connection; the login handler reads it later
     * for the server request and the rename command.
     */
    private String newname;
    /**
     * Tracks whether the password is currently shown in plain text; the iv_hidepwd click flips it.
     */
    private boolean hidepwd = false;
    /**
     * DID passed in by the caller; when it is empty or null on the LAN path, onCreate runs a LAN
     * search instead.
     */
    private String searchDID = "";
    private RelativeLayout rl_net_work;
    private RelativeLayout rl_4g_notice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_host_activity);

        // Keeps the display on while a search or connection is running.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        deviceBean = null;

        // If there is no intent, this stays 0 and the 4G layout branch below runs. If the intent
        // lacks the extra, getIntExtra returns 1 and the LAN layout runs.
        int fromindex = 0;

        Intent intent = this.getIntent();
        if (intent != null) {
            searchDID = intent.getStringExtra("_did");
            fromindex = intent.getIntExtra("from_index", 1);
        }

        m_IpCamManager = IpCamManager.getInstance();
        // Returning here skips bindElement and setupBackInterceptor, so no field views are bound
        // and back is not intercepted.
        if (m_IpCamManager == null) {
            IoCmd.showMesg(AddHostActivity.this, getString(R.string.init_fail));
            return;
        }
        // Registers this activity for connection and command events; onConnect and onCmdIn depend
        // on this call.
        m_IpCamManager.setIpCamInterFace(this);

        bindElement();

        // Prefills the password field with the fixed default shown here.
        et_add_pwd.setText("888888");

        // LAN path: use a DID handed over by the caller, or search the local network for one, and
        // show btn_ok_lan.
        if (fromindex == 1) {
            if (searchDID != null && !searchDID.isEmpty()) {
                et_dev_did.setText(searchDID);
            } else {
                lanSearch();
            }

            Button btn_ok_lan = (Button) findViewById(R.id.btn_ok_lan);
            btn_ok_lan.setVisibility(View.VISIBLE);
            btn_ok_lan.setOnClickListener(this);
        } else {
            // 4G path: show the 4G notice, hide the network section and the search list, and
            // confirm through btn_ok.
            et_dev_did.setText(searchDID);

            rl_4g_notice = (RelativeLayout) findViewById(R.id.rl_4g_notice);
            rl_4g_notice.setVisibility(View.VISIBLE);

            rl_net_work = (RelativeLayout) findViewById(R.id.rl_net_work);
            rl_net_work.setVisibility(View.GONE);

            ls_add_host.setVisibility(View.GONE);

            Button btn_ok = (Button) findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(this);
            et_add_pwd.setText("888888");
        }

        // Routes the system back action through back(), so a half-added device is cleaned up there
        // too.
        setupBackInterceptor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scanner result is used; its "RESULT" extra becomes the DID text.
        if (requestCode == req_code_qrcode && resultCode == RESULT_OK) {
            if (data != null) {
                et_dev_did.setText(data.getExtras().getString("RESULT"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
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
     * Leaves the screen and undoes a pending add: the P2P session is closed and removed, and the
     * bean comes out of the shared host list before the field is nulled. It always reports
     * RESULT_OK to the caller.
     */
    private void back() {
        if (deviceBean != null) {
            if (m_IpCamManager.getP2pApi(devid) != null) {
                m_IpCamManager.disConnect(devid);
                m_IpCamManager.removeApi(devid);
            }
            // The list is only touched when non-empty; remove is matched against the same bean
            // instance that addHost added.
            if (HostFragment.mHostDatas != null && HostFragment.mHostDatas.size() > 0) {
                HostFragment.mHostDatas.remove(deviceBean);
            }
            deviceBean = null;
        }
        // Clears the static search results so they do not reappear the next time this screen
        // opens.
        serchHostList.clear();
        Log.i("aaaa", "HostFragment.mHostDatas1" + HostFragment.mHostDatas.toString());
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Binds the views, toolbar and search adapter, and sets the default device type and name.
     * onCreate calls it before it touches any field view.
     */
    private void bindElement() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.action_add_host);
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before leaving so it does not stay open over the previous
                // screen.
                if (inputMethodManager.isActive() & getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), 0);
                }

                back();
            }
        });

        et_dev_did = (EditText) findViewById(R.id.et_dev_did);

        et_add_pwd = findViewById(R.id.et_add_pwd);
        // Starts masked, which matches the initial hidepwd value of false.
        et_add_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et_dev_name = findViewById(R.id.et_dev_name);
        iv_hidepwd = findViewById(R.id.iv_hidepwd);
        iv_refresh_network = findViewById(R.id.iv_refresh_network);

        ls_add_host = findViewById(R.id.ls_add_host);
        tv_serch = findViewById(R.id.tv_serch);

        iv_hidepwd.setOnClickListener(this);
        iv_refresh_network.setOnClickListener(this);

        // The adapter reads serchHostList directly, so changes to that list need
        // notifyDataSetChanged. A tapped result fills the DID field unless it is already marked as
        // added.
        adapter = new AddHostAdapter(this, serchHostList, 1) {
            @Override
            protected void onItemClickHost(HiWifiSearchResult bean) {
                if (bean.isAdd()) {
                    IoCmd.showMesg(AddHostActivity.this, getString(R.string.is_added));
                } else {
                    et_dev_did.setText(bean.getUID());
                }
            }

            @Override
            protected void onItemClickBluetooch(BluetoothBean bean) {
            }
        };
        ls_add_host.setAdapter(adapter);

        // Default device type; mapping, the database insert and goDevList all read this value.
        dev_type = "03";
        // The name field starts with CommUtil's default name; addHost later checks it against the
        // other host names.
        String newDevName = CommUtil.getDefaultDevName();
        et_dev_name.setText(newDevName);

        rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
    }

    /**
     * Hides the keyboard for the given window token; a null token does nothing.
     */
    private void HideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager.isActive() && view != null) {
                HideSoftInput(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
            case R.id.btn_ok_lan:
                addHost();
                break;
            case R.id.iv_hidepwd:
                if (et_add_pwd.getText().length() > 0) {
                    // Switches between plain and masked text and swaps the icon to match, keeping
                    // hidepwd in step with the field.
                    if (!hidepwd) {
                        hidepwd = true;
                        iv_hidepwd.setImageDrawable(getResources().getDrawable(R.mipmap.add_showpwd_icon));
                        et_add_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        hidepwd = false;
                        iv_hidepwd.setImageDrawable(getResources().getDrawable(R.mipmap.add_hidepwd_icon));
                        et_add_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                } else {
                    IoCmd.showMesg(AddHostActivity.this, getString(R.string.login_pwd_empt));
                }
                break;
            case R.id.iv_refresh_network:
                lanSearch();
                break;
            case R.id.rl_parent:
                InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (mInputMethodManager.isActive()) {
                    IBinder binder = rl_parent.getWindowToken();
                    if (binder != null) {
                        mInputMethodManager.hideSoftInputFromWindow(binder, 0);
                    }
                }
                break;
        }
    }

    /**
     * Opens the scanner; onActivityResult receives its result under req_code_qrcode.
     */
    private void startQrcodeActivity() {
        //获取请求成功（可以进入扫一扫）
        Intent it = new Intent(AddHostActivity.this, QRScannerActivity.class);
        startActivityForResult(it, req_code_qrcode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A granted camera permission opens the scanner; an empty result array is treated as a
        // denial.
        switch (requestCode) {
            case REQUEST_CODE_ASK_CAMERA_PERMISSIONS://是我们定义的请求码
                //判断有没有授权成功，通过grantResults获取授权结果


                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startQrcodeActivity();
            } else {
                IoCmd.showMesg(AddHostActivity.this, "您拒绝了应用请求摄像头的权限");
            }
            break;
            default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Registers this device's push token with the mapping service. Nothing is sent unless both the
     * stored "gcm_token" and "os" values are non-empty. The reply arrives in mHandler as
     * req_gcm_mapping.
     */
    private void mapping() {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("pkgname", getPackageName());
        String token = CommUtil.getValueForString(this, "gcm_token", "");
        mapParams.put("token", token);
        String os = CommUtil.getValueForString(this, "os", "");

        // With no stored token or os this is a silent no-op, and the add flow still finishes.
        if (token.length() > 0 && os.length() > 0) {
            Log.i("aaaa", "mapping os:" + os);
            mapParams.put("pkgname", getPackageName());
            mapParams.put("token", token);
            mapParams.put("os", os);
            mapParams.put("did", et_dev_did.getText().toString());
            mapParams.put("lang", DateUtils.getLangue(AddHostActivity.this));
            mapParams.put("imei", Util.getPhoneIMEI(AddHostActivity.this));
            mapParams.put("devtype", dev_type);

            Log.i("aaaa", "os:" + os + "--did:" + et_dev_did.getText().toString());

            Map<String, String> mapUrl = new HashMap<>();
            mapUrl.put("url", HttpConfig.API_MAPPING_URL);

            // Runs the POST through HttpSyncPostUtil, which reports back to mHandler under
            // req_gcm_mapping.
            HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, req_gcm_mapping);
            httpLoginPost.execute(mapUrl, mapParams);
        }
    }

    /**
     * Finishes with RESULT_OK and returns the new row id together with the DID, name, password and
     * type read from the fields at that moment.
     */
    private void goDevList(long new_db_id) {
        String dev_uid = et_dev_did.getText().toString().trim();
        String dev_pwd = et_add_pwd.getText().toString().trim();
        String dev_name = et_dev_name.getText().toString();

        Bundle extras = new Bundle();
        extras.putLong("db_id", new_db_id);
        extras.putString("did", dev_uid.trim());
        extras.putString("dev_name", dev_name);
        extras.putString("dev_pwd", dev_pwd);
        // The value "1" is passed for cable_or_4g on both the LAN and the 4G path.
        extras.putString("cable_or_4g", "1");
        extras.putString("type", dev_type);

        Intent intent = new Intent();
        intent.putExtras(extras);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Validates the fields and, if they pass, starts the add by connecting to the device; the rest
     * happens in onConnect, cmdhandler and mHandler. The first failing check shows its message and
     * returns, so at most one message appears.
     */
    private void addHost() {
        String dev_uid = et_dev_did.getText().toString().trim();
        String dev_pwd = et_add_pwd.getText().toString().trim();
        String dev_name = et_dev_name.getText().toString();
        if (dev_uid.isEmpty()) {
            IoCmd.showMesg(AddHostActivity.this, getString(R.string.host_add_input_notice_two));
            return;
        } else if (!dev_uid.contains("-")) {
            IoCmd.showMesg(AddHostActivity.this, getString(R.string.did_invalid));
            return;
        } else if (!CommUtil.checkDidValid(dev_uid)) {
            IoCmd.showMesg(AddHostActivity.this, getString(R.string.did_invalid));
            return;
        } else if (dev_pwd.isEmpty()) {
            IoCmd.showMesg(AddHostActivity.this, getString(R.string.login_pwd_empt));
            return;
        } else if (dev_name.trim().isEmpty()) {
            IoCmd.showMesg(AddHostActivity.this, getString(R.string.host_name_no_empt));
            return;
        } else if (dev_name.contains(" ")) {
            IoCmd.showMesg(AddHostActivity.this, getString(R.string.nick_name_space));
            return;
        } else if (IoCmd.containsEmoji(dev_name.trim())) {
            IoCmd.showMesg(AddHostActivity.this, getString(R.string.nick_name_emoji));
            return;
        } else if (TextUtils.isEmpty(dev_name) || dev_name.getBytes().length > 21) {
            IoCmd.showMesg(AddHostActivity.this, getString(R.string.host_setting_name_empt));
            return;
        } else {
            boolean isadd = false;
            // The duplicate DID check ignores case, so "ABC-1" and "abc-1" count as the same
            // device.
            for (deviceBean bean : HostFragment.mHostDatas) {
                if (dev_uid.equalsIgnoreCase(bean.did)) {
                    isadd = true;
                    break;
                }
            }
            if (isadd) {
                IoCmd.showMesg(AddHostActivity.this, getString(R.string.is_added));
                return;
            }

            //验证设备名称
            if (HostFragment.mHostDatas != null && !HostFragment.mHostDatas.isEmpty()) {
                // Names must be unique across the shared host list; the comparison is exact and
                // uses the trimmed name.
                for (deviceBean bean : HostFragment.mHostDatas) {
                    if (bean.name.equals(dev_name.trim())) {
                        IoCmd.showMesg(AddHostActivity.this, getString(R.string.host_name_is_used));
                        return;
                    }
                }
            }

            // Hides the keyboard so the loading dialog is not covered.
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                IBinder binder;
                if (getCurrentFocus() != null && (binder = getCurrentFocus().getWindowToken()) != null) {
                    imm.hideSoftInputFromWindow(binder, 0);
                }
            }

            // This dialog stays up until a connect failure, a refused login or the server reply
            // dismisses it.
            progress_dialog = new ProgressDialogMesg(AddHostActivity.this, getString(R.string.dialog_loading), false);
            progress_dialog.show();

            try {
                // Id -1 marks a bean that has no database row yet; mHandler sets the real id after
                // the insert.
                deviceBean = new deviceBean(-1, et_dev_name.getText().toString(), dev_uid, dev_pwd, dev_type);
                //设置平台类型
                deviceBean.setPlatForm("ppcs");
                // The bean joins the shared list before connecting, because onConnect and
                // cmdhandler find hosts only through HostFragment.getHost.
                HostFragment.mHostDatas.add(deviceBean);
                devid = dev_uid;

                // Asks the login handler to send a time sync once login succeeds.
                deviceBean.isNeedSyncTime = true;
                // If an API for this DID already exists, no new connection is started here and
                // newname keeps its previous value.
                if (m_IpCamManager.getP2pApi(devid) == null) {
                    m_IpCamManager.initP2PApi(devid);
                    m_IpCamManager.getP2pApi(devid).model = 1;
                    m_IpCamManager.connect(devid, dev_pwd);
                    newname = dev_name;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * DID of the device being added. Callbacks compare it with incoming DIDs to tell this add
     * apart from events for other hosts.
     */
    private String devid = "";
    /**
     * Counts finished LAN search runs; only the first finished run updates the UI.
     */
    private int finishedSearches = 0;
    /**
     * The one shared progress dialog; each path that ends a wait dismisses it and sets it to null.
     */
    private ProgressDialogMesg progress_dialog = null;

    /**
     * Searches the local network on a worker thread. Each reply is marshalled onto the UI thread
     * and appended to the shared list. A final update runs once lanseach() returns.
     */
    private void lanSearch() {
        finishedSearches = 0;
        progress_dialog = new ProgressDialogMesg(AddHostActivity.this, getString(R.string.dialog_searching), false);
        progress_dialog.show();
        tv_serch.setText(R.string.add_host_serching);
        // Stale results are dropped before the new search starts, so the count in tv_serch starts
        // from zero.
        serchHostList.clear();
        adapter.notifyDataSetChanged();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each reply callback hops to the UI thread and is ignored once the activity is
                // finishing or destroyed.
                LanSearchUtil lanSearchUtil = new LanSearchUtil(result -> runOnUiThread(() -> {
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    boolean isAdd = false;
                    for (HiWifiSearchResult rs : serchHostList) {
                        // Replies are deduplicated by MAC address, so a device answering twice
                        // shows up once.
                        if (Arrays.equals(rs.getMAC(), result.getMAC())) {
                            isAdd = true;
                            break;
                        }
                    }
                    if (!isAdd) {
                        // Marks results whose DID is already in the host list, so tapping them
                        // shows the already-added message instead of filling the DID.
                        result.setIsAdd(isAddHost(result.getUID()));
                        serchHostList.add(result);
                        adapter.notifyDataSetChanged();
                        // For example, with three unique replies the label reads the
                        // add_host_find_dev text followed by "3)".
                        tv_serch.setText(getString(R.string.add_host_find_dev) + serchHostList.size() + ")");
                    }
                }));
                lanSearchUtil.lanseach();

                // Incremented after lanseach() returns; the UI block below acts only when the
                // count equals 1.
                finishedSearches++;
                AddHostActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finishedSearches == 1) {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            // When nothing answered, the user sees the no-device message and the
                            // dialog is still dismissed.
                            if (serchHostList.size() == 0) {
                                IoCmd.showMesg(AddHostActivity.this, getString(R.string.host_no_dev));
                            }
                            adapter.notifyDataSetChanged();
                            tv_serch.setText(getString(R.string.add_host_find_dev) + serchHostList.size() + ")");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Tells whether a DID is already in HostFragment's host list. Unlike addHost's check, this
     * comparison is case-sensitive.
     */
    public static boolean isAddHost(String did) {
        for (deviceBean bean : HostFragment.mHostDatas) {
            if (bean.did.equals(did)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response == null) return;
        String did = p2p_action_response.did;
        Bundle bundle = new Bundle();
        bundle.putString("did", did);
        bundle.putByteArray("resp", null);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceBean host = HostFragment.getHost(did);
                // Events for DIDs that are not in the shared list are dropped.
                if (host == null) {
                    return;
                }
                switch (p2p_action_response.ret_Connect) {
                    case 0: {
                        host.online = 0;
                    }
                    // Case 0 has no break after its block, so this check runs for every offline
                    // event. Only the device being added gets the dialog.
                    if (did.equals(devid)) {
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        // The session is closed before the dialog appears, which is why the cancel
                        // path below only removes the API.
                        m_IpCamManager.disConnect(devid);
                        // The null check keeps repeated offline events from stacking dialogs; each
                        // button sets it back to null.
                        if (dmesg == null) {
                            dmesg = new DialogMesg();
                            dmesg.showDialog(AddHostActivity.this,
                                    getText(R.string.dialog_hint).toString(),
                                    getText(R.string.check_device_online_tip2).toString(),
                                    getText(R.string.cancel).toString(),
                                    getText(R.string.host_reconnect).toString(),
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            // First button: drop the pending device from the
                                            // manager and from the shared list, then close the
                                            // dialog.
                                            if (deviceBean != null) {
                                                Base_P2P_Api ac = m_IpCamManager.getP2pApi(devid);
                                                if (ac != null) {
                                                    m_IpCamManager.removeApi(devid);
                                                }
                                                if (HostFragment.mHostDatas != null && HostFragment.mHostDatas.size() > 0) {
                                                    HostFragment.mHostDatas.remove(deviceBean);
                                                }
                                                deviceBean = null;
                                            }
                                            dmesg.dismissDialog();
                                            dmesg = null;
                                        }
                                    }
                                    , new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            dmesg.dismissDialog();
                                            dmesg = null;
                                            // Second button: reconnect with the stored DID and
                                            // password, creating the API first if it was removed,
                                            // and show the loading dialog again.
                                            Base_P2P_Api baseP2PApi = m_IpCamManager.getP2pApi(host.did);
                                            if (baseP2PApi == null) {
                                                m_IpCamManager.initP2PApi(host.did);
                                            }
                                            m_IpCamManager.connect(host.did, host.pw);
                                            progress_dialog = new ProgressDialogMesg(AddHostActivity.this, getString(R.string.dialog_loading), false);
                                            progress_dialog.show();
                                        }
                                    });
                        }
                    }
                    break;
                    case 1: {
                        host.online = 1;
                    }
                    break;
                    case 2: {
                        int isOversea = CommUtil.getValueForInt(AddHostActivity.this, "isOversea");
                        // Shared devices, devices with no logged-in user, devices whose remoteId
                        // is "-1" and AP-mode devices get the login built with 0 and auth id 0.
                        // All other devices send 63 with their own authid.
                        if (host.isShareDevice || Util.user_id.isEmpty() || host.remoteId.equals("-1") || host.isapmode) {
                            CMD_Head cmd_head00 = new CMD_Head(did, 0, 16, IoCmd.SLOGINReq.createBuff(host.pw.getBytes(), (byte) 0, (byte) isOversea, 0));
                            m_IpCamManager.sendCmd(cmd_head00);
                        } else {
                            CMD_Head cmd_head00 = new CMD_Head(did, 0, 16, IoCmd.SLOGINReq.createBuff(host.pw.getBytes(), (byte) 63, (byte) isOversea, host.authid));
                            m_IpCamManager.sendCmd(cmd_head00);
                            Log.i("aaaa", "dev login cmd sent, did:" + host.did + "--authid:" + host.authid);
                        }

                    }
                    break;
                    case 3: {
                        host.online = 3;
                    }
                    break;
                }
            }
        });
    }

    /**
     * Runs incoming command replies on the main thread; onCmdIn posts them here with the command
     * id as msg.what and the DID and payload in the bundle.
     */
    private final Handler cmdhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            deviceBean host = HostFragment.getHost(did);
            if (host == null) {
                return;
            }
            switch (msg.what) {
                case 16: {//指令登录应答
                    Log.i("aaaa", "IOCTRL_DEV_LOGIN data:" + did);
                    // A login reply without payload is ignored, and the progress dialog stays up.
                    if (data == null) return;

                    // Byte 0 is the result: 0 means success, 3 sets online to 5 with the
                    // connection-limit message, and any other value sets online to 3 with the
                    // wrong-password message.
                    int login_res = data[0];
                    if (login_res == 0) {
                        host.online = 2;
                        host.isNeedSyncTime = true;

                        // The capability bits are read only from replies longer than 8 bytes, and
                        // bytes 9 and 10 only when the reply is long enough to hold them. These
                        // branches only set flags, so a bit that is 0 leaves the bean's existing
                        // value.
                        if (data.length > 8) {
                            if ((data[1] & 0x01) == 1) {//是否支持车牌识别
                                host.issupportaicardetectflag = true;
                            }
                            if ((data[1] & 0x02) == 2) {//是否支持火焰识别
                                host.issupportaifireandsmokedetectflag = true;
                            }
                            if ((data[1] & 0x04) == 4) {//是否支持口罩识别
                                host.issupportaimaskdetectflag = true;
                            }
                            if ((data[1] & 0x08) == 8) {//是否支持人员识别
                                host.issupportaipersondetectflag = true;
                            }
                            if ((data[1] & 0x10) == 16) {//是否支持宠物识别
                                host.issupportaipetrecognizeflag = true;
                            }
                            if ((data[1] & 0x20) == 32) {//是否支持包裹识别
                                host.issupportaipackagedetectflag = true;
                            }
                            if ((data[1] & 0x40) == 64) {//是否支持鸟类识别
                                host.issupportaibirdrecognizeflag = true;
                            }
                            if ((data[1] & 0x80) == 128) {//是否支持电动车识别
                                host.issupportaiebikedetectflag = true;
                            }
                            if ((data[2] & 0x01) == 1) {//是否支持野生动物识别
                                host.issupportaiwildliferecognizeflag = true;
                            }
                            if ((data[8] & 0x01) == 1) {//是否支持套餐重置
                                host.issupportplanflag = true;
                            }
                            if ((data[8] & 0x02) == 2) {//是否支持恢复出厂设置 reset//支持品牌切换
                                host.isresetflag = true;
                            }
                            if ((data[8] & 0x04) == 4) {//支持标尺显示
                                host.isrulerviewflag = true;
                            }
                            if ((data[8] & 0x08) == 8) {//支持云存储类型
                                host.iscloudrecordflag = true;
                            }
                            if ((data[8] & 0x10) == 16) {//支持隐私模式设置
                                host.issupportprivacymodeflag = true;
                            }
                            if ((data[8] & 0x20) == 32) {//支持云台控制
                                host.issupportptzflag = true;
                            }
                            if ((data[8] & 0x40) == 64) {//支持灯光模式设置
                                host.issupportledstatusmodeflag = true;
                            }
                            if ((data[8] & 0x80) == 128) {//支持人形跟踪
                                host.issupportpeopletrackflag = true;
                            }
                            if (data.length > 9) {
                            if ((data[9] & 0x01) == 1) {//支持马赛克、背光矫正
                                host.issupportvideoeffectflag = true;
                            }
                            if ((data[9] & 0x02) == 2) {//支持手动报警
                                host.issupportmanualalarmflag = true;
                            }
                            if ((data[9] & 0x04) == 4) {//支持预制位
                                host.issupportpresetflag = true;
                            }
                            if ((data[9] & 0x08) == 8) {//支持4G
                                host.issupport4G = true;
                            }
                            if ((data[9] & 0x10) == 16) {//支持音频识别
                                host.issupportsounddetectflag = true;
                            }
                            if ((data[9] & 0x20) == 32) {//禁用云台翻转和云图镜像
                                // This bit clears issupportflipmirrorflag instead of setting it.
                                host.issupportflipmirrorflag = false;
                            }
                            if ((data[9] & 0x40) == 64) {//支持H265灯云视频切换
                                host.issupporth265cloudvideoflag = true;
                            }
                            if ((data[9] & 0x80) == 128) {//支持录像时长
                                host.issupportrecordtimesetflag = true;
                            }
                            }
                            if (data.length > 10) {
                            if ((data[10] & 0x01) == 1) {//是否显示电池电量
                                host.issupportpowerStatusflag = true;
                            }
                            if ((data[10] & 0x02) == 2) {//是否显示人形检测
                                host.issupporthumandetectflag = true;
                            }
                            if ((data[10] & 0x04) == 4) {//是否显示通话开关
                                host.issupportMicflag = true;
                            }
                            if ((data[10] & 0x08) == 8) {//白、双
                                host.issupportDoubleLight = true;
                            }
                            if ((data[10] & 0x10) == 16) {//倍速播放
                                host.issupportspeedplayback = true;
                            }
                            if ((data[10] & 0x20) == 32) {//强制彩光
                                host.issupportforcewhitelight = true;
                            }
                            if ((data[10] & 0x40) == 64) {//关闭OSD
                                host.issupportOSD = true;
                            }
                            if ((data[10] & 0x80) == 128) {//实时人形长框
                                host.issupporthumanframeflag = true;
                            }
                            }
                        }
                        // Only the device being added goes on to the server add, the rename and
                        // the time sync; a successful login of any other host only updates its
                        // flags.
                        if (host.did.equals(devid)) {
                            String new_dev_name = CommUtil.decode(newname);
                            String new_dev_uid = CommUtil.decode(devid);
                            // The password comes from the pending bean, which addHost filled from
                            // the trimmed field.
                            String new_dev_pwd = deviceBean.pw;
                            Map<String, String> mapParams = new HashMap<>();
                            mapParams.put("utoken", Util.getSharedPre(AddHostActivity.this, "token"));
                            // The DID and password are sent through AESUtil.encryptDataweb, while
                            // the name is sent as returned by CommUtil.decode.
                            mapParams.put("did", AESUtil.encryptDataweb(new_dev_uid));
                            mapParams.put("name", new_dev_name);
                            mapParams.put("pwd", AESUtil.encryptDataweb(new_dev_pwd));
                            mapParams.put("type", "03");
                            // The brand flag follows isresetflag, which was just read from bit
                            // 0x02 of byte 8 of this reply.
                            mapParams.put("brand", host.isresetflag ? "1" : "0");

                            Map<String, String> mapUrl = new HashMap<>();
                            mapUrl.put("url", HttpConfig.API_DEV_ADD_URL);

                            // The server reply arrives in mHandler as req_add_host, which
                            // dismisses the loading dialog.
                            HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, req_add_host);
                            httpLoginPost.execute(mapUrl, mapParams);

                            try {
                                // Copies the name into a zero-padded 24-byte field. For example,
                                // "Cam1" fills 4 bytes and leaves 20 zero bytes. addHost's 21-byte
                                // limit keeps the name inside the field.
                                byte[] nameBytes = new byte[24];
                                byte[] buffer = newname.getBytes("utf-8");
                                System.arraycopy(buffer, 0, nameBytes, 0, buffer.length);
                                byte[] cmddata = IoCmd.SNeoCamRenameReq.parseContent(nameBytes);
                                CMD_Head cmd_head = new CMD_Head(devid, 0, 1107, cmddata);
                                m_IpCamManager.sendCmd(cmd_head);
                            } catch (UnsupportedEncodingException e1) {
                                throw new RuntimeException(e1);
                            }
                            if (host.isNeedSyncTime) {
                                // Cleared first, so a second login reply for this host does not
                                // send another sync.
                                host.isNeedSyncTime = false;
                                // The phone's own offset now: whole hours here, the minutes
                                // left over in the last field.
                                int nGMTDiff = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
                                Date date = new Date();
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd;HH:mm:ss");
                                String szTimeZoneString = dateFormat.format(date);
                                long timeUTC = date.getTime();
                                Log.i("aaaa", "set timestr:" + szTimeZoneString + "--utctime:" + timeUTC + "--zone:" + nGMTDiff);
                                try {
                                    // Worked example: at UTC+5:30 the offset is 19800000 ms,
                                    // giving hours 5 and minutes 330 % 60 = 30. At UTC-3:30 the
                                    // division truncates toward zero, giving -3, and abs(-210 %
                                    // 60) gives 30. The UTC time is sent in seconds.
                                    byte[] cmddata = IoCmd.SMsgAVIoctrlTimeZoneExt.parseContent(276, 0, nGMTDiff, szTimeZoneString.getBytes("utf-8"), timeUTC / 1000, Math.abs(TimeZone.getDefault().getOffset(timeUTC) / 60000 % 60));
                                    CMD_Head cmd_head = new CMD_Head(host.did, 0, 1139, cmddata);
                                    m_IpCamManager.sendCmd(cmd_head);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {//本地校验设备接口密码
                        // A refused login ends the wait, so the dialog closes before the message
                        // appears.
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }

                        if (login_res == 3) {
                            host.online = 5;
                            IoCmd.showMesg(AddHostActivity.this, getString(R.string.connstus_max_number));
                        } else {
                            host.online = 3;
                            IoCmd.showMesg(AddHostActivity.this, getString(R.string.connstus_wrong_password));
                        }

                        // Same cleanup as back(): close and remove the session, then take the
                        // pending bean out of the shared list.
                        if (deviceBean != null) {
                            if (m_IpCamManager.getP2pApi(devid) != null) {
                                m_IpCamManager.disConnect(devid);
                                m_IpCamManager.removeApi(devid);
                            }
                            if (HostFragment.mHostDatas != null && HostFragment.mHostDatas.size() > 0) {
                                HostFragment.mHostDatas.remove(deviceBean);
                            }
                            deviceBean = null;
                        }
                    }
                }
                break;
                case 1108: {
                    // Reply to the rename command; the returned name is read only for logging.
                    String retrun_name = IoCmd.getString4(data);
                    Log.i("aaaa", "retrun_name:" + retrun_name);
                }
                break;
            }
        }
    };

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {
    }

    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response == null) return;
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
    public void onLanSearch(ArrayList<LanSearchData> lanSearchDataList) {
    }

    @Override
    public void onCheckDidOnlineState(int onlineState) {
        runOnUiThread(() -> {
            // The dialog is dismissed before the destroyed check, so it never outlives the
            // activity.
            if (progress_dialog != null) {
                progress_dialog.dismiss();
                progress_dialog = null;
            }

            if (isDestroyed()) {
                return;
            }

            if (onlineState == 2) {//在线
                String dev_did = et_dev_did.getText().toString().trim();
                String dev_pwd = et_add_pwd.getText().toString().trim();
                String dev_name = et_dev_name.getText().toString().trim();

                // Values are read from the fields at callback time, and the name here is trimmed.
                long new_db_id = DatabaseHelper.getInstance(this).addDevice(dev_type, dev_name, dev_pwd, dev_did, 0);
                // A row id of 0 or less counts as a failed insert; the user stays on the screen
                // with the add-failed message.
                if (new_db_id > 0) {
                    mapping();
                    goDevList(new_db_id);
                } else {
                    IoCmd.showMesg(this, getString(R.string.add_fail));
                }
            } else {//弹出提示不在线
                final DialogMesg dmesg = new DialogMesg();
                dmesg.showDialog(this, getText(R.string.dialog_hint).toString(), getText(R.string.check_device_online_tip2).toString(),
                        getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                dmesg.dismissDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Retry: show the loading dialog again and re-run the check on a
                                // worker thread. Its result returns to this same method.
                                dmesg.dismissDialog();

                                progress_dialog = new ProgressDialogMesg(AddHostActivity.this, getString(R.string.dialog_loading), false);
                                progress_dialog.show();

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        m_IpCamManager.checkdidonline(et_dev_did.getText().toString().trim());
                                    }
                                }).start();
                            }
                        });
            }
        });
    }

    private DialogMesg dmesg = null;
    /**
     * Handles HTTP replies on the main thread: the server add under req_add_host, push mapping
     * under req_gcm_mapping, and the logout result under 10000.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case req_add_host: {
                    // Dismissed on every server add reply, so the loading dialog closes even when
                    // parsing fails.
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }

                    Object object = msg.obj;
                    if (object != null) {
                        Log.i("aaaa", "req_add_host:" + object.toString());
                        Gson gson = new Gson();
                        httpResultBean<Map<String, String>> mAddHostResult = null;
                        try {
                            // A body that Gson cannot parse leaves the result null, and the
                            // request-failed message is shown.
                            mAddHostResult = gson.fromJson(object.toString(),
                                new TypeToken<httpResultBean<Map<String, String>>>() {
                                }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mAddHostResult == null) {
                            IoCmd.showMesg(AddHostActivity.this, getString(R.string.http_request_failed));
                            break;
                        }
                        Map<String, String> m = mAddHostResult.getData();
                        String mAddHostCodeError = mAddHostResult.getStatus();
                        // Status "0" means the server accepted the add; any other status undoes
                        // the pending add.
                        if ("0".equals(mAddHostCodeError)) {
                            try {
                                // The user id is parsed from Util.user_id, and an empty id stores
                                // 0. A non-numeric id throws into the catch below.
                                long new_db_id = DatabaseHelper.getInstance(AddHostActivity.this).addDevice("03", newname, deviceBean.pw, devid, Util.user_id.length() > 0 ? Integer.parseInt(Util.user_id) : 0);
                                //默认设置录像时长(值为3)
                                Util.setValueForInt(AddHostActivity.this, devid + "recordduration", 3);
                                //同时默认设置消息为开启状态
                                CommUtil.setValueForInt(AddHostActivity.this, devid + "_switch", 1);
                                // The bean in the shared list is found by DID and gets the real
                                // row id. Server fields are copied only when the data map is
                                // non-empty.
                                if (new_db_id > 0) {
                                    deviceBean _deviceBean = HostFragment.getHost(devid);
                                    if (_deviceBean != null) {
                                        _deviceBean.id = (int) new_db_id;
                                        if (m != null && !m.isEmpty()) {
                                            Log.i("aaaaa", "deviceId:" + m.get("deviceId") + "--shareid:" + m.get("shareId"));
                                            if (m.containsKey("deviceId")) {
                                                _deviceBean.remoteId = (m.get("deviceId"));
                                            }
                                            if (m.containsKey("shareId")) {
                                                // A non-numeric shareId or recordSwitch throws into
                                                // the outer catch, which shows the add-failed
                                                // message after the row is already inserted.
                                                _deviceBean.shareDeviceId = (Integer.parseInt(Objects.requireNonNull(m.get("shareId"))));
                                            }
                                            if (m.containsKey("suitState")) {
                                                _deviceBean.cloudstatus = (m.get("suitState"));
                                            }
                                            if (m.containsKey("bucketName")) {
                                                _deviceBean.bucketName = (m.get("bucketName"));
                                            }
                                            if (m.containsKey("recordSwitch")) {
                                                _deviceBean.cloudswitch = (Integer.parseInt(Objects.requireNonNull(m.get("recordSwitch"))));
                                            }
                                            if (m.containsKey("aiSuit")) {
                                                _deviceBean.aistatus = (m.get("aiSuit"));
                                            }
                                            // Clears stored share and access markers kept for this
                                            // DID, so the new entry starts as the user's own
                                            // device.
                                            CommUtil.deleteValueForInt(AddHostActivity.this, _deviceBean.did + "_isShareDevice");
                                            CommUtil.deleteValueForInt(AddHostActivity.this, _deviceBean.did + "_access");
                                        }
                                    }
                                    mapping();
                                    goDevList(new_db_id);
                                } else {
                                    IoCmd.showMesg(AddHostActivity.this, getString(R.string.add_fail));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                IoCmd.showMesg(AddHostActivity.this, getString(R.string.add_fail));
                            }
                        } else {
                            // The server refused the add, so the session and the pending bean are
                            // dropped the same way as on a refused login.
                            if (deviceBean != null) {
                                if (m_IpCamManager.getP2pApi(devid) != null) {
                                    m_IpCamManager.disConnect(devid);
                                    m_IpCamManager.removeApi(devid);
                                }
                                if (HostFragment.mHostDatas != null && HostFragment.mHostDatas.size() > 0) {
                                    HostFragment.mHostDatas.remove(deviceBean);
                                }
                                deviceBean = null;
                            }

                            // Each status from -1 to -6 shows its own message. Any other non-zero
                            // status removes the device without a message.
                            if ("-1".equals(mAddHostCodeError)) {
                                IoCmd.showMesg(AddHostActivity.this, getString(R.string.platform_error));
                            } else if ("-2".equals(mAddHostCodeError)) {
                                IoCmd.showMesg(AddHostActivity.this, getString(R.string.did_invalid));
                            } else if ("-3".equals(mAddHostCodeError)) {
                                IoCmd.showMesg(AddHostActivity.this, getString(R.string.device_name_invalid));
                            } else if ("-4".equals(mAddHostCodeError)) {
                                IoCmd.showMesg(AddHostActivity.this, getString(R.string.device_password_invalid));
                            } else if ("-5".equals(mAddHostCodeError)) {
                                // Status -5 shows a single-button notice, and the button only
                                // closes it.
                                DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                dialogSingleButtonMesg.showDialog(AddHostActivity.this, getString(R.string.dialog_hint)
                                        , getString(R.string.is_added_cloud), getString(R.string.recode_setting_off), v -> dialogSingleButtonMesg.dismissDialog());
                            } else if ("-6".equals(mAddHostCodeError)) {
                                IoCmd.showMesg(AddHostActivity.this, getString(R.string.not_login));
                            } else if ("-7".equals(mAddHostCodeError)) {
                                //token过期
                                HostFragment.disConnectDev();
                                // Status -7 disconnects all hosts first; confirming the notice
                                // logs out, and the logout reply comes back as 10000.
                                DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                dialogSingleButtonMesg.showDialog(AddHostActivity.this, getString(R.string.dialog_hint)
                                        , getString(R.string.the_token_overdue_invalid), getString(R.string.recode_setting_off), v -> {
                                    dialogSingleButtonMesg.dismissDialog();
                                    Util.logout(AddHostActivity.this, mHandler, 10000);
                                });
                            }
                        }
                    } else {
                        IoCmd.showMesg(AddHostActivity.this, getString(R.string.http_request_failed));
                    }
                }
                break;
                case req_gcm_mapping: {
                    // A mapping reply with status "0" stores the returned mid under the DID text
                    // plus "_m". Parse errors are logged and ignored.
                    Object gcm_object = msg.obj;
                    if (gcm_object != null) {
                        try {
                            JSONObject resJson = new JSONObject(gcm_object.toString());
                            if (resJson.has("status")) {
                                String state = resJson.getString("status");
                                if (state != null && "0".equals(state)) {
                                    String mapping_id = resJson.getString("mid");
                                    Log.i("aaaa", "mid:" + mapping_id);
                                    // The key comes from the DID field as it reads when the reply
                                    // arrives.
                                    CommUtil.setValueForString(AddHostActivity.this, et_dev_did.getText().toString() + "_m", mapping_id);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                case 10000: {
                    // Logout result: local data is cleared through Util.delmiddb only when the
                    // status is "0".
                    Object o = msg.obj;
                    if (o != null) {
                        httpResultBean<String> httpResultBean = new Gson().fromJson(o.toString(), new TypeToken<httpResultBean<String>>() {
                        }.getType());
                        if (httpResultBean != null && "0".equals(httpResultBean.getStatus())) {
                            Util.delmiddb(AddHostActivity.this);
                        }
                    }
                    break;
                }
            }
        }
    };
}

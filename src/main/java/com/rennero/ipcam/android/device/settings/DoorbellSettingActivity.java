/*
 * Shows and drives the settings screen for a single doorbell device, whose id arrives in the
 * launching intent and whose record is looked up by that id. Row taps open sub-settings screens,
 * and each tap is first checked against the device's connection state. Deleting the device goes
 * through an HTTP request. Camera-manager callbacks are repacked into Messages on cmdhandler, so
 * connection, login and device-info updates to deviceBean run on the main thread. HTTP results
 * come back on webHandler, keyed by request code. The connection state lives in deviceBean.online:
 * cmdhandler writes it, checkHostState reads it, and the static DID decides whether an event
 * belongs to this screen.
 */
package com.rennero.ipcam.android.device.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.rennero.ipcam.android.adapters_new.DialogInputSomethingMesg;
import com.rennero.ipcam.android.adapters_new.DialogMesg;
import com.rennero.ipcam.android.adapters_new.DialogSingleButtonMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.beans_new.httpResultBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.httputil.AESUtil;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.HttpSendUtils;
import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;
import com.kyleduo.switchbutton.SwitchButton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Registers itself as the camera manager's callback target in onCreate, and again in onResume.
 * Connection results and incoming command replies therefore arrive through onConnect and onCmdIn.
 * Both hand their data to cmdhandler instead of touching deviceBean on the calling thread.
 */
public class DoorbellSettingActivity extends AppCompatActivity implements View.OnClickListener, IpCamInterFace {

    /**
     * Request codes given to the HTTP helpers come back as msg.what in webHandler. They must stay
     * distinct from each other and from the literal 10000 used for the logout result.
     */
    private static final int DELETE_DEV = 1;
    private static final int EDIT_PWD = 2;

    private static final int UPMAPPING_CODE = 4;

    /**
     * LAN search results are not used by this screen.
     */
    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {
    }

    /**
     * Passes the connect result code through as msg.what, with a null "resp" array, so cmdhandler
     * cases 0 to 3 handle connection states. These codes share one what space with the command ids
     * handled in the same switch, such as 16 and 817.
     */
    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null) {
            String did = p2p_action_response.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            // The handler is bound to the main looper, so the bundle is read and deviceBean is
            // changed on the UI thread whatever thread the callback used.
            Message message = cmdhandler.obtainMessage();
            message.what = p2p_action_response.ret_Connect;
            message.setData(bundle);
            cmdhandler.sendMessage(message);
        }
    }

    /**
     * Outgoing-command notifications are ignored; only replies arriving through onCmdIn are acted
     * on.
     */
    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {

    }


    /**
     * Forwards each incoming command reply, with the raw payload stored under "resp". Only the
     * first entry of ioCtrlType becomes msg.what. For example, a reply whose ioCtrlType starts
     * with 16 is handled by the login case of cmdhandler.
     */
    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null) {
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
    }

    /**
     * Video frames are not consumed on this screen.
     */
    @Override
    public void onVideo(P2p_Action_Response p2p_action_response) {
    }

    /**
     * Static fields set from the intent extras in onCreate. When the extras bundle is null they
     * keep whatever an earlier launch stored. The handlers compare event dids against DID to
     * decide whether to show messages.
     */
    public static String hostName;
    public static String DID;
    public static String dev_type;

    /**
     * Created before the delete request or the set-password command and dismissed by the handlers,
     * which set it back to null. Null means no progress dialog is open.
     */
    private ProgressDialogMesg progress_dialog = null;
    private TextView tv_title;
    private SwitchButton switch_flip;
    private SwitchButton switch_privacy;

    private RelativeLayout rl_host_alarm_setting;
    private RelativeLayout rl_host_time_setting;
    private RelativeLayout rl_host_volume_setting;
    private RelativeLayout rl_dev_info;
    private RelativeLayout rl_storage;
    private Button btn_delete;
    private deviceBean deviceBean;
    /**
     * Set to 1 in onCreate, before the device lookup can fail, and back to 0 in onDestroy.
     */
    public static int isstart = 0;
    private IpCamManager m_IpCamManager = null;
    /**
     * Both are filled by sendCmdChangePW just before the set-password command is sent. The
     * EDIT_PWD branch of webHandler reads newPWD again to save it or to resend it.
     */
    private String newPWD;
    private String oldPWD;

    /**
     * Builds the non-greedy pattern <key>(.*?)</key> and returns the text inside the first
     * matching pair, or null when there is none. For example, with "<PIR>3</PIR><t>32.0</t>" and
     * key "PIR" the result is "3". Matching is case-sensitive, and '.' does not cross a line
     * break, so a value that spans lines is not found. A null xmlStr makes Pattern.matcher throw
     * NullPointerException.
     */
    public static String parseValueByRegex(String xmlStr, String key) {
        String regex = "<" + key + ">(.*?)</" + key + ">";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(xmlStr);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doorbell_setting_activity);
        // Keeps the display awake while this window is visible and keeps the soft keyboard hidden
        // when the screen opens.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        isstart = 1;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            hostName = bundle.getString("hostName");
            DID = bundle.getString("_did");
            dev_type = bundle.getString("dev_type");
        }
        // Looks up the device by the static DID and may return null. The code below then shows the
        // init-failure message and finishes.
        this.deviceBean = HostFragment.getHost(DID);
        m_IpCamManager = IpCamManager.getInstance();
        // Views are bound and the callback registered only when both the manager and the device
        // record exist. When finish() is called inside onCreate, Android moves straight to
        // onDestroy, skipping onResume.
        if (m_IpCamManager != null && this.deviceBean != null) {
            bindElement();
            m_IpCamManager.setIpCamInterFace(this);
        } else {
            IoCmd.showMesg(DoorbellSettingActivity.this, getString(R.string.init_fail));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on every return to the foreground, so the callbacks are routed to this
        // screen after sub-screens have been shown.
        m_IpCamManager.setIpCamInterFace(this);
        // The info request is sent only for devices owned by the user, not shared ones, and only
        // while online is 2. cmdhandler's case 817 parses tagged device-info text into fields of
        // deviceBean.
        if (!deviceBean.isShareDevice && deviceBean.online == 2) {
            byte[] cmddata0 = IoCmd.SMsgAVIoctrlDeviceInfoReq.parseContent();
            // 816: device info request
            CMD_Head cmd_head0 = new CMD_Head(DID, 0, 816, cmddata0);
            m_IpCamManager.sendCmd(cmd_head0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only clears isstart. The callback registration and the static id fields stay as they were.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isstart = 0;
    }

    /**
     * Looks up the toolbar and rows, and attaches this activity as their click listener. Row
     * visibility depends on the device record, so it must run after deviceBean has been looked up.
     */
    private void bindElement() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.host_setting_title);
        // The title is cleared before setSupportActionBar, so the toolbar shows only the tv_title
        // text, not its own title.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rl_host_time_setting = (RelativeLayout) findViewById(R.id.rl_host_time_setting);
        rl_host_time_setting.setOnClickListener(this);

        rl_dev_info = (RelativeLayout) findViewById(R.id.rl_dev_info);
        rl_dev_info.setOnClickListener(this);

        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        // The delete button is hidden only in AP mode while online is 2. For example, isapmode
        // true with online 0 still shows the button.
        if (deviceBean.isapmode && this.deviceBean.online == 2) {
            btn_delete.setVisibility(View.GONE);
        } else {
            btn_delete.setVisibility(View.VISIBLE);
        }
        rl_host_alarm_setting = (RelativeLayout) findViewById(R.id.rl_host_alarm_setting);
        rl_host_alarm_setting.setOnClickListener(this);

        rl_host_volume_setting = (RelativeLayout) findViewById(R.id.rl_host_volume_setting);
        rl_host_volume_setting.setOnClickListener(this);

        switch_flip = (SwitchButton) findViewById(R.id.switch_flip);
        switch_privacy = (SwitchButton) findViewById(R.id.switch_privacy);

        rl_storage = (RelativeLayout) findViewById(R.id.rl_storage);
        rl_storage.setOnClickListener(this);

        // For a shared device with access 2, the info, time, storage and volume rows are hidden.
        // The alarm row and the delete button stay.
        if (this.deviceBean.isShareDevice && this.deviceBean.access == 2) {
            rl_dev_info.setVisibility(View.GONE);
            rl_host_time_setting.setVisibility(View.GONE);
            rl_storage.setVisibility(View.GONE);
            rl_host_volume_setting.setVisibility(View.GONE);
            rl_dev_info.setVisibility(View.GONE);
        }
    }

    /**
     * Apart from delete, each row opens its screen only when checkHostState returns true, meaning
     * online is 2. The extras differ by target: info, time and storage use "_did", while alarm and
     * volume use "did". Alarm and volume send the static dev_type, but info and time send
     * deviceBean.dev_type. New rows should copy the keys of the matching case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                deleteHost(deviceBean);
                break;
            case R.id.rl_dev_info:
                if (checkHostState(DoorbellSettingActivity.this, deviceBean)) {
                    Intent intent = new Intent(DoorbellSettingActivity.this, DoorbellSystemInfoActivity.class);
                    intent.putExtra("_did", DID);
                    intent.putExtra("dev_type", deviceBean.dev_type);
                    startActivity(intent);
                }
                break;
            case R.id.rl_host_alarm_setting:
                if (deviceBean != null && checkHostState(DoorbellSettingActivity.this, deviceBean)) {
                    Intent intent_alarm = new Intent(DoorbellSettingActivity.this, AlarmSettingActivity.class);
                    intent_alarm.putExtra("did", DID);
                    intent_alarm.putExtra("isfromdoorbell", true);
                    intent_alarm.putExtra("dev_type", dev_type);
                    startActivity(intent_alarm);
                }
                break;
            case R.id.rl_host_time_setting:
                if (checkHostState(DoorbellSettingActivity.this, deviceBean)) {
                    Bundle bun = new Bundle();
                    bun.putString("_did", DID);
                    bun.putString("dev_type", deviceBean.dev_type);
                    bun.putBoolean("isfromdoorbell", true);
                    Intent intent_time = new Intent(DoorbellSettingActivity.this, TimeZoomSettingActivity.class);
                    intent_time.putExtras(bun);
                    startActivity(intent_time);
                }
                break;
            case R.id.rl_host_volume_setting:
                if (deviceBean != null && checkHostState(DoorbellSettingActivity.this, deviceBean)) {
                    Intent intent_vol = new Intent(DoorbellSettingActivity.this, VolumeSettingActivity.class);
                    intent_vol.putExtra("did", DID);
                    intent_vol.putExtra("isfromdoorbell", true);
                    intent_vol.putExtra("dev_type", dev_type);
                    startActivity(intent_vol);
                }
                break;
            case R.id.rl_storage:
                if (deviceBean != null && checkHostState(DoorbellSettingActivity.this, deviceBean)) {
                    Intent intent_record = new Intent(DoorbellSettingActivity.this, StorageSettingActivity.class);
                    intent_record.putExtra("_did", DID);
                    intent_record.putExtra("isfromdoorbell", true);
                    startActivity(intent_record);
                }
                break;
        }
    }

    /**
     * Shows a confirm dialog. Only the confirm button builds and sends the delete request, so the
     * token is read at confirm time. The parameter hides the field of the same name; the request
     * uses the object passed in from onClick.
     */
    private void deleteHost(deviceBean deviceBean) {
        final DialogMesg dmesg = new DialogMesg();
        dmesg.showDialog(DoorbellSettingActivity.this, getText(R.string.dialog_hint).toString(), getString(R.string.host_delete_dev), getText(R.string.cancel).toString(), getText(R.string.ok).toString(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dmesg.dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dmesg.dismissDialog();
                        // 创建对象并传递上下文和消息
                        progress_dialog = new ProgressDialogMesg(DoorbellSettingActivity.this, getString(R.string.dialog_deleteing), false);
                        progress_dialog.show();
                        Map<String, String> mapParams = new HashMap<>();
                        mapParams.put("utoken", Util.getSharedPre(DoorbellSettingActivity.this, "token"));
                        mapParams.put("did", AESUtil.encryptDataweb(deviceBean.did));
                        // Values are sent as strings. The share flag becomes "true" or "false",
                        // and the ids become decimal text, so an id of 0 is sent as "0".
                        mapParams.put("isShareDevice", deviceBean.isShareDevice ? "true" : "false");
                        mapParams.put("shareDeviceId", Integer.toString(deviceBean.shareDeviceId));
                        mapParams.put("masterId", Integer.toString(deviceBean.shareMasterId));
                        Map<String, String> mapUrl = new HashMap<>();
                        mapUrl.put("url", HttpConfig.API_DEV_DEL_URL);
                        // The helper is given webHandler and DELETE_DEV, which is the what the
                        // DELETE_DEV case of webHandler expects for this request's result.
                        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler, DELETE_DEV);
                        httpLoginPost.execute(mapUrl, mapParams);
                    }
                });
    }

    /**
     * Dispatches HTTP results by request code on the main thread. The whole switch is wrapped in
     * one try/catch, so an exception while parsing a body is printed and that message is dropped,
     * leaving the screen as it was.
     */
    private Handler webHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case DELETE_DEV:
                        // Dismissed before the body is parsed, so the spinner closes on every
                        // outcome, including a null body or a later exception.
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        Object object = msg.obj;
                        if (object != null) {
                            Log.i("aaaaa", "DELETE_DEV:" + object.toString());
                            String mDeleteHostCodeError;
                            Gson mGson = new Gson();
                            Type mType = new TypeToken<httpResultBean<String>>() {
                            }.getType();
                            httpResultBean<String> mDeleteHostResult = mGson.fromJson(object.toString(), mType);
                            mDeleteHostCodeError = mDeleteHostResult.getStatus();
                            // Only status "0" counts as success. Status -1, -2 and -4 each show a
                            // message. Status -3 disconnects devices and forces a logout dialog.
                            // Any other status shows nothing. On success the local row, the
                            // "_switch" preference, the P2P connection and its API entry are
                            // removed first, and the UI clean-up follows.
                            if (mDeleteHostResult.getStatus() != null && "0".equals(mDeleteHostCodeError)) {
                                DatabaseHelper.getInstance(DoorbellSettingActivity.this).delDevice(DoorbellSettingActivity.this.deviceBean.id);
                                CommUtil.deleteValueForInt(DoorbellSettingActivity.this, DoorbellSettingActivity.this.deviceBean.did + "_switch");
                                m_IpCamManager.disConnect(DoorbellSettingActivity.this.deviceBean.did);
                                m_IpCamManager.removeApi(DoorbellSettingActivity.this.deviceBean.did);
                                // The reference to the obs manager is dropped only when its
                                // refresh timer method is set. Otherwise the manager is left on
                                // the record.
                                if (deviceBean.obsManager != null) {
                                    if (deviceBean.obsManager.refreshTimerMethod != null) {
                                        deviceBean.obsManager.setRefreshTimerMethod(null);
                                        deviceBean.obsManager = null;
                                    }
                                }
                                // webHandler already runs on the main looper, so runOnUiThread
                                // runs this block at once rather than queueing it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (DoorbellSettingActivity.this.deviceBean != null) {
                                            String did = DoorbellSettingActivity.this.deviceBean.did;
                                            // Removes the device's list row, deletes its snapshot
                                            // directory when a path exists (setting
                                            // Util.isdeletedev), and blanks its stored snapshot
                                            // preference.
                                            HostFragment.recycleAdapter.notifyItemRemovedByDid(did);
                                            String Path = Util.getImagePathByDid2(DoorbellSettingActivity.this, did);
                                            if (Path != null) {
                                                Util.deleteDir(Path);
                                                Util.isdeletedev = true;
                                            }
                                            Util.saveSharedPre(DoorbellSettingActivity.this, did + "snapshot", "");
                                            // The mapping id is stored under did + "_m"; for
                                            // example, did "ABC" uses key "ABC_m". When it is
                                            // non-empty, an unmapping request is sent with
                                            // UPMAPPING_CODE, the preference is removed, and the
                                            // id is recorded with addMid. The UPMAPPING_CODE case
                                            // removes it again with delmid when the server replies
                                            // with status "0".
                                            String mapping_id = CommUtil.getValueForString(DoorbellSettingActivity.this, did + "_m", "");
                                            if (!mapping_id.isEmpty()) {
                                                HttpSendUtils.unmapping(DoorbellSettingActivity.this, mapping_id, did, webHandler, UPMAPPING_CODE);
                                                CommUtil.deleteValueForString(DoorbellSettingActivity.this, did + "_m");
                                                long addSta = DatabaseHelper.getInstance(DoorbellSettingActivity.this).addMid(mapping_id);
                                                if (addSta > 0) {
                                                    Log.i("aaaa", "del_addMid:" + mapping_id + " ok");
                                                }
                                            }
                                            HostFragment.mHostDatas.remove( DoorbellSettingActivity.this.deviceBean);
                                            IoCmd.showMesg(DoorbellSettingActivity.this, getString(R.string.host_delete_success));
                                        }
                                    }
                                });
                                // Finishing is deferred by 500 ms on this handler. The removal
                                // block above has already run, so the success message is shown
                                // before the screen closes.
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DoorbellSettingActivity.this.finish();
                                    }
                                }, 500);
                            } else if ("-1".equals(mDeleteHostCodeError)) {
                                IoCmd.showMesg(DoorbellSettingActivity.this, getString(R.string.platform_error));

                            } else if ("-2".equals(mDeleteHostCodeError)) {
                                IoCmd.showMesg(DoorbellSettingActivity.this, getString(R.string.delete_device_failed));

                            } else if ("-3".equals(mDeleteHostCodeError)) {
                                // Disconnects devices and shows a single-button dialog. Its button
                                // calls Util.logout with webHandler and 10000, so the logout
                                // result returns to the case 10000 branch below.
                                HostFragment.disConnectDev();
                                final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                dialogSingleButtonMesg.showDialog(DoorbellSettingActivity.this, getText(R.string.dialog_hint).toString(), getString(R.string.the_token_overdue_invalid), getString(R.string.recode_setting_off), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogSingleButtonMesg.dismissDialog();
                                        Util.logout(DoorbellSettingActivity.this, DoorbellSettingActivity.this.webHandler, 10000);

                                    }
                                });
                            } else if ("-4".equals(mDeleteHostCodeError)) {
                                IoCmd.showMesg(DoorbellSettingActivity.this, getString(R.string.not_login));
                            }
                        } else {
                            IoCmd.showMesg(DoorbellSettingActivity.this, getString(R.string.sys_err));
                        }
                        break;
                    // Handles the result of a password update request. Unlike the delete branch,
                    // it dismisses the dialog only when it is showing.
                    case EDIT_PWD:
                        if (progress_dialog != null && progress_dialog.isShowing()) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        object = msg.obj;
                        if (object != null) {
                            Gson mGson = new Gson();
                            Type mType = new TypeToken<httpResultBean<String>>() {
                            }.getType();
                            httpResultBean<String> mChangePwdResult = mGson.fromJson(object.toString(), mType);
                            String mUpdateCodeError = mChangePwdResult.getStatus();
                            Log.i("aaaa", "edit password json:" + object.toString());
                            // On status "0" the new password is written to the in-memory record
                            // and to the database row, so later logins use it.
                            if ("0".equals(mUpdateCodeError)) {
                                //modify password
                                DoorbellSettingActivity.this.deviceBean.pw = newPWD;
                                DatabaseHelper.getInstance(DoorbellSettingActivity.this).editpwd(newPWD,
                                        DoorbellSettingActivity.this.deviceBean.id);
                                IoCmd.showMesg(DoorbellSettingActivity.this, getString(R.string.host_setting_success));
                            } else if ("-3".equals(mUpdateCodeError)) {
                                HostFragment.disConnectDev();
                                final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                dialogSingleButtonMesg.showDialog(DoorbellSettingActivity.this, getText(R.string.dialog_hint).toString(), getString(R.string.the_token_overdue_invalid), getString(R.string.recode_setting_off), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogSingleButtonMesg.dismissDialog();
                                        Util.logout(DoorbellSettingActivity.this, DoorbellSettingActivity.this.webHandler, 10000);
                                    }
                                });
                            } else {
                                // For any other status, a dialog offers a retry. The retry resends
                                // the same encrypted did and newPWD with EDIT_PWD, so its result
                                // comes back to this branch. No progress dialog is shown for the
                                // retry.
                                final DialogMesg dmesg = new DialogMesg();
                                dmesg.showDialog(DoorbellSettingActivity.this, getText(R.string.dialog_hint).toString(), getString(R.string.host_setting_fail), getText(R.string.cancel).toString(), getText(R.string.setting_try_again).toString(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dmesg.dismissDialog();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dmesg.dismissDialog();
                                        Map<String, String> mapParams = new HashMap<>();
                                        mapParams.put("utoken", Util.getSharedPre(DoorbellSettingActivity.this, "token"));
                                        mapParams.put("did", AESUtil.encryptDataweb(DID));
                                        mapParams.put("pwd", AESUtil.encryptDataweb(newPWD));
                                        Map<String, String> mapUrl = new HashMap<>();
                                        mapUrl.put("url", HttpConfig.API_DEV_UPDATE_PWD_URL);
                                        HttpSyncPostUtil httpModPwdPost = new HttpSyncPostUtil(webHandler, EDIT_PWD);
                                        httpModPwdPost.execute(mapUrl, mapParams);
                                    }
                                });

                            }

                        } else {
                            IoCmd.showMesg(DoorbellSettingActivity.this, getString(R.string.sys_err));
                        }
                        break;

                    // Parses the unmapping reply with org.json. A missing "mid" or a non-numeric
                    // "mid" throws inside the inner try and is only printed. For example,
                    // {"status":"0","mid":"42"} deletes mid 42 with delmid.
                    case UPMAPPING_CODE:
                        Object gcm_object = msg.obj;
                        if (gcm_object != null) {
                            JSONObject resJson = null;
                            try {
                                resJson = new JSONObject(gcm_object.toString());
                                if (!resJson.has("status")) {
                                    //数据异常
                                    IoCmd.showMesg(DoorbellSettingActivity.this, getString(R.string.sys_err));
                                } else {
                                    String state = resJson.getString("status");
                                    if (state != null) {
                                        if ("0".equals(state)) {
                                            String mapping_id = resJson.getString("mid");
                                            Log.i("aaaa", "del mid:" + mapping_id);
                                            long delSta = DatabaseHelper.getInstance(DoorbellSettingActivity.this).delmid(Integer.parseInt(mapping_id));
                                            if (delSta > 0) {
                                                Log.i("aaaa", "del_delMid:" + mapping_id + " ok");
                                            }
                                        }
                                    } else {
                                        IoCmd.showMesg(DoorbellSettingActivity.this, getString(R.string.sys_err));
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    // Result of the logout started from a -3 dialog. Only status "0" clears the
                    // stored mapping ids through Util.delmiddb. A null body or a null parse result
                    // does nothing.
                    case 10000:
                        Object o = msg.obj;
                        if (o != null) {
                            httpResultBean<String> httpResultBean = new Gson().fromJson(o.toString(), new TypeToken<httpResultBean<String>>() {
                            }.getType());
                            if (httpResultBean != null) {
                                if ("0".equals(httpResultBean.getStatus())) {
                                    Util.delmiddb(DoorbellSettingActivity.this);
                                }
                            }
                        }
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Checks run in this order: the trimmed old password must equal the stored one, the new
     * password must be non-empty, the confirmation must equal the trimmed new password, the new
     * password must differ from the old, it must not be "123", and it must not contain ' or &. For
     * example, old " abc " with stored "abc" passes the first check. Once every check passes, true
     * is returned even if the device is offline and no command is sent.
     */
    private boolean sendCmdChangePW(String oldPw, String newPW, String newPW2) {
        if (TextUtils.isEmpty(oldPw) || !oldPw.trim().equals(this.deviceBean.pw)) {
            IoCmd.showMesg(DoorbellSettingActivity.this, getString(R.string.host_setting_old_pwd_err));
            return false;
        } else if (TextUtils.isEmpty(newPW)) {
            IoCmd.showMesg(DoorbellSettingActivity.this, getString(R.string.host_setting_old_pwd_empt));
            return false;
        } else if (TextUtils.isEmpty(newPW2) || !newPW.trim().equals(newPW2)) {
            IoCmd.showMesg(DoorbellSettingActivity.this, getString(R.string.host_setting_comfirm_err));
            return false;
        } else if (oldPw.trim().equals(newPW2) || oldPw.trim().equals(newPW)) {
            IoCmd.showMesg(DoorbellSettingActivity.this, getString(R.string.host_setting_new_old_same));
            return false;
        } else {
            if (newPW.equals("123")) {//对应修改默认密码的情况
                IoCmd.showMesg(DoorbellSettingActivity.this, getString(R.string.login_pwd_default_rule));
                return false;
            }
            if ((newPW.contains("'")) || (newPW.contains("&"))) {
                IoCmd.showMesg(DoorbellSettingActivity.this, getString(R.string.check_pwd_contain_spec_char));
                return false;
            }
            // With online 3, checkHostState opens the password-entry dialog and this method also
            // shows the reconnect message. For states 0 and 1 a status message comes from
            // checkHostState, and this method adds the reconnect message as well.
            if (checkHostState(DoorbellSettingActivity.this, this.deviceBean)) {
                progress_dialog = new ProgressDialogMesg(DoorbellSettingActivity.this, getString(R.string.dialog_loading), false);
                progress_dialog.show();
                newPWD = newPW;
                oldPWD = oldPw.trim();
                byte[] cmddata = IoCmd.SMsgAVIoctrlSetPasswdReq.parseContent(oldPWD, newPWD);
                // 818: set password request
                CMD_Head cmd_head = new CMD_Head(DID, 0, 818, cmddata);
                m_IpCamManager.sendCmd(cmd_head);
            } else {
                IoCmd.showMesg(DoorbellSettingActivity.this, getString(R.string.host_dev_reconnect));
            }
            return true;
        }
    }

    /**
     * Returns true only when online is 2. State 1 shows a connecting message, state 0 a
     * disconnected message, and state 3 opens a password prompt. Any other value returns false
     * with no message, for example 5, which the login case sets.
     */
    public boolean checkHostState(Context context, final deviceBean deviceBean) {
        if (deviceBean.online == 2) {
            return true;
        } else if (deviceBean.online == 1) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_connecting));
            return false;
        } else if (deviceBean.online == 3) {
            final DialogInputSomethingMesg dialogInputSomethingMesg = new DialogInputSomethingMesg();
            dialogInputSomethingMesg.showDialog(context, getString(R.string.host_input_correct_pwd), getString(R.string.cancel), getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogInputSomethingMesg.dismissDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogInputSomethingMesg.dismissDialog();
                            // The state is set to connecting before connect is called, so further
                            // taps show the connecting message until cmdhandler gets a result. The
                            // typed password replaces pw and is used for the login in case 2.
                            deviceBean.online = 1;
                            deviceBean.pw = dialogInputSomethingMesg.getInputVal();
                            m_IpCamManager.connect(deviceBean.did, deviceBean.pw);
                        }
                    });
            return false;
        } else if (deviceBean.online == 0) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_disconnect));
            return false;
        }
        return false;
    }

    /**
     * Handles connection results and command replies for any device, which is looked up by the did
     * in the message. It returns early when the did or its record is missing. Dialog dismissal and
     * messages happen only when the did equals this screen's DID.
     */
    private Handler cmdhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            deviceBean deviceBean = HostFragment.getHost(did);
            if (deviceBean == null || did == null) {
                return;
            }
            switch (msg.what) {
                // Disconnected: the state is updated for any device, but the progress dialog is
                // closed only for this screen's device.
                case 0:
                    deviceBean.online = 0;//未连接
                    if (did.equals(DoorbellSettingActivity.DID)) {
                        if (progress_dialog != null) {
                            if (progress_dialog.isShowing()) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                        }
                    }
                    break;
                case 1:
                    deviceBean.online = 1;
                    break;
                case 2:
                    // A direct connection counts as fully online, but for P2P type 1 the link only
                    // becomes usable after the device accepts a login. So the state stays at 1
                    // (connecting) and command 16 is sent with the stored password, the isOversea
                    // byte and the authid. The password goes out as bytes in the platform default
                    // charset, which is UTF-8 on Android. The type is looked up by the did
                    // carried in the message.
                    if (m_IpCamManager.getP2PTypeByID(did) == 1) {
                        deviceBean.online = 1;
                        int isOversea = CommUtil.getValueForInt(DoorbellSettingActivity.this, "isOversea");
                        // 16: device login command
                        CMD_Head cmd_head = new CMD_Head(did, 0, 16, IoCmd.SLOGINReq.createBuff(deviceBean.pw.getBytes(), (byte) isOversea, deviceBean.authid));
                        m_IpCamManager.sendCmd(cmd_head);
                        Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
                        Log.i("aaaa", "dev login cmd sent, did:" + deviceBean.did + "--authid:" + deviceBean.authid);
                    } else {
                        deviceBean.online = 2;
                        if (did.equals(DoorbellSettingActivity.DID)) {
                            if (progress_dialog != null) {
                                if (progress_dialog.isShowing()) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                            }
                            IoCmd.showMesg(DoorbellSettingActivity.this, getString(R.string.connstus_connected));
                        }
                    }
                    break;
                // data[0] is the login result. A value of 0 means success, 3 sets online to 5, and
                // any other value marks a wrong password, sets online to 3 and disconnects. After
                // a success that followed a wrong password, the password typed in the prompt is
                // saved to the database.
                case 16:
                    Log.i("aaaa", "IOCTRL_DEV_LOGIN resp");
                    if (data == null) {
                        return;
                    }
                    // The signed byte widens to int, so 0x03 gives 3. Values with the high bit set
                    // become negative and fall to the wrong-password branch.
                    int login_res = data[0];
                    if (login_res == 0) {
                        deviceBean.online = 2;
                        if (deviceBean.iswrongpwd) {
                            deviceBean.iswrongpwd = false;
                            DatabaseHelper.getInstance(DoorbellSettingActivity.this).editpwd(deviceBean.pw, deviceBean.id);
                        }
                        // Capability bytes are read only when there are more than 8 bytes, because
                        // byte 8 is read. A 9-byte reply reads bytes 1, 2 and 8 and skips byte 9.
                        // Masking after widening gives 0 or the mask value, so a comparison such
                        // as 0x80 against 128 also holds for negative bytes. Apart from bit 0x20
                        // of byte 9, a set bit turns its flag on, and a clear bit leaves the flag
                        // as it was. For example, a byte 1 of 0x05 sets the car and mask flags.
                        if (data.length > 8) {
                            if ((data[1] & 0x01) == 1) {
                                deviceBean.issupportaicardetectflag = true;
                            }
                            if ((data[1] & 0x02) == 2) {
                                deviceBean.issupportaifireandsmokedetectflag = true;
                            }
                            if (((data[1] & 0x04) == 4)) {
                                deviceBean.issupportaimaskdetectflag = true;
                            }
                            if (((data[1] & 0x08) == 8)) {
                                deviceBean.issupportaipersondetectflag = true;
                            }
                            if (((data[1] & 0x10) == 16)) {
                                deviceBean.issupportaipetrecognizeflag = true;
                            }
                            if (((data[1] & 0x20) == 32)) {
                                deviceBean.issupportaipackagedetectflag = true;
                            }
                            if (((data[1] & 0x40) == 64)) {
                                deviceBean.issupportaibirdrecognizeflag = true;
                            }
                            if (((data[1] & 0x80) == 128)) {
                                deviceBean.issupportaiebikedetectflag = true;
                            }
                            if ((data[2] & 0x01) == 1) {
                                deviceBean.issupportaiwildliferecognizeflag = true;
                            }
                            if ((data[8] & 0x01) == 1) {
                                deviceBean.issupportplanflag = true;
                            }
                            if ((data[8] & 0x02) == 2) {
                                deviceBean.isresetflag = true;
                            }
                            if ((data[8] & 0x04) == 4) {
                                deviceBean.isrulerviewflag = true;
                            }
                            if ((data[8] & 0x08) == 8) {
                                deviceBean.iscloudrecordflag = true;
                            }
                            if ((data[8] & 0x10) == 16) {
                                deviceBean.issupportprivacymodeflag = true;
                            }
                            if ((data[8] & 0x20) == 32) {
                                deviceBean.issupportptzflag = true;
                            }
                            if ((data[8] & 0x40) == 64) {
                                deviceBean.issupportledstatusmodeflag = true;
                            }
                            if ((data[8] & 0x80) == 128) {
                                deviceBean.issupportpeopletrackflag = true;
                            }
                            if (data.length > 9) {
                            if ((data[9] & 0x01) == 1) {
                                deviceBean.issupportvideoeffectflag = true;
                            }
                            if ((data[9] & 0x02) == 2) {
                                deviceBean.issupportmanualalarmflag = true;
                            }
                            if ((data[9] & 0x04) == 4) {
                                deviceBean.issupportpresetflag = true;
                            }
                            if ((data[9] & 0x08) == 8) {
                                deviceBean.issupport4G = true;
                            }
                            if ((data[9] & 0x10) == 16) {
                                deviceBean.issupportsounddetectflag = true;
                            }
                            if ((data[9] & 0x20) == 32) {
                                deviceBean.issupportflipmirrorflag = false;
                            }
                            }
                        }
                        if (did.equals(DoorbellSettingActivity.DID)) {
                            if (progress_dialog != null) {
                                if (progress_dialog.isShowing()) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                            }
                            IoCmd.showMesg(DoorbellSettingActivity.this, getString(R.string.connstus_connected));
                        }
                        // The break skips the shared dismissal below, since the success path has
                        // already closed the dialog and shown its message.
                        break;
                    } else if (login_res == 3) {
                        deviceBean.online = 5;//超过最大连接数
                    } else {
                        deviceBean.iswrongpwd = true;
                        deviceBean.online = 3;
                        // The connection is dropped after a wrong password, and the state stays at
                        // 3 until the user enters a new password through checkHostState.
                        m_IpCamManager.disConnect(deviceBean.did);
                    }
                    if (did.equals(DoorbellSettingActivity.DID)) {
                        if (progress_dialog != null) {
                            if (progress_dialog.isShowing()) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                        }
                        if (login_res == 3) {
                            IoCmd.showMesg(DoorbellSettingActivity.this, getString(R.string.connstus_max_number));
                        } else {
                            IoCmd.showMesg(DoorbellSettingActivity.this, getString(R.string.connstus_wrong_password));
                        }

                    }
                    break;
                // State 3 shows the wrong-password message only for this screen's device.
                case 3:
                    deviceBean.iswrongpwd = true;
                    deviceBean.online = 3;
                    if (did.equals(DoorbellSettingActivity.DID)) {
                        IoCmd.showMesg(DoorbellSettingActivity.this, getString(R.string.connstus_wrong_password));
                    }
                    break;
                // Converts the payload to text and updates each field only when its tag is
                // present, so missing tags keep the earlier values. For example,
                // "<PIR>2</PIR><f>12.5</f>" sets pir_level to 2 and free_size to 12.5. The
                // single-letter keys match only the exact tags <f> and <t>. For example,
                // <TIME_ZONE> does not match "t", because the pattern needs '>' right after the
                // letter and is case-sensitive.
                case 817:
                    String devinfo = IoCmd.getString(data);
                    Log.i("aaaa", "devinfo:" + devinfo);
                    String value = parseValueByRegex(devinfo,"PIR");
                    if(value!=null){
                        deviceBean.pir_level = Integer.parseInt(value);
                    }
                    value = parseValueByRegex(devinfo,"AUDIOVOL");
                    if(value!=null){
                        deviceBean.speaker_volume = Integer.parseInt(value);
                    }
                    value = parseValueByRegex(devinfo,"f");
                    if(value!=null){
                        deviceBean.free_size = Float.parseFloat(value);
                    }
                    value = parseValueByRegex(devinfo,"t");
                    if(value!=null){
                        deviceBean.total_size = Float.parseFloat(value);
                    }
                    value = parseValueByRegex(devinfo,"TIME_ZONE");
                    if(value!=null){
                        deviceBean.timezone = Integer.parseInt(value);
                    }
                    value = parseValueByRegex(devinfo,"LOCALIP");
                    if(value!=null){
                        deviceBean.dev_ip = value;
                    }
                    value = parseValueByRegex(devinfo,"VERSION");
                    if(value!=null){
                        deviceBean.sys_ver = value;
                    }
                    value = parseValueByRegex(devinfo,"WIFIVERSION");
                    if(value!=null){
                        deviceBean.wifi_ver = value;
                    }
                    break;
                default:
                    break;
            }
        }
    };
}

/*
 * Shows and changes one device's alarm settings: values stored on the device over P2P, and push
 * options kept on the phone and the push server. onCreate loads the device record from
 * HostFragment, and fills the push switch and sound from local storage and, for doorbells, the
 * motion level from pir_level. onResume registers for IpCamManager callbacks and, when the device
 * is logged in, queries motion and human detection. Dialog choices store a pending value and send
 * a set command, which cmdhandler applies only on device success. P2P callbacks are re-posted to
 * cmdhandler; push-server replies go to webHandler.
 */
package com.rennero.ipcam.android.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.freeman.ipcam.lib.control.CMD_Head;
import com.freeman.ipcam.lib.control.IpCamInterFace;
import com.freeman.ipcam.lib.control.IpCamManager;
import com.freeman.ipcam.lib.control.LanSearchData;
import com.freeman.ipcam.lib.control.P2p_Action_Response;
import com.kyleduo.switchbutton.SwitchButton;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogStringListMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.SelectDetailBean;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DataTransUtil;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报警设置（HostSetting00Activity / DoorbellSettingActivity 进入，extra did、dev_type、isfromdoorbell；dev_type 这里用不到）。
 * <ul>
 * <li>移动侦测灵敏度：设备端，P2P 806 读（回复 807：channel int，sensitivity int），804 设
 * （channel int，sensitivity int；回复 805：result int，0 成功）。灵敏度 0 关、25 低、50 中、75 高。
 * 门铃的 PIR 档位已由门铃设置页从设备信息里读到 deviceBean.pir_level（0 到 3），这里不再查询。</li>
 * <li>人形侦测（设备支持时）：33280 读（回复 33281：channel int，state int），33282 设
 * （state int，2 开 0 关；回复 33283：result int）。</li>
 * <li>报警推送开关和推送提示音：手机端和推送服务器上的设置。开关存 "&lt;did&gt;_switch"（1 开），
 * 提示音存 "&lt;did&gt;_sound"（"default" 系统声音，或 Util.soundArr 里的声音名）和
 * "&lt;did&gt;_soundIndex"，并用设备的推送映射 id（"&lt;did&gt;_m"）告诉推送服务器
 * （/icp/updatepush.html、/icp/updatesound.html）。</li>
 * </ul>
 * 设备回调转到 cmdhandler，界面只在主线程更新。
 */
public class AlarmSettingActivity extends AppCompatActivity implements IpCamInterFace, View.OnClickListener {

    private static final String TAG = "AlarmSettingActivity";

    /** 灵敏度档位对应的设备值：关、低、中、高 */
    private static final int[] MOTION_VALUES = {0, 25, 50, 75};
    /**
     * Value the 33282 command sends to turn human detection on; turning it off sends 0.
     */
    private static final int HUMAN_ON = 2;

    /**
     * webHandler compares msg.what with this code to tell switch replies from sound replies, and
     * only switch failures are rolled back.
     */
    private static final int req_push_switch = 1;
    private static final int req_push_sound = 2;

    private IpCamManager m_IpCamManager = null;
    private String DID;
    /**
     * For a doorbell there are no motion or human queries, and the motion level comes from
     * pir_level.
     */
    private boolean isfromdoorbell = false;
    private deviceBean deviceBean;
    private ProgressDialogMesg progress_dialog = null;

    private TextView tv_motion;
    private TextView tv_human;
    private TextView tv_alarm_sound_file;
    private SwitchButton st_push;

    /** 当前灵敏度档位（MOTION_VALUES 的下标），-1 未知 */
    private int motionIndex = -1;
    /** 等设备确认的档位 */
    private int pendingMotionIndex = -1;
    /**
     * isHumanOn is the last state the device confirmed; pendingHumanOn is the requested state,
     * applied only when 33283 reports success.
     */
    private boolean isHumanOn = false;
    private boolean pendingHumanOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_setting);
        Intent intent = getIntent();
        DID = intent.getStringExtra("did");
        isfromdoorbell = intent.getBooleanExtra("isfromdoorbell", false);
        deviceBean = HostFragment.getHost(DID);
        m_IpCamManager = IpCamManager.getInstance();
        initToolbar();
        // Closing here, before any view is bound, is what lets every later method use deviceBean
        // and m_IpCamManager without null checks.
        if (deviceBean == null || m_IpCamManager == null) {
            IoCmd.showMesg(this, getString(R.string.init_fail));
            finish();
            return;
        }

        RelativeLayout rl_host_motion_setting = findViewById(R.id.rl_host_motion_setting);
        rl_host_motion_setting.setOnClickListener(this);
        tv_motion = findViewById(R.id.tv_motion);
        RelativeLayout rl_host_human_setting = findViewById(R.id.rl_host_human_setting);
        rl_host_human_setting.setOnClickListener(this);
        tv_human = findViewById(R.id.tv_human);
        // 门铃没有人形侦测命令；摄像机按登录时报的能力决定
        rl_host_human_setting.setVisibility(!isfromdoorbell && deviceBean.issupporthumandetectflag ? View.VISIBLE : View.GONE);
        RelativeLayout rl_alarm_sound = findViewById(R.id.rl_alarm_sound);
        rl_alarm_sound.setOnClickListener(this);
        tv_alarm_sound_file = findViewById(R.id.tv_alarm_sound_file);
        st_push = findViewById(R.id.st_push);

        if (isfromdoorbell) {
            // pir_level is clamped to 0..3 before it indexes the labels, so 5 shows high and -1
            // shows off.
            motionIndex = Math.max(0, Math.min(MOTION_VALUES.length - 1, deviceBean.pir_level));
        }
        // For a camera, motionIndex is still -1 here, so the label stays blank until the 807
        // reply.
        showMotion();
        // Only a stored 1 shows as on, and any other or missing value shows off. Setting the state
        // without an event keeps setPush from firing during setup.
        st_push.setCheckedImmediatelyNoEvent(CommUtil.getValueForInt(this, DID + "_switch") == 1);
        st_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPush(isChecked);
            }
        });
        tv_alarm_sound_file.setText(soundName(CommUtil.getValueForString(this, DID + "_sound", "default")));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_IpCamManager == null || deviceBean == null) {
            return;
        }
        // Registration happens on each resume and before the queries below, so their replies reach
        // cmdhandler.
        m_IpCamManager.setIpCamInterFace(this);
        // Only state 2 (logged in) sends queries; in any other state the values stay as loaded
        // until a reconnect and login.
        if (deviceBean.online != 2) {
            return;
        }
        boolean asked = false;
        if (!isfromdoorbell) {
            m_IpCamManager.sendCmd(new CMD_Head(DID, 0, 806, channelReq(0)));
            asked = true;
        }
        if (!isfromdoorbell && deviceBean.issupporthumandetectflag) {
            m_IpCamManager.sendCmd(new CMD_Head(DID, 0, 33280, channelReq(0)));
            asked = true;
        }
        // Query progress can be cancelled, while the set commands use a dialog that cannot be
        // cancelled and waits for 805, 33283 or a disconnect.
        if (asked) {
            showProgress(true);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.alarm_setting_title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_host_motion_setting:
                if (checkOnline()) {
                    showMotionDialog();
                }
                break;
            case R.id.rl_host_human_setting:
                if (checkOnline()) {
                    showHumanDialog();
                }
                break;
            case R.id.rl_alarm_sound:
                showSoundDialog();
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------- 设备端设置

    private String[] motionLabels() {
        return new String[]{getString(R.string.alarm_motion_off), getString(R.string.alarm_motion_low),
                getString(R.string.alarm_motion_middle), getString(R.string.alarm_motion_high)};
    }

    private void showMotion() {
        tv_motion.setText(motionIndex < 0 ? "" : motionLabels()[motionIndex]);
    }

    private void showHuman() {
        // The off state reuses the motion "off" text.
        tv_human.setText(isHumanOn ? R.string.alarm_human_on : R.string.alarm_motion_off);
    }

    /** 设备值换成最接近的档位（设备可能用 0 到 100 之间的任意值） */
    private static int motionIndexOf(int sensitivity) {
        // Any value 0 or below maps to off. Otherwise the nearest level wins: 10 gives low
        // (|25-10|=15 against |50-10|=40), 60 gives medium (10 against 15), and 100 gives high.
        if (sensitivity <= 0) {
            return 0;
        }
        // Starting from low means a positive value, even 1, is never shown as off.
        int best = 1;
        for (int i = 1; i < MOTION_VALUES.length; i++) {
            if (Math.abs(MOTION_VALUES[i] - sensitivity) < Math.abs(MOTION_VALUES[best] - sensitivity)) {
                best = i;
            }
        }
        return best;
    }

    private void showMotionDialog() {
        String[] labels = motionLabels();
        final List<SelectDetailBean> ls = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            SelectDetailBean bean = new SelectDetailBean();
            bean.setDes(labels[i]);
            bean.setIsCheck(i == motionIndex);
            ls.add(bean);
        }
        DialogStringListMesg dialog = new DialogStringListMesg() {
            @Override
            public void buyService(SelectDetailBean detailBean, int position) {
                // Picking the level already in effect, or picking while the device is not logged
                // in, sends nothing.
                if (position == motionIndex || !checkOnline()) {
                    return;
                }
                // Remembered so that the 805 reply knows which level the device has just accepted.
                pendingMotionIndex = position;
                // Payload is channel 0 followed by the device value; choosing medium sends 0 and
                // 50 as little-endian ints.
                m_IpCamManager.sendCmd(new CMD_Head(DID, 0, 804, twoIntReq(0, MOTION_VALUES[position])));
                showProgress(false);
            }
        };
        // The current row is preselected only when the level is known, so it is never set to -1.
        if (motionIndex >= 0) {
            dialog.setCurindex(motionIndex, 2);
        }
        dialog.showDialog(this, ls, 2);
    }

    private void showHumanDialog() {
        final List<SelectDetailBean> ls = new ArrayList<>();
        String[] labels = {getString(R.string.alarm_motion_off), getString(R.string.alarm_human_on)};
        for (int i = 0; i < labels.length; i++) {
            SelectDetailBean bean = new SelectDetailBean();
            bean.setDes(labels[i]);
            bean.setIsCheck((i == 1) == isHumanOn);
            ls.add(bean);
        }
        DialogStringListMesg dialog = new DialogStringListMesg() {
            @Override
            public void buyService(SelectDetailBean detailBean, int position) {
                boolean on = position == 1;
                if (on == isHumanOn || !checkOnline()) {
                    return;
                }
                pendingHumanOn = on;
                // Only the first int carries the state (2 or 0); the second is sent as 0.
                m_IpCamManager.sendCmd(new CMD_Head(DID, 0, 33282, twoIntReq(on ? HUMAN_ON : 0, 0)));
                showProgress(false);
            }
        };
        dialog.setCurindex(isHumanOn ? 1 : 0, 8);
        dialog.showDialog(this, ls, 8);
    }

    /** channel(int) + 4 字节保留 */
    private static byte[] channelReq(int channel) {
        return twoIntReq(channel, 0);
    }

    private static byte[] twoIntReq(int first, int second) {
        // Little-endian layout: twoIntReq(0, 50) gives the bytes 00 00 00 00 32 00 00 00.
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(first).putInt(second).array();
    }

    private boolean checkOnline() {
        // Online codes: 2 logged in, 1 connecting, 3 wrong password. Any other value, including 0
        // and 5, shows as disconnected.
        if (deviceBean.online == 2) {
            return true;
        }
        if (deviceBean.online == 1) {
            IoCmd.showMesg(this, getString(R.string.connstus_connecting));
        } else if (deviceBean.online == 3) {
            IoCmd.showMesg(this, getString(R.string.connstus_wrong_password));
        } else {
            IoCmd.showMesg(this, getString(R.string.connstus_disconnect));
        }
        return false;
    }

    private void showProgress(boolean cancelable) {
        // The previous dialog is closed first, so overlapping requests leave only one on screen
        // and progress_dialog always points to it.
        dismissProgress();
        progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), cancelable);
        progress_dialog.show();
    }

    private void dismissProgress() {
        if (progress_dialog != null) {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
    }

    /**
     * msg.what 是连接状态（onConnect：0 断开、1 连接中、2 已连上）或命令号（onCmdIn）。
     * 只处理本设备的事件。
     */
    private final Handler cmdhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            // Events for other devices, or events that arrive while the screen is finishing, are
            // dropped.
            if (did == null || !did.equals(DID) || isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // A disconnect closes any waiting progress, so a set still waiting for a reply
                    // ends without a success or failure message.
                    deviceBean.online = 0;
                    dismissProgress();
                    IoCmd.showMesg(AlarmSettingActivity.this, getString(R.string.connstus_disconnect));
                    break;
                case 1:
                    deviceBean.online = 1;
                    break;
                case 2: {
                    // 连上后先登录，登录结果在 16 里
                    deviceBean.online = 1;
                    // The stored int is cast to a single byte for the login request.
                    int isOversea = CommUtil.getValueForInt(AlarmSettingActivity.this, "isOversea");
                    m_IpCamManager.sendCmd(new CMD_Head(did, 0, 16,
                            IoCmd.SLOGINReq.createBuff(deviceBean.pw.getBytes(), (byte) isOversea, deviceBean.authid)));
                    break;
                }
                case 16:
                    if (data == null || data.length == 0) {
                        return;
                    }
                    // The first reply byte decides the result: 0 means logged in (state 2); 0x03
                    // sets state 5 with the max-connections notice; anything else sets state 3,
                    // marks a wrong password and disconnects.
                    if (data[0] == 0) {
                        deviceBean.online = 2;
                        IoCmd.showMesg(AlarmSettingActivity.this, getString(R.string.connstus_connected));
                    } else if (data[0] == 0x03) {
                        deviceBean.online = 5;
                        IoCmd.showMesg(AlarmSettingActivity.this, getString(R.string.connstus_max_number));
                    } else {
                        deviceBean.online = 3;
                        deviceBean.iswrongpwd = true;
                        m_IpCamManager.disConnect(did);
                        IoCmd.showMesg(AlarmSettingActivity.this, getString(R.string.connstus_wrong_password));
                    }
                    break;
                case 807:
                    dismissProgress();
                    if (data != null && data.length >= 8) {
                        // The 807 reply has the channel at offset 0 and the sensitivity at offset
                        // 4, so at least 8 bytes are needed; the value is mapped to the nearest
                        // level.
                        motionIndex = motionIndexOf(DataTransUtil.byteArrayToInt_Little(data, 4));
                        showMotion();
                    }
                    break;
                case 805:
                    dismissProgress();
                    // Success needs result 0 at offset 0 and a pending level; anything else shows
                    // failure. The pending level is cleared in both cases.
                    if (data != null && data.length >= 4 && DataTransUtil.byteArrayToInt_Little(data, 0) == 0
                            && pendingMotionIndex >= 0) {
                        motionIndex = pendingMotionIndex;
                        if (isfromdoorbell) {
                            // For a doorbell the level is written back to pir_level, so the next
                            // visit shows it without a query.
                            deviceBean.pir_level = motionIndex;
                        }
                        showMotion();
                        IoCmd.showMesg(AlarmSettingActivity.this, getString(R.string.host_setting_success));
                    } else {
                        IoCmd.showMesg(AlarmSettingActivity.this, getString(R.string.host_setting_fail));
                    }
                    pendingMotionIndex = -1;
                    break;
                case 33281:
                    dismissProgress();
                    if (data != null && data.length >= 8) {
                        // The state is read at offset 4, and any nonzero value counts as on, not
                        // only 2.
                        isHumanOn = DataTransUtil.byteArrayToInt_Little(data, 4) != 0;
                        showHuman();
                    }
                    break;
                case 33283:
                    dismissProgress();
                    // Only result 0 applies pendingHumanOn; on failure the shown state stays as it
                    // was.
                    if (data != null && data.length >= 4 && DataTransUtil.byteArrayToInt_Little(data, 0) == 0) {
                        isHumanOn = pendingHumanOn;
                        showHuman();
                        IoCmd.showMesg(AlarmSettingActivity.this, getString(R.string.host_setting_success));
                    } else {
                        IoCmd.showMesg(AlarmSettingActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onConnect(P2p_Action_Response userCmdData) {
        if (userCmdData != null) {
            Bundle b = new Bundle();
            b.putString("did", userCmdData.did);
            b.putByteArray("resp", null);
            Message msg = cmdhandler.obtainMessage();
            // The connection state becomes msg.what, matching cases 0 to 2 in cmdhandler, with no
            // reply data.
            msg.what = userCmdData.ret_Connect;
            msg.setData(b);
            cmdhandler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response userCmdData) {
        // 回复统一在 onCmdIn 里处理
    }

    @Override
    public void onCmdIn(P2p_Action_Response userCmdData) {
        if (userCmdData != null && userCmdData.ret_CmdIn != null) {
            Bundle b = new Bundle();
            b.putString("did", userCmdData.did);
            b.putByteArray("resp", userCmdData.ret_CmdIn.data);
            Message msg = cmdhandler.obtainMessage();
            // The first command-type element becomes msg.what, which is how command numbers such
            // as 807 reach the switch in cmdhandler.
            msg.what = userCmdData.ret_CmdIn.ioCtrlType[0];
            msg.setData(b);
            cmdhandler.sendMessage(msg);
        }
    }

    @Override
    public void onVideo(P2p_Action_Response userCmdData) {
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {
    }

    // ---------------------------------------------------------------- 推送（手机端 + 推送服务器）

    /** 推送服务器用设备的映射 id 认这台设备；还没有映射（没拿到推送令牌）时只改本地设置 */
    private Map<String, String> pushParams() {
        Map<String, String> mapParams = new HashMap<>();
        // With no mapping, mid would be empty; setPush and setSound check hasMapping first, so the
        // request is not sent in that case.
        mapParams.put("mid", CommUtil.getValueForString(this, DID + "_m", ""));
        mapParams.put("did", DID);
        mapParams.put("imei", Util.getPhoneIMEI(this));
        mapParams.put("pkgname", getPackageName());
        return mapParams;
    }

    private boolean hasMapping() {
        return !CommUtil.getValueForString(this, DID + "_m", "").isEmpty();
    }

    private void setPush(boolean on) {
        // The choice is saved locally before the server call; a failed server reply reverts it in
        // webHandler.
        CommUtil.setValueForInt(this, DID + "_switch", on ? 1 : 0);
        if (!hasMapping()) {
            return;
        }
        Map<String, String> mapParams = pushParams();
        mapParams.put("push", on ? "1" : "0");
        Map<String, String> mapUrl = new HashMap<>();
        mapUrl.put("url", HttpConfig.API_ALARM_PUSH_SWITCH_URL);
        new HttpSyncPostUtil(webHandler, req_push_switch).execute(mapUrl, mapParams);
    }

    /** "default" 显示为系统声音；其余取 Util.soundArr 里的文件名，如 "raw/alarm" 显示 "alarm" */
    private String soundName(String sound) {
        if ("default".equals(sound)) {
            return getString(R.string.alarm_push_sound_default);
        }
        return sound;
    }

    private static String soundFileName(int index) {
        // Keeps the text after the last '/', so "raw/alarm" becomes "alarm"; a path with no '/' is
        // kept whole because lastIndexOf returns -1.
        String path = Util.soundArr[index];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private void showSoundDialog() {
        final List<SelectDetailBean> ls = new ArrayList<>();
        String current = CommUtil.getValueForString(this, DID + "_sound", "default");
        // Row 0 is the system sound, so each later row's position is its soundArr index plus 1.
        SelectDetailBean def = new SelectDetailBean();
        def.setDes(getString(R.string.alarm_push_sound_default));
        def.setIsCheck("default".equals(current));
        ls.add(def);
        // Stays 0 when the stored sound is "default" or matches no entry, so the dialog then
        // preselects the system sound.
        int curindex = 0;
        for (int i = 0; i < Util.soundArr.length; i++) {
            SelectDetailBean bean = new SelectDetailBean();
            bean.setDes(soundFileName(i));
            bean.setIsCheck(soundFileName(i).equals(current));
            if (bean.isCheck()) {
                curindex = i + 1;
            }
            ls.add(bean);
        }
        DialogStringListMesg dialog = new DialogStringListMesg() {
            @Override
            public void buyService(SelectDetailBean detailBean, int position) {
                setSound(position);
            }
        };
        dialog.setCurindex(curindex, 1);
        dialog.showDialog(this, ls, 1);
        dialog.setTv_title(getString(R.string.alarm_push_sound));
    }

    /** position 0 是系统声音，之后依次是 Util.soundArr 的声音 */
    private void setSound(int position) {
        // For example, position 3 stores the name from soundArr[2] and stores 2 as the index.
        String sound = position == 0 ? "default" : soundFileName(position - 1);
        CommUtil.setValueForString(this, DID + "_sound", sound);
        // Choosing the system sound leaves the old "_soundIndex" value as it was.
        if (position > 0) {
            CommUtil.setValueForInt(this, DID + "_soundIndex", position - 1);
        }
        tv_alarm_sound_file.setText(soundName(sound));
        if (!hasMapping()) {
            return;
        }
        Map<String, String> mapParams = pushParams();
        mapParams.put("sound", sound);
        Map<String, String> mapUrl = new HashMap<>();
        mapUrl.put("url", HttpConfig.API_SOUND_PUSH_URL);
        new HttpSyncPostUtil(webHandler, req_push_sound).execute(mapUrl, mapParams);
    }

    /** 推送服务器的回复：{"status":"0"} 成功，否则提示（有 "error" 时显示它） */
    private final Handler webHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            String error = getString(R.string.host_setting_fail);
            // A null reply counts as a failure and shows the generic failure text.
            if (msg.obj != null) {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    if ("0".equals(json.optString("status"))) {
                        IoCmd.showMesg(AlarmSettingActivity.this, getString(R.string.host_setting_success));
                        return;
                    }
                    // Without an "error" field the generic failure text is kept.
                    error = json.optString("error", error);
                } catch (JSONException e) {
                    Log.i(TAG, "push reply: " + msg.obj);
                }
            }
            // A failed sound update only shows a message; the locally stored sound stays as
            // chosen.
            if (msg.what == req_push_switch) {
                // 服务器没改成功：开关和本地设置都退回去
                boolean on = !st_push.isChecked();
                CommUtil.setValueForInt(AlarmSettingActivity.this, DID + "_switch", on ? 1 : 0);
                st_push.setCheckedImmediatelyNoEvent(on);
            }
            IoCmd.showMesg(AlarmSettingActivity.this, error);
        }
    };
}

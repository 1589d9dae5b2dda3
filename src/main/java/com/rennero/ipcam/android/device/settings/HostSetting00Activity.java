/*
 * Runs the settings screen for one camera, chosen by the "_did" extra. It looks up that device's
 * deviceBean through HostFragment, shows or hides setting rows by capability flags and access
 * level, and sends row clicks to sub-activities or dialogs. Device commands go out through the
 * IpCamManager singleton; onConnect and onCmdIn turn its callbacks into Messages for cmdhandler,
 * which updates the bean's online state and the flip and privacy switches on the main thread.
 * Server requests go through HttpSyncPostUtil, and their replies reach webHandler keyed by
 * DELETE_DEV, EDIT_PWD, UPMAPPING_CODE or 10000. A password change sends the device command first
 * and updates the server only after the device reports success.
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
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
import com.rennero.ipcam.android.adapters_new.DialogchangPWMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.SelectDetailBean;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.beans_new.httpResultBean;
import com.rennero.ipcam.android.cloudstorage.CloudRecordActivity;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DataTransUtil;
import com.rennero.ipcam.android.commutil.DateUtils;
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
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HostSetting00Activity extends AppCompatActivity implements
        OnClickListener, IpCamInterFace {
    /**
     * Static, so they outlive the instance and are overwritten by each onCreate that carries
     * extras; DID is also read inside cmdhandler and webHandler to tell whether a reply concerns
     * this screen's device or another one.
     */
    public static String hostName;
    public static String DID;
    public static String dev_type;
    /**
     * Set to 1 in onCreate and back to 0 in onDestroy, on back press and on the toolbar arrow, so
     * the flag drops as soon as the user leaves by either route, before onDestroy runs.
     */
    public static int isstart = 0; //活动状态 0:关闭 1:开启
    private RelativeLayout rl_dev_info;
    private RelativeLayout rl_maintain;
    private RelativeLayout rl_motionflow;
    private RelativeLayout rl_host_alarm_setting;
    private RelativeLayout rl_host_volume_setting;
    private RelativeLayout rl_host_share_setting;
    private RelativeLayout rl_osd_setting;
    private RelativeLayout rl_ptz_direction_setting;
    private RelativeLayout rl_host_pwd;
    private RelativeLayout rl_flip;
    private SwitchButton switch_privacy;
    private RelativeLayout rl_host_recode_mode;
    private RelativeLayout rl_host_live_infrared;
    private RelativeLayout rl_storage;
    private RelativeLayout rl_host_wifi_setting;

    private SwitchButton switch_flip; // 画面翻转控制
    private Button btn_delete;
    private deviceBean devBean;
    /**
     * Shared by the delete, password and setting flows; each handler path that dismisses it also
     * sets it to null, so a later isShowing check cannot act on a stale dialog.
     */
    private ProgressDialogMesg progress_dialog = null;
    private IpCamManager m_IpCamManager = null;
    private TextView tv_title;
    private RelativeLayout rl_cloud_record;
    private RelativeLayout rl_privacy_mode;
    private RelativeLayout rl_host_time_setting;
    private TextView tv_dual_light;
    private String duallight;
    /**
     * Filled in onCreate with three entries in a fixed order, all unchecked; daulindex starts at
     * the first entry.
     */
    private List<SelectDetailBean> duallightls = new ArrayList<>();
    private int daulindex = 0;
    /**
     * Kept between sending the device password command and handling its 819 reply, and again until
     * the server answers EDIT_PWD, because both handlers need the new password after
     * sendCmdChangePW has returned.
     */
    private String newPWD;
    private String oldPWD;

    /**
     * Request codes handed to HttpSyncPostUtil and HttpSendUtils; they come back as msg.what in
     * webHandler, which needs a matching case for each, and 10000 is used inline there for the
     * logout reply.
     */
    private static final int DELETE_DEV = 1;
    private static final int EDIT_PWD = 2;
    private static final int UPMAPPING_CODE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_setting00_activity);
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 禁止休眠
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        isstart = 1;

        // Extras are optional; without them the static fields keep the values stored by a previous
        // instance, so DID still names the last device opened.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            hostName = bundle.getString("hostName");
            DID = bundle.getString("_did");
            dev_type = bundle.getString("dev_type");
        }

        // A null result, meaning HostFragment knows no device with this id, takes the else branch
        // below and closes the screen.
        devBean = HostFragment.getHost(DID);

        m_IpCamManager = IpCamManager.getInstance();

        // Both the manager and the bean are required, because bindElement and every step below
        // read devBean flags.
        if (null != m_IpCamManager && devBean != null) {
            bindElement();

            // Registers this activity for connection and command callbacks; onResume repeats the
            // registration each time the screen returns to the foreground.
            m_IpCamManager.setIpCamInterFace(this);

            SelectDetailBean motion6 = new SelectDetailBean();
            motion6.setDes(getString(R.string.host_setting_dual_ir));
            motion6.setIsCheck(false);

            SelectDetailBean motion7 = new SelectDetailBean();
            motion7.setDes(getString(R.string.host_setting_dual_full_color));
            motion7.setIsCheck(false);

            SelectDetailBean motion8 = new SelectDetailBean();
            motion8.setDes(getString(R.string.host_setting_dual_smart_color));
            motion8.setIsCheck(false);


            duallightls.add(motion6);
            duallightls.add(motion7);
            duallightls.add(motion8);


            // The initial state queries go out only when the user is not a guest (access 2) and
            // the device is connected (online 2). Otherwise the switches keep their layout
            // defaults and never get a change listener, because the listeners are attached only in
            // cmdhandler's 883 and 33289 cases.
            if (devBean.access != 2) {  //获取摄像头翻转状态（访客权限不获取）

                if (devBean.online == 2) {
                    // Asks for the video mode of channel devBean.ch; cmdhandler's 883 case is what
                    // sets switch_flip from byte 4 of a reply and attaches its listener.
                    byte[] cmddata = IoCmd.SMsgAVIoctrlGetVideoModeReq
                            .parseContent(devBean.ch);
                    CMD_Head cmd_head = new CMD_Head(DID, 0, 882, cmddata);
                    m_IpCamManager.sendCmd(cmd_head);

                    // The privacy query is sent only for devices whose login reply set
                    // issupportprivacymodeflag; its reply is handled by the 33289 case.
                    if (devBean.issupportprivacymodeflag) {
                        byte[] cmddata3 = IoCmd.SMsgAVIoctrlGetPrivacyModeReq.createBuff(0);
                        CMD_Head cmd_head3 = new CMD_Head(DID, 0, 33288, cmddata3);
                        m_IpCamManager.sendCmd(cmd_head3);
                    }
                }
            }
            // The row is shown for any access level when supported, while the query above runs
            // only for connected non-guest devices, so a guest sees the switch without its
            // listener.
            if (devBean.issupportprivacymodeflag) {
                rl_privacy_mode = (RelativeLayout) findViewById(R.id.rl_privacy_mode);
                rl_privacy_mode.setVisibility(View.VISIBLE);
            }

            setupBackInterceptor();
        } else {
            // Calling finish inside onCreate makes Android skip onStart and onResume, so
            // onResume's use of m_IpCamManager is not reached on this path.
            IoCmd.showMesg(this, this.getString(R.string.init_fail));
            this.finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registering again here sends callbacks back to this screen after it returns to the
        // foreground.
        m_IpCamManager.setIpCamInterFace(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag even when the screen closes without the back or toolbar routes, for
        // example when the system destroys it.
        isstart = 0;
    }

    /**
     * Back press clears isstart and closes the screen directly, the same as the toolbar arrow set
     * up in bindElement.
     */
    private void setupBackInterceptor() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                isstart = 0;
                HostSetting00Activity.this.finish();
            }
        });
    }

    /**
     * Finds each row and wires this activity as its click listener, then hides rows by device
     * capability and by the user's access level. The visibility rules at the end refer to the
     * views found above, so they must stay after the lookups.
     */
    private void bindElement() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.host_setting_title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isstart = 0;
                HostSetting00Activity.this.finish();
            }
        });

        rl_host_time_setting = (RelativeLayout) findViewById(R.id.rl_host_time_setting);
        rl_host_time_setting.setOnClickListener(this);

        rl_maintain = (RelativeLayout) findViewById(R.id.rl_maintain);
        rl_maintain.setOnClickListener(this);

        rl_dev_info = (RelativeLayout) findViewById(R.id.rl_dev_info);
        rl_dev_info.setOnClickListener(this);

        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        rl_motionflow = (RelativeLayout) findViewById(R.id.rl_motionflow);
        rl_motionflow.setOnClickListener(this);

        btn_delete.setVisibility(View.VISIBLE);

        rl_host_alarm_setting = (RelativeLayout) findViewById(R.id.rl_host_alarm_setting);
        rl_host_alarm_setting.setOnClickListener(this);

        rl_host_volume_setting = (RelativeLayout) findViewById(R.id.rl_host_volume_setting);
        rl_host_volume_setting.setOnClickListener(this);

        rl_host_share_setting = (RelativeLayout) findViewById(R.id.rl_host_share_setting);
        rl_host_share_setting.setOnClickListener(this);

        rl_osd_setting = (RelativeLayout) findViewById(R.id.rl_osd_setting);
        rl_osd_setting.setOnClickListener(this);

        rl_host_pwd = (RelativeLayout) findViewById(R.id.rl_host_pwd);
        rl_host_pwd.setOnClickListener(this);

        // The flip row gets no click listener; the flip is driven only by switch_flip, whose
        // listener is added when the 883 reply arrives.
        rl_flip = (RelativeLayout) findViewById(R.id.rl_flip);

        rl_ptz_direction_setting = (RelativeLayout) findViewById(R.id.rl_ptz_direction_setting);
        rl_ptz_direction_setting.setOnClickListener(this);

        // 画面翻转
        switch_flip = (SwitchButton) findViewById(R.id.switch_flip);

        // 隐私模式
        switch_privacy = (SwitchButton) findViewById(R.id.switch_privacy);

        rl_host_recode_mode = (RelativeLayout) findViewById(R.id.rl_host_recode_mode);
        rl_host_recode_mode.setOnClickListener(this);

        rl_host_live_infrared = (RelativeLayout) findViewById(R.id.rl_host_live_infrared);
        rl_host_live_infrared.setOnClickListener(this);

        rl_storage = (RelativeLayout) findViewById(R.id.rl_storage);
        rl_storage.setOnClickListener(this);

        rl_host_wifi_setting = (RelativeLayout) findViewById(R.id.rl_host_wifi_setting);
        rl_host_wifi_setting.setOnClickListener(this);

        //wifi 4g 显示隐藏
        if(this.devBean.issupport4G) {
            // Devices whose login reply set the 4G bit hide the Wi-Fi row.
            this.rl_host_wifi_setting.setVisibility(View.GONE);
        }

        rl_cloud_record = (RelativeLayout) findViewById(R.id.rl_cloud_record);
        rl_cloud_record.setOnClickListener(this);
        if (!this.devBean.issupportOSD) {
            this.rl_osd_setting.setVisibility(View.GONE);
        }

        // 访客权限的共享设备隐藏大部分设置项
        if (devBean.isShareDevice && devBean.access == 2) {
            // A shared device with guest access (2) keeps only the alarm and motion tracking rows
            // and the delete button; PTZ direction and cloud record are hidden by the rules
            // further down, and the privacy row may still appear in onCreate. rl_dev_info is
            // hidden twice with the same effect.
            rl_dev_info.setVisibility(View.GONE);
            rl_host_pwd.setVisibility(View.GONE);
            rl_host_share_setting.setVisibility(View.GONE);
            rl_osd_setting.setVisibility(View.GONE);
            rl_host_time_setting.setVisibility(View.GONE);
            rl_host_recode_mode.setVisibility(View.GONE);
            rl_host_live_infrared.setVisibility(View.GONE);
            rl_storage.setVisibility(View.GONE);
            rl_host_volume_setting.setVisibility(View.GONE);
            rl_host_wifi_setting.setVisibility(View.GONE);
            rl_maintain.setVisibility(View.GONE);
            rl_flip.setVisibility(View.GONE);
            rl_dev_info.setVisibility(View.GONE);
        } else if (devBean.access == 1) {
            // Access level 1 hides only the sharing row and keeps every other setting visible.
            rl_host_share_setting.setVisibility(View.GONE);
        }
        //判断是否为中文版的
        if (!DateUtils.getLangue(this).equals(
                "ch") || devBean.cloudstatus.equals("-2") || devBean.cloudstatus.equals("-1") || devBean.isShareDevice) {
            // Cloud record stays visible only when DateUtils.getLangue returns "ch", cloudstatus
            // is neither "-1" nor "-2", and the device is not shared. Example: an owned device
            // with cloudstatus "0" and language "ch" shows the row; the same device with
            // cloudstatus "-1" hides it.
            rl_cloud_record.setVisibility(View.GONE);
        }
        // Also called from cmdhandler after a successful login, because that reply can turn on the
        // PTZ flag.
        updatePtzDirectionSettingVisibility();
    }

    /**
     * Returns early when bindElement has not run or no device is known. The row is visible only
     * when the device supports PTZ and the user either owns it or has access 1. Example: shared
     * with access 1 and the PTZ flag set gives VISIBLE; shared with access 2 gives GONE whatever
     * the flag.
     */
    private void updatePtzDirectionSettingVisibility() {
        if (rl_ptz_direction_setting == null || devBean == null) {
            return;
        }
        boolean canControlPtz = !devBean.isShareDevice
                || devBean.access == 1;
        rl_ptz_direction_setting.setVisibility(devBean.issupportptzflag && canControlPtz ? View.VISIBLE : View.GONE);
    }


    /**
     * Sends the video mode for channel devBean.ch as 3 when checked and 0 when unchecked. If
     * checkHostState rejects the device it shows the reason and nothing is sent, while the switch
     * keeps the position the user gave it.
     */
    private void switchflip(boolean ischeck) {
        if (checkHostState(this, devBean)) {
            byte[] cmddata = IoCmd.SMsgAVIoctrlSetVideoModeReq
                    .parseContent(devBean.ch, ischeck ? (byte) 3 : (byte) 0);
            CMD_Head cmd_head = new CMD_Head(DID, 0, 880, cmddata);
            m_IpCamManager.sendCmd(cmd_head);
        }
    }

    /**
     * Sends 1 for checked and 0 for unchecked; as with the flip, a rejected state check leaves the
     * switch in its new position without sending anything.
     */
    private void switchprivacy(boolean ischeck) {
        if (checkHostState(this, devBean)) {
            byte[] cmddata = IoCmd.SMsgAVIoctrlSetPrivacyModeReq.createBuff(ischeck ? 1 : 0);
            CMD_Head cmd_head = new CMD_Head(DID, 0, 33290, cmddata);
            m_IpCamManager.sendCmd(cmd_head);
        }
    }

    /**
     * Dispatches row clicks by view id. Rows that open device pages mostly pass checkHostState
     * first, so they open only for a connected device (online 2). Motion tracking, OSD, PTZ
     * direction, device info and cloud record open without that check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                deleteHost();
                break;

            case R.id.rl_cloud_record:
                //跳转到云存储
                if (Util.user_id.length() == 0) {
                    IoCmd.showMesg(this, this.getString(R.string.net_work_err));
                    return;
                } else {
                    Intent intent_cloud_record = new Intent(
                            this, CloudRecordActivity.class);
                    intent_cloud_record.putExtra("did", DID);
                    String user_id = CommUtil.getValueForString(this, "user_id", "");
                    intent_cloud_record.putExtra("userid", user_id);
                    startActivity(intent_cloud_record);
                }
                break;
            case R.id.rl_dev_info:
                Intent infointent = new Intent(HostSetting00Activity.this,
                        SystemInfoActivity.class);
                infointent.putExtra("_did", DID);
                infointent.putExtra("dev_type", devBean.dev_type);
                startActivity(infointent);
                break;

            case R.id.rl_host_alarm_setting:
                if (devBean != null) {
                    if (checkHostState(this, devBean)) {
                        Intent intent_alarm = new Intent(
                                HostSetting00Activity.this, AlarmSettingActivity.class);
                        intent_alarm.putExtra("did", DID);
                        intent_alarm.putExtra("dev_type", dev_type);
                        startActivity(intent_alarm);
                    }
                }
                break;
            case R.id.rl_host_live_infrared:
                if (devBean != null) {
                    if (checkHostState(this, devBean)) {
                        Intent intent_infrared = new Intent(
                                HostSetting00Activity.this,
                                NightVisionModeActivity.class);
                        intent_infrared.putExtra("_did", DID);
                        startActivity(intent_infrared);
                    }
                }
                break;

            case R.id.rl_host_pwd:
                if (checkHostState(this, devBean)) {
                    // The confirm button keeps the dialog open while sendCmdChangePW rejects the
                    // input, so the user can correct it. Once that method returns true the dialog
                    // closes, whether or not the device was connected for the command.
                    final DialogchangPWMesg dialog = new DialogchangPWMesg();
                    dialog.showDialog(this,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismissDialog();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    boolean isok = sendCmdChangePW(
                                            dialog.getOldPw(),
                                            dialog.getNewPW(),
                                            dialog.getNewPW2());
                                    if (!isok) {
                                        return;
                                    }

                                    dialog.dismissDialog();
                                }
                            });
                }
                break;

            case R.id.rl_host_recode_mode:
                if (devBean != null) {
                    if (checkHostState(this, devBean)) {
                        Intent intent_record = new Intent(
                                HostSetting00Activity.this, RecordModeActivity.class);
                        intent_record.putExtra("_did", DID);
                        startActivity(intent_record);
                    }
                }
                break;

            case R.id.rl_host_share_setting:
                if (devBean != null) {
                    // Devices whose remote id is "-1" get an explanatory single-button dialog
                    // instead of the share screen, and the click handling stops there.
                    if (devBean.getRemoteId().equals("-1")) {
                        final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                        dialogSingleButtonMesg.showDialog(this, getString(R.string.goto_share_device_error_title), getString(R.string.goto_share_device_error_content)
                                , getString(R.string.recode_setting_off),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogSingleButtonMesg.dismissDialog();
                                    }
                                });
                        return;
                    }
                    Intent intent_share = new Intent(
                            HostSetting00Activity.this, DeviceShareActivity.class);
                    Bundle bun = new Bundle();
                    bun.putString("_did", DID);
                    bun.putString("dev_pwd", devBean.pw);
                    bun.putString("devId", devBean.getRemoteId());
                    bun.putString("hostName", devBean.name);
                    intent_share.putExtras(bun);
                    startActivity(intent_share);
                }
                break;

            case R.id.rl_host_time_setting:
                if (checkHostState(this, devBean)) {
                    Bundle bun = new Bundle();
                    bun.putString("_did", DID);
                    bun.putString("dev_type", devBean.dev_type);

                    Intent intent_time = new Intent(
                            HostSetting00Activity.this,
                            TimeZoomSettingActivity.class);
                    intent_time.putExtras(bun);
                    startActivity(intent_time);
                }
                break;

            case R.id.rl_host_volume_setting:
                if (devBean != null) {
                    if (checkHostState(this, devBean)) {
                        Intent intent_vol = new Intent(
                                HostSetting00Activity.this, VolumeSettingActivity.class);
                        intent_vol.putExtra("did", DID);
                        intent_vol.putExtra("dev_type", dev_type);
                        startActivity(intent_vol);
                    }
                }
                break;

            case R.id.rl_host_wifi_setting:
                if (devBean != null) {
                    if (checkHostState(this, devBean)) {
                        Intent intent_wifi = new Intent(
                                HostSetting00Activity.this, WifiSettingActivity.class);
                        intent_wifi.putExtra("_did", DID);
                        startActivity(intent_wifi);
                    }
                }
                break;

            case R.id.rl_maintain:
                if (checkHostState(this, devBean)) {
                    Intent intent = new Intent(
                            HostSetting00Activity.this,
                            MaintainDeviceActivity.class);
                    intent.putExtra("_did", DID);
                    intent.putExtra("dev_type", devBean.dev_type);
                    startActivity(intent);
                }
                break;
            case R.id.rl_motionflow:
                Intent intent_tracker = new Intent(
                        HostSetting00Activity.this, MoveTrackerActivity.class);
                intent_tracker.putExtra("did", DID);
                startActivity(intent_tracker);
                break;
            // Opens without a connection check and reads devBean directly, passing the same
            // password, remote id and name extras as the share screen.
            case R.id.rl_osd_setting:
                Intent intent_share = new Intent(
                        HostSetting00Activity.this, OSDSettingActivity.class);
                Bundle bun_osd = new Bundle();
                bun_osd.putString("_did", DID);
                bun_osd.putString("dev_pwd", devBean.pw);
                bun_osd.putString("devId", devBean.getRemoteId());
                bun_osd.putString("hostName", devBean.name);
                intent_share.putExtras(bun_osd);
                startActivity(intent_share);
                break;

            case R.id.rl_ptz_direction_setting:
                Intent intent_ptz_direction = new Intent(
                        HostSetting00Activity.this, PtzDirectionSettingActivity.class);
                intent_ptz_direction.putExtra("_did", DID);
                startActivity(intent_ptz_direction);
                break;

            case R.id.rl_storage:
                if (devBean != null) {
                    if (checkHostState(this, devBean)) {
                        Intent intent_record = new Intent(
                                HostSetting00Activity.this, StorageSettingActivity.class);
                        intent_record.putExtra("_did", DID);
                        startActivity(intent_record);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Deletion needs network access and confirmation from the user. The server request carries the
     * token, the encrypted device id and the share fields. Its reply reaches webHandler's
     * DELETE_DEV case, which does all local cleanup, so nothing is removed locally if the request
     * fails.
     */
    private void deleteHost() {
        if (!Util.isNetworkOnline(HostSetting00Activity.this)) {
            IoCmd.showMesg(this, getString(R.string.net_work_err));
            return;
        }

        final DialogMesg dmesg = new DialogMesg();
        dmesg.showDialog(this,
                getText(R.string.dialog_hint).toString(),
                getString(R.string.host_delete_dev),
                getText(R.string.cancel).toString(), getText(R.string.ok)
                        .toString(), new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dmesg.dismissDialog();
                    }
                }, new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dmesg.dismissDialog();

                        // Stays up until webHandler's DELETE_DEV case dismisses it on failure or
                        // after the delayed cleanup.
                        progress_dialog = new ProgressDialogMesg(HostSetting00Activity.this, getString(R.string.dialog_deleteing), false);
                        progress_dialog.show();

                        Map<String, String> mapParams = new HashMap<String, String>();
                        mapParams.put("utoken", Util.getSharedPre(HostSetting00Activity.this, "token"));
                        // Only the device id is encrypted; the share flag is sent as "true" or
                        // "false" and both share ids as decimal strings.
                        mapParams.put("did", AESUtil.encryptDataweb(devBean.did));
                        mapParams.put("isShareDevice",
                                devBean.isShareDevice ? "true" : "false");
                        mapParams.put("shareDeviceId",Integer.toString(devBean.shareDeviceId));
                        mapParams.put("masterId",Integer.toString(devBean.shareMasterId));

                        Map<String, String> mapUrl = new HashMap<String, String>();
                        mapUrl.put("url", HttpConfig.API_DEV_DEL_URL);

                        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler, DELETE_DEV);
                        httpLoginPost.execute(mapUrl, mapParams);

                    }
                }
        );
    }


    /**
     * Checks the fields in a fixed order and shows the first rule that fails. The old password
     * must match devBean.pw after trimming, the new one must be non-empty, the confirmation must
     * equal the trimmed new one, and the old one must differ from both. The new one must not be
     * "123" and must not contain an apostrophe or an ampersand. Example: old "abc", new "abc1" and
     * confirm "abc1" pass every check.
     */
    private boolean sendCmdChangePW(String oldPw, String newPW, String newPW2) {

        if (TextUtils.isEmpty(oldPw)
                || !oldPw.trim().equals(this.devBean.pw)) {
            IoCmd.showMesg(this, getString(R.string.host_setting_old_pwd_err));
            return false;
        }

        if (TextUtils.isEmpty(newPW)) {
            IoCmd.showMesg(this, getString(R.string.host_setting_old_pwd_empt));
            return false;
        }

        // A mismatch between the new password and its confirmation is reported before the
        // same-as-old case. Example: old "abc", new "abc" and confirm "abd" shows the confirmation
        // error, not the same-password error.
        if (TextUtils.isEmpty(newPW2)
                || !newPW.trim().equals(newPW2)
                || oldPw.trim().equals(newPW2)
                || oldPw.trim().equals(newPW)) {
            if (TextUtils.isEmpty(newPW2)
                    || !newPW.trim().equals(newPW2)) {
                IoCmd.showMesg(this, getString(R.string.host_setting_comfirm_err));
                return false;
            }
            IoCmd.showMesg(this, getString(R.string.host_setting_new_old_same));
            return false;
        }
        // Rejects "123" exactly; any other value, including "123" with spaces around it, passes
        // this check.
        if (newPW.equals("123")) {
            IoCmd.showMesg(this, getString(R.string.login_pwd_default_rule));
            return false;
        }
        if (newPW.contains("'")||newPW.contains("&")) {
            IoCmd.showMesg(this, getString(R.string.check_pwd_contain_spec_char));
            return false;
        }
        // When the device is not connected, checkHostState shows its own message or dialog and the
        // reconnect message follows. True is still returned, so the input dialog closes.
        if (checkHostState(this, this.devBean)) {
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
            progress_dialog.show();

            // Stored for the 819 reply handler, which writes newPWD into devBean and sends it to
            // the server.
            this.newPWD = newPW;
            this.oldPWD = oldPw.trim();
            byte[] cmddata = IoCmd.SMsgAVIoctrlSetPasswdReq.parseContent(oldPWD,
                    newPWD);
            CMD_Head cmd_head = new CMD_Head(DID, 0,
                    818, cmddata);
            m_IpCamManager.sendCmd(cmd_head);
        } else {
            IoCmd.showMesg(this, getString(R.string.host_dev_reconnect));
        }

        return true;
    }

    /**
     * Maps the bean's online code. 2 returns true. 1 and 0 show the connecting or disconnected
     * message and return false. 3 opens a password dialog and returns false. Any other value, such
     * as 5 set after a login refusal, returns false with no message. The dialog's OK stores the
     * typed password in the bean and reconnects; the result comes back later through onConnect.
     */
    public boolean checkHostState(Context context, final deviceBean host) {
        if (host.online == 2) {
            return true;
        } else if (host.online == 1) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_connecting));
            return false;
        } else if (host.online == 3) {
            final DialogInputSomethingMesg dialogInputSomethingMesg = new DialogInputSomethingMesg();
            dialogInputSomethingMesg.showDialog(context, getString(R.string.host_input_correct_pwd),
                    getString(R.string.cancel),
                    getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogInputSomethingMesg.dismissDialog();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogInputSomethingMesg.dismissDialog();

                            // Setting the state to connecting before calling connect makes a
                            // second tap show the connecting message instead of opening another
                            // password dialog.
                            host.online = 1;
                            host.pw = dialogInputSomethingMesg.getInputVal();
                            m_IpCamManager.connect(host.did,
                                    host.pw);
                        }
                    });
            return false;
        } else if (host.online == 0) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_disconnect));
            return false;
        }
        // Reached for any code outside 0 to 3, so callers treat unknown states like offline ones
        // but the user sees nothing.
        return false;
    }


    /**
     * Runs on the main looper, so the P2P callbacks can post from any thread while every view and
     * bean update happens here. msg.what is either a connection status from onConnect or a command
     * id from onCmdIn, and the two sets of values must not overlap. Replies about other devices
     * still update their beans but show no messages.
     */
    private Handler cmdhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");

            deviceBean host = HostFragment.getHost(did);
            // Events for devices HostFragment does not know are dropped. data is null for
            // connection events, so only the command cases read it.
            if (host == null || did == null) {
                return;
            }
            switch (msg.what) {
                case 2: // 连接成功
                    host.online = 2;


                    // For P2P type 1 the transport connection is not enough. The state goes back
                    // to connecting and command 16 is sent with the password bytes, the stored
                    // isOversea value and authid. The connected message waits for case 16.
                    if (m_IpCamManager.getP2PTypeByID(did) == 1) {
                        host.online = 1;

                        int isOversea = CommUtil.getValueForInt(HostSetting00Activity.this, "isOversea");
                        CMD_Head cmd_head = new CMD_Head(did, 0, 16,
                                IoCmd.SLOGINReq.createBuff(host.pw.getBytes(), (byte) isOversea, host.authid));
                        m_IpCamManager.sendCmd(cmd_head);
                        Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
                        Log.i("aaaa", "dev login cmd sent, did:" + host.did);
                        return;
                    }


                    // The progress dialog and the toast apply only when the event concerns this
                    // screen's device.
                    if (did.equals(DID)) {
                        if (progress_dialog != null && progress_dialog.isShowing()) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        IoCmd.showMesg(HostSetting00Activity.this, HostSetting00Activity.this.getString(R.string.connstus_connected));
                    }
                    break;

                // A disconnect of this screen's device also ends any pending progress dialog, so a
                // command that will get no reply does not leave the screen blocked.
                case 0: // 连接断开
                    host.online = 0;
                    if (did.equals(DID)) {
                        if (progress_dialog != null && progress_dialog.isShowing()) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                    }
                    break;

                case 1: // 连接中
                    host.online = 1;
                    break;

                // Marks the bean so the next checkHostState opens the password dialog.
                case 3: // 密码错误
                    host.online = 3;
                    if (did.equals(DID)) {
                        IoCmd.showMesg(HostSetting00Activity.this, HostSetting00Activity.this.getString(R.string.connstus_wrong_password));
                    }


                    break;
                case 16: { // 设备登录返回
                    Log.i("aaaa", "IOCTRL_DEV_LOGIN resp");
                    if (data == null) return;
                    // The first byte is the login result. 0 succeeds, 3 is reported with the
                    // max-number message, and any other value is handled as a wrong password.
                    int login_res = data[0];

                    if (login_res == 0) {
                        host.online = 2;
                        // A password that was flagged wrong earlier and has now worked is written
                        // back to the database.
                        if (host.iswrongpwd) {
                            host.iswrongpwd = false;
                            DatabaseHelper.getInstance(HostSetting00Activity.this).editpwd(host.pw, host.id);
                        }

                        // Capability bytes are read only when the reply is longer than 8 bytes;
                        // bytes 1, 2 and 8 are then read. Each set bit turns a flag on and a clear
                        // bit leaves it as it was, so earlier flags persist. The exception is bit
                        // 0x20 of byte 9, which sets the flip-mirror flag to false. Example: byte
                        // 8 equal to 0x30 turns on the privacy-mode and PTZ flags.
                        if (data.length > 8) {

                            if ((data[1] & 0x01) == 0x01) {
                                host.issupportaicardetectflag = true;
                            }
                            if ((data[1] & 0x02) == 0x02) {
                                host.issupportaifireandsmokedetectflag = true;
                            }
                            if ((data[1] & 0x04) == 0x04) {
                                host.issupportaimaskdetectflag = true;
                            }
                            if ((data[1] & 0x08) == 0x08) {
                                host.issupportaipersondetectflag = true;
                            }
                            if ((data[1] & 0x10) == 0x10) {
                                host.issupportaipetrecognizeflag = true;
                            }
                            if ((data[1] & 0x20) == 0x20) {
                                host.issupportaipackagedetectflag = true;
                            }
                            if ((data[1] & 0x40) == 0x40) {
                                host.issupportaibirdrecognizeflag = true;
                            }
                            if ((data[1] & 0x80) == 0x80) {
                                host.issupportaiebikedetectflag = true;
                            }

                            if ((data[2] & 0x01) == 0x01) {
                                host.issupportaiwildliferecognizeflag = true;
                            }

                            if ((data[8] & 0x01) == 0x01) {
                                host.issupportplanflag = true;
                            }

                            if ((data[8] & 0x02) == 0x02) {
                                host.isresetflag = true;
                            }

                            if ((data[8] & 0x04) == 0x04) {
                                host.isrulerviewflag = true;
                            }

                            if ((data[8] & 0x08) == 0x08) {
                                host.iscloudrecordflag = true;
                            }

                            if ((data[8] & 0x10) == 0x10) {
                                host.issupportprivacymodeflag = true;
                            }

                            if ((data[8] & 0x20) == 0x20) {
                                host.issupportptzflag = true;
                            }

                            if ((data[8] & 0x40) == 0x40) {
                                host.issupportledstatusmodeflag = true;
                            }

                            if ((data[8] & 0x80) == 0x80) {
                                host.issupportpeopletrackflag = true;
                            }

                            // Byte 9 is read only when the reply has at least 10 bytes. Example:
                            // 0x08 there sets issupport4G.
                            if (data.length > 9) {
                            if ((data[9] & 0x01) == 0x01) {
                                host.issupportvideoeffectflag = true;
                            }
                            if ((data[9] & 0x02) == 0x02) {
                                host.issupportmanualalarmflag = true;
                            }
                            if ((data[9] & 0x04) == 0x04) {
                                host.issupportpresetflag = true;
                            }

                            if ((data[9] & 0x08) == 0x08) {
                                host.issupport4G = true;
                            }

                            if ((data[9] & 0x10) == 0x10) {
                                host.issupportsounddetectflag = true;
                            }

                            if ((data[9] & 0x20) == 0x20) {
                                host.issupportflipmirrorflag = false;
                            }
                            if ((data[9] & 0x40) == 0x40) {
                                host.issupporth265cloudvideoflag = true;
                            }
                            if ((data[9] & 0x80) == 0x80) {
                                host.issupportrecordtimesetflag = true;
                            }
                            }
                            // Byte 10 needs at least 11 bytes. Example: 0x40 sets issupportOSD,
                            // and 0x48 sets both issupportOSD and issupportDoubleLight.
                            if (data.length > 10) {
                            if ((data[10] & 0x01) == 0x01) {
                                host.issupportpowerStatusflag = true;
                            }
                            if ((data[10] & 0x02) == 0x02) {
                                host.issupporthumandetectflag = true;
                            }
                            if ((data[10] & 0x04) == 0x04) {
                                host.issupportMicflag = true;
                            }
                            if ((data[10] & 0x08) == 0x08) {
                                host.issupportDoubleLight = true;
                            }
                            if ((data[10] & 0x10) == 0x10) {
                                host.issupportspeedplayback = true;
                            }
                            if ((data[10] & 0x20) == 0x20) {
                                host.issupportforcewhitelight = true;
                            }
                            if ((data[10] & 0x40) == 0x40) {
                                host.issupportOSD = true;
                            }
                            if ((data[10] & 0x80) == 0x80) {
                                host.issupporthumanframeflag = true;
                            }
                            }
                        }

                        // Only the PTZ row is re-evaluated after login; rows that bindElement hid
                        // or showed from other flags, such as Wi-Fi for 4G or OSD, keep that
                        // visibility until the screen is created again.
                        if (did.equals(DID)) {
                            updatePtzDirectionSettingVisibility();
                            // 登录成功
                            if (progress_dialog != null && progress_dialog.isShowing()) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }

                            IoCmd.showMesg(HostSetting00Activity.this, HostSetting00Activity.this.getString(R.string.connstus_connected));
                        }
                    } else {

                        // Result 3 sets state 5, which checkHostState rejects without a message.
                        // Every other failure flags the password as wrong, sets state 3 and
                        // disconnects, so the next tap on a device row asks for the password.
                        if (login_res == 3)
                            host.online = 5;
                        else {
                            host.iswrongpwd = true;

                            host.online = 3;
                            m_IpCamManager.disConnect(host.did);
                        }

                        if (did.equals(DID)) {
                            // 登录失败

                            if (progress_dialog != null && progress_dialog.isShowing()) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            if (login_res == 3) {
                                IoCmd.showMesg(HostSetting00Activity.this, HostSetting00Activity.this.getString(R.string.connstus_max_number));
                            } else {
                                IoCmd.showMesg(HostSetting00Activity.this, HostSetting00Activity.this.getString(R.string.connstus_wrong_password));
                            }
                        }
                    }
                }
                break;

                case 819: { // 修改密码返回
                    // 解析带回来的参数
                    int result_pw = DataTransUtil.byteArrayToInt_Little(data, 0);
                    if (result_pw == 0) {
                        /* 0代表改密成功 */
                        //键值对
                        devBean.pw = newPWD;
                        Map<String, String> mapParams = new HashMap<>();
                        mapParams.put("utoken", Util.getSharedPre(HostSetting00Activity.this, "token"));
                        mapParams.put("did", AESUtil.encryptDataweb(HostSetting00Activity.DID));
                        mapParams.put("pwd", AESUtil.encryptDataweb(newPWD));
                        //URL
                        Map<String, String> mapUrl = new HashMap<>();
                        mapUrl.put("url", HttpConfig.API_DEV_UPDATE_PWD_URL);

                        HttpSyncPostUtil httpModPwdPost = new HttpSyncPostUtil(webHandler, EDIT_PWD);
                        httpModPwdPost.execute(mapUrl, mapParams);

                    } else {
                        // On a device failure no server request is made, so the dialog has to
                        // close here.
                        if (progress_dialog != null && progress_dialog.isShowing()) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        IoCmd.showMesg(HostSetting00Activity.this, HostSetting00Activity.this.getString(R.string.host_setting_fail));
                    }

                }
                break;

                case 881: { // 设置画面翻转返回
                    if (progress_dialog != null && progress_dialog.isShowing()) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // The result is byte 4, 0 for success. A reply of 4 bytes or fewer closes the
                    // progress dialog but shows no message.
                    if (data.length > 4) {

                        if (data[4] == 0) {
                            IoCmd.showMesg(HostSetting00Activity.this, HostSetting00Activity.this.getString(R.string.host_setting_success));
                        } else {
                            IoCmd.showMesg(HostSetting00Activity.this, HostSetting00Activity.this.getString(R.string.host_setting_fail));
                        }
                    }
                }
                break;
                case 883: { // 获取画面翻转返回
                    // Byte 4 equal to 0 means unflipped; any other value checks the switch.
                    if (data.length > 4) {

                        if (data[4] == 0) {
                            switch_flip.setChecked(false);
                        } else {
                            switch_flip.setChecked(true);
                        }
                    }

                    // On the first reply the listener is attached only after setChecked, so
                    // reflecting the device state does not send a set command back to it. Each
                    // later 883 reply replaces the listener.
                    switch_flip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            switchflip(isChecked);
                        }
                    });
                }
                break;
                case 33291: { // 设置隐私模式返回
                    if (progress_dialog != null && progress_dialog.isShowing()) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // Needs more than 4 bytes, although only the int at offset 0 is read as the
                    // result.
                    if (data.length > 4) {
                        int result = DataTransUtil
                                .byteArrayToInt_Little(
                                        data,
                                        0);

                        if (result == 0) {
                            IoCmd.showMesg(HostSetting00Activity.this, HostSetting00Activity.this.getString(R.string.host_setting_success));

                        } else {
                            IoCmd.showMesg(HostSetting00Activity.this, HostSetting00Activity.this.getString(R.string.host_setting_fail));
                        }
                    }
                }
                break;
                case 33289: { // 获取隐私模式返回

                    // The status is the little-endian int at offset 4, and any non-zero value
                    // checks the switch. The listener is attached afterwards for the same reason
                    // as in the flip case.
                    int privacy_status = DataTransUtil.byteArrayToInt_Little(data, 4);

                    if (privacy_status == 0) {
                        switch_privacy.setChecked(false);
                    } else {
                        switch_privacy.setChecked(true);
                    }

                    switch_privacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            switchprivacy(isChecked);
                        }
                    });
                }
                break;

                // Closes any progress dialog and reports the little-endian int at offset 0 as
                // success when it is 0, failure otherwise.
                case 33149: {
                    if (progress_dialog != null && progress_dialog.isShowing()) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    int res = DataTransUtil.byteArrayToInt_Little(data, 0);

                    if (res == 0) {
                        IoCmd.showMesg(HostSetting00Activity.this, HostSetting00Activity.this.getString(R.string.host_setting_success));
                    } else {
                        IoCmd.showMesg(HostSetting00Activity.this, HostSetting00Activity.this.getString(R.string.host_setting_fail));
                    }
                }
                break;

                default:
                    break;
            }
        }
    };


    /**
     * Receives HTTP replies on the main looper. msg.obj carries the response text, or null when
     * nothing came back, and each case parses it as a JSON result with a status.
     */
    private final android.os.Handler webHandler = new android.os.Handler(android.os.Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Any exception while parsing a reply is caught and printed, so a malformed delete or
            // password reply closes the progress dialog and shows an error instead of crashing.
            try {

                switch (msg.what) {
                    case DELETE_DEV: {
                        Object rep_object = msg.obj;
                        if (rep_object != null) {
                            Log.i("aaaaa", "DELETE_DEV:" + rep_object.toString());
                            Type mType = new TypeToken<httpResultBean<String>>() {
                            }.getType();
                            Gson mGson = new Gson();
                            httpResultBean<String> mDeleteHostResult = mGson.fromJson(rep_object.toString(), mType);

                            String mDeleteHostCodeError = mDeleteHostResult.getStatus();

                            // Status "0" and "-5" both count as removed, and the local cleanup
                            // runs for both. Non-shared devices are first sent command 33044 with
                            // argument 1; shared devices only lose their local entry.
                            if (null != mDeleteHostResult.getStatus()
                                    && ("0".equals(mDeleteHostCodeError)
                                    || "-5".equals(mDeleteHostCodeError))) {
                                //host被删除时，非共享设备发恢复出厂设置命令
                                if (!devBean.isShareDevice) {
                                    byte[] cmddata = IoCmd.SMsgAVIoctrlSetResetReq.parseContent(1);
                                    CMD_Head cmd_head = new CMD_Head(devBean.did, 0, 33044, cmddata);
                                    m_IpCamManager.sendCmd(cmd_head);
                                    Log.i("aaaaa", "IOCTRL_DEV_RESET sent");
                                }
                                // disConnect and removeApi below close the device connection, so
                                // the one-second delay places them after the command queued above.
                                // This Handler uses the main looper because webHandler runs there.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        DatabaseHelper.getInstance(HostSetting00Activity.this).delDevice(devBean.id);

                                        CommUtil.deleteValueForInt(HostSetting00Activity.this, devBean.did + "_switch");

                                        m_IpCamManager.disConnect(devBean.did);
                                        m_IpCamManager.removeApi(devBean.did);

                                        if (devBean.obsManager != null && devBean.obsManager.refreshTimerMethod != null) {
                                            devBean.obsManager.setRefreshTimerMethod(null);
                                            devBean.obsManager = null;
                                        }

                                        // Updates the list adapter, deletes snapshot files and the
                                        // snapshot preference, releases any stored mapping,
                                        // removes the bean from the shared list and recomputes the
                                        // ad flag. The null check on devBean guards each of these.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (devBean != null) {
                                                    String did = devBean.did;
                                                    HostFragment.recycleAdapter.notifyItemRemovedByDid(did);

                                                    //删除本地截图图片.png
                                                    String path = Util.getImagePathByDid2(HostSetting00Activity.this, did);

                                                    if (path != null) {
                                                        Util.deleteDir(path);
                                                        Util.isdeletedev = true;
                                                    }
                                                    Util.saveSharedPre(HostSetting00Activity.this, did + "snapshot", "");

                                                    // A mapping id stored under did + "_m" is released
                                                    // on the server with UPMAPPING_CODE and removed from
                                                    // preferences. It is also recorded in the database,
                                                    // with a preference that maps the id back to the
                                                    // did. The UPMAPPING_CODE reply deletes both once
                                                    // the server confirms.
                                                    String mapping_id = CommUtil.getValueForString(HostSetting00Activity.this, did + "_m", "");
                                                    if (!mapping_id.isEmpty()) {
                                                        HttpSendUtils.unmapping(HostSetting00Activity.this, mapping_id, did, webHandler, UPMAPPING_CODE);
                                                        CommUtil.deleteValueForString(HostSetting00Activity.this, did + "_m");
                                                        if (DatabaseHelper.getInstance(HostSetting00Activity.this)
                                                                .addMid(mapping_id) > 0) {

                                                            CommUtil.setValueForString(HostSetting00Activity.this, mapping_id, did);
                                                            Log.i("aaaa", "del_addMid:" + mapping_id + " ok");

                                                        }
                                                    }
                                                    // Removed from HostFragment's list only after the
                                                    // adapter has been told which item went, so the
                                                    // recount below covers the remaining devices only.
                                                    HostFragment.mHostDatas.remove(devBean);
                                                    IoCmd.showMesg(HostSetting00Activity.this, HostSetting00Activity.this.getString(R.string.host_delete_success));
                                                    // Recomputed over the remaining devices: 1 when any
                                                    // stored model passes isAdFreeDeviceModel, otherwise
                                                    // 0. Example: deleting the only device with such a
                                                    // model drops the flag from 1 to 0.
                                                    int iscloseAD_fromModel = 0;
                                                    for (deviceBean dev : HostFragment.mHostDatas) {
                                                        String model = CommUtil.getValueForString(HostSetting00Activity.this, dev.did + "_model", "");

                                                        if (CommUtil.isAdFreeDeviceModel(model)) {
                                                            iscloseAD_fromModel = 1;
                                                            break;
                                                        }
                                                    }
                                                    CommUtil.setValueForInt(HostSetting00Activity.this, "iscloseAD_fromModel", iscloseAD_fromModel);
                                                    Log.i("aaaa", "iscloseAD_fromModel:" + iscloseAD_fromModel);

                                                }

                                                if (progress_dialog != null) {
                                                    progress_dialog.dismiss();
                                                    progress_dialog = null;

                                                }
                                            }
                                        });
                                        // Finishing waits another 500 ms after the UI update has
                                        // been posted.
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                Log.i("aaaa", "finish activity");
                                                HostSetting00Activity.this.finish();
                                            }
                                        }, 500);
                                    }
                                }, 1000);
                            } else {
                                if (progress_dialog != null && progress_dialog.isShowing()) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                            }
                            // Messages are chosen after the success branch, by status. "-1" and
                            // "-2" show their errors, "-3" forces a logout and "-4" reports not
                            // logged in. Any other failure only closes the dialog.
                            if ("-1".equals(mDeleteHostCodeError)) {
                                IoCmd.showMesg(HostSetting00Activity.this, HostSetting00Activity.this.getString(R.string.platform_error));
                            } else if ("-2".equals(mDeleteHostCodeError)) {
                                IoCmd.showMesg(HostSetting00Activity.this, HostSetting00Activity.this.getString(R.string.delete_device_failed));
                            }
                            // token无效或过期处理
                            else if ("-3".equals(mDeleteHostCodeError)) {
                                // Disconnects all devices, then after the user confirms starts a
                                // logout whose reply comes back here as case 10000.
                                HostFragment.disConnectDev();
                                final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                dialogSingleButtonMesg.showDialog(HostSetting00Activity.this, getText(R.string.dialog_hint).toString(),
                                        HostSetting00Activity.this.getString(R.string.the_token_overdue_invalid),
                                        HostSetting00Activity.this.getString(R.string.recode_setting_off),
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                dialogSingleButtonMesg.dismissDialog();
                                                Util.logout(HostSetting00Activity.this, webHandler, 10000);
                                            }
                                        });
                            } else if ("-4".equals(mDeleteHostCodeError)) {
                                IoCmd.showMesg(HostSetting00Activity.this, HostSetting00Activity.this.getString(R.string.not_login));
                            }
                        } else {
                            // With no reply, the network is checked again to choose between the
                            // connectivity message and the generic system error.
                            if (progress_dialog != null && progress_dialog.isShowing()) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            // 判断当前网络是否可用
                            if (!Util.isNetworkOnline(HostSetting00Activity.this)) {
                                IoCmd.showMesg(HostSetting00Activity.this, HostSetting00Activity.this.getString(R.string.net_work_err));
                            } else {
                                IoCmd.showMesg(HostSetting00Activity.this, HostSetting00Activity.this.getString(R.string.sys_err));
                            }
                        }
                    }
                    break;
                    case EDIT_PWD: {
                        // The dialog closes first for every EDIT_PWD outcome, including a null
                        // reply.
                        if (progress_dialog != null && progress_dialog.isShowing()) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        Object rep_object = msg.obj;
                        if (rep_object != null) {
                            Type mType = new TypeToken<httpResultBean<String>>() {
                            }.getType();
                            Gson mGson = new Gson();
                            httpResultBean<String> mChangePwdResult = mGson.fromJson(rep_object.toString(), mType);
                            String mUpdateCodeError = mChangePwdResult.getStatus();

                            Log.i("aaaa", "edit password json:" + rep_object.toString());
                            // Only server success writes the new password to the database.
                            // devBean.pw was already set when the device accepted it in the 819
                            // case, so after a server failure the bean and the database differ
                            // until a retry succeeds.
                            if ("0".equals(mUpdateCodeError)) {
                                HostSetting00Activity.this.devBean.pw = HostSetting00Activity.this.newPWD;
                                DatabaseHelper.getInstance(HostSetting00Activity.this).editpwd(HostSetting00Activity.this.newPWD, HostSetting00Activity.this.devBean.id);
                                IoCmd.showMesg(HostSetting00Activity.this, HostSetting00Activity.this.getString(R.string.host_setting_success));

                            } else if ("-3".equals(mUpdateCodeError)) {
                                HostFragment.disConnectDev();
                                final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                dialogSingleButtonMesg.showDialog(HostSetting00Activity.this, getText(R.string.dialog_hint).toString(),
                                        HostSetting00Activity.this.getString(R.string.the_token_overdue_invalid),
                                        HostSetting00Activity.this.getString(R.string.recode_setting_off),
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                dialogSingleButtonMesg.dismissDialog();
                                                Util.logout(HostSetting00Activity.this, webHandler, 10000);
                                            }
                                        });

                            } else {
                                final DialogMesg dmesg = new DialogMesg();
                                dmesg.showDialog(HostSetting00Activity.this,
                                        getText(R.string.dialog_hint).toString(),
                                        HostSetting00Activity.this.getString(R.string.host_setting_fail),
                                        getText(R.string.cancel).toString(),
                                        getText(R.string.setting_try_again).toString(),
                                        new OnClickListener() {

                                            @Override
                                            public void onClick(View arg0) {
                                                dmesg.dismissDialog();
                                            }
                                        }, new OnClickListener() {

                                            @Override
                                            public void onClick(View arg0) {
                                                // The retry resends only the server update with the
                                                // same newPWD; the device command is not repeated
                                                // because the device already holds the new password.
                                                dmesg.dismissDialog();
                                                //键值对
                                                Map<String, String> mapParams = new HashMap<>();
                                                mapParams.put("utoken", Util.getSharedPre(HostSetting00Activity.this, "token"));
                                                mapParams.put("did", AESUtil.encryptDataweb(HostSetting00Activity.DID));
                                                mapParams.put("pwd", AESUtil.encryptDataweb(newPWD));
                                                //URL
                                                Map<String, String> mapUrl = new HashMap<>();
                                                mapUrl.put("url", HttpConfig.API_DEV_UPDATE_PWD_URL);

                                                HttpSyncPostUtil httpModPwdPost = new HttpSyncPostUtil(webHandler, EDIT_PWD);
                                                httpModPwdPost.execute(mapUrl, mapParams);
                                            }
                                        });
                            }
                        } else {
                            IoCmd.showMesg(HostSetting00Activity.this, HostSetting00Activity.this.getString(R.string.sys_err));
                        }
                    }
                    break;
                    // Logout reply: status "0" runs Util.delmiddb; any other status or a null
                    // reply changes nothing.
                    case 10000: {
                        Object object = msg.obj;
                        if (object != null) {
                            Gson gson = new Gson();
                            TypeToken<httpResultBean<String>> typeToken = new TypeToken<httpResultBean<String>>() {
                            };
                            httpResultBean httpResultBean = gson.fromJson(object.toString(), typeToken.getType());
                            if (httpResultBean != null) {
                                String statusCode = httpResultBean.getStatus();
                                if ("0".equals(statusCode)) {
                                    Util.delmiddb(HostSetting00Activity.this);
                                }
                            }
                        }
                    }
                    break;
                    // Mapping release reply. On status "0" the "mid" it names is deleted from the
                    // database, and the preference keyed by that id is removed only if a row was
                    // deleted. Any other status does nothing, while a reply without a status shows
                    // the system error.
                    case UPMAPPING_CODE: {
                        Object gcm_object = msg.obj;
                        if (gcm_object != null) {
                            try {

                                JSONObject resJson = new JSONObject(
                                        gcm_object.toString());
                                if (resJson.has("status")) {
                                    //json中是否存在这个status
                                    String state = resJson.getString("status");
                                    if (null != state) {
                                        if ("0".equals(state)) {
                                            String mapping_id = resJson.getString("mid");
                                            Log.i("aaaa", "del mid:" + mapping_id);
                                            // Integer.parseInt throws on a non-numeric mid; the
                                            // inner catch prints it, so it never reaches the outer
                                            // handler.
                                            if (DatabaseHelper.getInstance(HostSetting00Activity.this)
                                                    .delmid(Integer.parseInt(mapping_id)) > 0) {

                                                CommUtil.deleteValueForString(HostSetting00Activity.this, mapping_id);
                                                Log.i("aaaa", "del_delMid:" + mapping_id + " ok");
                                            }

                                        }
                                    } else {
                                        IoCmd.showMesg(HostSetting00Activity.this, HostSetting00Activity.this.getString(R.string.sys_err));
                                    }
                                } else {
                                    IoCmd.showMesg(HostSetting00Activity.this, HostSetting00Activity.this.getString(R.string.sys_err));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Only the delete and password flows close the dialog and notify the user here;
                // parse errors in the other cases are only printed.
                if (msg.what == DELETE_DEV || msg.what == EDIT_PWD) {
                    if (progress_dialog != null && progress_dialog.isShowing()) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    IoCmd.showMesg(HostSetting00Activity.this, HostSetting00Activity.this.getString(R.string.sys_err));
                }
            }
        }
    };

    /**
     * Forwards a connection event with ret_Connect as msg.what and no reply data; a null response
     * is ignored.
     */
    @Override
    public void onConnect(P2p_Action_Response p2p_info) {
        String did = null;
        if (p2p_info != null) {
            did = p2p_info.did;

            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);

            Message message = cmdhandler.obtainMessage();
            message.what = p2p_info.ret_Connect;
            message.setData(bundle);
            cmdhandler.sendMessage(message);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_info) {

    }

    /**
     * Forwards a received command: the first ioCtrlType entry becomes msg.what and the raw data
     * rides in the bundle, so all parsing happens in cmdhandler on the main thread.
     */
    @Override
    public void onCmdIn(P2p_Action_Response p2p_info) {
        String did = null;
        Ret_Cmd ret_cmd = null;
        if (p2p_info != null) {
            ret_cmd = p2p_info.ret_CmdIn;
            byte[] resp_data = ret_cmd.data;// 返回值
            int[] cmd_id = ret_cmd.ioCtrlType;// 返回的命令ID
            did = p2p_info.did;

            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", resp_data);

            Message message = cmdhandler.obtainMessage();
            message.what = cmd_id[0];
            message.setData(bundle);
            cmdhandler.sendMessage(message);
        }
    }

    @Override
    public void onVideo(P2p_Action_Response p2p_info) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> lanSearchDates) {

    }

}

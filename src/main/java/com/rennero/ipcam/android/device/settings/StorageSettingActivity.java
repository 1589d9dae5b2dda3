/*
 * Shows a camera host's storage figures (total, used and free) and lets the user format its
 * storage, talking to the device through the IpCamManager command channel. On creation it either
 * shows sizes already cached on the host bean, for the doorbell entry, or sends a device-info
 * request; format requests go out from a confirmation dialog. Connection and command callbacks
 * from the manager are repackaged as Messages and handed to one main-looper Handler. That Handler
 * updates the shared host bean's online state, logs in after a connect, fills the size views from
 * the info reply and re-queries after a successful format.
 */
package com.rennero.ipcam.android.device.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.freeman.ipcam.lib.control.CMD_Head;
import com.freeman.ipcam.lib.control.IpCamInterFace;
import com.freeman.ipcam.lib.control.IpCamManager;
import com.freeman.ipcam.lib.control.LanSearchData;
import com.freeman.ipcam.lib.control.P2p_Action_Response;
import com.freeman.ipcam.lib.control.Ret_Cmd;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogInputSomethingMesg;
import com.rennero.ipcam.android.adapters_new.DialogMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DataTransUtil;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Registered as the manager's callback target in onResume, so the connect, login, device-info and
 * format replies below are routed back into this screen.
 */
public class StorageSettingActivity extends AppCompatActivity implements View.OnClickListener, IpCamInterFace {
    /**
     * Shared between the request code and the Handler: each request shows a dialog here, and each
     * reply case dismisses it and resets it to null, so a second dismiss is skipped.
     */
    private ProgressDialogMesg progress_dialog = null;
    private IpCamManager m_IpCamManager = null;

    private TextView tv_total_size;
    private TextView tv_used_size;
    private TextView tv_free_size;
    private TextView tv_title;
    private Button tv_host_geshihua;
    /**
     * Device id of the host this screen manages; the Handler compares reply ids against it so that
     * only replies for this host show toasts or send follow-up requests.
     */
    private String DID;
    private deviceBean deviceBean;
    /**
     * True when opened from the doorbell path; then storage sizes come from the cached bean and no
     * device-info request is sent, not even after a re-login.
     */
    private boolean isfromdoorbell = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_setting);
        // 添加屏幕常亮标志
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent=getIntent();
        if (intent != null) {
            DID = intent.getStringExtra("_did");
            deviceBean=HostFragment.getHost(DID);
            isfromdoorbell=intent.getBooleanExtra("isfromdoorbell",false);

            m_IpCamManager = IpCamManager.getInstance();

            // Returning here skips initToolbar and every findViewById below, so the rest of the
            // screen stays unbound.
            if (m_IpCamManager == null) {
                IoCmd.showMesg(this, getString(R.string.init_fail));
                return;
            }
        }

        initToolbar();

        tv_total_size = findViewById(R.id.tv_total_size);
        tv_used_size = findViewById(R.id.tv_used_size);
        tv_free_size = findViewById(R.id.tv_free_size);
        tv_host_geshihua = findViewById(R.id.tv_host_geshihua);
        tv_host_geshihua.setOnClickListener(this);

        // Nothing is requested unless the host bean exists and checkHostState reports it logged
        // in; otherwise that method shows the matching toast or password prompt instead.
        if (deviceBean != null) {
            if (checkHostState(this, deviceBean)) {
                if (isfromdoorbell) {
                    // The cached total_size is compared for exact equality with 1 to mean no disk.
                    // Otherwise "#.00" drops a leading zero, e.g. a total of 0.5 would show ".50
                    // GB".
                    if (deviceBean.total_size == 1) {
                        tv_total_size.setText(R.string.sys_no_yingpan);
                        tv_used_size.setText(R.string.sys_no_yingpan);
                        tv_free_size.setText(R.string.sys_no_yingpan);
                    } else {
                        DecimalFormat df = new DecimalFormat("#.00");
                        tv_total_size.setText(df.format(deviceBean.total_size) + " GB");
                        tv_used_size.setText(df.format(deviceBean.total_size - deviceBean.free_size) + " GB");
                        tv_free_size.setText(df.format(deviceBean.free_size) + " GB");
                    }
                } else {
                    // The dialog stays up until the Handler gets the 817 reply, a disconnect on
                    // this id, or a failed login on this id.
                    progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
                    progress_dialog.show();
                    byte[] cmddata = IoCmd.SMsgAVIoctrlDeviceInfoReq.parseContent();
                    CMD_Head cmd_head = new CMD_Head(DID, 0, 816, cmddata);
                    m_IpCamManager.sendCmd(cmd_head);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-registering on every resume points the manager's callbacks back at this activity
        // after another screen has taken them.
        if (m_IpCamManager != null) {
            m_IpCamManager.setIpCamInterFace(this);
        }
    }

    private void initToolbar() {
        // 使用顶部栏
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.host_setting_storage);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        // 点击左上角返回图标关闭页面
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_host_geshihua:
                final DialogMesg dmesg = new DialogMesg();
                // Formatting only starts from the confirm button; cancel just closes the dialog.
                dmesg.showDialog(this, getText(R.string.dialog_hint).toString(), getString(R.string.host_setting_formate_tip), getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dmesg.dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dmesg.dismissDialog();
                        formatNvr();
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * The host state is checked again before sending, because it can change while the confirmation
     * dialog is open; the 897 reply later closes the progress dialog.
     */
    private void formatNvr() {
        if (deviceBean != null && checkHostState(this, deviceBean)) {
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.host_setting_formateing), false, 30);
            progress_dialog.show();

            //格式化
            byte[] cmddata = IoCmd.SMsgAVIoctrlFormatExtStorageReq.parseContent(0);
            CMD_Head cmd_head = new CMD_Head(DID, 0, 896, cmddata);
            m_IpCamManager.sendCmd(cmd_head);
        }
    }

    /**
     * Returns true only for online == 2. Values 1 and 0 show a toast, 3 prompts for a new password
     * and reconnects, and any other value returns false silently.
     */
    public boolean checkHostState(final Context context, final deviceBean host) {
        if (host.online == 2) {
            return true;
        } else if (host.online == 1) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_connecting));
            return false;
        } else if (host.online == 3) {
            final DialogInputSomethingMesg dialogInputSomethingMesg = new DialogInputSomethingMesg();
            dialogInputSomethingMesg.showDialog(context, getString(R.string.host_input_correct_pwd), getString(R.string.cancel), getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogInputSomethingMesg.dismissDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogInputSomethingMesg.dismissDialog();
                            // Marking the host as connecting before connect means a repeated call
                            // shows the connecting toast instead of a second password prompt; the
                            // reply then arrives through onConnect.
                            host.online = 1;
                            host.pw = dialogInputSomethingMesg.getInputVal();
                            m_IpCamManager.connect(host.did, host.pw);
                        }
                    });

            return false;
        } else if (host.online == 0) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_disconnect));
            return false;
        }
        return false;
    }

    @Override
    public void onConnect(final P2p_Action_Response p2p_action_response) {
        // Connect results share the Handler's switch with command ids: ret_Connect becomes
        // msg.what and no payload is attached, so the Handler's 0, 1 and 2 cases serve connect
        // states.
        if (p2p_action_response != null) {
            String did = p2p_action_response.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            Message message = cmdhandler.obtainMessage();
            message.what = p2p_action_response.ret_Connect;
            message.setData(bundle);
            // 向Handler发送消息,更新UI
            cmdhandler.sendMessage(message);
        }
    }

    @Override
    public void onCmdOut(final P2p_Action_Response p2p_action_response) {
    }

    @Override
    public void onCmdIn(final P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null) {
            Ret_Cmd ret_cmd = p2p_action_response.ret_CmdIn;
            byte[] resp_data = ret_cmd.data;
            int[] cmd_id = ret_cmd.ioCtrlType;
            String did = p2p_action_response.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", resp_data);
            Message message = cmdhandler.obtainMessage();
            // Only the first ioCtrlType entry selects the Handler case, e.g. a login reply arrives
            // as 16 and a device-info reply as 817.
            message.what = cmd_id[0];
            message.setData(bundle);
            // 向Handler发送消息,更新UI
            cmdhandler.sendMessage(message);
        }
    }

    /**
     * Bound to the main looper, so every view and dialog change below runs on the UI thread
     * whatever thread the manager callbacks arrive on.
     */
    private Handler cmdhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");

            // The host is looked up fresh from HostFragment for each message, so replies for other
            // devices still update their own bean's online state.
            deviceBean host = HostFragment.getHost(did);
            if (host == null || did == null) {
                return;
            }

            switch (msg.what) {
                // A connect result of 2 triggers the login command, using the stored password, the
                // saved isOversea setting and the host's authid; the login reply comes back as
                // case 16.
                case 2:
                    host.online = 1;
                    // 连接成功后发送登录命令
                    int isOversea = CommUtil.getValueForInt(StorageSettingActivity.this, "isOversea");
                    CMD_Head cmd_head = new CMD_Head(did, 0, 16, IoCmd.SLOGINReq.createBuff(host.pw.getBytes(), (byte) isOversea, host.authid));
                    m_IpCamManager.sendCmd(cmd_head);
                    Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
                    Log.i("aaaa", "dev login cmd sent, did:" + host.did);

                    break;

                // The dialog and toast are limited to this screen's host, but the online state is
                // cleared for any host that reports 0.
                case 0:
                    if (did.equals(DID)) {
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        IoCmd.showMesg(StorageSettingActivity.this, getString(R.string.connstus_disconnect));
                    }
                    host.online = 0;
                    break;

                case 1:
                    host.online = 1;
                    break;

                // A login reply without payload is ignored, leaving the host in the connecting
                // state.
                case 16:
                    if (data == null) {
                        return;
                    }

                    // data[0] holds the login result: 0 means logged in, 3 gives online 5 with the
                    // max-connections message, and any other value is treated as a wrong password.
                    int login_res = data[0];
                    if (login_res == 0) {
                        host.online = 2;
                        // A password that had been rejected before and now works is written back
                        // to the database, so the one typed into the prompt is kept.
                        if (host.iswrongpwd) {
                            host.iswrongpwd = false;
                            DatabaseHelper.getInstance(StorageSettingActivity.this).editpwd(host.pw, host.id);
                        }
                        //视频计划功能,支持的是1,不支持的为0
                        if (data.length > 11 && data[11] == (byte) 0x01) {
                            host.issupportmonthflag = true;
                        }
                        // Byte 8 is a bit field: 0x01 sets the plan flag, 0x02 reset, 0x04 ruler
                        // view and 0x08 cloud record, e.g. 0x05 sets plan and ruler view only.
                        if (data.length > 8 && (data[8] & (byte) 0x01) == (byte) 0x01) {
                            host.issupportplanflag = true;
                        }
                        if (data.length > 8 && (data[8] & (byte) 0x02) == (byte) 0x02) {
                            host.isresetflag = true;
                        }
                        if (data.length > 8 && (data[8] & (byte) 0x04) == (byte) 0x04) {
                            host.isrulerviewflag = true;
                        }
                        if (data.length > 8 && (data[8] & (byte) 0x08) == (byte) 0x08) {
                            host.iscloudrecordflag = true;
                        }

                        // After a successful login on this host the storage request is sent again,
                        // except on the doorbell path.
                        if (did.equals(DID)) {
                            IoCmd.showMesg(StorageSettingActivity.this, getString(R.string.connstus_connected));
                            if (!isfromdoorbell) {
                                byte[] info_data = IoCmd.SMsgAVIoctrlDeviceInfoReq.parseContent();
                                m_IpCamManager.sendCmd(new CMD_Head(DID, 0, 816, info_data));
                            }
                        }

                    } else {
                        if (login_res == 3) {
                            host.online = 5;
                        } else {
                            // On a wrong password the host is disconnected and set to state 3, so
                            // the next checkHostState call asks for a new password.
                            host.iswrongpwd = true;
                            m_IpCamManager.disConnect(host.did);
                            host.online = 3;
                        }

                        if (did.equals(DID)) {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }

                            if (login_res == 3) {
                                IoCmd.showMesg(StorageSettingActivity.this, getString(R.string.connstus_max_number));
                            } else {
                                IoCmd.showMesg(StorageSettingActivity.this, getString(R.string.connstus_wrong_password));
                            }

                        }

                    }
                    break;

                // Device-info reply: a fixed 56-byte layout of model (16), vendor (16), version,
                // channel, total and free (4 each) and reserved (8), in that order.
                case 817: {
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }

                    // Shorter replies are dropped after the dialog is closed, so the views keep
                    // their old text.
                    if (data.length < 56) {
                        return;
                    }

                    byte[] model = new byte[16];
                    byte[] vendor = new byte[16];
                    byte[] version = new byte[4];
                    byte[] channel = new byte[4];
                    byte[] total = new byte[4];
                    byte[] free = new byte[4];
                    byte[] reserved = new byte[8];

                    System.arraycopy(data, 0, model, 0, 16);
                    System.arraycopy(data, 16, vendor, 0, 16);
                    System.arraycopy(data, 32, version, 0, 4);
                    System.arraycopy(data, 36, channel, 0, 4);
                    System.arraycopy(data, 40, total, 0, 4);
                    System.arraycopy(data, 44, free, 0, 4);
                    System.arraycopy(data, 48, reserved, 0, 8);

                    Integer.toString(DataTransUtil.byteArrayToInt_Little(version));

                    // The first six reserved bytes are read as three little-endian shorts and,
                    // with the version int, are only logged.
                    int v1 = DataTransUtil.byteArrayToShort_Little(Arrays.copyOfRange(reserved, 0, 2), 0);
                    int v2 = DataTransUtil.byteArrayToShort_Little(Arrays.copyOfRange(reserved, 2, 4), 0);
                    int v3 = DataTransUtil.byteArrayToShort_Little(Arrays.copyOfRange(reserved, 4, 6), 0);
                    int v4 = DataTransUtil.byteArrayToInt_Little(version);
                    Log.i("aaaa", "v1:" + v1 + "--v2:" + v2 + "--v3:" + v3 + "--v4:" + v4);

                        // Total and free are little-endian ints divided by 1024.0, e.g. raw total
                        // 30720 and free 10240 give 30.00, 20.00 used and 10.00.
                        double total_size = DataTransUtil.byteArrayToInt_Little(total) / 1024.0;
                        double free_size = DataTransUtil.byteArrayToInt_Little(free) / 1024.0;

                        // A scaled total of 1 or less, i.e. raw 1024 or below, shows the no-disk
                        // text in all three fields.
                        if (total_size <= 1) {
                            tv_total_size.setText(R.string.sys_no_yingpan);
                            tv_used_size.setText(R.string.sys_no_yingpan);
                            tv_free_size.setText(R.string.sys_no_yingpan);
                        } else {
                            // "0.00" keeps the leading zero and two decimals, e.g. 1.5 shows
                            // "1.50".
                            DecimalFormat df = new DecimalFormat("0.00");

                            tv_total_size.setText(df.format(total_size) + " GB");
                            tv_used_size.setText(df.format(total_size - free_size) + " GB");
                            tv_free_size.setText(df.format(free_size) + " GB");
                        }
                    break;
                }

                // Format reply: the dialog is closed first whatever the outcome.
                case 897: {
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }

                    // The result is read from byte 4, and 0 means success; any other value shows
                    // the failure message.
                    int result_formate = data[4];
                    if (result_formate == 0) {
                        IoCmd.showMesg(StorageSettingActivity.this, getString(R.string.host_setting_formateing_success));
                        // 格式化成功后重新获取存储信息
                        byte[] cmddata = IoCmd.SMsgAVIoctrlDeviceInfoReq.parseContent();
                        CMD_Head format_head = new CMD_Head(DID, 0, 816, cmddata);
                        m_IpCamManager.sendCmd(format_head);
                    } else {
                        IoCmd.showMesg(StorageSettingActivity.this, getString(R.string.host_setting_formateing_fail));
                    }
                    break;
                }

            }
        }
    };

    @Override
    public void onVideo(final P2p_Action_Response p2p_action_response) {
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {
    }
}

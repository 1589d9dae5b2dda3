/*
 * Lets the user reboot, factory-reset or format storage on one P2P device, picked by the "_did"
 * intent extra, after a confirmation dialog. Each action first calls checkHostState, which passes
 * only when the device bean shows a completed login. It then shows a progress dialog and sends a
 * command through the IpCamManager singleton. Connection and command callbacks on the
 * IpCamInterFace methods become Messages, whose what is the result or command code and whose data
 * holds "did" and "resp". cmdhandler handles them on the main thread: it runs the login exchange,
 * updates each device bean's online state and dismisses the progress dialog on a reply or failure.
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

import java.util.ArrayList;

public class MaintainDeviceActivity extends AppCompatActivity implements View.OnClickListener, IpCamInterFace {

    /**
     * Shared by the three action methods, which create and show it, and by cmdhandler, which
     * dismisses it and sets it back to null; null means no progress dialog is open.
     */
    private ProgressDialogMesg progress_dialog = null;

    private TextView tv_title;

    private RelativeLayout rl_reboot;
    private RelativeLayout rl_reset;
    /**
     * Looked up once in onCreate from DID; checkHostState reads its online field to decide whether
     * an action may be sent.
     */
    private deviceBean deviceBean;
    private String DID;
    /**
     * Singleton used to send commands, to reconnect after a password prompt and to drop a
     * connection after a failed login.
     */
    private IpCamManager m_IpCamManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_device);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        if (intent != null) {
            this.DID = intent.getStringExtra("_did");
            this.deviceBean = HostFragment.getHost(DID);
            this.m_IpCamManager = IpCamManager.getInstance();
            if (this.m_IpCamManager == null) {
                IoCmd.showMesg(this, getString(R.string.init_fail));
                return;
            }
        }
        this.initToolbar();
        rl_reboot = (RelativeLayout) findViewById(R.id.rl_reboot);
        rl_reboot.setOnClickListener(this);
        rl_reset = (RelativeLayout) findViewById(R.id.rl_reset);
        rl_reset.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with the manager on every resume, so connection and command
        // results reach onConnect and onCmdIn and then cmdhandler.
        m_IpCamManager.setIpCamInterFace(this);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.host_setting_system_info);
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
    public void onClick(View view) {
        // In every case the confirm dialog's cancel button only closes it; the OK button closes it
        // and then runs the matching action.
        switch (view.getId()) {
            case R.id.rl_reboot:
                final DialogMesg rebootDialog = new DialogMesg();
                rebootDialog.showDialog(this, getText(R.string.dialog_hint).toString(),
                        getString(R.string.host_setting_reboot_tip),
                        getText(R.string.cancel).toString(),
                        getText(R.string.ok).toString(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                rebootDialog.dismissDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                rebootDialog.dismissDialog();
                                reboot();
                            }
                        });
                break;
            case R.id.rl_reset:
                final DialogMesg resetDialog = new DialogMesg();
                resetDialog.showDialog(this, getText(R.string.dialog_hint).toString(),
                        getString(R.string.host_setting_reset_tip),
                        getText(R.string.cancel).toString(),
                        getText(R.string.ok).toString(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                resetDialog.dismissDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                resetDialog.dismissDialog();
                                reset();
                            }
                        });

                break;
            case R.id.rl_format:
                final DialogMesg formatDialog = new DialogMesg();
                formatDialog.showDialog(this, getText(R.string.dialog_hint).toString(),
                        getString(R.string.host_setting_formate_tip),
                        getText(R.string.cancel).toString(),
                        getText(R.string.ok).toString(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                formatDialog.dismissDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                formatDialog.dismissDialog();
                                formatNvr();
                            }
                        });
                break;
            default:
                break;
        }
    }

    private void reboot() {
        if (checkHostState(this, deviceBean)) {
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.host_setting_rebooting), false);
            progress_dialog.show();
            // Reboot and reset send the same command type, 33044, and differ only in the value
            // passed to parseContent: 0 here, 1 in reset. Both are answered by the 33045 case in
            // cmdhandler.
            byte[] cmddata = IoCmd.SMsgAVIoctrlSetResetReq.parseContent(0);
            CMD_Head cmd_head = new CMD_Head(this.DID, 0, 33044, cmddata);
            m_IpCamManager.sendCmd(cmd_head);
        }
    }

    private void reset() {
        if (checkHostState(this, deviceBean)) {
            progress_dialog = new
                    ProgressDialogMesg(this, getString(R.string.host_setting_reseting), false);
            progress_dialog.show();
            // Parameter 1 picks the reset variant of the shared 33044 command.
            byte[] cmddata = IoCmd.SMsgAVIoctrlSetResetReq.parseContent(1);
            CMD_Head cmd_head = new CMD_Head(this.DID, 0, 33044, cmddata);
            m_IpCamManager.sendCmd(cmd_head);
        }
    }

    private void formatNvr() {
        if (checkHostState(this, deviceBean)) {
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.host_setting_formateing), false);
            progress_dialog.show();
            int type = 0;
            // Sends command type 896 with type 0 to format the device's storage.
            byte[] cmddata = IoCmd.SMsgAVIoctrlFormatExtStorageReq.parseContent(type);
            CMD_Head cmd_head = new CMD_Head(this.DID, 0, 896, cmddata);
            m_IpCamManager.sendCmd(cmd_head);
        }
    }

    /**
     * Bound to the main looper so dialogs and messages can be shown safely from callbacks. Each
     * message carries the device id under "did" and the reply bytes under "resp", which are null
     * for connection events; msg.what picks the case.
     */
    private Handler cmdhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            deviceBean host = HostFragment.getHost(did);
            // Events for devices that HostFragment does not know are ignored.
            if (host == null || did == null) {
                return;
            }
            switch (msg.what) {
                // Connection established: the device is marked as logging in (1) and a login
                // command of type 16 is sent, built from the password bytes, the stored
                // "isOversea" preference cast to a byte, and the authid. Its reply comes back as
                // case 16.
                case 2: {
                    host.online = 1;
                    int isOversea = CommUtil.getValueForInt(MaintainDeviceActivity.this, "isOversea");
                    CMD_Head cmd_head = new CMD_Head(did, 0, 16,
                            IoCmd.SLOGINReq.createBuff(host.pw.getBytes(), (byte) (isOversea), host.authid));
                    m_IpCamManager.sendCmd(cmd_head);
                    Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
                    Log.i("aaaa", "dev login cmd sent, did:" + host.did + "--authid:" + host.authid);
                    break;
                }
                // Disconnected: the device state always goes to 0, but the progress dialog and
                // message are shown only when the event is for this screen's device.
                case 0: {
                    if (did.equals(DID)) {
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        IoCmd.showMesg(MaintainDeviceActivity.this, (getString(R.string.connstus_disconnect)));
                    }
                    host.online = 0;
                    break;
                }
                case 1: {
                    host.online = 1;
                    break;
                }
                // Login reply: data[0] is the result. 0 marks the device online (2), 3 sets state
                // 5 with a too-many-connections message, and any other value is treated as a wrong
                // password. That path disconnects and sets state 3, so the next checkHostState
                // call asks for a new password.
                case 16: {
                    if (data == null) {
                        return;
                    }
                    int login_res = data[0];
                    if (login_res == 0) {
                        host.online = 2;//在线
                        // A successful login after a wrong-password state means the password typed
                        // in checkHostState's dialog worked, so it is saved to the database for
                        // this host id.
                        if (host.iswrongpwd) {
                            host.iswrongpwd = false;
                            DatabaseHelper.getInstance(MaintainDeviceActivity.this).editpwd(host.pw, host.id);
                        }
                        // Capability bits are read only when the reply is long enough. For
                        // example, data[8] = 0x05 sets the plan and ruler-view flags, and data[11]
                        // = 1 sets the month flag. These flags are only ever set to true here.
                        if (data.length > 11 && data[11] == 1) {
                            host.issupportmonthflag = true;
                        }
                        if (data.length > 8 && (data[8] & 0x01) == 1) {
                            host.issupportplanflag = true;
                        }
                        if (data.length > 8 && (data[8] & 0x02) == 2) {
                            host.isresetflag = true;
                        }
                        if (data.length > 8 && (data[8] & 0x04) == 4) {
                            host.isrulerviewflag = true;
                        }
                        if (data.length > 8 && (data[8] & 0x08) == 8) {
                            host.iscloudrecordflag = true;
                        }
                        if (did.equals(DID)) {
                            IoCmd.showMesg(MaintainDeviceActivity.this, (getString(R.string.connstus_connected)));
                        }
                        // On success, break skips the dismissal block below, so an open progress
                        // dialog stays up after a successful login.
                        break;
                    } else if (login_res == 3) {
                        host.online = 5;
                    } else {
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
                            IoCmd.showMesg(MaintainDeviceActivity.this, (getString(R.string.connstus_max_number)));
                        } else {
                            IoCmd.showMesg(MaintainDeviceActivity.this, (getString(R.string.connstus_wrong_password)));
                        }
                    }
                    break;
                }
                case 33045: {//手动重启nvr，会返回这个
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // The status is a little-endian int at offset 0. Bytes 00 00 00 00 give 0 and
                    // a success message; any non-zero value shows the failure message. The dialog
                    // is dismissed before either message.
                    int status = DataTransUtil.byteArrayToInt_Little(data, 0);
                    if (status == 0) {
                        IoCmd.showMesg(MaintainDeviceActivity.this, getString(R.string.host_setting_success));
                    } else {
                        IoCmd.showMesg(MaintainDeviceActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                }
                default: {
                }
                break;
            }
        }
    };

    /**
     * Returns true only when online is 2. Every other state returns false: 1 and 0 show a status
     * message, 3 opens a password prompt, and any other value, such as 5, returns false silently.
     */
    public boolean checkHostState(Context context, final deviceBean host) {
        if (host.online == 2) {
            return true;
        } else if (host.online == 1) {//连接成功正在登陆
            IoCmd.showMesg(context, (context.getString(R.string.connstus_connecting)));
            return false;
        } else if (host.online == 3) {
            final DialogInputSomethingMesg dialogInputSomethingMesg = new DialogInputSomethingMesg();
            dialogInputSomethingMesg.showDialog(context,
                    getString(R.string.host_input_correct_pwd),
                    getString(R.string.cancel),
                    getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogInputSomethingMesg.dismissDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogInputSomethingMesg.dismissDialog();
                            // The state is set to 1 before reconnecting, so taps made while the
                            // new login is pending get the "connecting" message instead of another
                            // prompt. The typed password goes into host.pw, and the login in
                            // cmdhandler's case 2 uses it.
                            host.online = 1;
                            host.pw = dialogInputSomethingMesg.getInputVal();
                            m_IpCamManager.connect(host.did, host.pw);
                        }
                    });
            return false;
        } else if (host.online == 0) {
            IoCmd.showMesg(context, (context.getString(R.string.connstus_disconnect)));
            return false;
        }
        return false;
    }

    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {
        // Connection results are handed to cmdhandler with ret_Connect as the message code and no
        // reply bytes, so they reach the 0, 1 and 2 cases.
        if (p2p_action_response == null) {
            return;
        }
        String did = p2p_action_response.did;
        Bundle bundle = new Bundle();
        bundle.putString("did", did);
        bundle.putByteArray("resp", null);
        Message message = cmdhandler.obtainMessage();
        message.what = p2p_action_response.ret_Connect;
        message.setData(bundle);
        cmdhandler.sendMessage(message);

    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        // Only the first element of ioCtrlType is used as the message code, which selects the 16
        // or 33045 case. The reply bytes travel under "resp".
        if (p2p_action_response == null) {
            return;
        }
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
    public void onLanSearch(ArrayList<LanSearchData> lanSearchDatas) {

    }


}

/*
 * Shows the stored details of one doorbell and drives its firmware upgrade over the IpCamManager
 * peer-to-peer link. The device is chosen by the "_did" intent extra and looked up through
 * HostFragment.getHost. The activity registers itself as the manager's callback target in
 * onResume. onConnect and onCmdIn repackage each response as a Message for cmdhandler on the main
 * looper, where msg.what is either a connection state or a command id. That handler tracks each
 * host's online state, sends the login request once a link is up, requests device info after
 * login, and starts a countdown view when the device accepts an upgrade.
 */
package com.rennero.ipcam.android.device.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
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
import com.king.view.circleprogressview.CircleProgressView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONObject;

public class DoorbellSystemInfoActivity extends AppCompatActivity implements IpCamInterFace, View.OnClickListener {

    private TextView tv_title;
    private TextView tv_wifi_ver;
    private TextView tv_version;
    private TextView tv_device_id;
    private TextView tv_device_ip;
    private TextView tv_tfcard_state;
    private RelativeLayout rl_version;
    /**
     * Created without an explicit looper, so it binds to the looper of the thread that builds the
     * activity; it paces the one-second upgrade countdown ticks.
     */
    private Handler mHandler = new Handler();
    /**
     * Countdown position for the upgrade view; startshowupgradeview resets it to 0, and each tick
     * shows max - progress as the remaining count.
     */
    private int progress = 0;
    private int max = 200;
    private String old_version;
    private boolean isstop = false;//升级过程中取消、返回不应继续更新动画
    /**
     * When set, the countdown runnable stops at its next tick; the back paths set it together with
     * isstop so the stop shows no failure message.
     */
    private boolean isconfigok = false;
    private ProgressDialogMesg progress_dialog = null;
    private CircleProgressView cpv;
    private IpCamManager m_IpCamManager = null;
    private deviceBean deviceBean;
    /**
     * Counts taps on the version row toward turning on HostFragment.isdebug; it resets to 0 on the
     * tenth tap.
     */
    private int waitclickcnt_open = 0;
    /**
     * Read only by upgrade(): while true, an available upgrade only reveals the upgrade button,
     * and false sends the upgrade request at once.
     */
    private boolean isconfirm = true;
    private TextView tv_upgrade;
    private RelativeLayout rl_upgrade;
    private TextView tv_status;
    private String DID;
    private String newname;
    //cmd回执
    private Handler cmdhandler = new Handler(Looper.getMainLooper()) {
        // msg.what shares one number space. 0 to 3 are connection states from onConnect, whose
        // "resp" is null, while 16 and 33047 are command ids from onCmdIn, whose "resp" carries
        // the payload.
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            com.rennero.ipcam.android.beans_new.deviceBean host = HostFragment.getHost(did);
            // Responses for a did that HostFragment no longer knows are dropped. Returning here
            // also skips the super call at the end.
            if (host == null || did == null)
                return;
            switch (msg.what) {
                // State updates apply to whichever host reported, but the dialog and message
                // appear only when the event concerns this screen's device.
                case 0:
                    if (did.equals(DID)) {
                        if (null != progress_dialog) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                            IoCmd.showMesg(DoorbellSystemInfoActivity.this, getString(R.string.connstus_disconnect));
                        }
                    }
                    host.online = 0;// 断开连接
                    break;
                case 3:
                    host.online = 3;// 密码错误
                    if (did.equals(DID)) {
                        IoCmd.showMesg(DoorbellSystemInfoActivity.this, getString(R.string.connstus_wrong_password));
                    }
                    break;
                case 1:
                    host.online = 1;//正在连接
                    break;
                // Connection established still counts as online 1, which is the same as
                // connecting. The host reaches 2 only after the login reply under case 16.
                case 2:
                    host.online = 1;//连接已建立
                    int isOversea = CommUtil.getValueForInt(DoorbellSystemInfoActivity.this, "isOversea");
                    // Login request as command 16, built from the host's password, the stored
                    // isOversea flag narrowed to a byte, and its authid. Its reply comes back
                    // through onCmdIn under case 16.
                    CMD_Head cmd_head = new CMD_Head(did,
                            0, 16,
                            IoCmd.SLOGINReq.createBuff(host.pw.getBytes(), (byte) isOversea, host.authid));
                    m_IpCamManager.sendCmd(cmd_head);
                    Log.i("aaaa", "dev login cmd sent, did:" + host.did);
                    break;
                case 16:
                    if (data == null) {
                        return;
                    }
                    // The first payload byte is the login result: 0 is success, 3 means the
                    // device's host limit is reached, and any other value is treated as a wrong
                    // password.
                    int login_res = data[0];
                    if (login_res == 0) {
                        host.online = 2;//已登录
                        // iswrongpwd is set by an earlier failed login. A later success means the
                        // password typed into checkHostState's dialog worked, so it is written to
                        // the database under host.id.
                        if (host.iswrongpwd) {
                            host.iswrongpwd = false;
                            //执行更新数据库pwd的操作
                            DatabaseHelper.getInstance(DoorbellSystemInfoActivity.this).editpwd(host.pw, host.id);
                        }
                        // Capability flags are only ever set to true here, never cleared. Each
                        // read checks the payload length first, so a short reply leaves the flags
                        // unchanged.
                        if (data.length > 11 && data[11] == 1) {
                            host.issupportmonthflag = true;
                        }
                        // Byte 8 is a bit mask. For example, 0x0B sets bits 0x01, 0x02 and 0x08,
                        // which marks plan, reset and cloud-record support but not the ruler.
                        if (data.length > 8 && (data[8] & 0x01) == 0x01) {
                            host.issupportplanflag = true;
                        }
                        if (data.length > 8 && (data[8] & 0x02) == 0x02) {
                            host.isresetflag = true;//是否支持重置
                        }
                        if (data.length > 8 && (data[8] & 0x04) == 0x04) {
                            host.isrulerviewflag = true;//是否支持标尺
                        }
                        if (data.length > 8 && (data[8] & 0x08) == 0x08) {
                            host.iscloudrecordflag = true;//是否支持云录像
                        }
                        if (did.equals(DID)) {
                            if (null != progress_dialog) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                                IoCmd.showMesg(DoorbellSystemInfoActivity.this, getString(R.string.connstus_connected));
                            }
                        }
                        //login ok
                        byte[] cmddata = IoCmd.SMsgAVIoctrlDeviceInfoReq.parseContent();
                        CMD_Head cmd_head2 = new CMD_Head(DID,
                                0, 816,
                                cmddata);
                        m_IpCamManager.sendCmd(cmd_head2);
                    } else {
                        // A host-limit refusal keeps the connection and marks online 5.
                        // checkHostState has no branch for 5, so actions on that device just
                        // return false without a message.
                        if (login_res == 3) {//达到主机设备上限
                            host.online = 5;
                        } else {
                            // A wrong password marks the host so the next successful login saves
                            // the corrected password, and it drops the link until the user
                            // re-enters one.
                            host.iswrongpwd = true;
                            host.online = 3;//密码错误
                            m_IpCamManager.disConnect(host.did);
                        }
                        if (did.equals(DID)) {
                            if (null != progress_dialog) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                                if (login_res == 3) {
                                    IoCmd.showMesg(DoorbellSystemInfoActivity.this, getString(R.string.connstus_max_number));
                                } else {
                                    IoCmd.showMesg(DoorbellSystemInfoActivity.this, getString(R.string.connstus_wrong_password));
                                }
                            }
                        }
                    }
                    break;
                // Reply to the upgrade request (command 33046). Any pending loading dialog is
                // closed first, whatever the outcome.
                case 33047://升级操作
                    if (null != progress_dialog) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // The result is a little-endian int at offset 0. 0 starts the countdown, 1, 2
                    // and 4 report timeout, version mismatch and file error, and 3 means an
                    // upgrade is already running.
                    int result = DataTransUtil.byteArrayToInt_Little(data, 0);
                    if (result == 0) {//升级条件满足
                        startshowupgradeview();
                    } else if (result == 1) {//系统升级超时
                        IoCmd.showMesg(DoorbellSystemInfoActivity.this,
                                getText(R.string.sys_info_update_timeout).toString());
                    } else if (result == 2) {//系统升级时版本不匹配
                        IoCmd.showMesg(DoorbellSystemInfoActivity.this,
                                getText(R.string.sys_info_update_version_error).toString());
                    } else if (result == 3) {//系统正在升级
                        tv_status.setText(R.string.upgrading);
                    } else if (result == 4) {//系统升级时文件错误
                        tv_status.setText(R.string.sys_info_update_file_error);
                    }
                    // Only results 0 and 3 keep the upgrade panel visible. For example, result 2
                    // shows the version message and hides the panel, and 3 leaves it up with the
                    // "upgrading" status.
                    if (result != 0 && result != 3) {
                        rl_upgrade.setVisibility(android.view.View.GONE);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //回执--服务请求
    private Handler webHandler = new Handler(Looper.getMainLooper()) {
        // Handles replies to a name-sync web request delivered as msg.what 1, with the response
        // JSON text in msg.obj. A "status" of "0" counts as success, and a null body shows the
        // system-error message.
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1://接收网络数据
                        Object object = msg.obj;
                        if (object != null) {
                            JSONObject resJson = new JSONObject(object.toString());
                            if (resJson.has("status")) {
                                String state = resJson.getString("status");
                                // A reply without a "status" key is ignored silently. JSON parse
                                // errors are caught below and only printed.
                                if (null != state && "0".equals(state)) {
                                    Log.i("aaaa", "同步名称成功");
                                } else {
                                    Log.i("aaaa", "同步名称失败:" + state);
                                }
                            }
                        } else {
                            //非常问题
                            Log.i("aaaa", "同步名称失败");
                            IoCmd.showMesg(DoorbellSystemInfoActivity.this, getString(R.string.sys_err));
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_info);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The same did is used to fetch the shared deviceBean, so changes the handler makes to
        // online state are seen by HostFragment too.
        DID = getIntent().getStringExtra("_did");
        deviceBean = HostFragment.getHost(DID);

        m_IpCamManager = IpCamManager.getInstance();
        // Returning right after finish() keeps bindElement from reading fields of a null
        // deviceBean.
        if (m_IpCamManager == null || deviceBean == null) {
            IoCmd.showMesg(DoorbellSystemInfoActivity.this, getString(R.string.init_fail));
            finish();
            return;
        }

        bindElement();
        cpv = (CircleProgressView) findViewById(R.id.cpv);
        setupBackInterceptor();
    }

    private void bindElement() {
        tv_wifi_ver = (TextView) findViewById(R.id.tv_wifi_ver);
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_device_id = (TextView) findViewById(R.id.tv_device_id);
        tv_device_ip = (TextView) findViewById(R.id.tv_device_ip);
        tv_tfcard_state = (TextView) findViewById(R.id.tv_tfcard_state);
        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.host_setting_dev_info);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isconfigok ends a running countdown at its next tick. Setting isstop
                // stops that tick from showing the failure message while the screen closes.
                if (!isstop) {
                    isconfigok = true;
                    isstop = true;
                }
                finish();
            }
        });
        rl_version = (RelativeLayout) findViewById(R.id.rl_version);
        rl_version.setOnClickListener(this);
        tv_upgrade = (TextView) findViewById(R.id.tv_upgrade);
        tv_upgrade.setOnClickListener(this);
        rl_upgrade = (RelativeLayout) findViewById(R.id.rl_upgrade);
        rl_upgrade.setVisibility(android.view.View.GONE);
        tv_status = (TextView) findViewById(R.id.tv_status);

        tv_device_id.setText(deviceBean.did);
        tv_device_ip.setText(deviceBean.dev_ip);
        tv_wifi_ver.setText(deviceBean.wifi_ver);
        tv_version.setText(deviceBean.sys_ver);
        // A total_size of exactly 1 is shown as "no card". Every other value, including 0, is
        // shown as card OK.
        if (deviceBean.total_size == 1) {
            tv_tfcard_state.setText(R.string.sys_no_yingpan);
        } else {
            tv_tfcard_state.setText(R.string.sys_info_tfcard_ok);
        }

    }

    private void setupBackInterceptor() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Same flag handling as the toolbar back arrow, so system back also ends the
                // countdown silently.
                if (!isstop) {
                    isconfigok = true;
                    isstop = true;
                }
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so this screen receives the manager's callbacks again after
        // another screen has taken them.
        m_IpCamManager.setIpCamInterFace(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_version:
                // Once debug mode is on, further taps do nothing and the counter is not advanced.
                if (HostFragment.isdebug) {
                    break;
                }
                // Tap five shows a hint, and tap ten turns on debug mode and resets the count;
                // taps in between are silent.
                waitclickcnt_open++;
                if (waitclickcnt_open == 10) {
                    HostFragment.isdebug = true;
                    waitclickcnt_open = 0;
                    IoCmd.showMesg(DoorbellSystemInfoActivity.this, getString(R.string.debug_click_opened));
                    return;
                } else if (waitclickcnt_open == 5) {
                    IoCmd.showMesg(DoorbellSystemInfoActivity.this, getString(R.string.debug_click_open));
                }
                break;
            case R.id.tv_upgrade:
                final DialogMesg dmesg = new DialogMesg();
                dmesg.showDialog(DoorbellSystemInfoActivity.this, getString(R.string.sys_info_nvr_updata),
                        getString(R.string.dev_upgrade_note), getText(R.string.cancel).toString(), getText(R.string.ok).toString(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(android.view.View view) {
                                dmesg.dismissDialog();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(android.view.View view) {
                                // The request is sent only when the host is logged in (online 2).
                                // Otherwise checkHostState shows the reason or a password prompt,
                                // and no loading dialog is created.
                                if (checkHostState(DoorbellSystemInfoActivity.this, deviceBean)) {
                                    progress_dialog = new ProgressDialogMesg(DoorbellSystemInfoActivity.this, getString(R.string.dialog_loading), false);
                                    progress_dialog.show();

                                    // Upgrade request with argument 0 as command 33046. The
                                    // loading dialog stays up until the 33047 reply reaches
                                    // cmdhandler.
                                    byte[] cmddata = IoCmd.SMsgAVIoctrlUpgradeReq.parseContent(0);
                                    CMD_Head cmd_head = new CMD_Head(DID,
                                            0, 33046,
                                            cmddata);
                                    m_IpCamManager.sendCmd(cmd_head);
                                }

                                dmesg.dismissDialog();
                            }
                        });
                break;
        }
    }

    /**
     * Both branches that change tv_upgrade go through runOnUiThread, so the visibility change runs
     * on the UI thread whichever thread calls this.
     */
    private void upgrade(boolean isupgrade) {
        if (isupgrade) {
            if (isconfirm) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_upgrade.setVisibility(android.view.View.VISIBLE);
                    }
                });
            } else {
                // Without confirmation the request goes straight out, and no loading dialog is
                // shown.
                if (checkHostState(DoorbellSystemInfoActivity.this, deviceBean)) {
                    byte[] cmddata = IoCmd.SMsgAVIoctrlUpgradeReq.parseContent(0);
                    CMD_Head cmd_head = new CMD_Head(DID,
                            0, 33046,
                            cmddata);
                    m_IpCamManager.sendCmd(cmd_head);
                }
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_upgrade.setVisibility(android.view.View.GONE);
                }
            });
        }
    }

    /**
     * Resets the countdown state before posting, so a second accepted upgrade restarts the count
     * at 200 and clears an earlier isconfigok.
     */
    private void startshowupgradeview() {
        rl_upgrade.setVisibility(android.view.View.VISIBLE);
        isconfigok = false;
        max = 200;
        progress = 0;
        tv_status.setText(R.string.recode_downloading);
        // Self-reposting runnable with a 0 ms first delay and 1000 ms between ticks. Each tick
        // moves the circle to progress and labels it max - progress.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                cpv.setProgress(progress);
                // With max 200, the labels run from "200" at progress 0 down to "0" at progress
                // 200. The tick at progress 201 stops, so the count lasts about 201 seconds unless
                // isconfigok ends it sooner.
                if (progress > max || isconfigok) {
                    mHandler.removeCallbacks(this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isstop) {//未取消
                                IoCmd.showMesg(DoorbellSystemInfoActivity.this, getString(R.string.Configured_fail));
                                rl_upgrade.setVisibility(android.view.View.GONE);
                                Log.i("aaaa", "timer ended");
                            }
                        }
                    });
                } else {
                    // Reposting only in this branch is what keeps the timer alive. The stop branch
                    // does not repost, so the count ends there.
                    cpv.setLabelText(String.valueOf(max - progress));
                    mHandler.postDelayed(this, 1000);
                }
                progress++;
            }
        }, 0);
    }

    private void sendCmdChangHostName(String newnickname) {
        if (checkHostState(DoorbellSystemInfoActivity.this, deviceBean)) {
            // Checks run in order: empty or more than 21 bytes, same as the current name, emoji,
            // then any space. The first failure shows its message and sends nothing.
            if (TextUtils.isEmpty(newnickname) || newnickname.getBytes().length > 21) {
                IoCmd.showMesg(DoorbellSystemInfoActivity.this, getString(R.string.host_setting_name_empt));
                return;
            } else {
                if (newnickname.equals(deviceBean.name)) {
                    IoCmd.showMesg(DoorbellSystemInfoActivity.this, getString(R.string.host_setting_name_same));
                    return;
                }
                if (IoCmd.containsEmoji(newnickname.trim())) {
                    IoCmd.showMesg(DoorbellSystemInfoActivity.this, getString(R.string.nick_name_emoji));
                    return;
                }
                if (newnickname.contains(" ")) {
                    IoCmd.showMesg(DoorbellSystemInfoActivity.this, getString(R.string.nick_name_space));
                    return;
                }
                progress_dialog = new ProgressDialogMesg(DoorbellSystemInfoActivity.this, getString(R.string.dialog_loading), false);
                progress_dialog.show();
                try {
                    newname = newnickname;
                    // The name travels in a fixed 24-byte field padded with zeros. For example,
                    // "Door" fills bytes 0 to 3 and leaves 20 zero bytes.
                    byte[] b = new byte[24];
                    byte[] nameBytes = newname.getBytes("utf-8");
                    // The copy uses the UTF-8 length. The 21-byte limit above keeps it inside the
                    // 24-byte buffer.
                    System.arraycopy(nameBytes, 0, b, 0, nameBytes.length);
                    byte[] cmddata = IoCmd.SNeoCamRenameReq.parseContent(b);
                    CMD_Head cmd_head = new CMD_Head(DID,
                            0, 1107,
                            cmddata);
                    m_IpCamManager.sendCmd(cmd_head);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Only online state 2 (logged in) returns true. States 1, 3 and 0 explain why and return
     * false, and any other state returns false with no message.
     */
    public boolean checkHostState(Context context, final deviceBean host) {
        if (host.online == 2) {
            return true;
        } else if (host.online == 1) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_connecting));
            return false;
        } else if (host.online == 3) {
            final DialogInputSomethingMesg dialogInputSomethingMesg = new DialogInputSomethingMesg();
            dialogInputSomethingMesg.showDialog(context, getString(R.string.host_input_correct_pwd), getString(R.string.cancel), getString(R.string.ok),
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View view) {
                            dialogInputSomethingMesg.dismissDialog();
                        }
                    }, new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View view) {
                            dialogInputSomethingMesg.dismissDialog();
                            // The host is marked connecting before the new password is used to
                            // reconnect. A successful login then clears iswrongpwd and saves the
                            // password under case 16.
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
    public void onConnect(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null) {
            String did = p2p_action_response.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            Message msg = cmdhandler.obtainMessage();
            // ret_Connect becomes msg.what directly, so its values have to match the connection
            // cases 0 to 3 in cmdhandler.
            msg.what = p2p_action_response.ret_Connect;
            msg.setData(bundle);
            cmdhandler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {
    }

    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null) {
            Ret_Cmd ret_CmdIn = p2p_action_response.ret_CmdIn;
            byte[] resp_data = ret_CmdIn.data;
            int[] cmd_id = ret_CmdIn.ioCtrlType;
            String did = p2p_action_response.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", resp_data);
            Message msg = cmdhandler.obtainMessage();
            // Only the first ioCtrlType element is used as the command id; for example, a login
            // reply arrives as 16 and an upgrade reply as 33047.
            msg.what = cmd_id[0];//第一个元素
            msg.setData(bundle);
            cmdhandler.sendMessage(msg);
        }
    }

    @Override
    public void onVideo(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> mArrarList) {

    }
}

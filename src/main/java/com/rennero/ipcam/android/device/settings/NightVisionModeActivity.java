/*
 * Lets the user read and change a camera's night vision mode, choosing one of four modes:
 * infrared, colour, smart and forced white light. On start the activity sends a mode query if the
 * device is marked connected. Each row tap sends a set request. Replies reach the activity through
 * its IpCamInterFace callbacks, which repackage them as Messages for one main-looper Handler. That
 * Handler also tracks connection and login state in the device's bean. The fields infrared_index
 * and applied_index hold the requested mode and the mode the device last confirmed, so a refused
 * change can be rolled back.
 */
package com.rennero.ipcam.android.device.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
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
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DataTransUtil;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;

import java.util.ArrayList;

/**
 * Registers itself with the shared IpCamManager as its callback target, so it must be the
 * registered interface for replies to reach cmdhandler.
 */
public class NightVisionModeActivity extends AppCompatActivity implements View.OnClickListener, IpCamInterFace {

    /**
     * Each response id is its request id plus one. The handler switches on the two response ids.
     */
    private static final int IOTYPE_USER_IPCAM_GET_DOUBLE_LIGHT_MODE_REQ = 33124;
    private static final int IOTYPE_USER_IPCAM_GET_DOUBLE_LIGHT_MODE_RESP = 33125;
    private static final int IOTYPE_USER_IPCAM_SET_DOUBLE_LIGHT_MODE_REQ = 33126;
    private static final int IOTYPE_USER_IPCAM_SET_DOUBLE_LIGHT_MODE_RESP = 33127;

    private Toolbar toolbar;
    /**
     * Each of these buttons shows either the selected or the deselected icon, and exactly one is
     * set to selected after a successful query or set reply.
     */
    private ImageButton ibtn_state_open,ibtn_state_close,ibtn_state_auto,ibtn_forced_white_light;
    private TextView tv_night_mode_open, tv_night_mode_close, tv_night_mode_auto;
    /**
     * The rows, not the image buttons, carry the click listener, so onClick switches on row ids.
     */
    private RelativeLayout rl_state_open, rl_state_close, rl_state_auto, rl_forced_white_light;
    /**
     * Null when no dialog is open. Every request creates a fresh dialog, and each reply or
     * connection event dismisses it and nulls it.
     */
    private ProgressDialogMesg progress_dialog = null;
    private TextView tv_title;

    private IpCamManager m_IpCamManager = null;
    /**
     * Static, so it survives across instances. The handler compares incoming dids against it to
     * decide whether to dismiss the dialog and toast.
     */
    public static String DID;
    /**
     * Looked up from HostFragment by DID. It is null when the host list has no entry, and onClick
     * and the connected path then do nothing.
     */
    private deviceBean deviceBean;

    /**
     * Mode index 0 to 3 (open, close, smart, forced white light). The wire value is always this
     * index plus one.
     */
    private int infrared_index = 0;
    /**
     * Set to true for every index except 1, the close/colour mode.
     */
    private boolean is_infrared = false;
    /**
     * Last mode index confirmed by the device.
     */
    private int applied_index = 0;

    /**
     * Setup order matters: DID must be read before the bean lookup, and the bean before
     * bindElement, which reads its feature flags.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_night_vision_mode);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // If there are no extras, DID keeps whatever value the static field already held.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            DID = bundle.getString("_did");
        }

        deviceBean = HostFragment.getHost(DID);
        bindElement();

        m_IpCamManager = IpCamManager.getInstance();

        // Without a bean or manager the screen stays with default labels and no query is sent.
        if (deviceBean != null && m_IpCamManager != null) {
            m_IpCamManager.setIpCamInterFace(this);
        } else {
            IoCmd.showMesg(NightVisionModeActivity.this, getString(R.string.init_fail));
            return;
        }

        // Only a device already marked connected (online 2) is queried. Otherwise the icons stay
        // in their layout state until the user taps a row.
        if (null!= deviceBean && deviceBean.online == 2) {
            // On dual-light devices the same three rows are relabelled as infrared, colour and
            // dual-lens, while sending the same values 1 to 3.
            if (deviceBean.issupportDoubleLight) {
                tv_night_mode_open.setText(R.string.live_state_infrared);
                tv_night_mode_close.setText(R.string.live_state_color);
                tv_night_mode_auto.setText(R.string.live_state_dual_lens);
            }
            if (DID.startsWith("JKYB") && deviceBean.issupportDoubleLight) {
                rl_state_auto.setVisibility(View.GONE);
            }
            // Query payload built with argument 0. The reply arrives as the GET response id and
            // carries the current mode as a little-endian int.
            byte[] cmd_infrared = CustomCommand.SIoctrlGetdDoubleLightModeReq.createBuff(0);
            CMD_Head infrared_head = new CMD_Head(DID, 0, IOTYPE_USER_IPCAM_GET_DOUBLE_LIGHT_MODE_REQ, cmd_infrared);
            m_IpCamManager.sendCmd(infrared_head);
            // The dialog is shown after sending. Because cmdhandler runs on the main looper, the
            // reply cannot be handled before onCreate returns, so the dialog exists by then.
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading),false);
            progress_dialog.show();
        }

    }
    /**
     * Wires the toolbar back arrow to finish() and attaches this activity as click listener for
     * all four mode rows.
     */
    private void bindElement() {
        toolbar = findViewById(R.id.toolbar);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.live_infrared_title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rl_state_open = findViewById(R.id.rl_state_open);
        rl_state_open.setOnClickListener(this);
        ibtn_state_open = findViewById(R.id.ibtn_state_open);

        rl_state_close = findViewById(R.id.rl_state_close);
        rl_state_close.setOnClickListener(this);
        ibtn_state_close = findViewById(R.id.ibtn_state_close);

        rl_state_auto = findViewById(R.id.rl_state_auto);
        rl_state_auto.setOnClickListener(this);
        ibtn_state_auto = findViewById(R.id.ibtn_state_auto);

        rl_forced_white_light = findViewById(R.id.rl_forced_white_light);
        rl_forced_white_light.setOnClickListener(this);
        // The forced white light row is made visible only when the bean reports that feature. The
        // login reply can change this later.
        if (deviceBean != null && deviceBean.issupportforcewhitelight){
            rl_forced_white_light.setVisibility(View.VISIBLE);
        }
        ibtn_forced_white_light = findViewById(R.id.ibtn_forced_white_light);

        tv_night_mode_open = findViewById(R.id.tv_night_mode_open);
        tv_night_mode_close = findViewById(R.id.tv_night_mode_close);
        tv_night_mode_auto = findViewById(R.id.tv_night_mode_auto);
        // Same rule as in onCreate: for dual-light devices whose DID starts with "JKYB", the smart
        // row is hidden.
        if (deviceBean != null && DID.startsWith("JKYB") && deviceBean.issupportDoubleLight) {
            rl_state_auto.setVisibility(View.GONE);
        }
    }

    /**
     * Each row sends one set request. The icons are not redrawn here but only when the SET
     * response reports success.
     */
    @Override
    public void onClick(View v) {
        byte[] cmd_data_1 = null, cmd_data_2 = null, cmd_data_3 = null, cmd_data_4 = null;
        CMD_Head cmd_head_1 = null, cmd_head_2 = null, cmd_head_3 = null, cmd_head_4 = null;
        // checkHostState may show a toast or a password dialog, and taps while the device is not
        // connected send nothing.
        if (deviceBean == null || m_IpCamManager == null || !checkHostState(this, deviceBean)) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_state_open:
                // Tapping the mode already held sends no request and shows no dialog.
                if (infrared_index == 0) {
                    return;
                }
                progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading),false);
                progress_dialog.show();
                // infrared_index is updated before the reply so the SET handler knows which icon
                // to select. On a non-zero reply it is restored from applied_index.
                infrared_index = 0;
                // Index 0 is sent as wire value 1 (open).
                cmd_data_1 = CustomCommand.SIoctrlSetdDoubleLightModeReq.createBuff(infrared_index + 1);
                cmd_head_1 = new CMD_Head(DID, 0, IOTYPE_USER_IPCAM_SET_DOUBLE_LIGHT_MODE_REQ, cmd_data_1);
                m_IpCamManager.sendCmd(cmd_head_1);
                break;
            case R.id.rl_state_close:
                if (infrared_index == 1) {
                    return;
                }
                progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading),false);
                progress_dialog.show();
                infrared_index = 1;
                // Index 1 is sent as wire value 2 (close).
                cmd_data_2 = CustomCommand.SIoctrlSetdDoubleLightModeReq.createBuff(infrared_index + 1);
                cmd_head_2 = new CMD_Head(DID, 0, IOTYPE_USER_IPCAM_SET_DOUBLE_LIGHT_MODE_REQ, cmd_data_2);
                m_IpCamManager.sendCmd(cmd_head_2);
                break;
            case R.id.rl_state_auto:
                if (infrared_index == 2) {
                    return;
                }
                progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
                progress_dialog.show();
                infrared_index = 2;
                // Index 2 is sent as wire value 3 (smart).
                cmd_data_3 = CustomCommand.SIoctrlSetdDoubleLightModeReq.createBuff(infrared_index + 1);
                cmd_head_3 = new CMD_Head(DID, 0, IOTYPE_USER_IPCAM_SET_DOUBLE_LIGHT_MODE_REQ, cmd_data_3);
                m_IpCamManager.sendCmd(cmd_head_3);
                break;
            case R.id.rl_forced_white_light:
                if (infrared_index == 3) {
                    return;
                }
                progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
                progress_dialog.show();
                infrared_index = 3;
                // Index 3 is sent as wire value 4 (forced white light).
                cmd_data_4 = CustomCommand.SIoctrlSetdDoubleLightModeReq.createBuff(infrared_index + 1);
                cmd_head_4 = new CMD_Head(DID, 0, IOTYPE_USER_IPCAM_SET_DOUBLE_LIGHT_MODE_REQ, cmd_data_4);
                m_IpCamManager.sendCmd(cmd_head_4);
                break;
        }
    }

    /**
     * Posts the connection status code as the message id, so codes 0 to 3 share cmdhandler's
     * switch with command ids.
     */
    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null) {
            String did = p2p_action_response.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            // Connection events carry no payload. Only case 16 and the mode replies read resp.
            bundle.putByteArray("resp", null);
            Message message = cmdhandler.obtainMessage();
            message.what = p2p_action_response.ret_Connect;
            message.setData(bundle);
            cmdhandler.sendMessage(message);
        }

    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {

    }

    /**
     * Forwards an incoming command to cmdhandler with its payload. Only the first entry of
     * ioCtrlType becomes the message id.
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

    @Override
    public void onVideo(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {

    }

    /**
     * Runs on the main looper, so all view updates and bean changes from replies happen on the UI
     * thread. Events for other devices update their bean, but they only touch the dialog or toast
     * when the did equals DID.
     */
    private Handler cmdhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            com.rennero.ipcam.android.beans_new.deviceBean host = HostFragment.getHost(did);
            // Events whose did has no bean in HostFragment are dropped.
            if (host == null || did == null) {
                return;
            }
            switch (msg.what) {
                // The bean is marked offline whatever the did. Dialog and toast apply only to this
                // screen's device.
                case 0: // disconnected
                    if (did.equals(DID)) {
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        IoCmd.showMesg(NightVisionModeActivity.this, getString(R.string.connstus_disconnect));
                    }
                    host.online = 0;
                    break;
                case 1: // connecting
                    host.online = 1;
                    break;
                case 2: // connected
                    // For P2P type 1 the device stays at online 1 until the login reply (case 16)
                    // arrives. Other types count as connected at once.
                    if (m_IpCamManager.getP2PTypeByID(did) == 1) {
                        host.online = 1;
                        //p2p类型为1时需发送登录命令
                        int isOversea = CommUtil.getValueForInt(NightVisionModeActivity.this, "isOversea");
                        // Login payload: password bytes, the stored isOversea flag cast to one
                        // byte, and the bean's authid.
                        byte[] data1 = IoCmd.SLOGINReq.createBuff(host.pw.getBytes(), (byte) isOversea, host.authid);
                        // Command type 16 is the one whose reply is handled by case 16 below.
                        CMD_Head cmd_Head = new CMD_Head(did, 0, 16, data1);
                        m_IpCamManager.sendCmd(cmd_Head);
                        Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
                        Log.i("aaaa", "dev login cmd sent, did:" + host.did + "--authid:" + host.authid);
                    } else {
                        if (did.equals(DID)) {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            IoCmd.showMesg(NightVisionModeActivity.this, getString(R.string.connstus_connected));
                        }
                        host.online = 2;
                    }
                    break;
                case 3: // wrong password
                    host.online = 3;
                    if (did.equals(DID)) {
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        IoCmd.showMesg(NightVisionModeActivity.this, getString(R.string.connstus_wrong_password));
                    }
                    break;
                case 16: // device login response
                    if (data == null) return;
                    // data[0] is the login status: 0 accepted, 3 too many viewers, anything else
                    // is treated as a wrong password.
                    if (data[0] == 0) {
                        host.online = 2;
                        // A password that was previously rejected and now works is saved to the
                        // database, keyed by the bean's id.
                        if (host.iswrongpwd) {
                            host.iswrongpwd = false;
                            DatabaseHelper.getInstance(NightVisionModeActivity.this).editpwd(host.pw, host.id);
                        }
                        // Each flag is checked against the array length first, so a short reply
                        // leaves the flag unchanged. Flags are only ever set to true here. For
                        // example, data[8] = 0x05 sets the plan and ruler-view flags.
                        if(data.length > 11 && data[11]==1){
                            host.issupportmonthflag=true;
                        }
                        if(data.length > 8 && (data[8] & 1)==1){
                            host.issupportplanflag=true;
                        }
                        if(data.length > 8 && (data[8] & 2)==2){
                            host.isresetflag=true;
                        }
                        if(data.length > 8 && (data[8] & 4)==4){
                            host.isrulerviewflag=true;
                        }
                        if(data.length > 8 && (data[8] & 8)==8){
                            host.iscloudrecordflag=true;
                        }
                        // Bit 0x08 of data[10] marks dual-light support. The labels are switched
                        // only if the activity's own deviceBean also has the flag.
                        if (data.length > 10 && (data[10] & 0x08) == 8) {
                            host.issupportDoubleLight=true;
                            if (deviceBean.issupportDoubleLight) {
                                tv_night_mode_open.setText(R.string.live_state_infrared);
                                tv_night_mode_close.setText(R.string.live_state_color);
                                tv_night_mode_auto.setText(R.string.live_state_dual_lens);
                            }
                            if (DID.startsWith("JKYB") && host.issupportDoubleLight) {
                                rl_state_auto.setVisibility(View.GONE);
                            }
                        }

                        // Bit 0x20 of data[10] marks forced white light support. The row's
                        // visibility follows the activity's deviceBean flag.
                        if (data.length > 10 && (data[10] & 0x20) == 32) {
                            host.issupportforcewhitelight=true;
                            if (deviceBean.issupportforcewhitelight){
                                rl_forced_white_light.setVisibility(View.VISIBLE);
                            }else {
                                rl_forced_white_light.setVisibility(View.GONE);
                            }

                        }

                        if (did.equals(DID)) {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            IoCmd.showMesg(NightVisionModeActivity.this, getString(R.string.connstus_connected));
                        }
                    } else if (data[0] == 3) {
                        // Status 3 marks the device with online 5, which checkHostState does not
                        // handle, so taps then do nothing silently.
                        host.online = 5;
                        if (did.equals(DID)) {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            IoCmd.showMesg(NightVisionModeActivity.this, getString(R.string.connstus_max_number));
                        }
                    } else {
                        // The flags make checkHostState show the password dialog on the next tap,
                        // and case 16 save the password after a later successful login.
                        host.iswrongpwd = true;
                        host.online = 3;
                        m_IpCamManager.disConnect(host.did);

                        if (did.equals(DID)) {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            IoCmd.showMesg(NightVisionModeActivity.this, getString(R.string.connstus_wrong_password));
                        }
                    }
                    break;
                case IOTYPE_USER_IPCAM_GET_DOUBLE_LIGHT_MODE_RESP:
                    // The dialog is dismissed before validation, so an out-of-range mode still
                    // clears it.
                    if (progress_dialog != null && progress_dialog.isShowing()) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // Reads four little-endian bytes from offset 0. For example, 03 00 00 00 gives
                    // mode 3 and index 2, which selects the smart row.
                    int mode = DataTransUtil.byteArrayToInt_Little(data, 0);
                    // (1 - open, 2-close, 3-smart, 4-forced white light)
                    if (mode > 0 && mode < 5) {
                        // Mapped the same way onClick maps in reverse: wire value minus one. The
                        // result becomes both the requested and the confirmed index.
                        infrared_index = mode - 1;
                        applied_index = infrared_index;
                        Log.i("aaaa", "btn_live_infrared.isChecked()0:" + infrared_index);
                        is_infrared = infrared_index != 1;
                        switch (infrared_index) {
                            case 0:
                                //红外打开
                                ibtn_state_open.setImageResource(R.mipmap.host_setting_select_potion);
                                ibtn_state_close.setImageResource(R.mipmap.host_setting_deselect_posion);
                                ibtn_state_auto.setImageResource(R.mipmap.host_setting_deselect_posion);
                                ibtn_forced_white_light.setImageResource(R.mipmap.host_setting_deselect_posion);
                                break;
                            case 1:
                                //红外关闭
                                ibtn_state_open.setImageResource(R.mipmap.host_setting_deselect_posion);
                                ibtn_state_close.setImageResource(R.mipmap.host_setting_select_potion);
                                ibtn_state_auto.setImageResource(R.mipmap.host_setting_deselect_posion);
                                ibtn_forced_white_light.setImageResource(R.mipmap.host_setting_deselect_posion);
                                break;
                            case 2:
                                //红外智能
                                ibtn_state_open.setImageResource(R.mipmap.host_setting_deselect_posion);
                                ibtn_state_close.setImageResource(R.mipmap.host_setting_deselect_posion);
                                ibtn_state_auto.setImageResource(R.mipmap.host_setting_select_potion);
                                ibtn_forced_white_light.setImageResource(R.mipmap.host_setting_deselect_posion);
                                break;
                            case 3:
                                //强制白光
                                ibtn_state_open.setImageResource(R.mipmap.host_setting_deselect_posion);
                                ibtn_state_close.setImageResource(R.mipmap.host_setting_deselect_posion);
                                ibtn_state_auto.setImageResource(R.mipmap.host_setting_deselect_posion);
                                ibtn_forced_white_light.setImageResource(R.mipmap.host_setting_select_potion);
                                break;
                        }
                    } else {
                        // Mode values outside 1 to 4 leave infrared_index, applied_index and the
                        // icons untouched.
                        return;
                    }
                    break;
                case IOTYPE_USER_IPCAM_SET_DOUBLE_LIGHT_MODE_RESP:
                    if (progress_dialog != null && progress_dialog.isShowing()) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // ret == 0 means the device accepted the mode. On any other value the failure
                    // toast is shown, the last confirmed mode index is restored, and the icons
                    // keep their previous drawing.
                    int ret = DataTransUtil.byteArrayToInt_Little(data, 0);
                    // For example, tapping the close row from index 0 sends 2. A reply of 0 then
                    // stores 1 as confirmed and selects the close icon.
                    if (ret == 0) {
                        IoCmd.showMesg(NightVisionModeActivity.this, getString(R.string.host_setting_success));
                        applied_index = infrared_index;
                        is_infrared = infrared_index != 1;
                        switch (infrared_index) {
                            case 0:
                                //红外打开
                                ibtn_state_open.setImageResource(R.mipmap.host_setting_select_potion);
                                ibtn_state_close.setImageResource(R.mipmap.host_setting_deselect_posion);
                                ibtn_state_auto.setImageResource(R.mipmap.host_setting_deselect_posion);
                                ibtn_forced_white_light.setImageResource(R.mipmap.host_setting_deselect_posion);
                                break;
                            case 1:
                                //红外关闭
                                ibtn_state_open.setImageResource(R.mipmap.host_setting_deselect_posion);
                                ibtn_state_close.setImageResource(R.mipmap.host_setting_select_potion);
                                ibtn_state_auto.setImageResource(R.mipmap.host_setting_deselect_posion);
                                ibtn_forced_white_light.setImageResource(R.mipmap.host_setting_deselect_posion);
                                break;
                            case 2:
                                //红外智能
                                ibtn_state_open.setImageResource(R.mipmap.host_setting_deselect_posion);
                                ibtn_state_close.setImageResource(R.mipmap.host_setting_deselect_posion);
                                ibtn_state_auto.setImageResource(R.mipmap.host_setting_select_potion);
                                ibtn_forced_white_light.setImageResource(R.mipmap.host_setting_deselect_posion);
                                break;
                            case 3:
                                //强制白光
                                ibtn_state_open.setImageResource(R.mipmap.host_setting_deselect_posion);
                                ibtn_state_close.setImageResource(R.mipmap.host_setting_deselect_posion);
                                ibtn_state_auto.setImageResource(R.mipmap.host_setting_deselect_posion);
                                ibtn_forced_white_light.setImageResource(R.mipmap.host_setting_select_potion);
                                break;
                        }
                    } else {
                        infrared_index = applied_index;
                        IoCmd.showMesg(NightVisionModeActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
            }
        }
    };

    /**
     * Returns true only for online 2. Every other state returns false, after a toast for 1 and 0,
     * a password dialog for 3, and no feedback for other values such as 5.
     */
    public boolean checkHostState(Context context, final deviceBean host)
    {
        // 判断设备在线状态
        if(host.online == 2)   // 已连接
        {
            return  true;
        }
        else if(host.online == 1)   // 连接中
        {
            IoCmd.showMesg(context, context.getString(R.string.connstus_connecting));
            return false;
        }
        else if(host.online == 3)   // 密码错误
        {
            // The dialog's result arrives later through its buttons, so this call still returns
            // false at once.
            final DialogInputSomethingMesg dialogInputSomethingMesg  = new DialogInputSomethingMesg();
            dialogInputSomethingMesg.showDialog(context,getString(R.string.host_input_correct_pwd),getString(R.string.cancel) ,getString(R.string.ok)
                    ,new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogInputSomethingMesg.dismissDialog();
                        }
                    },new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogInputSomethingMesg.dismissDialog();

                            // The state is set to connecting before connect() is called, so taps
                            // made while it runs show the connecting toast. The new password is
                            // kept in the bean and is saved to the database only after a login
                            // reply of 0 (case 16).
                            host.online = 1;
                            host.pw = dialogInputSomethingMesg.getInputVal();
                            m_IpCamManager.connect(host.did,host.pw);
                        }
                    });
            return  false;
        }
        else if(host.online == 0)   // 连接断开
        {
            IoCmd.showMesg(context, context.getString(R.string.connstus_disconnect));
            return  false;
        }

        return  false;
    }
}

/*
 * Shows and changes one camera's motion-tracking switch over the P2P command channel. On resume
 * the screen registers itself as the callback target and, if the device is logged in, sends a
 * status query. The reply sets the switch, and after that each toggle sends a set command. Library
 * callbacks (onConnect, onCmdIn) wrap the device id and reply bytes in a Bundle and post them to
 * cmdhandler on the main looper, which keys on message.what. The same handler also tracks
 * connection and login state in the shared deviceBean objects and sends the login request once a
 * connection is up.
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
import android.widget.CompoundButton;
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
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;

public class MoveTrackerActivity extends AppCompatActivity implements IpCamInterFace {


    /**
     * One progress dialog is shared by the status load and the set command; each reply handler
     * dismisses it and sets it to null.
     */
    private ProgressDialogMesg progress_dialog = null;
    private TextView tv_title;
    private SwitchButton st_tracker;
    /**
     * 1 means tracking on and 0 means off; it starts from the intent extra and is overwritten by
     * the device's status reply and by each toggle.
     */
    private int trackerindex = 0;
    private String DID;
    private deviceBean deviceBean;
    private IpCamManager m_IpCamManager = null;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_tracker);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        if(intent != null){
            DID = intent.getStringExtra("did");
            trackerindex = intent.getIntExtra("trackerindex",0);
            // The device bean is looked up from HostFragment's host list by device id, so state
            // changes made here are seen by other screens holding the same bean.
            deviceBean = HostFragment.getHost(DID);
            m_IpCamManager=IpCamManager.getInstance();
            // Without the manager no command can be sent, so the screen closes before any view is
            // set up.
            if (m_IpCamManager == null) {
                IoCmd.showMesg(this, getString(R.string.init_fail));
                finish();
                return;
            }
        }
        initToolbar();
        st_tracker = (SwitchButton) findViewById(R.id.st_tracker);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Registering here, not in onCreate, means the callbacks are routed back to this screen
        // each time it returns to the foreground.
        m_IpCamManager.setIpCamInterFace(this);
        //获取当前功能设置情况
        if( (deviceBean!=null) && (deviceBean.online == 2 )){
            byte[] cmddata = IoCmd.SMsgIoctrlGetFlowMotionStatusReq.createBuff(deviceBean.ch);
            CMD_Head cmd_head = new CMD_Head(DID, 0, 33146, cmddata);
            m_IpCamManager.sendCmd(cmd_head);
            // A dialog from an earlier resume is dismissed before it is replaced, so repeated
            // resumes do not leave an orphaned dialog showing.
            if (progress_dialog != null) {
                progress_dialog.dismiss();
            }
            progress_dialog = new ProgressDialogMesg(MoveTrackerActivity.this, getString(R.string.dialog_loading), true);
            progress_dialog.show();
        }

    }

    private void initToolbar(){
            Toolbar toolbar = findViewById(R.id.toolbar);
            tv_title = findViewById(R.id.tv_title);
            tv_title.setText(getString(R.string.move_tracker));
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

    /**
     * Maps the switch state to 1 or 0, stores it in trackerindex and sends it as command 33148;
     * the non-cancelable dialog stays up until the 33149 reply dismisses it.
     */
    private void tracker(boolean switch_status) {
        progress_dialog=new ProgressDialogMesg(this, getString(R.string.dialog_setting), false);
        progress_dialog.show();
        trackerindex = switch_status?1:0;
        byte[] cmddata = IoCmd.SMsgIoctrlSetFlowMotionStatusReq.createBuff(trackerindex);
        CMD_Head cmd_head = new CMD_Head(DID, 0, 33148, cmddata);
        m_IpCamManager.sendCmd(cmd_head);
    }

    /**
     * Bound to the main looper so that the dialog, switch and toast updates run on the UI thread
     * whatever thread the library callbacks arrive on.
     */
    private Handler cmdhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            Bundle bundle = message.getData();
            byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            deviceBean host = HostFragment.getHost(did);
            // Messages for an unknown device or without an id are dropped before any case can
            // touch host.
            if ((host == null) || (did == null)) return;
            switch (message.what) {
                case 33147:
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // The status value is read from offset 0 of the reply to the 33146 query.
                    trackerindex = DataTransUtil.byteArrayToInt_Little(data,0);
                    // The listener is removed before setChecked so the programmatic change does
                    // not call tracker() and send a set command back to the device; it is attached
                    // again afterwards.
                    st_tracker.setOnCheckedChangeListener(null);
                    if(trackerindex==1) {
                        st_tracker.setChecked(true);
                    }else{
                        st_tracker.setChecked(false);
                    }
                    st_tracker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            tracker(isChecked);
                        }
                    });
                    break;
                case 33149:
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // A result of 0 means success; any other value shows the failure message.
                    int set_res = DataTransUtil.byteArrayToInt_Little(data,0);
                    if(set_res == 0){
                        IoCmd.showMesg(MoveTrackerActivity.this, getString(R.string.host_setting_success));
                    }else{
                        IoCmd.showMesg(MoveTrackerActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                case 0:
                    // The disconnect message and dialog dismissal apply only to this screen's
                    // device, but any device's bean is marked offline.
                    if( did.equals(DID) ){
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        IoCmd.showMesg(MoveTrackerActivity.this, getString(R.string.connstus_disconnect));
                    }
                    host.online = 0;
                    break;
                case 1:
                    host.online = 1;
                    break;
                // After the connection is up, the handler sends the login request (command 16)
                // with the password bytes, the isOversea setting cast to a byte and the auth id;
                // the reply comes back through onCmdIn as case 16.
                case 2:
                    // connected, login still pending
                    host.online = 1;
                    int isOversea = CommUtil.getValueForInt(MoveTrackerActivity.this,"isOversea");
                    CMD_Head cmd_head;
                    cmd_head = new CMD_Head(did, 0, 16, IoCmd.SLOGINReq.createBuff(host.pw.getBytes(),(byte)isOversea, host.authid));
                    m_IpCamManager.sendCmd(cmd_head);
                    Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
                    Log.i("aaaa", "dev login cmd sent, did:" + host.did + "--authid:"+host.authid);
                    break;
                case 16:
                    if( data == null ) return;
                    // The first reply byte is the login result: 0 is success, 3 leads to state 5
                    // with the maximum-connections message, and anything else is treated as a
                    // wrong password.
                    int login_res = data[0];
                    if(login_res == 0)
                    {
                        host.online = 2;
                        // iswrongpwd is set by an earlier rejected login, so a success now means
                        // the user entered a new password, and that password is written to the
                        // database.
                        if(host.iswrongpwd){
                            host.iswrongpwd = false;
                            //修改成功后输入正确密码,则修改数据库里的密码
                            DatabaseHelper.getInstance( MoveTrackerActivity.this ).editpwd(host.pw, host.id);
                        }
                        // Each length check keeps the index inside the reply; the flags are only
                        // ever set to true here, never cleared.
                        if(data.length > 11 && data[11]==1){
                            host.issupportmonthflag=true;
                        }
                        // Byte 8 is a bit mask: for example 0x05 (binary 0101) sets the plan flag
                        // from bit 0 and the ruler-view flag from bit 2, while bits 1 and 3 leave
                        // the reset and cloud-record flags as they were.
                        if(data.length > 8 && (data[8] & 0x0001) == 1){
                            host.issupportplanflag=true;
                        }
                        if(data.length > 8 && ((data[8] >> 1) & 0x0001) == 1){
                            host.isresetflag=true;
                        }
                        if(data.length > 8 && ((data[8] >> 2) & 0x0001) == 1){
                            host.isrulerviewflag=true;
                        }
                        if(data.length > 8 && ((data[8] >> 3) & 0x0001) == 1){
                            host.iscloudrecordflag=true;
                        }
                        if( did.equals(DID) ){
                            IoCmd.showMesg(MoveTrackerActivity.this, getString(R.string.connstus_connected));
                        }

                    }
                    else {
                        if(login_res == 3){
                            host.online = 5;
                        }
                        else {
                            // On a rejected password the device is disconnected and marked 3,
                            // which is the state where checkHostState asks for a new password.
                            host.iswrongpwd = true;
                            m_IpCamManager.disConnect(host.did);
                            host.online = 3;
                        }
                        if( did.equals(DID) ){
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            if (login_res == 3) {
                                IoCmd.showMesg(MoveTrackerActivity.this, getString(R.string.connstus_max_number));
                            } else {
                                IoCmd.showMesg(MoveTrackerActivity.this, getString(R.string.connstus_wrong_password));
                            }

                        }
                    }
                    break;
            }
        }
    };


    /**
     * Returns true only for state 2. For state 3 it shows a password dialog whose OK button stores
     * the entered value, marks the host as connecting (1) and reconnects with it. States 1 and 0
     * show a message, and any other value returns false without one.
     */
    public boolean checkHostState(Context context, final deviceBean host) {
        if (host.online == 2)  {
            return true;
        } else {
            if (host.online == 1) {
                IoCmd.showMesg(context, context.getString(R.string.connstus_connecting));
                return false;
            } else if (host.online == 3) {
                final DialogInputSomethingMesg dialogInputSomethingMesg = new DialogInputSomethingMesg();
                dialogInputSomethingMesg.showDialog(context, getString(R.string.host_input_correct_pwd),
                        getString(R.string.cancel), getString(R.string.ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogInputSomethingMesg.dismissDialog();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogInputSomethingMesg.dismissDialog();
                                host.online = 1;
                                host.pw = dialogInputSomethingMesg.getInputVal();
                                m_IpCamManager.connect(host.did, host.pw);
                            }
                        });
                return false;
            } else  if (host.online == 0) {
                IoCmd.showMesg(context, context.getString(R.string.connstus_disconnect));
                return false;
            }
            return false;
        }
    }

    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null) {
            String did = p2p_action_response.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            Message message = cmdhandler.obtainMessage();
            message.what = p2p_action_response.ret_Connect;
            message.setData(bundle);
            cmdhandler.sendMessage(message);
        }
    }

    /**
     * This screen does not react to LAN search, outgoing-command or video callbacks, so those
     * bodies are left empty.
     */
    @Override
    public void onLanSearch(ArrayList<LanSearchData> LanSearchResp) {

    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {
    }

    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null) {
            Ret_Cmd ret_cmdin = p2p_action_response.ret_CmdIn;
            byte[] resp_data = ret_cmdin.data;
            int[] cmd_id = ret_cmdin.ioCtrlType;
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
        return;
    }

}

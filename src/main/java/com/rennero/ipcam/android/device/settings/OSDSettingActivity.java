/*
 * Shows and edits a camera's on-screen display: a name of up to ten characters, a show flag, one
 * of three positions and one of three font sizes. onCreate looks up the device by the "_did" extra
 * and registers the activity as the IpCamManager listener. If the device is logged in, it also
 * sends a read request. Library callbacks become Messages that cmdhandler handles on the main
 * thread: it fills the form from the read reply, reports the save result and tracks connection and
 * login state on the deviceBean. positionIndex and fontSizeIndex are the selection state shared by
 * the pickers, the read reply and the save command.
 */
package com.rennero.ipcam.android.device.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.rennero.ipcam.android.adapters_new.DialogStringListMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.SelectDetailBean;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * @describe：OSD 设置页面
 */

public class OSDSettingActivity extends AppCompatActivity implements View.OnClickListener, IpCamInterFace {


    /****************************
     ************组件部分

     *****************************/
    private TextView tv_title;
    private RelativeLayout rl_osd_font_size;
    private RelativeLayout rl_osd_position;
    private TextView tv_osd_font_size;
    private TextView tv_osd_position;
    /**
     * Its checked state is sent as byte 1 or 0 on save, and it is set from byte 32 of the read
     * reply, checked only when that byte is exactly 1.
     */
    private SwitchButton st_show_osd;
    private EditText et_osd_name;
    private Button btn_save;

    /****************************
     ************数据部分

     *****************************/
    private String DID;
    /**
     * Shared manager instance obtained in onCreate; every command on this page goes through it,
     * and its callbacks reach this activity once setIpCamInterFace(this) has run.
     */
    private IpCamManager m_IpCamManager = null;
    /**
     * Device record from HostFragment; its online, pw and iswrongpwd fields are written here by
     * the login flow and by the password prompt in checkHostState.
     */
    private deviceBean deviceBean;

    /**
     * Loading dialog for an outstanding request; the reply, disconnect and login-failure branches
     * dismiss it and reset it to null, and their null checks keep a second dismiss from happening.
     */
    private ProgressDialogMesg progress_dialog = null;
    /**
     * Picker entries whose list index is the position code exchanged with the device: 0 bottom
     * left, 1 bottom right, 2 top right, matching the switch in the read-reply branch.
     */
    private ArrayList<SelectDetailBean> postionList = new ArrayList<>();
    /**
     * Current position code, 0 until the read reply sets it; a reply value outside 0 to 2 is kept
     * and sent back unchanged on save, but leaves no picker entry checked.
     */
    private int positionIndex;
    private ArrayList<SelectDetailBean> fontSizeList = new ArrayList<>();
    /**
     * Font-size code, handled the same way as positionIndex: 0 small, 1 medium, 2 large.
     */
    private int fontSizeIndex;

    /**
     * Last name sent by sendCmdChangOsd; it is only assigned there.
     */
    private String newname;
    /**
     * Sets up the page and sends the read request when the device is already logged in; otherwise
     * checkHostState tells the user why, and the form keeps its layout defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_osd_setting);
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            DID = extras.getString("_did");
        deviceBean = HostFragment.getHost(DID);
        m_IpCamManager = IpCamManager.getInstance();
        // Stops with a message when either the manager or the device record is missing, so none of
        // the later steps run with a null reference.
        if (m_IpCamManager == null ||deviceBean == null ) {
            IoCmd.showMesg(this, getString(R.string.init_fail));
            finish();
            return;
        }
        initToolbar();
        bindElement();
        // Both lists are filled before the listener is registered, so a reply handled later finds
        // all three entries when it marks them by index.
        initPositionDate();
        initFontSizeData();
        m_IpCamManager.setIpCamInterFace(this);

        // Only a logged-in device (online 2) gets the read request; the loading dialog stays up
        // until the read reply, a disconnect or a failed login closes it.
        if (deviceBean != null && checkHostState(this, deviceBean)) {
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
            progress_dialog.show();
            // Sends the OSD read request built by IoCmd under code 33334; the form is filled when
            // cmdhandler receives a 33335 message.
            byte[] cmddata = IoCmd.SMsgAVIoctrlGetOSDReq.parseContent();
            // 请求 OSD 设置
            CMD_Head cmd_head = new CMD_Head(DID, 0, 33334, cmddata);
            m_IpCamManager.sendCmd(cmd_head);
        }
    }


    /**
     * Drops queued handler messages so late replies do not touch the views or dialogs of a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        cmdhandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 初始化图标栏
     */
    private void initToolbar() {
        // The title is shown in the custom tv_title view, so the toolbar's own title is cleared;
        // the back arrow just finishes the activity.
        Toolbar mToolBar = findViewById(R.id.toolbar);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.host_setting_osd_setting);
        mToolBar.setTitle("");
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationIcon(R.mipmap.ibtn_back_title);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OSDSettingActivity.this.finish();
            }
        });

    }

    /**
     * 绑定组件
     */
    private void bindElement() {
        // The two rows and the save button route to onClick; the text field and switch are only
        // read at save time and written by the read reply.
        et_osd_name = findViewById(R.id.et_osd_name);
        st_show_osd = findViewById(R.id.st_show_osd);
        rl_osd_position = findViewById(R.id.rl_osd_position);
        rl_osd_position.setOnClickListener(this);
        tv_osd_position = findViewById(R.id.tv_osd_position);
        rl_osd_font_size = findViewById(R.id.rl_osd_font_size);
        rl_osd_font_size.setOnClickListener(this);
        tv_osd_font_size = findViewById(R.id.tv_osd_font_size);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
    }

    /**
     * 初始化OSD 位置
     * */
    private void initPositionDate() {
        // Order matters: each entry's index is the position code, so a device value of 0 is shown
        // as bottom left.
        SelectDetailBean bean01 = new SelectDetailBean();
        bean01.setDes(getString(R.string.osd_setting_osd_position_bottom_left));
        bean01.setIsCheck(false);
        SelectDetailBean bean02 = new SelectDetailBean();
        bean02.setDes(getString(R.string.osd_setting_osd_position_bottom_right));
        bean02.setIsCheck(false);
        SelectDetailBean bean03 = new SelectDetailBean();
        bean03.setDes(getString(R.string.osd_setting_osd_position_top_right));
        bean03.setIsCheck(false);
        postionList.add(bean01);
        postionList.add(bean02);
        postionList.add(bean03);
    }

    /**
     * 初始化字体大小
     * */
    private void initFontSizeData() {
        // Order matters here too: index 0, 1 and 2 are the small, medium and large font codes.
        SelectDetailBean bean01 = new SelectDetailBean();
        bean01.setDes(getString(R.string.osd_setting_osd_font_size_small));
        bean01.setIsCheck(false);
        SelectDetailBean bean02 = new SelectDetailBean();
        bean02.setDes(getString(R.string.osd_setting_osd_font_size_medium));
        bean02.setIsCheck(false);
        SelectDetailBean bean03 = new SelectDetailBean();
        bean03.setDes(getString(R.string.osd_setting_osd_font_size_large));
        bean03.setIsCheck(false);

        fontSizeList.add(bean01);
        fontSizeList.add(bean02);
        fontSizeList.add(bean03);
    }


    /**
     * Row clicks open a bottom picker bound to the matching list, and the save button sends the
     * form; a pick only changes local state, and nothing reaches the device until save.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_osd_position:
                // buyService gets the chosen entry and its index. It ignores the pick when the
                // device is not logged in or the index is unchanged. Otherwise it stores the
                // index, updates the label and re-marks the list by matching descriptions.
                DialogStringListMesg dialogStringListMesg = new DialogStringListMesg() {
                    @Override
                    public void buyService(SelectDetailBean bean, int postion) {
                        if(checkHostState(OSDSettingActivity.this,deviceBean)) {
                            if (postion == positionIndex) {
                                return;
                            }
                            positionIndex = postion;
                            tv_osd_position.setText(postionList.get(positionIndex).getDes());
                            for (SelectDetailBean bean1 : postionList) {
                                if (bean1.getDes().equals(bean.getDes())) {
                                    bean1.setIsCheck(true);
                                } else {
                                    bean1.setIsCheck(false);
                                }
                            }
                        }
                    }
                };
                // Resets the check flags from positionIndex so the dialog opens with the stored
                // choice marked; for example, index 2 marks only top right.
                for (int i = 0; i < postionList.size(); i++) {
                    postionList.get(i).setIsCheck(i == positionIndex);
                }
                dialogStringListMesg.setCurindex(positionIndex, 0);
                dialogStringListMesg.setDialogPositionAndAnimation(Gravity.BOTTOM, R.style.BottomSlideAnimation);
                dialogStringListMesg.setDialogWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                dialogStringListMesg.showDialog(this, postionList, 2);


                break;
            case R.id.rl_osd_font_size:


                // Same flow as the position picker, applied to fontSizeIndex, fontSizeList and the
                // font-size label.
                DialogStringListMesg dialogFontSize = new DialogStringListMesg() {
                    @Override
                    public void buyService(SelectDetailBean bean, int postion) {
                        if(checkHostState(OSDSettingActivity.this,deviceBean)) {
                            if (postion == fontSizeIndex) {
                                return;
                            }
                            fontSizeIndex = postion;
                            tv_osd_font_size.setText(fontSizeList.get(fontSizeIndex).getDes());
                            for (SelectDetailBean bean1 : fontSizeList) {
                                if (bean1.getDes().equals(bean.getDes())) {
                                    bean1.setIsCheck(true);
                                } else {
                                    bean1.setIsCheck(false);
                                }
                            }
                        }
                    }
                };
                for (int i = 0; i < fontSizeList.size(); i++) {
                    fontSizeList.get(i).setIsCheck(i == fontSizeIndex);
                }
                dialogFontSize.setCurindex(fontSizeIndex, 0);


                dialogFontSize.setDialogPositionAndAnimation(Gravity.BOTTOM, R.style.BottomSlideAnimation);
                dialogFontSize.setDialogWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                dialogFontSize.showDialog(this, fontSizeList, 2);
                break;
            case R.id.btn_save:

                sendCmdChangOsd();

                break;
        }
    }

    /**
     * Validates the name, then sends one save command carrying all four fields together; the
     * result arrives as a 33337 message whose first byte is 0 on success.
     */
    private void sendCmdChangOsd() {
        if (checkHostState(this, deviceBean)) {
            String osdName = et_osd_name.getText().toString();
            // An invalid name stops here, before the loading dialog is shown; for example, "Cam
            // 01" fails because of the space.
            if(!isValidOsdName(osdName)){
                IoCmd.showMesg(this, getString(R.string.osd_setting_osd_name_valid));
                return;
            }
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
            progress_dialog.show();


            try {

                newname = osdName;
                // UTF-8 gives one byte per ASCII letter or digit and three per Chinese character,
                // so a ten-character Chinese name is 30 bytes; the read reply reserves 32 bytes
                // for the name.
                byte[] buffer = newname.getBytes("UTF-8");
                // The switch becomes 1 or 0, and the indexes are cast to bytes, so codes 0 to 2
                // pass through unchanged.
                byte[] cmddata =  IoCmd.SMsgAVIoctrlSetOSDNameReq.parseContent(buffer,(byte)(st_show_osd.isChecked()? 0x01: 0x00),(byte)positionIndex,(byte)fontSizeIndex);
                // 保存 OSD 设置
                CMD_Head cmd_head = new CMD_Head(DID, 0, 33336, cmddata);
                m_IpCamManager.sendCmd(cmd_head);

            } catch (UnsupportedEncodingException e) {
                // The Java platform must support UTF-8, so this branch is not expected to run.
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts 1 to 10 characters, each a CJK ideograph from U+4E00 to U+9FA5, an ASCII letter or a
     * digit; "Cam01" passes, while an empty string, "Cam_01" or an eleven-character name fail.
     */
    private boolean isValidOsdName(String osdName){
        if(osdName==null||TextUtils.isEmpty(osdName)){
            return false;
        }
        String regex="^[\\u4e00-\\u9fa5a-zA-Z0-9]{1,10}$";
        return osdName.matches(regex);
    }

    /**
     * Returns true only when online is 2. Every other value returns false after telling the user
     * why: a connecting message for 1, a disconnected message for 0 and a password prompt for 3.
     * Other values, such as 5, give no message.
     */
    public boolean checkHostState(final Context context, final deviceBean host) {

        if (host.online == 2) {
            return true;
        } else if (host.online == 1) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_connecting));
        } else if (host.online == 3) {
            // OK stores the typed password on the record, marks it connecting and starts a new
            // connection; the login then continues through cmdhandler cases 2 and 16.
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
                            host.online = 1;
                            host.pw = dialogInputSomethingMesg.getInputVal();
                            m_IpCamManager.connect(host.did, host.pw);
                        }
                    });


        } else if (host.online == 0) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_disconnect));
        }
        return false;
    }


    /**
     * Forwards a connection-state change to cmdhandler, with what set to the state; a zeroed
     * four-byte resp is attached so the handler's null check lets the message through.
     */
    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null) {
            String did = p2p_action_response.did;
            int connectState = p2p_action_response.ret_Connect;
            //发送数据
            Bundle bd = new Bundle();
            bd.putString("did", did);
            byte[] resp = new byte[4];
            bd.putByteArray("resp", resp);
            Message msg = cmdhandler.obtainMessage();
            msg.what = connectState;
            msg.setData(bd);
            cmdhandler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {

    }

    /**
     * Forwards a device reply with its raw payload to cmdhandler, keyed by the first command type.
     * Connection states from onConnect share the same switch, so states 0, 1 and 2 must stay
     * distinct from command codes 16, 33335 and 33337.
     */
    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null) {
            Ret_Cmd ret_cmd = p2p_action_response.ret_CmdIn;
            byte[] resp_data = ret_cmd.data;
            int[] cmd_id = ret_cmd.ioCtrlType;
            String did = p2p_action_response.did;
            //发送数据
            Bundle bd = new Bundle();
            bd.putString("did", did);
            bd.putByteArray("resp", resp_data);
            Message msg = cmdhandler.obtainMessage();
            msg.what = cmd_id[0];
            msg.setData(bd);
            cmdhandler.sendMessage(msg);
        }
    }

    @Override
    public void onVideo(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {

    }

    /**
     * Bound to the main looper so library callbacks update views on the UI thread. The disconnect
     * and login branches compare did with DID before showing messages; the read-reply and
     * save-result branches do not compare did.
     */
    private Handler cmdhandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            byte[] resp = bd.getByteArray("resp");
            String did = bd.getString("did");
            // Messages without a payload or device id are dropped, and so are ids that
            // HostFragment no longer knows.
            if (resp != null && did != null) {
                deviceBean host = HostFragment.getHost(did);
                if (host == null) {
                    return;
                }
                switch (msg.what) {
                    // Disconnect marks the record offline for any device, but the dialog and
                    // message are handled only for this page's device.
                    case 0:
                        Log.i("aaaa", "---DEV_DISCONNECT---");
                        if (did.equals(DID)) {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            IoCmd.showMesg(OSDSettingActivity.this, getString(R.string.connstus_disconnect));
                        }
                        host.online = 0;
                        break;
                    case 1:

                        Log.i("aaaa", "---DEV_CONNECTING---");
                        host.online = 1;
                        break;
                    // Once the transport connects, online stays at 1 until the login reply, and a
                    // login command (code 16) is sent with the stored password, the isOversea
                    // preference and the authid.
                    case 2:
                        Log.i("aaaa", "---DEV_CONNECTED---");
                        host.online = 1;
                        //连接成功   发送登录命令
                        int isOversea = CommUtil.getValueForInt(OSDSettingActivity.this, "isOversea");
                        CMD_Head cmd_head = new CMD_Head(did, 0, 16, IoCmd.SLOGINReq.createBuff(host.pw.getBytes(), (byte) isOversea, host.authid));
                        m_IpCamManager.sendCmd(cmd_head);
                        Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
                        Log.i("aaaa", "dev login cmd sent, did:" + host.did + "--authid:" + host.authid);

                        break;
                    // Login reply byte 0 decides the outcome. A 0 sets online to 2 and saves a
                    // password fixed through the prompt to the database. A 3 sets online to 5 with
                    // the too-many-users message. Any other value marks a wrong password,
                    // disconnects and sets online to 3, so checkHostState prompts for a new one.
                    case 16:
                        int login_res = resp[0];
                        if (login_res == 0) {
                            //设备验证密码成功
                            host.online = 2;
                            if (host.iswrongpwd) {
                                host.iswrongpwd = false;
                                DatabaseHelper.getInstance(OSDSettingActivity.this).editpwd(host.pw, host.id);
                            }
                            if (did.equals(DID)) {
                                IoCmd.showMesg(OSDSettingActivity.this, getString(R.string.connstus_connected));
                            }
                        } else {
                            if (login_res == 3) {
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
                                    IoCmd.showMesg(OSDSettingActivity.this, getString(R.string.connstus_max_number));
                                } else {
                                    IoCmd.showMesg(OSDSettingActivity.this, getString(R.string.connstus_wrong_password));
                                }
                            }
                        }

                        break;
                    // OSD read reply layout: bytes 0 to 31 hold the name, byte 32 the show flag,
                    // byte 33 the position code and byte 34 the font code.
                    case 33335:

                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        String name = IoCmd.getString4(Arrays.copyOfRange(resp, 0, 32));
                        // The 0xFF mask turns a signed byte into 0 to 255; for example, byte -1
                        // becomes 255 rather than -1.
                        int isshowOSD = 0xFF & resp[32];
                        positionIndex = 0xFF & resp[33];
                        fontSizeIndex = 0xFF & resp[34];
                        Log.i("aaaa","osd name:"+name+"--isshowOSD:"+isshowOSD+ "--positionIndex:"+positionIndex+"--fontSizeIndex:"+fontSizeIndex);
                        et_osd_name.setText(name);
                        if(isshowOSD==1){
                            st_show_osd.setChecked(true);
                        }else{
                            st_show_osd.setChecked(false);
                        }
                        // Codes outside 0 to 2 fall to the empty default and leave the label as it
                        // was.
                        switch (positionIndex){
                            case 0:
                                tv_osd_position.setText(R.string.osd_setting_osd_position_bottom_left);
                                break;
                            case 1:
                                tv_osd_position.setText(R.string. osd_setting_osd_position_bottom_right);
                                break;
                            case 2:
                                tv_osd_position.setText(R.string. osd_setting_osd_position_top_right);
                                break;
                            default:
                        }
                        // Marks the picker entry matching the received code, so the next picker
                        // opens on the device's current value.
                        for (int i = 0; i < postionList.size(); i++) {
                            postionList.get(i).setIsCheck(i == positionIndex);
                        }
                        switch (fontSizeIndex){
                            case 0:
                                tv_osd_font_size.setText(R.string.osd_setting_osd_font_size_small);
                                break;
                            case 1:
                                tv_osd_font_size.setText(R.string.osd_setting_osd_font_size_medium);
                                break;
                            case 2:
                                tv_osd_font_size.setText(R.string.osd_setting_osd_font_size_large);
                                break;
                            default:
                        }
                        for (int i = 0; i < fontSizeList.size(); i++) {
                            fontSizeList.get(i).setIsCheck(i == fontSizeIndex);
                        }

                        break;
                    // Save result: a first byte of 0 is reported as success, and any other value
                    // as failure.
                    case 33337:

                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }

                        if(resp[0] ==0){

                            IoCmd.showMesg(OSDSettingActivity.this, getString(R.string.host_setting_success));

                        }else{
                            IoCmd.showMesg(OSDSettingActivity.this, getString(R.string.host_setting_fail));
                        }
                        break;

                    default:
                        break;
                }
            }

        }

    };
}

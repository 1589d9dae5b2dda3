/*
 * Shows the Wi-Fi networks a camera can see and lets the user send it the name and password of
 * one, over the P2P link that IpCamManager provides. onCreate connects to the device if needed and
 * asks for the network list. The IpCamInterFace callbacks onConnect and onCmdIn wrap each event in
 * a Message for cmdhandler on the main looper, which switches on the connection result or command
 * type and updates the shared host bean, the list and the views. When opened with the "_ap" extra,
 * a login is followed by a time-zone command and then the list request. A successful set then
 * opens ApConnectSetActivity, and its OK result is passed back to this activity's caller.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.adapters_new.WifiSettingAdapter;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DataTransUtil;
import com.rennero.ipcam.android.device.adddevice.ApConnectSetActivity;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.List;

/**
 * Implements IpCamInterFace so the manager's connect and command callbacks reach this screen, and
 * View.OnClickListener for the refresh button; it registers itself with setIpCamInterFace in
 * onCreate and again in onResume.
 */
public class WifiSettingActivity extends AppCompatActivity implements IpCamInterFace, View.OnClickListener {
    private ListView lv_wifi;
    private TextView tv_tip;
    private WifiSettingAdapter adapter;
    private TextView tv_title;
    //all data members
    private String DID;
    /**
     * Host entry returned by HostFragment.getHost; cmdhandler looks hosts up by did and writes
     * online, the password state and the capability flags straight into these same objects.
     */
    private deviceBean deviceBean;
    private IpCamManager m_IpCamManager = null;
    /**
     * Backing list of the adapter; it holds the networks that are not the current one, which is
     * kept in connect_wifiAp and drawn in the separate top row instead.
     */
    private List<IoCmd.SWifiAp> list = new ArrayList<>();
    /**
     * Nulled after every dismiss, so later code can test it for null to know whether a wait dialog
     * is still showing.
     */
    private ProgressDialogMesg progress_dialog = null;
    /**
     * Set from the "_ap" extra; it picks the title, what follows a login reply, and what follows a
     * successful Wi-Fi set.
     */
    private boolean isfromap = false;
    /**
     * True only when onCreate had to create the P2P api for this device; back() then removes the
     * host and the api again, but only if isfromap is also set.
     */
    private boolean isnewdev = false;

    private TextView tv_collected_text;
    private TextView tv_wifi_name;
    private ImageView iv_wifi_signle;
    private TextView tv_wifi_line;
    private ImageView iv_wifi_lock;
    private TextView tv_wifi_text;
    private RelativeLayout rl_wifi_item;

    /**
     * Either the entry the list reply marked with status 1 or 3, or the entry the user last
     * tapped; updateWifiDisplay draws it in the top row.
     */
    private IoCmd.SWifiAp connect_wifiAp;
    private ImageButton ibtn_refresh_network;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_setting);
        // Keeps the screen on while the dialogs wait for the camera to answer.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CommUtil.setStatusBarTransparent(this);
        m_IpCamManager = IpCamManager.getInstance();
        // Without a manager no command can be sent, so the screen closes and returns before
        // anything touches the null reference.
        if (m_IpCamManager == null) {
            IoCmd.showMesg(this, getString(R.string.init_fail));
            this.finish();
            return;
        }
        DID = getIntent().getStringExtra("_did");
        isfromap = getIntent().getBooleanExtra("_ap", false);
        Log.i("aaaa", "did:" + DID + "isfromap:" + isfromap);
        // The host supplies the password for connect and the online state that decides which
        // branch runs below; with no host the screen cannot work and closes.
        deviceBean = HostFragment.getHost(DID);
        if (deviceBean == null) {
            finish();
            return;
        }
        // No api exists yet for this did: create one, connect with the stored password and mark
        // isnewdev so back() can tear it down.
        if (m_IpCamManager.getP2pApi(DID) == null) {
            m_IpCamManager.setIpCamInterFace(this);
            m_IpCamManager.initP2PApi(DID);
            m_IpCamManager.connect(DID, deviceBean.pw);
            isnewdev = true;
        } else {
            // Online value 3 goes with the wrong-password message in cmdhandler; in AP mode an
            // existing api is asked to connect again with the stored password.
            if (deviceBean.online == 3 && isfromap) {
                m_IpCamManager.setIpCamInterFace(this);
                m_IpCamManager.connect(DID, deviceBean.pw);
            }
        }

        bindElement();

        // Registers this activity on every path, including when an api already existed and neither
        // branch above registered it.
        m_IpCamManager.setIpCamInterFace(this);
        // Online value 2 means already logged in, so the list request is sent right away; the
        // reply is parsed in cmdhandler case 833 and dismisses this dialog.
        if (deviceBean != null && deviceBean.online == 2) {
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false, 30);
            progress_dialog.show();
            byte[] cmddata = IoCmd.SMsgAVIoctrlListWifiApReq.parseContent();
            CMD_Head cmd_head = new CMD_Head(DID, 0, 832, cmddata);
            m_IpCamManager.sendCmd(cmd_head);
            Log.i("aaaa", "IOTYPE_USER_IPCAM_LISTWIFIAP_REQ");
        } else if (isfromap) {
            if (deviceBean != null && deviceBean.online == 3) {
                m_IpCamManager.connect(deviceBean.did, deviceBean.pw);
            }
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false, 30);
            progress_dialog.show();
        }


        // Routes the system back gesture through back(), the same path as the toolbar arrow.
        setupBackInterceptor();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on return to this screen, so callbacks keep arriving here after another
        // screen has been in front.
        m_IpCamManager.setIpCamInterFace(this);
    }

    private void setupBackInterceptor(){
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                back();
            }
        });
    }

    /**
     * In AP mode with an api created by this screen, the host is dropped from
     * HostFragment.mHostDatas and the link is closed and removed before finishing; in every other
     * case it only finishes.
     */
    private void back() {
        if (isfromap && isnewdev) {
            HostFragment.mHostDatas.remove(deviceBean);
            m_IpCamManager.disConnect(DID);
            m_IpCamManager.removeApi(DID);
        }
        finish();
    }


    private void bindElement() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        tv_title = (TextView) findViewById(R.id.tv_title);
        // The title tells AP setup apart from changing the Wi-Fi of a device already added.
        if (isfromap) {
            tv_title.setText(R.string.wifi_ap_mode);
        } else {
            tv_title.setText(R.string.host_setting_wifi);
        }
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });


        // The top row and its labels stay hidden until updateWifiDisplay has a current network to
        // show.
        tv_collected_text = (TextView) findViewById(R.id.tv_collected_text);
        tv_collected_text.setVisibility(View.INVISIBLE);
        tv_wifi_text = (TextView) findViewById(R.id.tv_wifi_text);
        tv_wifi_text.setVisibility(View.INVISIBLE);

        rl_wifi_item = (RelativeLayout) findViewById(R.id.rl_wifi_item);
        rl_wifi_item.setBackgroundResource(R.drawable.volume_setting_bg);
        rl_wifi_item.setVisibility(View.INVISIBLE);
        tv_wifi_name = (TextView) findViewById(R.id.tv_wifi_name);
        iv_wifi_signle = (ImageView) findViewById(R.id.iv_wifi_signle);
        tv_wifi_line = (TextView) findViewById(R.id.tv_wifi_line);
        iv_wifi_lock = (ImageView) findViewById(R.id.iv_wifi_lock);
        tv_wifi_line.setVisibility(View.INVISIBLE);

        lv_wifi = (ListView) findViewById(R.id.lv_wifi);

        ibtn_refresh_network = (ImageButton) findViewById(R.id.ibtn_refresh_network);
        // Clicks on the refresh button go to this activity's onClick, which repeats the list
        // request.
        ibtn_refresh_network.setOnClickListener(WifiSettingActivity.this);
        //show hint
        tv_tip = (TextView) findViewById(R.id.tv_tip);

        //list
        adapter = new WifiSettingAdapter(WifiSettingActivity.this, list);
        lv_wifi.setAdapter(adapter);
        // A tap goes ahead only when checkHostState returns true (online 2); otherwise that method
        // shows a status message or a password dialog and nothing is sent.
        lv_wifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (checkHostState(WifiSettingActivity.this, deviceBean)) {
                    // The tapped object itself is stored, so the 835 handler can find this exact
                    // entry in list by reference.
                    connect_wifiAp = list.get(position);
                    final DialogInputSomethingMesg dialogInputSomethingMesg = new DialogInputSomethingMesg();
                    dialogInputSomethingMesg.showDialog2(WifiSettingActivity.this, getString(R.string.wifi_setting_connet_wifi)
                                    + "\n"
                                    + IoCmd.getString4(connect_wifiAp.ssid), getString(R.string.cancel),
                            getString(R.string.ok),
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
                                    // The typed password is sent as UTF-8 bytes, together with the
                                    // ssid, mode and enctype copied from the tapped entry.
                                    String pwd = dialogInputSomethingMesg.getInputVal();
                                    progress_dialog = new ProgressDialogMesg(WifiSettingActivity.this, getString(R.string.dialog_loading), false, 30);
                                    progress_dialog.show();
                                    try {
                                        byte[] cmddata = IoCmd.SMsgAVIoctrlSetWifiReq.parseContent(connect_wifiAp.ssid, pwd.getBytes("utf-8"), connect_wifiAp.mode, connect_wifiAp.enctype);
                                        // The result of this command is read by cmdhandler case
                                        // 835, which also dismisses the dialog shown just above.
                                        CMD_Head cmd_head = new CMD_Head(DID, 0, 834, cmddata);
                                        m_IpCamManager.sendCmd(cmd_head);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The third listener hands this activity to hidepwd.
                                    dialogInputSomethingMesg.hidepwd(WifiSettingActivity.this);

                                }
                            }
                    );
                }

            }
        });
    }

    /**
     * Fills the top row from connect_wifiAp when there is one, and always refreshes the adapter.
     * Example: enctype 0 or 1 hides the lock icon, and signal 50 falls in the 34 to 66 band and
     * gets wifi_signle_2.
     */
    private void updateWifiDisplay() {
        if (connect_wifiAp != null) {
            rl_wifi_item.setVisibility(View.VISIBLE);
            tv_collected_text.setVisibility(View.VISIBLE);
            tv_wifi_text.setVisibility(View.VISIBLE);
            tv_wifi_name.setText(IoCmd.getString4(connect_wifiAp.ssid));
            if (connect_wifiAp.enctype < 2) {
                iv_wifi_lock.setVisibility(View.INVISIBLE);
            } else {
                iv_wifi_lock.setVisibility(View.VISIBLE);
            }
            // Signal bands: 0, 1 to 33, 34 to 66, and 67 or more; a negative value matches no
            // branch, so the icon keeps whatever it showed before.
            if (connect_wifiAp.signal == 0) {
                iv_wifi_signle.setImageResource(R.mipmap.wifi_signle_0);
            } else if (connect_wifiAp.signal > 0 && connect_wifiAp.signal < 34) {
                iv_wifi_signle.setImageResource(R.mipmap.wifi_signle_1);
            } else if (connect_wifiAp.signal >= 34 && connect_wifiAp.signal < 67) {
                iv_wifi_signle.setImageResource(R.mipmap.wifi_signle_2);
            } else if (connect_wifiAp.signal >= 67) {
                iv_wifi_signle.setImageResource(R.mipmap.wifi_signle_3);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 matches the startActivityForResult in case 835; on OK the result data is
        // passed on unchanged to this screen's caller and the screen closes, and any other result
        // is ignored.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            Log.i("aaaa", "WifiSettingActivity onActivityResult data:" + data);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Runs on the main looper so that the handling of callback events can touch views. Every
     * message carries the event in what and the device id and payload under "did" and "resp" in
     * its bundle.
     */
    private Handler cmdhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] resp_data = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            final deviceBean host = HostFragment.getHost(did);
            // Events for devices that HostFragment does not know, or that carry no did, are
            // dropped before any state changes.
            if (host == null || did == null) {
                return;
            }
            Log.i("aaaa", "cmdhandler id:" + msg.what);

            switch (msg.what) {
                // Cases 0 to 3 are connect results posted by onConnect. Case 0 marks any host
                // offline, but ends the dialog and shows the message only for this screen's
                // device.
                case 0:
                    if (did.equals(DID)) {
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        IoCmd.showMesg(WifiSettingActivity.this,
                                getString(R.string.connstus_disconnect));
                    }
                    host.online = 0;
                    break;
                // Online value 1 is the state that checkHostState reports as connecting.
                case 1:
                    host.online = 1;
                    break;
                case 2:
                    // For P2P type 1 the link alone is not enough: a login command 16 is sent with
                    // the password, the isOversea byte and authid, and the host stays at 1 until
                    // case 16 gets the reply. Other types count as logged in at once.
                    if (m_IpCamManager.getP2PTypeByID(did) == 1) {
                        host.online = 1;
                        int is_oversea = CommUtil.getValueForInt(WifiSettingActivity.this, "isOversea");
                        CMD_Head cmd_head = new CMD_Head(
                                did,
                                0,
                                16,
                                IoCmd.SLOGINReq.createBuff(
                                        host.pw.getBytes(),
                                        (byte) is_oversea,
                                        host.authid
                                )
                        );
                        m_IpCamManager.sendCmd(cmd_head);
                        Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
                        Log.i("aaaa", "dev login cmd sent, did:" + host.did + "--authid:" + host.authid);
                    } else {
                        if (did.equals(DID) && progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                            IoCmd.showMesg(WifiSettingActivity.this,
                                    getString(R.string.connstus_connected));
                        }
                        host.online = 2;
                    }


                    break;
                case 3:
                    // Wrong password: the state is stored for any host, but the message is shown
                    // only for this screen's device.
                    host.online = 3;
                    if (did.equals(DID)) {
                        IoCmd.showMesg(WifiSettingActivity.this,
                                getString(R.string.connstus_wrong_password));
                    }

                    break;

                case 16:
                    //接收IO事件
                    byte[] receive_data = resp_data;
                    if (receive_data == null) {
                        return;
                    }
                    // Byte 0 of the login reply is the result; 0 is success, and 3 goes with the
                    // max-number message further down.
                    int login_res = receive_data[0];
                    Log.i("aaaa", "IOCTRL_DEV_LOGIN resp:" + login_res);
                    if (login_res == 0) {
                        host.online = 2;
                        // Capability bits are read only when the reply is longer than 8 bytes,
                        // from bytes 1, 2 and 8. Example: byte 1 equal to 0x05 sets
                        // issupportaicardetectflag (0x1) and issupportaimaskdetectflag (0x4).
                        if (receive_data.length > 8) {
                            if ((receive_data[1] & 0x1) == 0x1) {
                                host.issupportaicardetectflag = true;
                            }
                            if ((receive_data[1] & 0x2) == 0x2) {
                                host.issupportaifireandsmokedetectflag = true;
                            }
                            if ((receive_data[1] & 0x4) == 0x4) {
                                host.issupportaimaskdetectflag = true;
                            }
                            if ((receive_data[1] & 0x8) == 0x8) {
                                host.issupportaipersondetectflag = true;
                            }
                            if ((receive_data[1] & 0x10) == 0x10) {
                                host.issupportaipetrecognizeflag = true;
                            }
                            if ((receive_data[1] & 0x20) == 0x20) {
                                host.issupportaipackagedetectflag = true;
                            }
                            if ((receive_data[1] & 0x40) == 0x40) {
                                host.issupportaibirdrecognizeflag = true;
                            }
                            if ((receive_data[1] & 0x80) == 0x80) {
                                host.issupportaiebikedetectflag = true;
                            }
                            if ((receive_data[2] & 0x1) == 0x1) {
                                host.issupportaiwildliferecognizeflag = true;
                            }
                            if ((receive_data[8] & 0x1) == 0x1) {
                                host.issupportplanflag = true;
                            }
                            if ((receive_data[8] & 0x2) == 0x2) {
                                host.isresetflag = true;
                            }
                            if ((receive_data[8] & 0x4) == 0x4) {
                                host.isrulerviewflag = true;
                            }
                            if ((receive_data[8] & 0x8) == 0x8) {
                                host.iscloudrecordflag = true;
                            }
                            if ((receive_data[8] & 0x10) == 0x10) {
                                host.issupportprivacymodeflag = true;
                            }
                            if ((receive_data[8] & 0x20) == 0x20) {
                                host.issupportptzflag = true;
                            }
                            if ((receive_data[8] & 0x40) == 0x40) {
                                host.issupportledstatusmodeflag = true;
                            }
                            if ((receive_data[8] & 0x80) == 0x80) {
                                host.issupportpeopletrackflag = true;
                            }

                            // Byte 9 is read only when the reply has at least 10 bytes, so a
                            // 9-byte reply stops after byte 8.
                            if (receive_data.length > 9) {
                            if ((receive_data[9] & 0x1) == 0x1) {
                                host.issupportvideoeffectflag = true;
                            }
                            if ((receive_data[9] & 0x2) == 0x2) {
                                host.issupportmanualalarmflag = true;
                            }
                            if ((receive_data[9] & 0x4) == 0x4) {
                                host.issupportpresetflag = true;
                            }
                            if ((receive_data[9] & 0x8) == 0x8) {
                                host.issupport4G = true;
                            }
                            if ((receive_data[9] & 0x10) == 0x10) {
                                host.issupportsounddetectflag = true;
                            }
                            if ((receive_data[9] & 0x20) == 0x20) {
                                host.issupportflipmirrorflag = false;
                            }
                            if ((receive_data[9] & 0x40) == 0x40) {
                                host.issupporth265cloudvideoflag = true;
                            }
                            if ((receive_data[9] & 0x80) == 0x80) {
                                host.issupportrecordtimesetflag = true;
                            }
                            }
                            // Byte 10 needs at least 11 bytes and is checked apart from byte 9.
                            if (receive_data.length > 10) {
                            if ((receive_data[10] & 0x1) == 0x1) {
                                host.issupportpowerStatusflag = true;
                            }
                            if ((receive_data[10] & 0x2) == 0x2) {
                                host.issupporthumandetectflag = true;
                            }
                            if ((receive_data[10] & 0x4) == 0x4) {
                                host.issupportMicflag = true;
                            }
                            if ((receive_data[10] & 0x8) == 0x8) {
                                host.issupportDoubleLight = true;
                            }
                            if ((receive_data[10] & 0x10) == 0x10) {
                                host.issupportspeedplayback = true;
                            }
                            if ((receive_data[10] & 0x20) == 0x20) {
                                host.issupportforcewhitelight = true;
                            }
                            if ((receive_data[10] & 0x40) == 0x40) {
                                host.issupportOSD = true;
                            }
                            if ((receive_data[10] & 0x80) == 0x80) {
                                host.issupporthumanframeflag = true;
                            }
                            }
                        }
                        // Only the device of this screen gets the follow-up steps; for any other
                        // device a pending password change is saved.
                        if (did.equals(DID)) {
                            if (isfromap) {
                                // The zone is the phone's own, in whole hours, with the minutes
                                // left over in the last field. The same moment is sent twice: as
                                // local text in "yyyy-MM-dd;HH:mm:ss" form and as epoch seconds,
                                // e.g. 1234567890123 ms becomes 1234567890.
                                int timeZone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
                                Date cur_date = new Date();//获取当前时间
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd;HH:mm:ss");
                                String str_date = formatter.format(cur_date);//格式化日期
                                long utc_time = cur_date.getTime();
                                Log.i("aaaa", "set timestr:" + str_date + "--utctime:" + utc_time + "--zone:" + timeZone);
                                try {
                                    // Example of the zone fields: an offset of minus 3:30 gives -3
                                    // hours from integer division, and the minutes field is
                                    // abs(-210 % 60) = 30.
                                    byte[] cmddata = IoCmd.SMsgAVIoctrlTimeZoneExt.parseContent(
                                            276,
                                            0,
                                            timeZone,
                                            str_date.getBytes("utf-8"),
                                            utc_time / 1000,
                                            Math.abs(TimeZone.getDefault().getOffset(utc_time) / 60000 % 60)
                                    );
                                    // The time-zone command goes out before the list request;
                                    // cmdhandler has no case for a reply to it, so any such reply
                                    // only reaches the default branch.
                                    CMD_Head cmd_head = new CMD_Head(host.did, 0, 1139, cmddata);
                                    m_IpCamManager.sendCmd(cmd_head);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // In AP mode the list is first requested here; case 833 then fills
                                // the list and ends the dialog shown in onCreate.
                                byte[] cmddata = IoCmd.SMsgAVIoctrlListWifiApReq.parseContent();
                                CMD_Head cmd_head = new CMD_Head(DID, 0, 832, cmddata);
                                m_IpCamManager.sendCmd(cmd_head);
                            } else {
                                if (progress_dialog != null) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                                // iswrongpwd is set when a login fails outside AP mode; once a
                                // login with a newly typed password succeeds, that password is
                                // written with editpwd(host.pw, host.id) and the flag is cleared.
                                if (host.iswrongpwd) {
                                    host.iswrongpwd = false;
                                    DatabaseHelper.getInstance(WifiSettingActivity.this).editpwd(host.pw, host.id);
                                }
                                IoCmd.showMesg(WifiSettingActivity.this,
                                        getString(R.string.connstus_connected));
                            }

                        } else {
                            if (host.iswrongpwd) {
                                host.iswrongpwd = false;
                                DatabaseHelper.getInstance(WifiSettingActivity.this).editpwd(host.pw, host.id);
                            }
                        }

                    } else {
                        // Result 3 sets online 5, which checkHostState treats as not usable. Any
                        // other failure sets 3; outside AP mode it also flags the password as
                        // wrong and drops the link, so the user must enter a new one.
                        if (login_res == 3) {
                            host.online = 5;
                        } else {
                            if (!isfromap) {
                                host.iswrongpwd = true;
                                m_IpCamManager.disConnect(host.did);
                            }
                            host.online = 3;
                        }
                        if (isfromap) {

                            // In AP mode a failed login is followed by a network-info request,
                            // whose reply case 33129 shows as the network type, and by a second
                            // login with a fixed password and authid 0.
                            byte[] cmddata0 = IoCmd.SMsgIoctrlGetNetworkInfoReq.createBuff(0);
                            CMD_Head cmd_head0 = new CMD_Head(DID, 0, 33128, cmddata0);
                            m_IpCamManager.sendCmd(cmd_head0);
                            int is_oversea = CommUtil.getValueForInt(WifiSettingActivity.this, "isOversea");
                            CMD_Head cmd_head = new CMD_Head(
                                    DID,
                                    0,
                                    16,
                                    IoCmd.SLOGINReq.createBuff(
                                            "123".getBytes(),
                                            (byte) is_oversea,
                                            0
                                    )
                            );
                            m_IpCamManager.sendCmd(cmd_head);
                            Log.i("aaaa", "dev login cmd sent, did:" + host.did + "--authid:" + host.authid);

                        } else {
                            // Outside AP mode the failure ends the wait and tells the user why,
                            // but only for this screen's device.
                            if (did.equals(DID)) {
                                if (progress_dialog != null) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                                if (login_res == 3) {
                                    IoCmd.showMesg(WifiSettingActivity.this,
                                            getString(R.string.connstus_max_number));
                                } else {
                                    IoCmd.showMesg(WifiSettingActivity.this,
                                            getString(R.string.connstus_wrong_password));
                                }

                            }
                        }

                    }
                    break;
                case 835:

                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // The result is a little-endian int at offset 0 of the reply; 0 means the
                    // camera accepted the network.
                    int wifi_set = DataTransUtil.byteArrayToInt_Little(resp_data, 0);
                    if (wifi_set == 0) {

                        IoCmd.showMesg(WifiSettingActivity.this,
                                getString(R.string.host_setting_success));
                        if (isfromap) {
                            // In AP mode power is set to 0 and the did is passed on to
                            // ApConnectSetActivity; request code 3 ties its result to
                            // onActivityResult.
                            host.power = 0;
                            Log.i("aaaa", "wifiset resp host:" + host);
                            Bundle bun = new Bundle();
                            bun.putString("_did", did);
                            Intent intent = new Intent(WifiSettingActivity.this, ApConnectSetActivity.class);
                            intent.putExtras(bun);
                            WifiSettingActivity.this.startActivityForResult(intent, 3);
                        } else {
                            // The tapped entry gets status 1 and leaves the list, since the top
                            // row now shows it; all others get 2. i-- keeps the loop on the entry
                            // that moved into the freed slot. Example: [A,B,C] with B tapped gives
                            // A 2, B removed, then C 2 at index 1.
                            for (int i = 0; i < list.size(); i++) {

                                IoCmd.SWifiAp wifiAp = list.get(i);

                                if (wifiAp == connect_wifiAp) {
                                    wifiAp.status = 1;

                                    list.remove(connect_wifiAp);
                                    i--;
                                } else {
                                    wifiAp.status = 2;
                                }
                            }
                            updateWifiDisplay();
                        }
                    } else {
                        IoCmd.showMesg(WifiSettingActivity.this,
                                getString(R.string.host_setting_fail));
                    }
                    break;
                case 833: {
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // The list is cleared before the length check, so a reply shorter than 4 bytes
                    // leaves it empty.
                    list.clear();
                    int start = 4;
                    if (resp_data == null || resp_data.length < start) {
                        break;
                    }
                    // Layout: a 4-byte little-endian count, then fixed-size records from offset 4.
                    // The count is capped at the records that fit. Example: count 5 with room for
                    // only 3 records parses 3.
                    int wifi_number = DataTransUtil.byteArrayToInt_Little(resp_data, 0);
                    byte[] buffer = new byte[IoCmd.SWifiAp.getTotalSize()];
                    int available = (resp_data.length - start) / IoCmd.SWifiAp.getTotalSize();
                    if (wifi_number > available) {
                        wifi_number = available;
                    }
                    if (wifi_number > 0) {
                        for (int i = 0; i < wifi_number; i++) {
                            System.arraycopy(resp_data, IoCmd.SWifiAp.getTotalSize() * i + start, buffer, 0, IoCmd.SWifiAp.getTotalSize());
                            IoCmd.SWifiAp wifiAp = new IoCmd.SWifiAp(buffer);
                            // Entries with an empty ssid are skipped; status 1 or 3 makes an entry
                            // the current one in connect_wifiAp, and every other status goes to
                            // the list.
                            if (!IoCmd.getString(wifiAp.ssid).isEmpty()) {
                                if (wifiAp.status == 1 || wifiAp.status == 3) {
                                    connect_wifiAp = wifiAp;
                                } else {
                                    list.add(wifiAp);
                                }
                            }
                        }
                        // With a count of 0 the top row is left as it was, and the common tail
                        // refreshes the adapter for the now empty list.
                        updateWifiDisplay();
                    }
                    break;
                }
                case 33129:
                    if (resp_data == null || resp_data.length <= 4) {
                        break;
                    }
                    // Byte 4 is the network type: 1 cable, 2 WiFi, 3 4G; each sets the tip text
                    // and returns after its own refresh, and any other value falls through to
                    // default.
                    switch (resp_data[4]) {
                        case 1: {
                            tv_tip.setText(String.format(getString(R.string.network_type) + ":" + getString(R.string.network_cable)));
                            adapter.notifyDataSetChanged();
                            super.handleMessage(msg);
                            return;
                        }
                        case 2: {
                            tv_tip.setText(String.format(getString(R.string.network_type) + ":" + "WiFi"));
                            adapter.notifyDataSetChanged();
                            super.handleMessage(msg);
                            return;
                        }
                        case 3: {
                            tv_tip.setText(String.format(getString(R.string.network_type) + ":" + "4G"));
                            adapter.notifyDataSetChanged();
                            super.handleMessage(msg);
                            return;
                        }
                    }

                default:
                    break;
            }

            // Common tail for every case that ends in break, so the list view always shows the
            // latest list.
            adapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };

    /**
     * Returns true only for online 2. For 1 and 0 it shows a status message. For 3 it asks for a
     * new password and reconnects, and the result comes back through onConnect into cmdhandler.
     * Any other value, such as 5, returns false without a message.
     */
    public boolean checkHostState(final Context context, final deviceBean host) {
        if (host.online == 2) {
            return true;
        } else if (host.online == 1) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_connecting));
            return false;
        } else if (host.online == 3) {
            final DialogInputSomethingMesg dialogInputSomethingMesg = new DialogInputSomethingMesg();
            dialogInputSomethingMesg.showDialog(context, getString(R.string.host_input_correct_pwd), getString(R.string.cancel), getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogInputSomethingMesg.dismissDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogInputSomethingMesg.dismissDialog();
                    // The host goes back to connecting and keeps the typed password, which case 16
                    // saves to the database after a successful login.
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
            Message message = this.cmdhandler.obtainMessage();
            message.what = p2p_action_response.ret_Connect;
            message.setData(bundle);
            cmdhandler.sendMessage(message);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {
    }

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


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_refresh_network:

                if (checkHostState(this, deviceBean)) {
                    progress_dialog = new ProgressDialogMesg(WifiSettingActivity.this, getString(R.string.dialog_loading), false, 30);
                    progress_dialog.show();
                    byte[] cmddata = IoCmd.SMsgAVIoctrlListWifiApReq.parseContent();
                    CMD_Head cmd_head = new CMD_Head(DID, 0, 832, cmddata);
                    m_IpCamManager.sendCmd(cmd_head);

                }
                break;
            default:
                break;
        }
    }

}

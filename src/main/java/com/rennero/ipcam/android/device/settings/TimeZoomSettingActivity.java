/*
 * Lets the user view a camera's clock and time zone and pick a new zone from a 25-row list,
 * talking to the device through the IpCamManager command channel. onResume registers the activity
 * as the IpCamInterFace listener. It then either asks the device for its zone with command 0x471
 * or, on the doorbell entry path, reads the zone from the shared device bean. Connection and
 * command callbacks are repackaged as Messages and handled in cmdhandler, which updates the device
 * bean's online state, parses the zone reply, rebuilds the list and handles login and set-zone
 * replies. Picking a different row or pressing the button sends command 1139 with the chosen
 * offset and the local time string, and the 1140 reply shows the result and closes the page.
 */
package com.rennero.ipcam.android.device.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.rennero.ipcam.android.adapters_new.SelectTimeZoomAdapter;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DataTransUtil;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;
import com.tutk.IOTC.Packet;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

//时区设置页面。
public class TimeZoomSettingActivity extends AppCompatActivity implements View.OnClickListener, IpCamInterFace {

    private RelativeLayout rl_timezoom1;
    /**
     * Device id from the "_did" extra; it selects the deviceBean, addresses every command, and
     * decides whether a connection message concerns this page.
     */
    private String DID;
    private TextView tv_title;
    private ListView lv_select_shiqu;
    private Button btn_qrcode;
    /**
     * -1 matches no row, so the list shows nothing selected until a zone is known.
     */
    private int timezone_index = -1; //当前选中的时区索引
    private SelectTimeZoomAdapter adapter;
    /**
     * Shared bean from HostFragment.getHost; its online field is read here as 0 disconnected, 1
     * connecting, 2 connected, 3 wrong password and 5 too many connections.
     */
    private deviceBean deviceBean;
    /**
     * Created when a request starts and dismissed and nulled by cmdhandler; the null check there
     * means connection toasts only appear while a request is pending.
     */
    private ProgressDialogMesg progress_dialog = null;

    private IpCamManager m_IpCamManager = null;
    /**
     * Device clock in seconds since the epoch, read from offset 268 of the 1138 reply.
     */
    private int utc_time = 0;
    private boolean isfromdoorbell = false;//是否从门铃工程进入
    private TextView tv_dev_time_val, tv_dev_timezone_val;//用于显示设备的时间和时区
    private boolean isLvShowing = false;
    /**
     * Rows backing the adapter: "timezoom" holds the display name and "select" is "1" for the
     * checked row, else "0".
     */
    List<Map<String, String>> ls = new ArrayList<>();
    /**
     * Row the device last reported; clicks are compared with it to decide whether a set command is
     * needed.
     */
    private int currentTimezoneIndex = -1; //当前时区索引，初始为从设备获取的值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timezoom_setting_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CommUtil.setStatusBarTransparent(this);
        //获得上一个页面传值过来的变量；
        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            //从上一个页面传递过来的did;
            DID = bundle.getString("_did");
            isfromdoorbell = bundle.getBoolean("isfromdoorbell");
        }
        m_IpCamManager = IpCamManager.getInstance();//get IpCamManager instance
        if (m_IpCamManager == null) {
            IoCmd.showMesg(this, getString(R.string.init_fail));
            return;
        }
        // May be null when no host matches DID; sendCmdGetTime checks for that before sending.
        deviceBean = HostFragment.getHost(DID);
        bindElement();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.host_setting_time_setting);
        tv_dev_time_val = (TextView) findViewById(R.id.tv_dev_time_val);
        tv_dev_timezone_val = (TextView) findViewById(R.id.tv_dev_timezone_val);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);//设置返回键图标
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 绑定页面控件;
     */
    private void bindElement() {
        lv_select_shiqu = (ListView) findViewById(R.id.lv_select_shiqu);
        //从门铃工程进入时隐藏设备时间项
        ll_dev_time = (LinearLayout) findViewById(R.id.ll_dev_time);
        if (isfromdoorbell) {
            ll_dev_time.setVisibility(View.GONE);
        }

        rl_timezoom1 = (RelativeLayout) findViewById(R.id.rl_timezoom);
        rl_timezoom1.setOnClickListener(this);
        btn_qrcode = (Button) findViewById(R.id.btn_qrcode);
        btn_qrcode.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on every resume routes all device callbacks to this page while it is in
        // front.
        m_IpCamManager.setIpCamInterFace(this);
        if (!isfromdoorbell)
        {
            sendCmdGetTime();
        } else {
            // The bean holds whole hours only, so 6 always maps to row 18 here. Examples: 8 gives
            // 8+11+1 = 20, -5 gives -5+11 = 6.
            int timezone = deviceBean.timezone;
            // Positive values print without a plus sign, e.g. "GMT8".
            tv_dev_timezone_val.setText("GMT" + timezone);
            if (timezone == 6)
            {
                timezone_index = timezone + 11 + 1;
            } else if (timezone > 6) {
                timezone_index = timezone + 11 + 1;
            } else {
                timezone_index = timezone + 11;
            }
            currentTimezoneIndex = timezone_index;
            inittimezoneList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 获取设备时间
     */
    public void sendCmdGetTime() {
        // Sends only when the device is connected; checkHostState shows the reason otherwise.
        if (deviceBean == null || !checkHostState(this, deviceBean)) return;

        progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
        progress_dialog.show();
        byte[] cmddata = IoCmd.SMsgAVIoctrlTimeZone.parseContent();
        // 0x471 asks for the device's time zone; the reply is handled under case 1138 in
        // cmdhandler.
        CMD_Head cmd_head1 = new CMD_Head(DID, 0, 0x471, cmddata);
        m_IpCamManager.sendCmd(cmd_head1);
    }

    /**
     * 显示时区列表;
     */
    private void inittimezoneList() {
        // Called again on each 1138 reply and doorbell resume, so the rows are rebuilt from
        // scratch.
        ls.clear();//展开列表前，先清除原来数据，避免数据重复；
        //数据源
        final String[] timezoneNames = {getString(R.string.gmt_index1), getString(R.string.gmt_index2), getString(R.string.gmt_index3),
                getString(R.string.gmt_index4), getString(R.string.gmt_index5), getString(R.string.gmt_index6),
                getString(R.string.gmt_index7), getString(R.string.gmt_index8), getString(R.string.gmt_index9),
                getString(R.string.gmt_index10), getString(R.string.gmt_index11), getString(R.string.gmt_index12),
                getString(R.string.gmt_index13),
                getString(R.string.gmt_index14), getString(R.string.gmt_index15), getString(R.string.gmt_index16), getString(R.string.gmt_index17), getString(R.string.gmt_index18), getString(R.string.gmt_index25),
                getString(R.string.gmt_index19), getString(R.string.gmt_index20), getString(R.string.gmt_index21), getString(R.string.gmt_index22),
                getString(R.string.gmt_index23), getString(R.string.gmt_index24)};
        // The row index is the position the offset mapping works on; note gmt_index25 sits at
        // position 18, between 18 and 19.
        for (int i = 0; i < timezoneNames.length; i++) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("timezoom", timezoneNames[i]);
            if (i == timezone_index) {
                item.put("select", "1");
            } else {
                item.put("select", "0");
            }
            ls.add(item);
        }


        //创建Adapter;
        adapter = new SelectTimeZoomAdapter(this, ls);
        lv_select_shiqu.setAdapter(adapter);
        // Scrolls the list to the device's current row.
        lv_select_shiqu.setSelection(timezone_index);

        //设置item监听事件
        lv_select_shiqu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores any position past the last of the 25 rows (0 to 24).
                if (position > 24) return; //only 25 items
                //position为点击的项,更改数据源；
                for (int i = 0; i < ls.size(); i++) {
                    if (i == position) {
                        ls.get(i).put("select", "1");
                    } else {
                        ls.get(i).put("select", "0");
                    }
                }
                Log.i("aaaa", "click position:" + position);
                timezone_index = position;
                adapter.notifyDataSetChanged();
                isLvShowing = false;
                // The label shows the picked row at once, before the device confirms.
                tv_dev_timezone_val.setText(timezoneNames[position]);
                // 检查是否时区发生变化
                if (position != currentTimezoneIndex) {
                    Log.i("aaaa", "时区发生变化，触发设置: " + currentTimezoneIndex + " -> " + position);
                    sendCmdSettingTime();
                    // The stored index only advances while the device is connected, the same state
                    // in which sendCmdSettingTime passes its check and sends.
                    if (deviceBean.online == 2) {
                        currentTimezoneIndex = position; // 更新当前时区索引
                    }
                } else {
                    IoCmd.showMesg(TimeZoomSettingActivity.this, getString(R.string.time_setting_same_zone));
                }
            }
        });
    }

    private LinearLayout ll_dev_time;

    /**
     * Shifts the UTC millis by GMTDiff hours and formats in the UTC zone, so the printed fields
     * are the wall time at that offset. Example: GMTDiff 8 and utcTime 0 give "1970-01-01
     * 08:00:00". Every call here passes subMonth false, so the extra hour is never added.
     */
    private String getUTCTime(int GMTDiff, long utcTime, boolean subMonth) {
        long diff = GMTDiff * 60 * 60 * 1000;
        long millis = utcTime + diff;
        if (subMonth) millis += (60 * 60 * 1000);
        Date date = new Date(millis);
        Log.i("aaaa", "date:" + date);
        SimpleDateFormat smp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        smp.setTimeZone(TimeZone.getTimeZone("UTC"));
        return smp.format(date);
    }

    /**
     * Same shift as getUTCTime except that an offset of exactly 7 subtracts 30 minutes, giving
     * 6:30 ahead of UTC. sendCmdSettingTime calls it with zone (position minus 11) for zones up to
     * 7.
     */
    private String getLocalTime(int GMTDiff, long utcTime, boolean subMonth) {
        long diff;
        long millis;
        if (GMTDiff > 7) {
            diff = GMTDiff * 60 * 60 * 1000;
            millis = utcTime + diff;
        } else if (GMTDiff == 7) {
            //半小时时区，减去30分钟
            diff = GMTDiff * 60 * 60 * 1000;
            millis = utcTime + diff - (30 * 60 * 1000);
        } else {
            diff = GMTDiff * 60 * 60 * 1000;
            millis = utcTime + diff;
        }

        if (subMonth) millis += (60 * 60 * 1000);
        Date date = new Date(millis);
        Log.i("aaaa", "date:" + date);
        SimpleDateFormat smp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        smp.setTimeZone(TimeZone.getTimeZone("UTC"));
        return smp.format(date);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The button resends whatever row is currently selected, changed or not.
            case R.id.btn_qrcode:
                sendCmdSettingTime();
                break;
        }
    }

    /**
     * 设置时区
     */
    private void sendCmdSettingTime() {
        // checkHostState reads deviceBean.online, so this needs the bean found in onCreate.
        if (!checkHostState(this, deviceBean)) return;

        progress_dialog = new ProgressDialogMesg(TimeZoomSettingActivity.this, getString(R.string.dialog_loading), false);
        progress_dialog.show();

        // Turns the list position back into device values. zone is the position minus 11. GMTDiff is the
        // whole-hour offset: one less than zone once zone reaches 7. Example: position 18 gives
        // zone 7, GMTDiff 6 and 30 minutes. Position 16 gives zone 5, GMTDiff 5 and 0 minutes.
        int zone = timezone_index - 11;//时区
        long timeUTC = System.currentTimeMillis();
        int GMTDiff = timezone_index;
        // More examples: position 24 gives zone 13 and GMTDiff 12; position 0 gives zone -11 and
        // GMTDiff -11.
        if (zone >= 7) {
            GMTDiff = GMTDiff - 12;
        } else {
            GMTDiff = GMTDiff - 11;
        }

        // Below 7, zone equals GMTDiff, so both helpers give the same shift; at zone 7
        // getLocalTime yields +6:30. Example: position 19 gives zone 8, GMTDiff 7, so getUTCTime
        // shifts by 7 hours.
        String timestr = zone > 7 ? getUTCTime(GMTDiff, timeUTC, false) : getLocalTime(zone, timeUTC, false);
        Log.i("aaaa", "set timestr:" + timestr + "--zone:" + GMTDiff);
        // sendCmd runs only inside the try, so an encoding failure sends nothing.
        byte[] cmddata = new byte[0];
        try {
            // Packs the whole-hour offset, the UTF-8 local time string, the current time in
            // seconds and the minutes field, which is 30 only for zone 7.
            cmddata = IoCmd.SMsgAVIoctrlTimeZoneExt.parseContent(
                    276,
                    0,
                    GMTDiff,
                    timestr.getBytes("utf-8"),
                    timeUTC / 1000,
                    zone == 7 ? 30 : 0);
            // 1139 sets the zone; the device's answer is handled under case 1140.
            CMD_Head cmd_head = new CMD_Head(DID, 0, 1139, cmddata);
            m_IpCamManager.sendCmd(cmd_head);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {
        // The connection status code becomes msg.what with no payload, so it is handled by cases 0
        // to 3 of cmdhandler.
        if (p2p_action_response != null) {
            String did = p2p_action_response.did;
            Bundle bd = new Bundle();
            bd.putString("did", did);
            bd.putByteArray("resp", null);

            Message msg = cmdhandler.obtainMessage();
            msg.what = p2p_action_response.ret_Connect;
            msg.setData(bd);
            cmdhandler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        // The first ioCtrlType entry becomes msg.what and the raw reply bytes travel in the bundle
        // under "resp".
        if (p2p_action_response != null) {
            Ret_Cmd ret_cmd = p2p_action_response.ret_CmdIn;
            byte[] resp_data = ret_cmd.data;
            int[] cmd_id = ret_cmd.ioCtrlType;
            String did = p2p_action_response.did;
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
    public void onLanSearch(ArrayList<LanSearchData> lan_list) {

    }

    /**
     * Posting to a main-looper Handler keeps view and field updates on the main thread, whichever
     * thread calls onConnect or onCmdIn.
     */
    private Handler cmdhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int msgID = msg.what;
            Bundle bd = msg.getData();
            byte[] data = bd.getByteArray("resp");
            String returnDID = bd.getString("did");
            // The host comes from the DID in the message, not this page's DID, so callbacks for
            // other devices update their own beans.
            deviceBean host = HostFragment.getHost(returnDID);
            if (host == null) return;
            if (returnDID == null) return;
            switch (msgID) {
                case 1://连接中
                    host.online = 1;
                    break;
                case 2://已连接
                    // P2P type 1 devices need a login first: online stays 1 until the 0x10 reply
                    // sets it.
                    if (m_IpCamManager.getP2PTypeByID(returnDID) == 1) {
                        host.online = 1;
                        int isOversea = CommUtil.getValueForInt(TimeZoomSettingActivity.this, "isOversea");
                        // The login request carries the password bytes, the stored "isOversea"
                        // preference as one byte, and the host's authid.
                        CMD_Head cmd_head = new CMD_Head(returnDID, 0, 0x10, IoCmd.SLOGINReq.createBuff(host.pw.getBytes(), (byte) isOversea, host.authid));
                        m_IpCamManager.sendCmd(cmd_head);
                        Log.i("aaaa", "dev login cmd sent, did:" + host.did + "--authid:" + host.authid);
                    } else {
                        if (returnDID.equals(DID)) {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                                IoCmd.showMesg(TimeZoomSettingActivity.this, getString(R.string.connstus_connected));
                            }
                        }
                        host.online = 2;
                    }
                    break;
                case 0://断开
                    if (returnDID.equals(DID)) {
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                            IoCmd.showMesg(TimeZoomSettingActivity.this, getString(R.string.connstus_disconnect));
                        }
                    }
                    host.online = 0;
                    break;
                case 3:
                    host.online = 3;
                    break;
                case 0x10://登录
                    if (data == null) return;
                    // Byte 0 is the login result: 0 accepted, 3 too many connections, anything
                    // else a wrong password.
                    int login_res = data[0];
                    if (login_res == 0)//登录成功
                    {
                        // A password that had been flagged wrong now works, so the new value is
                        // written to the database.
                        if (host.iswrongpwd) {
                            host.iswrongpwd = false;
                            DatabaseHelper.getInstance(TimeZoomSettingActivity.this).editpwd(host.pw, host.id);
                        }
                        // Capability bits: byte 11 equal to 1 and bits 0x01, 0x02, 0x04, 0x08 of
                        // byte 8. The length checks leave flags untouched on short replies, and
                        // flags are only ever set true here.
                        if (data.length > 11 && data[11] == 1) {
                            host.issupportmonthflag = true;
                        }
                        if (data.length > 8 && (data[8] & 0x01) == 0x01) {
                            host.issupportplanflag = true;
                        }
                        if (data.length > 8 && (data[8] & 0x02) == 0x02) {
                            host.isresetflag = true;
                        }
                        if (data.length > 8 && (data[8] & 0x04) == 0x04) {
                            host.isrulerviewflag = true;
                        }
                        if (data.length > 8 && (data[8] & 0x08) == 0x08) {
                            host.iscloudrecordflag = true;
                        }
                        host.online = 2;
                        if (returnDID.equals(DID)) {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                                IoCmd.showMesg(TimeZoomSettingActivity.this, getString(R.string.connstus_connected));
                            }
                        }
                    } else {
                        // State 5 only shows the connection-limit message, while a wrong password
                        // sets state 3 and disconnects, so the next checkHostState asks for a new
                        // password.
                        if (login_res == 3) {
                            host.online = 5;
                        } else {
                            host.iswrongpwd = true;
                            host.online = 3;
                            m_IpCamManager.disConnect(host.did);
                        }

                        if (login_res == 3) {
                            IoCmd.showMesg(TimeZoomSettingActivity.this, getString(R.string.connstus_max_number));//连接数过多
                        } else {
                            IoCmd.showMesg(TimeZoomSettingActivity.this, getString(R.string.connstus_wrong_password));//密码错误
                        }
                    }
                    break;
                case 1138://获取时区返回
                    // Dismissed before the length check so the dialog closes even on a short
                    // reply.
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // Layout read below: zone hours as an int at 8, a 256-byte time string at 12,
                    // seconds at 268 and minutes at 272, so at least 276 bytes are needed.
                    if (data.length < 276) {
                        return;
                    }
                    int timezone = Packet.byteArrayToInt_Little(data, 8);
                    int dst_on = Packet.byteArrayToInt_Little(data, 272);
                    utc_time = Packet.byteArrayToInt_Little(data, 268);
                    byte[] timestr = new byte[256];
                    System.arraycopy(data, 12, timestr, 0, 256);
                    String time = IoCmd.getString4(timestr);
                    // The device's own string is shown when it has at least 18 characters.
                    // Otherwise the time is rebuilt: timezone 8, dst_on 30 and utc_time 0 give
                    // "1970-01-01 08:30:00". The 1000L factor widens to long before multiplying.
                    if (time.length() >= 18) {
                        tv_dev_time_val.setText(time);
                        Log.i("aaaa", "1111get utc_time:" + time);
                    } else {
                        String localT = getUTCTime(timezone, utc_time * 1000L + (dst_on == 30 ? 30 * 60 * 1000L : 0), false);
                        tv_dev_time_val.setText(localT);
                        Log.i("aaaa", "2222get utc_time:" + utc_time);
                    }


                    // Labels read "GMT+6:30" or "GMT+8" for positive zones, and "GMT0" or "GMT-5"
                    // otherwise, the minus sign coming from the number.
                    if (timezone > 0) {
                        if (dst_on == 30) {
                            tv_dev_timezone_val.setText("GMT+" + timezone + ":" + dst_on);
                        } else {
                            tv_dev_timezone_val.setText("GMT+" + timezone);

                        }
                    } else {
                        tv_dev_timezone_val.setText("GMT" + timezone);
                    }

                    Log.i("aaaa", "timezone:" + timezone + "min:" + dst_on);
                    // Inverse of the send mapping: 6 with 30 minutes gives row 18, 6 without gives
                    // 17, 7 gives 19, -11 gives 0.
                    if (timezone == 6 && dst_on == 30)
                    {
                        timezone_index = timezone + 11 + 1;
                    } else if (timezone > 6) {
                        timezone_index = timezone + 11 + 1;
                    } else {
                        timezone_index = timezone + 11;
                    }
                    currentTimezoneIndex = timezone_index; // 设置当前时区索引
                    inittimezoneList();
                    break;

                case 1140://设置时区返回
                    // The result is a little-endian int at offset 0, where 0 means success.
                    int result4 = DataTransUtil.byteArrayToInt_Little(data, 0);
                    Log.i("aaaa", "IOTYPE_USER_IPCAM_SET_TIMEZONE_RESP_EXT =" + result4);
                    if (result4 == 0) {
                        IoCmd.showMesg(TimeZoomSettingActivity.this, getString(R.string.host_setting_success));
                    } else {
                        IoCmd.showMesg(TimeZoomSettingActivity.this, getString(R.string.host_setting_fail));
                    }
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // The page closes after any 1140 reply, success or failure.
                    finish();
                    break;
            }
        }
    };

    /**
     * 检查状态
     *
     * @param context
     * @param host
     * @return
     */
    public boolean checkHostState(Context context, deviceBean host) {
        if (host.online == 2) {
            return true;
        } else if (host.online == 1) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_connecting)); //正在连接中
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
                    // OK stores the typed password and reconnects; the outcome comes back through
                    // onConnect into cmdhandler.
                    host.online = 1;
                    host.pw = dialogInputSomethingMesg.getInputVal();
                    m_IpCamManager.connect(host.did, host.pw);
                }
            });
            return false;
        } else if (host.online == 0) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_disconnect)); //已断开
            return false;
        }

        return false;
    }

}

/*
 * Shows and changes a camera's recording mode (never, all day, on alarm, or by timer plan), its
 * alarm recording length and its list of timer plans. The activity registers itself as the
 * IpCamManager callback, and each callback is posted to cmdhandler on the main looper, keyed by
 * connect status or command type. onCreate asks the device for its current settings when it is
 * connected. Case 787 then draws the selectors and, in plan mode, asks for the plans, which case
 * 33139 parses into the static list shown by PlanListAdapter. Clicks send set, delete or time
 * requests, and the matching handler cases dismiss the progress dialog and report the result.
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
import android.widget.ImageButton;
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
import com.rennero.ipcam.android.adapters_new.DialogMesg;
import com.rennero.ipcam.android.adapters_new.DialogSingleButtonMesg;
import com.rennero.ipcam.android.adapters_new.DialogStringListMesg;
import com.rennero.ipcam.android.adapters_new.PlanListAdapter;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.SelectDetailBean;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DataTransUtil;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 录像计划activity
 */

public class RecordModeActivity extends AppCompatActivity implements View.OnClickListener, IpCamInterFace, PlanListAdapter.IPlanListener {
    private ImageButton ibtn_record_mode_plan;
    private TextView tv_title,recode_plan;
    private TextView tv_record_time;
    private ListView rv_record;
    private PlanListAdapter adapter;
    private RelativeLayout rl_record_full_time,rl_record_close;//全天，关闭
    private RelativeLayout rl_record_plan;//录像计划
    private ImageButton ibtn_record_mode_close,ibtn_record_mode_full;
    private RelativeLayout rl_record_add_plan;//添加计划
    private LinearLayout plan_recode_list;//隐藏的录像计划列表
    private RelativeLayout rl_record_alarm;
    private ImageButton ibtn_record_alarm;
    private RelativeLayout rl_record_time;//报警录像时间
    /**
     * Device id taken from the "_did" extra in onCreate; it is public and static, so it outlives
     * this instance. The handler compares it with each reply's did so that only messages for this
     * camera touch the dialog.
     */
    public static String DID=null;
    private ProgressDialogMesg progress_dialog=null;
    /**
     * Values 0, 1 and 2 are listed in the existing comment, and 3 is plan mode, which the 787
     * handler reaches in its final else branch. Clicks set it before the device replies, so it
     * holds the requested mode, not a confirmed one.
     */
    private int recodeindex=-1;//recodeindex为0时从不录像,1全天录像，2报警录像
    private deviceBean deviceBean;
    /**
     * Public and static, so the same plan list is seen by every instance and by PlanListAdapter.
     * Case 33139 refills it, and case 33143 removes the deleted entry from it.
     */
    public static ArrayList<IoCmd.stTimerPlan> list = new ArrayList<>();
    private IpCamManager m_IpCamManager=null;
    /**
     * Alarm recording length in minutes. The 787 reply overwrites it with the device value, for
     * example 300 seconds / 60 = 5.
     */
    private int record_time=120;//报警了多少分钟
    /**
     * Row chosen in PlanListDelete. It must still point at the same entry when the 33143 reply
     * arrives, because that reply removes list.get(delindex).
     */
    private int delindex;
    /**
     * Index into record_time_list: 0, 1, 2 and 3 stand for 2, 3, 5 and 10 minutes, the same
     * mapping used by case 787 and by the dialog callback.
     */
    private int time_index=0;//选择的时间index
    /**
     * Filled once by bindElement with three or four choices; its order must match the time_index
     * mapping.
     */
    private List<SelectDetailBean> record_time_list=new ArrayList<>();
    /**
     * 命令返回后的处理
     */
    private Handler cmdhandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            deviceBean host = HostFragment.getHost(did);
            // Replies for a device HostFragment does not know are dropped; host is shared with the
            // rest of the app, so the online and feature fields set below stay after this screen
            // closes.
            if(host==null||did==null){
                return;
            }
            switch (msg.what) {
                case 0:
                    if(did.equals(DID)) {
                        if(progress_dialog!=null){
                            progress_dialog.dismiss();
                            progress_dialog=null;
                        }
                        IoCmd.showMesg(RecordModeActivity.this, getString(R.string.connstus_disconnect));
                    }
                    // A disconnect is recorded for any device, but the message and dialog
                    // dismissal only happen when it is the one shown here.
                    host.online=0;
                    break;
                case 1:
                    host.online=1;
                    break;
                case 2:
                    // For P2P type 1, the link being up is not enough: a login command (type 16)
                    // is sent with the password, the "isOversea" setting and authid. The return
                    // skips online=2 so that the device becomes ready only when case 16 sees a
                    // successful reply.
                    if ((m_IpCamManager.getP2PTypeByID(did)==1)) {
                        // 更新为在线状态, 并发送登录命令
                        host.online=1;
                        int isOversea = CommUtil.getValueForInt(RecordModeActivity.this, "isOversea");
                        CMD_Head cmd_head = new CMD_Head(did, 0, 16, IoCmd.SLOGINReq.createBuff(host.pw.getBytes(), (byte)isOversea, host.authid));
                        m_IpCamManager.sendCmd(cmd_head);
                        Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
                        Log.i("aaaa","dev login cmd sent, did:" + host.did + "--authid:" + host.authid);
                        return;
                    } else {
                        if(did.equals(DID)) {
                            if(progress_dialog!=null){
                                progress_dialog.dismiss();
                                progress_dialog=null;
                            }
                            IoCmd.showMesg(RecordModeActivity.this, getString(R.string.connstus_connected));
                        }
                    }
                    host.online=2;
                    break;
                case 3:
                    host.online=3;
                    IoCmd.showMesg(RecordModeActivity.this,getString(R.string.connstus_wrong_password));
                    break;
                // Login reply: data[0] 0 means success, 3 sets online 5 with the "max number"
                // message, and any other code marks the password wrong and disconnects.
                case 16:
                    if(data==null){
                        return;
                    }
                    int login_res = data[0];
                    if (login_res == 0) {
                        host.online=2;
                        if(host.iswrongpwd){
                            host.iswrongpwd=false;
                            // The password worked after it had been flagged wrong, so the new one
                            // is written to the database for this host id.
                            DatabaseHelper.getInstance(RecordModeActivity.this).editpwd(host.pw,host.id);
                        }
                        // The feature flags are only ever set to true here, never cleared. The
                        // length checks keep a short reply from reading past the array, for
                        // example a 9-byte reply still reads data[8] but skips data[11].
                        if(data.length > 11 && data[11]==1){
                            host.issupportmonthflag=true;
                        }
                        // Bits 0 to 3 of data[8] map to plan, reset, ruler view and cloud record
                        // support. For example, 0x05 sets issupportplanflag and isrulerviewflag.
                        if(data.length > 8 && (data[8]&0x01)==1){
                            host.issupportplanflag=true;
                        }
                        if(data.length > 8 && (data[8]&0x02)==2){
                            host.isresetflag=true;
                        }
                        if(data.length > 8 && (data[8]&0x04)==4){
                            host.isrulerviewflag=true;
                        }
                        if(data.length > 8 && (data[8]&0x08)==8){
                            host.iscloudrecordflag=true;
                        }
                        if(did.equals(DID)) {
                            if(progress_dialog!=null){
                                progress_dialog.dismiss();
                                progress_dialog=null;
                            }
                            IoCmd.showMesg(RecordModeActivity.this,getString(R.string.connstus_connected));
                        }
                    }
                    else{
                        if(login_res==3){
                            host.online=5;
                        }else{
                            host.iswrongpwd=true;
                            host.online=3;
                            m_IpCamManager.disConnect(host.did);
                        }
                        if(did.equals(DID)) {
                            if(progress_dialog!=null){
                                progress_dialog.dismiss();
                                progress_dialog=null;
                            }
                            if(login_res==3){
                                IoCmd.showMesg(RecordModeActivity.this,getString(R.string.connstus_max_number));
                            }else{
                                IoCmd.showMesg(RecordModeActivity.this,getString(R.string.connstus_wrong_password));
                            }
                        }
                    }
                    break;
                // Reads the current settings: the mode is a little-endian int at offset 4, and the
                // alarm time is a little-endian short at offset 8, in seconds.
                case 787: {//获取录像返回的信息
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    recodeindex = DataTransUtil.byteArrayToInt_Little(data, 4);//刚进入这个界面获取设置信息，
                    // Integer division gives whole minutes, for example 120 / 60 = 2, which
                    // selects time_index 0 below. A value outside 2, 3, 5 and 10 leaves time_index
                    // as it was.
                    record_time=DataTransUtil.byteArrayToShort_Little(data,8)/60;
                    tv_record_time.setText(record_time+getString(R.string.min));
                    // The time row is shown only when the device reports record-time support, but
                    // the mode branches below may hide it again (modes 0 and 2) or show it (mode
                    // 1). Plan mode leaves whatever this line set.
                    if(deviceBean.issupportrecordtimesetflag){
                        rl_record_time.setVisibility(View.VISIBLE);
                        switch (record_time){
                            case 2:
                                time_index=0;
                                break;
                            case 3:
                                time_index=1;
                                break;
                            case 5:
                                time_index=2;
                                break;
                            case 10:
                                time_index=3;
                                break;
                        }
                    }
                    Log.i("aaaaa", "recodeindex:" + recodeindex);
                    ibtn_record_mode_close.setVisibility(View.VISIBLE);
                    ibtn_record_alarm.setVisibility(View.VISIBLE);
                    ibtn_record_mode_full.setVisibility(View.VISIBLE);
                    // Any value outside 0 to 3, for example 7, is drawn as "never record".
                    if (recodeindex<0||recodeindex>3) {
                        recodeindex=0;
                    }
                    if (recodeindex == 0) {//从不储存
                        ibtn_record_mode_plan.setVisibility(View.GONE);
                        plan_recode_list.setVisibility(View.GONE);
                        ibtn_record_alarm.setImageResource(R.mipmap.host_setting_deselect_posion);
                        ibtn_record_mode_full.setImageResource(R.mipmap.host_setting_deselect_posion);
                        rl_record_time.setVisibility(View.GONE);
                    } else if (recodeindex==2) {//报警时
                        ibtn_record_mode_plan.setVisibility(View.GONE);
                        plan_recode_list.setVisibility(View.GONE);
                        ibtn_record_mode_close.setImageResource(R.mipmap.host_setting_deselect_posion);
                        ibtn_record_mode_full.setImageResource(R.mipmap.host_setting_deselect_posion);
                        rl_record_time.setVisibility(View.GONE);
                    }else if (recodeindex == 1) {//全天时
                        ibtn_record_mode_plan.setVisibility(View.GONE);
                        plan_recode_list.setVisibility(View.GONE);
                        ibtn_record_mode_close.setImageResource(R.mipmap.host_setting_deselect_posion);
                        ibtn_record_alarm.setImageResource(R.mipmap.host_setting_deselect_posion);
                        rl_record_time.setVisibility(View.VISIBLE);
                    } else {//计划时
                        ibtn_record_mode_plan.setVisibility(View.VISIBLE);
                        rl_record_add_plan.setVisibility(View.VISIBLE);
                        ibtn_record_mode_close.setImageResource(R.mipmap.host_setting_deselect_posion);
                        ibtn_record_alarm.setImageResource(R.mipmap.host_setting_deselect_posion);
                        ibtn_record_mode_full.setImageResource(R.mipmap.host_setting_deselect_posion);
                        recode_plan.setVisibility(View.VISIBLE);
                        plan_recode_list.setVisibility(View.VISIBLE);
                        // In plan mode the plans are fetched right away with a type 33138 request
                        // for this channel, and case 33139 fills the list.
                        byte[] cmddata = IoCmd.SMsgIoctrlGetTimerPlanReq.createBuff(deviceBean.ch);
                        CMD_Head cmd_head = new CMD_Head(DID, 0, 33138, cmddata);
                        m_IpCamManager.sendCmd(cmd_head);
                    }
                    break;
                }
                // Reply to a 784 set request; a little-endian int 0 at offset 0 means success. The
                // UI was already switched on click, so a failure only shows a message and the
                // selectors stay as clicked.
                case 785://设置录像返回
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    int res = DataTransUtil.byteArrayToInt_Little(data, 0);
                    if (res == 0) {
                        IoCmd.showMesg(RecordModeActivity.this, getString(R.string.host_setting_success));
                        // After switching to plan mode the plan list is fetched again so that it
                        // matches the device.
                        if (recodeindex==3){
                            byte[] cmddata = IoCmd.SMsgIoctrlGetTimerPlanReq.createBuff(deviceBean.ch);
                            CMD_Head cmd_head = new CMD_Head(DID, 0, 33138, cmddata);
                            m_IpCamManager.sendCmd(cmd_head);
                        }
                    } else {
                        IoCmd.showMesg(RecordModeActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                // The reply holds up to 20 fixed-size plan entries after a 4-byte header, so entry
                // i starts at 4 + i * getTotalSize(). Slots with index 0 or below are treated as
                // empty and skipped.
                case 33139://获取定时计划返回
                    list.clear();
                    // One buffer is reused for every entry; this works only if the stTimerPlan
                    // constructor does not keep a reference to the array.
                    byte[] planbytes = new byte[IoCmd.stTimerPlan.getTotalSize()];
                    IoCmd.stTimerPlan splan;
                    for (int i = 0; i < 20; i++) {
                        if ((IoCmd.stTimerPlan.getTotalSize() * i + 4) <= (data.length - 4)) {
                            System.arraycopy(data, IoCmd.stTimerPlan.getTotalSize() * i + 4, planbytes, 0, IoCmd.stTimerPlan.getTotalSize());
                            splan = new IoCmd.stTimerPlan(planbytes);
                            if (splan.index > 0) {
                                Log.i("aaaaa","splan.index:"+splan.index);
                                list.add(splan);
                            }
                        }
                    }
                    if(!list.isEmpty()){
                        int dataSize=list.size();
                        // Sorting by start time through Comparatorplan gives, for example, 08:15,
                        // 08:30, 09:00.
                        if(dataSize>1){
                            //根据起始时间由小到大进行排序
                            Collections.sort(list,new Comparatorplan());
                        }
                        adapter.notifylistchange(list);
                    }else{
                        // The adapter is refreshed even when the list is empty, so deleted or
                        // stale rows disappear before the "no plan" hint is shown.
                        adapter.notifylistchange(list);
                        final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                        dialogSingleButtonMesg.showDialog(RecordModeActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.plan_is_null_tip).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                dialogSingleButtonMesg.dismissDialog();
                            }
                        });
                    }
                    break;
                // Reply to the 33306 alarm-time request; 0 at offset 0 means success.
                // tv_record_time was already changed in the dialog callback.
                case 33307:{
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    int res_record_time = DataTransUtil.byteArrayToInt_Little(data, 0);
                    if (res_record_time == 0) {
                        IoCmd.showMesg(RecordModeActivity.this, getString(R.string.host_setting_success));
                    }else {
                        IoCmd.showMesg(RecordModeActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                }
                // On success the entry at delindex is removed from the local list rather than
                // fetching the plans again.
                case 33143://删除计划返回
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    int delret = DataTransUtil.byteArrayToInt_Little(data, 0);
                    if (delret == 0) {
                        IoCmd.showMesg(RecordModeActivity.this, getString(R.string.host_delete_success));
                        list.remove(delindex);
                        adapter.notifylistchange(list);
                    } else {
                        IoCmd.showMesg(RecordModeActivity.this, getString(R.string.host_delete_fail));
                    }
                    break;
            }

        }
    };
    /**
     * Reads the device id, binds the views and registers for callbacks. When the device is already
     * connected (online 2), it sends the get-record request; at any other state it sends no
     * request and the selectors stay in their layout state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_mode_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设置屏幕不休眠
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            DID = bundle.getString("_did");
        }
        // bindElement runs before this null check and uses DID, so the views and time choices
        // exist even when initialisation then stops at init_fail.
        deviceBean = HostFragment.getHost(DID);
        bindElement();
        m_IpCamManager = IpCamManager.getInstance();
        if(deviceBean==null||m_IpCamManager==null){
            IoCmd.showMesg(RecordModeActivity.this, getString(R.string.init_fail));
            return;
        }
        // The plan row appears only for devices whose login reply set the plan-support bit.
        if(deviceBean.issupportplanflag){
            rl_record_plan.setVisibility(View.VISIBLE);
        }else{
            rl_record_plan.setVisibility(View.GONE);
        }
        // The adapter wraps the static list, so notifylistchange(list) is how changes made in the
        // handler reach the screen.
        adapter=new PlanListAdapter(RecordModeActivity.this,list);
        adapter.setiPlanListener(RecordModeActivity.this);
        rv_record.setAdapter(adapter);
        m_IpCamManager.setIpCamInterFace(RecordModeActivity.this);
        if (deviceBean != null && deviceBean.online==2) {
            int planFlag = deviceBean.issupportplanflag?1:0;//定时计划  设置是否填充
            // The plan flag (1 or 0) is packed into the request together with channel 0.
            byte[] cmd_data = IoCmd.SMsgAVIoctrlGetRecordReq.parseContent(0, (byte)planFlag);//将设置好的参数封装一下
            CMD_Head cmd_head = new CMD_Head(DID, 0, 786, cmd_data);
            m_IpCamManager.sendCmd(cmd_head);
            progress_dialog = new ProgressDialogMesg(RecordModeActivity.this, getString(R.string.dialog_loading), false);
            progress_dialog.show();
            Log.i("aaaaa","idplsn:"+planFlag);
        }
    }

    /**
     * Wires the toolbar and click listeners, hides the plan area until a mode is known, and builds
     * the alarm-time choices.
     */
    private void bindElement() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.host_setting_recode_mode);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);//显示左侧返回
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ibtn_record_mode_close=(ImageButton)findViewById(R.id.ibtn_record_mode_close);
        ibtn_record_mode_full=(ImageButton)findViewById(R.id.ibtn_record_mode_full);
        ibtn_record_mode_plan = (ImageButton) findViewById(R.id.ibtn_record_mode_plan);
        ibtn_record_alarm = (ImageButton) findViewById(R.id.ibtn_record_alarm);
        rl_record_close=(RelativeLayout)findViewById(R.id.rl_record_close);
        rl_record_plan=(RelativeLayout) findViewById(R.id.rl_record_plan);
        rl_record_full_time=(RelativeLayout)findViewById(R.id.rl_record_full_time);
        rl_record_add_plan = (RelativeLayout) findViewById(R.id.rl_record_add_plan);
        recode_plan=(TextView)findViewById(R.id.recode_plan);
        rl_record_alarm = (RelativeLayout) findViewById(R.id.rl_record_alarm);
        plan_recode_list = (LinearLayout) findViewById(R.id.plan_recode_list);
        rl_record_add_plan.setVisibility(View.GONE);
        plan_recode_list.setVisibility(View.GONE);
        recode_plan.setVisibility(View.GONE);
        rl_record_add_plan.setOnClickListener(RecordModeActivity.this);
        rl_record_close.setOnClickListener(RecordModeActivity.this);
        rl_record_plan.setOnClickListener(RecordModeActivity.this);
        rl_record_alarm.setOnClickListener(RecordModeActivity.this);
        rl_record_full_time.setOnClickListener(RecordModeActivity.this);
        rv_record=(ListView)findViewById(R.id.rv_record);
        rl_record_time=(RelativeLayout)findViewById(R.id.rl_record_time);
        tv_record_time=(TextView)findViewById(R.id.tv_record_time);
        rl_record_time.setOnClickListener(RecordModeActivity.this);
        SelectDetailBean bean1=new SelectDetailBean();
        bean1.setDes("2"+getString(R.string.min));
        bean1.setIsCheck(false);
        SelectDetailBean bean2=new SelectDetailBean();
        bean2.setDes("3"+getString(R.string.min));
        bean2.setIsCheck(false);
        SelectDetailBean bean3=new SelectDetailBean();
        bean3.setDes("5"+getString(R.string.min));
        bean3.setIsCheck(false);
        record_time_list.add(bean1);
        record_time_list.add(bean2);
        record_time_list.add(bean3);
        // Devices whose id starts with "JKYB" get only the 2, 3 and 5 minute choices. At
        // time_index 3 the dialog then has no matching row.
        if(!DID.startsWith("JKYB")){
            SelectDetailBean bean4=new SelectDetailBean();
            bean4.setDes("10"+getString(R.string.min));
            bean4.setIsCheck(false);
            record_time_list.add(bean4);
        }
    }

    /**
     * Registers again each time the screen comes to the front, so replies that arrive after a
     * child screen closes are routed to cmdhandler.
     */
    @Override
    protected void onResume() {
        super.onResume();
        m_IpCamManager.setIpCamInterFace(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Request code 100 comes from the add-plan launch and 200 from opening an existing plan, both
     * to Recorde_Plane_Activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {//添加计划的返回
            if (resultCode == RESULT_OK) {
                // After a plan is added, the whole plan list is fetched again from the device
                // (type 33138).
                byte[] cmddata = IoCmd.SMsgIoctrlGetTimerPlanReq.createBuff(deviceBean.ch);
                CMD_Head cmd_head = new CMD_Head(DID, 0, 33138, cmddata);
                m_IpCamManager.sendCmd(cmd_head);
            }
        }else if(requestCode==200){//查看计划返回
            if (resultCode == RESULT_OK) {
                // After viewing a plan, the rows are only redrawn from the static list, without
                // asking the device.
                adapter.notifylistchange(list);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each mode row checks that the device is connected, ignores a click on the mode already
     * selected, updates the selectors at once, shows the progress dialog and sends a 784 set
     * request with channel, mode and plan-support flag. Case 785 closes the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_record_add_plan://弹出的添加
                if (!checkHostState(this, deviceBean)) {
                    return;
                }
                // fromindex 0 opens the plan screen in add mode; PlanListClick uses 1 and passes
                // the row index.
                Intent intent = new Intent(RecordModeActivity.this, Recorde_Plane_Activity.class);
                intent.putExtra("fromindex", 0);
                intent.putExtra("_did", DID);
                startActivityForResult(intent, 100);
                break;
            case R.id.rl_record_alarm://录像报警
                if (!checkHostState(this, deviceBean)) {
                    return;
                }
                if (recodeindex == 2) {
                    return;
                }
                recodeindex = 2;
                ibtn_record_mode_plan.setVisibility(View.GONE);
                ibtn_record_mode_close.setImageResource(R.mipmap.host_setting_deselect_posion);
                ibtn_record_mode_full.setImageResource(R.mipmap.host_setting_deselect_posion);
                ibtn_record_alarm.setImageResource(R.mipmap.host_setting_select_potion);
                plan_recode_list.setVisibility(View.GONE);
                rl_record_time.setVisibility(View.GONE);
                progress_dialog = new ProgressDialogMesg(RecordModeActivity.this, getString(R.string.dialog_loading), false);
                progress_dialog.show();
                byte[] cmddata = IoCmd.SMsgAVIoctrlSetRecordReq.parseContentNew(deviceBean.ch, recodeindex, (byte)(deviceBean.issupportplanflag?1:0));
                CMD_Head cmd_head = new CMD_Head(DID, 0, 784, cmddata);
                m_IpCamManager.sendCmd(cmd_head);
                break;
            case R.id.rl_record_close://关闭录像
                if (!checkHostState(this, deviceBean)) {
                    return;
                }
                if (recodeindex == 0) {
                    return;
                }
                recodeindex = 0;
                ibtn_record_mode_plan.setVisibility(View.GONE);
                ibtn_record_mode_full.setImageResource(R.mipmap.host_setting_deselect_posion);
                ibtn_record_mode_close.setImageResource(R.mipmap.host_setting_select_potion);
                ibtn_record_alarm.setImageResource(R.mipmap.host_setting_deselect_posion);
                plan_recode_list.setVisibility(View.GONE);
                rl_record_time.setVisibility(View.GONE);
                progress_dialog = new ProgressDialogMesg(RecordModeActivity.this, getString(R.string.dialog_loading), false);
                progress_dialog.show();
                cmddata = IoCmd.SMsgAVIoctrlSetRecordReq.parseContentNew(deviceBean.ch, recodeindex, (byte)(deviceBean.issupportplanflag?1:0));
                cmd_head = new CMD_Head(DID, 0, 784, cmddata);
                m_IpCamManager.sendCmd(cmd_head);
                break;
            case R.id.rl_record_full_time://全天录像
                if (!checkHostState(this, deviceBean)) {
                    return;
                }
                if (recodeindex == 1) {
                    return;
                }
                recodeindex = 1;
                ibtn_record_mode_plan.setVisibility(View.GONE);
                ibtn_record_mode_close.setImageResource(R.mipmap.host_setting_deselect_posion);
                ibtn_record_mode_full.setImageResource(R.mipmap.host_setting_select_potion);
                ibtn_record_alarm.setImageResource(R.mipmap.host_setting_deselect_posion);
                plan_recode_list.setVisibility(View.GONE);
                rl_record_time.setVisibility(View.VISIBLE);
                progress_dialog = new ProgressDialogMesg(RecordModeActivity.this, getString(R.string.dialog_loading), false);
                progress_dialog.show();
                Log.i("aaaa","recodeindex:"+recodeindex);
                cmddata = IoCmd.SMsgAVIoctrlSetRecordReq.parseContentNew(deviceBean.ch, recodeindex, (byte)(deviceBean.issupportplanflag?1:0));
                cmd_head = new CMD_Head(DID, 0, 784, cmddata);
                m_IpCamManager.sendCmd(cmd_head);
                break;
            case R.id.rl_record_plan://录像计划
                if (!checkHostState(this, deviceBean)) {
                    return;
                }
                if (recodeindex == 3) {
                    return;
                }
                // Plan mode deselects the other three selector buttons, as the 787 handler does.
                recodeindex = 3;
                ibtn_record_mode_plan.setVisibility(View.VISIBLE);
                ibtn_record_mode_full.setImageResource(R.mipmap.host_setting_deselect_posion);
                ibtn_record_mode_close.setImageResource(R.mipmap.host_setting_deselect_posion);
                ibtn_record_alarm.setImageResource(R.mipmap.host_setting_deselect_posion);
                plan_recode_list.setVisibility(View.VISIBLE);
                rl_record_add_plan.setVisibility(View.VISIBLE);
                recode_plan.setVisibility(View.VISIBLE);
                progress_dialog = new ProgressDialogMesg(RecordModeActivity.this, getString(R.string.dialog_loading), false);
                progress_dialog.show();
                cmddata = IoCmd.SMsgAVIoctrlSetRecordReq.parseContentNew(deviceBean.ch, recodeindex, (byte)(deviceBean.issupportplanflag?1:0));
                cmd_head = new CMD_Head(DID, 0, 784, cmddata);
                m_IpCamManager.sendCmd(cmd_head);
                break;
            case R.id.rl_record_time://报警录像时间
                // The time dialog is built from record_time_list with time_index checked; only a
                // different choice sends a request.
                if (deviceBean == null || !checkHostState(this, deviceBean)) {
                    return;
                }
                for (int i=0;i<record_time_list.size();i++){
                    if(i==time_index){
                        record_time_list.get(i).setIsCheck(true);
                    }else{
                        record_time_list.get(i).setIsCheck(false);
                    }
                }
                final DialogStringListMesg dialogStringListMesg=new DialogStringListMesg(){
                    @Override
                    public void buyService(SelectDetailBean bean, int postion) {
                        if (checkHostState(RecordModeActivity.this,deviceBean)) {
                            // Choosing the current entry does nothing, so no progress dialog is
                            // left waiting for a reply.
                            if(postion!=time_index){
                                progress_dialog = new ProgressDialogMesg(RecordModeActivity.this, getString(R.string.dialog_loading), false);
                                progress_dialog.show();
                                tv_record_time.setText(bean.getDes());
                                time_index=postion;
                                int record_time;
                                // Position maps to minutes, and the request carries seconds: for
                                // example, position 3 gives 10 * 60 = 600.
                                switch (postion){
                                    case 0:
                                        record_time=2;
                                        break;
                                    case 1:
                                        record_time=3;
                                        break;
                                    case 2:
                                        record_time=5;
                                        break;
                                    case 3:
                                        record_time=10;
                                        break;
                                    default:
                                        record_time=2;
                                        break;
                                }
                                byte[] cmddata = IoCmd.SMsgAVIoctrlSetRecordTimeReq.createBuff(record_time*60);
                                CMD_Head cmd_head = new CMD_Head(DID, 0, 33306, cmddata);
                                m_IpCamManager.sendCmd(cmd_head);
                            }
                        }
                    }
                };
                // Passes the current choice to the dialog; the 10 given to showDialog is passed
                // through unchanged.
                dialogStringListMesg.setCurindex(time_index,0);
                dialogStringListMesg.showDialog(RecordModeActivity.this, record_time_list,10);
                break;
        }
    }

    /**
     * Posts the connect status as the message type with no payload, so values 0 to 3 take the
     * connect branches of cmdhandler.
     */
    @Override
    public void onConnect(P2p_Action_Response resp) {
        if (resp != null) {
            String did = resp.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            Message msg = cmdhandler.obtainMessage();
            msg.what = resp.ret_Connect;
            msg.setData(bundle);
            cmdhandler.sendMessage(msg);
        }
    }



    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {

    }

    /**
     * Posts the first entry of ioCtrlType as the message type and the reply bytes as "resp", so
     * each command reply reaches its own case in cmdhandler.
     */
    @Override
    public void onCmdIn(P2p_Action_Response resp) {
        if (resp != null) {
            Ret_Cmd ret_cmd = resp.ret_CmdIn;
            byte[] resp_data = ret_cmd.data;
            int[] cmd_id = ret_cmd.ioCtrlType;
            String did = resp.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", resp_data);
            Message msg = cmdhandler.obtainMessage();
            msg.what = cmd_id[0];
            msg.setData(bundle);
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
     * Returns true only for online 2. For 1 it shows "connecting", for 0 "disconnected", and for 3
     * it asks for a new password; any other value, such as 5 after a max-connections login,
     * returns false with no message.
     */
    public boolean checkHostState(Context context, final deviceBean host) {
        if (host.online == 2) {
            return true;
        }
        if (host.online==1) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_connecting));
            return false;
        } else if (host.online==3) {
            final DialogInputSomethingMesg dialogInputSomethingMesg = new DialogInputSomethingMesg();
            dialogInputSomethingMesg.showDialog(context,getString(R.string.host_input_correct_pwd), getString(R.string.cancel), getString(R.string.ok),new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialogInputSomethingMesg.dismissDialog();
                }
            },new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialogInputSomethingMesg.dismissDialog();
                    // Marking the host as connecting before connect makes further clicks show
                    // "connecting" instead of opening the password dialog again. Login then goes
                    // through onConnect and case 2 or case 16.
                    host.online=1;
                    host.pw=dialogInputSomethingMesg.getInputVal();
                    m_IpCamManager.connect(host.did, host.pw);
                }
            });

            return false;
        } else if (host.online==0) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_disconnect));
            return false;
        }
        return false;
    }

    /**
     * Opens the chosen plan only when the device is connected; result code 200 comes back to
     * onActivityResult.
     */
    @Override
    public void PlanListClick(int position) {//点击的时候
        if (checkHostState(RecordModeActivity.this, deviceBean)) {
            Intent intent = new Intent(RecordModeActivity.this, Recorde_Plane_Activity.class);
            intent.putExtra("fromindex", 1);
            intent.putExtra("curindex", position);
            intent.putExtra("_did", DID);
            startActivityForResult(intent, 200);
        }
    }

    /**
     * Deletion runs in two steps: the row is saved in delindex, and after the user confirms, a
     * 33142 request with the plan's index and start and end times is sent. Case 33143 removes the
     * row when the device reports success.
     */
    @Override
    public void PlanListDelete(final int position) {//删除
        delindex=position;
        final DialogMesg dmesg=new DialogMesg();
        dmesg.showDialog(RecordModeActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.host_delete_file).toString(), getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dmesg.dismissDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dmesg.dismissDialog();
                if (checkHostState(RecordModeActivity.this, deviceBean)) {
                    byte[] buff = IoCmd.SMsgIoctrlDelTimerPlanReq.createBuff(list.get(delindex).index,list.get(delindex).starthour,list.get(delindex).startminute,list.get(delindex).endhour,list.get(delindex).endminute);
                    CMD_Head cmd = new CMD_Head(DID, 0, 33142, buff);
                    m_IpCamManager.sendCmd(cmd);
                }
            }
        });
    }

    /**
     * Orders plans by start hour, then start minute, for the sort in case 33139.
     */
    private class Comparatorplan implements Comparator
    {
        IoCmd.stTimerPlan bean1=null;
        IoCmd.stTimerPlan bean2=null;
        @Override
        public int compare(Object lhs, Object rhs) {
            bean1=(IoCmd.stTimerPlan) lhs;
            bean2=(IoCmd.stTimerPlan) rhs;
            //按着时间大小进行比较
            if (bean1.starthour<bean2.starthour||(bean1.starthour==bean2.starthour&&bean1.startminute<=bean2.startminute)) {
                return -1;
            }
            return 1;
        }
    }
}

/*
 * Lets the user add or edit one timed recording window on a camera, with start and end times in
 * 15-minute steps. Two picker dialogs set the times, and the confirm menu item checks the window
 * against the other plans in the shared RecordModeActivity.list before sending command 33140
 * through IpCamManager. Device callbacks arrive in onConnect and onCmdIn, are repackaged as
 * Messages and handled on the main thread by cmdhandler. cmdhandler tracks the host's online
 * state, logs in after a connect, and finishes the screen with RESULT_OK when the device reports
 * success. The intent extra fromindex selects add (0) or edit (1) mode; in edit mode curindex
 * names the list entry whose times are preloaded and later updated in place.
 */
package com.rennero.ipcam.android.device.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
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
import com.rennero.ipcam.android.adapters_new.DialogSingleButtonMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DataTransUtil;
import com.rennero.ipcam.android.device.liveviewandplayback.CityPickerViewDialog;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;

import java.util.ArrayList;

public class Recorde_Plane_Activity extends AppCompatActivity implements View.OnClickListener, IpCamInterFace {
    /**
     * Device id taken from the "_did" extra; cmdhandler compares reply ids against it so only this
     * device's replies close the progress dialog.
     */
    private String DID;
    private deviceBean deviceBean;
    private IpCamManager m_IpCamManager;
    private ProgressDialogMesg progress_dialog;
    private TextView tv_title;
    private LinearLayout start_recode, end_recode;
    private TextView start_record_time, end_record_time;
    /**
     * Picker labels. The start list holds hours 0 to 24 and the stop list hours 0 to 23, but
     * onClick gives the 24-entry list to the start picker and the 25-entry list to the end picker,
     * so only an end time can use hour 24.
     */
    private ArrayList<String> optionsstarthourItems = new ArrayList<>();
    private ArrayList<String> optionsstophourItems = new ArrayList<>();
    private ArrayList<String> optionsminuteItems = new ArrayList<>();
    /**
     * Row positions used to preselect each picker when it reopens; a minute row is minute / 15.
     */
    private int starthourindex = 0, starminindex = 0, endhourindex = 0, endminindex = 0;
    /**
     * -1 marks a time not yet chosen, and saving is refused while any is negative; once chosen,
     * minutes are multiples of 15.
     */
    private byte starthour = -1, startmin = -1, endhour = -1, endmin = -1;
    private int fromindex = 0;//0表示添加，1表示修改
    /**
     * Position in RecordModeActivity.list being edited; it stays -1 in add mode so the overlap
     * check skips no plan.
     */
    private int curindex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorde__plane);
        DID = getIntent().getStringExtra("_did");
        deviceBean = HostFragment.getHost(DID);
        m_IpCamManager = IpCamManager.getInstance();
        // If the host or the manager is missing, setup stops here before views are bound or picker
        // lists are built.
        if (deviceBean == null || m_IpCamManager == null) {
            IoCmd.showMesg(Recorde_Plane_Activity.this, getString(R.string.init_fail));
            return;
        }
        fromindex = getIntent().getIntExtra("fromindex", 0);
        // Keeps the screen on while the user waits for the device to answer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bindElement();
        inithour();
        initminute();
        // Edit mode preloads the chosen plan's times into the fields, the picker rows and the
        // labels.
        if (fromindex == 1) {
            curindex = getIntent().getIntExtra("curindex", 0);
            // Only reads the entry when curindex is within the list; otherwise the fields stay at
            // -1 and the user must pick both times.
            if (curindex < RecordModeActivity.list.size()) {
                starthour = RecordModeActivity.list.get(curindex).starthour;
                startmin = RecordModeActivity.list.get(curindex).startminute;
                endhour = RecordModeActivity.list.get(curindex).endhour;
                endmin = RecordModeActivity.list.get(curindex).endminute;
                starthourindex = starthour;
                // Example: 08:45 gives hour row 8 and minute row 45 / 15 = 3.
                starminindex = startmin / 15;
                endhourindex = endhour;
                endminindex = endmin / 15;
                start_record_time.setText(String.format("%02d:%02d", RecordModeActivity.list.get(curindex).starthour, RecordModeActivity.list.get(curindex).startminute));
                end_record_time.setText(String.format("%02d:%02d", RecordModeActivity.list.get(curindex).endhour, RecordModeActivity.list.get(curindex).endminute));
            }
        }
    }

    private void bindElement() {
        // title
        Toolbar toolbar = findViewById(R.id.toolbar);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.recore_plane_title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        start_recode = findViewById(R.id.start_recode01);
        end_recode = findViewById(R.id.end_recode01);
        start_record_time = findViewById(R.id.start_record_time);
        end_record_time = findViewById(R.id.end_record_time);
        start_recode.setOnClickListener(this);
        end_recode.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity for the manager's connect and command callbacks on each resume,
        // so the reply to command 33140 reaches cmdhandler while this screen is in front.
        if (m_IpCamManager != null) m_IpCamManager.setIpCamInterFace(this);
    }

    private void inithour() {
        // 25 entries, 00 to 24, so 24 can be shown as an end-of-day hour.
        for (int i = 0; i < 25; i++) {
            optionsstarthourItems.add(String.format("%02d%s", i, getString(R.string.hours)));
        }
        for (int i = 0; i < 24; i++) {
            optionsstophourItems.add(String.format("%02d%s", i, getString(R.string.hours)));
        }
        Log.i("aaaa", "optionsstarthourItems:" + optionsstarthourItems.toString());
    }

    private void initminute() {
        // Four minute rows: 00, 15, 30 and 45.
        for (int i = 0; i < 4; i++) {
            optionsminuteItems.add(String.format("%02d%s", i * 15, getString(R.string.min)));
        }
        Log.i("aaaa", "optionsstarthourItems:" + optionsminuteItems.toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_host, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_ok:
                // Nothing is sent unless the host is logged in (online == 2); checkHostState shows
                // the reason otherwise.
                if (checkHostState(Recorde_Plane_Activity.this, deviceBean)) {
                    if (starthour < 0 || startmin < 0 || endhour < 0 || endmin < 0) {
                        IoCmd.showMesg(Recorde_Plane_Activity.this, getString(R.string.reocode_select_tip));
                        break;
                    }
                    // A window with equal start and end covers no slot, or the whole day if
                    // treated as wrapping, so it is refused.
                    if (starthour == endhour && startmin == endmin) {
                        IoCmd.showMesg(Recorde_Plane_Activity.this, getString(R.string.plan_is_same_tip));
                        break;
                    }
                    // The overlap check runs only when other plans exist; with an empty list the
                    // window is sent as is.
                    if (RecordModeActivity.list.size() > 0) {
                        // mark every 15-minute slot of the day already taken by the other plans
                        byte arr[] = new byte[96];
                        StringBuffer timestr = new StringBuffer("");
                        for (IoCmd.stTimerPlan plan : RecordModeActivity.list) {
                            Log.i("aaaaa", "plan.index:" + plan.index + "--curindex:" + curindex);
                            // In edit mode the plan being edited is matched by its device index
                            // and skipped, so its old times do not block its new ones.
                            if ((curindex >= 0) && (plan.index == RecordModeActivity.list.get(curindex).index)) {
                                continue;
                            }
                            // Slot index is hour * 4 + minute / 15; for example 08:30 gives 32 + 2
                            // = 34, and 24:00 gives 96.
                            int startinex = plan.starthour * 4 + plan.startminute / 15;
                            int endindex = plan.endhour * 4 + plan.endminute / 15;
                            int cnt = 0;
                            // A start after the end means the plan crosses midnight; for example
                            // 22:00 (88) to 02:00 (8) gives cnt = 96 - 88 + 8 = 16.
                            if (startinex > endindex) {
                                cnt = 96 - startinex + endindex;
                            } else {
                                cnt = endindex - startinex;
                            }
                            // Marks cnt slots from the start slot onward, so the end slot stays
                            // free and a plan may begin exactly where another ends. In the
                            // midnight example, slots 88 to 95 and then 0 to 7 are marked.
                            for (int i = 0; i < cnt; i++) {
                                if (startinex > endindex) {
                                    if (startinex + i >= 96) {
                                        arr[startinex + i - 96] = 1;
                                    } else {
                                        arr[startinex + i] = 1;
                                    }
                                } else {
                                    if (startinex == 0) {
                                        arr[startinex + i] = 1;
                                    } else {
                                        arr[startinex + i] = 1;
                                    }
                                }
                            }
                            Log.i("aaaaa", "startinex:" + startinex + "--endindex:" + endindex);
                        }

                        // Turns the 96 marks into a string of '0' and '1' characters so ranges can
                        // be tested with substring and contains.
                        for (int i = 0; i < 96; i++) {
                            timestr.append(arr[i]);
                        }
                        Log.i("aaaaa", "timestr:" + timestr);
                        int newstartindex = starthour * 4 + startmin / 15;
                        int newendindex = endhour * 4 + endmin / 15;
                        // A new window crossing midnight is checked in two pieces, from its start
                        // slot to the end of the day and from slot 0 up to its end slot.
                        if (newstartindex > newendindex) {
                            String tmp = timestr.substring(newstartindex);
                            if (tmp.contains("1")) {
                                IoCmd.showMesg(Recorde_Plane_Activity.this, getString(R.string.plan_is_added_tip));
                                break;
                            }
                            String tmp2 = timestr.substring(0, newendindex);
                            if (tmp2.contains("1")) {
                                IoCmd.showMesg(Recorde_Plane_Activity.this, getString(R.string.plan_is_added_tip));
                                break;
                            }
                        } else {
                            // Example: an existing 08:00 to 10:00 marks slots 32 to 39. A new
                            // 09:00 to 11:00 tests slots 36 to 43, finds a 1 and is refused, while
                            // 10:00 to 12:00 tests 40 to 47 and passes.
                            String tmp = timestr.substring(newstartindex, newendindex);
                            if (tmp.contains("1")) {
                                IoCmd.showMesg(Recorde_Plane_Activity.this, getString(R.string.plan_is_added_tip));
                                break;
                            }
                        }
                    }

                    // The dialog stays open until cmdhandler gets the 33141 reply or a login
                    // result and dismisses it.
                    progress_dialog = new ProgressDialogMesg(Recorde_Plane_Activity.this, getString(R.string.dialog_loading), true);
                    progress_dialog.show();
                    if (fromindex == 0) {//添加
                        // pick the first free plan index in 1..20
                        byte index = 0;
                        if (RecordModeActivity.list.size() > 0) {
                            boolean isexist = false;
                            // isexist is reset for each candidate. Plans using indices 1, 2 and 4
                            // give index 3; if 1 to 20 are all taken, no candidate is free and
                            // index stays 0.
                            for (int i = 1; i < 21; i++) {
                                for (IoCmd.stTimerPlan plan : RecordModeActivity.list) {
                                    if (plan.index == i) {
                                        isexist = true;
                                        break;
                                    }
                                }
                                Log.i("aaaaa", "index:" + index + "--i:" + i);
                                if (!isexist) {
                                    index = (byte) i;
                                    break;
                                } else {
                                    isexist = false;
                                }
                            }
                        } else {
                            // With no plans yet, the first plan gets index 1.
                            index = 1;
                        }
                        Log.i("aaaaa", "index:" + index);
                        // Command 33140 carries the plan index with the start and end times; the
                        // device answers with 33141, handled in cmdhandler.
                        byte[] buff = IoCmd.SMsgIoctrlAddTimerPlanReq.createBuff(index, starthour, startmin, endhour, endmin);
                        CMD_Head cmd = new CMD_Head(DID, 0, 33140, buff);
                        m_IpCamManager.sendCmd(cmd);
                    } else {//修改
                        // Edit mode sends the same command with the existing plan's index instead
                        // of a new one.
                        byte[] buff = IoCmd.SMsgIoctrlAddTimerPlanReq.createBuff(RecordModeActivity.list.get(curindex).index, starthour, startmin, endhour, endmin);
                        CMD_Head cmd = new CMD_Head(DID, 0, 33140, buff);
                        m_IpCamManager.sendCmd(cmd);
                        Log.i("aaaaaa", "修改 index:" + RecordModeActivity.list.get(curindex).index);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_recode01:
                // Start picker: rows are hours 0 to 23 and the four minute steps, opened at the
                // current start rows.
                CityPickerViewDialog startdialog = new CityPickerViewDialog(Recorde_Plane_Activity.this, new CityPickerViewDialog.setOnCitySelectListener() {
                    @Override
                    public void onCitySelect(int options1, int options2, int options3, View v) {
                        // Choosing the already set time changes nothing.
                        if (options1 == starthour && options2 == startmin / 15) {
                            return;
                        }
                        starthour = (byte) options1;
                        startmin = (byte) (options2 * 15);
                        starthourindex = options1;
                        starminindex = options2;
                        start_record_time.setText(String.format("%02d:%02d", starthour, startmin));
                    }
                }, starthourindex, starminindex);
                startdialog.show(optionsstophourItems, optionsminuteItems);
                break;
            case R.id.end_recode01:
                CityPickerViewDialog stopdialog = new CityPickerViewDialog(Recorde_Plane_Activity.this, new CityPickerViewDialog.setOnCitySelectListener() {
                    @Override
                    public void onCitySelect(int options1, int options2, int options3, View v) {
                        if (options1 == endhour && options2 == endmin / 15) return;
                        // An end of 24 with nonzero minutes would pass the end of the day, and
                        // 00:00 is refused; both show a hint and keep the old end time. 24:00 is
                        // accepted and maps to slot 96.
                        if ((options1 == 24 && options2 != 0) || (options1 == 0 && options2 == 0)) {
                            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                            dialogSingleButtonMesg.showDialog(Recorde_Plane_Activity.this, Recorde_Plane_Activity.this.getText(R.string.dialog_hint).toString(), Recorde_Plane_Activity.this.getText(R.string.plan_is_endtime_tip).toString(), Recorde_Plane_Activity.this.getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogSingleButtonMesg.dismissDialog();
                                }
                            });
                            return;
                        }
                        endhour = (byte) options1;
                        endmin = (byte) (options2 * 15);
                        endhourindex = options1;
                        endminindex = options2;
                        end_record_time.setText(String.format("%02d:%02d", endhour, endmin));
                    }
                }, endhourindex, endminindex);
                stopdialog.show(optionsstarthourItems, optionsminuteItems);
                break;
        }
    }

    /**
     * Callbacks are posted here on the main looper, so dialogs, views and the shared plan list are
     * only touched on the main thread.
     */
    private Handler cmdhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            deviceBean host = HostFragment.getHost(did);
            // Replies for a device unknown to HostFragment are dropped.
            if (host == null || did == null) {
                return;
            }
            // what is 0, 1 or 2 for connection results from onConnect, or the command type from
            // onCmdIn: 16 for login, 33141 for the plan reply and 33143 for a delete reply.
            switch (msg.what) {
                case 0:
                    host.online = 0;
                    break;
                case 1:
                    host.online = 1;
                    break;
                case 2:
                    host.online = 1;
                    // After a connect, logs in with the stored password, the saved isOversea flag
                    // and the host's authid; the answer arrives as command 16.
                    int isOversea = CommUtil.getValueForInt(Recorde_Plane_Activity.this, "isOversea");
                    CMD_Head cmd_head = new CMD_Head(did, 0, 16, IoCmd.SLOGINReq.createBuff(host.pw.getBytes(), (byte) isOversea, host.authid));
                    m_IpCamManager.sendCmd(cmd_head);
                    Log.i("aaaa", "dev login cmd sent, did:" + host.did);
                    break;
                case 16:
                    if (data == null) {
                        return;
                    }
                    int login_res = data[0];//0：成功	3：最大连接数	其他：密码错误
                    if (login_res == 0) {
                        host.online = 2;
                        if (host.iswrongpwd) {//保存正确密码
                            host.iswrongpwd = false;
                            DatabaseHelper.getInstance(Recorde_Plane_Activity.this).editpwd(host.pw, host.id);
                        }
                        // Capability bits are read only when the reply is long enough. Byte 8 is a
                        // bit set; for example data[8] = 5 sets the plan and ruler-view flags.
                        if (data.length > 11 && data[11] == 1) {
                            host.issupportmonthflag = true;
                        }
                        if (data.length > 8 && (data[8] & 1) == 1) {
                            host.issupportplanflag = true;
                        }
                        if (data.length > 8 && (data[8] & 2) == 2) {
                            host.isresetflag = true;
                        }
                        if (data.length > 8 && (data[8] & 4) == 4) {
                            host.isrulerviewflag = true;
                        }
                        if (data.length > 8 && (data[8] & 8) == 8) {
                            host.iscloudrecordflag = true;
                        }
                        // Only a login for this screen's device closes this screen's dialog and
                        // reports the result.
                        if (did.equals(DID)) {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                                IoCmd.showMesg(Recorde_Plane_Activity.this, Recorde_Plane_Activity.this.getString(R.string.connstus_connected));
                            }
                        }
                    } else if (login_res == 3) {
                        host.online = 5;
                        if (did.equals(DID)) {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                                IoCmd.showMesg(Recorde_Plane_Activity.this, Recorde_Plane_Activity.this.getString(R.string.connstus_max_number));
                            }
                        }
                    } else {
                        // A wrong password marks the host as state 3 and disconnects it; the next
                        // confirm tap then makes checkHostState prompt for a new password.
                        host.iswrongpwd = true;
                        host.online = 3;
                        m_IpCamManager.disConnect(host.did);
                        if (did.equals(DID)) {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                                IoCmd.showMesg(Recorde_Plane_Activity.this, Recorde_Plane_Activity.this.getString(R.string.connstus_wrong_password));
                            }
                        }
                    }
                    break;
                // Reply to command 33140, for both adding and editing.
                case 33141:
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    if (fromindex == 0) {
                        // The first four bytes are a little-endian status, where 0 means the
                        // device accepted the plan.
                        int ret = DataTransUtil.byteArrayToInt_Little(data, 0);
                        if (ret == 0) {
                            IoCmd.showMesg(Recorde_Plane_Activity.this, Recorde_Plane_Activity.this.getString(R.string.add_success));
                            // RESULT_OK tells the calling screen that its plan list changed.
                            Recorde_Plane_Activity.this.setResult(Activity.RESULT_OK);
                            Recorde_Plane_Activity.this.finish();
                        } else {
                            IoCmd.showMesg(Recorde_Plane_Activity.this, Recorde_Plane_Activity.this.getString(R.string.add_fail));
                        }
                    } else {
                        int ret = DataTransUtil.byteArrayToInt_Little(data, 0);
                        Log.i("aaaaa", "IOTYPE_USER_IPCAM_ADD_TIMER_PLAN_RESP:" + ret);
                        if (ret == 0) {
                            IoCmd.showMesg(Recorde_Plane_Activity.this, Recorde_Plane_Activity.this.getString(R.string.host_setting_success));
                            // The shared list entry is updated in place so the calling screen
                            // shows the new times without querying the device again.
                            RecordModeActivity.list.get(curindex).starthour = starthour;
                            RecordModeActivity.list.get(curindex).startminute = startmin;
                            RecordModeActivity.list.get(curindex).endhour = endhour;
                            RecordModeActivity.list.get(curindex).endminute = endmin;
                            Recorde_Plane_Activity.this.setResult(Activity.RESULT_OK);
                            Recorde_Plane_Activity.this.finish();
                        } else {
                            IoCmd.showMesg(Recorde_Plane_Activity.this, Recorde_Plane_Activity.this.getString(R.string.host_setting_fail));
                        }
                    }
                    break;
                // Delete reply: on success the entry at curindex is removed from the shared list
                // before the screen closes.
                case 33143:
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    int ret = DataTransUtil.byteArrayToInt_Little(data, 0);
                    if (ret == 0) {
                        IoCmd.showMesg(Recorde_Plane_Activity.this, Recorde_Plane_Activity.this.getString(R.string.host_delete_success));
                        RecordModeActivity.list.remove(curindex);
                        Recorde_Plane_Activity.this.setResult(Activity.RESULT_OK);
                        Recorde_Plane_Activity.this.finish();
                    } else {
                        IoCmd.showMesg(Recorde_Plane_Activity.this, Recorde_Plane_Activity.this.getString(R.string.host_delete_fail));
                    }
                    break;
            }
        }
    };

    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {
        // Connection results carry no payload, so "resp" is null and ret_Connect becomes the
        // message code.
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

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        // Only the first command type in ioCtrlType is used as the message code, and the payload
        // is passed on unchanged.
        if (p2p_action_response != null) {
            Ret_Cmd ret_cmd = p2p_action_response.ret_CmdIn;
            byte[] resp_data = ret_cmd.data;
            int cmd_id[] = ret_cmd.ioCtrlType;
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
    public void onLanSearch(ArrayList<LanSearchData> lanSearchDatas) {

    }

    /**
     * Turns the host's online state into a go or no-go for sending: 2 proceeds; 1, 0 and 3 show a
     * message or a password prompt and return false.
     */
    public boolean checkHostState(Context context, deviceBean host) {
        if (host.online == 2) {
            return true;
        } else if (host.online == 1) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_connecting));
            return false;
        } else if (host.online == 3) {
            DialogInputSomethingMesg dialogInputSomethingMesg = new DialogInputSomethingMesg();
            dialogInputSomethingMesg.showDialog(context, context.getString(R.string.host_input_correct_pwd), context.getString(R.string.cancel), context.getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogInputSomethingMesg.dismissDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogInputSomethingMesg.dismissDialog();
                    // The typed password replaces host.pw before reconnecting, so the login sent
                    // when the connect result arrives in cmdhandler uses it.
                    host.pw = dialogInputSomethingMesg.getInputVal();
                    m_IpCamManager.connect(host.did, host.pw);
                }
            });
            return false;
        } else if (host.online == 0) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_disconnect));
            return false;
        }
        // Other states, such as 5 after the device reports its connection limit, also block
        // sending but show no message.
        return false;
    }
}

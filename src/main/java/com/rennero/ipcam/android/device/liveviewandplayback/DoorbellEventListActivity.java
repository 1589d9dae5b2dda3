/*
 * Lists a doorbell camera's recorded events for one day and lets the user filter, play, download
 * and delete them. Device replies reach onCmdIn and onConnect on the manager's thread and are
 * posted as Messages to responseHandler, which runs on the main thread, updates the device bean
 * and fills the static eventList. Download progress arrives through the DownloadRecodeInterface
 * callbacks and is posted the same way to eventHandler, which tracks the one active download
 * through selectedPosition. A device action runs only after checkDeviceOnline accepts the device's
 * online state.
 */
package com.rennero.ipcam.android.device.liveviewandplayback;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.freeman.ipcam.lib.control.CMD_Head;
import com.freeman.ipcam.lib.control.IpCamInterFace;
import com.freeman.ipcam.lib.control.IpCamManager;
import com.freeman.ipcam.lib.control.P2p_Action_Response;
import com.freeman.ipcam.lib.control.Ret_Cmd;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.device.album.VideoPalyActivity;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.thirds.pulltorefresh.XListView;

import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.rennero.ipcam.android.p2p_cmd.IoCmd.SAvEvent;
import com.rennero.ipcam.android.p2p_cmd.IoCmd.STimeDay;
import com.freeman.ipcam.lib.intface.DownloadRecodeInterface;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;
import com.rennero.ipcam.android.adapters_new.DialogMesg;
import com.rennero.ipcam.android.adapters_new.EventList00Adapter;
import com.rennero.ipcam.android.adapters_new.SensorPopWinAdapter;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.adapters_new.DialogInputSomethingMesg;
import com.rennero.ipcam.android.commutil.DataTransUtil;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activity is its own callback target: the adapter reports row actions to it through
 * IPlayRecodeListener, and the camera manager reports replies and download progress through
 * IpCamInterFace and DownloadRecodeInterface, which onResume registers.
 */
public class DoorbellEventListActivity extends AppCompatActivity implements IpCamInterFace,View.OnClickListener , XListView.ListViewListener,EventList00Adapter.IPlayRecodeListener,DownloadRecodeInterface {
    private RecyclerView recyclerView;
    /**
     * Static so that getEventAt and getEventTimescale can read rows without an activity instance;
     * onCreate replaces it with an adapter over eventList.
     */
    private static EventList00Adapter adapter;
    /**
     * Raw list of SAvEvent rows, static and shared by every instance of this screen; it outlives
     * the activity until exitPage or onActivityResult clears it.
     */
    private static ArrayList eventList = new ArrayList();

    private IpCamManager ipCamManager;
    private deviceBean hostDevice;
    private  ProgressDialogMesg loadingDialog;
    /**
     * 32-byte flag block handed to the day selector and copied back from its result, so it carries
     * over between selector visits.
     */
    private byte[] flags = new byte[32];
    private View popupView;
    private RecyclerView filterListView;
    private TextView filterView;
    private PopupWindow filterPopup;
    /**
     * Holds "label,value" strings; the value after the comma matches the filterType that the click
     * handler parses from the row's tag.
     */
    private List filterItems = new ArrayList();
    private SensorPopWinAdapter filterAdapter;
    private TextView dateView;
    private String deviceId;//device_id
    /**
     * Day string in the DateUtils format, compared by equals with DateUtils.getCurrentDay and with
     * the selector's "date" result.
     */
    public String selectedDay;
    /**
     * Index into eventList of the single event being downloaded, or -1 when none is; it is static,
     * so it is shared across instances like eventList.
     */
    public static int selectedPosition = -1;
    /**
     * Span of one requested page in hours; with 24, requestRecordPage always asks for a single
     * page per day.
     */
    private int hoursPerPage = 24;
    private Calendar calendar;
    private int searchPageIndex = 0;
    /**
     * 0 shows all events, 1 keeps event type 1 and any other value keeps event type 2.
     */
    private int filterType = 0;
    /**
     * Set when a download starts and cleared when it ends or stops; while it is set, back
     * navigation and playback are refused.
     */
    private Boolean isDownloading = false;

    /**
     * Bound to the main looper, so every case here may touch views and the adapter, even though
     * the messages are posted from the manager's callback threads.
     */
    private Handler responseHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The "resp" bytes are null when the message came from onConnect, so only the cases
            // that onCmdIn produces read them.
            Bundle bundle = msg.getData();
            byte[] bytes = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            // Replies from any known device update that device's bean, but user-facing toasts and
            // dialog dismissal happen only when did equals this screen's deviceId.
            deviceBean tempCam = HostFragment.getHost(did);
            if (tempCam==null){
                return;
            }
            if (did==null){
                return;
            }
            int msg_result;
            // msg.what is either ioCtrlType[0] from onCmdIn or ret_Connect from onConnect, so
            // command codes and connect results share this one switch.
            switch (msg.what) {
                case 16:
                    // The first four bytes hold a little-endian int result: 0 means success, 3
                    // marks the device state 5 with the "expired" message, and any other value is
                    // treated as a wrong password.
                    msg_result = DataTransUtil.byteArrayToInt_Little(bytes, 0);
                    if (msg_result==0){
                        // A device previously flagged with a wrong password now accepted its
                        // stored one, so that password is written to the database for the device
                        // id.
                        if (tempCam.iswrongpwd){
                            tempCam.iswrongpwd = false;
                            DatabaseHelper sbm = DatabaseHelper.getInstance(DoorbellEventListActivity.this);
                            sbm.editpwd(tempCam.pw,tempCam.id);//update to database
                        }
                        // 2 is the only online value that checkDeviceOnline accepts, which unlocks
                        // every device action on this screen.
                        tempCam.online = 2;
                        // Feature bits: bytes[11] equal to 1 sets the month flag, and bits 0 to 3
                        // of bytes[8] set the plan, reset, ruler view and cloud record flags; for
                        // example bytes[8] = 0x05 sets the plan and ruler view flags. Flags are
                        // only ever set here, never cleared.
                        byte resetArray = bytes[11];
                        if (resetArray==1){
                            tempCam.issupportmonthflag = true;
                        }
                        byte isresetflag = bytes[8];
                        int a1 = isresetflag&0x1;
                        if (a1==1){
                            tempCam.issupportplanflag = true;
                        }
                        byte skal = bytes[8];
                        int b1 = skal&0x2;
                        if (b1==2){
                            tempCam.isresetflag = true;
                        }
                        byte rulerview = bytes[8];
                        int c1 = rulerview&0x4;
                        if (c1==4){
                            tempCam.isrulerviewflag = true;
                        }
                        byte cloudview = bytes[8];
                        int d1 = cloudview&0x8;
                        if (d1==8){
                            tempCam.iscloudrecordflag = true;
                        }

                        if (did.equals(deviceId)){
                            IoCmd.showMesg(DoorbellEventListActivity.this, DoorbellEventListActivity.this.getString(R.string.ID_GET_DEV_INFO_SUCCESS));
                        }
                    } else {
                        // State 5 is kept for the result 3, while other failures set state 3,
                        // which makes checkDeviceOnline prompt for a new password.
                        if (msg_result== 3){
                            tempCam.online = 5;
                        } else {
                            tempCam.iswrongpwd = true;
                            tempCam.online = 3;
                            // Dropping the connection after a rejected password leaves the device
                            // in state 3 until the user enters a new password and connect is
                            // called again.
                            ipCamManager.disConnect(tempCam.did);
                        }

                        if (did.equals(deviceId)){
                            if (loadingDialog!=null&&loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            if (msg_result==3){
                                IoCmd.showMesg(DoorbellEventListActivity.this, DoorbellEventListActivity.this.getString(R.string.ID_GET_DEV_INFO_FAIL_EXPIRED));
                            } else {
                                IoCmd.showMesg(DoorbellEventListActivity.this, DoorbellEventListActivity.this.getString(R.string.ID_GET_DEV_INFO_FAIL_ERRPW));
                            }
                        }
                    }
                    break;
                // Marks the device state 3, so the next checked action opens the password prompt.
                case 3:
                    tempCam.online = 3;
                    if (did.equals(deviceId)) {
                        IoCmd.showMesg(DoorbellEventListActivity.this, DoorbellEventListActivity.this.getString(R.string.ID_GET_DEV_INFO_FAIL_ERRPW));
                    }
                    break;
                // The loading dialog is dismissed before the timeout toast, so a pending list
                // request does not leave a spinner up; state 0 makes later actions show the
                // timeout message.
                case 0:
                    if (did.equals(deviceId)){
                        if (loadingDialog!=null&&loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        IoCmd.showMesg(DoorbellEventListActivity.this, DoorbellEventListActivity.this.getString(R.string.ID_GET_DEV_INFO_FAIL_TIMEOUT));
                    }
                    tempCam.online = 0;
                    break;
                case 1:
                    tempCam.online = 1;
                    break;
                // For a P2P type of 1, the connection must be followed by a login sent as command
                // code 16, the same code matched above, and the device stays at state 1 until that
                // reply arrives; any other type is usable immediately.
                case 2:
                    int p2ptype = ipCamManager.getP2PTypeByID(did);
                    if (p2ptype== 1) {
                        tempCam.online = 1;
                        byte[] pwex = tempCam.pw.getBytes();
                        // The login buffer is built from the password held in the bean plus its
                        // authid, so a password typed into the checkDeviceOnline prompt is used
                        // here.
                        byte[] encrypts = IoCmd.SLOGINReq.createBuff(pwex,(byte) 0,tempCam.authid);
                        CMD_Head cmdhead = new CMD_Head(did, 0, 16, encrypts);
                        ipCamManager.sendCmd(cmdhead);
                        Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
                    } else {
                        if (did.equals(deviceId)){
                            if (loadingDialog!=null&&loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            IoCmd.showMesg(DoorbellEventListActivity.this, DoorbellEventListActivity.this.getString(R.string.ID_GET_DEV_INFO_SUCCESS));
                        }

                        tempCam.online = 2;
                    }
                    break;
                // Reply to the record list request sent by requestEventList; the dialog is closed
                // whatever the result.
                case 33311:
                    // The result is the first byte only, and the file list text starts at offset
                    // 4.
                    msg_result = bytes[0];
                    if (loadingDialog!=null&&loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (msg_result==0){

                        String recordList = IoCmd.getString(Arrays.copyOfRange(bytes, 4, bytes.length));
                        Log.i("aaaa","fileliststring:"+recordList);
                        // One file name per line; for example "123_a_IR" splits by "_" into three
                        // parts, giving timescale 123 and event type 1, because the third part
                        // contains "IR".
                        String[] recordFiles = recordList.split("\n");
                        if (recordFiles.length>0){
                            String filename = "";
                            for (int i=0;i<recordFiles.length;i++){
                                filename = recordFiles[i];
                                if (filename!=null){
                                    String[] temparr = filename.split("_");
                                    // Names that do not split into exactly three parts are
                                    // skipped; for the rest, the first part must parse as an int.
                                    if (temparr.length==3){
                                        String longtimes = temparr[0];
                                        int eventtype;
                                        if (temparr[2].contains("IR")){
                                            eventtype = 1;
                                        } else {
                                            eventtype = 2;
                                        }
                                        SAvEvent tr = new SAvEvent((byte[]) null);
                                        tr.timescale = Integer.parseInt(longtimes);
                                        tr.event = (byte) eventtype;
                                        tr.status = 1;
                                        tr.filename = recordFiles[i];
                                        // A name whose timescale is already in the list is not
                                        // added again, so repeated replies do not duplicate rows.
                                        boolean alreadyListed = false;
                                        for (SAvEvent ca:(ArrayList<SAvEvent>) eventList){
                                            if (ca.timescale==tr.timescale){
                                                alreadyListed = true;
                                                break;
                                            }
                                        }
                                        if (!alreadyListed){
                                            eventList.add(tr);
                                        }
                                    }
                                }
                            }
                            // Sorting newest first keeps a stable row order after merging; the
                            // adapter is notified only after the whole reply is merged.
                            Collections.sort(eventList, new EventTimeComparator());
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Runs for failed results too, so an empty list after any reply shows the "no
                    // record" message.
                    if (eventList.isEmpty()){
                        IoCmd.showMesg(DoorbellEventListActivity.this,DoorbellEventListActivity.this.getString(R.string.no_video_record_file));
                    }
                    break;
            }
        }
    };

    /**
     * Returns the row as the adapter currently shows it, which may be the filtered list rather
     * than eventList; a position past the end or an empty or absent list gives null.
     */
    public static SAvEvent getEventAt(int position){
        if (adapter!=null&&adapter.getList()!=null&&!adapter.getList().isEmpty()){
            if (position>adapter.getList().size()-1){
                return null;
            }
            SAvEvent tmr = adapter.getList().get(position);
            if (tmr!=null){
                return tmr;
            }
        }
        return null;
    }

    /**
     * Same lookup as getEventAt but returns only the timescale, with 0 standing for no row.
     */
    public static long getEventTimescale(int position){
        if (adapter!=null&&adapter.getList()!=null&&!adapter.getList().isEmpty()){
            if (position>adapter.getList().size()-1){
                return 0L;
            }
            SAvEvent tmr = adapter.getList().get(position);
            if (tmr!=null){
                return tmr.timescale;
            }
        }
        return 0L;
    }

    @Override
    public void onDownloadSaving() {

    }

    /**
     * Gates every device action: only state 2 returns true. States 1, 3 and 0 show their message
     * or prompt, and any other state returns false silently.
     */
    public boolean checkDeviceOnline(Context mContext, deviceBean camera){
        if (camera==null){
            return false;
        }
        if (camera.online== 2){
            return true;
        } else if (camera.online== 1){
            IoCmd.showMesg(mContext, mContext.getString(R.string.ID_GET_DEV_INFO_ISREGISTED));
            return false;
        } else if (camera.online== 3){
            DialogInputSomethingMesg passwordDialog = new DialogInputSomethingMesg();
            passwordDialog.showDialog(mContext, mContext.getString(R.string.ID_ADD_NEW_CAMERA_TIPS_PASSWORD),
                    mContext.getString(R.string.YES), mContext.getString(R.string.ID_COMMON_CANCEL), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            passwordDialog.dismissDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The typed value replaces camera.pw before connect, and the login in
                            // responseHandler case 2 reads it from there.
                            passwordDialog.dismissDialog();
                            String pw = passwordDialog.getInputVal();
                            camera.pw = pw;
                            ipCamManager.connect(camera.did,camera.pw);
                        }
                    });
            return false;
        } else if (camera.online== 0){
            IoCmd.showMesg(mContext, mContext.getString(R.string.ID_GET_DEV_INFO_FAIL_TIMEOUT));
        }
        return false;
    }



    /**
     * While a download runs, leaving is refused with a message; otherwise the shared static list
     * is cleared before finishing, so a later visit starts empty.
     */
    private void exitPage(){
        if (isDownloading) {
            IoCmd.showMesg(this, getString(R.string.exit_with_downloading));
        } else {
            if (eventList!=null&&!eventList.isEmpty()){
                eventList.clear();
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Returning before super.onBackPressed keeps the default back action from closing the
        // screen while a download runs.
        if (isDownloading) {
            exitPage();
            return;
        }
        super.onBackPressed();
        exitPage();
    }

    /**
     * Asks the device for the events of day "index" of the selected month, sent as command 792 on
     * the device's channel.
     */
    public void requestRecordPage(int index){
        if (!checkDeviceOnline(DoorbellEventListActivity.this, hostDevice)) {
            return;
        }
        // For today, searchPageIndex is 24/24 - curHour/24, which is 1 for any hour from 0 to 23,
        // so both branches build the same window.
        if (selectedDay.equals(DateUtils.getCurrentDay())){
            int curHour = DateUtils.getCurrentHour();
            searchPageIndex = (24/hoursPerPage)-(curHour/hoursPerPage);
            calendar = Calendar.getInstance();
            // Calendar months are zero-based, hence the -1; the time is set to 23:59:59 of the
            // chosen day, and the milliseconds left over from getInstance are kept.
            calendar.set(DateUtils.getYear(selectedDay), DateUtils.getMonth(selectedDay)-1, index, 23, 59, 59);
            Log.i("aaaa", "searchpageindex:"+searchPageIndex + "startTime:" + calendar.getTime()+"="+(calendar.getTimeInMillis() - searchPageIndex * hoursPerPage * 3600 * 1000)+"-->"+(calendar.getTimeInMillis()-(searchPageIndex*hoursPerPage-3)*3600*1000));
            // With page index 1 and 24 hours, the start is 23:59:59 - 24h + 1s = 00:00:00 of that
            // day, and the end is 23:59:59 - 20h = 03:59:59. The products stay within int range:
            // 1*24*3600*1000 = 86,400,000.
            byte[] params = IoCmd.SMsgAVIoctrlListEventReq.parseConent(hostDevice.ch, calendar.getTimeInMillis() - searchPageIndex * hoursPerPage * 3600 * 1000+1000L,calendar.getTimeInMillis()-(searchPageIndex*hoursPerPage-4)*3600*1000,(byte)0,(byte)0);
            CMD_Head head = new CMD_Head(deviceId,0,792,params);
            ipCamManager.sendCmd(head);
        } else {
            searchPageIndex = 1;
            calendar = Calendar.getInstance();
            calendar.set(DateUtils.getYear(selectedDay), DateUtils.getMonth(selectedDay)-1, index, 23, 59, 59);
            Log.i("aaaa", "searchpageindex:"+searchPageIndex + "startTime:" + calendar.getTime()+"="+(calendar.getTimeInMillis() - searchPageIndex * hoursPerPage * 3600 * 1000)+"-->"+(calendar.getTimeInMillis()-(searchPageIndex*hoursPerPage-3)*3600*1000));
            byte[] params = IoCmd.SMsgAVIoctrlListEventReq.parseConent(hostDevice.ch, calendar.getTimeInMillis() - searchPageIndex * hoursPerPage * 3600 * 1000+1000L,calendar.getTimeInMillis()-(searchPageIndex*hoursPerPage-4)*3600*1000,(byte)0,(byte)0);
            CMD_Head head = new CMD_Head(deviceId,0,792,params);
            ipCamManager.sendCmd(head);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_event_filter:
                showFilterPopup();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is the request code used by openDaySelector; other results fall through to super.
        if (requestCode == 200 && resultCode == RESULT_OK &&
                data != null) {
            Bundle bundle = data.getExtras();
            String seldaystring = bundle.getString("date");
            // An empty "date" string is how the selector reports a cancel, and nothing changes.
            if (seldaystring.equals("")) {
                //cancel
            } else {
                // Exactly 32 bytes are copied, matching the size of flags.
                byte[] bytes = data.getByteArrayExtra("flag");
                if (bytes!=null){
                    System.arraycopy(bytes, 0, flags, 0, 32);
                }
                Log.i("aaaa", "curtime:"+selectedDay+"--seltime:"+seldaystring+"--");
                // Choosing the day already shown sends nothing and keeps the current rows.
                if (selectedDay.equals(seldaystring)){
                    return;
                } else {
                    // The day, label and list change only if the device is online, so an offline
                    // device keeps the previous day on screen.
                    if (checkDeviceOnline(DoorbellEventListActivity.this, hostDevice)) {
                        selectedDay = seldaystring;
                        dateView.setText(selectedDay);

                        loadingDialog = new ProgressDialogMesg(DoorbellEventListActivity.this, getString(R.string.Loading_text),false,30);
                        loadingDialog.show();

                        // The old day's rows are cleared and the adapter is given the empty list
                        // before the new request, so stale events are not shown while loading.
                        if (eventList.size()>0){
                            eventList.clear();
                            adapter.notifylistchange(eventList);
                        }
                        // The day of the month is passed as the index that requestRecordPage puts
                        // into the calendar.
                        requestRecordPage(DateUtils.getDay(selectedDay));
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the current day, flags and device id to the selector; the chosen day comes back in
     * onActivityResult under request code 200.
     */
    private void openDaySelector(){
        Intent intent = new Intent(DoorbellEventListActivity.this, SelectDayActivity.class);
        intent.putExtra("flag",flags);
        intent.putExtra("_did",deviceId);
        intent.putExtra("selday",selectedDay);
        intent.putExtra("type", 1);
        startActivityForResult(intent,200);
    }

    /**
     * Adds three entries whose suffixes 0, 1 and 2 correspond to the filterType values; it runs
     * once from onCreate, so a second call would add them again.
     */
    public void initFilterList(){
        filterItems.add(getString(R.string.all_event)+",0");
        filterItems.add(getString(R.string.ipc_camera_event)+",1");
        filterItems.add(getString(R.string.fencer_event)+",2");
        filterAdapter = new SensorPopWinAdapter(DoorbellEventListActivity.this, filterItems, 1);
        filterListView.setAdapter(filterAdapter);
    }

    /**
     * A new PopupWindow is created on every open around the same popupView, and the item click
     * listener is set again each time.
     */
    private void showFilterPopup(){
        filterPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        filterPopup.setFocusable(true);
        filterPopup.setOutsideTouchable(true);
        // The background drawable, together with focusable and outside-touchable, lets a tap
        // outside the popup close it.
        filterPopup.setBackgroundDrawable(new BitmapDrawable());
        int spinWidth = filterView.getWidth();
        // With a popup 150dp wide, at 300 px, and a 100 px label, the offset is (300-100)/2 = 100,
        // and the popup is shifted 100 px left.
        int filterWidth = DateUtils.dip2px(DoorbellEventListActivity.this,150);
        // centre the popup under the filter label
        int offset = (filterWidth - spinWidth)/2;
        filterPopup.showAsDropDown(filterView, -offset, 0);
        filterAdapter.setOnItemClickListener(new SensorPopWinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // Reads the label and the tag from the clicked row's view, so the row must be laid
                // out at position i when clicked.
                TextView selectText = (TextView) filterListView.getLayoutManager().findViewByPosition(i).findViewById(R.id.tv_sensor_name);
                filterView.setText(selectText.getText().toString());
                if (filterPopup!=null){
                    filterPopup.dismiss();
                    // The tag holds the numeric suffix, 0, 1 or 2, and is parsed into filterType.
                    filterType = Integer.parseInt(selectText.getTag().toString());
                    // Filtering builds a new list for the adapter and leaves eventList whole, so
                    // rows the adapter shows can sit at different indexes than in eventList.
                    if (filterType == 0){
                        if (eventList!=null&&eventList.size()>0){
                            adapter.notifylistchange(eventList);
                        }
                    } else {
                        if (eventList!=null&&eventList.size()>0){
                            ArrayList filtereventlist = new ArrayList();
                            for (SAvEvent clo:(ArrayList<SAvEvent>) eventList){
                                // Filter 1 keeps eventType 1 and any other filter keeps eventType
                                // 2.
                                if (filterType==1){
                                    if (clo.event==1){
                                        filtereventlist.add(clo);
                                    }
                                } else {
                                    if (clo.event==2){
                                        filtereventlist.add(clo);
                                    }
                                }
                            }
                            adapter.notifylistchange(filtereventlist);
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the device for its doorbell record list with command 33310; the reply lands in
     * responseHandler case 33311, which closes the loading dialog opened here.
     */
    public void requestEventList(){
        if (!checkDeviceOnline(DoorbellEventListActivity.this, hostDevice)) {
            return;
        }
        loadingDialog = new ProgressDialogMesg(DoorbellEventListActivity.this, getString(R.string.Loading_text),false,30);
        loadingDialog.show();
        byte[] data = IoCmd.SMsgIoctrlGetDoorbellRecordListReq.createBuff("lawy_record.db".getBytes());
        CMD_Head head = new CMD_Head(deviceId,0,33310,data);
        ipCamManager.sendCmd(head);
    }

    @Override
    public void OnDownLoadStart(int position){
        // Only one download at a time: a row index in selectedPosition means one is already
        // running.
        if (selectedPosition!=-1){
            IoCmd.showMesg(this, getString(R.string.download_in_process));
            return;
        }
        if (!checkDeviceOnline(DoorbellEventListActivity.this, hostDevice)) {
            return;
        }
        isDownloading = true;
        SAvEvent clo = adapter.getList().get(position);
        // The adapter position may refer to a filtered list, so it is mapped back to the event's
        // index in eventList, which is what eventHandler later indexes.
        selectedPosition = eventList.indexOf(clo);
        clo.download_status = 1;
        adapter.notifyDataSetChanged();
        // Status 1 marks the row as downloading before command 33068 asks the device for the file
        // at the event's utctime.
        byte[] para = IoCmd.SIoctrlDownloadFileReq.createBuff(0,clo.utctime);
        CMD_Head head = new CMD_Head(deviceId,0,33068,para);
        ipCamManager.sendCmd(head);
    }

    /**
     * The stop command 33070 is sent only if the device is online, but the local download state is
     * always cleared and the manager's download is switched off.
     */
    public void OnDownLoadStop(int position){
        if (checkDeviceOnline(DoorbellEventListActivity.this, hostDevice)) {
            byte[] params = IoCmd.SIoctrlStopDownloadFileReq.createBuff(0);
            CMD_Head head = new CMD_Head(deviceId,0, 33070,params);
            ipCamManager.sendCmd(head);
        }
        isDownloading = false;
        ipCamManager.startDownLoad(deviceId,false,null);
    }

    @Override
    public void onNoData() {
        Log.i("aaaa", "nodata searchpageindex:"+searchPageIndex);
    }

    /**
     * Runs on the manager's thread, so the result is handed to eventHandler: result 0 is handled
     * as completion, and any other result goes to the stop confirmation.
     */
    @Override
    public void onDownloadEnd(int result,String path) {
        String[] info = new String[]{String.valueOf(result),path};
        Message msg = Message.obtain();
        msg.what = result == 0 ? 0 : 1;
        msg.obj = info;
        eventHandler.sendMessage(msg);
    }

    public void onDownloadStopped(int currentFrameIndex) {
        eventHandler.sendEmptyMessage(1);
    }

    /**
     * downloadedBytes is passed as a delta; eventHandler adds it to the row's running total.
     */
    @Override
    public void onDownloading(int downloadedBytes) {
        Message msg = eventHandler.obtainMessage();
        msg.what = 2;
        msg.arg1 = downloadedBytes;
        eventHandler.sendMessage(msg);
    }

    /**
     * Refused while a download runs; otherwise the row decides between streaming from the device
     * and playing the downloaded file.
     */
    @Override
    public void play(byte[] eventstamp,int position) {
        if (isDownloading){
            IoCmd.showMesg(DoorbellEventListActivity.this, getString(R.string.download_in_process));
            return;
        }
        if (!checkDeviceOnline(DoorbellEventListActivity.this, hostDevice)) {
            return;
        }
        if (eventList.size()>0){
            SAvEvent clo = adapter.getList().get(position);
            // With no local file the device stream is opened with the raw event stamp; with one,
            // the local player gets the event time in milliseconds and way "recode".
            if (clo.event_file_download_path==null){
                Intent it = new Intent(this,PlayRecordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("did",deviceId);
                bundle.putByteArray("time",eventstamp);
                bundle.putInt("index",position);
                bundle.putInt("eventtype",clo.event);
                it.putExtras(bundle);
                startActivity(it);
            } else {
                Intent it = new Intent(this,VideoPalyActivity.class);
                it.putExtra("_did", deviceId);
                it.putExtra("postion",position);
                it.putExtra("way", "recode");
                STimeDay timeStamp = new STimeDay(clo.utctime);
                it.putExtra("stimeday",timeStamp.getTimeInMillis());
                startActivity(it);
            }
        }
    }

    @Override
    public void playDownLoad(int position,String way) {
        if (isDownloading){
            IoCmd.showMesg(DoorbellEventListActivity.this, getString(R.string.download_in_process));
        } else {
            Intent intent = new Intent(this,VideoPalyActivity.class);
            intent.putExtra("_did", deviceId);
            intent.putExtra("postion",position);
            intent.putExtra("way",way);
            STimeDay timeStamp = new STimeDay(adapter.getList().get(position).utctime);
            intent.putExtra("stimeday",timeStamp.getTimeInMillis());
            startActivity(intent);
        }
    }

    /**
     * Opens the doorbell player with the row's own timescale, position and event type taken from
     * the adapter list.
     */
    @Override
    public void doorbellplay(long timeScale, int position) {
        SAvEvent clo = adapter.getList().get(position);
        if (clo!=null){
            Intent it = new Intent(DoorbellEventListActivity.this, DoorbellPlayRecordActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("did",deviceId);
            bundle.putLong("timescale",clo.timescale);
            bundle.putInt("index",position);
            bundle.putInt("eventtype",clo.event);
            it.putExtras(bundle);
            startActivity(it);
        }
    }

    /**
     * Deletes only the local copy of a recording after confirmation; the row stays in the list
     * with its download fields reset.
     */
    @Override
    public void deleteRecode(int position){
        DialogMesg confirmDialog = new DialogMesg();
        confirmDialog.showDialog(this, getText(R.string.ID_COMMON_TIPS).toString(),
                this.getString(R.string.ID_RECORD_DELETE_TIP), getText(R.string.YES).toString(),
                getText(R.string.ID_COMMON_CANCEL).toString(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismissDialog();
                        SAvEvent clo = adapter.getList().get(position);
                        // Only a row that has a download path has a file to remove.
                        if (clo.event_file_download_path!=null){
                            File videofile = new File(clo.event_file_download_path);
                            if (videofile.exists()){
                                videofile.delete();
                            }
                        }

                        STimeDay timeStamp = new STimeDay(clo.utctime);
                        // Writing an empty string under the same "deviceId_seconds" key that
                        // completion writes the path to records that this recording has no local
                        // file.
                        Util.saveSharedPre(DoorbellEventListActivity.this,deviceId+"_"+timeStamp.getTimeInMillis()/1000,"");

                        clo.download_status = 0;
                        clo.event_file_download_path = null;
                        clo.event_file_download_size = 0;
                        clo.event_file_all_size = 0;

                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Indexes eventList, not the adapter list, so the position must be an eventList index such as
     * selectedPosition.
     */
    private void updateEventProgress(int position, int downloadedBytes) {
        ((SAvEvent)eventList.get(position)).event_file_download_size = downloadedBytes;
        adapter.notifyDataSetChanged();
    }

    /**
     * Orders events by descending timescale: 200 sorts before 100, and equal timescales compare as
     * 0.
     */
    public class EventTimeComparator implements Comparator{
        SAvEvent firstEvent = null;
        SAvEvent secondEvent = null;
        STimeDay firstTime = null;
        STimeDay secondTime = null;
        @Override
        public int compare(Object a, Object b) {
            int ret = 0;
            firstEvent = (SAvEvent) a;
            secondEvent = (SAvEvent) b;
            if (firstEvent.timescale > secondEvent.timescale)
                ret = -1;
            else if (firstEvent.timescale < secondEvent.timescale) ret = 1;
            return ret;
        }
    }

    /**
     * Receives the download callbacks on the main thread: 0 completes, 1 asks whether to stop, and
     * 2 adds progress.
     */
    private final Handler eventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Any loading dialog is closed and the download flag cleared before the row is
                    // updated, even if no row is selected.
                    if (loadingDialog!=null){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                    isDownloading = false;
                    if (selectedPosition!=-1){
                        Log.i("aaaa", "last:"+((SAvEvent)eventList.get(selectedPosition)).size+"--filesize:"+((SAvEvent)eventList.get(selectedPosition)).totalSize);
                        String[] info = (String[]) msg.obj;
                        SAvEvent clo = (SAvEvent) eventList.get(selectedPosition);
                        // Status 4 marks the row as downloaded; the size is set to the full size,
                        // and the saved path is what play uses to choose local playback.
                        clo.download_status = 4;
                        clo.event_file_download_size = clo.event_file_all_size;
                        clo.event_file_download_path = info[1];
                        STimeDay timeStamp = new STimeDay(clo.utctime);
                        // The key uses the event time in seconds; for example, 1,000,000 ms on
                        // device "X" gives "X_1000", the same key deleteRecode blanks.
                        Util.saveSharedPre(DoorbellEventListActivity.this,deviceId+"_"+timeStamp.getTimeInMillis()/1000,clo.event_file_download_path);
                        selectedPosition = -1;
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // A stop from the download side asks for confirmation. Either choice ends the
                // download state; confirming also sends the stop command and clears sizes and path.
                case 1:
                    Log.i("aaaa","DOWN_STOP_CODE");
                    final DialogMesg confirmDialog = new DialogMesg();
                    confirmDialog.showDialog(DoorbellEventListActivity.this, DoorbellEventListActivity.this.getText(R.string.ID_COMMON_TIPS).toString(),
                            DoorbellEventListActivity.this.getString(R.string.confirm_exit_downloading), DoorbellEventListActivity.this.getText(R.string.YES).toString(),
                            DoorbellEventListActivity.this.getText(R.string.ID_COMMON_CANCEL).toString(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismissDialog();
                            isDownloading = false;
                            if (selectedPosition!=-1){
                                ((SAvEvent)eventList.get(selectedPosition)).download_status = 0;
                                selectedPosition = -1;
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismissDialog();
                            OnDownLoadStop(selectedPosition);
                            if (selectedPosition!=-1){
                                ((SAvEvent)eventList.get(selectedPosition)).download_status = 0;
                                ((SAvEvent)eventList.get(selectedPosition)).event_file_download_size = 0;
                                ((SAvEvent)eventList.get(selectedPosition)).event_file_all_size = 0;
                                ((SAvEvent)eventList.get(selectedPosition)).event_file_download_path = null;
                                selectedPosition = -1;
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                case 2:
                    if (selectedPosition!=-1){
                        // Progress accumulates: with a stored size of 500 and a delta of 300, the
                        // row shows 800.
                        int currentDownloadedBytes = msg.arg1+((SAvEvent)eventList.get(selectedPosition)).event_file_download_size;
                        int totalDownloadBytes = ((SAvEvent)eventList.get(selectedPosition)).event_file_all_size;
                        ((SAvEvent)eventList.get(selectedPosition)).event_file_download_size = currentDownloadedBytes;
                        updateEventProgress(selectedPosition,currentDownloadedBytes);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onVideo(P2p_Action_Response response) {

    }

    /**
     * Copies the device id and reply bytes into a Bundle and posts them to responseHandler, with
     * the first ioCtrlType as msg.what.
     */
    @Override
    public void onCmdIn(P2p_Action_Response response) {
        if(response != null)
        {
            Ret_Cmd ret_CmdIn = response.ret_CmdIn;
            byte[] data= ret_CmdIn.data;
            int ioCtrlType[] = ret_CmdIn.ioCtrlType;
            String did = response.did;

            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", data);

            Message msg = responseHandler.obtainMessage();
            msg.what = ioCtrlType[0];
            msg.setData(bundle);
            responseHandler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response response) {}

    /**
     * Posts the connect result as msg.what with null reply bytes, so responseHandler cases 0 to 3
     * handle it on the main thread.
     */
    @Override
    public void onConnect(P2p_Action_Response response) {
        if(response != null)
        {
            String did = response.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);

            Message msg = responseHandler.obtainMessage();
            msg.what = response.ret_Connect;
            msg.setData(bundle);
            responseHandler.sendMessage(msg);
        }
    }

    @Override
    public void onLanSearch(ArrayList arrayList) {}

    /**
     * Reads the device id from the "_did" extra and looks up its bean, then builds the filter
     * popup, list and date label, and requests today's record list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_event_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        searchPageIndex = 0;
        Intent intent = getIntent();
        if (intent!=null) {
            deviceId = intent.getStringExtra("_did");
            hostDevice = HostFragment.getHost(deviceId);
        }
        Toolbar toolbar =  findViewById(R.id.tool_bar_event_list);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPage();
            }
        });
        ipCamManager = IpCamManager.getInstance();
        // A missing manager or unknown device ends the screen before any view setup that depends
        // on them.
        if (ipCamManager!=null&&hostDevice!=null){
        } else {
            IoCmd.showMesg(this, getString(R.string.ID_ADD_NEW_CAMERA_TIPS_NULL));
            finish();
            return;
        }


        filterView = (TextView) findViewById(R.id.tv_event_filter);
        // The popup layout and its list are inflated once here and reused by every showFilterPopup
        // call.
        popupView = View.inflate(this,R.layout.layout_cam_filter,null);
        filterListView = (RecyclerView) popupView.findViewById(R.id.filter_listview);
        filterListView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this));

        initFilterList();

        filterView.setText(R.string.all_type);
        recyclerView = findViewById(R.id.event_xlistview);
        dateView = findViewById(R.id.tv_event_selectdate);
        // The adapter wraps the static eventList directly, so adds and sorts in responseHandler
        // show after notifyDataSetChanged.
        adapter = new EventList00Adapter(this,eventList);
        adapter.setPlayRecodeListener(this);
        adapter.isdoorbell = true;
        recyclerView.setAdapter(adapter);


        // The screen opens on today, which requestRecordPage compares against to choose its
        // branch.
        selectedDay = DateUtils.getCurrentDay();
        dateView.setText(selectedDay);

        // Runs only when the device is already in state 2; otherwise checkDeviceOnline shows its
        // message or prompt, and no list is requested.
        requestEventList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id== R.id.menu_event_calendar) {
            if (!checkDeviceOnline(DoorbellEventListActivity.this, hostDevice)) {
                return true;
            }
            openDaySelector();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Registers this screen for device replies and for downloads of deviceId on every resume, so
     * callbacks reach it again whenever it returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ipCamManager.setIpCamInterFace(this);
        ipCamManager.setDownloadRecodeInterface(deviceId,this);
    }
}

/*
 * Lets the user pick a day from a month calendar whose days are marked by a per-day byte array of
 * recording flags, and returns that day to the caller. The starting day, flags, device id,
 * channel, record type and a cloud switch arrive in the launching intent. The chosen day goes back
 * in a RESULT_OK intent holding "date" and "flag". When the month changes, through the arrow
 * buttons or the month picker, the flags are read from the device's obsManager in cloud mode,
 * fetched by sending command 1287 and waiting for reply 1288, or left as they were. Camera
 * callbacks arrive through IpCamInterFace and become Handler messages on the main looper, which
 * update the shared deviceBean's connection state, login and capability flags.
 */
package com.rennero.ipcam.android.device.liveviewandplayback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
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
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.TransformUtils;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Serves as the calendar's day listener, as the camera callback sink while resumed, and as the
 * click handler for the month picker row.
 */
public class SelectDayActivity extends AppCompatActivity implements MyCalendar.OnDaySelectListener, IpCamInterFace, View.OnClickListener {


    private MyCalendar calendarView;
    private LinearLayout calendarContainer;

    private TextView tv_title, tv_month, tv_year, tv_sun, tv_mon, tv_tue, tv_wen, tv_thu, tv_fri, tv_sat;

    /**
     * Per-day recording flags for the shown month, with the first day of the month at index 0.
     * They are replaced whenever the month changes and are handed back with the chosen day.
     */
    private byte[] flag;
    /**
     * Starting day, split by DateUtils into year, month and day to choose the first month shown
     * and the initial cell.
     */
    private String selday;

    private Calendar cal_current;
    /**
     * Year and 1-based month currently shown; the arrow buttons step month_lis and rebuild the
     * date from both values.
     */
    private int year_lis, month_lis;
    /**
     * Record type, passed unchanged into the 1287 request.
     */
    private int select_type;
    private String nowday;
    private SimpleDateFormat simpleDateFormat;
    /**
     * Milliseconds per day, 86,400,000; the int product fits without overflow.
     */
    private long oneDayMillis = 1000 * 60 * 60 * 24;
    /**
     * Offset in months of the shown month from the current month: 0 is now and -1 is last month.
     * It is never positive, and -selindex is the matching index into options1Items.
     */
    private int selindex = 0;
    private int channel;   //设备通道号
    /**
     * In cloud mode the flags come from obsManager, connection checks are skipped, and only the
     * current and previous months can be reached.
     */
    private boolean iscloudflag = false;
    private IpCamManager m_IpCamManager;

    private String DID;

    /**
     * Loading dialog shown while a 1287 request is pending. The handler dismisses it and sets it
     * to null on the reply or on a login result, so null means nothing is waiting.
     */
    private ProgressDialogMesg progress_dialog;
    private deviceBean deviceBean;
    LinearLayout ll_nt, ll_month;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_day);

        m_IpCamManager = IpCamManager.getInstance();
        // Without the camera manager no command or callback can work, so the screen closes at
        // once.
        if (m_IpCamManager == null) {
            IoCmd.showMesg(this, getString(R.string.init_fail));
            finish();
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {
            flag = intent.getByteArrayExtra("flag");
            DID = intent.getStringExtra("_did");
            channel = intent.getIntExtra("ch", 0);
            selday = intent.getStringExtra("selday");
            select_type = intent.getIntExtra("type", 0);
            iscloudflag = intent.getBooleanExtra("iscloudflag", false);
            deviceBean = HostFragment.getHost(DID);
        }
        // The device must be known to HostFragment; if it is not, the activity closes before any
        // view is built.
        if (deviceBean == null) {
            finish();
            return;
        }
        // initMonth reads iscloudflag, so it must run after the intent extras are read.
        initMonth();

        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // nowday anchors both the future-day checks and the selindex calculation.
        nowday = simpleDateFormat.format(new Date());
        initView();

        setupBackInterceptor();
    }


    private ArrayList<String> options1Items = new ArrayList<>();

    /**
     * Builds the month picker entries as "yyyy-MM" strings, newest first: the current month
     * followed by 36 earlier months, or by only one in cloud mode. Each entry's index equals
     * -selindex for that month, and the arrow limits of -36 and -1 match these sizes. Stepping
     * back from January wraps to December of the previous year.
     */
    private void initMonth() {
        String curdate = DateUtils.getCurrentMonth();
        options1Items.add(curdate);
        // The current-month string is read with the year in characters 0-3 and the month in
        // characters 5-6.
        int curyear = Integer.parseInt(curdate.substring(0, 4));
        int curmonth = Integer.parseInt(curdate.substring(5, 7));
        for (int i = 0; i < (iscloudflag ? 1 : 36); i++) {
            if (curmonth == 1) {
                curmonth = 12;
                curyear -= 1;
            } else {
                curmonth -= 1;
            }
            options1Items.add(String.format("%d-%02d", curyear, curmonth));
        }
        Log.i("aaaa", "options1Items:" + options1Items.toString());
    }


    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        tv_title = findViewById(R.id.tv_title);
        if (tv_title == null) throw new AssertionError();
        tv_title.setText(R.string.select_day);

        calendarContainer = findViewById(R.id.ll);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ibtn_pre_month = findViewById(R.id.ibtn_preview_month);
        ibtn_next_month = findViewById(R.id.ibtn_next_month);
        tv_year = findViewById(R.id.tv_year);
        tv_month = findViewById(R.id.tv_month);
        ll_nt = findViewById(R.id.ll_nt);
        ll_nt.setVisibility(View.VISIBLE);

        // Weekday header text size is 13 by default, 10 for Russian, and 11 for Portuguese or
        // Spanish, matched against the language string.
        int size = 13;
        if (DateUtils.getLangue(this).contains("ru")) {
            size = 10;
        }
        if (DateUtils.getLangue(this).contains("pt") || DateUtils.getLangue(this).contains("es")) {
            size = 11;
        }
        tv_sun = findViewById(R.id.tv_sun);
        tv_mon = findViewById(R.id.tv_mon);
        tv_tue = findViewById(R.id.tv_tue);
        tv_wen = findViewById(R.id.tv_wen);
        tv_thu = findViewById(R.id.tv_thu);
        tv_fri = findViewById(R.id.tv_fri);
        tv_sat = findViewById(R.id.tv_sat);

        tv_sun.setTextSize(size);
        tv_mon.setTextSize(size);
        tv_tue.setTextSize(size);
        tv_wen.setTextSize(size);
        tv_thu.setTextSize(size);
        tv_fri.setTextSize(size);
        tv_sat.setTextSize(size);

        ll_month = findViewById(R.id.ll_month);
        ll_month.setOnClickListener(this);

        Calendar cal = Calendar.getInstance();
        // Calendar months are 0-based, hence the -1; month_lis below adds it back.
        cal.set(DateUtils.getYear(selday), DateUtils.getMonth(selday) - 1, DateUtils.getDay(selday), 12, 0, 0);
        year_lis = cal.get(Calendar.YEAR);
        month_lis = cal.get(Calendar.MONTH) + 1;
        if (month_lis == 0) {
            tv_month.setText("-12");
            tv_year.setText(String.valueOf(year_lis - 1));
        } else if (month_lis < 10) {
            tv_month.setText("-0" + month_lis);
            tv_year.setText(String.valueOf(year_lis));
        } else {
            tv_month.setText("-" + String.valueOf(month_lis));
            tv_year.setText(String.valueOf(year_lis));
        }
        cal_current = cal;
        // selindex is the year difference times 12 plus the month difference. For example, a start
        // in March of the previous year, viewed in May, gives -12 + 3 - 5 = -14.
        selindex = (year_lis - Integer.parseInt(nowday.substring(0, 4))) * 12 + month_lis - Integer.parseInt(nowday.substring(5, 7));
        Log.i("aaaa", "selindex:" + selindex);
        // The -1 and 1 arguments set the direction of each arrow listener.
        ibtn_pre_month.setOnClickListener(new MyOnClickListener(-1));
        ibtn_next_month.setOnClickListener(new MyOnClickListener(1));

        // init needs flag, selday and calendarContainer, all of which are set above.
        init();
    }

    private TextView ibtn_pre_month, ibtn_next_month;

    @Override
    protected void onResume() {
        super.onResume();
        // Callbacks are taken only while the screen is in front; onPause clears the listener
        // again.
        m_IpCamManager.setIpCamInterFace(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_IpCamManager.setIpCamInterFace(null);
    }


    /**
     * Creates the calendar view with the flags and start day from the intent, and registers this
     * activity for day taps.
     */
    private void init() {
        calendarView = new MyCalendar(this);
        calendarView.setFlag(flag, selday, true);
        calendarView.setOnDaySelectListener(this);
        calendarContainer.addView(calendarView);
    }


    /**
     * 导航栏返回按钮拦截
     */
    private void setupBackInterceptor() {
        // Back only closes the screen, so no result is set and the caller receives a cancelled
        // result.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }


    @Override
    public void onDaySelectListener(View view, String date) {
        if (!iscloudflag) {
            if (!checkHostState(this, deviceBean)) {
                return;
            }
        }
        // date carries a trailing field after the day. day is everything before the last '-', and
        // dayFlag is the part after it. A value of "0" in dayFlag is treated as a day with no
        // recordings.
        String day = date.substring(0, date.lastIndexOf("-"));
        String dayFlag = date.substring(date.lastIndexOf("-") + 1, date.length());
        // Devices without month flags only reject days after today; here the full date string,
        // trailing field included, goes to DateUtils.
        if (!deviceBean.issupportmonthflag && !iscloudflag) {
            if (DateUtils.ConverToDate(date).getTime() > DateUtils.ConverToDate(nowday).getTime()) {
                return;
            }
        } else {
            try {
                // Only this branch checks dayFlag, so a "0" day is rejected only for
                // month-flag-capable devices or cloud mode.
                if (simpleDateFormat.parse(day).getTime() > simpleDateFormat.parse(nowday).getTime() || dayFlag.equals("0")) {
                    IoCmd.showMesg(this, getString(R.string.recode_no_recode_files));
                    return;
                } else {
                    if ((simpleDateFormat.parse(day).getTime() - simpleDateFormat.parse(nowday).getTime()) / oneDayMillis > 90) {
                        return;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The tapped cell is highlighted before finish, so the choice shows while the screen
        // closes.
        TextView textDayView = (TextView) view.findViewById(R.id.tv_calendar_day);
        textDayView.setTextColor(getResources().getColor(R.color.white));
        textDayView.setBackgroundColor(getResources().getColor(R.color.main_color));

        Bundle b = new Bundle();
        // Only the part before the trailing flag field is returned as the date, together with the
        // flags of the shown month.
        b.putString("date", day);
        b.putByteArray("flag", flag);
        Intent intent = new Intent();
        intent.putExtras(b);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ll_month:
                if (!iscloudflag) {
                    if (!checkHostState(this, deviceBean)) {
                        return;
                    }
                }
                CityPickerViewDialog pv = new CityPickerViewDialog(this, new CityPickerViewDialog.setOnCitySelectListener() {
                    @Override
                    public void onCitySelect(int options1, int options2, int options3, View v) {
                        // Picking the month that is already shown does nothing.
                        if (options1 == 0 - selindex) return;
                        String month = options1Items.get(options1);
                        // Picker index n is n months back, so selindex becomes -n; for example,
                        // index 3 gives -3.
                        selindex = 0 - options1;
                        year_lis = Integer.parseInt(month.substring(0, 4));
                        month_lis = Integer.parseInt(month.substring(5, 7));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Date date = DateUtils.ConverToDate(month + "-01");
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(date);
                                cal.set(Calendar.DAY_OF_MONTH, 1);
                                int monthNumber = cal.get(Calendar.MONTH) + 1;
                                if (monthNumber == 0) {
                                    tv_month.setText("-12");
                                    tv_year.setText(String.valueOf(cal.get(Calendar.YEAR) - 1));
                                } else if (monthNumber < 10) {
                                    tv_month.setText("-0" + monthNumber);
                                    tv_year.setText(String.valueOf(cal.get(Calendar.YEAR)));
                                } else {
                                    tv_month.setText("-" + String.valueOf(monthNumber));
                                    tv_year.setText(String.valueOf(cal.get(Calendar.YEAR)));
                                }
                                cal_current = cal;
                                // Same refresh as the arrow buttons: cloud flags from obsManager,
                                // or 32 zero bytes if it is absent; a 1287 request for month-flag
                                // devices; otherwise the old flags are drawn for the new month.
                                if (iscloudflag) {
                                    flag = deviceBean.obsManager == null ? new byte[32] : deviceBean.obsManager.getcloudmonthflagByDid(deviceBean.did, cal_current.get(Calendar.YEAR), cal_current.get(Calendar.MONTH) + 1);
                                    calendarView.notifyView(cal_current, flag);
                                } else {
                                    if (deviceBean.issupportmonthflag) {
                                        if (checkHostState(SelectDayActivity.this, deviceBean)) {
                                            progress_dialog = new ProgressDialogMesg(SelectDayActivity.this, getString(R.string.dialog_loading), true);
                                            progress_dialog.show();

                                            // Year and month are read back from the labels. The
                                            // month label has a leading '-', as in "-03", so
                                            // substring(1) yields 3.
                                            byte[] buff = IoCmd.SIoctrlGetEverydayExistedRecordFlagReq.createBuff(select_type, Integer.parseInt(tv_year.getText().toString()), Integer.parseInt(tv_month.getText().toString().substring(1, tv_month.getText().toString().length())), channel);
                                            CMD_Head cmd = new CMD_Head(DID, 0, 1287, buff);
                                            m_IpCamManager.sendCmd(cmd);
                                        }
                                    } else {
                                        calendarView.notifyView(cal_current, flag);
                                    }
                                }
                            }
                        });
                    }
                }, 0 - selindex);
                pv.show(options1Items);
                break;
            default:
                break;
        }
    }


    /**
     * Arrow handler for one month back (-1) or one month forward (1). It bounds selindex, steps
     * month_lis, updates the labels and cal_current, then refreshes the flags for the new month.
     */
    class MyOnClickListener implements View.OnClickListener {

        private int direction = 1;

        public MyOnClickListener(int direction) {
            this.direction = direction;
        }

        @Override
        public void onClick(View v) {
            if (!iscloudflag) {
                if (!checkHostState(SelectDayActivity.this, deviceBean)) {
                    return;
                }
            }
            if (this.direction == -1) {//上个月
                if (iscloudflag) {
                    // Cloud mode stops one month back, matching its two picker entries.
                    if (selindex == -1) {
                        IoCmd.showMesg(SelectDayActivity.this, getString(R.string.recode_list_search_last));
                        return;
                    }
                } else {
                    // Device mode stops 36 months back, at the oldest picker entry.
                    if (selindex == -36) {
                        IoCmd.showMesg(SelectDayActivity.this, getString(R.string.recode_list_serch_next));
                        return;
                    }
                }
                selindex -= 1;
                month_lis -= 1;
                Calendar cal = Calendar.getInstance();
                // The date is rebuilt from year_lis and the stepped month_lis, without zero
                // padding on the month.
                cal.setTime(DateUtils.ConverToDate(year_lis + "-" + (month_lis) + "-01"));
                cal.set(Calendar.DAY_OF_MONTH, 1);
                int monthNumber = cal.get(Calendar.MONTH) + 1;
                if (monthNumber == 0) {
                    tv_month.setText("-12");
                    tv_year.setText(String.valueOf(cal.get(Calendar.YEAR) - 1));
                } else if (monthNumber < 10) {
                    tv_month.setText("-0" + monthNumber);
                    tv_year.setText(String.valueOf(cal.get(Calendar.YEAR)));
                } else {
                    tv_month.setText("-" + String.valueOf(monthNumber));
                    tv_year.setText(String.valueOf(cal.get(Calendar.YEAR)));
                }
                cal_current = cal;
            } else {
                // The current month is the newest that can be shown, so moving forward stops at
                // selindex 0.
                if (selindex >= 0) {
                    IoCmd.showMesg(SelectDayActivity.this, getString(R.string.recode_list_serch_befor));
                    return;
                }

                month_lis += 1;
                Date date = DateUtils.ConverToDate(year_lis + "-" + (month_lis) + "-01");

                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                selindex += 1;
                int monthNumber = cal.get(Calendar.MONTH) + 1;
                if (monthNumber == 0) {
                    tv_month.setText("-12");
                    tv_year.setText(String.valueOf(cal.get(Calendar.YEAR) - 1));
                } else if (monthNumber < 10) {
                    tv_month.setText("-0" + monthNumber);
                    tv_year.setText(String.valueOf(cal.get(Calendar.YEAR)));
                } else {
                    tv_month.setText("-" + String.valueOf(monthNumber));
                    tv_year.setText(String.valueOf(cal.get(Calendar.YEAR)));
                }
                cal_current = cal;
            }

            if (iscloudflag) {
                // With no obsManager, an empty 32-byte array is used, so the month is drawn with
                // all-zero flags.
                flag = deviceBean.obsManager == null ? new byte[32] : deviceBean.obsManager.getcloudmonthflagByDid(deviceBean.did, cal_current.get(Calendar.YEAR), cal_current.get(Calendar.MONTH) + 1);
                calendarView.notifyView(cal_current, flag);
            } else {
                if (deviceBean.issupportmonthflag) {
                    // The request is sent only when logged in. The loading dialog stays open until
                    // reply 1288 or a login result closes it.
                    if (checkHostState(SelectDayActivity.this, deviceBean)) {
                        progress_dialog = new ProgressDialogMesg(SelectDayActivity.this, getString(R.string.dialog_loading), true);
                        progress_dialog.show();

                        byte[] buff = IoCmd.SIoctrlGetEverydayExistedRecordFlagReq.createBuff(select_type, Integer.parseInt(tv_year.getText().toString()), Integer.parseInt(tv_month.getText().toString().substring(1, tv_month.getText().toString().length())), channel);
                        // Command 1287 asks the camera for the day flags of that month; its reply
                        // comes back through onCmdIn as 1288.
                        CMD_Head cmd = new CMD_Head(DID, 0, 1287, buff);
                        m_IpCamManager.sendCmd(cmd);
                    }
                } else {
                    calendarView.notifyView(cal_current, flag);
                }
            }
        }
    }


    /**
     * Maps host.online to whether commands may be sent, and only 2 returns true. Values 1 and 0
     * show a connecting or disconnected message. Value 3 opens a password dialog whose OK button
     * stores the typed password on the host and reconnects. Any other value, such as 5 after a
     * login refused for too many users, returns false silently.
     */
    public boolean checkHostState(Context context, deviceBean host) {
        if (host.online == 2) {
            return true;
        }
        if (host.online == 1) { //连接中
            IoCmd.showMesg(context, context.getString(R.string.connstus_connecting));
            return false;
        }
        if (host.online == 3) { //密码错误
            DialogInputSomethingMesg dialogInputSomethingMesg = new DialogInputSomethingMesg();
            dialogInputSomethingMesg.showDialog(context,
                    context.getString(R.string.host_input_correct_pwd),
                    context.getString(R.string.cancel),
                    context.getString(R.string.ok),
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
                            String pwd = dialogInputSomethingMesg.getInputVal();
                            // The new password is kept on the host, so the login sent after
                            // reconnecting (case 2 in the handler) uses it.
                            host.pw = pwd;
                            m_IpCamManager.connect(host.did, host.pw);
                        }
                    }
            );
            return false;
        } else if (host.online == 0) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_disconnect));
            return false;
        }
        return false;
    }

    @Override//获取socket连接情况
    public void onConnect(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null) {
            String did = p2p_action_response.did;

            Bundle b = new Bundle();
            b.putString("did", did);
            b.putByteArray("resp", null);

            Message message = handler.obtainMessage();
            message.what = p2p_action_response.ret_Connect;
            message.setData(b);
            handler.sendMessage(message);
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

            Bundle b = new Bundle();
            b.putString("did", did);
            b.putByteArray("resp", resp_data);

            Message message = handler.obtainMessage();
            message.what = cmd_id[0];
            message.setData(b);
            handler.sendMessage(message);

        }
    }

    @Override
    public void onVideo(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> lanSearchDatas) {

    }

    /**
     * Runs on the main looper, so every host and view update from camera callbacks happens on the
     * UI thread. Messages for a did unknown to HostFragment are dropped, and only messages for
     * this screen's DID show messages or touch the dialog.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            deviceBean host = HostFragment.getHost(did);
            if (host == null || did == null) {
                return;
            }
            switch (msg.what) {
                case 0://断开连接
                    host.online = 0;//断开连接
                    break;

                case 1://正在连接
                    host.online = 1;
                    break;

                case 2://连接成功
                    // Connected but not yet logged in, the state stays 1, so checkHostState keeps
                    // refusing until the login reply arrives.
                    host.online = 1;//连接上了，但是还没有登陆
                    int isOversea = CommUtil.getValueForInt(SelectDayActivity.this, "isOversea");
                    // Login request 16 carries the password bytes, the stored isOversea setting
                    // and the host's authid.
                    CMD_Head cmd_head = new CMD_Head(did, 0, 16, IoCmd.SLOGINReq.createBuff(host.pw.getBytes(), (byte) isOversea, host.authid));
                    m_IpCamManager.sendCmd(cmd_head);
                    Log.i("aaaa", "dev login cmd sent, did:" + host.did + "--authid:" + host.authid);
                    break;

                case 3://用户名密码错误
                    host.online = 3;
                    if (did.equals(DID)) {
                        IoCmd.showMesg(SelectDayActivity.this, getString(R.string.connstus_wrong_password));
                    }
                    break;

                case 16://登录结果
                    if (data == null) {
                        return;
                    }
                    // Byte 0 is the login result: 0 means success, 3 means too many connections,
                    // and anything else is treated as a wrong password.
                    byte login_res = data[0];
                    if (login_res == 0) {//成功。
                        host.online = 2;
                        if (host.iswrongpwd) {
                            host.iswrongpwd = false;//用户登录成功，修改密码错误为false
                            // A password that failed before and now works is written back to the
                            // database.
                            DatabaseHelper.getInstance(SelectDayActivity.this).editpwd(host.pw, host.id);//将用户密码更新到数据库。
                        }
                        // Byte 11 equal to 1 marks month-flag support, which enables the 1287
                        // request; these capability flags are only ever set here, never cleared.
                        if (data.length > 11 && data[11] == 1) {
                            host.issupportmonthflag = true;
                        }
                        // Byte 8 is a bit set: bit 1 sets issupportplanflag, 2 isresetflag, 4
                        // isrulerviewflag and 8 iscloudrecordflag. For example, 0x05 sets
                        // issupportplanflag and isrulerviewflag.
                        int bitflag = data.length > 8 ? data[8] : 0;
                        if ((bitflag & 1) == 1) {
                            host.issupportplanflag = true;
                        }
                        if ((bitflag & 2) == 2) {
                            host.isresetflag = true;
                        }
                        if ((bitflag & 4) == 4) {
                            host.isrulerviewflag = true;
                        }
                        if ((bitflag & 8) == 8) {
                            host.iscloudrecordflag = true;
                        }
                        if (did.equals(DID)) {
                            // On success the dialog is closed and set to null here, so the failure
                            // block below is skipped.
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                                IoCmd.showMesg(SelectDayActivity.this, getString(R.string.connstus_connected));
                            }
                        }
                    } else if (login_res == 3) {
                        host.online = 5;
                    } else {
                        host.iswrongpwd = true;
                        host.online = 3;
                        // A wrong password drops the connection; the next checkHostState call then
                        // offers the password dialog.
                        m_IpCamManager.disConnect(host.did);
                    }
                    if (did.equals(DID)) {
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                            if (login_res == 3) {
                                IoCmd.showMesg(SelectDayActivity.this, getString(R.string.connstus_max_number));
                            } else {
                                IoCmd.showMesg(SelectDayActivity.this, getString(R.string.connstus_wrong_password));
                            }
                        }
                    }
                    break;
                case 1288://获取每天是否有录像文件的flag
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    if (cal_current != null) {
                        // Only as many bytes as the shown month has days are copied, starting at
                        // offset 4. For a 30-day month, data[4..33] goes into flag[0..29], and the
                        // last two entries stay 0.
                        int days = cal_current.getActualMaximum(Calendar.DAY_OF_MONTH);
                        flag = new byte[32];
                        System.arraycopy(data, 4, flag, 0, days);
                        // If there is no '1' in the flag string, the month is reported as having
                        // no recordings, but the calendar is still redrawn.
                        int day = TransformUtils.Byte2String(flag).lastIndexOf("1");
                        if (day < 0) {
                            IoCmd.showMesg(SelectDayActivity.this, getString(R.string.recode_no_recodes));
                        }
                        calendarView.notifyView(cal_current, flag);
                    }
                    break;
                default:
                    break;

            }
        }
    };
}

/*
 * Shows one camera device's cloud AI recognition events for a chosen day. A month switch, a day
 * strip, a device drop-down and an event-type drop-down pick what is shown. When the month flag
 * for the query day is 1, a worker thread reads six cached playlist texts from the device's
 * storage client. They are parsed on the UI thread into ten shared static lists: every event, plus
 * one list for each type 6 to 14. The lists are sorted newest first and handed to AINotifyAdapter.
 * Month flags and playlists can also arrive through the storage client listener callbacks. Whether
 * each type is active or expiring comes from the device's nine-character aistatus string, where
 * character index showtype - 6 belongs to that type.
 */
package com.rennero.ipcam.android.cloudai;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.AINotifyAdapter;
import com.rennero.ipcam.android.adapters_new.CloudNotifyPopWinAdapter;
import com.rennero.ipcam.android.adapters_new.DayAdapter;
import com.rennero.ipcam.android.adapters_new.DialogMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.adapters_new.SensorPopWinAdapter;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.CloudStorageClient;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.inteface.cloudMesgClickInterface;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Acts as click listener for its own views and passes itself to DayAdapter as the day-tap
 * callback. It also registers on the device's storage client as the listener that receives month
 * flags and per-day playlists.
 */
public class CloudAIIntelligentRecognitionActivity extends AppCompatActivity implements View.OnClickListener, cloudMesgClickInterface, CloudStorageClient.HuaweiObsListener {
    private TextView tv_title;
    private ImageButton iv_btn;
    private RecyclerView rv_album;
    private TextView tv_month, tv_dev_name, tv_type;
    private RelativeLayout rl_active;
    private ImageView iv_pre_month, iv_next_month, iv_active_ai;
    private TextView tv_search_day, tv_active_ai, tv_ai, tv_ai_notice, tv_search_result;
    /**
     * Two separately inflated copies of the same popup layout supply these lists: one for the
     * device drop-down and one for the type drop-down.
     */
    private RecyclerView rv_popwin_list, rv_type_popwin_list;
    private RecyclerView recyclerView_day;
    private PopupWindow typePopupWindow;
    /**
     * Public, so it can be reached from outside the activity. Every redraw goes through
     * notifyAdapter, which hands it the list that matches showtype.
     */
    public AINotifyAdapter adapter;
    private CloudNotifyPopWinAdapter devicePopWinAdapter;
    private SensorPopWinAdapter typePopWinAdapter;

    private DayAdapter dayAdapter;
    private deviceBean deviceBean;
    /**
     * Every kept event for the query day, across all ten types. The list is static, so it outlives
     * an instance until onDestroy clears it. refreshEventList(1) empties it before each new load,
     * and sort_list orders it by secindex, newest first.
     */
    public static ArrayList<IoCmd.SAvEvent> list = new ArrayList<>();
    /**
     * The per-type lists hold the same event objects as list. initcloudlistform3u8 adds each kept
     * event to list and to exactly one of these, chosen by its type 6 to 14.
     */
    public static ArrayList<IoCmd.SAvEvent> carDetectList = new ArrayList<>();
    public static ArrayList<IoCmd.SAvEvent> fireAndSmokeDetectList = new ArrayList<>();
    public static ArrayList<IoCmd.SAvEvent> maskDetectList = new ArrayList<>();
    public static ArrayList<IoCmd.SAvEvent> personDetectList = new ArrayList<>();
    public static ArrayList<IoCmd.SAvEvent> petRecognizetList = new ArrayList<>();
    public static ArrayList<IoCmd.SAvEvent> packageDetectList = new ArrayList<>();
    public static ArrayList<IoCmd.SAvEvent> birdRecognizeList = new ArrayList<>();
    public static ArrayList<IoCmd.SAvEvent> e_bikeDetectList = new ArrayList<>();
    public static ArrayList<IoCmd.SAvEvent> wildlifeRecognizeList = new ArrayList<>();

    private View view, typePopWinView;

    /**
     * Type 0 means all events. Types 6 to 14 equal the hex digit that starts a segment name.
     * Subtracting 6 gives the aistatus and support-flag character index: car 6 uses index 0,
     * wildlife 14 uses index 8.
     */
    private static final int ALL_ALARM_TYPE = 0;
    private static final int CAR_TYPE = 6;
    private static final int FIRE_SMOKE_TYPE = 7;
    private static final int MASK_TYPE = 8;
    private static final int PERSON_TYPE = 9;
    private static final int PET_TYPE = 10;
    private static final int PACKAGE_TYPE = 11;
    private static final int BIRD_TYPE = 12;
    private static final int E_BIKE_TYPE = 13;
    private static final int WILDLIFE_TYPE = 14;

    /**
     * The type currently shown. refreshEventList, notifyAdapter and the activation checks all
     * branch on it.
     */
    private int showtype = ALL_ALARM_TYPE;

    private ProgressDialogMesg progress_dialog = null;
    /**
     * queryDate is the day being viewed, in the year-month-day text form this class builds with
     * "%d-%02d-%02d". The DateUtils helpers split it into year, month and day.
     */
    private String queryDate, cur_date;
    /**
     * One byte per day of the query month, at index day - 1. A value of 1 means the day has
     * records, and only such days are loaded. An empty array of the month's length stands in when
     * the client returns none.
     */
    private byte[] month_flag;
    private ProgressBar loadingIndicator;
    /**
     * Offset in months from the current month. The previous-month button works only at 0 and moves
     * to -1. The next-month button works only at -1 and moves back to 0. So only the current and
     * the previous month can be reached.
     */
    private int selindex = 0;
    /**
     * Horizontal manager of the day strip. The posted scroll calls use it to bring the query day
     * into view.
     */
    LinearLayoutManager layoutManager;
    ConstraintLayout cl_select_day;
    LinearLayout ll_month;
    private SmartRefreshLayout refreshView = null;
    /**
     * Set by the pull-to-refresh listener so that sort_list knows to call finishRefresh once the
     * reload ends.
     */
    private boolean isRefreshing = false;
    private LinearLayout ll_have_no_record, ll_menu_type;
    /**
     * Non-shared devices from HostFragment.mHostDatas, in the order the device popup shows them.
     * Popup positions index into this list.
     */
    private ArrayList<deviceBean> deviceNameList = new ArrayList<>();

    /**
     * Set by onDayClicked and cleared at the end of sort_list. A second day tap is ignored until
     * the load for the first one has finished.
     */
    private boolean is_getting_cloud_list = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_ai_intelligent_recognition);
        CommUtil.setStatusBarTransparent(this);
        initToolbar();

        rv_album = (RecyclerView) findViewById(R.id.rv_album);
        LinearLayoutManager host_layoutManager = new LinearLayoutManager(this);
        rv_album.setLayoutManager(host_layoutManager);
        host_layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ll_month = (LinearLayout) findViewById(R.id.ll_month);
        ll_month.setOnClickListener(this);
        tv_month = (TextView) findViewById(R.id.tv_month);

        iv_pre_month = (ImageView) findViewById(R.id.iv_pre_month);
        iv_next_month = (ImageView) findViewById(R.id.iv_next_month);
        iv_pre_month.setOnClickListener(this);
        iv_next_month.setOnClickListener(this);

        tv_search_day = (TextView) findViewById(R.id.tv_search_day);
        tv_search_result = (TextView) findViewById(R.id.tv_search_result);
        loadingIndicator = (ProgressBar) findViewById(R.id.loadingIndicator);

        rl_active = (RelativeLayout) findViewById(R.id.rl_active);
        rl_search_view = (RelativeLayout) findViewById(R.id.rl_search_view);
        recyclerView_day = (RecyclerView) findViewById(R.id.recyclerView_day);

        iv_active_ai = (ImageView) findViewById(R.id.iv_active_ai);
        tv_active_ai = (TextView) findViewById(R.id.tv_active_ai);
        tv_active_ai.setOnClickListener(this);

        tv_ai = (TextView) findViewById(R.id.tv_ai);
        tv_ai_notice = (TextView) findViewById(R.id.tv_ai_notice);

        cl_select_day = (ConstraintLayout) findViewById(R.id.cl_select_day);

        tv_dev_name = (TextView) findViewById(R.id.tv_dev_name);
        // Each popup inflates its own copy of popwindowlayout, so the device list and the type
        // list are separate RecyclerViews.
        view = View.inflate(this, R.layout.popwindowlayout, null);
        rv_popwin_list = (RecyclerView) view.findViewById(R.id.rv_popwin_list);

        typePopWinView = View.inflate(this, R.layout.popwindowlayout, null);
        rv_type_popwin_list = (RecyclerView) typePopWinView.findViewById(R.id.rv_popwin_list);

        // Must run before the device lookup below, because it fills deviceNameList from the host
        // device data.
        initStringList();
        tv_dev_name.setOnClickListener(this);

        ll_have_no_record = (LinearLayout) findViewById(R.id.ll_have_no_record);

        ll_menu_type = (LinearLayout) findViewById(R.id.ll_menu_type);
        ll_menu_type.setOnClickListener(this);

        tv_type = (TextView) findViewById(R.id.tv_type);
        initTypePopWin();
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView_day.setLayoutManager(layoutManager);

        // The screen starts on today. Until real flags arrive, the day strip gets an all-zero
        // array sized to the days of the current month.
        queryDate = DateUtils.getCurrentDay();
        cur_date = queryDate;
        tv_month.setText(DateUtils.getCurrentMonth());
        month_flag = new byte[DateUtils.getThisMonthDays(queryDate)];
        dayAdapter = new DayAdapter(this, month_flag, DateUtils.getYear(queryDate),
                DateUtils.getMonth(queryDate), DateUtils.getDay(queryDate), this);
        recyclerView_day.setAdapter(dayAdapter);

        // If "did" is given but matches no listed device, deviceBean stays null. The no-device
        // branch at the end then applies, and nothing is loaded.
        String did = getIntent().getStringExtra("did");
        if (!deviceNameList.isEmpty()) {
            if (did != null) {
                for (deviceBean bean : deviceNameList) {
                    if (bean.did.equals(did)) {
                        deviceBean = bean;
                        break;
                    }
                }
            } else {
                deviceBean = deviceNameList.get(0);
            }
        }
        // The adapter is created even without a device, with the shared list and the current
        // showtype. Later redraws only pass new lists to it.
        adapter = new AINotifyAdapter(this, deviceBean, showtype, list, false, queryDate, handler);
        rv_album.setAdapter(adapter);
        if (deviceBean != null) {
            // All nine characters '0' means no type is active. The activation panel is placed
            // under the title, the search row and day strip are hidden, and no records are
            // fetched.
            if (deviceBean.aistatus.equals("000000000")) {
                rl_active.setVisibility(View.VISIBLE);
                rl_search_view.setVisibility(View.GONE);
                recyclerView_day.setVisibility(View.GONE);

                iv_active_ai.setImageResource(R.mipmap.active_ai);
                tv_ai.setText(R.string.cloud_AI_intelligence);
                tv_ai_notice.setText(R.string.cloud_AI_intelligence_notice);
                RelativeLayout.LayoutParams activeParams = (RelativeLayout.LayoutParams) rl_active.getLayoutParams();
                activeParams.removeRule(RelativeLayout.BELOW);
                activeParams.addRule(RelativeLayout.BELOW, R.id.cl_title);
                rl_active.setLayoutParams(activeParams);
            } else {
                //过期
                if (deviceBean.aistatus.contains("3"))
                    showIsExpiredDialog();
                    //即将过期
                else if (deviceBean.aistatus.contains("2"))
                    showWillExpireDialog();

                // Any active type leads to a fetch. A '3' anywhere in aistatus shows the expired
                // dialog, otherwise a '2' anywhere shows the will-expire dialog, and the load runs
                // in either case.
                rl_active.setVisibility(View.GONE);
                get_cloud_file_list();

            }

            tv_dev_name.setText(deviceBean.name);
            Util.setTextViewRightImage(this, tv_dev_name, R.mipmap.drop_down);
            tv_dev_name.setOnClickListener(this);
            cl_select_day.setVisibility(View.VISIBLE);
        } else {
            cl_select_day.setVisibility(View.VISIBLE);
            rl_active.setVisibility(View.GONE);
            rl_search_view.setVisibility(View.GONE);
            recyclerView_day.setVisibility(View.GONE);
        }
        // The refresh listener is attached last, once the lists, the adapter and the device are in
        // place.
        addRresh();
    }

    /**
     * Sets the title and the top-up button image, chosen by whether the locale language ends with
     * "zh". Both the button and the activation text lead to goCloudAIStore, and the back icon
     * finishes the activity.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_btn = (ImageButton) findViewById(R.id.iv_btn);

        tv_title.setText(R.string.cloud_AI_recognition);
        toolbar.setTitle("");
        Locale locale = getResources().getConfiguration().locale;
        if (locale.getLanguage().endsWith("zh"))
            iv_btn.setImageResource(R.drawable.btn_top_up_ch);
        else
            iv_btn.setImageResource(R.drawable.btn_top_up_en);

        iv_btn.setOnClickListener(v -> goCloudAIStore());
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (deviceBean != null && deviceBean.obsManager != null) {
            deviceBean.obsManager.setHuaweiObsListener(this);
        }
        // When the public static flag is set, handleAIResult checks activation again and may
        // reload. The flag is then cleared, so the check runs once for each time it is set.
        if (is_from_ai_store_to_recognition) {
            handleAIResult();
            is_from_ai_store_to_recognition = false;
        }
    }

    @Override
    protected void onDestroy() {
        list.clear();
        carDetectList.clear();
        fireAndSmokeDetectList.clear();
        maskDetectList.clear();
        personDetectList.clear();
        petRecognizetList.clear();
        packageDetectList.clear();
        birdRecognizeList.clear();
        e_bikeDetectList.clear();
        wildlifeRecognizeList.clear();
        super.onDestroy();
    }

    /**
     * Pull-to-refresh empties all lists, hides the count, shows the spinner and reloads the query
     * day on a worker thread. sort_list then sees isRefreshing and ends the refresh animation.
     */
    private void addRresh() {
        refreshView = (SmartRefreshLayout) findViewById(R.id.custom_view);
        refreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefreshing = true;
                tv_search_result.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.VISIBLE);
                refreshEventList(1);
                new Thread() {
                    public void run() {
                        super.run();
                        getlocalCloudlistforday();
                    }

                    ;
                }.start();
            }
        });

    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whatever thread sends the
     * message. It is passed to AINotifyAdapter in onCreate. Message 0 sorts all lists, redraws and
     * closes the loading dialog. Message 1 closes the dialog, redraws and shows a no-data message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // ComparatormesgTime orders events by secindex from largest to smallest, so the
                // newest event comes first.
                ComparatormesgTime comparator = new ComparatormesgTime();
                Collections.sort(list, comparator);
                if (list.size() > 1) {
                    Collections.sort(list, new ComparatormesgTime());
                }
                if (carDetectList.size() > 1) {
                    Collections.sort(carDetectList, new ComparatormesgTime());
                }
                if (fireAndSmokeDetectList.size() > 1) {
                    Collections.sort(fireAndSmokeDetectList, new ComparatormesgTime());
                }
                if (maskDetectList.size() > 1) {
                    Collections.sort(maskDetectList, new ComparatormesgTime());
                }
                if (personDetectList.size() > 1) {
                    Collections.sort(personDetectList, new ComparatormesgTime());
                }
                if (petRecognizetList.size() > 1) {
                    Collections.sort(petRecognizetList, new ComparatormesgTime());
                }
                if (packageDetectList.size() > 1) {
                    Collections.sort(packageDetectList, new ComparatormesgTime());
                }
                if (birdRecognizeList.size() > 1) {
                    Collections.sort(birdRecognizeList, new ComparatormesgTime());
                }
                if (e_bikeDetectList.size() > 1) {
                    Collections.sort(e_bikeDetectList, new ComparatormesgTime());
                }
                if (wildlifeRecognizeList.size() > 1) {
                    Collections.sort(wildlifeRecognizeList, new ComparatormesgTime());
                }
                refreshEventList(0);

                if (progress_dialog != null) {
                    progress_dialog.dismiss();
                    progress_dialog = null;
                }
            } else if (msg.what == 1) {

                if (progress_dialog != null) {
                    progress_dialog.dismiss();
                    progress_dialog = null;
                }
                refreshEventList(0);
                IoCmd.showMesg(CloudAIIntelligentRecognitionActivity.this, getString(R.string.no_data));
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Public static, so it can be set from outside this class. onResume reads and clears it.
     */
    public static boolean is_from_ai_store_to_recognition = false;
    private RelativeLayout rl_search_view;

    /**
     * Rebuilds the device list and its popup adapter. Shared devices are left out, so the
     * drop-down never offers them. An empty or null host list leaves the popup with no entries.
     */
    private void initStringList() {
        deviceNameList.clear();
        if (HostFragment.mHostDatas != null && !HostFragment.mHostDatas.isEmpty())
            for (deviceBean bean : HostFragment.mHostDatas) {
                if (!bean.isShareDevice) {
                    deviceNameList.add(bean);
                }
            }
        devicePopWinAdapter = new CloudNotifyPopWinAdapter(this, deviceNameList, 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_popwin_list.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_popwin_list.setAdapter(devicePopWinAdapter);
    }

    /**
     * Builds the ten type labels. Position 0 means all events, and positions 1 to 9 mean types 6
     * to 14 in constant order. The click handler switches showtype and chooses between the
     * activation panel and the event list.
     */
    public void initTypePopWin() {
        List<String> typeList = new ArrayList<>(Arrays.asList(
                getString(R.string.recode_all_event),
                getString(R.string.cloud_AI_car_detection),
                getString(R.string.cloud_AI_fire_and_smoke_detection),
                getString(R.string.cloud_AI_mask_detection),
                getString(R.string.cloud_AI_person_detection),
                getString(R.string.cloud_AI_pet_recognition),
                getString(R.string.cloud_AI_package_detection),
                getString(R.string.cloud_AI_bird_recognition),
                getString(R.string.cloud_AI_e_bike_detection),
                getString(R.string.cloud_AI_wildlife_recognition)
        ));
        typePopWinAdapter = new SensorPopWinAdapter(this, typeList, 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_type_popwin_list.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_type_popwin_list.setAdapter(typePopWinAdapter);

        typePopWinAdapter.setOnItemClickListener(new SensorPopWinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping the type already selected only closes the popup, so no redraw or dialog
                // runs.
                if (position == typePopWinAdapter.getSelectedPosition()) {
                    if (typePopupWindow != null)
                        typePopupWindow.dismiss();
                    return;
                }
                // A single type is read from the device's flags, so it needs a device.
                if (position != 0 && deviceBean == null) {
                    IoCmd.showMesg(CloudAIIntelligentRecognitionActivity.this, getString(R.string.no_master_device));
                    if (typePopupWindow != null)
                        typePopupWindow.dismiss();
                    return;
                }
                tv_type.setText(typeList.get(position));
                Log.i("aaaa", "rv_popwin_list position:" + position);
                typePopWinAdapter.setSelectedPosition(position);
                // All events needs no activation check here. It restores the search row, the strip
                // and the list, and redraws from lists that are already loaded.
                if (position == 0) {
                    showtype = position;
                    tv_search_day.setVisibility(View.VISIBLE);
                    tv_search_result.setVisibility(View.VISIBLE);
                    rl_active.setVisibility(View.GONE);
                    rl_search_view.setVisibility(View.VISIBLE);
                    recyclerView_day.setVisibility(View.VISIBLE);
                    refreshView.setVisibility(View.VISIBLE);

                    adapter.setShowType(showtype);
                    refreshEventList(0);
                } else {
                    // list positions 1..9 map to event types 6..14
                    showtype = position + 5;
                    // The support flags come from a stored string keyed by the device id plus
                    // "_aisupportflag", defaulting to nine '0's. A '0' at index showtype - 6 only
                    // shows a notice and does not stop the switch; for example, position 4 gives
                    // type 9 and checks index 3.
                    String aiSupportFlag = CommUtil.getValueForString(CloudAIIntelligentRecognitionActivity.this, deviceBean.did + "_aisupportflag", "000000000");
                    if ((showtype == CAR_TYPE && aiSupportFlag.charAt(0) == '0') || (showtype == FIRE_SMOKE_TYPE && aiSupportFlag.charAt(1) == '0')
                            || (showtype == MASK_TYPE && aiSupportFlag.charAt(2) == '0') || (showtype == PERSON_TYPE && aiSupportFlag.charAt(3) == '0')
                            || (showtype == PET_TYPE && aiSupportFlag.charAt(4) == '0') || (showtype == PACKAGE_TYPE && aiSupportFlag.charAt(5) == '0')
                            || (showtype == BIRD_TYPE && aiSupportFlag.charAt(6) == '0') || (showtype == E_BIKE_TYPE && aiSupportFlag.charAt(7) == '0')
                            || (showtype == WILDLIFE_TYPE && aiSupportFlag.charAt(8) == '0')) {
                        IoCmd.showMesg(CloudAIIntelligentRecognitionActivity.this, getString(R.string.host_jijian_open));
                    }
                    // A '0' in aistatus at index showtype - 6 means the chosen type is not active
                    // on this device. The matching activation panel replaces the event list.
                    if ((showtype == CAR_TYPE && deviceBean.aistatus.charAt(0) == '0') || (showtype == FIRE_SMOKE_TYPE && deviceBean.aistatus.charAt(1) == '0')
                            || (showtype == MASK_TYPE && deviceBean.aistatus.charAt(2) == '0') || (showtype == PERSON_TYPE && deviceBean.aistatus.charAt(3) == '0')
                            || (showtype == PET_TYPE && deviceBean.aistatus.charAt(4) == '0') || (showtype == PACKAGE_TYPE && deviceBean.aistatus.charAt(5) == '0')
                            || (showtype == BIRD_TYPE && deviceBean.aistatus.charAt(6) == '0') || (showtype == E_BIKE_TYPE && deviceBean.aistatus.charAt(7) == '0')
                            || (showtype == WILDLIFE_TYPE && deviceBean.aistatus.charAt(8) == '0')) {
                        switch (showtype) {
                            case CAR_TYPE:
                                iv_active_ai.setImageResource(R.mipmap.active_ai_car);
                                tv_ai.setText(R.string.cloud_AI_car_detection);
                                tv_ai_notice.setText(R.string.cloud_AI_car_detection_notice);
                                break;
                            case FIRE_SMOKE_TYPE:
                                iv_active_ai.setImageResource(R.mipmap.active_ai_fire_and_smoke);
                                tv_ai.setText(R.string.cloud_AI_fire_and_smoke_detection);
                                tv_ai_notice.setText(R.string.cloud_AI_fire_and_smoke_detection_notice);
                                break;
                            case MASK_TYPE:
                                iv_active_ai.setImageResource(R.mipmap.active_ai_mask);
                                tv_ai.setText(R.string.cloud_AI_mask_detection);
                                tv_ai_notice.setText(R.string.cloud_AI_mask_detection_notice);
                                break;
                            case PERSON_TYPE:
                                iv_active_ai.setImageResource(R.mipmap.active_ai_person);
                                tv_ai.setText(R.string.cloud_AI_person_detection);
                                tv_ai_notice.setText(R.string.cloud_AI_person_detection_notice);
                                break;
                            case PET_TYPE:
                                iv_active_ai.setImageResource(R.mipmap.active_ai_pet);
                                tv_ai.setText(R.string.cloud_AI_pet_recognition);
                                tv_ai_notice.setText(R.string.cloud_AI_pet_recognition_notice);
                                break;
                            case PACKAGE_TYPE:
                                iv_active_ai.setImageResource(R.mipmap.active_ai_package);
                                tv_ai.setText(R.string.cloud_AI_package_detection);
                                tv_ai_notice.setText(R.string.cloud_AI_package_detection_notice);
                                break;
                            case BIRD_TYPE:
                                iv_active_ai.setImageResource(R.mipmap.active_ai_bird);
                                tv_ai.setText(R.string.cloud_AI_bird_recognition);
                                tv_ai_notice.setText(R.string.cloud_AI_bird_recognition_notice);
                                break;
                            case E_BIKE_TYPE:
                                iv_active_ai.setImageResource(R.mipmap.active_ai_e_bike);
                                tv_ai.setText(R.string.cloud_AI_e_bike_detection);
                                tv_ai_notice.setText(R.string.cloud_AI_e_bike_detection_notice);
                                break;
                            case WILDLIFE_TYPE:
                                iv_active_ai.setImageResource(R.mipmap.active_ai_wildlife);
                                tv_ai.setText(R.string.cloud_AI_wildlife_recognition);
                                tv_ai_notice.setText(R.string.cloud_AI_wildlife_recognition_notice);
                                break;

                        }
                        // In this case the panel is anchored below the day strip rather than below
                        // the title, so it sits under the strip, which stays visible.
                        RelativeLayout.LayoutParams activeParams = (RelativeLayout.LayoutParams) rl_active.getLayoutParams();
                        activeParams.removeRule(RelativeLayout.BELOW);
                        activeParams.addRule(RelativeLayout.BELOW, R.id.recyclerView_day);
                        rl_active.setLayoutParams(activeParams);

                        tv_search_day.setVisibility(View.GONE);
                        tv_search_result.setVisibility(View.GONE);
                        rl_active.setVisibility(View.VISIBLE);
                        refreshView.setVisibility(View.GONE);
                        ll_have_no_record.setVisibility(View.GONE);

                    } else {
                        // For an active type, a '3' at its index shows the expired dialog and a
                        // '2' shows the will-expire dialog. The list for that type is then shown
                        // from events already loaded, without a new fetch.
                        if ((showtype == CAR_TYPE && deviceBean.aistatus.charAt(0) == '3') || (showtype == FIRE_SMOKE_TYPE && deviceBean.aistatus.charAt(1) == '3')
                                || (showtype == MASK_TYPE && deviceBean.aistatus.charAt(2) == '3') || (showtype == PERSON_TYPE && deviceBean.aistatus.charAt(3) == '3')
                                || (showtype == PET_TYPE && deviceBean.aistatus.charAt(4) == '3') || (showtype == PACKAGE_TYPE && deviceBean.aistatus.charAt(5) == '3')
                                || (showtype == BIRD_TYPE && deviceBean.aistatus.charAt(6) == '3') || (showtype == E_BIKE_TYPE && deviceBean.aistatus.charAt(7) == '3')
                                || (showtype == WILDLIFE_TYPE && deviceBean.aistatus.charAt(8) == '3')) {

                            showIsExpiredDialog();

                        } else if ((showtype == CAR_TYPE && deviceBean.aistatus.charAt(0) == '2') || (showtype == FIRE_SMOKE_TYPE && deviceBean.aistatus.charAt(1) == '2')
                                || (showtype == MASK_TYPE && deviceBean.aistatus.charAt(2) == '2') || (showtype == PERSON_TYPE && deviceBean.aistatus.charAt(3) == '2')
                                || (showtype == PET_TYPE && deviceBean.aistatus.charAt(4) == '2') || (showtype == PACKAGE_TYPE && deviceBean.aistatus.charAt(5) == '2')
                                || (showtype == BIRD_TYPE && deviceBean.aistatus.charAt(6) == '2') || (showtype == E_BIKE_TYPE && deviceBean.aistatus.charAt(7) == '2')
                                || (showtype == WILDLIFE_TYPE && deviceBean.aistatus.charAt(8) == '2')) {
                            showWillExpireDialog();
                        }
                        tv_search_day.setVisibility(View.VISIBLE);
                        tv_search_result.setVisibility(View.VISIBLE);
                        rl_active.setVisibility(View.GONE);
                        refreshView.setVisibility(View.VISIBLE);

                        adapter.setShowType(showtype);
                        refreshEventList(0);

                    }
                }
                if (typePopupWindow != null)
                    typePopupWindow.dismiss();
            }
        });
    }

    /**
     * Runs after the store screen when the static flag was set. If the current type is now active,
     * the search views come back and the day is fetched again. For all events, any character other
     * than '0' counts; for example, showtype 11 checks index 5. It reads deviceBean, so a device
     * must be selected.
     */
    private void handleAIResult() {
        if ((showtype == ALL_ALARM_TYPE && !deviceBean.aistatus.equals("000000000"))
                || (showtype == CAR_TYPE && deviceBean.aistatus.charAt(0) != '0') || (showtype == FIRE_SMOKE_TYPE && deviceBean.aistatus.charAt(1) != '0')
                || (showtype == MASK_TYPE && deviceBean.aistatus.charAt(2) != '0') || (showtype == PERSON_TYPE && deviceBean.aistatus.charAt(3) != '0')
                || (showtype == PET_TYPE && deviceBean.aistatus.charAt(4) != '0') || (showtype == PACKAGE_TYPE && deviceBean.aistatus.charAt(5) != '0')
                || (showtype == BIRD_TYPE && deviceBean.aistatus.charAt(6) != '0') || (showtype == E_BIKE_TYPE && deviceBean.aistatus.charAt(7) != '0')
                || (showtype == WILDLIFE_TYPE && deviceBean.aistatus.charAt(8) != '0')) {
            rl_search_view.setVisibility(View.VISIBLE);
            recyclerView_day.setVisibility(View.VISIBLE);
            rl_active.setVisibility(View.GONE);
            // an inactive single type had hidden the list and its labels
            tv_search_day.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.VISIBLE);
            adapter.setShowType(showtype);
            // the day is loaded again, so the events loaded before go first
            refreshEventList(1);
            get_cloud_file_list();
        }
    }

    /**
     * Two-button dialog. Cancel shows a renew-cancel tip, and renew opens the purchase screen for
     * the current device; both close the dialog. showWillExpireDialog differs only in its message.
     */
    private void showIsExpiredDialog() {
        DialogMesg dmesg = new DialogMesg();
        dmesg.showDialog(this, getText(R.string.dialog_hint).toString(), getString(R.string.cloud_is_expired), getText(R.string.cancel).toString(), getText(R.string.cloud_renew).toString(), v -> {
            IoCmd.showMesg(this, getString(R.string.cloud_renew_cancel_tip));
            dmesg.dismissDialog();
        }, v -> {
            goCloudAIStore();
            dmesg.dismissDialog();
        });
    }

    private void showWillExpireDialog() {
        DialogMesg dmesg = new DialogMesg();
        dmesg.showDialog(this, getText(R.string.dialog_hint).toString(), getString(R.string.cloud_will_expire), getText(R.string.cancel).toString(), getText(R.string.cloud_renew).toString(), v -> {
            IoCmd.showMesg(this, getString(R.string.cloud_renew_cancel_tip));
            dmesg.dismissDialog();
        }, v -> {
            goCloudAIStore();
            dmesg.dismissDialog();
        });
    }

    /**
     * clearFlag: 1 empties all ten lists before redrawing; any other value only
     * redraws. showtype picks which list is shown and counted. The no-record panel is visible
     * exactly when that list is empty.
     */
    private void refreshEventList(int clearFlag) {
        if (clearFlag == 1) {
            list.clear();
            carDetectList.clear();
            fireAndSmokeDetectList.clear();
            maskDetectList.clear();
            personDetectList.clear();
            petRecognizetList.clear();
            packageDetectList.clear();
            birdRecognizeList.clear();
            e_bikeDetectList.clear();
            wildlifeRecognizeList.clear();
        }
        // Every case follows the same pattern with its own list. The no-record panel follows that
        // list's emptiness, the adapter receives that list, and the count line shows that list's
        // size, never the total.
        switch (showtype) {
            case ALL_ALARM_TYPE:
                if (list.isEmpty())
                    ll_have_no_record.setVisibility(View.VISIBLE);
                else
                    ll_have_no_record.setVisibility(View.GONE);
                notifyAdapter(list);

                // Count text: the trigger-event label, a colon, the size, a space and the unit
                // label. For example, 12 events read "label:12 unit".
                String result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), list.size(), getString(R.string.service_number));
                tv_search_result.setText(result);
                break;
            case CAR_TYPE:
                if (carDetectList.isEmpty())
                    ll_have_no_record.setVisibility(View.VISIBLE);
                else
                    ll_have_no_record.setVisibility(View.GONE);
                notifyAdapter(carDetectList);
                result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), carDetectList.size(), getString(R.string.service_number));
                tv_search_result.setText(result);
                break;
            case FIRE_SMOKE_TYPE:
                if (fireAndSmokeDetectList.isEmpty())
                    ll_have_no_record.setVisibility(View.VISIBLE);
                else
                    ll_have_no_record.setVisibility(View.GONE);
                notifyAdapter(fireAndSmokeDetectList);
                result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), fireAndSmokeDetectList.size(), getString(R.string.service_number));
                tv_search_result.setText(result);
                break;
            case MASK_TYPE:
                if (maskDetectList.isEmpty())
                    ll_have_no_record.setVisibility(View.VISIBLE);
                else
                    ll_have_no_record.setVisibility(View.GONE);
                notifyAdapter(maskDetectList);
                result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), maskDetectList.size(), getString(R.string.service_number));
                tv_search_result.setText(result);
                break;
            case PERSON_TYPE:
                if (personDetectList.isEmpty())
                    ll_have_no_record.setVisibility(View.VISIBLE);
                else
                    ll_have_no_record.setVisibility(View.GONE);
                notifyAdapter(personDetectList);
                result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), personDetectList.size(), getString(R.string.service_number));
                tv_search_result.setText(result);
                break;
            case PET_TYPE:
                if (petRecognizetList.isEmpty())
                    ll_have_no_record.setVisibility(View.VISIBLE);
                else
                    ll_have_no_record.setVisibility(View.GONE);
                notifyAdapter(petRecognizetList);
                result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), petRecognizetList.size(), getString(R.string.service_number));
                tv_search_result.setText(result);
                break;
            case PACKAGE_TYPE:
                if (packageDetectList.isEmpty())
                    ll_have_no_record.setVisibility(View.VISIBLE);
                else
                    ll_have_no_record.setVisibility(View.GONE);
                notifyAdapter(packageDetectList);
                result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), packageDetectList.size(), getString(R.string.service_number));
                tv_search_result.setText(result);
                break;
            case BIRD_TYPE:
                if (birdRecognizeList.isEmpty())
                    ll_have_no_record.setVisibility(View.VISIBLE);
                else
                    ll_have_no_record.setVisibility(View.GONE);
                notifyAdapter(birdRecognizeList);
                result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), birdRecognizeList.size(), getString(R.string.service_number));
                tv_search_result.setText(result);
                break;
            case E_BIKE_TYPE:
                if (e_bikeDetectList.isEmpty())
                    ll_have_no_record.setVisibility(View.VISIBLE);
                else
                    ll_have_no_record.setVisibility(View.GONE);
                notifyAdapter(e_bikeDetectList);
                result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), e_bikeDetectList.size(), getString(R.string.service_number));
                tv_search_result.setText(result);
                break;
            case WILDLIFE_TYPE:
                if (wildlifeRecognizeList.isEmpty())
                    ll_have_no_record.setVisibility(View.VISIBLE);
                else
                    ll_have_no_record.setVisibility(View.GONE);
                notifyAdapter(wildlifeRecognizeList);
                result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), wildlifeRecognizeList.size(), getString(R.string.service_number));
                tv_search_result.setText(result);
                break;
        }
    }

    /**
     * Passes a list to the adapter together with the device and query day. The boolean is true
     * only when the device's stored int keyed by its id plus "_265cloudvideoflag" equals 1.
     * Without a device it is false.
     */
    public void notifyAdapter(ArrayList<IoCmd.SAvEvent> ls) {
        if (adapter != null) {
            if (deviceBean != null) {
                int flag = Util.getValueForInt(CloudAIIntelligentRecognitionActivity.this, deviceBean.did + "_265cloudvideoflag");
                adapter.notifyList(ls, deviceBean, (flag == 1), queryDate);
            } else {
                adapter.notifyList(ls, deviceBean, false, queryDate);
            }
        }
        Log.i("aaaa", "CLOUDSMART_LIST notifyAdapter:" + adapter);
    }

    /**
     * Starts loading the query day for the selected device; deviceBean must not be null. After a
     * network check it shows the date and spinner and registers the listener. It then uses the
     * cached month flags to decide whether to load, skip or wait.
     */
    private void get_cloud_file_list() {
        if (!CommUtil.isNetworkAvailable(this)) {
            IoCmd.showMesg(this, getString(R.string.net_work_err));
            return;
        }
        tv_search_day.setText(queryDate);
        tv_search_result.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
        deviceBean.obsManager.setHuaweiObsListener(this);

        // Cached flags for the query month, or null. With null, only an empty array and the
        // loading dialog are set here, and the day strip is not updated.
        // refreshcloudrecordMonthFlag does the same day check when flags come through the
        // listener.
        month_flag = deviceBean.obsManager.getcloudmonthflagForAlarmMessage(DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate));
        if (month_flag == null) {
            month_flag = new byte[DateUtils.getThisMonthDays(queryDate)];
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
            progress_dialog.show();
        } else {
            int day = DateUtils.getDay(queryDate);
            // The flag for day d is at index d - 1; for example, day 5 reads index 4. A 1 opens
            // the loading dialog and reads the day on a worker thread.
            if (month_flag[day - 1] == 1) {
                progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
                progress_dialog.show();
                new Thread() {
                    public void run() {
                        super.run();
                        getlocalCloudlistforday();
                    }

                    ;
                }.start();
            } else {
                // A day without records shows a count, the no-day-record message and the no-record
                // panel, and hides the spinner. No thread is started.
                if (progress_dialog != null) {
                    progress_dialog.dismiss();
                    progress_dialog = null;
                }
                String result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), list.size(), getString(R.string.service_number));
                tv_search_result.setText(result);
                tv_search_result.setVisibility(View.VISIBLE);

                IoCmd.showMesg(this, getString(R.string.live_day_no_record));
                ll_have_no_record.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.GONE);
            }
            // Arrays.copyOf fits the flags to the month's length, truncating or padding with
            // zeros. The scroll is posted so that it runs after the strip has taken the new data.
            dayAdapter.updateData(Arrays.copyOf(month_flag, DateUtils.getThisMonthDays(queryDate)), DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate), DateUtils.getDay(queryDate), DateUtils.getWeek(queryDate));
            recyclerView_day.post(() -> layoutManager.scrollToPosition(DateUtils.getDay(queryDate) - 1));
        }
    }


    /**
     * Runs on a worker thread. It loads only when the flag for the query day is 1. The cached
     * result holds six playlists; entries 0 to 5 become channels 1 to 6, which fixes their storage
     * bucket. They are parsed on the UI thread in place of the lists' earlier content.
     */
    private void getlocalCloudlistforday() {
        Log.i("aaaaa", "switch day start");
        int day = DateUtils.getDay(queryDate);
        // Only a day whose flag is 1 is read. In every case the final post to sort_list still
        // closes the dialog, ends the refresh and clears is_getting_cloud_list.
        if (month_flag != null && month_flag[day - 1] == 1) {
            ArrayList<String> temparr = null;
            if (deviceBean.obsManager != null) {
                temparr = deviceBean.obsManager.getcloudlistwithyear(DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate), DateUtils.getDay(queryDate));
            }
            Log.i("aaaaa", "switch day start2");
            if (temparr != null && !temparr.isEmpty()) {
                Log.i("aaaaa", "switch day start3");
                ArrayList<String> playlists = temparr;
                // The list passed in must hold at least six playlists. This runnable and the
                // sort_list post below are queued from the same worker thread in that order, so
                // sort_list sees the parsed lists.
                CloudAIIntelligentRecognitionActivity.this.runOnUiThread(() -> {
                    refreshEventList(1);
                    initcloudlistform3u8(playlists.get(0), 1);
                    initcloudlistform3u8(playlists.get(1), 2);
                    initcloudlistform3u8(playlists.get(2), 3);
                    initcloudlistform3u8(playlists.get(3), 4);
                    initcloudlistform3u8(playlists.get(4), 5);
                    initcloudlistform3u8(playlists.get(5), 6);
                });
            }
        }
        CloudAIIntelligentRecognitionActivity.this.runOnUiThread(this::sort_list);
    }

    /**
     * Finishes every load path on the UI thread. It closes the loading dialog, ends a
     * pull-to-refresh, sorts all ten lists newest first, marks time labels, shows the count and
     * redraws. Finally it clears is_getting_cloud_list.
     */
    private void sort_list() {
        if (progress_dialog != null) {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
        if (refreshView != null && isRefreshing) {
            isRefreshing = false;
            refreshView.finishRefresh();
        }
        if (list.size() > 1) {
            Collections.sort(list, new ComparatormesgTime());
        }
        if (carDetectList.size() > 1) {
            Collections.sort(carDetectList, new ComparatormesgTime());
        }
        if (fireAndSmokeDetectList.size() > 1) {
            Collections.sort(fireAndSmokeDetectList, new ComparatormesgTime());
        }
        if (maskDetectList.size() > 1) {
            Collections.sort(maskDetectList, new ComparatormesgTime());
        }
        if (personDetectList.size() > 1) {
            Collections.sort(personDetectList, new ComparatormesgTime());
        }
        if (petRecognizetList.size() > 1) {
            Collections.sort(petRecognizetList, new ComparatormesgTime());
        }
        if (packageDetectList.size() > 1) {
            Collections.sort(packageDetectList, new ComparatormesgTime());
        }
        if (birdRecognizeList.size() > 1) {
            Collections.sort(birdRecognizeList, new ComparatormesgTime());
        }
        if (e_bikeDetectList.size() > 1) {
            Collections.sort(e_bikeDetectList, new ComparatormesgTime());
        }
        if (wildlifeRecognizeList.size() > 1) {
            Collections.sort(wildlifeRecognizeList, new ComparatormesgTime());
        }
        // show the time label only when an event is more than 20 seconds from the last labelled one
        int secindex = 0;
        for (IoCmd.SAvEvent event : list) {
            if (secindex == 0) {
                secindex = event.secindex;
                event.isshowtime = true;
            } else {
                if (secindex - event.secindex > 20) {
                    secindex = event.secindex;
                    event.isshowtime = true;
                } else
                    event.isshowtime = false;
            }
        }
        String result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), list.size(), getString(R.string.service_number));
        tv_search_result.setText(result);
        tv_search_result.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.GONE);
        refreshEventList(0);

        // An empty day only shows a message. The no-record panel is already set by
        // refreshEventList just above.
        if (list.isEmpty()) {
            IoCmd.showMesg(this, getString(R.string.live_day_no_record));
        }
        is_getting_cloud_list = false;
    }

    /**
     * Parses one playlist text and appends its events to the shared static lists. It runs on the
     * UI thread, which alone touches the lists. sort_list must run afterwards, before the lists
     * are shown. A playlist of five lines or fewer is skipped whole.
     */
    private void initcloudlistform3u8(String m3u8, int channel) {
        // Only lines containing "ts" are segment names. Other lines are skipped, except that the
        // line before a segment is read for its duration.
        String[] tsarr = m3u8.split("\n");
        ArrayList<IoCmd.SAvEvent> temparr = new ArrayList<>();
        boolean is_first_rerord = false;
        if (tsarr.length > 5) {
            int year = DateUtils.getYear(queryDate), month = DateUtils.getMonth(queryDate), day = DateUtils.getDay(queryDate);
            for (int i = 0; i < tsarr.length; i++) {
                String keyStr = tsarr[i];
                if (keyStr.contains("ts")) {
                    // segment name: one hex digit event type followed by HHMMSS
                    String type = keyStr.substring(0, 1);
                    String hh = keyStr.substring(1, 3);
                    String mm = keyStr.substring(3, 5);
                    String ss = keyStr.substring(5, 7);
                    int sec = Integer.parseInt(hh) * 60 * 60 + Integer.parseInt(mm) * 60 + Integer.parseInt(ss);
                    // Only hex digits 6 to e, that is types 6 to 14, become events. Any other
                    // leading digit is skipped without producing an event.
                    if (Integer.parseInt(type, 16) >= CAR_TYPE && Integer.parseInt(type, 16) <= WILDLIFE_TYPE) {
                        IoCmd.SAvEvent event = new IoCmd.SAvEvent(channel, Integer.parseInt(type, 16), sec, 10, 0);
                        // Duration is the whole seconds after the "#EXTINF:" tag of the line just before
                        // the segment name. The first kept segment of this playlist plays from 0.
                        // Each later one starts where the last entry of the shared list ends, e.g.
                        // playtime 20 with duration 10 gives 30. This relies on events reaching
                        // `list` in the order they are parsed.
                        if (is_first_rerord) {
                            IoCmd.SAvEvent tempevent = list.get(list.size() - 1);
                            event.duration = Integer.parseInt(tsarr[i - 1].substring(8).split("[.,]")[0].trim());
                            event.playtime = tempevent.playtime + tempevent.duration;
                        } else {
                            is_first_rerord = true;
                            event.duration = Integer.parseInt(tsarr[i - 1].substring(8).split("[.,]")[0].trim());
                            event.playtime = 0;
                        }
                        temparr.add(event);
                        // The display name is the segment time as HH:MM:SS; for example, 08:30:15.
                        event.filename = String.format("%02d:%02d:%02d", Integer.parseInt(hh), Integer.parseInt(mm), Integer.parseInt(ss));
                        String bucketName = null;
                        // Channels 1 and 2 use the three-day bucket, 3 and 4 the seven-day bucket,
                        // and 5 and 6 the month bucket. The caller's channel numbering therefore
                        // decides where thumbnails are fetched from.
                        switch (channel) {
                            case 1:
                            case 2:
                                bucketName = CloudStorageClient.BUCKET_THREE_DAY;
                                break;

                            case 3:
                            case 4:
                                bucketName = CloudStorageClient.BUCKET_SEVEN_DAY;
                                break;
                            case 5:
                            case 6:
                                bucketName = CloudStorageClient.BUCKET_MONTH_DAY;
                                break;
                        }
                        // The thumbnail address is built from the bucket, device id, user id, year
                        // and two-digit month joined together, the day, a half-day folder and the
                        // segment line. The folder is "12" when sec is at least 43200 (12 * 3600)
                        // and "00" otherwise, so sec 30615 gives "00".
                        String thumbpath = String.format("http://%s.obs.cn-south-1.myhuaweicloud.com/%s/%s/%d%02d/%02d/%s/%s", bucketName, deviceBean.did, Util.user_id, year, month, day, (sec >= 43200) ? "12" : "00", keyStr);
                        event.thumbpath = thumbpath;
                        Log.i("aaaa", "thumbpath:" + thumbpath);
                        // Each kept event goes into list and into the one per-type list that
                        // matches its type, so the two views stay in step.
                        list.add(event);
                        switch (event.event) {
                            case CAR_TYPE:
                                carDetectList.add(event);
                                break;
                            case FIRE_SMOKE_TYPE:
                                fireAndSmokeDetectList.add(event);
                                break;
                            case MASK_TYPE:
                                maskDetectList.add(event);
                                break;
                            case PERSON_TYPE:
                                personDetectList.add(event);
                                break;
                            case PET_TYPE:
                                petRecognizetList.add(event);
                                break;
                            case PACKAGE_TYPE:
                                packageDetectList.add(event);
                                break;
                            case BIRD_TYPE:
                                birdRecognizeList.add(event);
                                break;
                            case E_BIKE_TYPE:
                                e_bikeDetectList.add(event);
                                break;
                            case WILDLIFE_TYPE:
                                wildlifeRecognizeList.add(event);
                                break;
                        }
                    }
                }
            }

        }
    }

    /**
     * Orders events by secindex from largest to smallest and returns 0 for equal values. For
     * example, secindex 500 against 300 gives -1, so 500 sorts first.
     */
    private class ComparatormesgTime implements Comparator {
        public int compare(Object lhs, Object rhs) {

            IoCmd.SAvEvent bean1 = (IoCmd.SAvEvent) lhs;
            IoCmd.SAvEvent bean2 = (IoCmd.SAvEvent) rhs;
            if (bean1.secindex > bean2.secindex) {
                return -1;
            } else if (bean1.secindex == bean2.secindex) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Listener callback carrying six playlists for one day. A result for any day other than the
     * current query day is dropped, so a late reply does not mix into another day's lists. The
     * playlists replace the lists' content on the UI thread, then sort_list runs.
     */
    @Override
    public void refreshcloudrecordlistwithdaymorningarr(String daymorningstr, String dayafterstr, String weekmorningstr, String weekafterstr, String monthmorningstr, String monthafterstr, boolean ispre, int day) {
        // Only a reply whose day equals the query day is used. The lists are emptied, the six
        // playlists are parsed as channels 1 to 6 and sorted, all in one UI-thread runnable.
        if (day == DateUtils.getDay(queryDate)) {
            Log.i("CloudStorageClient", "refreshcloudrecordlistwithdaymorningarr ispre");
            CloudAIIntelligentRecognitionActivity.this.runOnUiThread(() -> {
                refreshEventList(1);
                initcloudlistform3u8(daymorningstr, 1);
                initcloudlistform3u8(dayafterstr, 2);
                initcloudlistform3u8(weekmorningstr, 3);
                initcloudlistform3u8(weekafterstr, 4);
                initcloudlistform3u8(monthmorningstr, 5);
                initcloudlistform3u8(monthafterstr, 6);
                sort_list();
            });
        }
    }

    @Override
    public void refreshcloudrecordMonthFlag(byte[] monthFlag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                month_flag = monthFlag;
                // The array must cover the query day, since index day - 1 is read directly.
                if (month_flag[DateUtils.getDay(queryDate) - 1] == 1) {
                    new Thread() {
                        public void run() {
                            super.run();
                            getlocalCloudlistforday();
                        }

                        ;
                    }.start();
                } else {
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    String result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), list.size(), getString(R.string.service_number));
                    tv_search_result.setText(result);
                    tv_search_result.setVisibility(View.VISIBLE);
                    IoCmd.showMesg(CloudAIIntelligentRecognitionActivity.this, getString(R.string.live_day_no_record));
                    loadingIndicator.setVisibility(View.GONE);
                }
                dayAdapter.updateData(Arrays.copyOf(month_flag, DateUtils.getThisMonthDays(queryDate)), DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate), DateUtils.getDay(queryDate), DateUtils.getWeek(queryDate));
                recyclerView_day.post(() -> layoutManager.scrollToPosition(DateUtils.getDay(queryDate) - 1));
            }
        });

    }

    /**
     * Handles a tap on day sel_day of the shown month. The date moves by sel_day minus the current
     * query day; for example, from day 10 a tap on 3 moves by -7. The lists are then emptied and
     * the day is read on a worker thread. Taps are ignored while a load runs.
     */
    public void onDayClicked(int sel_day) {
        if (!CommUtil.isNetworkAvailable(this)) {
            IoCmd.showMesg(this, getString(R.string.net_work_err));
            return;
        }
        if (is_getting_cloud_list) return;
        is_getting_cloud_list = true;
        progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
        progress_dialog.show();
        int day = sel_day - DateUtils.getDay(queryDate);
        queryDate = DateUtils.getDay(queryDate, day);
        Log.i("aaaa", "onDayClicked:" + queryDate);
        tv_search_day.setText(queryDate);
        loadingIndicator.setVisibility(View.VISIBLE);
        tv_search_result.setVisibility(View.GONE);
        // If the flags are missing, an empty array of the month's length stands in, so the strip
        // and the day index check still have data.
        if (month_flag == null) {
            month_flag = new byte[DateUtils.getThisMonthDays(queryDate)];
        }
        dayAdapter.updateData(month_flag, DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate), DateUtils.getDay(queryDate), DateUtils.getWeek(queryDate));
        refreshEventList(1);
        new Thread() {
            public void run() {
                super.run();
                getlocalCloudlistforday();
            }

            ;
        }.start();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id: the type menu, the device name, the activation text, and the two
        // month arrows.
        switch (view.getId()) {
            case R.id.ll_menu_type:
                showTypePopwindow();
                break;
            case R.id.tv_dev_name:
                showPopwindow();
                break;
            case R.id.tv_active_ai:
                goCloudAIStore();
                break;
            // Goes back one month if a device is selected and active. It moves to the last day
            // that has a record, or to the month's last day if none has, and loads that day if it
            // has records.
            case R.id.iv_pre_month:
                if (!CommUtil.isNetworkAvailable(this)) {
                    IoCmd.showMesg(this, getString(R.string.net_work_err));
                    return;
                }
                if (deviceBean == null) {
                    IoCmd.showMesg(this, getString(R.string.no_master_device));
                    return;
                }
                if (deviceBean.aistatus.equals("000000000")) {
                    goCloudAIStore();
                } else {
                    // selindex -1 is the earliest month allowed, so going back stops there with a
                    // message.
                    if (selindex == -1) {
                        IoCmd.showMesg(this, getString(R.string.recode_list_search_last));
                        return;
                    }
                    int year = DateUtils.getYear(queryDate);
                    int month = DateUtils.getMonth(queryDate);

                    int days;
                    // January wraps to December of the year before, with 31 days. Any other month
                    // steps back by one and takes its length from getThisMonthDays; for example,
                    // from month 3 it goes to month 2.
                    if (month == 1) {
                        days = 31;
                        year--;
                        month = 12;
                        queryDate = String.format("%d-%02d-%02d", year, month, days);
                    } else {
                        month--;
                        days = DateUtils.getThisMonthDays(String.format("%d-%02d-%02d", year, month, 1));
                        queryDate = String.format("%d-%02d-%02d", year, month, days);
                    }
                    selindex--;
                    refreshEventList(1);
                    tv_month.setText(String.format("%d-%02d", year, month));

                    // The flags for the new month are read from the storage client's cache by
                    // device id. They can be null, in which case an empty array is used and
                    // nothing loads.
                    month_flag = deviceBean.obsManager.getcloudmonthflagByDid(deviceBean.did, DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate));

                    loadingIndicator.setVisibility(View.VISIBLE);
                    boolean is_existed_record = false;
                    if (month_flag != null) {
                        // jump to the last day of the month that has a record
                        for (int i = days; i > 0; i--) {
                            // The search runs from the month's last day downward. For example,
                            // with 30 days and flags set on days 12 and 25, the query day becomes
                            // 25.
                            if (month_flag[i - 1] == 1) {
                                is_existed_record = true;
                                queryDate = String.format("%d-%02d-%02d", year, month, i);
                                break;
                            }
                        }
                        tv_search_day.setText(queryDate);
                        if (is_existed_record) {
                            progress_dialog = new ProgressDialogMesg(CloudAIIntelligentRecognitionActivity.this, getString(R.string.dialog_loading), false);

                            progress_dialog.show();
                            new Thread() {
                                public void run() {
                                    super.run();
                                    getlocalCloudlistforday();
                                }

                                ;
                            }.start();
                        } else {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            String result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), list.size(), getString(R.string.service_number));
                            tv_search_result.setText(result);
                            tv_search_result.setVisibility(View.VISIBLE);
                            IoCmd.showMesg(this, getString(R.string.live_day_no_record));
                            loadingIndicator.setVisibility(View.GONE);
                        }
                    } else {
                        month_flag = new byte[DateUtils.getThisMonthDays(queryDate)];
                    }

                    dayAdapter.updateData(Arrays.copyOf(month_flag, DateUtils.getThisMonthDays(queryDate)), DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate), DateUtils.getDay(queryDate), DateUtils.getWeek(queryDate));
                    // Days after the 7th are scrolled to their own position. Earlier days scroll
                    // to the start of the strip.
                    if (DateUtils.getDay(queryDate) > 7) {
                        recyclerView_day.scrollToPosition(DateUtils.getDay(queryDate) - 1);
                    } else {
                        recyclerView_day.scrollToPosition(0);
                    }
                }
                break;
            case R.id.iv_next_month:
                // Goes forward one month, from the previous month back to the current one, with
                // the same checks and last-recorded-day search as going back.
                if (!CommUtil.isNetworkAvailable(this)) {
                    IoCmd.showMesg(this, getString(R.string.net_work_err));
                    return;
                }
                if (deviceBean == null) {
                    IoCmd.showMesg(this, getString(R.string.no_master_device));
                    return;
                }
                if (deviceBean.aistatus.equals("000000000")) {
                    goCloudAIStore();
                } else {
                    // selindex 0 is the current month, so going further forward is refused with a
                    // message.
                    if (selindex >= 0) {
                        IoCmd.showMesg(this, getString(R.string.recode_list_serch_befor));
                        return;
                    }
                    int year = DateUtils.getYear(queryDate);
                    int month = DateUtils.getMonth(queryDate);
                    // December wraps to January of the next year. The query date starts on day 1
                    // until the flag search moves it.
                    if (month == 12) {
                        year++;
                        month = 1;
                        queryDate = String.format("%d-%02d-%02d", year, month, 1);
                    } else {
                        month++;
                        queryDate = String.format("%d-%02d-%02d", year, month, 1);
                    }
                    int days = DateUtils.getThisMonthDays(String.format("%d-%02d-%02d", year, month, 1));
                    selindex++;
                    refreshEventList(1);
                    tv_month.setText(String.format("%d-%02d", year, month));

                    month_flag = deviceBean.obsManager.getcloudmonthflagByDid(deviceBean.did, DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate));
                    loadingIndicator.setVisibility(View.VISIBLE);
                    boolean is_existed_record = false;
                    if (month_flag != null) {
                        // jump to the last day of the month that has a record
                        for (int i = days; i > 0; i--) {
                            if (month_flag[i - 1] == 1) {
                                is_existed_record = true;
                                queryDate = String.format("%d-%02d-%02d", year, month, i);
                                break;
                            }
                        }

                        // The day label changes only when a recorded day is found. Without one,
                        // the label keeps its earlier text.
                        if (is_existed_record) {
                            tv_search_day.setText(queryDate);
                            progress_dialog = new ProgressDialogMesg(CloudAIIntelligentRecognitionActivity.this, getString(R.string.dialog_loading), false);
                            progress_dialog.show();
                            new Thread() {
                                public void run() {

                                    super.run();

                                    getlocalCloudlistforday();
                                }

                                ;
                            }.start();
                        } else {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            String result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), list.size(), getString(R.string.service_number));
                            tv_search_result.setText(result);
                            tv_search_result.setVisibility(View.VISIBLE);
                            IoCmd.showMesg(this, getString(R.string.live_day_no_record));
                            loadingIndicator.setVisibility(View.GONE);
                        }
                    } else {
                        month_flag = new byte[DateUtils.getThisMonthDays(queryDate)];
                    }

                    dayAdapter.updateData(Arrays.copyOf(month_flag, DateUtils.getThisMonthDays(queryDate)), DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate), DateUtils.getDay(queryDate), DateUtils.getWeek(queryDate));
                    // Days after the 7th scroll to day - 4, which leaves a few earlier days
                    // visible; for example, day 20 scrolls to position 16. The scroll is posted so
                    // it runs after the strip has taken the new data.
                    if (DateUtils.getDay(queryDate) > 7) {
                        recyclerView_day.post(() -> layoutManager.scrollToPosition(DateUtils.getDay(queryDate) - 4));
                    } else {
                        recyclerView_day.post(() -> layoutManager.scrollToPosition(0));
                    }
                }
                break;
        }
    }

    //去购买界面
    private void goCloudAIStore() {
        if (deviceBean == null) {
            IoCmd.showMesg(this, getString(R.string.no_master_device));
            return;
        }
        if (deviceBean.isShareDevice) {
            IoCmd.showMesg(this, getString(R.string.share_device_not_view_cloud_video));
            return;
        }
        Intent intent = new Intent(this, CloudAIPurchaseActivity.class);
        intent.putExtra("did", deviceBean.did);
        startActivity(intent);
    }

    /**
     * A new popup is created on each call over the same inflated view. The item listener is set
     * again each time, so it captures the popup that is currently shown.
     */
    private void showPopwindow() {
        final PopupWindow popupWindow = new PopupWindow(view, ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        popupWindow.showAsDropDown(tv_dev_name, 0, 0);


        if (deviceBean != null) {
            if (!deviceNameList.isEmpty()) {
                int position = deviceNameList.indexOf(deviceBean);
                // Only a found position above 0 is marked as selected. Position 0, or -1 when the
                // device is not in the list, leaves the adapter's selection unchanged.
                if (position > 0)
                    devicePopWinAdapter.setSelectedPosition(position);
            }
        }

        devicePopWinAdapter.setOnItemClickListener(position -> {
            if (position == devicePopWinAdapter.getSelectedPosition()) {
                if (popupWindow != null)
                    popupWindow.dismiss();
                return;
            }
            // Switching device changes deviceBean before any check. Everything below reads the new
            // device's aistatus against the current showtype.
            deviceBean = deviceNameList.get(position);
            tv_dev_name.setText(deviceBean.name);
            Log.i("aaaa", "rv_popwin_list position:" + position);
            if (popupWindow != null)
                popupWindow.dismiss();
            devicePopWinAdapter.setSelectedPosition(position);
            if (deviceBean != null) {
                // All nine characters '0' means the new device has nothing active. The activation
                // panel goes under the title, the search row and strip are hidden, and no fetch
                // starts.
                if (deviceBean.aistatus.equals("000000000")) {
                    rl_active.setVisibility(View.VISIBLE);
                    rl_search_view.setVisibility(View.GONE);
                    recyclerView_day.setVisibility(View.GONE);
                    iv_active_ai.setImageResource(R.mipmap.active_ai);
                    tv_ai.setText(R.string.cloud_AI_intelligence);
                    tv_ai_notice.setText(R.string.cloud_AI_intelligence_notice);
                    RelativeLayout.LayoutParams activeParams = (RelativeLayout.LayoutParams) rl_active.getLayoutParams();
                    activeParams.removeRule(RelativeLayout.BELOW);
                    activeParams.addRule(RelativeLayout.BELOW, R.id.cl_title);
                    rl_active.setLayoutParams(activeParams);
                } else {
                    // The current type is not active on the new device. The panel goes under the
                    // day strip, and the strip is refilled for the current month from cached
                    // flags, or an empty month if none are cached, with no load.
                    if ((showtype == CAR_TYPE && deviceBean.aistatus.charAt(0) == '0') || (showtype == FIRE_SMOKE_TYPE && deviceBean.aistatus.charAt(1) == '0')
                            || (showtype == MASK_TYPE && deviceBean.aistatus.charAt(2) == '0') || (showtype == PERSON_TYPE && deviceBean.aistatus.charAt(3) == '0')
                            || (showtype == PET_TYPE && deviceBean.aistatus.charAt(4) == '0') || (showtype == PACKAGE_TYPE && deviceBean.aistatus.charAt(5) == '0')
                            || (showtype == BIRD_TYPE && deviceBean.aistatus.charAt(6) == '0') || (showtype == E_BIKE_TYPE && deviceBean.aistatus.charAt(7) == '0')
                            || (showtype == WILDLIFE_TYPE && deviceBean.aistatus.charAt(8) == '0')) {
                        switch (showtype) {
                            case CAR_TYPE:
                                iv_active_ai.setImageResource(R.mipmap.active_ai_car);
                                tv_ai.setText(R.string.cloud_AI_car_detection);
                                tv_ai_notice.setText(R.string.cloud_AI_car_detection_notice);
                                break;
                            case FIRE_SMOKE_TYPE:
                                iv_active_ai.setImageResource(R.mipmap.active_ai_fire_and_smoke);
                                tv_ai.setText(R.string.cloud_AI_fire_and_smoke_detection);
                                tv_ai_notice.setText(R.string.cloud_AI_fire_and_smoke_detection_notice);
                                break;
                            case MASK_TYPE:
                                iv_active_ai.setImageResource(R.mipmap.active_ai_mask);
                                tv_ai.setText(R.string.cloud_AI_mask_detection);
                                tv_ai_notice.setText(R.string.cloud_AI_mask_detection_notice);
                                break;
                            case PERSON_TYPE:
                                iv_active_ai.setImageResource(R.mipmap.active_ai_person);
                                tv_ai.setText(R.string.cloud_AI_person_detection);
                                tv_ai_notice.setText(R.string.cloud_AI_person_detection_notice);
                                break;
                            case PET_TYPE:
                                iv_active_ai.setImageResource(R.mipmap.active_ai_pet);
                                tv_ai.setText(R.string.cloud_AI_pet_recognition);
                                tv_ai_notice.setText(R.string.cloud_AI_pet_recognition_notice);
                                break;
                            case PACKAGE_TYPE:
                                iv_active_ai.setImageResource(R.mipmap.active_ai_package);
                                tv_ai.setText(R.string.cloud_AI_package_detection);
                                tv_ai_notice.setText(R.string.cloud_AI_package_detection_notice);
                                break;
                            case BIRD_TYPE:
                                iv_active_ai.setImageResource(R.mipmap.active_ai_bird);
                                tv_ai.setText(R.string.cloud_AI_bird_recognition);
                                tv_ai_notice.setText(R.string.cloud_AI_bird_recognition_notice);
                                break;
                            case E_BIKE_TYPE:
                                iv_active_ai.setImageResource(R.mipmap.active_ai_e_bike);
                                tv_ai.setText(R.string.cloud_AI_e_bike_detection);
                                tv_ai_notice.setText(R.string.cloud_AI_e_bike_detection_notice);
                                break;
                            case WILDLIFE_TYPE:
                                iv_active_ai.setImageResource(R.mipmap.active_ai_wildlife);
                                tv_ai.setText(R.string.cloud_AI_wildlife_recognition);
                                tv_ai_notice.setText(R.string.cloud_AI_wildlife_recognition_notice);
                                break;
                        }

                        RelativeLayout.LayoutParams activeParams = (RelativeLayout.LayoutParams) rl_active.getLayoutParams();
                        activeParams.removeRule(RelativeLayout.BELOW);

                        activeParams.addRule(RelativeLayout.BELOW, R.id.recyclerView_day);
                        rl_active.setLayoutParams(activeParams);

                        // As for an active type, the new device starts at today in the current
                        // month, and the events of the device before go.
                        queryDate = DateUtils.getCurrentDay();
                        cur_date = queryDate;
                        tv_search_day.setText(queryDate);
                        refreshEventList(1);
                        selindex = 0;
                        tv_month.setText(DateUtils.getCurrentMonth());
                        rl_active.setVisibility(View.VISIBLE);
                        tv_search_day.setVisibility(View.GONE);
                        tv_search_result.setVisibility(View.GONE);
                        refreshView.setVisibility(View.GONE);
                        ll_have_no_record.setVisibility(View.GONE);

                        // Cached flags for the current month fill the strip. If there are none, an
                        // all-zero array of the month's length is used instead.
                        month_flag = deviceBean.obsManager.getcloudmonthflagForAlarmMessage(DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate));
                        if (month_flag != null) {
                            dayAdapter.updateData(Arrays.copyOf(month_flag, DateUtils.getThisMonthDays(queryDate)), DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate), DateUtils.getDay(queryDate), DateUtils.getWeek(queryDate));

                        } else {
                            month_flag = new byte[DateUtils.getThisMonthDays(queryDate)];
                            dayAdapter.updateData(Arrays.copyOf(month_flag, DateUtils.getThisMonthDays(queryDate)), DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate), DateUtils.getDay(queryDate), DateUtils.getWeek(queryDate));
                        }


                    } else {
                        // For all events, any '3' in aistatus shows the expired dialog, otherwise
                        // any '2' shows the will-expire dialog. A single type looks only at its
                        // own index.
                        if ((showtype == ALL_ALARM_TYPE && deviceBean.aistatus.contains("3")) ||
                                (showtype == CAR_TYPE && deviceBean.aistatus.charAt(0) == '3') || (showtype == FIRE_SMOKE_TYPE && deviceBean.aistatus.charAt(1) == '3')
                                || (showtype == MASK_TYPE && deviceBean.aistatus.charAt(2) == '3') || (showtype == PERSON_TYPE && deviceBean.aistatus.charAt(3) == '3')
                                || (showtype == PET_TYPE && deviceBean.aistatus.charAt(4) == '3') || (showtype == PACKAGE_TYPE && deviceBean.aistatus.charAt(5) == '3')
                                || (showtype == BIRD_TYPE && deviceBean.aistatus.charAt(6) == '3') || (showtype == E_BIKE_TYPE && deviceBean.aistatus.charAt(7) == '3')
                                || (showtype == WILDLIFE_TYPE && deviceBean.aistatus.charAt(8) == '3')) {

                            showIsExpiredDialog();

                        } else if ((showtype == ALL_ALARM_TYPE && deviceBean.aistatus.contains("2")) ||
                                (showtype == CAR_TYPE && deviceBean.aistatus.charAt(0) == '2') || (showtype == FIRE_SMOKE_TYPE && deviceBean.aistatus.charAt(1) == '2')
                                || (showtype == MASK_TYPE && deviceBean.aistatus.charAt(2) == '2') || (showtype == PERSON_TYPE && deviceBean.aistatus.charAt(3) == '2')
                                || (showtype == PET_TYPE && deviceBean.aistatus.charAt(4) == '2') || (showtype == PACKAGE_TYPE && deviceBean.aistatus.charAt(5) == '2')
                                || (showtype == BIRD_TYPE && deviceBean.aistatus.charAt(6) == '2') || (showtype == E_BIKE_TYPE && deviceBean.aistatus.charAt(7) == '2')
                                || (showtype == WILDLIFE_TYPE && deviceBean.aistatus.charAt(8) == '2')) {
                            showWillExpireDialog();
                        }

                        // An active type resets to today in the current month, empties the lists
                        // and starts a fresh load. get_cloud_file_list also registers this
                        // activity on the new device's storage client.
                        tv_month.setText(DateUtils.getCurrentMonth());
                        rl_active.setVisibility(View.GONE);
                        tv_search_day.setVisibility(View.VISIBLE);
                        tv_search_result.setVisibility(View.VISIBLE);
                        refreshView.setVisibility(View.VISIBLE);
                        queryDate = DateUtils.getCurrentDay();
                        cur_date = queryDate;
                        refreshEventList(1);
                        selindex = 0;
                        get_cloud_file_list();
                    }
                    // Both active and inactive-type branches keep the search row and day strip
                    // visible. Only the all-inactive branch above hides them.
                    rl_search_view.setVisibility(View.VISIBLE);
                    recyclerView_day.setVisibility(View.VISIBLE);


                }

            }

        });
    }

    /**
     * The type popup is created once and reused on later taps. Because it is focusable and
     * outside-touchable with a transparent background, a tap outside it closes it.
     */
    private void showTypePopwindow() {
        if (typePopupWindow == null) {
            typePopupWindow = new PopupWindow(typePopWinView, ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            typePopupWindow.setFocusable(true);
            typePopupWindow.setOutsideTouchable(true);
            typePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        }
        typePopupWindow.showAsDropDown(ll_menu_type, 0, 0);

    }
}

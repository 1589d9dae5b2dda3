/*
 * Shows one day's cloud-recorded alarm events for a camera the user owns. The screen has a month
 * strip marking the days that have records, a device picker and an event-type filter. A day load
 * first reads a per-month flag array from the device's storage manager. A worker thread then
 * fetches six playlists for the chosen day, which are parsed on the UI thread into the static
 * event lists. The load finishes in sort_list, which orders the events, marks time labels and
 * redisplays them. The manager can also push month flags and playlists back through the listener
 * overrides, which feed the same parse-and-sort path; queryDate, month_flag, deviceBean and the
 * static lists are the state these paths share.
 */
package com.rennero.ipcam.android.mains.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.CloudNotifyPopWinAdapter;
import com.rennero.ipcam.android.adapters_new.DayAdapter;
import com.rennero.ipcam.android.adapters_new.DialogMesg;
import com.rennero.ipcam.android.adapters_new.DialogSingleButtonMesg;
import com.rennero.ipcam.android.adapters_new.P2PNotifyAdapter;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.adapters_new.SensorPopWinAdapter;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.cloudstorage.CloudStorageActivity;
import com.rennero.ipcam.android.commutil.CloudStorageClient;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.inteface.cloudMesgClickInterface;
import com.rennero.ipcam.android.mains.MainActivity;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The fragment is handed to DayAdapter as its click target and registered as the storage manager's
 * listener, so those objects can call back into the overrides below.
 */
public class CloudNotifyFragment extends Fragment implements View.OnClickListener, cloudMesgClickInterface, CloudStorageClient.HuaweiObsListener {
    LinearLayout ll_month;
    private TextView tv_month;
    private ImageView iv_next_month;
    private ImageView iv_pre_month;
    private RecyclerView rv_album;
    private RelativeLayout rl_active;
    private RecyclerView rv_type_popwin_list;
    LinearLayoutManager layoutManager;
    private ProgressBar loadingIndicator;
    private RecyclerView recyclerView_day;
    private TextView tv_active_cloud;
    private RelativeLayout rl_search_view;
    private TextView tv_search_result;
    private RecyclerView rv_popwin_list;
    private TextView tv_search_day;
    private LinearLayout ll_menu_type;
    private LinearLayout ll_have_no_record;
    /**
     * One byte per day of the shown month, read at index day - 1. A value of 1 marks a day with
     * records, and any other value is treated as empty. For day 15 the code reads index 14.
     */
    private byte[] month_flag;
    private DayAdapter dayAdapter;
    /**
     * The day being shown, in the year-month-day form built by the "%d-%02d-%02d" formats below;
     * every month, day and flag index is derived from it.
     */
    private String queryDate;
    private PopupWindow popupWindow;
    private View view;
    private CloudNotifyPopWinAdapter devicePopWinAdapter;
    /**
     * The day queryDate was last reset to today. refresh_cloud_list compares it with the current
     * day so it can reload once the date has changed while the fragment stayed alive.
     */
    private String cur_date;


    private ConstraintLayout cl_title;
    private TextView tv_title;
    private TextView tv_type;
    private LinearLayout ll_active_cloud;
    private PopupWindow typePopupWindow;
    private SensorPopWinAdapter typePopWinAdapter;
    private View typePopWinView;
    /**
     * Event type codes as parsed from segment names. Codes 1 and 4 both go to motionList, 2 to
     * human, 3 to car and 5 to pet. Code 0 and codes above 5 never become events. ALL_ALARM_TYPE
     * is a filter value, not a parsed code.
     */
    private static final int MOTION_TYPE_OLD = 4;
    private static final int PET_TYPE = 5;
    private static final int MOTION_TYPE = 1;
    private static final int HUMAN_TYPE = 2;
    private static final int CAR_TYPE = 3;
    private static final int ALL_ALARM_TYPE = 0;

    /**
     * Position chosen in the type popup, 0 to 4; refreshEventList switches on it to pick which
     * list to show.
     */
    private int showtype = ALL_ALARM_TYPE;

    /**
     * Every parsed event for queryDate across all six channels. It is static, so other classes can
     * read it and it outlives this fragment instance. The four type lists below hold the same
     * event objects, split by type.
     */
    public static ArrayList<IoCmd.SAvEvent> list = new ArrayList<>();

    public P2PNotifyAdapter adapter;
    private ProgressDialogMesg progress_dialog = null;
    public static boolean is_from_cloud_store = false;
    public static ArrayList<IoCmd.SAvEvent> motionList = new ArrayList<>();
    public static ArrayList<IoCmd.SAvEvent> humanDetectList = new ArrayList<>();
    public static ArrayList<IoCmd.SAvEvent> carDetectList = new ArrayList<>();
    public static ArrayList<IoCmd.SAvEvent> petDetectList = new ArrayList<>();
    /** Cloud videos (signed address + title) that CloudVideoPalyActivity steps through by index. */
    public static ArrayList<IoCmd.CloudVideoInfo> videoList = new ArrayList<>();
    /**
     * Month offset from the current month. The month arrows keep it at 0 or -1, so only this month
     * and the one before can be browsed. From 0 the back arrow moves to -1, and a second back tap
     * only shows recode_list_search_last. At 0 the forward arrow only shows
     * recode_list_serch_befor.
     */
    private int selindex = 0;
    private SmartRefreshLayout refreshView = null;
    /**
     * Set by pull-to-refresh so that sort_list knows to end the refresh animation; other loads
     * leave it false.
     */
    private boolean isRefreshing = false;
    private deviceBean deviceBean;
    private ArrayList<deviceBean> deviceNameList = new ArrayList<>();
    /**
     * Guards onDayClicked against starting a second load while one is running; sort_list clears
     * it.
     */
    private boolean is_getting_cloud_list = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_p2p_notify2, container, false);
        rv_album = view.findViewById(R.id.rv_album);
        LinearLayoutManager host_layoutManager = new LinearLayoutManager(getActivity());
        rv_album.setLayoutManager(host_layoutManager);
        host_layoutManager.setOrientation(RecyclerView.VERTICAL);
        ll_month = view.findViewById(R.id.ll_month);
        ll_month.setOnClickListener(this);
        tv_month = view.findViewById(R.id.tv_month);
        iv_pre_month = view.findViewById(R.id.iv_pre_month);
        iv_next_month = view.findViewById(R.id.iv_next_month);
        iv_pre_month.setOnClickListener(this);
        iv_next_month.setOnClickListener(this);
        tv_search_day = view.findViewById(R.id.tv_search_day);
        tv_search_result = view.findViewById(R.id.tv_search_result);
        loadingIndicator = view.findViewById(R.id.loadingIndicator);
        rl_active = view.findViewById(R.id.rl_active);
        ll_active_cloud = view.findViewById(R.id.ll_active_cloud);
        rl_search_view = view.findViewById(R.id.rl_search_view);

        recyclerView_day = view.findViewById(R.id.recyclerView_day);
        tv_active_cloud = view.findViewById(R.id.tv_active_cloud);
        tv_active_cloud.setOnClickListener(this);

        cl_title = view.findViewById(R.id.cl_title);
        tv_title = view.findViewById(R.id.tv_title);
        // The field view is the device popup's content and is separate from the local fragment
        // root. Both popups inflate the same layout, so each one has its own rv_popwin_list.
        this.view = View.inflate(requireContext(), R.layout.popwindowlayout, null);
        rv_popwin_list = this.view.findViewById(R.id.rv_popwin_list);
        typePopWinView = View.inflate(requireContext(), R.layout.popwindowlayout, null);
        rv_type_popwin_list = typePopWinView.findViewById(R.id.rv_popwin_list);

        // Must run after rv_popwin_list is found, because it sets that list's adapter. It also
        // fills deviceNameList, which the device choice below depends on.
        initStringList();

        tv_title.setOnClickListener(this);

        ll_have_no_record = view.findViewById(R.id.ll_have_no_record);
        ll_menu_type = view.findViewById(R.id.ll_menu_type);
        ll_menu_type.setOnClickListener(this);
        tv_type = view.findViewById(R.id.tv_type);
        // Builds the type list now. Its click handler uses tv_type and adapter later, and both are
        // set before any tap can reach it.
        initTypePopWin();
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView_day.setLayoutManager(layoutManager);
        // Starts on today. The month strip is sized to this month's day count, and all flags start
        // at 0 until a load fills them.
        queryDate = DateUtils.getCurrentDay();
        cur_date=queryDate;
        tv_month.setText(DateUtils.getCurrentMonth());
        month_flag = new byte[DateUtils.getThisMonthDays(queryDate)];
        dayAdapter = new DayAdapter(getContext(), month_flag, DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate), DateUtils.getDay(queryDate), this);

        recyclerView_day.setAdapter(dayAdapter);
        // Defaults to the first owned device. With none, deviceBean stays null and the adapter is
        // created without a device.
        if (!deviceNameList.isEmpty()) {
            deviceBean = deviceNameList.get(0);
        }
        // The adapter starts with the static list and this fragment's handler; later redisplays
        // swap in other lists through notifyList.
        adapter = new P2PNotifyAdapter(getContext(), deviceBean, showtype, list, false, queryDate, handler);
        rv_album.setAdapter(adapter);
        // Loading only starts when MainActivity.curindex is 1. Otherwise, or with no device, the
        // day strip and search row stay hidden until refresh_cloud_list shows them.
        if (deviceBean != null && MainActivity.curindex == 1) {
            // Status "-2" shows the rl_active panel instead of loading. Because the search row and
            // day strip are hidden, the panel is re-anchored under cl_title with 50 px of top
            // padding.
            if (deviceBean.cloudstatus.equals("-2")) {
                rl_active.setVisibility(View.VISIBLE);
                recyclerView_day.setVisibility(View.GONE);
                rl_search_view.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_active.getLayoutParams();
                params.removeRule(RelativeLayout.BELOW);
                params.addRule(RelativeLayout.BELOW, R.id.cl_title);
                rl_active.setLayoutParams(params);
                rl_active.setPadding(0, 50, 0, 0);
            } else {
                // Statuses "-1" and "-4" each raise a two-button dialog built from
                // cloud_is_expired or cloud_will_expire. Loading goes ahead either way, and the
                // dialog's second button opens the store through goCloudStorageStore.
                if (deviceBean.cloudstatus.equals("-1")) {
                    DialogMesg dmesg = new DialogMesg();
                    dmesg.showDialog(getContext(), getText(R.string.dialog_hint).toString(), getString(R.string.cloud_is_expired), getText(R.string.cancel).toString(),
                            getText(R.string.cloud_renew).toString(), (v ->
                            {
                                IoCmd.showMesg(getContext(), getString(R.string.cloud_renew_cancel_tip));
                                dmesg.dismissDialog();
                            }),
                            v ->
                            {
                                goCloudStorageStore();
                                dmesg.dismissDialog();
                            });
                } else if (deviceBean.cloudstatus.equals("-4")) {
                    DialogMesg dmesg = new DialogMesg();
                    dmesg.showDialog(getContext(), getText(R.string.dialog_hint).toString(), getString(R.string.cloud_will_expire), getText(R.string.cancel).toString(),
                            getText(R.string.cloud_renew).toString(), (v ->
                            {
                                IoCmd.showMesg(getContext(), getString(R.string.cloud_renew_cancel_tip));
                                dmesg.dismissDialog();
                            }),
                            v ->
                            {
                                goCloudStorageStore();
                                dmesg.dismissDialog();
                            });
                }
                rl_active.setVisibility(View.GONE);
                get_cloud_file_list();
            }
            tv_title.setText(deviceBean.name);
            Util.setTextViewRightImage(requireContext(), tv_title, R.mipmap.drop_down);
            tv_title.setOnClickListener(this);
            cl_title.setVisibility(View.VISIBLE);
        } else {
            cl_title.setVisibility(View.VISIBLE);
            rl_active.setVisibility(View.GONE);
            recyclerView_day.setVisibility(View.GONE);
            rl_search_view.setVisibility(View.GONE);
        }
        // Wires pull-to-refresh on the root view; setHasOptionsMenu lets the menu overrides below
        // be called.
        addRresh(view);
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment as the storage manager's listener again on each resume, so
        // month-flag and playlist callbacks reach this instance.
        if (deviceBean != null && deviceBean.obsManager != null) {
            deviceBean.obsManager.setHuaweiObsListener(this);
        }
        // is_from_cloud_store is a static flag. When it is set and the device status is "0" or
        // "-4", the search row and day strip are shown and the day reloads. The flag is cleared
        // afterwards, so one return triggers one reload.
        if (is_from_cloud_store && MainActivity.curindex == 1) {
            if (deviceBean != null && (deviceBean.cloudstatus.equals("0") || deviceBean.cloudstatus.equals("-4"))) {
                rl_search_view.setVisibility(View.VISIBLE);
                rl_active.setVisibility(View.GONE);
                recyclerView_day.setVisibility(View.VISIBLE);
                get_cloud_file_list();
            }
            is_from_cloud_store = false;
        }
    }

    /**
     * Pull-to-refresh empties the lists at once and reloads queryDate on a worker thread. It
     * reuses the current month_flag, so a day without flag 1 just ends the refresh in sort_list.
     */
    private void addRresh(View view) {
        refreshView = view.findViewById(R.id.custom_view);
        refreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefreshing = true;
                tv_search_result.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.VISIBLE);
                refreshEventList(1);
                // getlocalCloudlistforday calls the storage manager, so it runs off the UI thread
                // and posts its results back itself.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        getlocalCloudlistforday();
                    }
                }.start();

            }
        });
    }
    /**
     * Brings the screen back in line with the host device list when called from outside. It
     * returns at once until onCreateView has built the views and the adapter.
     */
    public void refresh_cloud_list() {
        if (rv_album == null || adapter == null) return;
        Log.i("aaaa","refresh_cloud_list");
        initStringList();
        if (!deviceNameList.isEmpty()) {
            tv_title.setVisibility(View.VISIBLE);
            if (deviceBean != null) {
                // indexOf matches through deviceBean.equals. A result of -1 means the shown device
                // left the list, so the first device is taken and the day, the month label and
                // selindex all go back to today.
                int dev_index = deviceNameList.indexOf(deviceBean);
                if (dev_index == -1) {
                    deviceBean = deviceNameList.get(0);
                    refreshEventList(1);
                    queryDate = DateUtils.getCurrentDay();
                    cur_date=queryDate;
                    selindex = 0;
                    tv_month.setText(DateUtils.getCurrentMonth());
                    tv_title.setText(deviceBean.name);
                    Util.setTextViewRightImage(requireContext(), tv_title, R.mipmap.drop_down);
                    int cloudFlag = Util.getValueForInt(requireContext(), deviceBean.did + "_265cloudvideoflag");
                    // The flag stored under did + "_265cloudvideoflag" is passed as true only when
                    // its value is 1.
                    adapter.notifyList(list, deviceBean, cloudFlag == 1, queryDate);
                    if (deviceBean.cloudstatus.equals("-2")) {
                        rl_active.setVisibility(View.VISIBLE);
                        recyclerView_day.setVisibility(View.GONE);
                        rl_search_view.setVisibility(View.GONE);
                    } else {
                        rl_active.setVisibility(View.GONE);
                        recyclerView_day.setVisibility(View.VISIBLE);
                        rl_search_view.setVisibility(View.VISIBLE);
                        get_cloud_file_list();
                    }
                }else {
                    tv_title.setText(deviceBean.name);
                    // Same device, but the calendar day changed since the last reset, so the lists
                    // are cleared and today is reloaded. tv_month and selindex are not touched in
                    // this branch.
                    if(!cur_date.equals(DateUtils.getCurrentDay())){
                        Log.i("aaaa","背景运行刷新云消息月标识和当天记录");
                        refreshEventList(1);
                        queryDate = DateUtils.getCurrentDay();
                        cur_date=queryDate;
                        get_cloud_file_list();
                    }

                }

                // Mirrors onResume's handling of a return from the store, reached here whenever a
                // device is still set.
                if (is_from_cloud_store) {
                    if (deviceBean != null && (deviceBean.cloudstatus.equals("0") || deviceBean.cloudstatus.equals("-4"))) {
                        rl_search_view.setVisibility(View.VISIBLE);
                        recyclerView_day.setVisibility(View.VISIBLE);
                        rl_active.setVisibility(View.GONE);
                        get_cloud_file_list();
                    }
                    is_from_cloud_store = false;
                }
            } else {
                // No device was chosen yet, so the first one is taken and the view is reset to
                // today, as in the -1 case above.
                refreshEventList(1);
                queryDate = DateUtils.getCurrentDay();
                cur_date=queryDate;
                tv_month.setText(DateUtils.getCurrentMonth());
                deviceBean = deviceNameList.get(0);
                tv_title.setText(deviceBean.name);
                Util.setTextViewRightImage(requireContext(), tv_title, R.mipmap.drop_down);
                int cloudFlag = Util.getValueForInt(requireContext(), deviceBean.did + "_265cloudvideoflag");
                adapter.notifyList(list, deviceBean, cloudFlag == 1, queryDate);
                if (deviceBean.cloudstatus.equals("-2")) {
                    rl_active.setVisibility(View.VISIBLE);
                    recyclerView_day.setVisibility(View.GONE);
                    rl_search_view.setVisibility(View.GONE);
                } else {
                    rl_active.setVisibility(View.GONE);
                    recyclerView_day.setVisibility(View.VISIBLE);
                    rl_search_view.setVisibility(View.VISIBLE);
                    get_cloud_file_list();
                }
            }
        } else {
            // No owned devices remain. deviceBean is cleared, the strip gets fresh zero flags for
            // queryDate's month, and emptying the lists makes refreshEventList show the no-record
            // placeholder.
            deviceBean = null;
            month_flag = new byte[DateUtils.getThisMonthDays(queryDate)];
            dayAdapter.updateData(month_flag, DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate), DateUtils.getDay(queryDate), DateUtils.getWeek(queryDate));
            refreshEventList(1);
            tv_title.setVisibility(View.GONE);
            rl_active.setVisibility(View.GONE);
            recyclerView_day.setVisibility(View.GONE);
            rl_search_view.setVisibility(View.GONE);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }


    /**
     * Rebuilds deviceNameList from HostFragment.mHostDatas, leaving out shared devices, and gives
     * the device popup a new adapter. showPopwindow sets the click listener and the selection each
     * time it opens, so the new adapter is fully wired from the next open.
     */
    private void initStringList() {
        deviceNameList.clear();
        if (HostFragment.mHostDatas != null && !HostFragment.mHostDatas.isEmpty()) {
            for (deviceBean bean : HostFragment.mHostDatas) {
                if (!bean.isShareDevice) deviceNameList.add(bean);
            }
        }
        devicePopWinAdapter = new CloudNotifyPopWinAdapter(requireContext(), deviceNameList, 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        rv_popwin_list.setLayoutManager(layoutManager);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        rv_popwin_list.setAdapter(devicePopWinAdapter);
    }

    /**
     * Positions in typeList, 0 to 4, are stored straight into showtype, so the order of the
     * strings here must match the cases in refreshEventList.
     */
    public void initTypePopWin() {
        List<String> typeList = new ArrayList<>(Arrays.asList(getString(R.string.recode_all_event),
                getString(R.string.recode_motion_detection),
                getString(R.string.recode_human_detection),
                getString(R.string.recode_car_detection),
                getString(R.string.recode_pet_detection)));

        typePopWinAdapter = new SensorPopWinAdapter(requireContext(), typeList, 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        rv_type_popwin_list.setLayoutManager(layoutManager);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        rv_type_popwin_list.setAdapter(typePopWinAdapter);
        typePopWinAdapter.setOnItemClickListener(new SensorPopWinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Choosing the type that is already selected only closes the popup. A new type
                // redisplays the lists already loaded without fetching again.
                if (position == typePopWinAdapter.getSelectedPosition()) {
                    if (typePopupWindow != null)
                        typePopupWindow.dismiss();
                    return;
                }
                tv_type.setText(typeList.get(position));
                Log.i("aaaa", "rv_popwin_list position:" + position);
                typePopWinAdapter.setSelectedPosition(position);
                showtype=position;
                adapter.setShowType(showtype);
                refreshEventList(0);
                if (typePopupWindow != null)
                    typePopupWindow.dismiss();
            }

        });


    }

    /**
     * clearFlag 1 empties all five event lists before redisplaying; clearFlag 0 only redisplays
     * what is already there. Either way the placeholder shows when the chosen list is empty.
     */
    private void refreshEventList(int clearFlag) {
        if (clearFlag == 1) {
            list.clear();
            motionList.clear();
            humanDetectList.clear();
            carDetectList.clear();
            petDetectList.clear();
        }
        // showtype is the position in the type popup list, so pets are at index 4
        switch (showtype) {
            case ALL_ALARM_TYPE:
                if (list.isEmpty()) {
                    ll_have_no_record.setVisibility(View.VISIBLE);
                } else {
                    ll_have_no_record.setVisibility(View.GONE);
                }
                notifyAdapter(list);
                // The count line shows the size of the list chosen by the filter and overwrites
                // any total written before this call.
                String result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), list.size(), getString(R.string.service_number));
                tv_search_result.setText(result);
                break;
            case MOTION_TYPE:
                if (motionList.isEmpty()) {
                    ll_have_no_record.setVisibility(View.VISIBLE);
                } else {
                    ll_have_no_record.setVisibility(View.GONE);
                }
                notifyAdapter(motionList);
                result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), motionList.size(), getString(R.string.service_number));
                tv_search_result.setText(result);
                break;
            case HUMAN_TYPE:
                if (humanDetectList.isEmpty()) {
                    ll_have_no_record.setVisibility(View.VISIBLE);
                } else {
                    ll_have_no_record.setVisibility(View.GONE);
                }
                notifyAdapter(humanDetectList);
                result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), humanDetectList.size(), getString(R.string.service_number));
                tv_search_result.setText(result);
                break;
            case CAR_TYPE:
                if (carDetectList.isEmpty()) {
                    ll_have_no_record.setVisibility(View.VISIBLE);
                } else {
                    ll_have_no_record.setVisibility(View.GONE);
                }
                notifyAdapter(carDetectList);
                result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), carDetectList.size(), getString(R.string.service_number));
                tv_search_result.setText(result);
                break;
            case 4:
                if (petDetectList.isEmpty()) {
                    ll_have_no_record.setVisibility(View.VISIBLE);
                } else {
                    ll_have_no_record.setVisibility(View.GONE);
                }
                notifyAdapter(petDetectList);
                result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), petDetectList.size(), getString(R.string.service_number));
                tv_search_result.setText(result);
                break;
        }
    }

    /**
     * Hands the chosen list to P2PNotifyAdapter with the device and queryDate. The boolean is true
     * only when the stored did + "_265cloudvideoflag" value is 1, and false when there is no
     * device.
     */
    public void notifyAdapter(ArrayList<IoCmd.SAvEvent> curlist) {
        if (adapter != null) {
            if (deviceBean != null) {
                int cloudFlag = Util.getValueForInt(requireContext(), deviceBean.did + "_265cloudvideoflag");
                adapter.notifyList(curlist, deviceBean, cloudFlag == 1, queryDate);
            } else
                adapter.notifyList(curlist, deviceBean, false, queryDate);
        }
        Log.i("aaaa", "P2PLIST notifyAdapter:" + adapter);
    }


    /**
     * Starts a load of queryDate for the current device. Callers must have a non-null deviceBean
     * with an obsManager, since both are dereferenced. With no network it only shows net_work_err
     * and returns, leaving the lists and the loading indicator as they were.
     */
    private void get_cloud_file_list() {
        if (!CommUtil.isNetworkAvailable(requireContext())) {
            IoCmd.showMesg(requireActivity(), getString(R.string.net_work_err));
            return;
        }
        tv_search_day.setText(queryDate);
        tv_search_result.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
        deviceBean.obsManager.setHuaweiObsListener(this);
        // The manager may have no flags for this month. In that case month_flag becomes a zero
        // array of the month's length, the strip is not redrawn and the progress dialog stays up.
        // In this class, refreshcloudrecordMonthFlag's paths or sort_list are what close it.
        month_flag = deviceBean.obsManager.getcloudmonthflagForAlarmMessage(DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate));
        if (month_flag == null) {
            month_flag = new byte[DateUtils.getThisMonthDays(queryDate)];
            progress_dialog = new ProgressDialogMesg(getActivity(), getString(R.string.dialog_loading), false);
            progress_dialog.show();
        } else {
            // With flags at hand, flag 1 for the day starts the worker fetch; any other value
            // shows the empty state at once. Day 15 reads index 14.
            if (month_flag[DateUtils.getDay(queryDate) - 1] == 1) {
                progress_dialog = new ProgressDialogMesg(getActivity(), getString(R.string.dialog_loading), false);
                progress_dialog.show();
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        getlocalCloudlistforday();
                    }
                }.start();
            } else {
                if (progress_dialog != null) {
                    progress_dialog.dismiss();
                    progress_dialog = null;
                }
                String result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), list.size(), getString(R.string.service_number));
                tv_search_result.setText(result);
                tv_search_result.setVisibility(View.VISIBLE);
                IoCmd.showMesg(getContext(), getString(R.string.live_day_no_record));
                ll_have_no_record.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.GONE);

            }
            // Arrays.copyOf fits the flags to the month's day count, cutting extra bytes or
            // padding with zeros. A 31-byte array for a 30-day month becomes 30 bytes. The scroll
            // is posted so that it runs after the adapter update has been handled.
            dayAdapter.updateData(Arrays.copyOf(month_flag, DateUtils.getThisMonthDays(queryDate)), DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate), DateUtils.getDay(queryDate), DateUtils.getWeek(queryDate));
            recyclerView_day.post(() -> layoutManager.scrollToPosition(DateUtils.getDay(queryDate) - 1));
        }
    }

    /**
     * Runs on a worker thread. It reads queryDate's day flag, and the playlist list it gets back
     * must hold six entries in channel order 1 to 6. They are parsed on the UI thread, which alone
     * touches the lists, in place of the lists' earlier content; then sort_list runs there.
     */
    private void getlocalCloudlistforday() {
        Log.i("aaaaa", "switch day start");
        // day is read once and used as index day - 1. A null month_flag skips the fetch, but
        // sort_list still runs.
        int day = DateUtils.getDay(queryDate);
        if (month_flag != null) {
            if (month_flag[day - 1] == 1) {
                ArrayList<String> temparr = null;
                if (deviceBean.obsManager != null) {
                    // The manager returns the day's playlists. A null or empty result skips
                    // parsing, and sort_list still runs to close the dialog and end any refresh.
                    temparr = deviceBean.obsManager.getcloudlistwithyear(DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate), DateUtils.getDay(queryDate));
                }
                Log.i("aaaaa", "switch day start2");
                if (null != temparr && !temparr.isEmpty()) {
                    Log.i("aaaaa", "switch day start3");
                    ArrayList<String> playlists = temparr;
                    Activity activity = getActivity();
                    // Both runnables are posted from this worker thread to the UI queue in order,
                    // so parsing finishes before sort_list runs. If the fragment is detached,
                    // getActivity() returns null and that step posts nothing.
                    if (activity != null) activity.runOnUiThread(() -> {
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
        }
        Activity activity = getActivity();
        if (activity != null) activity.runOnUiThread(this::sort_list);
    }

    /**
     * Ends each load that reached the fetch step. It closes the progress dialog, ends
     * pull-to-refresh, sorts all five lists by secindex in descending order, marks time labels and
     * redisplays through refreshEventList(0).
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
        // Lists of size 0 or 1 are already ordered, so sorting them is skipped.
        if (list.size() > 1) {
            Collections.sort(list, new ComparatormesgTime());
        }
        if (motionList.size() > 1) {
            Collections.sort(motionList, new ComparatormesgTime());
        }
        if (humanDetectList.size() > 1) {
            Collections.sort(humanDetectList, new ComparatormesgTime());
        }
        if (carDetectList.size() > 1) {
            Collections.sort(carDetectList, new ComparatormesgTime());
        }
        if (petDetectList.size() > 1) {
            Collections.sort(petDetectList, new ComparatormesgTime());
        }

        // show the time label only on events more than 20 seconds apart
        int secindex = 0;
        // list is in descending secindex order here, so the anchor only falls. With secindex 3600,
        // 3590 and 3570, the first is labeled. 3590 is 10 below the anchor and is hidden. 3570 is
        // 30 below, so it is labeled and becomes the new anchor. The type lists hold the same
        // objects, so they share these labels.
        for (IoCmd.SAvEvent event : list) {
            if (secindex == 0) {
                secindex = event.secindex;
                event.isshowtime = true;
            } else {
                if (secindex - event.secindex > 20) {
                    secindex = event.secindex;
                    event.isshowtime = true;
                } else {
                    event.isshowtime = false;
                }
            }
        }

        // The total written here is then replaced by refreshEventList(0) with the count for the
        // chosen filter.
        String result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), list.size(), getString(R.string.service_number));
        tv_search_result.setText(result);
        tv_search_result.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.GONE);
        refreshEventList(0);

        // The no-record toast depends on list, not on the filtered list, so a filter with no hits
        // shows only the placeholder.
        if (list.isEmpty()) {
            IoCmd.showMesg(getContext(), getString(R.string.live_day_no_record));
        }
        // Clearing the flag here lets onDayClicked accept the next tap.
        is_getting_cloud_list = false;
    }

    /**
     * Parses one playlist text into events for channel and appends them to the static lists, so
     * callers clear the lists first with refreshEventList(1). Segment lines are the ones
     * containing "ts", and each one reads the line before it as its duration tag. A text of five
     * lines or fewer yields nothing.
     */
    private void initcloudlistform3u8(String m3u8, int channel) {

        String[] tsarr = m3u8.split("\n");
        // A local list shadows the static one, so the appends to the static list name
        // CloudNotifyFragment.list explicitly.
        ArrayList<IoCmd.SAvEvent> list = new ArrayList<>();
        if (tsarr.length > 5) {
            boolean is_first_rerord = false;
            int year = DateUtils.getYear(queryDate);
            int month = DateUtils.getMonth(queryDate);
            int day = DateUtils.getDay(queryDate);
            for (int i = 0; i < tsarr.length; i++) {
                String str = tsarr[i];
                // Any line containing "ts" is taken as a segment, and its first seven characters
                // must be the type digit followed by HHmmss. For a line starting "2093015", the
                // type is 2 and the time 09:30:15 gives second 9*3600 + 30*60 + 15 = 34215.
                if (str.contains("ts")) {
                    // segment name: one hex digit event type followed by HHmmss
                    String type = str.substring(0, 1);
                    String hh = str.substring(1, 3);
                    String mm = str.substring(3, 5);
                    String ss = str.substring(5, 7);
                    int second = Integer.parseInt(hh) * 3600 + Integer.parseInt(mm) * 60 + Integer.parseInt(ss);
                    // Type 0 and types above 5 are skipped, so only types 1 to 5 become events.
                    if (Integer.parseInt(type, 16) != 0) {
                        if (Integer.parseInt(type, 16) <= 5) {
                            IoCmd.SAvEvent event = new IoCmd.SAvEvent(channel, Integer.parseInt(type, 16), second, 10, 0);
                            if (is_first_rerord) {
                                // Within one call, each event after the first starts where the
                                // previous appended event ends. Durations 10, 8 and 10 give
                                // playtimes 0, 10 and 18. The first event of each call starts at
                                // 0, so playtime is measured within one channel's playlist.
                                IoCmd.SAvEvent tempevent = CloudNotifyFragment.list.get(CloudNotifyFragment.list.size() - 1);
                                // Reads the whole seconds after the 8-character "#EXTINF:" tag.
                                // "#EXTINF:10.0," gives 10.
                                event.duration = Integer.parseInt(tsarr[i - 1].substring(8).split("[.,]")[0].trim());
                                event.playtime = tempevent.playtime + tempevent.duration;
                            } else {
                                is_first_rerord = true;
                                event.duration = Integer.parseInt(tsarr[i - 1].substring(8).split("[.,]")[0].trim());
                                event.playtime = 0;
                            }

                            list.add(event);
                            // filename holds the time as HH:mm:ss for display, rebuilt from the
                            // parsed numbers so that leading zeros are kept.
                            event.filename = String.format("%02d:%02d:%02d",
                                    Integer.parseInt(hh), Integer.parseInt(mm), Integer.parseInt(ss));
                            String bucketName = null;
                            // Channels come in pairs per bucket, matching the six playlists: 1 and
                            // 2 use the three-day bucket, 3 and 4 the seven-day bucket, and 5 and
                            // 6 the month bucket.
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
                            // The isOversea setting picks how the thumbnail address is made. A
                            // value of 0 builds a plain address from the bucket, device id, user
                            // id, yyyyMM, dd, half-day folder and segment name. Any other value
                            // asks obsManager to sign the same object key.
                            int isOversea = CommUtil.getValueForInt(getContext(), "isOversea");
                            if (isOversea == 0) {
                                // The half-day folder is "12" from 43200 seconds (12:00:00) onward
                                // and "00" before that, so second 34215 goes to "00".
                                event.thumbpath = String.format("http://%s.obs.cn-south-1.myhuaweicloud.com/%s/%s/%d%02d/%02d/%s/%s",
                                        bucketName, deviceBean.did, Util.user_id,
                                        year, month, day, second >= 43200 ? "12" : "00", str);
                            } else {
                                String objectKey = String.format("%s/%s/%d%02d/%02d/%s/%s",
                                        deviceBean.did, Util.user_id,
                                        DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate),
                                        DateUtils.getDay(queryDate), second >= 43200 ? "12" : "00", str);
                                event.thumbpath = deviceBean.obsManager.signedUrlForTs(bucketName, objectKey);
                            }
                            Log.i("aaaa", "thumbpath:" + event.thumbpath);
                            CloudNotifyFragment.list.add(event);
                            // The same event object goes into list and into at most one type list;
                            // codes 1 and 4 both count as motion.
                            switch (event.event) {
                                case MOTION_TYPE:
                                case MOTION_TYPE_OLD:
                                    motionList.add(event);
                                    break;
                                case HUMAN_TYPE:
                                    humanDetectList.add(event);
                                    break;
                                case CAR_TYPE:
                                    carDetectList.add(event);
                                    break;
                                case PET_TYPE:
                                    petDetectList.add(event);
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Storage-manager callback carrying six playlists for day daynum, in channel order 1 to 6.
     * Only the day number is compared with queryDate, so the data must be for the month being
     * shown. A matching day replaces the lists and is sorted on the UI thread. A call that arrives
     * while the fragment is detached is dropped.
     */
    @Override
    public void refreshcloudrecordlistwithdaymorningarr(String morningstrdays, String afternoonstrdays, String morningstrweekdays, String afternoonstrweekdays, String morningstrmonthdays, String afternoonstrmonthdays, boolean ispre, int daynum) {

        if (daynum == DateUtils.getDay(queryDate)) {
            Log.i("CloudStorageClient", "refreshcloudrecordlistwithdaymorningarr ispre");
            if(getActivity() != null){
                requireActivity().runOnUiThread(() -> {
                    refreshEventList(1);
                    initcloudlistform3u8(morningstrdays, 1);
                    initcloudlistform3u8(afternoonstrdays, 2);
                    initcloudlistform3u8(morningstrweekdays, 3);
                    initcloudlistform3u8(afternoonstrweekdays, 4);
                    initcloudlistform3u8(morningstrmonthdays, 5);
                    initcloudlistform3u8(afternoonstrmonthdays, 6);
                    sort_list();
                });
            }
        }

    }

    @Override
    public void refreshcloudrecordMonthFlag(byte[] flag3daysThreePart) {
        if(getActivity() != null){
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    month_flag = flag3daysThreePart;
                    if (month_flag[DateUtils.getDay(queryDate) - 1] == 1) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                getlocalCloudlistforday();
                            }
                        }.start();
                    } else {
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        String result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), list.size(), getString(R.string.service_number));
                        tv_search_result.setText(result);
                        tv_search_result.setVisibility(View.VISIBLE);
                        IoCmd.showMesg(requireContext(), getString(R.string.live_day_no_record));
                        loadingIndicator.setVisibility(View.GONE);

                    }
                    dayAdapter.updateData(Arrays.copyOf(month_flag, DateUtils.getThisMonthDays(queryDate)), DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate), DateUtils.getDay(queryDate), DateUtils.getWeek(queryDate));
                    recyclerView_day.post(() -> layoutManager.scrollToPosition(DateUtils.getDay(queryDate) - 1));
                }
            });
        }

    }

    /**
     * Moves queryDate to the tapped day of the shown month and reloads it. Tapping day 20 while
     * queryDate is on day 15 gives move_day 5, which shifts queryDate five days. Flags are not
     * fetched again, so a day whose flag is not 1 goes straight to sort_list with empty lists.
     */
    @Override
    public void onDayClicked(int day) {
        if (!CommUtil.isNetworkAvailable(requireContext())) {
            IoCmd.showMesg(requireActivity(), getString(R.string.net_work_err));
            return;
        }
        // Overlapping loads are refused here; sort_list resets the flag.
        if (is_getting_cloud_list) return;
        is_getting_cloud_list = true;
        progress_dialog = new ProgressDialogMesg(getActivity(), getString(R.string.dialog_loading), false);
        progress_dialog.show();
        int move_day = day - DateUtils.getDay(queryDate);
        queryDate = DateUtils.getDay(queryDate, move_day);
        Log.i("aaaa", "onDayClicked:" + queryDate);
        tv_search_day.setText(queryDate);
        loadingIndicator.setVisibility(View.VISIBLE);
        tv_search_result.setVisibility(View.GONE);
        // A null month_flag becomes all zeros, so the strip and the worker still have an array to
        // index.
        if (month_flag == null) {
            month_flag = new byte[DateUtils.getThisMonthDays(queryDate)];
        }
        dayAdapter.updateData(month_flag, DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate), DateUtils.getDay(queryDate), DateUtils.getWeek(queryDate));
        refreshEventList(1);
        new Thread() {
            @Override
            public void run() {
                super.run();
                getlocalCloudlistforday();
            }

        }.start();
    }


    @Override
    public void onClick(View v) {
        // Handles taps on the store link, the two month arrows, the device title and the type
        // menu.
        switch (v.getId()) {
            case R.id.tv_active_cloud:
                goCloudStorageStore();
                break;
            // The forward arrow needs a network and a device, and status "-2" opens the store
            // instead of moving.
            case R.id.iv_next_month:
                if (!CommUtil.isNetworkAvailable(requireContext())) {
                    IoCmd.showMesg(requireActivity(), getString(R.string.net_work_err));
                    return;
                }
                if (deviceBean == null) {
                    IoCmd.showMesg(requireActivity(), getString(R.string.no_master_device));
                    return;
                }
                if (deviceBean.cloudstatus.equals("-2")) {
                    goCloudStorageStore();
                } else {
                    // Moving forward is only allowed from the previous month (selindex -1). The
                    // new month starts on day 1, and December rolls over to January of the next
                    // year.
                    if (selindex < 0) {
                        int year = DateUtils.getYear(queryDate);
                        int month = DateUtils.getMonth(queryDate);
                        if (month == 12) {
                            year = year + 1;
                            month = 1;
                            queryDate = String.format("%d-%02d-%02d", year, month, 1);
                        } else {
                            month = month + 1;
                            queryDate = String.format("%d-%02d-%02d", year, month, 1);
                        }
                        // number is the new month's day count and the starting point of the
                        // backward scan for the last flagged day.
                        int number = DateUtils.getThisMonthDays(String.format("%d-%02d-%02d", year, month, 1));
                        selindex++;
                        refreshEventList(1);
                        tv_month.setText(String.format("%d-%02d", year, month));

                        // Flags come from getcloudmonthflagByDid here, not from the call
                        // get_cloud_file_list uses. A null result gives a zero array, the loading
                        // indicator stays on and no dialog opens.
                        month_flag = deviceBean.obsManager.getcloudmonthflagByDid(deviceBean.did, DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate));
                        loadingIndicator.setVisibility(View.VISIBLE);
                        if (month_flag != null) {
                            // jump to the last day of the month that has records
                            boolean is_existed_record = false;
                            // Scanning down from number, the first index holding 1 wins, so flags
                            // set on days 3 and 17 of a 30-day month pick day 17.
                            for (int i = number; i > 0; i--) {
                                if (month_flag[i - 1] == 1) {
                                    is_existed_record = true;
                                    queryDate = String.format("%d-%02d-%02d", year, month, i);
                                    break;
                                }
                            }
                            if (is_existed_record) {
                                tv_search_day.setText(queryDate);
                                progress_dialog = new ProgressDialogMesg(getActivity(), getString(R.string.dialog_loading), false);
                                progress_dialog.show();
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        getlocalCloudlistforday();
                                    }
                                }.start();
                            } else {
                                if (progress_dialog != null) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                                String result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), list.size(), getString(R.string.service_number));
                                tv_search_result.setText(result);
                                tv_search_result.setVisibility(View.VISIBLE);
                                IoCmd.showMesg(getContext(), getString(R.string.live_day_no_record));
                                loadingIndicator.setVisibility(View.GONE);
                            }
                        } else {
                            month_flag = new byte[DateUtils.getThisMonthDays(queryDate)];
                        }
                        dayAdapter.updateData(Arrays.copyOf(month_flag, DateUtils.getThisMonthDays(queryDate)), DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate), DateUtils.getDay(queryDate), DateUtils.getWeek(queryDate));
                        // Past day 7 the strip scrolls to position day - 4, three items before the
                        // chosen day's position day - 1. Earlier days scroll to the start.
                        if (DateUtils.getDay(queryDate) > 7) {
                            recyclerView_day.post(() -> layoutManager.scrollToPosition(DateUtils.getDay(queryDate) - 4));
                        } else {
                            recyclerView_day.post(() -> layoutManager.scrollToPosition(0));
                        }
                    } else {
                        IoCmd.showMesg(requireContext(), getString(R.string.recode_list_serch_befor));
                    }
                }


                break;
            // The back arrow has the same network, device and "-2" checks as the forward arrow.
            case R.id.iv_pre_month:
                if (!CommUtil.isNetworkAvailable(requireContext())) {
                    IoCmd.showMesg(requireActivity(), getString(R.string.net_work_err));
                    return;
                }
                if (deviceBean == null) {
                    IoCmd.showMesg(requireActivity(), getString(R.string.no_master_device));
                    return;
                }
                if (deviceBean.cloudstatus.equals("-2")) {
                    goCloudStorageStore();
                } else {
                    // Moving back is only allowed from the current month (selindex 0). The new
                    // queryDate is the previous month's last day, and January goes to December 31
                    // of the year before.
                    if (selindex != -1) {
                        int year = DateUtils.getYear(queryDate);
                        int month = DateUtils.getMonth(queryDate);
                        if (month == 1) {
                            year = year - 1;
                            month = 12;
                            queryDate = String.format("%d-%02d-%02d", year, month, 31);
                        } else {
                            month = month - 1;
                            queryDate = String.format("%d-%02d-%02d", year, month, DateUtils.getThisMonthDays(String.format("%d-%02d-%02d", year, month, 1)));
                        }
                        int number = DateUtils.getThisMonthDays(String.format("%d-%02d-%02d", year, month, 1));
                        selindex--;
                        refreshEventList(1);
                        tv_month.setText(String.format("%d-%02d", year, month));

                        month_flag = deviceBean.obsManager.getcloudmonthflagByDid(deviceBean.did, DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate));
                        loadingIndicator.setVisibility(View.VISIBLE);
                        if (month_flag != null) {
                            boolean is_existed_record = false;
                            for (int i = number; i > 0; i--) {
                                if (month_flag[i - 1] == 1) {
                                    is_existed_record = true;
                                    queryDate = String.format("%d-%02d-%02d", year, month, i);
                                    break;
                                }
                            }
                            // Unlike the forward path, the day label is set even when no flagged
                            // day is found, and it then shows that month's last day.
                            tv_search_day.setText(queryDate);
                            if (is_existed_record) {
                                progress_dialog = new ProgressDialogMesg(getActivity(), getString(R.string.dialog_loading), false);
                                progress_dialog.show();
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        getlocalCloudlistforday();
                                    }
                                }.start();
                            } else {
                                if (progress_dialog != null) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                                String result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event), list.size(), getString(R.string.service_number));
                                tv_search_result.setText(result);
                                tv_search_result.setVisibility(View.VISIBLE);
                                IoCmd.showMesg(getContext(), getString(R.string.live_day_no_record));
                                loadingIndicator.setVisibility(View.GONE);
                            }
                        } else {
                            month_flag = new byte[DateUtils.getThisMonthDays(queryDate)];
                        }
                        dayAdapter.updateData(Arrays.copyOf(month_flag, DateUtils.getThisMonthDays(queryDate)), DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate), DateUtils.getDay(queryDate), DateUtils.getWeek(queryDate));
                        if (DateUtils.getDay(queryDate) > 7) {
                            // Scrolls straight to the chosen day's position rather than posting,
                            // as the forward path does.
                            recyclerView_day.scrollToPosition(DateUtils.getDay(queryDate) - 1);
                        } else {
                            recyclerView_day.scrollToPosition(0);
                        }

                    } else {
                        IoCmd.showMesg(requireContext(), getString(R.string.recode_list_search_last));
                    }
                }


                break;
            case R.id.tv_title:
                showPopwindow();
                break;
            case R.id.ll_menu_type:
                showTypePopwindow();
                break;
            default:
                break;
        }
    }

    /**
     * Opens CloudStorageActivity for the device when deviceBean.iscloudrecordflag is true or the
     * saved did + "_iscloudrecordflag" preference is anything other than "false". A shared device
     * gets share_device_not_view_cloud_video instead. Otherwise a one-button dialog shows
     * host_list_cloud_rule.
     */
    private void goCloudStorageStore() {
        String iscloudrecordflag = Util.getSharedPre(getContext(), deviceBean.did + "_iscloudrecordflag");
        if (deviceBean.iscloudrecordflag || !"false".equals(iscloudrecordflag)) {
            if (deviceBean != null && deviceBean.isShareDevice) {
                IoCmd.showMesg(requireContext(), getString(R.string.share_device_not_view_cloud_video));
                return;
            }
            // The store screen receives the device id and name as the "did" and "dev_name" extras.
            Intent intent = new Intent(getActivity(), CloudStorageActivity.class);
            intent.putExtra("did", deviceBean.did);
            intent.putExtra("dev_name", deviceBean.name);
            startActivity(intent);
        } else {
            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(getContext(), getString(R.string.dialog_hint), getString(R.string.host_list_cloud_rule), getString(R.string.recode_setting_off), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });
        }
    }

    private void showPopwindow() {
        // Each open makes a new PopupWindow on the field view. It is focusable, takes outside
        // touches and has a fully transparent background, so a tap outside closes it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        popupWindow.showAsDropDown(tv_title, 0, 0);
        if (deviceBean != null) {
            if (!deviceNameList.isEmpty()) {

                int index = deviceNameList.indexOf(deviceBean);
                // Only an index above 0 is passed on; 0 and -1 leave the adapter's selection as it
                // is.
                if (index > 0) {
                    devicePopWinAdapter.setSelectedPosition(index);
                }
            }
        }

        // The listener is set again on every open, so it always belongs to the current
        // devicePopWinAdapter.
        devicePopWinAdapter.setOnItemClickListener(position -> {

            if (position == devicePopWinAdapter.getSelectedPosition()) {
                if (popupWindow != null)
                    popupWindow.dismiss();
                return;
            }
            // Picking a new device clears the lists first. Status "-2" shows the activation panel
            // with zero flags for queryDate's month. Any other status resets to today and the
            // current month and loads through get_cloud_file_list.
            deviceBean = deviceNameList.get(position);
            tv_title.setText(deviceBean.name);
            Log.i("aaaa", "rv_popwin_list position:" + position);
            if (popupWindow != null)
                popupWindow.dismiss();
            refreshEventList(1);
            devicePopWinAdapter.setSelectedPosition(position);
            if (deviceBean != null) {
                if (deviceBean.cloudstatus.equals("-2")) {
                    rl_active.setVisibility(View.VISIBLE);
                    rl_search_view.setVisibility(View.GONE);
                    recyclerView_day.setVisibility(View.GONE);
                    month_flag = null;
                    month_flag = new byte[DateUtils.getThisMonthDays(queryDate)];
                    dayAdapter.updateData(Arrays.copyOf(month_flag, DateUtils.getThisMonthDays(queryDate)), DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate), DateUtils.getDay(queryDate), DateUtils.getWeek(queryDate));


                } else {
                    if (deviceBean.cloudstatus.equals("-1")) {
                        DialogMesg dmesg = new DialogMesg();
                        dmesg.showDialog(getContext(), getText(R.string.dialog_hint).toString(), getString(R.string.cloud_is_expired), getText(R.string.cancel).toString(),
                                getText(R.string.cloud_renew).toString(), (v ->
                                {
                                    IoCmd.showMesg(getContext(), getString(R.string.cloud_renew_cancel_tip));
                                    dmesg.dismissDialog();
                                }),
                                v ->
                                {
                                    goCloudStorageStore();
                                    dmesg.dismissDialog();
                                });
                    } else if (deviceBean.cloudstatus.equals("-4")) {
                        DialogMesg dmesg = new DialogMesg();
                        dmesg.showDialog(getContext(), getText(R.string.dialog_hint).toString(), getString(R.string.cloud_will_expire), getText(R.string.cancel).toString(),
                                getText(R.string.cloud_renew).toString(), (v ->
                                {
                                    IoCmd.showMesg(getContext(), getString(R.string.cloud_renew_cancel_tip));
                                    dmesg.dismissDialog();
                                }),
                                v ->
                                {
                                    goCloudStorageStore();
                                    dmesg.dismissDialog();
                                });
                    }
                    tv_month.setText(DateUtils.getCurrentMonth());
                    rl_active.setVisibility(View.GONE);
                    recyclerView_day.setVisibility(View.VISIBLE);
                    rl_search_view.setVisibility(View.VISIBLE);
                    // selindex goes back to 0 together with queryDate, so the month arrows count
                    // from the current month again.
                    queryDate = DateUtils.getCurrentDay();
                    cur_date=queryDate;
                    selindex = 0;
                    get_cloud_file_list();
                }
            }
        });


    }

    private void showTypePopwindow() {
        // The type popup is built once and reused, unlike the device popup, which is rebuilt on
        // each open.
        if (typePopupWindow == null) {
            typePopupWindow = new PopupWindow(typePopWinView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            typePopupWindow.setFocusable(true);
            typePopupWindow.setOutsideTouchable(true);
            typePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        }
        typePopupWindow.showAsDropDown(ll_menu_type, 0, 0);

    }



    // orders events newest first
    private class ComparatormesgTime implements Comparator {
        @Override
        public int compare(Object o, Object t1) {
            // This is a raw Comparator, so both arguments are cast; an element that is not an
            // SAvEvent would throw ClassCastException.
            IoCmd.SAvEvent bean1 = (IoCmd.SAvEvent) o;
            IoCmd.SAvEvent bean2 = (IoCmd.SAvEvent) t1;
            // The arguments are swapped to sort in descending order, so secindex 200 comes before
            // 100. Integer.compare avoids the overflow a subtraction could hit.
            return Integer.compare(bean2.secindex, bean1.secindex);
        }
    }

    /**
     * Main-looper handler passed to P2PNotifyAdapter. what 0 re-sorts all the lists, redisplays
     * and closes the progress dialog. what 1 closes the dialog, redisplays and shows no_data.
     * Other values only reach super.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ComparatormesgTime comparator = new ComparatormesgTime();
                Collections.sort(list, comparator);
                if (list.size() > 1) {
                    Collections.sort(list, new ComparatormesgTime());
                }
                if (motionList.size() > 1) {
                    Collections.sort(motionList, new ComparatormesgTime());
                }
                if (humanDetectList.size() > 1) {
                    Collections.sort(humanDetectList, new ComparatormesgTime());
                }
                if (carDetectList.size() > 1) {
                    Collections.sort(carDetectList, new ComparatormesgTime());
                }
                if (petDetectList.size() > 1) {
                    Collections.sort(petDetectList, new ComparatormesgTime());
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
                IoCmd.showMesg(getActivity(), getString(R.string.no_data));
            }
            super.handleMessage(msg);
        }
    };
}

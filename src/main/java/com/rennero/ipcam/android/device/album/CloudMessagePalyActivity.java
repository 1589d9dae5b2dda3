/*
 * Plays one cloud-stored alarm event video at a time in an ExoPlayer shown by a PlayerView, with a
 * list of events and a type-filter popup below it. onCreate reads the start index, filter type,
 * date and device id from the intent. bindElement wires the views, points the static list ls at
 * the filtered list, and builds the adapter and the player. initVideoView then loads the current
 * event's thumbpath and starts playback. Player callbacks close the loading dialog, start the
 * mTicker loop that copies the player position into the seek bar, and mark is_end when playback
 * finishes. Next/previous, list clicks and filter changes all update position and sAvEvent and
 * call initVideoView again.
 */
package com.rennero.ipcam.android.device.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.CloudMessagePalyAdapter;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.adapters_new.SensorPopWinAdapter;
import com.rennero.ipcam.android.adapters_new.VerticalSeekBar;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.ScreenUtils;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.mains.fragment.CloudNotifyFragment;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class CloudMessagePalyActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int SHOW_PROGRESS  = 2;
    /**
     * Static event list for the current filter. initTypePopWin and refreshEventList point it at
     * one of the CloudNotifyFragment lists by reference, so position indexes into that shared list
     * and any other holder of ls sees the same object.
     */
    public static ArrayList<IoCmd.SAvEvent> ls = new ArrayList<IoCmd.SAvEvent>();
    private RelativeLayout rl_play_control;
    private TextView tv_play_pre_land;
    private TextView tv_play_next_land;
    private ImageView iv_play_pause_land;
    private RelativeLayout rl_title;
    private LinearLayout ll_menu_tool;
    private ImageButton ibtn_left;
    private ImageButton ibtn_right;
    private ImageView iv_live_full;
    private RelativeLayout rl_playView;
    private PlayerView playerView;
    private TextView tv_current_progress;
    private TextView tv_all_time;
    private SeekBar seekbar_playback;
    private TextView tv_recode_time_val;
    private TextView tv_search_day;
    private TextView tv_search_result;
    private LinearLayout ll_have_no_record;
    private LinearLayout ll_menu_type;
    private TextView tv_type;
    private RelativeLayout rl_menu;
    private TextView tv_sound_switch;
    private VerticalSeekBar vseekbar_control_sound;
    private String hostName;
    /**
     * Set true while the user drags the playback bar, so that setProgress leaves the thumb alone
     * until the drag ends.
     */
    private boolean mDragging;    //与视频进度条有关的
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    /**
     * Set by back() just before finish(), so onPause skips its stop and clear on the way out.
     */
    private boolean is_back = false;
    /**
     * True after STATE_ENDED. At that point the media items have been cleared, so the play button
     * and the end of a seek reload through initVideoView instead of resuming.
     */
    private boolean is_end = false;
    private AudioManager mAudioManager = null;
    private ExoPlayer player;
    /**
     * Index of sAvEvent inside ls. It is read from the intent key "postion" and is -1 when that
     * extra is absent.
     */
    private int position;
    private String DID;
    private String queryDate;
    private ProgressDialogMesg progress_dialog = null;
    private long duration = 0;
    /**
     * Set in onPause and cleared in onResume. While it is true, onConfigurationChanged ignores
     * changes and onResume reloads the video.
     */
    private boolean isbackground = false;
    int screenWidth = 0;
    int screenHeight = 0;
    /**
     * Last orientation applied by updateUIByOrientation. Back, full-screen, menu toggling and the
     * unlock in onIsPlayingChanged all branch on it.
     */
    private int now_orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * showOrHideMenu toggles this flag for the landscape overlay, and flg_show_menu_tool below for
     * the portrait tool bar.
     */
    private boolean flg_show_menu_title  = true;
    private boolean flg_show_menu_tool  = true;
    /**
     * Event currently loaded. Its thumbpath is the media URI, its filename is the title text, and
     * its moveindex is reset on each load and set when a seek ends.
     */
    private IoCmd.SAvEvent sAvEvent;
    private RecyclerView rv_album;
    public CloudMessagePalyAdapter adapter;
    /**
     * Filter index that matches the type constants below. It is -1 when the intent has no "type"
     * extra; then no case in initTypePopWin matches and ls keeps whatever it held.
     */
    private int showtype=0;
    private deviceBean deviceBean;
    private RecyclerView rv_type_popwin_list;
    private View typePopWinView; //显示类型弹出框的父弹出框
    private PopupWindow typePopupWindow;
    private SensorPopWinAdapter typePopWinAdapter;


    /**
     * The values 0 to 4 equal the row positions of the type popup built in initTypePopWin, so a
     * clicked row position can be stored straight into showtype.
     */
    private final static int ALL_ALARM_TYPE = 0;
    private final static int MOTION_TYPE = 1;
    private final static int HUMAN_TYPE = 2;
    private final static int CAR_TYPE = 3;
    private final static int PET_TYPE = 4;
    private Uri mUri;

    /**
     * Created with the activity on the main thread. It runs mTicker and the delayed orientation
     * resets, and it is also handed to the adapter.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_video_paly);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // These extras must be read before bindElement, which shows queryDate, builds the adapter
        // from deviceBean and picks ls from showtype.
        position = getIntent().getIntExtra("postion",-1);
        showtype = getIntent().getIntExtra("type", -1);
        queryDate = getIntent().getStringExtra("search_day");
        DID = getIntent().getStringExtra("did");
        deviceBean = HostFragment.getHost(DID);
        // With no events at all the activity closes at once, and return skips binding views and
        // creating the player.
        if(CloudNotifyFragment.list.isEmpty()){
            finish();
            return;
        }

        bindElement();
        // This read comes after bindElement because initTypePopWin inside it is what points ls at
        // the list for showtype.
        sAvEvent = ls.get(position);
        // For a null entry only a message is shown; the views stay bound but nothing is loaded or
        // played.
        if(sAvEvent == null){
            IoCmd.showMesg(this, getString(R.string.vide_play_no_video));
            return;
        }
        initVideoView();
        // Routes back presses through back(), so the player is released before the activity
        // finishes.
        setupBackInterceptor();


    }

    /**
     * 绑定控件并初始化播放器
     * */
    private void bindElement() {
        RelativeLayout video_view_bg = (RelativeLayout) findViewById(R.id.video_view_bg);
        // From API 35 windows are drawn edge-to-edge, so the root view gets margins equal to the
        // status bar top and the navigation bar bottom to keep content clear of them.
        if (Build.VERSION.SDK_INT >= 35) {
            ViewCompat.setOnApplyWindowInsetsListener(video_view_bg, (v, insets) -> {
                androidx.core.graphics.Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                androidx.core.graphics.Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                params.topMargin = statusBarInsets.top;
                params.bottomMargin = navigationBars.bottom;
                v.setLayoutParams(params);
                // Consuming the insets here keeps child views from applying the same insets a
                // second time.
                return insets.consumeSystemWindowInsets();
            });
        }
        // Records the starting orientation so onIsPlayingChanged and showOrHideMenu have a value
        // before any configuration change arrives.
        now_orientation = getResources().getConfiguration().orientation;
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        rl_play_control = (RelativeLayout) findViewById(R.id.rl_play_control);
        tv_play_pre_land = (TextView) findViewById(R.id.tv_play_pre_land);
        tv_play_next_land = (TextView) findViewById(R.id.tv_play_next_land);
        iv_play_pause_land = (ImageView) findViewById(R.id.iv_play_pause_land);
        tv_play_pre_land.setOnClickListener(this);
        tv_play_next_land.setOnClickListener(this);
        iv_play_pause_land.setOnClickListener(this);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_menu = (RelativeLayout) findViewById(R.id.rl_menu);
        ll_menu_tool = (LinearLayout) findViewById(R.id.ll_menu_tool);
        iv_live_full = (ImageView) findViewById(R.id.iv_live_full);
        iv_live_full.setOnClickListener(this);

        ibtn_left = (ImageButton)findViewById(R.id.ibtn_left);
        ibtn_right = (ImageButton)findViewById(R.id.ibtn_right);
        playerView = (PlayerView) findViewById(R.id.player_view);
        rl_playView = (RelativeLayout) findViewById(R.id.rl_playView);
        tv_current_progress = (TextView) findViewById(R.id.tv_current_progress);
        tv_all_time = (TextView) findViewById(R.id.tv_all_time);
        seekbar_playback = (SeekBar) findViewById(R.id.seekbar_playback);
        // setProgress writes the player position in milliseconds straight into the bar, so the
        // range 0 to 10000 spans ten seconds. For example, a position of 4500 ms puts the thumb at
        // 45 percent.
        seekbar_playback.setMax(10000);
        tv_recode_time_val = (TextView) findViewById(R.id.tv_recode_time_val);
        seekbar_playback.setOnSeekBarChangeListener(mSeekListener);
        ibtn_left.setOnClickListener(this);
        ibtn_right.setOnClickListener(this);
        rl_playView.setOnClickListener(this);
        tv_search_day = (TextView)findViewById(R.id.tv_search_day);
        tv_search_day.setText(queryDate);
        tv_search_result = (TextView) findViewById(R.id.tv_search_result);
        ll_have_no_record = (LinearLayout)findViewById(R.id.ll_have_no_record);
        ll_menu_type = (LinearLayout)findViewById(R.id.ll_menu_type);
        ll_menu_type.setOnClickListener(this);
        tv_type = (TextView)findViewById(R.id.tv_type);

        //定义类型弹出框的布局父视图,下面为加载布局文件
        typePopWinView = View.inflate(this, R.layout.popwindowlayout, null );
        // The popup layout is inflated without a parent, so its RecyclerView must be looked up on
        // that view, not on the activity.
        rv_type_popwin_list = (RecyclerView) typePopWinView.findViewById(R.id.rv_popwin_list);
        //初始化弹出框
        initTypePopWin();
        initP2PAdapter();

        // Builds the count line: with 12 events it reads the event label, a colon, 12, then the
        // unit label.
        String result = String.format("%s:%d %s",getString(R.string.cloud_trigger_event),
                ls.size(),
                getString(R.string.service_number));
        tv_search_result.setText(result);
        // The player gets a 16:9 box across the screen width; a 1080 px width gives 1080*9/16 =
        // 607 px height after integer division.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        screenWidth = dm.widthPixels;
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width=screenWidth;
        params.height=screenWidth*9/16;
        playerView.setLayoutParams(params);
        // If building the player throws, the failure is only logged.
        try{
            player = new ExoPlayer.Builder(this).build();
            playerView.setPlayer(player);
            player.addListener(new Player.Listener() {
                @Override
                public void onPositionDiscontinuity(@NonNull Player.PositionInfo oldPosition, @NonNull Player.PositionInfo newPosition, int reason) {
                    Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
                    long currentPositionMs = newPosition.positionMs;
                    Log.i("aaaa","currentPositionMs:"+currentPositionMs);
                    if (sAvEvent != null && player != null) {
                        setProgress(currentPositionMs);
                    }

                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    Player.Listener.super.onIsPlayingChanged(isPlaying);
                    if(isPlaying){
                        Log.i("aaaa","MediaPlayer Playing:"+sAvEvent.filename);
                        if(progress_dialog!=null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        if (now_orientation == Configuration.ORIENTATION_PORTRAIT) { //vertical
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                        }
                        mHandler.post(mTicker);
                    }
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    if(state == Player.STATE_ENDED){
                        Log.i("aaaa","MediaPlayer playend");
                        Log.i("aaaa", "MediaPlayer playend no file");
                        if(player!=null){
                            player.stop();
                            player.clearMediaItems();
                        }

                        iv_play_pause_land.setImageResource(R.mipmap.play_recode_pause_land);
                        IoCmd.showMesg(CloudMessagePalyActivity.this, getString(R.string.play_record_play_finished));

                        seekbar_playback.setProgress(10000);
                        is_end = true;
                        adapter.stopPlayingAnimation();
                    }
                }

                @Override
                public void onPlayerError(@NonNull PlaybackException error) {
                    if(progress_dialog !=null && progress_dialog.isShowing()){
                        progress_dialog.dismiss();
                        progress_dialog =null;
                    }
                    if(error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW){
                        player.stop();
                        player.seekToDefaultPosition();
                        player.prepare();
                    }
                    Log.i("aaaaa", "videoview OnError:"+error.errorCode);
                    IoCmd.showMesg(CloudMessagePalyActivity.this, getString(R.string.play_record_file_error));
                }
            });
        }catch (Exception e){
            Log.i("aaaa", "播放器初始化失败: " + e.getMessage());
        }


        tv_sound_switch = (TextView)findViewById(R.id.tv_sound_switch);
        tv_sound_switch.setOnClickListener(this);
        vseekbar_control_sound = (VerticalSeekBar)findViewById(R.id.vseekbar_control_sound);
        // The volume slider spans the music stream's range, starts at its current level, and
        // writes each change back to that stream.
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//获取系统最大音量
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//获得当前音量
        vseekbar_control_sound.setMax(maxVolume);
        vseekbar_control_sound.setProgress(currentVolume);
        vseekbar_control_sound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // At zero the sound button shows the minimum-sound icon; at any other level it
                // shows the normal one.
                if(progress == 0){
                    Util.setTextViewTopImage(CloudMessagePalyActivity.this,tv_sound_switch,R.mipmap.play_recode_sound_min);
                }else{
                    Util.setTextViewTopImage(CloudMessagePalyActivity.this,tv_sound_switch,R.mipmap.play_recode_sound);
                }
                if (mAudioManager != null) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
                            AudioManager.FLAG_SHOW_UI);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        initVideoView();  //播放逻辑
    }

    private void initP2PAdapter() {
        rv_album = (RecyclerView) findViewById(R.id.rv_album);
        LinearLayoutManager host_layoutManager = new LinearLayoutManager(this);
        rv_album.setLayoutManager(host_layoutManager);//这里用线性显示 类似于listview
        host_layoutManager.setOrientation(OrientationHelper.VERTICAL); // 纵向

        // Reads a per-device int preference keyed by the device id plus "_265cloudvideoflag"; only
        // the value 1 is passed to the adapter as true.
        int flag = Util.getValueForInt(this, deviceBean.did + "_265cloudvideoflag");
        adapter = new CloudMessagePalyAdapter(this, deviceBean, ls, (flag == 1), queryDate, mHandler);

        rv_album.setAdapter(adapter);


        adapter.setCloudMessagePlayEventListener(new CloudMessagePalyAdapter.CloudMessagePlayEventListener() {
            @Override
            public void onEventItemClick(IoCmd.SAvEvent event, int p) {
                // Without a network the tap only shows a message; the current video and position
                // stay as they are.
                if(!CommUtil.isNetworkAvailable(CloudMessagePalyActivity.this)){
                    IoCmd.showMesg(CloudMessagePalyActivity.this, getString(R.string.net_work_err));
                    return;
                }
                // The old item is stopped and cleared first. position and sAvEvent are then set
                // before initVideoView, which reads both.
                if(player != null){
                    player.stop();
                    player.clearMediaItems();
                }
                position = p;
                sAvEvent = event;
                initVideoView();
            }
        });
    }

    private void initTypePopWin() {
        // The row order must match the type constants 0 to 4, because a row position is used
        // directly as showtype.
        List<String> typeList = new ArrayList<String>(Arrays.asList(getString(R.string.recode_all_event),
                getString(R.string.recode_motion_detection),
                getString(R.string.recode_human_detection),
                getString(R.string.recode_car_detection),
                getString(R.string.recode_pet_detection)));

        typePopWinAdapter = new SensorPopWinAdapter(this, typeList, 0);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_type_popwin_list.setLayoutManager(layoutManager);
        layoutManager.setOrientation(OrientationHelper.VERTICAL); // 纵向
        rv_type_popwin_list.setAdapter(typePopWinAdapter);
        // Sets the label, selects the matching popup row and points ls at the matching fragment
        // list. Any other showtype leaves all three unchanged.
        switch (showtype){
            case ALL_ALARM_TYPE:
                tv_type.setText(getString(R.string.recode_all_event));
                typePopWinAdapter.setSelectedPosition(0);
                ls = CloudNotifyFragment.list;
                break;
            case MOTION_TYPE:
                tv_type.setText(getString(R.string.recode_motion_detection));
                typePopWinAdapter.setSelectedPosition(1);
                ls = CloudNotifyFragment.motionList;
                break;
            case HUMAN_TYPE:
                tv_type.setText(getString(R.string.recode_human_detection));
                typePopWinAdapter.setSelectedPosition(2);
                ls = CloudNotifyFragment.humanDetectList;
                break;
            case CAR_TYPE:
                tv_type.setText(getString(R.string.recode_car_detection));
                typePopWinAdapter.setSelectedPosition(3);
                ls = CloudNotifyFragment.carDetectList;
                break;
            case PET_TYPE:
                tv_type.setText(getString(R.string.recode_pet_detection));
                typePopWinAdapter.setSelectedPosition(4);
                ls = CloudNotifyFragment.petDetectList;
                break;
        }

        typePopWinAdapter.setOnItemClickListener(new SensorPopWinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping the row that is already selected only closes the popup.
                if (position == typePopWinAdapter.getSelectedPosition()) {
                    if (typePopupWindow != null) {
                        typePopupWindow.dismiss();
                    }

                    return;
                }

                TextView view = (TextView) findViewById(R.id.tv_sensor_name);
                tv_type.setText(typeList.get(position));
                Log.i("aaaa", "rv_popwin_list position:" + position);
                typePopWinAdapter.setSelectedPosition(position);
                // Storing the row index as showtype relies on the row order matching the type
                // constants.
                showtype = position;
                // refreshEventList swaps ls and finds the current event's index in it. The video
                // that is playing keeps playing.
                refreshEventList();
                if (typePopupWindow != null) {
                    typePopupWindow.dismiss();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause stopped and cleared the player, so returning from the background reloads the
        // current event from the start.
        if(isbackground){
            if(player != null){
                initVideoView();
            }
        }
        isbackground = false;
        int orientation = this.getResources().getConfiguration().orientation;
        // Layout changes were ignored while in the background, so the current orientation is
        // applied again here.
        updateUIByOrientation(orientation);
    }


    /** 返回键 事件拦截 */
    private void setupBackInterceptor() {


        // The callback is tied to this activity's lifecycle and stays enabled, so every back press
        // goes to back().
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                back();

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        isbackground = true;
        // Leaving the screen stops playback and drops the item, unless back() has already released
        // the player.
        if(!is_back){
            if(player != null){
                player.stop();
                player.clearMediaItems();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending ticks; mTicker also stops rescheduling itself once player is null.
        mHandler.removeCallbacks(mTicker);
    }

    private void back() {
        // Setting the player to null also ends mTicker, which reschedules only while a player
        // exists. Release happens whenever a player exists.
        if(player != null){
            player.stop();
            player.clearMediaItems();
            player.release();
            player = null;

        }
        is_back = true;
        finish();
    }


    /**
     * 视频播放
     * */
    private void initVideoView() {
        // With no current event nothing happens and no loading dialog is shown.
        if(sAvEvent != null){
            // Only one loading dialog exists at a time. It is closed in onIsPlayingChanged or
            // onPlayerError.
            if(progress_dialog == null){
                progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
                progress_dialog.show();
            }

            tv_recode_time_val.setText(sAvEvent.filename);
            // A new load starts with moveindex 0; onStopTrackingTouch sets it from the bar
            // afterwards.
            sAvEvent.moveindex = 0;
            // The total label is fixed at stringForTime(10000), which gives "00:10", matching the
            // bar's maximum.
            tv_all_time.setText(stringForTime(10000));
            is_end = false;
            // The event's thumbpath is the media URI, with a live target offset of 1000 ms.
            MediaItem mediaItem= new MediaItem.Builder()
                    .setUri(sAvEvent.thumbpath)
                    .setLiveConfiguration(
                            new MediaItem.LiveConfiguration.Builder()
                                    .setTargetOffsetMs(1000)
                                    .build())
                    .build();
            // setMediaItem replaces any previous item before prepare and play. The actual start of
            // playback is reported through onIsPlayingChanged.
            player.setMediaItem(mediaItem);
            player.prepare();
            player.play();
            iv_play_pause_land.setImageResource(R.mipmap.play_recode_play_land);
            // The adapter highlights the row at position, so callers must update position before
            // calling this method.
            adapter.startPlayingAnimation(position);
        }

    }




    /**
     * 转换时间
     * */
    private String stringForTime(long timeMs) {
        // A fresh builder is used on each call, so earlier output never piles up. For example,
        // 65000 ms gives 65 s, shown as "01:05", and 3725000 ms gives 3725 s, shown as "1:02:05".
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
                    .toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * 获取屏幕宽高
     */
    private void getScreenWH(){
        int navBarHeight = 0;
        // The navigation bar is toggled only in landscape, and only when Util reports that a
        // navigation bar exists.
        if((now_orientation == Configuration.ORIENTATION_LANDSCAPE)&& Util.hasNavBar(this)){
            Util.toggleHideyBar(this);
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        screenWidth = dm.widthPixels + navBarHeight;
        screenHeight = dm.heightPixels;
    }
    /**
     * 全屏、退出全屏
     * @param enable
     */
    private void fullScreen(boolean enable) {
        // Full screen only hides or shows the navigation bar through ScreenUtils; the layout
        // itself is changed in updateUIByOrientation.
        if (enable) {
            ScreenUtils.hideNavigationBar(getWindow());
        } else {
            ScreenUtils.showNavigationBar(getWindow());
        }
    }
    /**
     * 重写 横竖屏切换事件
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While in the background the change is ignored; onResume applies the orientation current
        // at that time.
        if(isbackground) return;
        updateUIByOrientation(newConfig.orientation);
    }


    /**
     * 根据当前方向刷新UI布局
     * @param orientation Configuration.ORIENTATION_LANDSCAPE / ORIENTATION_PORTRAIT
     */
    private void updateUIByOrientation(int orientation) {
        // Stored first, so click handlers and menu toggling see the new orientation.
        now_orientation = orientation;
        Log.i("onConfigurationChanged", "screenWidth = " + screenWidth + "----screenHeight = " + screenHeight);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) { //horizontal
            fullScreen(true);
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(dm);
            screenWidth = dm.widthPixels;

            // The height comes from the decor root view rather than the display metrics, so it
            // matches the window being filled. It is 0 if the view has not been laid out yet.
            screenHeight = getWindow().getDecorView().getRootView().getHeight();

            // In landscape the portrait controls are hidden, the side previous/next buttons
            // appear, and the title becomes transparent over the video.
            rl_menu.setVisibility(View.GONE);
            rl_play_control.setVisibility(View.GONE);
            rl_title.setVisibility(View.VISIBLE);
            tv_play_pre_land.setVisibility(View.VISIBLE);
            tv_play_next_land.setVisibility(View.VISIBLE);
            rl_title.setBackgroundColor(0);
            rl_menu.setBackgroundColor(getResources().getColor(R.color.half_translate_70));
            tv_recode_time_val.setTextColor(getResources().getColor(R.color.white));
            tv_recode_time_val.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.width = screenWidth;
            params.height = screenHeight;
            playerView.setLayoutParams(params);
            ibtn_left.setImageResource(R.mipmap.ibtn_back_white);
            iv_live_full.setVisibility(View.GONE);
            // Replacing BELOW with ALIGN_TOP lets the video start at the title's top. bringToFront
            // then keeps the title drawn above the video.
            RelativeLayout.LayoutParams playViewParams = (RelativeLayout.LayoutParams) rl_playView.getLayoutParams();
            playViewParams.removeRule(RelativeLayout.BELOW);
            playViewParams.addRule(RelativeLayout.ALIGN_TOP,R.id.rl_title);
            rl_playView.setLayoutParams(playViewParams);

            RelativeLayout.LayoutParams params2= (RelativeLayout.LayoutParams) rl_title.getLayoutParams();
            params2.topMargin = 0;
            rl_title.setLayoutParams(params2);
            rl_title.bringToFront();

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) { //vertical
            // Portrait reverses the landscape setup: bottom controls shown, side buttons hidden,
            // white title bar, and a 16:9 player below the title.
            fullScreen(false);
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(dm);
            screenWidth = dm.widthPixels;

            tv_recode_time_val.setTextColor(getResources().getColor(R.color.color_text_64));
            tv_recode_time_val.setVisibility(View.VISIBLE);
            rl_title.setVisibility(View.VISIBLE);
            rl_menu.setVisibility(View.GONE);
            rl_play_control.setVisibility(View.VISIBLE);
            tv_play_pre_land.setVisibility(View.GONE);
            tv_play_next_land.setVisibility(View.GONE);
            rl_title.setBackgroundColor(getResources().getColor(R.color.white));
            rl_menu.setBackgroundColor(getResources().getColor(R.color.white));
            // ALIGN_TOP is removed before BELOW is added, so only one of the two vertical rules is
            // ever in effect.
            RelativeLayout.LayoutParams playViewParams = (RelativeLayout.LayoutParams) rl_playView.getLayoutParams();
            playViewParams.removeRule(RelativeLayout.ALIGN_TOP);
            playViewParams.addRule(RelativeLayout.BELOW,R.id.rl_title);
            rl_playView.setLayoutParams(playViewParams);

            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.width=screenWidth;
            params.height=screenWidth*9/16;
            playerView.setLayoutParams(params);

            ibtn_left.setImageResource(R.mipmap.ibtn_back_title);
            iv_live_full.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 状态栏的高度
     * @return
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId =getResources().getIdentifier("status_bar_height","dimen","android");
        if (resourceId > 0) {
            result =getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 显示或者隐藏菜单
     */
    @SuppressLint("InflateParams")
    private void showOrHideMenu() {
        // In landscape the title, side buttons and tool bar fade out or in together. The flag
        // flips at once, so a tap during a fade reverses it.
        if(now_orientation == Configuration.ORIENTATION_LANDSCAPE){
            if (flg_show_menu_title){
                flg_show_menu_title = false;
                Animation animation_int = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_1_to_0);
                // Views are set GONE only when the fade ends, so the fade stays visible.
                animation_int.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        rl_title.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_title.setVisibility(View.GONE);
                        tv_play_pre_land.setVisibility(View.GONE);
                        tv_play_next_land.setVisibility(View.GONE);
                        ll_menu_tool.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rl_title.startAnimation(animation_int);
                tv_play_pre_land.startAnimation(animation_int);
                tv_play_next_land.startAnimation(animation_int);
                ll_menu_tool.startAnimation(animation_int);
            } else {
                // Views are made visible before the fade-in starts. The recording time label stays
                // hidden in landscape.
                flg_show_menu_title = true;
                rl_title.setVisibility(View.VISIBLE);
                tv_recode_time_val.setVisibility(View.GONE);
                tv_play_pre_land.setVisibility(View.VISIBLE);
                tv_play_next_land.setVisibility(View.VISIBLE);
                ll_menu_tool.setVisibility(View.VISIBLE);
                Animation animation_out = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_0_to_1);
                animation_out.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rl_title.startAnimation(animation_out);
                tv_play_pre_land.startAnimation(animation_out);
                tv_play_next_land.startAnimation(animation_out);
                ll_menu_tool.startAnimation(animation_out);
            }
        } else {
            // In portrait the title is always shown and the side buttons hidden; only the tool bar
            // toggles.
            rl_title.setVisibility(View.VISIBLE);
            tv_play_pre_land.setVisibility(View.GONE);
            tv_play_next_land.setVisibility(View.GONE);

            if (flg_show_menu_tool){
                flg_show_menu_tool = false;
                Animation animation_int = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_1_to_0);
                animation_int.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ll_menu_tool.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                ll_menu_tool.startAnimation(animation_int);
            } else {
                flg_show_menu_tool = true;
                ll_menu_tool.setVisibility(View.VISIBLE);

                Animation animation_out = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_0_to_1);
                animation_out.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                ll_menu_tool.startAnimation(animation_out);
            }

        }
    }

    /**
     * 点击事件监听
     * */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibtn_left:
                // In landscape, back first forces portrait, then after one second returns to
                // sensor rotation so the user can rotate again. In portrait it leaves the screen
                // through back().
                if(now_orientation == Configuration.ORIENTATION_LANDSCAPE){
                    setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }, 1000);

                }else{
                    back();
                }

                break;
            case R.id.iv_live_full:
                // The full-screen button forces landscape, or forces portrait and after two
                // seconds returns to sensor rotation.
                if (now_orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }else{
                    setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }, 2 * 1000);
                }
                break;
            case R.id.iv_play_pause_land:
                // After the end the item has been cleared, so play reloads it. Otherwise the
                // button toggles pause and play, and the pause icon is shown while paused.
                if(is_end){
                    initVideoView(); //重新播放
                    iv_play_pause_land.setImageResource(R.mipmap.play_recode_play_land);
                }else{
                    if(player.isPlaying()){
                        player.pause();
                        iv_play_pause_land.setImageResource(R.mipmap.play_recode_pause_land);

                    }else{
                        player.play();
                        iv_play_pause_land.setImageResource(R.mipmap.play_recode_play_land);

                    }
                }

                break;
            case R.id.ll_menu_type:
                showTypePopwindow();
                break;
            case R.id.rl_playView:
                showOrHideMenu();
                break;
            case R.id.tv_play_next_land:
                position++;

                // Past the last item the index is clamped back: with 5 events, position 4 becomes
                // 5, is set back to 4, and only a message is shown.
                if(position>= ls.size()){
                    position= ls.size()-1;
                    IoCmd.showMesg(this, getString(R.string.video_play_lase_on));
                    return;
                }
                sAvEvent = ls.get(position);
                if(sAvEvent == null){
                    IoCmd.showMesg(this, getString(R.string.vide_play_no_video));

                    return;
                }
                if(player != null){
                    player.stop();
                    player.clearMediaItems();
                }
                initVideoView();
                break;
            case R.id.tv_play_pre_land:
                position--;
                // Before the first item the index is clamped to 0 and only a message is shown.
                if(position<0){
                    position=0;
                    IoCmd.showMesg(this, getString(R.string.is_first_one));

                    return;
                }
                sAvEvent = ls.get(position);

                if(sAvEvent == null){
                    IoCmd.showMesg(this, getString(R.string.vide_play_no_video));

                    return;
                }

                if(player != null){
                    player.stop();
                    player.clearMediaItems();
                }
                initVideoView();
                break;
            case R.id.tv_sound_switch:
                // The sound button only shows or hides the vertical volume slider.
                if(vseekbar_control_sound.getVisibility() == View.GONE){
                    vseekbar_control_sound.setVisibility(View.VISIBLE);
                }else{
                    vseekbar_control_sound.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    private void refreshEventList() {
        // Each case shows the empty placeholder when its list is empty and points ls at that list.
        switch (showtype){
            case ALL_ALARM_TYPE:
                if(CloudNotifyFragment.list.isEmpty()){
                    ll_have_no_record.setVisibility(View.VISIBLE);
                }else{
                    ll_have_no_record.setVisibility(View.GONE);
                }
                ls = CloudNotifyFragment.list;
                break;
            case MOTION_TYPE:
                if(CloudNotifyFragment.motionList.isEmpty()){
                    ll_have_no_record.setVisibility(View.VISIBLE);
                }else{
                    ll_have_no_record.setVisibility(View.GONE);
                }
                ls = CloudNotifyFragment.motionList;
                break;
            case HUMAN_TYPE:
                if(CloudNotifyFragment.humanDetectList.isEmpty()){
                    ll_have_no_record.setVisibility(View.VISIBLE);
                }else{
                    ll_have_no_record.setVisibility(View.GONE);
                }
                ls = CloudNotifyFragment.humanDetectList;
                break;
            case CAR_TYPE:
                if(CloudNotifyFragment.carDetectList.isEmpty()){
                    ll_have_no_record.setVisibility(View.VISIBLE);
                }else{
                    ll_have_no_record.setVisibility(View.GONE);
                }
                ls = CloudNotifyFragment.carDetectList;
                break;
            case PET_TYPE:
                if(CloudNotifyFragment.petDetectList.isEmpty()){
                    ll_have_no_record.setVisibility(View.VISIBLE);
                }else{
                    ll_have_no_record.setVisibility(View.GONE);
                }
                ls = CloudNotifyFragment.petDetectList;
                break;
        }
        // position is the current event's index in the new list, or -1 if it is absent. From -1,
        // next moves to index 0 and previous clamps to 0 with a message.
        position = ls.indexOf(sAvEvent);
        // The adapter gets the new list, and the count line is rebuilt the same way as in
        // bindElement.
        adapter.notifylistchange(ls);

        String result = String.format("%s:%d %s",getString(R.string.cloud_trigger_event),
                ls.size(),
                getString(R.string.service_number));
        tv_search_result.setText(result);
    }

    private void showTypePopwindow() {

        // The popup is created once and reused. Focusable, outside-touchable and a transparent
        // background let a tap outside close it.
        if (typePopupWindow == null) {
            typePopupWindow = new PopupWindow(typePopWinView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置点击外部菜单消失
            typePopupWindow.setFocusable(true);
            typePopupWindow.setOutsideTouchable(true);
            typePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        }

        // The popup drops down under the type selector with no offset.
        typePopupWindow.showAsDropDown(ll_menu_type,0,0);
    }

    /**
     * 拖动进度条监听
     * */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {

            // A drag pauses playback, and mDragging keeps setProgress from moving the thumb under
            // the finger.
            if(player.isPlaying()){
                player.pause();
                iv_play_pause_land.setImageResource(R.mipmap.play_recode_pause_land);
            }
            mDragging = true;
        }
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

            // Only user drags update the label here; position updates from the player reach
            // setProgress directly.
            if (!fromuser) {
                return;
            }
            final long newposition = progress;
            if (tv_current_progress != null) {


                // Progress is read as milliseconds: 7500 is shown as "00:07".
                tv_current_progress.setText(stringForTime((int) newposition));

            }

        }
        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            Log.i("aaaa", "onStopTracking MediaPlayer:"+bar.getProgress());

            // After the end the item is reloaded first so there is something to seek in. Otherwise
            // playback resumes. In both cases the bar value is then used as the seek target in
            // milliseconds.
            if(player!=null ){
                if(is_end){
                    initVideoView();
                    sAvEvent.moveindex = bar.getProgress();
                }else{
                    sAvEvent.moveindex = bar.getProgress();
                    player.play();
                    iv_play_pause_land.setImageResource(R.mipmap.play_recode_play_land);
                }
                player.seekTo(bar.getProgress());

            }
        }



    };
    //视频进度条相关
    private final Runnable mTicker = new Runnable() {
        // Reschedules itself every 100 ms while a player exists; back() sets player to null, which
        // ends the loop.
        public void run() {
            if(player!=null){
                long current =player.getCurrentPosition();
                setProgress(current);
                mHandler.postDelayed(mTicker, 100);
            }
        }
    };

    /**
     * 重新设置进度条
     * */
    private void setProgress(long position) {
        // Skipped while dragging, so the thumb follows the finger rather than the player.
        if (player == null || mDragging) {
            return;
        }
        long pos = position;
        if (seekbar_playback != null) {

            // The millisecond position is written as progress, and SeekBar clamps it to the
            // maximum of 10000, so 12000 ms shows the thumb at the end.
            seekbar_playback.setProgress((int) pos);
            seekbar_playback.setSecondaryProgress(this.position);

        }

        // The label shows the player position passed in, formatted by stringForTime.
        if (tv_current_progress != null)
            tv_current_progress.setText(stringForTime(pos));

    }
}

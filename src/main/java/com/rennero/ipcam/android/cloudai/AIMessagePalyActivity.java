/*
 * Plays recorded AI detection event clips with ExoPlayer next to a scrolling event list, and lets
 * the user filter by detection type and step through events. onCreate reads the intent and
 * bindElement builds the views, the player, the type popup and the list adapter. The chosen event
 * from the static list ls is then loaded by initVideoView. List taps, the previous/next buttons
 * and the type filter all change position, sAvEvent or ls and lead back into initVideoView. A 100
 * ms ticker and player callbacks drive the seek bar, and orientation changes rebuild the layout.
 * onPause stops the player, onResume reloads the clip and onDestroy releases the player.
 */
package com.rennero.ipcam.android.cloudai;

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
import androidx.recyclerview.widget.RecyclerView;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.AIMessagePalyAdapter;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.adapters_new.SensorPopWinAdapter;
import com.rennero.ipcam.android.adapters_new.VerticalSeekBar;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.ScreenUtils;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Clicks for every view registered in bindElement are handled by the single onClick switch, so a
 * new clickable view needs both a setOnClickListener call and a case there.
 */
public class AIMessagePalyActivity extends AppCompatActivity implements View.OnClickListener{

    private static final int SHOW_PROGRESS = 2;
    /**
     * Main-thread handler shared by the progress ticker, the delayed orientation resets in onClick
     * and the list adapter, which receives it in initP2PAdapter; onDestroy removes only the ticker
     * from it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Indexes ls, the currently filtered list, not the full list. It is read from the "postion"
     * intent extra, moved by prev/next and list taps, and passed to the adapter to highlight the
     * playing row.
     */
    private int position;//当前播放事件在列表中的位置
    /**
     * Set only by back(). Once it is true, onPause no longer stops the player, because back() has
     * already stopped and released it if it was playing.
     */
    private boolean is_back = false;
    /**
     * True from the moment the player reports STATE_ENDED until initVideoView runs again. While it
     * is set, the play button and a seek-bar release reload the clip instead of resuming, because
     * the ended handler cleared the media items.
     */
    private boolean is_end = false;
    private AudioManager mAudioManager = null;
    /**
     * Created in initVideoView only when none exists, and dismissed and nulled once playback
     * starts or an error is reported, so at most one loading dialog is open.
     */
    private ProgressDialogMesg progress_dialog = null;
    private long duration = 0;
    /**
     * Set in onPause and cleared at the end of onResume. It tells onResume to reload the clip that
     * onPause stopped, and it makes onConfigurationChanged skip layout work while the activity is
     * not visible.
     */
    private boolean isbackground = false;
    /**
     * Built in bindElement and nulled by back() or onDestroy after release, which is why the
     * callbacks and the ticker check it for null.
     */
    private ExoPlayer player;
    private PlayerView playerView;

    //视频播放相关的控件们
    private RelativeLayout rl_playView; //视频播放界面
    private TextView tv_play_pre_land;//上一个视频
    private TextView tv_play_next_land;//下一个视频
    private ImageView iv_play_pause_land;//播放/暂停按钮切换画面
    private RelativeLayout rl_title;//标题栏
    private RelativeLayout rl_menu;//菜单显示界面
    private LinearLayout ll_menu_tool;//播放录像控制栏,包括了暂停，显示S的大小，控制音量
    private LinearLayout ll_menu_type;//下方的类型选择选择器
    private TextView tv_all_time;//播放持续的总时间
    private TextView tv_current_progress;//当前播放的进度条时间，播放时跟随移动
    private SeekBar seekbar_playback;//上方的显示播放进度的进度条
    private ImageView iv_live_full;//全屏时不显示，用与大小屏的切换
    private ImageButton ibtn_left;//返回键，横屏时图片为白色

    /**
     * Updated by bindElement and by every updateUIByOrientation call; showOrHideMenu, the back
     * button and the fullscreen button all branch on it.
     */
    private int now_orientation = Configuration.ORIENTATION_PORTRAIT;//记录现在的屏幕方向，竖屏（1）横屏（2）
    /**
     * Recomputed from the display metrics in bindElement and on each orientation update, and used
     * as the player view width.
     */
    int screenWidth = 0;
    int screenHeight = 0;
    /**
     * Landscape-only toggle for the overlay title, the prev/next buttons and the tool bar. It is
     * kept apart from flg_show_menu_tool, so each orientation remembers its own shown or hidden
     * state.
     */
    private boolean flg_show_menu_title = true;//记录上方菜单栏是否显示
    private boolean flg_show_menu_tool = true;//下方菜单栏是否显示
    private VerticalSeekBar vseekbar_control_sound;//控制音量大小
    private TextView tv_sound_switch;//显示或隐藏音量控制条
    private RelativeLayout rl_play_control;//包括了seekBar和下方的暂停键等
    private TextView tv_recode_time_val;//显示视频的名字

    /**
     * Overwritten in onCreate from the "type" extra, which defaults to -1 when absent. -1 matches
     * no case in initTypePopWin or refreshEventList, so ls then keeps whatever static list it
     * already referenced and tv_type is not set.
     */
    private int showtype = ALL_ALARM_TYPE;//0是全部事件，6~14对应各AI检测类型
    private TextView tv_type;//筛选显示事件的名字
    private RecyclerView rv_type_popwin_list;

    private RecyclerView rv_album;
    public AIMessagePalyAdapter adapter;
    private deviceBean deviceBean;
    private ImageButton ibtn_right;
    //显示事件类型，然后标记此刻的位于第几个
    private static final int ALL_ALARM_TYPE = 0;
    /**
     * Codes received through the "type" extra. A popup row maps to them as 0 for all events and
     * row + 5 for the rest, so row 1 is CAR_TYPE (6) and row 9 is WILDLIFE_TYPE (14).
     */
    private static final int CAR_TYPE = 6;
    private static final int FIRE_SMOKE_TYPE = 7;
    private static final int MASK_TYPE = 8;
    private static final int PERSON_TYPE = 9;
    private static final int PET_TYPE = 10;
    private static final int PACKAGE_TYPE = 11;
    private static final int BIRD_TYPE = 12;
    private static final int E_BIKE_TYPE = 13;
    private static final int WILDLIFE_TYPE = 14;

    private String hostName;
    private String DID; // 所选主机DID
    private String queryDate; //查询日志的日期
    //存储日志事件的数组
    public static ArrayList<IoCmd.SAvEvent> ls = new ArrayList<>();
    private SensorPopWinAdapter typePopWinAdapter;//选择事件类型的popWin的adapter
    private View typePopWinView;
    /**
     * Built lazily on the first showTypePopwindow call and reused afterwards; the item listener
     * dismisses it only when it is non-null.
     */
    private PopupWindow typePopupWindow;
    private TextView tv_search_day;
    private TextView tv_search_result;

    private LinearLayout ll_have_no_record;//没有录像的显示
    /**
     * The event currently loaded into the player. It is set from ls in onCreate and by list taps
     * and prev/next. initVideoView resets its moveindex, and a finished seek updates it.
     */
    private IoCmd.SAvEvent sAvEvent;//播放的文件对象
    private Uri mUri;
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. setProgress skips updates while
     * it is set, so the ticker does not pull the thumb away from the user's finger.
     */
    private boolean mDragging;
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Pauses for the length of the drag and swaps in the paused icon; playback resumes in
            // onStopTrackingTouch.
            if (player.isPlaying()) {
                player.pause();
                iv_play_pause_land.setImageResource(R.mipmap.play_recode_pause_land);
            }
            mDragging = true;
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }
            // Only the time text follows the finger here; the player is not moved until the touch
            // ends.
            if (tv_current_progress != null)
                tv_current_progress.setText(stringForTime(progress));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            Log.i("aaaa", "onStopTracking MediaPlayer:" + bar.getProgress());
            if (null != player) {
                // An ended clip has had its media items cleared, so initVideoView reloads it
                // first. That call resets moveindex to 0, which is why moveindex is written after
                // it. The seek then jumps the freshly prepared clip to the chosen point, using the
                // bar value directly as milliseconds.
                if (is_end) {
                    initVideoView();
                    sAvEvent.moveindex = bar.getProgress();
                    player.seekTo(bar.getProgress());

                }else {
                    // A clip that is still loaded is simply seeked and resumed, and the play icon
                    // is restored to match.
                    sAvEvent.moveindex = bar.getProgress();
                    player.seekTo(bar.getProgress());
                    player.play();
                    iv_play_pause_land.setImageResource(R.mipmap.play_recode_play_land);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_video_paly);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 获取回放的文件位置
        position = getIntent().getIntExtra("postion", -1);
        // Missing extras fall back to -1; the showtype field describes the effect that has on
        // which list is chosen.
        showtype = getIntent().getIntExtra("type", -1);
        queryDate = getIntent().getStringExtra("search_day");
        DID = getIntent().getStringExtra("did");
        // Looked up before bindElement, because initP2PAdapter reads deviceBean.did to build the
        // adapter.
        deviceBean = HostFragment.getHost(DID);


        // Leaves at once when the full event list is empty, before any views or the player exist,
        // so onDestroy then finds player null.
        if(CloudAIIntelligentRecognitionActivity.list.isEmpty()){
            finish();
            return;
        }

        // Runs before sAvEvent is set. Through initTypePopWin it also points ls at the list for
        // showtype, and the ls.get(position) lookup below depends on that choice.
        bindElement();//为各个控件分配id

        // 获取要播放的事件
        sAvEvent = ls.get(position);
        // A null entry shows a message and returns here, leaving the player idle and without the
        // back interceptor, so a system back press takes the default path.
        if (sAvEvent == null) {
            IoCmd.showMesg(this, getString(R.string.vide_play_no_video));
            return;
        }


        // Loads and starts the chosen event; setupBackInterceptor then routes system back presses
        // through back().
        initVideoView();
        setupBackInterceptor();
    }



    /**
     * Wires every view and listener, the type popup, the event adapter, the player and the volume
     * bar in one pass. Order matters: initTypePopWin picks ls and sets tv_type, and initP2PAdapter
     * and the count text both depend on that.
     */
    private void bindElement() {

        //定义整体背景，
        RelativeLayout video_view_bg = findViewById(R.id.video_view_bg);

        // On VANILLA_ICE_CREAM and later, the root is pushed in by margins equal to the status-bar
        // and navigation-bar insets. Consuming the insets keeps child views from applying them a
        // second time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // 按系统栏的大小设置整体背景的边距
            ViewCompat.setOnApplyWindowInsetsListener(video_view_bg, (v, insets) -> {
                Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                params.topMargin = statusBarInsets.top;
                params.bottomMargin = navigationBars.bottom;
                v.setLayoutParams(params);
                return insets.consumeSystemWindowInsets();
            });
        }

        //获取屏幕的方向信息
        now_orientation = this.getResources().getConfiguration().orientation;
        //获取音频控件
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //播放暂停的控制部分，全部收纳起来，就能单纯的设置显示或隐藏了
        rl_play_control = findViewById(R.id.rl_play_control);
        tv_play_pre_land = findViewById(R.id.tv_play_pre_land);
        tv_play_next_land = findViewById(R.id.tv_play_next_land);
        iv_play_pause_land = findViewById(R.id.iv_play_pause_land);
        tv_play_pre_land.setOnClickListener(this);
        tv_play_next_land.setOnClickListener(this);
        iv_play_pause_land.setOnClickListener(this);

        //播放界面上方的标题栏以及菜单
        rl_title = findViewById(R.id.rl_title);
        rl_menu = findViewById(R.id.rl_menu);
        ll_menu_tool = findViewById(R.id.ll_menu_tool);

        //大小屏的切换
        iv_live_full = findViewById(R.id.iv_live_full);
        iv_live_full.setOnClickListener(this);
        //标题栏的按钮

        ibtn_left = findViewById(R.id.ibtn_left);
        ibtn_right = findViewById(R.id.ibtn_right);

        //设置显示的控件控件部分，包括volumeView 首先获取各个控件
        playerView = findViewById(R.id.player_view);

        //这个是播放界面的总大小
        rl_playView = findViewById(R.id.rl_playView);
        tv_current_progress = findViewById(R.id.tv_current_progress);//播放的当前进度
        tv_all_time = findViewById(R.id.tv_all_time);//总播放的时间
        seekbar_playback = findViewById(R.id.seekbar_playback);//播放的进度SeekBar
        // setProgress and the seek listener use the bar value directly as milliseconds, so this
        // range spans 0 to 10 seconds of playback, matching the "00:10" total that initVideoView
        // shows.
        seekbar_playback.setMax(10000); //设置范围是0~10000
        tv_recode_time_val = findViewById(R.id.tv_recode_time_val);//播放的文件信息
        seekbar_playback.setOnSeekBarChangeListener(mSeekListener);

        //然后设置layout部分
        ibtn_left.setOnClickListener(this);//横屏状态下的返回键
        ibtn_right.setOnClickListener(this);

        rl_playView.setOnClickListener(this);//点击播放界面显示或隐藏菜单

        tv_search_day = findViewById(R.id.tv_search_day);//查询时间的布局
        tv_search_day.setText(queryDate);

        tv_search_result = findViewById(R.id.tv_search_result);//查询结果的布局
        ll_have_no_record = findViewById(R.id.ll_have_no_record);//没有录像的布局

        ll_menu_type = findViewById(R.id.ll_menu_type);//下方类型的弹出选择器
        ll_menu_type.setOnClickListener(this);
        tv_type = findViewById(R.id.tv_type);//下方类型的标题

        // Inflated once here; the PopupWindow that wraps it is only created on first use in
        // showTypePopwindow.
        typePopWinView = View.inflate(this, R.layout.popwindowlayout,null);
        rv_type_popwin_list = typePopWinView.findViewById(R.id.rv_popwin_list);//popWin的内部显示
        // Also points ls at the list for showtype, so it must run before initP2PAdapter and before
        // the count text below.
        initTypePopWin();//初始化type下面的类型选择popWin

        //设置RecyclerView部分，首先先把控件们初始化一下
        initP2PAdapter();//设置内部的recyclerView
        // The count line shows the size of the filtered ls. With 12 events, for example, it reads
        // the event label, then ":12", then the unit string.
        String result = String.format("%s:%d %s", getString(R.string.cloud_trigger_event),ls.size(), getString(R.string.service_number));
        tv_search_result.setText(result);

        //最后设置播放内容
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Width is taken at creation time; onResume calls updateUIByOrientation, which recomputes
        // it for the actual orientation.
        int width = dm.widthPixels;//竖屏状态下顶满屏幕宽度
        this.screenWidth = width;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = width; //全屏宽度
        // 16:9 height by integer division; for example, a width of 1080 gives 9720 / 16 = 607
        // pixels.
        params.height = width * 9 / 16; //按16:9设置高度

        playerView.setLayoutParams(params);
        // Any failure while building the player or attaching its listener is only logged.
        try {
            player = new ExoPlayer.Builder(this).build();
            playerView.setPlayer(player);

            //播放状态监听
            player.addListener(new Player.Listener() {
                // Seeks and other jumps update the bar and the time text at once from the new
                // position, instead of waiting for the next ticker run.
                @Override
                public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                    // 当前播放位置
                    Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
                    long currentPositionMs = newPosition.positionMs;
                    Log.i("aaaa", "currentPositionMs:" + currentPositionMs);
                    if(sAvEvent != null &&  player != null){
                        setProgress(currentPositionMs);
                    }
                }
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    Player.Listener.super.onIsPlayingChanged(isPlaying);
                    // Only the change into playing is handled: it clears the loading dialog,
                    // releases the portrait lock when in portrait, and starts the ticker loop.
                    if (isPlaying) {
                        Log.i("aaaa", "MediaPlayer Playing:" + sAvEvent.filename);
                        // 播放开始时，隐藏进度对话框
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        // Once a clip starts in portrait, rotation is handed back to the user's
                        // setting.
                        if (now_orientation == Configuration.ORIENTATION_PORTRAIT) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                        }
                        // Posted each time playback starts; the runnable keeps rescheduling itself
                        // while player is non-null.
                        mHandler.post(mTicker);
                    }
                }
                @Override
                public void onPlaybackStateChanged(int state) {
                    // On a natural end the player is stopped and emptied, the bar is pinned to its
                    // maximum, and is_end is set so that the play button or a seek reloads the
                    // clip. The adapter's playing animation is stopped too.
                    if (state == Player.STATE_ENDED) {
                        Log.i("aaaa", "MediaPlayer playend");
                        Log.i("aaaa", "MediaPlayer playend no file");
                        if (null != player) {
                            player.stop();
                            player.clearMediaItems();
                        }
                        iv_play_pause_land.setImageResource(R.mipmap.play_recode_pause_land);
                        IoCmd.showMesg(AIMessagePalyActivity.this, getString(R.string.play_record_play_finished));
                        seekbar_playback.setProgress(10000);
                        is_end = true;
                        adapter.stopPlayingAnimation();

                    }
                }
                @Override
                public void onPlayerError(PlaybackException error) {
                    if (progress_dialog != null && progress_dialog.isShowing()) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // When playback falls behind a live window, the player is reset to its default
                    // position and prepared again; the error message below is shown in either
                    // case.
                    if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                        player.stop();
                        player.seekToDefaultPosition();
                        player.prepare();
                    }
                    Log.i("aaaaa", "videoview OnError:" + error.errorCode);
                    IoCmd.showMesg(AIMessagePalyActivity.this, getString(R.string.play_record_file_error)); // This video or file is not supported
                }
            });
        } catch (Exception e) {
            Log.i("aaaa", "播放器初始化失败: " + e.getMessage());
        }
        tv_sound_switch = findViewById(R.id.tv_sound_switch);
        tv_sound_switch.setOnClickListener(this);
        vseekbar_control_sound = findViewById(R.id.vseekbar_control_sound);
        // The volume bar mirrors the music stream: its range is the stream maximum and its start
        // value is the current level. Both are set before the listener is attached, so the initial
        // setProgress does not change the volume.
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        vseekbar_control_sound.setMax(maxVolume);
        vseekbar_control_sound.setProgress(currentVolume);
        vseekbar_control_sound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Zero switches the icon to play_recode_sound_min, and any other value switches it
                // back to play_recode_sound.
                if (progress == 0) {
                    Util.setTextViewTopImage(AIMessagePalyActivity.this, tv_sound_switch, R.mipmap.play_recode_sound_min);
                } else {
                    Util.setTextViewTopImage(AIMessagePalyActivity.this, tv_sound_switch, R.mipmap.play_recode_sound);
                }
                // Writes the level straight to the music stream; FLAG_SHOW_UI also shows the
                // system volume panel on each change.
                if (null != mAudioManager)
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // On first creation sAvEvent is still null at this point, so this returns without loading
        // anything; onCreate does the real load once the event is picked.
        initVideoView();


    }


    /**
     * Builds the vertical event list over ls and routes taps on its rows into playback.
     */
    private void initP2PAdapter(){
        rv_album = findViewById(R.id.rv_album);
        LinearLayoutManager host_layoutManager = new LinearLayoutManager(this);
        rv_album.setLayoutManager(host_layoutManager);
        host_layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        //获得recyclerView的适配器,让播放的位置高亮
        int flag = Util.getValueForInt(this, deviceBean.did + "_265cloudvideoflag");
        // The stored per-device value, read under the device did followed by "_265cloudvideoflag",
        // reaches the adapter as a boolean that is true only when it equals 1.
        adapter = new AIMessagePalyAdapter(this, deviceBean, ls, flag == 1, queryDate, mHandler);
        rv_album.setAdapter(adapter);



        //点击列表中的事件时，切换播放内容
        adapter.setCloudMessagePlayEventListener(new AIMessagePalyAdapter.CloudMessagePlayEventListener() {
            @Override
            public void onEventItemClick(IoCmd.SAvEvent event, int p) {
                //切换新的播放内容时，都要重新设置一次
                if(!CommUtil.isNetworkAvailable(AIMessagePalyActivity.this)){
                    // Without network the tap is ignored before anything is stopped, so the
                    // current clip keeps playing and the selection stays the same.
                    IoCmd.showMesg(AIMessagePalyActivity.this, getString(R.string.net_work_err));
                    return;
                }
                // The old item is stopped and cleared before position and sAvEvent move, so
                // initVideoView starts from an empty player.
                if (null != player) { // 停止之前的播放
                    player.stop();
                    player.clearMediaItems();
                }
                position = p;
                sAvEvent = event;
                initVideoView();
            }
        });



    }

    /**
     * Fills the type popup with ten labels whose order must match the row-to-code mapping in the
     * click listener. It then preselects the row for showtype and points ls at the matching list.
     */
    private void initTypePopWin() {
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
        // Starts with row 0 selected; the switch below overrides this for a known showtype.
        typePopWinAdapter = new SensorPopWinAdapter(this, typeList, 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_type_popwin_list.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); // set vertical linearlayout
        rv_type_popwin_list.setAdapter(typePopWinAdapter);
        // Unlike refreshEventList, this leaves the empty-state view and the adapter alone, because
        // it runs before the adapter exists.
        switch (showtype){
            case ALL_ALARM_TYPE :
                tv_type.setText(getString(R.string.recode_all_event));
                typePopWinAdapter.setSelectedPosition(0);
                // ls is static and is given a reference to CloudAIIntelligentRecognitionActivity's
                // own static list, so both names refer to the same list object from here on.
                ls = CloudAIIntelligentRecognitionActivity.list;
                break;
            case CAR_TYPE :
                tv_type.setText(getString(R.string.cloud_AI_car_detection));
                typePopWinAdapter.setSelectedPosition(1);
                ls = CloudAIIntelligentRecognitionActivity.carDetectList;
                break;
            case FIRE_SMOKE_TYPE :
                tv_type.setText(getString(R.string.cloud_AI_fire_and_smoke_detection));
                typePopWinAdapter.setSelectedPosition(2);
                ls = CloudAIIntelligentRecognitionActivity.fireAndSmokeDetectList;
                break;
            case MASK_TYPE:
                tv_type.setText(getString(R.string.cloud_AI_mask_detection));
                typePopWinAdapter.setSelectedPosition(3);
                ls = CloudAIIntelligentRecognitionActivity.maskDetectList;
                break;
            case PERSON_TYPE:
                tv_type.setText(getString(R.string.cloud_AI_person_detection));
                typePopWinAdapter.setSelectedPosition(4);
                ls = CloudAIIntelligentRecognitionActivity.personDetectList;
                break;
            case PET_TYPE:
                tv_type.setText(getString(R.string.cloud_AI_pet_recognition));
                typePopWinAdapter.setSelectedPosition(5);
                ls = CloudAIIntelligentRecognitionActivity.petRecognizetList;
                break;
            case PACKAGE_TYPE:
                tv_type.setText(getString(R.string.cloud_AI_package_detection));
                typePopWinAdapter.setSelectedPosition(6);
                ls = CloudAIIntelligentRecognitionActivity.packageDetectList;
                break;
            case BIRD_TYPE:
                tv_type.setText(getString(R.string.cloud_AI_bird_recognition));
                typePopWinAdapter.setSelectedPosition(7);
                ls = CloudAIIntelligentRecognitionActivity.birdRecognizeList;
                break;
            case E_BIKE_TYPE:
                tv_type.setText(getString(R.string.cloud_AI_e_bike_detection));
                typePopWinAdapter.setSelectedPosition(8);
                ls = CloudAIIntelligentRecognitionActivity.e_bikeDetectList;
                break;
            case WILDLIFE_TYPE:
                tv_type.setText(getString(R.string.cloud_AI_wildlife_recognition));
                typePopWinAdapter.setSelectedPosition(9);
                ls = CloudAIIntelligentRecognitionActivity.wildlifeRecognizeList;
                break;
        }

        typePopWinAdapter.setOnItemClickListener(new SensorPopWinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Choosing the already selected row only closes the popup, with no list refresh.
                if(position == typePopWinAdapter.getSelectedPosition()){
                    if(typePopupWindow != null){
                        typePopupWindow.dismiss();
                    }
                    return;
                }
                tv_type.setText(typeList.get(position));
                Log.i("aaaa", "rv_popwin_list position:" + position);
                typePopWinAdapter.setSelectedPosition(position);
                // Maps a row to a code: row 0 stays 0 and every other row adds 5, so row 4 gives
                // 9, which is PERSON_TYPE.
                if(position == 0){
                    showtype = position;
                }else {
                    showtype = position + 5;
                }
                // Only the list and the count change. The clip now playing and position stay as
                // they are, so position can point past the end of the new ls until prev/next clamp
                // it.
                refreshEventList();
                if(typePopupWindow != null){
                    typePopupWindow.dismiss();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // onPause stopped and cleared the player, so on return the current event is loaded again
        // from the start.
        if (isbackground && null != player) { // 根据是否是从背景中返回的判断条件
            initVideoView();
        }
        isbackground = false;

        // Layout is reapplied on every resume, including the first, because onConfigurationChanged
        // ignored orientation changes that happened in the background.
        int orientation = this.getResources().getConfiguration().orientation;
        updateUIByOrientation(orientation);
    }

    /**
     * Registered with this activity as the lifecycle owner and always enabled, so every system
     * back press goes through back() instead of the default finish.
     */
    private void setupBackInterceptor() {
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

        // Stopping and clearing here is what makes onResume reload the clip; it is skipped once
        // back() has run.
        isbackground = true;
        if (!is_back) {
            if (player != null) {
                player.stop();
                player.clearMediaItems();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ticker is removed before the player is released, so no pending tick runs after the
        // activity is destroyed.
        mHandler.removeCallbacks(mTicker);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Stops, clears and releases the player only when it is actually playing, leaving a paused or
     * ended player for onDestroy to release. It then sets is_back and finishes.
     */
    private void back() {
        if (player != null && player.isPlaying()) {
            player.stop();
            player.clearMediaItems();
            player.release();
            player = null;
        }
        is_back = true;
        finish();
    }


    /**
     * Loads sAvEvent into the player and starts it. It opens the loading dialog if none is
     * showing, sets the clip name, resets moveindex and is_end, builds a MediaItem from thumbpath
     * and highlights position in the adapter. It does not stop the previous item; callers that
     * switch clips stop and clear the player first.
     */
    private void initVideoView() {
        if (null != sAvEvent) {
            // display progress dialog
            if (null == progress_dialog) {
                progress_dialog = new ProgressDialogMesg(AIMessagePalyActivity.this, getString(R.string.dialog_loading), false);
                progress_dialog.show();
            }
            tv_recode_time_val.setText(sAvEvent.filename);
            sAvEvent.moveindex = 0;
            // The total time text is fixed at stringForTime(10000), which is "00:10", the same
            // span as the seek bar range.
            tv_all_time.setText(stringForTime(10000));
            is_end = false;

            // The clip URI comes from the event's thumbpath field. The live configuration asks for
            // a 1000 ms target offset, which ExoPlayer applies only to live streams.
            MediaItem mediaItem = new MediaItem.Builder()
                    .setUri(sAvEvent.thumbpath)
                    .setLiveConfiguration(
                            new MediaItem.LiveConfiguration.Builder()
                                    .setTargetOffsetMs(1000)
                                    .build())
                    .build();

            player.setMediaItem(mediaItem);
            player.prepare();
            player.play();
            //设置播放按钮的图片
            iv_play_pause_land.setImageResource(R.mipmap.play_recode_play_land);

            // Highlights the row at position, which must be an index into the list the adapter
            // currently shows.
            adapter.startPlayingAnimation(position);

        }
    }

    /**
     * Formats milliseconds as mm:ss, or as h:mm:ss once an hour is reached, and drops any part of
     * a second. For example, 65000 gives 65 s, "01:05", and 3725000 gives 3725 s = 1 h 2 min 5 s,
     * "1:02:05".
     */
    private String stringForTime(long timeMs) {
        // A fresh builder and formatter are made on each call, so the setLength(0) below starts
        // from a buffer that is already empty.
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Reschedules itself every 100 ms while player exists; once back() nulls the player, the next
     * run ends the loop.
     */
    private final Runnable mTicker = new Runnable() {//定时刷新seekBar的进度
        @Override
        public void run() {
            if (player != null) {
                long current = player.getCurrentPosition();
                setProgress(current);
                mHandler.postDelayed(mTicker, 100);
            }


        }
    };

    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void getScreenWH() {
        int navBarHeight = 0;
        if (now_orientation == Configuration.ORIENTATION_LANDSCAPE && Util.hasNavBar(this)) {
            Util.toggleHideyBar(this);
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels + navBarHeight;
        this.screenHeight = dm.heightPixels;

    }

    /**
     * Hides the window's navigation bar when going landscape and shows it again for portrait.
     */
    private void fullScreen(boolean enable) {
        if (enable) {
            ScreenUtils.hideNavigationBar(getWindow());
        } else {
            ScreenUtils.showNavigationBar(getWindow());
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {//屏幕方向改变时的回调
        super.onConfigurationChanged(newConfig);
        // Skipped while in the background; onResume reapplies the layout for the current
        // orientation.
        if (isbackground)
            return;
        int mOrientation = newConfig.orientation;
        updateUIByOrientation(mOrientation);

    }


    //根据切换的情况，更新内部界面
    private void updateUIByOrientation(int mOrientation) {

        // Records the new orientation first, because showOrHideMenu and onClick read
        // now_orientation. Any value other than landscape or portrait changes nothing else.
        now_orientation = mOrientation;
        Log.i("onConfigurationChanged", "screenWidth = " + screenWidth + "----screenHeight = " + screenHeight);
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {//切换到横屏时，全部放顶上面，占据满整个位置
            fullScreen(true);
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            // Landscape fills the window, taking the width from the display metrics and the height
            // from the decor root view. Menus and the control bar are hidden, and the title, the
            // white back icon and the prev/next buttons are shown over the video.
            screenWidth = dm.widthPixels;
            screenHeight = getWindow().getDecorView().getRootView().getHeight();//根布局的高度
            rl_menu.setVisibility(View.GONE);
            rl_play_control.setVisibility(View.GONE);//横屏状态下隐藏控制栏
            rl_title.setVisibility(View.VISIBLE);
            tv_play_pre_land.setVisibility(View.VISIBLE);
            tv_play_next_land.setVisibility(View.VISIBLE);
            rl_title.setBackgroundColor(Color.TRANSPARENT); //首先清除上方的背景
            rl_menu.setBackgroundColor(getResources().getColor(R.color.half_translate_70)); //设置下方菜单的颜色
            tv_recode_time_val.setTextColor(this.getResources().getColor(R.color.white));//横屏下的左上角的字体为白色
            tv_recode_time_val.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.width = screenWidth; //全屏宽度
            params.height = screenHeight; //全屏高度

            playerView.setLayoutParams(params);
            ibtn_left.setImageResource(R.mipmap.ibtn_back_white);
            iv_live_full.setVisibility(View.GONE);

            //切换rl_playView的对齐规则：横屏时与标题栏顶部对齐
            RelativeLayout.LayoutParams playViewParams = (RelativeLayout.LayoutParams) rl_playView.getLayoutParams();
            // BELOW is removed before ALIGN_TOP is added, so the play area starts at the title's
            // top and the transparent title sits over the video; bringToFront keeps the title
            // drawn above it.
            playViewParams.removeRule(RelativeLayout.BELOW);
            playViewParams.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_title);
            rl_playView.setLayoutParams(playViewParams);
            //标题栏的边距
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) rl_title.getLayoutParams();
            params2.topMargin = 0;
            rl_title.setLayoutParams(params2);
            rl_title.bringToFront();

        } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏的显示
            // Portrait restores the navigation bar, the control bar and the clip name, hides
            // prev/next, and puts the play area under a white title bar.
            fullScreen(false);
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            tv_recode_time_val.setTextColor(this.getResources().getColor(R.color.color_text_64));
            tv_recode_time_val.setVisibility(View.VISIBLE);

            rl_title.setVisibility(View.VISIBLE);
            rl_menu.setVisibility(View.GONE);
            rl_play_control.setVisibility(View.VISIBLE);
            tv_play_pre_land.setVisibility(View.GONE);
            tv_play_next_land.setVisibility(View.GONE);


            rl_title.setBackgroundColor(getResources().getColor(R.color.white)); //设置上方的背景
            rl_menu.setBackgroundColor(getResources().getColor(R.color.white)); //设置下方菜单的颜色

            //切换rl_playView的对齐规则：竖屏时放在标题栏下方
            RelativeLayout.LayoutParams playViewParams = (RelativeLayout.LayoutParams) rl_playView.getLayoutParams();
            // Swaps the rules back, so the video sits below the title instead of under it.
            playViewParams.removeRule(RelativeLayout.ALIGN_TOP);
            playViewParams.addRule(RelativeLayout.BELOW, R.id.rl_title);
            rl_playView.setLayoutParams(playViewParams);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.width = screenWidth; //全屏宽度
            // Same 16:9 sizing as in bindElement, centred in its parent.
            params.height = screenWidth * 9 / 16;
            playerView.setLayoutParams(params);
            ibtn_left.setImageResource(R.mipmap.ibtn_back_title);
            iv_live_full.setVisibility(View.VISIBLE);
        }

    }


    //根据屏幕点击的情况，按屏幕方向选择菜单显示或消失
    private void showOrHideMenu() {
        // Landscape toggles the title, prev/next and the tool bar together using
        // flg_show_menu_title. Portrait keeps the title visible and toggles only the tool bar
        // using flg_show_menu_tool.
        if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (flg_show_menu_title) {
                flg_show_menu_title = false;
                // One fade-out animation is shared by all four views, so its single end listener
                // hides them together once it finishes.
                Animation animation_int = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_1_to_0);
                animation_int.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        rl_title.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_title.setVisibility(View.GONE);
                        //横屏状态下的左右切换的隐藏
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
                flg_show_menu_title = true;
                // Views are made visible before the fade-in starts, because an animation on a GONE
                // view would not be seen; the clip name stays hidden in landscape.
                rl_title.setVisibility(View.VISIBLE);
                tv_recode_time_val.setVisibility(View.GONE);
                tv_play_pre_land.setVisibility(View.VISIBLE);
                tv_play_next_land.setVisibility(View.VISIBLE);//恢复上下按钮的标识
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
            // Portrait always shows the title and hides the landscape prev/next buttons, whatever
            // the toggle state.
            rl_title.setVisibility(View.VISIBLE);
            tv_play_pre_land.setVisibility(View.GONE);
            tv_play_next_land.setVisibility(View.GONE);
            if (flg_show_menu_tool) {
                flg_show_menu_tool = false;

                Animation animation_int = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_1_to_0);
                animation_int.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hidden only after the fade finishes, so the fade itself is visible.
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


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_left://最顶上的标题栏的退出按钮
                // In landscape the back icon first returns to portrait, then after 1 s gives
                // orientation back to the sensor so the device can rotate again. Only in portrait
                // does it leave the screen.
                if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }, 1000L);
                }else {
                    back();
                }
                break;
            case R.id.iv_live_full://小屏切换横屏按钮
                if (now_orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    // Forces landscape; updateUIByOrientation shows this button only in portrait.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }, 2000L);
                }
                break;
            case R.id.iv_play_pause_land://播放暂停的切换

                // An ended clip has no media items left, so play restarts it from the beginning
                // through initVideoView instead of calling play().
                if (is_end == true) {
                    initVideoView();
                    iv_play_pause_land.setImageResource(R.mipmap.play_recode_play_land);
                } else {
                    if (player.isPlaying()) {
                        player.pause();
                        iv_play_pause_land.setImageResource(R.mipmap.play_recode_pause_land);
                    } else {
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
                // Moves forward. Past the last index it snaps back to the last event, shows a
                // message and keeps the current clip: with 3 events at index 2, position becomes
                // 3, is reset to 2 and nothing reloads.
                position++;
                if (position >= ls.size()) {
                    position = ls.size()-1;
                    IoCmd.showMesg(this, getString(R.string.video_play_lase_on) );
                    return;
                }
                sAvEvent = ls.get(position);
                if (null == sAvEvent) {
                    IoCmd.showMesg(this, getString(R.string.vide_play_no_video));
                    return;
                }
                if (null != player) { // 停止之前的播放
                    player.stop();
                    player.clearMediaItems();
                }

                initVideoView();
                break;
            case R.id.tv_play_pre_land:
                position --;
                // position can exceed ls after a filter change shrinks the list, so it is clamped
                // to the last index first; size 3 and position 5 give 4, then 2. Below 0 it is
                // reset to 0 and a message is shown.
                if (position >= ls.size()) {
                    position = ls.size() - 1;
                }
                if (position < 0) {
                    position = 0;
                    IoCmd.showMesg(this, getString(R.string.is_first_one));
                    return;
                }
                sAvEvent = ls.get(position);
                if (null == sAvEvent) {
                    IoCmd.showMesg(this, getString(R.string.vide_play_no_video));
                    return;
                }
                if (null != player) { // 停止之前的播放
                    player.stop();
                    player.clearMediaItems();
                }

                initVideoView();
                break;
            case R.id.tv_sound_switch:
                // Toggles the vertical volume bar; its listener does the actual volume change.
                if (vseekbar_control_sound.getVisibility() == View.GONE) {
                    vseekbar_control_sound.setVisibility(View.VISIBLE);
                } else {
                    vseekbar_control_sound.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Points ls at the list for showtype and shows the empty-state view when that list is empty.
     * It then hands ls to the adapter and rewrites the count line.
     */
    private void refreshEventList() {
        switch (showtype){
            case ALL_ALARM_TYPE :
                if(CloudAIIntelligentRecognitionActivity.list.isEmpty()){
                    ll_have_no_record.setVisibility(View.VISIBLE);
                }else{
                    ll_have_no_record.setVisibility(View.GONE);
                }
                ls = CloudAIIntelligentRecognitionActivity.list;
                break;
            case CAR_TYPE :
                if(CloudAIIntelligentRecognitionActivity.carDetectList.isEmpty()){
                    ll_have_no_record.setVisibility(View.VISIBLE);
                }else{
                    ll_have_no_record.setVisibility(View.GONE);
                }
                ls = CloudAIIntelligentRecognitionActivity.carDetectList;
                break;
            case FIRE_SMOKE_TYPE :
                if(CloudAIIntelligentRecognitionActivity.fireAndSmokeDetectList.isEmpty()){
                    ll_have_no_record.setVisibility(View.VISIBLE);
                }else{
                    ll_have_no_record.setVisibility(View.GONE);
                }
                ls = CloudAIIntelligentRecognitionActivity.fireAndSmokeDetectList;
                break;
            case MASK_TYPE:
                if(CloudAIIntelligentRecognitionActivity.maskDetectList.isEmpty()){
                    ll_have_no_record.setVisibility(View.VISIBLE);
                }else{
                    ll_have_no_record.setVisibility(View.GONE);
                }
                ls = CloudAIIntelligentRecognitionActivity.maskDetectList;
                break;
            case PERSON_TYPE:
                if(CloudAIIntelligentRecognitionActivity.personDetectList.isEmpty()){
                    ll_have_no_record.setVisibility(View.VISIBLE);
                }else{
                    ll_have_no_record.setVisibility(View.GONE);
                }
                ls = CloudAIIntelligentRecognitionActivity.personDetectList;
                break;
            case PET_TYPE:
                if(CloudAIIntelligentRecognitionActivity.petRecognizetList.isEmpty()){
                    ll_have_no_record.setVisibility(View.VISIBLE);
                }else{
                    ll_have_no_record.setVisibility(View.GONE);
                }
                ls = CloudAIIntelligentRecognitionActivity.petRecognizetList;
                break;
            case PACKAGE_TYPE:
                if(CloudAIIntelligentRecognitionActivity.packageDetectList.isEmpty()){
                    ll_have_no_record.setVisibility(View.VISIBLE);
                }else{
                    ll_have_no_record.setVisibility(View.GONE);
                }
                ls = CloudAIIntelligentRecognitionActivity.packageDetectList;
                break;
            case BIRD_TYPE:
                if(CloudAIIntelligentRecognitionActivity.birdRecognizeList.isEmpty()){
                    ll_have_no_record.setVisibility(View.VISIBLE);
                }else{
                    ll_have_no_record.setVisibility(View.GONE);
                }
                ls = CloudAIIntelligentRecognitionActivity.birdRecognizeList;
                break;
            case E_BIKE_TYPE:
                if(CloudAIIntelligentRecognitionActivity.e_bikeDetectList.isEmpty()){
                    ll_have_no_record.setVisibility(View.VISIBLE);
                }else{
                    ll_have_no_record.setVisibility(View.GONE);
                }
                ls = CloudAIIntelligentRecognitionActivity.e_bikeDetectList;
                break;
            case WILDLIFE_TYPE:
                if(CloudAIIntelligentRecognitionActivity.wildlifeRecognizeList.isEmpty()){
                    ll_have_no_record.setVisibility(View.VISIBLE);
                }else{
                    ll_have_no_record.setVisibility(View.GONE);
                }
                ls = CloudAIIntelligentRecognitionActivity.wildlifeRecognizeList;
                break;
        }
        // Runs after the switch, so the adapter and the count both see the newly chosen list.
        adapter.notifylistchange(ls);

        String result = String.format("%s:%d %s",getString(R.string.cloud_trigger_event), ls.size(), getString(R.string.service_number));
        tv_search_result.setText(result);
    }

    private void showTypePopwindow() {
        // Created once, focusable and outside-touchable with a transparent background drawable so
        // that a tap outside closes it. It is then shown as a drop-down under the type selector on
        // each call.
        if(typePopupWindow == null){
            typePopupWindow = new PopupWindow(typePopWinView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            typePopupWindow.setFocusable(true);
            typePopupWindow.setOutsideTouchable(true);
            typePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        }
        typePopupWindow.showAsDropDown(ll_menu_type, 0, 0);
    }

    /**
     * 根据当前进度设置进度条的位置等信息
     *
     */
    private void setProgress(long position) {
        // Does nothing while the user drags the thumb or once the player is gone. It is fed by the
        // ticker and by position discontinuities.
        if (null == player || mDragging ) // 拖动进度条时不更新
            return;

        if (seekbar_playback != null) {                   // 设置当前播放的位置
            // The millisecond position is cast to int and used directly as progress, so the bar
            // clamps anything beyond 10000 ms to its maximum.
            seekbar_playback.setProgress((int)position);
            seekbar_playback.setSecondaryProgress(this.position);
        }

        if (tv_current_progress != null) {                //设置当前播放的时间
            tv_current_progress.setText(stringForTime(position));
        }

    }


}

package com.rennero.ipcam.android.device.liveviewandplayback;

import static com.rennero.ipcam.android.p2p_cmd.IoCmd.showMesg;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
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
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.freeman.ipcam.lib.control.IpCamManager;
import com.jarvislau.destureviewbinder.GestureViewBinder;
import com.rennero.ipcam.android.BuildConfig;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.CloudPlaybackEventAdapter;
import com.rennero.ipcam.android.adapters_new.DialogMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.adapters_new.SensorPopWinAdapter;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.cloudstorage.CloudStorageActivity;
import com.rennero.ipcam.android.commutil.CloudStorageClient;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.mains.SplashScreenActivity;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.notifications.gcm.QuickstartPreferences;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.rennero.ipcam.android.p2p_cmd.IoCmd.SAvEvent;
import com.zjun.widget.TimeRuleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

/**
 * Serves as the click, touch and gesture listener for its own views, as the storage client's
 * listener that delivers a day's playlists, and as the event list's item-click listener. Every one
 * of these input paths ends in code that retargets curevent and drives the one ExoPlayer instance.
 */
public class CloudPlaybackActivity extends AppCompatActivity implements View.OnClickListener,
        View.OnTouchListener,
        GestureDetector.OnGestureListener, CloudStorageClient.HuaweiObsListener, CloudPlaybackEventAdapter.CloudPlaybackEventListener {

    View view;
    private PopupWindow popupWindow;
    private ImageButton ibtn_left;
    private TextView tv_toolbar_title;
    private Toolbar toolbar;
    private View in_title;
    /**
     * Holds Configuration.ORIENTATION_* values and is written only by updateUIByOrientation.
     * back(), singletap and the full-screen button read it to choose between landscape and
     * portrait behaviour.
     */
    private int now_orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * True between onStop and onResume. onConfigurationChanged returns early while it is set, and
     * onResume reapplies the layout for the current orientation instead.
     */
    private boolean isbackground = false;
    private LinearLayout ll_menu_tool;
    private LinearLayout ll_menu_tool_vertical;


    private String hostName;
    private String DID;

    /**
     * Selected day as year, two-digit month and two-digit day joined by dashes. The day buttons
     * parse it with the fixed substrings 0-4, 5-7 and 8-10, so they depend on exactly this layout.
     * It is also passed to the adapter with every list update.
     */
    public String queryDate;
    private deviceBean deviceBean;
    /**
     * Current pinch-zoom factor. 1.00001f marks the unzoomed state: onScale compares against that
     * exact float to hide the zoom label, and updateUIByOrientation resets the field to it after
     * rebinding the gesture target.
     */
    private float srcollsize = 1.00001f;
    private int screenHeight;

    private int screenWidth;
    private ImageView iv_snapshot;
    private ImageView iv_listen;
    private ImageView iv_speed;
    private ImageView iv_live_full;
    private ImageView iv_cloud;
    private LinearLayout ll_cloud;
    private View ll_time_select;
    private TextView tv_status;
    private LinearLayout ll_bottom_menu;
    private LinearLayout ll_have_no_record,ll_menu_type;
    private RelativeLayout rl_playback_span,rl_playback_mode;
    RelativeLayout rl_menu_top,rl_rootview,rl_ruler;
    private ProgressDialogMesg progress_dialog = null;
    private TextView tv_scale;
    private TextView tv_time,tv_time_select,tv_type;
    private RelativeLayout glCameraViewBG,rl_gl_anni;
    private TimeRuleView trvTime;
    private int timeRuler_scale_index = 2;

    /**
     * Static flag set to 1 in onCreate and back to 0 in onDestroy. Because it is public and
     * static, code outside this class can read whether this screen is alive.
     */
    public static int isstart = 0;

    private RecyclerView recyclerView_event;

    private ExoPlayer player;
    private PlayerView playerView;
    // 视频文件的实际宽高
    private int videoWidth;
    private int videoHeight;


    private boolean flg_show_menu_title = true;

    private int CODECID_A_G711_A = 82;

    private int CONN_MODE = -1;

    private IpCamManager m_IpCamManager = null;


    /**
     * Last created instance, so that finishActivity can close this screen from outside. onDestroy
     * clears it.
     */
    private static CloudPlaybackActivity instance;




    private GifImageView iv_anni;
    private TextView tv_loading;

    private static final int FLING_MIN_DISTANCE = 150;

    private static final int FLING_MIN_VELOCITY = 0;



    /**
     * Receives events from onTouch and from the gesture binder's onOtherEvent, then calls back
     * this activity's OnGestureListener methods. Of those methods, only onSingleTapUp acts.
     */
    private GestureDetector detector = new GestureDetector(this);

    private GestureViewBinder gestureViewBinder;

    /**
     * Set to true only in back(), on the portrait path. Once it is true, mTicker stops
     * rescheduling itself, onPause leaves the player alone and onDestroy skips clearing the
     * storage listener.
     */
    private boolean isback = false;

    /**
     * True when playback is meant to be paused. In the play-button branch it decides between
     * player.pause() and player.play().
     */
    private boolean ispause = true;

    private boolean ispreornext = false;

    /**
     * Segment that is playing or about to play. Its channel picks the playlist URL. playtime is
     * its start offset in seconds inside that playlist, secindex is its start as seconds of the
     * day, and moveindex is the number of seconds already played inside it.
     */
    private SAvEvent curevent = null;

    /**
     * True while playback has been confirmed running. The play button pauses when it is set and
     * resumes when it is not, and a ruler drag pauses the player only when it is set. onResume
     * clears it; onIsPlayingChanged and the ticker set it again.
     */
    private boolean isreadyplayrecord = false;
    /**
     * Set when the date picker opens or when onPause pauses playback. onResume then clears it and
     * restarts curevent through createAVPlay.
     */
    private boolean isfromselectdate = false;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Start position in milliseconds handed to seekTo. createAVPlay computes it.
     */
    private int seek_time = 0;


    /**
     * Player volume captured when sound is muted and restored when sound is turned back on. It
     * starts at full volume.
     */
    private float savedVolume = 1.0f;

    private RecyclerView rv_popwin_list;

    private ImageView iv_next_day,iv_pre_day;
    private ImageView iv_speed2,iv_snapshot2,iv_listen2,iv_record_play;
    private ImageButton iv_zoom_out,iv_zoom_in,iv_filelist;
    private SensorPopWinAdapter sensorPopWinAdapter;
    private CloudPlaybackEventAdapter adapter;
    /**
     * Alarm segments of the day, split by type and each sorted newest first. alarmEventList holds
     * every type and the other lists hold one type each; showtype chooses which list the adapter
     * shows.
     */
    private ArrayList<SAvEvent> alarmEventList = new ArrayList<>();
    private ArrayList<SAvEvent> motionList = new ArrayList<>();
    private ArrayList<SAvEvent> humanDetectList = new ArrayList<>();
    private ArrayList<SAvEvent> carDetectList = new ArrayList<>();
    private ArrayList<SAvEvent> petDetectList = new ArrayList<>();
    /**
     * Index of the chosen filter. It matches both the order of the popup's type list and the cases
     * in refreshEventList: 0 all, 1 motion, 2 human, 3 car, 4 pet.
     */
    private int showtype = 0;
    /**
     * Every segment of the day from the six playlists, merged and sorted by start time of day. The
     * ruler, the ticker and the playback-end handler step through it by index.
     */
    private ArrayList<SAvEvent> AllCloudList = new ArrayList<>();
    /**
     * One list per playlist, chosen by the segment's channel. Channels 1 and 2 are the three-day
     * store, 3 and 4 the seven-day store, 5 and 6 the month store. Odd channels hold segments
     * before noon; even channels hold segments from noon on.
     */
    private ArrayList<SAvEvent> daymorningarr = new ArrayList<>();
    private ArrayList<SAvEvent> dayaternoonarr = new ArrayList<>();
    private ArrayList<SAvEvent> weekmorningarr = new ArrayList<>();
    private ArrayList<SAvEvent> weekaternoonarr = new ArrayList<>();
    private ArrayList<SAvEvent> monthmorningarr = new ArrayList<>();
    private ArrayList<SAvEvent> monthaternoonarr = new ArrayList<>();

    /**
     * current_play_channel is the channel whose playlist is loaded in the player; when a new
     * target has the same channel the code only seeks, otherwise it reloads. mPerTextCountIndex
     * tracks the ruler zoom step between 0 and 3, starting at 2.
     */
    private int current_play_channel,mPerTextCountIndex = 2;

    /**
     * Event type codes, read from the first hex digit of each segment name. Types 1 and 4 both
     * count as motion. Type 0 is plain recording and goes into no alarm list, and parsing drops
     * any type above 5.
     */
    private static final int ALL_ALARM_TYPE = 0;              //全部报警类型
    private static final int MOTION_TYPE = 1;                  //移动侦测

    private static final int HUMAN_TYPE = 2;

    private static final int CAR_TYPE = 3;

    private static final int MOTION_TYPE_OLD = 4;

    private static final int PET_TYPE = 5;

    /**
     * Guards unregisterReceiver so that it runs only after registerHeadsetPlugReceiver has
     * registered, and at most once.
     */
    private boolean headsetReceiverRegistered = false;

    /**
     * Signed playlist URL for each channel, or null when that channel had no segments. Day changes
     * reset all six to null, and createAVPlay returns without touching the player when the URL it
     * needs is null.
     */
    private String daymorningAvUrl=null,dayafternoonAvUrl=null,weekmorningAvUrl=null,weekafternoonAvUrl=null,monthmorningAvUrl=null,monthafternoonAvUrl=null;

    /**
     * Posted 500 ms after onPause on API 24 and below, and removed again in onResume, so a resume
     * within that delay keeps playback going. Otherwise it pauses the same way onPause does on
     * newer systems.
     */
    private  Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {

            // Audio is restored before the early return, so this step runs even when nothing is
            // playing.
            AudioRouteManager.getInstance(CloudPlaybackActivity.this).restoreSystemAudio();

            if(player == null||!player.isPlaying()
                    ||curevent==null) return;

            ispause = true;
            isreadyplayrecord = false;
            iv_record_play.setImageResource(R.mipmap.live_record_pause);
            isfromselectdate = true;
            ispreornext = true;
            player.pause();

            Log.i("aaaa","onPause pausePlay");
        }
    };

    /**
     * Runs on the main-looper handler every 200 ms while playback lasts. It checks whether the
     * position has passed the end of curevent and, if so, moves curevent to the next segment in
     * time order. It then advances the clock text and the ruler to the second being played.
     */
    private final Runnable mTicker = new Runnable() {
        public void run() {

            // The chain ends here: a null player or a finished back() stops the rescheduling, and
            // onDestroy also removes any pending run.
            if (player == null||isback) {
                return;
            }

            if(curevent!=null){
                // Milliseconds since the start of the loaded playlist. Below, this value is
                // divided down to seconds and compared with playtime and duration.
                long current = player.getCurrentPosition();

                int index =  AllCloudList.indexOf(curevent);

                if(!AllCloudList.isEmpty()&&index<AllCloudList.size()){

                    // temparr is the list of the loaded playlist's channel. When curevent is its
                    // last segment there is no next segment inside this playlist, so the ticker
                    // does not switch; the STATE_ENDED handler loads the next one instead.
                    ArrayList<SAvEvent> temparr;
                    switch (curevent.channel) {
                        case 1://三天上午
                            temparr = daymorningarr;
                            break;
                        case 2://三天下午
                            temparr = dayaternoonarr;
                            break;
                        case 3://周上午
                            temparr = weekmorningarr;
                            break;
                        case 4://周下午
                            temparr = weekaternoonarr;
                            break;
                        case 5://月上午
                            temparr = monthmorningarr;
                            break;
                        case 6://月下午
                            temparr = monthaternoonarr;
                            break;
                        default://全部
                            temparr = AllCloudList;
                            break;
                    }
                    // Integer division turns the position into whole seconds. With playtime 40 and
                    // duration 10, a position of 50 900 ms gives 50 - 40 = 10, which is not above
                    // 10; at 51 000 ms it gives 11 and the switch happens. The last-item check on
                    // AllCloudList keeps index + 1 in range.
                    if( current/1000 - curevent.playtime >curevent.duration&&
                            !AllCloudList.get(AllCloudList.size()-1).equals(curevent)&&
                            !temparr.get(temparr.size()-1).equals(curevent)) {

                        // moveindex restarts at 0 so that the clock update below counts from the
                        // new segment's start.
                        curevent = AllCloudList.get(index + 1);
                        curevent.moveindex = 0;

                        // Plain recordings (event 0) have no row in the alarm lists, so their
                        // highlight is cleared. Alarm segments have their row highlighted and
                        // scrolled into view.
                        if(curevent.event ==0){
                            adapter.stopPlayingAnimation();
                        }else {
                            refreshEventListPlayStatus(true);
                        }

                        Log.i("aaaaa", "切换文件current:"+current+"--secindex:" + curevent.secindex + "--dru:" + curevent.duration + "--moveindex:" + curevent.moveindex+"--index:"+(index+1)+"--playtime:"+curevent.playtime);

                    }

                    CloudPlaybackActivity.this.runOnUiThread(() -> {

                        if (player == null||!player.isPlaying()
                                ||curevent==null) return;

                        isreadyplayrecord = true;

                        // While the user drags the ruler, the ticker leaves the clock and the
                        // ruler alone so it does not pull against the finger.
                        if(trvTime.isMoving){
                            return;
                        }

                        // Moves forward only, in whole seconds. With playtime 40, moveindex 0 and
                        // a position of 47 300 ms, 47 > 40, so moveindex becomes 7 and the clock
                        // shows secindex + 7.
                        if(current/1000>curevent.moveindex+curevent.playtime){

                            curevent.moveindex = (int)(current/1000 - curevent.playtime);

                            int second = curevent.secindex + curevent.moveindex;

                            tv_time.setText(TimeRuleView.formatTimeHHmmss(second));
                            trvTime.setCurrentTime(second);

                            Log.i("aaaaa", "current:"+current + "--secindex:" + curevent.secindex + "--dru:" + curevent.duration + "--moveindex:" + curevent.moveindex+"--index:"+index+"--playtime:"+curevent.playtime);
                        }

                    });
                }
            }

            // Reposts itself. onIsPlayingChanged is the only other place that posts it, once each
            // time playback starts.
            handler.postDelayed(mTicker, 200);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cloud_playback);

        instance = this;
        isstart = 1;

        m_IpCamManager = IpCamManager.getInstance();
        Log.i("aaaa","m_IpCamManager == null----"+(m_IpCamManager==null));
        // Without the camera manager the screen cannot work, so it reports the failure and closes
        // before anything else is set up.
        if (m_IpCamManager == null) {
            showMesg(this, getString(R.string.init_fail));
            finish();
            return;
        }

        // Registered before the device lookup. If the screen finishes early below, onDestroy still
        // unregisters it through the guard flag.
        registerHeadsetPlugReceiver();

        // Starts locked to portrait. onIsPlayingChanged switches to user-controlled rotation once
        // a segment actually plays.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        DID = this.getIntent().getStringExtra("did");

        // The device is taken from the host list by the did extra. If it is not found, the app
        // restarts from the splash screen instead of showing an empty player.
        deviceBean = HostFragment.getHost(DID);

        if(deviceBean == null){
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
            return;
        }
        Log.i("aaaa","mHostDatas.size:" +HostFragment.mHostDatas.size()+"--deviceBean.did:"+deviceBean.did+"--DID:"+DID);

        // The screen width sets a 16:9 player box. With a width of 1080 px the height becomes 1080
        // * 9 / 16 = 607 px after integer division.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        initView(now_orientation);


        // 初始化 ExoPlayer
        playerView = findViewById(R.id.player_view);
        // 关键：保持宽高比并完整显示

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // 也可以使用固定值（单位：像素）
        params.width = screenWidth;
        params.height = (screenWidth * 9) / 16;;

        playerView.setLayoutParams(params);

        // 创建播放器
        try {
            // If building the player throws, the failure is only logged and the rest of onCreate
            // goes on.
            player = new ExoPlayer.Builder(this).build();

            playerView.setPlayer(player);

            player.addListener(new Player.Listener() {


                @Override
                public void onPositionDiscontinuity(@NonNull Player.PositionInfo oldPosition, @NonNull Player.PositionInfo newPosition, int reason) {
                    Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);

                    long currentTimeMs = newPosition.positionMs;
                    Log.i("aaaa", "");

                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {

                    Player.Listener.super.onIsPlayingChanged(isPlaying);

                    // When playback really starts, the loading dialog is dismissed. If curevent is
                    // set, the overlay hides, the play button shows the playing state, the list
                    // row is highlighted, rotation is unlocked in portrait and the ticker starts.
                    if(isPlaying){

                        if(progress_dialog!=null&&progress_dialog.isShowing()){
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }

                        if(curevent!=null) {
                            rl_gl_anni.setVisibility(View.GONE);
                            ispause = false;
                            isreadyplayrecord = true;
                            iv_record_play.setImageResource(R.mipmap.live_record_play);

                            if(curevent.event ==0){
                                adapter.stopPlayingAnimation();
                            }else {
                                refreshEventListPlayStatus(true);
                            }

                            if(now_orientation==Configuration.ORIENTATION_PORTRAIT) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                            handler.post(mTicker);
                            Log.i("aaaaa", "file toal duration:" + player.getCurrentPosition());
                        }
                    }
                }

                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    // STATE_ENDED means the loaded playlist has run out. If curevent is the last
                    // segment of the day, the finished overlay shows and curevent is cleared.
                    // Otherwise the next segment in time order is loaded, and it may belong to
                    // another playlist.
                    if(playbackState == Player.STATE_ENDED &&!AllCloudList.isEmpty())
                    {
                        if(curevent.equals(AllCloudList.get(AllCloudList.size()-1))){

                            showMesg(CloudPlaybackActivity.this, getString(R.string.play_record_play_finished));
                            loadAnni(2);
                            curevent = null;
                            isreadyplayrecord  =false;
                            iv_record_play.setImageResource(R.mipmap.live_record_pause);

                            adapter.stopPlayingAnimation();

                        }else {
                            int index =  AllCloudList.indexOf(curevent);

                            index++;
                            if(index>AllCloudList.size()){
                                adapter.stopPlayingAnimation();
                                showMesg(CloudPlaybackActivity.this, getString(R.string.play_record_play_finished));
                                loadAnni(2);
                                curevent = null;
                                isreadyplayrecord  =false;
                                iv_record_play.setImageResource(R.mipmap.live_record_pause);
                            }else {
                                curevent = AllCloudList.get(index);
                                curevent.moveindex = 0;

                                // The old playlist is stopped and cleared before createAVPlay sets
                                // the next one. Only one loading dialog is kept, and it stays
                                // until onIsPlayingChanged or onPlayerError dismisses it.
                                if(player!=null) {
                                    player.stop();
                                    player.clearMediaItems();
                                }

                                if(progress_dialog == null) {
                                    progress_dialog = new ProgressDialogMesg(CloudPlaybackActivity.this,getString(R.string.dialog_loading),false,30);
                                    progress_dialog.show();
                                }
                                Log.i("aaaaa", "切换文件时间:" + curevent.secindex + "--movetime:" + curevent.moveindex + "--channel:" + curevent.channel+"--playtime:"+curevent.playtime);

                                createAVPlay();
                            }
                        }
                    }
                }

                @Override
                public void onPlayerError(@NonNull PlaybackException error) {

                    if(progress_dialog!=null&&progress_dialog.isShowing()){
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }

                    // Falling behind the live window is the one error with a recovery step: the
                    // player jumps to its default position and prepares again. Every error, this
                    // one included, still shows the file-error message.
                    if(error.errorCode==PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW){
                        player.seekToDefaultPosition();
                        player.prepare();
                    }

                    Log.i("aaaaa", "videoview OnError:" + error.errorCode);
                    showMesg(CloudPlaybackActivity.this, getString(R.string.play_record_file_error));

                }
            });

        }catch(Exception e){
            Log.i("aaaa","播放器初始化失败: " + e.getMessage());
        }


        // The loading overlay takes the same 16:9 size as the player, so it covers the player
        // exactly.
        rl_gl_anni.setLayoutParams(params);

        //在上面已经定义了detector = new GestureDetector(this);
        gestureViewBinder = GestureViewBinder.bind(this, glCameraViewBG,playerView);

        // The binder zooms playerView inside glCameraViewBG. Scale changes update the zoom label,
        // other touches go on to detector, and single taps toggle the menus.
        gestureViewBinder.setFullGroup(true);

        gestureViewBinder.setOnScaleListener(new GestureViewBinder.OnScaleListener() {
            @Override
            public void onScale(float scale) {
                Log.i("gestureViewBinder","scale = " + scale);
                srcollsize = scale;

                // Exact comparison with the unzoomed marker. One second after the zoom returns to
                // it, the label hides, unless another zoom has changed the value in the meantime.
                if(srcollsize==1.00001f) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(srcollsize==1.00001f)
                                tv_scale.setVisibility(View.GONE);
                        }
                    },1000);
                }

                CloudPlaybackActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(srcollsize>=1.00001f){
                            tv_scale.setVisibility(View.VISIBLE);
                            tv_scale.setText(""+String.format("%.1f",srcollsize)+"X");
                        }
                    }
                });
            }

            @Override
            public void onOtherEvent(MotionEvent motionEvent) {
                Log.i("gestureViewBinder","motionEvent = " + motionEvent);
                detector.onTouchEvent(motionEvent);
            }

            @Override
            public void onSingleTapUp() {
                singletap();
            }
        });

        // The screen opens on today's date.
        queryDate = DateUtils.getCurrentDay();

        tv_time_select.setText(queryDate);

        if(CommUtil.isNetworkAvailable(this)) {

            if(deviceBean.obsManager!=null){
                // flag holds one byte per day of the month, and a 1 at index day - 1 means that
                // day has recordings. The day's playlists are then fetched on a worker thread, and
                // refreshRulerandplayrecordfile posts the result back to the UI thread.
                flag = fetchMonthFlag(DateUtils.getYear(queryDate),DateUtils.getMonth(queryDate));
                if(flag!=null&&flag[DateUtils.getDay(queryDate)-1]==1){
                    progress_dialog = new ProgressDialogMesg(this,getString(R.string.dialog_loading),false,30);
                    progress_dialog.show();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getlocalCloudlistforday();
                        }
                    }).start();
                }else {
                    showMesg(CloudPlaybackActivity.this, getString(R.string.live_day_no_record));
                    ll_have_no_record.setVisibility(View.VISIBLE);
                    loadAnni(1);
                    tv_time.setText(TimeRuleView.formatTimeHHmmss(0));
                    trvTime.setCurrentTime(0);
                }
                // initRuleData installs the ruler listener and draws the current, still empty,
                // segment list. A later call from refreshRulerandplayrecordfile redraws it with
                // data.
                initRuleData();
            }else {
                // Without a storage manager, the authorization is refreshed and the day is shown
                // as having no recordings.
                QuickstartPreferences.getInstance().refreshauth();
                showMesg(CloudPlaybackActivity.this, getString(R.string.live_day_no_record));
                loadAnni(1);

                tv_time.setText(TimeRuleView.formatTimeHHmmss(0));
                trvTime.setCurrentTime(0);

                initRuleData();
            }

        }else {
            showMesg(CloudPlaybackActivity.this, getString(R.string.net_work_err));
            tv_time.setText(TimeRuleView.formatTimeHHmmss(0));
            trvTime.setCurrentTime(0);

            initRuleData();
        }

        setupBackInterceptor();
    }

    @Override
    protected  void onResume() {
        super.onResume();

        isbackground = false;

        // The orientation may have changed while the screen was in the background, when
        // onConfigurationChanged skipped the layout, so the layout is applied here.
        Configuration newConfig = getResources().getConfiguration();
        int currentOrientation = newConfig.orientation;

        // 根据方向更新 UI
        updateUIByOrientation(currentOrientation);
            // The storage listener is set on every resume. back() and onDestroy clear it.
            if (deviceBean != null && deviceBean.obsManager != null) {
                deviceBean.obsManager.setHuaweiObsListener(this);
            }

        // Cancels the delayed pause that onPause posts on older systems.
        if(pauseRunnable!=null)
            handler.removeCallbacks(pauseRunnable);

        // Each of the states -4, -2, -1 and 0 picks its own label text and background resource.
        // Any other value leaves the label as it was.
        int cloudstatus = Integer.parseInt(deviceBean.cloudstatus);

        switch (cloudstatus) {
            case -4:
                tv_status.setText(getString(R.string.service_soon_expire));
                tv_status.setBackground(getResources().getDrawable(R.drawable.juxing_color_red));
                break;
            case -2:
                tv_status.setText(getString(R.string.cloud_active_now));
                tv_status.setBackground(getResources().getDrawable(R.drawable.juxing_color_blue));
                break;
            case -1:
                tv_status.setText(getString(R.string.service_expired));
                tv_status.setBackground(getResources().getDrawable(R.drawable.juxing_gray));
                break;
            case 0:
                tv_status.setText(getString(R.string.cloud_status_used));
                tv_status.setBackground(getResources().getDrawable(R.drawable.juxing_color_green));
                break;
        }

        // After the date picker or a background pause, playback restarts from curevent at playtime
        // + moveindex. A loading dialog shows until playback starts or fails.
        if(isfromselectdate){
            isfromselectdate = false;

            Log.i("aaaa","onresume curevent2222:"+curevent);

            if(curevent!=null){
                createAVPlay();
                iv_record_play.setImageResource(R.mipmap.live_record_play);

                ispause = false;
                progress_dialog = new ProgressDialogMesg(this,getString(R.string.dialog_loading),false,30);
                progress_dialog.show();
            }
        }

        // Stays cleared until onIsPlayingChanged or the ticker confirms playback again.
        isreadyplayrecord = false;

        // Tag 1 means sound is on, and only then is the audio route re-synced.
        if(iv_listen!= null&&"1".equals(String.valueOf(iv_listen.getTag()))) {
            syncPlaybackAudioRoute();
        }
    }

    @Override
    protected  void onPause() {
        super.onPause();

        // After back() the player is being torn down, so nothing is paused here. On API levels
        // above 24 playback pauses at once; on older systems the pause is delayed through
        // pauseRunnable.
        if(!isback) {
            if (Build.VERSION.SDK_INT > 24) {
                if (player == null || !player.isPlaying()
                        || curevent == null)
                    return;

                // isfromselectdate is set so that onResume reloads and restarts curevent.
                ispause = true;
                isreadyplayrecord = false;
                iv_record_play.setImageResource(R.mipmap.live_record_pause);
                isfromselectdate = true;
                player.pause();

                Log.i("aaaa", "onPause pausePlay");
            } else {
                handler.postDelayed(pauseRunnable, 500);
            }
        }
    }

    @Override
    protected  void onStop() {
        super.onStop();

        isbackground = true;
        // Whenever the screen is hidden, any communication audio route is dropped and the system
        // audio state is restored.
        releasePlaybackAudioRoute();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        instance = null;

        // Stops the ticker chain before the player is released below.
        handler.removeCallbacks(mTicker);
        // back() cleared it already, before the screen below came back and set its own
        if (!isback && deviceBean != null && deviceBean.obsManager != null) {
            deviceBean.obsManager.setHuaweiObsListener(null);
        }
        unregisterReceiver();
        isstart = 0;

        // The player is released last, after the ticker and the receiver are gone.
        if (player != null) {
            player.release();
        }
    }

    /**
     * Lets other screens close this one through the static instance. It does nothing when no
     * instance is open.
     */
    public static void finishActivity(){

        if(instance != null){
            instance.finish();
        }
    }
    private void setupBackInterceptor() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true /* enabled */) {// 确保回调被启用
            @Override
            public void handleOnBackPressed() {
                back(); // 拦截并执行自定义逻辑
            }
        });
    }

    /**
     * Back button, toolbar arrow and left button all land here. In portrait it finishes once, and
     * isback both blocks a second finish and stops the ticker. In landscape it only turns the
     * screen back to portrait. now_orientation holds Configuration.ORIENTATION_* values.
     */
    private void back(){
        // Audio and the storage listener are reset on both paths, including when the press only
        // rotates the screen; onResume sets the listener again.
        AudioRouteManager.getInstance(this).restoreSystemAudio();
        if (deviceBean != null && deviceBean.obsManager != null) {
            deviceBean.obsManager.setHuaweiObsListener(null);
        }
        if(now_orientation== Configuration.ORIENTATION_PORTRAIT){
            if(isback) return;

            isback = true;

            // The player is stopped and cleared only if it is currently playing.
            if(player.isPlaying()){
                player.pause();
                player.stop();
                player.clearMediaItems();
            }

            Log.i("aaaa","===========cloudPlaybackActivity.this.finish()====");
            CloudPlaybackActivity.this.finish();
        }else {
            // Forcing portrait triggers the layout switch. After 2 s the sensor drives rotation
            // again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            },2000);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 is the date picker opened by searchDayBtDayBtMethod, and the new day
        // comes back in the date extra.
        if(resultCode== RESULT_OK&&data!=null) {
            switch (requestCode) {
                case 200:
                    String date = data.getStringExtra("date");
                    if(date!=null){

                        // Choosing the same day keeps the current playback as it is.
                        if(date.equals(queryDate)) return;

                        int lastyear = DateUtils.getYear(queryDate);
                        int lastmonth = DateUtils.getMonth(queryDate);
                        int sel_year = DateUtils.getYear(date);
                        int sel_month = DateUtils.getMonth(date);
                        // flag covers only one month, so it is fetched again only when the year or
                        // month changes.
                        if(lastyear!=sel_year||lastmonth!=sel_month){
                            flag = fetchMonthFlag(sel_year,sel_month);
                        }

                        queryDate=date;

                        // Everything tied to the old day is reset: the player, the play state, the
                        // overlay, the orientation, the merged and per-channel lists, the signed
                        // URLs and curevent. refreshEventList(1) then empties the alarm lists and
                        // the visible list.
                        if(player!=null) {
                            player.stop();
                            player.clearMediaItems();
                        }

                        ispause = true;
                        isreadyplayrecord = false;
                        rl_gl_anni.setVisibility(View.VISIBLE);
                        iv_record_play.setImageResource(R.mipmap.live_record_pause);

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


                        AllCloudList.clear();

                        daymorningarr.clear();
                        dayaternoonarr.clear();
                        weekmorningarr.clear();
                        weekaternoonarr.clear();
                        monthmorningarr.clear();
                        monthaternoonarr.clear();

                        daymorningAvUrl=null;dayafternoonAvUrl=null;weekmorningAvUrl=null;weekafternoonAvUrl=null;monthmorningAvUrl=null;monthafternoonAvUrl=null;

                        curevent = null;

                        refreshEventList(1);

                        if(CommUtil.isNetworkAvailable(this)) {


                            // Same branching as in onCreate. A flagged day is fetched in the
                            // background; an unflagged day is shown as having no recordings.
                            if(flag[DateUtils.getDay(queryDate)-1]==1){
                                progress_dialog = new ProgressDialogMesg(this,getString(R.string.dialog_loading),false,30);
                                progress_dialog.show();

                                loadAnni(0);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getlocalCloudlistforday();
                                    }
                                }).start();

                            }else {
                                showMesg(CloudPlaybackActivity.this,getString(R.string.live_day_no_record));
                                loadAnni(1);
                                initRuleData();
                            }

                        }else {
                            loadAnni(0);
                            showMesg(CloudPlaybackActivity.this,getString(R.string.net_work_err));

                            initRuleData();
                        }


                        tv_time_select.setText(queryDate);

                    }
                    break;
            }
        }
    }

    private void initView(int orientation){

        in_title = findViewById(R.id.in_title);
        toolbar = findViewById(R.id.toolbar);

        tv_toolbar_title = findViewById(R.id.tv_title);
        tv_toolbar_title.setText(R.string.cloud_playback);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        rl_rootview = findViewById(R.id.rl_rootview);
        // From API 35 on, the root gets top and bottom margins equal to the status-bar and
        // navigation-bar insets. The insets are then consumed so that child views do not apply
        // them a second time.
        if (android.os.Build.VERSION.SDK_INT >= 35) {

            ViewCompat.setOnApplyWindowInsetsListener(rl_rootview, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {

                    Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                    Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    params.topMargin = statusBarInsets.top;

                    params.bottomMargin  = navigationBars.bottom;

                    v.setLayoutParams(params);

                    // 消费系统窗口 Insets，阻止其向子 View 传递
                    return insets.consumeSystemWindowInsets();
                }
            });
        }

        rl_playback_span = findViewById(R.id.rl_playback_span);

        tv_time_select = findViewById(R.id.tv_time_select);
        iv_pre_day = findViewById(R.id.iv_pre_day);
        iv_next_day = findViewById(R.id.iv_next_day);
        iv_record_play = findViewById(R.id.iv_record_play);

        ll_time_select = findViewById(R.id.ll_time_select);
        ll_time_select.setOnClickListener(this);

        iv_filelist = findViewById(R.id.iv_filelist);
        iv_filelist.setOnClickListener(this);

        iv_zoom_out = findViewById(R.id.iv_zoom_out);
        iv_zoom_out.setOnClickListener(this);

        iv_zoom_in = findViewById(R.id.iv_zoom_in);
        iv_zoom_in.setOnClickListener(this);

        rl_ruler = findViewById(R.id.rl_ruler);

        iv_pre_day.setOnClickListener(this);
        iv_next_day.setOnClickListener(this);
        iv_record_play.setOnClickListener(this);

        ll_menu_tool = findViewById(R.id.ll_menu_tool);

        iv_snapshot = findViewById(R.id.iv_snapshot);
        iv_snapshot.setOnClickListener(this);

        iv_speed = findViewById(R.id.iv_speed);
        iv_speed.setOnClickListener(this);

        iv_listen = findViewById(R.id.iv_listen);
        iv_listen.setOnClickListener(this);
        iv_listen.setSelected(true);


        ll_menu_tool_vertical = findViewById(R.id.ll_menu_tool_vertical);

        iv_snapshot2 = findViewById(R.id.iv_snapshot2);
        iv_snapshot2.setOnClickListener(this);

        iv_speed2 = findViewById(R.id.iv_speed2);
        iv_speed2.setOnClickListener(this);

        iv_listen2 = findViewById(R.id.iv_listen2);
        iv_listen2.setOnClickListener(this);
        iv_listen2.setSelected(true);


        iv_live_full = findViewById(R.id.iv_live_full);
        iv_live_full.setOnClickListener(this);

        tv_status = findViewById(R.id.iv_status);
        tv_status.setOnClickListener(this);

        trvTime = (TimeRuleView) findViewById(R.id.trv_time);
        tv_time = findViewById(R.id.tv_time);

        glCameraViewBG = findViewById(R.id.glCameraViewBG);


        tv_scale = findViewById(R.id.tv_scale);

        iv_cloud = findViewById(R.id.iv_cloud);
        ll_cloud = findViewById(R.id.ll_cloud);

        iv_anni = findViewById(R.id.iv_anni);
        tv_loading = findViewById(R.id.tv_loading);


        ibtn_left = findViewById(R.id.ibtn_left);
        ibtn_left.setOnClickListener(this);

        ll_cloud.setOnClickListener(this);
        iv_cloud.setOnClickListener(this);

        iv_live_full = findViewById(R.id.iv_live_full);
        iv_live_full.setOnClickListener(this);

        rl_menu_top = findViewById(R.id.rl_menu_top);

        ll_bottom_menu = findViewById(R.id.ll_bottom_menu);

        rl_gl_anni = findViewById(R.id.rl_gl_anni);

        Locale locale = getResources().getConfiguration().locale;
        if (locale.getLanguage().endsWith("zh")) {
            iv_cloud.setImageResource(R.drawable.btn_top_up_ch);
        } else {
            iv_cloud.setImageResource(R.drawable.btn_top_up_en);
        }

        ll_menu_type = findViewById(R.id.ll_menu_type);
        ll_menu_type.setOnClickListener(this);

        tv_type = findViewById(R.id.tv_type);

        ll_have_no_record = findViewById(R.id.ll_have_no_record);

        recyclerView_event = findViewById(R.id.recyclerView_event);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView_event.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Per-device preference, keyed by did plus a suffix. The value 1 becomes a true flag
        // passed to the adapter, and notifyAdapter reads the preference again on every update.
        int flag = Util.getValueForInt(this,deviceBean.did+ "_265cloudvideoflag");

        // The adapter starts with alarmEventList and the handler. Its item clicks come back
        // through onEventItemClick.
        adapter = new CloudPlaybackEventAdapter(this,deviceBean,alarmEventList,flag==1?true:false,queryDate,handler);
        adapter.setCloudPlaybackEventListener(this);
        recyclerView_event.setAdapter(adapter);


        initSensorPopWin();
    }

    /**
     * Builds the filter popup's content once. The order of typeList must match showtype and
     * refreshEventList: all, motion, human, car, pet.
     */
    private void initSensorPopWin(){

        view = View.inflate(this, R.layout.popwindowlayout, null);

        rv_popwin_list = (RecyclerView) view.findViewById(R.id.rv_popwin_list);

        List<String> typeList = new ArrayList<>(Arrays.asList(
                getString(R.string.recode_all_event),
                getString(R.string.recode_motion_detection),
                getString(R.string.recode_human_detection),
                getString(R.string.recode_car_detection),
                getString(R.string.recode_pet_detection)));

        sensorPopWinAdapter = new SensorPopWinAdapter(this, typeList,0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_popwin_list.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_popwin_list.setAdapter(sensorPopWinAdapter);

        sensorPopWinAdapter.setOnItemClickListener( new SensorPopWinAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(int position) {
                TextView view = (TextView) CloudPlaybackActivity.this.view.findViewById(R.id.tv_sensor_name);

                tv_type.setText(typeList.get(position));
                Log.i("aaaa","rv_popwin_list position:"+position);
                sensorPopWinAdapter.setSelectedPosition(position);

                // Changing the filter only re-renders the list from the type lists already built
                // and sorted; nothing is fetched.
                showtype = position;

                refreshEventList(0);

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    private void showguideView2(){
        String isfirstopentimeruler = Util.getSharedPre(this,"isfirstopentimeruler");

        if(isfirstopentimeruler==null||!isfirstopentimeruler.equals("1")) {
            DialogMesg dmesg = new DialogMesg();

            dmesg.showDialogGuide(this, rl_playback_span, 3, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }

                    Util.saveSharedPre(CloudPlaybackActivity.this,"isfirstopentimeruler","1");
                    dmesg.dismissDialog();

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            });
        }
    }

    /**
     * Sets the overlay image and text for a state: 0 is loading (or a network error when offline),
     * 1 is no recordings that day, 2 is playback finished. Other values change nothing, and the
     * overlay's visibility is set elsewhere.
     */
    private void loadAnni(int state){
        switch (state) {
            case 0://正在加载
                if(CommUtil.isNetworkAvailable(this)){
                    iv_anni.setImageResource(R.mipmap.live_loading_anni);
                    tv_loading.setText(getString(R.string.live_loading_tip));
                }else {
                    iv_anni.setImageResource(R.mipmap.live_loading_error);
                    tv_loading.setText(getString(R.string.live_loading_cloud_net_err));
                }
                break;
            case 1://当天无录像
                iv_anni.setImageResource(R.mipmap.live_playback_no_record);
                tv_loading.setText(getString(R.string.live_playback_no_record));
                break;
            case 2://播放完毕
                iv_anni.setImageResource(R.mipmap.live_playback_end);
                tv_loading.setText(getString(R.string.live_playback_end));
                break;
        }
    }


    /**
     * Installs the ruler listener, redraws the segments of AllCloudList and, if there are any,
     * starts playback. For today it picks the last segment, the most recent recording; for other
     * days it picks the first. Callers empty AllCloudList first when they only want to clear the
     * ruler.
     */
    private void initRuleData() {

        trvTime.setOnTimeChangedListener(new TimeRuleView.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(int newTimeValue) {

                // Dragging pauses playback if it was confirmed running, and the clock follows the
                // finger.
                if(isreadyplayrecord) {
                    isreadyplayrecord = false;
                    ispause = true;
                    ispreornext = true;
                    if (player != null && player.isPlaying()) {
                        player.pause();
                        Log.i("aaaa","onTimeChanged video_view.pause");
                    }
                }

                iv_record_play.setVisibility(View.VISIBLE);

                tv_time.setVisibility(View.VISIBLE);
                tv_time.setText(TimeRuleView.formatTimeHHmmss(newTimeValue));
            }

            @Override
            public void onTimeChangeEnd(int newTimeValue) {


                // When offline, the drop skips the lookup and returns before the play button and
                // clock are hidden below.
                if(!CommUtil.isNetworkAvailable(CloudPlaybackActivity.this)){
                    IoCmd.showMesg(CloudPlaybackActivity.this,getString(R.string.net_work_err));
                    return;
                }

                    if (!AllCloudList.isEmpty()) {

                        boolean isexistfile = false;

                        for (SAvEvent model : AllCloudList) {


                            // A segment holds the drop time t when secindex <= t < secindex +
                            // duration. With secindex 3600 and duration 10, a drop at 3605 matches
                            // and gives moveindex 5.
                            if (newTimeValue >= model.secindex && newTimeValue < model.secindex + model.duration) {

                                // If the same playlist is already loaded, the player seeks to
                                // (playtime + moveindex) seconds and plays without a reload. A
                                // different channel needs the new playlist, so the player is reset
                                // and createAVPlay starts it at the same offset.
                                if (current_play_channel == model.channel) {//在同一个文件中移动
                                    curevent = model;
                                    curevent.moveindex = newTimeValue - curevent.secindex;

                                    ispause = false;
                                    isreadyplayrecord = true;
                                    iv_record_play.setImageResource(R.mipmap.live_record_play);
                                    player.seekTo((curevent.playtime + curevent.moveindex) * 1000L);
                                    player.play();
                                    Log.i("aaaaa", "===拖动播放===");
                                } else {
                                    Log.i("aaaaa", "===切换文件===");
                                    curevent = model;
                                    curevent.moveindex = newTimeValue - model.secindex;

                                    if (player != null) {
                                        player.stop();
                                        player.clearMediaItems();
                                    }

                                    if(progress_dialog == null) {
                                        progress_dialog = new ProgressDialogMesg(CloudPlaybackActivity.this,getString(R.string.dialog_loading),false,30);
                                        progress_dialog.show();
                                    }
                                    Log.i("aaaaa", "切换文件时间:" + curevent.secindex + "--movetime:" + curevent.moveindex + "--channel:" + curevent.channel+"--playtime:"+curevent.playtime);

                                    createAVPlay();
                                }

                                isexistfile = true;
                                Log.i("aaaaa", "model.secindex:" + model.secindex + "--playtime:" + curevent.playtime+"--moveindex:"+curevent.moveindex);
                                break;
                            }
                        }

                        // A drop between segments leaves nothing to play. curevent is cleared, so
                        // the play button then reports that there is no recording.
                        if (!isexistfile) {
                            showMesg(CloudPlaybackActivity.this, getString(R.string.live_time_no_record));
                            curevent = null;

                            iv_record_play.setImageResource(R.mipmap.live_record_pause);
                        }
                    }

                // After every drop the button image resets, and both the button and the clock
                // hide. onIsPlayingChanged sets the playing image again once playback starts.
                iv_record_play.setImageResource(R.mipmap.live_record_pause);
                iv_record_play.setVisibility(View.GONE);
                tv_time.setVisibility(View.GONE);
            }
        });

        List<TimeRuleView.TimePart> timelist = new ArrayList<>();

        for(int i = 0;i<AllCloudList.size();i++) {
            TimeRuleView.TimePart part = new TimeRuleView.TimePart();
            part.startTime = AllCloudList.get(i).secindex;
            // Each part spans from the segment start to start + duration + 1, so secindex 100 with
            // duration 10 marks 100 to 111 on the ruler. The event type is passed along with the
            // part.
            part.endTime = part.startTime + AllCloudList.get(i).duration + 1;
            part.eventtype = AllCloudList.get(i).event;
            timelist.add(part);
        }
        trvTime.setTimePartList(timelist);

        if(AllCloudList.size()>0) {

            // On today the latest segment is chosen; on any other day the earliest.
            if(queryDate.equals(DateUtils.getCurrentDay())) {
                curevent = AllCloudList.get(AllCloudList.size() - 1);
                curevent.moveindex = 0;
            }else {
                curevent = AllCloudList.get(0);
                curevent.moveindex = 0;
            }
            createAVPlay();

            // The clock and the ruler jump to the chosen segment's start.
            tv_time.setText(TimeRuleView.formatTimeHHmmss(curevent.secindex));
            trvTime.setCurrentTime(curevent.secindex);
        }else {
            tv_time.setText(TimeRuleView.formatTimeHHmmss(0));
            trvTime.setCurrentTime(0);
        }
    }

    /**
     * Toggles the overlay controls. Hiding sets views to GONE when the animation ends, and showing
     * sets them VISIBLE when it starts, so they stay visible during both animations. Landscape
     * animates the top bar, the ruler and the vertical tool column; portrait animates only the
     * bottom tool row.
     */
    private void singletap(){

        if (flg_show_menu_title) {

            flg_show_menu_title = false;
            Animation animation_top_hidden = AnimationUtils.loadAnimation(this,R.anim.live_view_scale_top_hidden);
            animation_top_hidden.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(now_orientation==Configuration.ORIENTATION_LANDSCAPE){
                        rl_menu_top.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


            Animation animation_bottom_hidden = AnimationUtils.loadAnimation(this,R.anim.live_view_scale_bottom_hidden);
            animation_bottom_hidden.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    // The play button hides as soon as hiding begins, not after the animation.
                    iv_record_play.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(now_orientation==Configuration.ORIENTATION_LANDSCAPE){

                        rl_ruler.setVisibility(View.GONE);
                    }else{
                        ll_menu_tool.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            Animation animation_right_hidden = AnimationUtils.loadAnimation(this,R.anim.live_view_scale_right_hidden);
            animation_right_hidden.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(now_orientation==Configuration.ORIENTATION_LANDSCAPE){
                        ll_menu_tool_vertical.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            if(now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rl_menu_top.startAnimation(animation_top_hidden);
                rl_ruler.startAnimation(animation_bottom_hidden);
                ll_menu_tool_vertical.startAnimation(animation_right_hidden);
            }else{
                ll_menu_tool.startAnimation(animation_bottom_hidden);
            }

        } else {

            flg_show_menu_title = true;
            Animation animation_top_show = AnimationUtils.loadAnimation(this,R.anim.live_view_scale_top_show);

            animation_top_show.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    if(now_orientation==Configuration.ORIENTATION_LANDSCAPE){
                        rl_menu_top.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            Animation animation_bottom_show = AnimationUtils.loadAnimation(this,R.anim.live_view_scale_bottom_show);
            animation_bottom_show.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    if(now_orientation==Configuration.ORIENTATION_LANDSCAPE) {
                        rl_ruler.setVisibility(View.VISIBLE);
                    }else{
                        ll_menu_tool.setVisibility(View.VISIBLE);
                    }

                    iv_record_play.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            Animation animation_right_show = AnimationUtils.loadAnimation(this,R.anim.live_view_scale_right_show);
            animation_right_show.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if(now_orientation==Configuration.ORIENTATION_LANDSCAPE) {
                        ll_menu_tool_vertical.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            if(now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rl_menu_top.startAnimation(animation_top_show);
                rl_ruler.startAnimation(animation_bottom_show);
                ll_menu_tool_vertical.startAnimation(animation_right_show);
            }else{
                ll_menu_tool.startAnimation(animation_bottom_show);
            }
        }
    }


    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    /**
     * Taps that are not handled by the gesture binder reach this method through detector.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {

        singletap();

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        return false;
    }

    /**
     * Feeds every touch to detector and consumes it.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        detector.onTouchEvent(motionEvent);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // While the screen is in the background the layout is not rebuilt here; onResume rebuilds
        // it on return.
        super.onConfigurationChanged(newConfig);
        // 系统配置变化不会重启 Activity，进入此方法
        // 可在此处更新 UI 或资源（按需处理布局适配）

        if(isbackground) return;

        int currentOrientation = newConfig.orientation;

        // 根据方向更新 UI
        updateUIByOrientation(currentOrientation);

    }

    /**
     * Rebuilds the layout for an orientation and resets the zoom. It also marks the menus as
     * shown, because visibility is set explicitly in both branches.
     */
    private void updateUIByOrientation(int orientation) {

        flg_show_menu_title = true;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if(in_title!=null) in_title.setVisibility(View.GONE);
            if(toolbar!=null) toolbar.setVisibility(View.GONE);
            if(tv_toolbar_title!=null) tv_toolbar_title.setVisibility(View.GONE);
            if(ibtn_left!=null) ibtn_left.setVisibility(View.VISIBLE);
            ll_menu_tool.setVisibility(View.GONE);

            ll_menu_tool_vertical.setVisibility(View.VISIBLE);

            fullScreen(true);

            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            // In landscape the height is read from the window's decor view rather than from the
            // display metrics.
            screenHeight = getWindow().getDecorView().getRootView().getHeight();

            Log.i("aaaa","ORIENTATION_land w:"+screenWidth+"--h:"+screenHeight);

            now_orientation=Configuration.ORIENTATION_LANDSCAPE;

            // The width is the larger of the screen width and 16:9 of the height, so the video
            // fills the full height. With a height of 1080, 1080 / 9 * 16 = 1920, and on a 2340 px
            // wide screen the width stays 2340. The division runs first, so a height not divisible
            // by 9 loses up to 8 px before scaling.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            // 也可以使用固定值（单位：像素）
            params.width = screenHeight/9*16>screenWidth?screenHeight/9*16:screenWidth;
            params.height = screenHeight;

            playerView.setLayoutParams(params);

            RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // 也可以使用固定值（单位：像素）
            params10.width = screenWidth;
            params10.height = screenHeight;
            rl_gl_anni.setLayoutParams(params10);

            rl_menu_top.setVisibility(View.VISIBLE);
            ll_bottom_menu.setVisibility(View.GONE);

            // The ruler is detached from its parent and re-added over the video, aligned to the
            // bottom. addView throws if the child still has a parent, so the detach must come
            // first.
            if (rl_ruler != null) {
                ViewGroup parentViewGroup = (ViewGroup) rl_ruler.getParent();
                if (parentViewGroup != null) {
                    parentViewGroup.removeView(rl_ruler);
                }
            }

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) rl_ruler.getLayoutParams();

            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            rl_ruler.setLayoutParams(params2);
            glCameraViewBG.addView(rl_ruler);

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            in_title.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            tv_toolbar_title.setVisibility(View.VISIBLE);
            ibtn_left.setVisibility(View.GONE);
            ll_menu_tool.setVisibility(View.VISIBLE);
            ll_menu_tool_vertical.setVisibility(View.GONE);

            rl_menu_top.setVisibility(View.VISIBLE);

            rl_ruler.setVisibility(View.VISIBLE);

            fullScreen(false);

            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;

            Log.i("aaaa","ORIENTATION_PORTRAIT w:"+screenWidth+"--h:"+screenHeight);


            now_orientation=Configuration.ORIENTATION_PORTRAIT;

            ll_bottom_menu.setVisibility(View.VISIBLE);
            ll_bottom_menu.setBackgroundColor(getResources().getColor(R.color.white));

            RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // 也可以使用固定值（单位：像素）
            params10.width = screenWidth;
            params10.height = (screenWidth * 9)/16;

            playerView.setLayoutParams(params10);
            rl_gl_anni.setLayoutParams(params10);

            if (rl_ruler != null) {
                ViewGroup parentViewGroup = (ViewGroup) rl_ruler.getParent();
                if (parentViewGroup != null) {
                    parentViewGroup.removeView(rl_ruler);
                }
            }

            // In portrait the bottom rule is removed and the ruler goes back under the player,
            // inside rl_playback_span.
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) rl_ruler.getLayoutParams();

            params2.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rl_ruler.setLayoutParams(params2);
            rl_playback_span.addView(rl_ruler);
        }

        // Rebinding the gesture target after the size change resets the zoom, which is why
        // srcollsize is reset and the label hidden below.
        if(gestureViewBinder!=null&& playerView!=null){
            gestureViewBinder.changeTargetView(CloudPlaybackActivity.this,glCameraViewBG, playerView);
        }
        srcollsize = 1.00001F;
        tv_scale.setVisibility(View.GONE);
    }

    /**
     * Adds or clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS together, so landscape draws over
     * the system bars and portrait returns to the normal window.
     */
    private void fullScreen(boolean isfullscreen) {
        if(isfullscreen){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        }else{
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_left:
                back();
                break;
            case R.id.iv_cloud:
            case R.id.iv_status:
            case R.id.ll_cloud:

                // The status label and both cloud buttons open the cloud storage screen for this
                // device.
                Intent intent = new Intent(this, CloudStorageActivity.class);

                intent.putExtra("did", deviceBean.did);
                intent.putExtra("dev_name", deviceBean.name);
                startActivity(intent);
                break;
            case R.id.iv_listen:
            case R.id.iv_listen2:
                listen();
                break;
            case R.id.iv_live_full:
                // Full-screen toggle. From portrait it forces landscape; from landscape it forces
                // portrait and hands rotation back to the sensor after 2 s.
                if (now_orientation != Configuration.ORIENTATION_LANDSCAPE)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    },2000);
                }
                break;

            case R.id.iv_next_day:// 后一天

                // Today is the newest day available, so the next-day button stops there.
                if (queryDate.equals(DateUtils.getCurrentDay())) {
                    showMesg(this,getString(R.string.recode_list_serch_befor));
                    return;

                } else {//不是今天，显示后一天数据

                    // The player is stopped only if it is playing. The state and lists are then
                    // reset for the new day, the same way onActivityResult resets them.
                    if(player.isPlaying()) {
                        player.stop();
                        player.clearMediaItems();
                    }

                    isreadyplayrecord = false;
                    rl_gl_anni.setVisibility(View.VISIBLE);
                    iv_record_play.setImageResource(R.mipmap.live_record_pause);

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    AllCloudList.clear();

                    daymorningarr.clear();
                    dayaternoonarr.clear();
                    weekmorningarr.clear();
                    weekaternoonarr.clear();
                    monthmorningarr.clear();
                    monthaternoonarr.clear();

                    daymorningAvUrl=null;dayafternoonAvUrl=null;weekmorningAvUrl=null;weekafternoonAvUrl=null;monthmorningAvUrl=null;monthafternoonAvUrl=null;

                    curevent = null;
                    refreshEventList(1);

                    // These fixed substrings rely on queryDate's year, month, day layout.
                    int year = Integer.parseInt(queryDate.substring(0,4));
                    int month = Integer.parseInt(queryDate.substring(5,7));
                    int day = Integer.parseInt(queryDate.substring(8,10));

                    // The last day of a month rolls over to the 1st of the next month, and
                    // December rolls over to January of the next year. The month flag is fetched
                    // again because it now covers a different month.
                    if(day== DateUtils.getThisMonthDays(queryDate)){

                        if(month==12){
                            year++;
                            month = 1;
                        }else {
                            month++;
                        }

                        queryDate = String.format("%d-%02d-%02d",year,month,1);

                        if(CommUtil.isNetworkAvailable(this)) {

                            flag = fetchMonthFlag(DateUtils.getYear(queryDate),DateUtils.getMonth(queryDate));

                            if(flag[DateUtils.getDay(queryDate)-1]==1){
                                progress_dialog = new ProgressDialogMesg(this,getString(R.string.dialog_loading),false,30);
                                progress_dialog.show();

                                loadAnni(0);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getlocalCloudlistforday();
                                    }
                                }).start();

                            }else {
                                showMesg(this,getString(R.string.live_day_no_record));
                                loadAnni(1);
                                initRuleData();
                            }
                        }else {
                            loadAnni(0);
                            showMesg(this,getString(R.string.net_work_err));
                            initRuleData();
                        }

                    }else{
                        // Inside the same month the loaded flag still applies, so only the day
                        // changes.
                        queryDate = String.format("%d-%02d-%02d",year,month,day+1);

                        if (CommUtil.isNetworkAvailable(this)) {

                            if(flag[DateUtils.getDay(queryDate)-1]==1){
                                progress_dialog = new ProgressDialogMesg(this,getString(R.string.dialog_loading),false,30);
                                progress_dialog.show();

                                loadAnni(0);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getlocalCloudlistforday();
                                    }
                                }).start();

                            }else {
                                showMesg(this,getString(R.string.live_day_no_record));
                                loadAnni(1);
                                initRuleData();
                            }
                        }else {
                            loadAnni(0);
                            showMesg(this,getString(R.string.net_work_err));

                            initRuleData();
                        }
                    }

                    tv_time_select.setText(queryDate);

                }
                break;

            // The earliest selectable day is the 1st of the month before the current one. When the
            // current month is after January, the limit is the 1st of the previous month in the
            // same year; in January it is December 1st of the previous year.
            case R.id.iv_pre_day:// 前一天

                int curyear = Integer.parseInt(queryDate.substring(0,4));
                int curmonth = Integer.parseInt(queryDate.substring(5,7));
                int curday = Integer.parseInt(queryDate.substring(8,10));

                if(DateUtils.getMonth(DateUtils.getCurrentDay())>1){
                    if(curyear==DateUtils.getYear(DateUtils.getCurrentDay())&&curmonth+1==DateUtils.getMonth(DateUtils.getCurrentDay())&&curday==1){
                        showMesg(this,getString(R.string.recode_list_search_last));
                        return;
                    }
                }else{
                    if((curyear+1)==DateUtils.getYear(DateUtils.getCurrentDay())&&12==curmonth&&curday==1){
                        showMesg(this,getString(R.string.recode_list_search_last));
                        return;
                    }
                }

                if(player.isPlaying()) {
                    player.stop();
                    player.clearMediaItems();
                }

                isreadyplayrecord = false;
                rl_gl_anni.setVisibility(View.VISIBLE);
                iv_record_play.setImageResource(R.mipmap.live_record_pause);

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                AllCloudList.clear();

                daymorningarr.clear();
                dayaternoonarr.clear();
                weekmorningarr.clear();
                weekaternoonarr.clear();
                monthmorningarr.clear();
                monthaternoonarr.clear();

                daymorningAvUrl=null;dayafternoonAvUrl=null;weekmorningAvUrl=null;weekafternoonAvUrl=null;monthmorningAvUrl=null;monthafternoonAvUrl=null;

                curevent = null;

                // The ruler and the list are cleared at once with empty data, before the new day
                // is fetched.
                refreshEventList(1);
                initRuleData();

                // From the 1st, the day moves to the last day of the previous month. queryDate is
                // first set to that month's 1st so that getThisMonthDays can count its days, then
                // rebuilt with that count, and a new month flag is fetched.
                if(curday==1){
                    if(curmonth==1){
                        curyear--;
                        curmonth = 12;
                    }else{
                        curmonth--;
                    }

                    queryDate = String.format("%d-%02d-%02d",curyear,curmonth,curday);

                    queryDate = String.format("%d-%02d-%02d",curyear,curmonth,DateUtils.getThisMonthDays(queryDate));



                    if(CommUtil.isNetworkAvailable(this)) {

                        flag = fetchMonthFlag(DateUtils.getYear(queryDate),DateUtils.getMonth(queryDate));

                        if(flag[DateUtils.getDay(queryDate)-1]==1){

                            progress_dialog = new ProgressDialogMesg(this,getString(R.string.dialog_loading),false,30);
                            progress_dialog.show();

                            loadAnni(0);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getlocalCloudlistforday();
                                }
                            }).start();

                        }else {
                            showMesg(this,getString(R.string.live_day_no_record));
                            loadAnni(1);
                        }
                    }else {
                        loadAnni(0);
                        showMesg(this,getString(R.string.net_work_err));
                    }

                }else{
                    // Inside the same month the loaded flag still applies.
                    queryDate = String.format("%d-%02d-%02d",curyear,curmonth,curday-1);

                    if(CommUtil.isNetworkAvailable(this)) {

                        if(flag[DateUtils.getDay(queryDate)-1]==1) {

                            progress_dialog = new ProgressDialogMesg(this,getString(R.string.dialog_loading),false,30);
                            progress_dialog.show();

                            loadAnni(0);

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getlocalCloudlistforday();
                                }
                            }).start();
                        }else {
                            loadAnni(1);
                            showMesg(this,getString(R.string.live_day_no_record));
                        }
                    }else {
                        loadAnni(0);
                        showMesg(this,getString(R.string.net_work_err));
                    }

                }

                tv_time_select.setText(queryDate);

                break;

            case R.id.ll_time_select:// 时间跳转
                // Marks that the screen is leaving for the picker, so onResume restarts curevent
                // if the same day is kept.
                isfromselectdate = true;
                searchDayBtDayBtMethod();
                break;

            // With no segment there is nothing to play. Otherwise the button toggles on
            // isreadyplayrecord: it pauses when playback is confirmed running and plays when it is
            // not.
            case R.id.iv_record_play:
                if(curevent==null){
                    IoCmd.showMesg(this,this.getString(R.string.live_time_no_record));
                    return;
                }else {

                    if(!isreadyplayrecord) {
                        iv_record_play.setImageResource(R.mipmap.live_record_play);

                        ispause = false;
                    }else{
                        ispause = true;
                        isreadyplayrecord = false;
                        iv_record_play.setImageResource(R.mipmap.live_record_pause);
                    }

                    if(player!=null){
                        if(ispause){
                            player.pause();
                        }else{
                            player.play();
                        }
                    }

                }
                break;

            case R.id.iv_speed:
            case R.id.iv_speed2:
                // The speed state is kept in iv_speed's tag for both buttons: 0 is 1x, 1 is 2x, 2
                // is 3x. Each press moves one step, so 1x goes to 2x, 2x to 3x and 3x back to 1x,
                // and both icons are updated together.
                int tag = Integer.parseInt(iv_speed.getTag().toString());
                if (tag == 0) {
                    setPlaySpeed(2.0f);
                    iv_speed.setTag(1);
                    iv_speed.setImageResource(R.drawable.btn_live_speed_2x);
                    iv_speed2.setImageResource(R.mipmap.live_speed_2x_playback_vertical);

                } else {
                    if (tag == 1) {
                        setPlaySpeed(3.0f);
                        iv_speed.setTag(2);
                        iv_speed.setImageResource(R.drawable.btn_live_speed_3x);
                        iv_speed2.setImageResource(R.mipmap.live_speed_3x_playback_vertical);

                    } else {
                        if (tag == 2) {
                            setPlaySpeed(1.0f);
                            iv_speed.setTag(0);
                            iv_speed.setImageResource(R.drawable.btn_live_speed_1x);
                            iv_speed2.setImageResource(R.mipmap.live_speed_1x_playback_vertical);

                        }
                    }
                }
                break;
            case R.id.tv_live_fs:

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            // Zoom steps are counted from 2. Zooming in lowers the count and disables its button
            // at 0 or when the ruler refuses the step; zooming out raises the count and disables
            // its button at 3. Each press re-enables the opposite button.
            case R.id.iv_zoom_in:
                boolean is_success_zoom_in = trvTime.scrollToValue(-1);
                mPerTextCountIndex--;
                if (!is_success_zoom_in || mPerTextCountIndex == 0) {
                    iv_zoom_in.setEnabled(false);
                }
                iv_zoom_out.setEnabled(true);
                break;
            case R.id.iv_zoom_out:
                boolean is_success = trvTime.scrollToValue(1);
                mPerTextCountIndex++;
                if (!is_success || mPerTextCountIndex == 3) {
                    iv_zoom_out.setEnabled(false);
                }
                iv_zoom_in.setEnabled(true);
                break;
            case R.id.ll_menu_type:
                showPopwindow();
                break;

        }
    }

    /**
     * Opens the day picker with the month flag, the device id and the current day. Its result
     * arrives in onActivityResult with request code 200.
     */
    private void searchDayBtDayBtMethod() {
        Intent intent = new Intent(this, SelectDayActivity.class);

        intent.putExtra("flag",flag);
        intent.putExtra("_did", DID);
        intent.putExtra("selday", queryDate);
        intent.putExtra("iscloudflag", true);
        intent.putExtra("type", 1);

        startActivityForResult(intent,200);
    }

    private void gotocloud(){
        Intent intent = new Intent(this, CloudStorageActivity.class);
        intent.putExtra("did", deviceBean.did);
        startActivity(intent);
    }

    /**
     * Creates the filter popup once and reuses it afterwards. A transparent background with
     * outside touches enabled lets a tap outside the popup dismiss it.
     */
    private void showPopwindow() {

        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);// 设置是否可以通过点击Popup弹窗外的区域来关闭Popup弹窗

            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

        }

        popupWindow.showAsDropDown(ll_menu_type, 0, 0);
    }

    /**
     * Tag 0 means muted, so a press unmutes with the saved volume and re-syncs the audio route.
     * Otherwise the current volume is saved, the player is muted and the route is released. Both
     * buttons keep the same tag and selection state.
     */
    private void listen() {
        int tag = Integer.parseInt(iv_listen.getTag().toString());
        if (tag == 0) { // 打开监听

            player.setVolume(savedVolume);

            iv_listen.setSelected(true);
            iv_listen2.setSelected(true);
            iv_listen.setTag(1);
            iv_listen2.setTag(1);

            syncPlaybackAudioRoute();

        } else { // 关闭监听

            savedVolume = player.getVolume(); // 保存当前音量

            player.setVolume(0);

            iv_listen.setSelected(false);
            iv_listen2.setSelected(false);
            iv_listen.setTag(0);
            iv_listen2.setTag(0);

            releasePlaybackAudioRoute();
        }
    }

    /**
     * Speed and pitch get the same factor, so the pitch rises with the speed.
     */
    private void setPlaySpeed(float playspeed){
        PlaybackParameters playbackParameters = new PlaybackParameters(playspeed, playspeed);
        player.setPlaybackParameters(playbackParameters);
    }

    /**
     * Storage callback carrying the six playlist texts of a day. It is ignored when its day number
     * differs from queryDate's day. Morning lists are replaced only inside the retention window,
     * and afternoon lists always are. The merged and alarm lists are emptied before
     * refreshRulerandplayrecordfile rebuilds them.
     */
    @Override
    public void refreshcloudrecordlistwithdaymorningarr(String daymorningstr,String dayafterstr,String weekmorningstr,String weekafterstr,String monthmorningstr,String monthafterstr,boolean is,int day) {

        Log.i("aaaaa", "refreshcloudrecordlistwithdaymorningarr");

        if(day == DateUtils.getDay(queryDate)) {
            int record_days;

            // The retention in days follows the bucket name: 30 for the month store, 7 for the
            // seven-day store, 3 otherwise.
            if(deviceBean.bucketName.contains(CloudStorageClient.BUCKET_MONTH_DAY))
            {
                record_days = 30;
            }else if(deviceBean.bucketName.contains(CloudStorageClient.BUCKET_SEVEN_DAY))
            {
                record_days = 7;
            }else{
                record_days = 3;
            }

            String cur_day = DateUtils.getCurrentDay();

            if(DateUtils.getYear(cur_day)==DateUtils.getYear(queryDate)&&DateUtils.getMonth(cur_day)==DateUtils.getMonth(queryDate))
            {
                // In the current month, a day counts when today's day minus that day is below the
                // retention. With 3 days of retention and today the 10th, days 8 to 10 pass and
                // day 7 does not.
                if(DateUtils.getDay(cur_day)-day<record_days) {

                    this.daymorningarr = initcloudlistform3u8(daymorningstr,1);
                    this.weekmorningarr =  initcloudlistform3u8(weekmorningstr,3);
                    this.monthmorningarr =  initcloudlistform3u8(monthmorningstr,5);

                }
            }else
            {
                int lastMonth_validDay = (record_days - DateUtils.getDay(cur_day));

                if(day>DateUtils.getuniqueMonthDays(queryDate)-lastMonth_validDay) {

                    this.daymorningarr = initcloudlistform3u8(daymorningstr,1);
                    this.weekmorningarr =  initcloudlistform3u8(weekmorningstr,3);
                    this.monthmorningarr =  initcloudlistform3u8(monthmorningstr,5);
                }
            }

            this.dayaternoonarr = initcloudlistform3u8(dayafterstr,2);
            this.weekaternoonarr =  initcloudlistform3u8(weekafterstr,4);
            this.monthaternoonarr = initcloudlistform3u8(monthafterstr,6);

            AllCloudList.clear();
            alarmEventList.clear();
            motionList.clear();
            humanDetectList.clear();
            carDetectList.clear();
            petDetectList.clear();

            refreshRulerandplayrecordfile(is);
        }


    }

    /**
     * One byte per day of the loaded month, indexed by day - 1; a 1 means the day has recordings.
     * At 32 bytes, any day number up to 31 stays in range.
     */
    private byte[] flag = new byte[32];

    @Override
    public void refreshcloudrecordMonthFlag(byte[] day_flag) {
    }

    /**
     * Returns the month's flags from the storage manager. When there is no manager or no answer,
     * it returns a new 32-byte array of zeros, so flag[day - 1] stays in range and every day reads
     * as empty.
     */
    private byte[] fetchMonthFlag(int year, int month) {
        byte[] f = deviceBean.obsManager == null ? null
                : deviceBean.obsManager.getcloudmonthflagByDid(deviceBean.did, year, month);
        return f != null ? f : new byte[32];
    }

    /**
     * Runs on a worker thread. The manager returns six playlist texts in channel order, with
     * indexes 0 to 5 mapping to channels 1 to 6. An empty result leaves every list as it was.
     */
    private void getlocalCloudlistforday(){

        Log.i("aaaaa", "switch day start");

        ArrayList<String> temparr = deviceBean.obsManager.getcloudlistwithyear(DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate),DateUtils.getDay(queryDate));

        Log.i("aaaaa", "switch day start2");

        if(!temparr.isEmpty()) {

            Log.i("aaaaa", "switch day start3");

            int record_days;

            if(deviceBean.bucketName.contains(CloudStorageClient.BUCKET_MONTH_DAY))
            {
                record_days = 30;
            }else if(deviceBean.bucketName.contains(CloudStorageClient.BUCKET_SEVEN_DAY))
            {
                record_days = 7;
            }else{
                record_days = 3;
            }


            String cur_day = DateUtils.getCurrentDay();

            int day = DateUtils.getDay(queryDate);

            if(DateUtils.getYear(cur_day)==DateUtils.getYear(queryDate)&&DateUtils.getMonth(cur_day)==DateUtils.getMonth(queryDate))
            {
                if(DateUtils.getDay(cur_day)-day<record_days) {

                    this.daymorningarr = initcloudlistform3u8(temparr.get(0),1);
                    this.weekmorningarr =  initcloudlistform3u8(temparr.get(2),3);
                    this.monthmorningarr =  initcloudlistform3u8(temparr.get(4),5);

                }

            }else
            {
                // Earlier month: the count of that month's last days still kept. With 7 days and
                // today the 3rd this is 4. If getuniqueMonthDays returns 31, only days 28 to 31
                // pass.
                int lastMonth_validDay = (record_days - DateUtils.getDay(cur_day));

                if(day>DateUtils.getuniqueMonthDays(queryDate)-lastMonth_validDay) {
                    this.daymorningarr = initcloudlistform3u8(temparr.get(0),1);
                    this.weekmorningarr =  initcloudlistform3u8(temparr.get(2),3);
                    this.monthmorningarr =  initcloudlistform3u8(temparr.get(4),5);
                }
            }

            // Afternoon playlists are parsed without the retention check.
            this.dayaternoonarr = initcloudlistform3u8(temparr.get(1),2);
            this.weekaternoonarr =  initcloudlistform3u8(temparr.get(3),4);
            this.monthaternoonarr = initcloudlistform3u8(temparr.get(5),6);



            refreshRulerandplayrecordfile(true);
        }

    }

    /**
     * Signs a playlist URL for each channel that has segments, merges all six lists into
     * AllCloudList, splits alarm segments by type and sorts every list. It may run on a worker
     * thread, so the ruler, list and empty-day updates go through runOnUiThread.
     */
    private void refreshRulerandplayrecordfile(boolean is){

        Log.i("aaaa", "daymorningAvUrl createV2PreSignedURL start");

        int year = DateUtils.getYear(queryDate);
        int month = DateUtils.getMonth(queryDate);
        int day = DateUtils.getDay(queryDate);

        if(daymorningarr.size()>0) {
            String bucketName = CloudStorageClient.BUCKET_THREE_DAY;
            // The object key is built from the device id, the user id, year and month, the day,
            // the half-day folder 00 or 12, and the playlist file for that half.
            String objectKey = String.format("%s/%s/%d%02d/%02d/00/PLAY000000.m3u8",deviceBean.did,Util.user_id,year,month,day);

            daymorningAvUrl = deviceBean.obsManager.signedUrl(bucketName, objectKey);
        }

        if(dayaternoonarr.size()>0) {
            String bucketName = CloudStorageClient.BUCKET_THREE_DAY;
            String objectKey = String.format("%s/%s/%d%02d/%02d/12/PLAY120000.m3u8",deviceBean.did,Util.user_id,year,month,day);
            dayafternoonAvUrl  = deviceBean.obsManager.signedUrl(bucketName, objectKey);
        }

        if(weekmorningarr.size()>0) {
            String bucketName = CloudStorageClient.BUCKET_SEVEN_DAY;
            String objectKey = String.format("%s/%s/%d%02d/%02d/00/PLAY000000.m3u8",deviceBean.did,Util.user_id,year,month,day);
            weekmorningAvUrl = deviceBean.obsManager.signedUrl(bucketName, objectKey);
        }

        if(weekaternoonarr.size()>0) {
            String bucketName = CloudStorageClient.BUCKET_SEVEN_DAY;
            String objectKey = String.format("%s/%s/%d%02d/%02d/12/PLAY120000.m3u8",deviceBean.did,Util.user_id,year,month,day);
            weekafternoonAvUrl = deviceBean.obsManager.signedUrl(bucketName, objectKey);
        }

        if(monthmorningarr.size()>0) {
            String bucketName = CloudStorageClient.BUCKET_MONTH_DAY;
            String objectKey = String.format("%s/%s/%d%02d/%02d/00/PLAY000000.m3u8",deviceBean.did,Util.user_id,year,month,day);
            monthmorningAvUrl = deviceBean.obsManager.signedUrl(bucketName, objectKey);
        }

        if(monthaternoonarr.size()>0) {
            String bucketName = CloudStorageClient.BUCKET_MONTH_DAY;
            String objectKey = String.format("%s/%s/%d%02d/%02d/12/PLAY120000.m3u8",deviceBean.did,Util.user_id,year,month,day);
            monthafternoonAvUrl = deviceBean.obsManager.signedUrl(bucketName, objectKey);
        }

        if(BuildConfig.DEBUG) {
            Log.i("aaaaa", "daymorningAvUrl:" + daymorningAvUrl);
            Log.i("aaaaa", "dayafternoonAvUrl:" + dayafternoonAvUrl);
            Log.i("aaaaa", "weekmorningAvUrl:" + weekmorningAvUrl);
            Log.i("aaaaa", "weekafternoonAvUrl:" + weekafternoonAvUrl);
            Log.i("aaaaa", "monthmorningAvUrl:" + monthmorningAvUrl);
            Log.i("aaaaa", "monthafternoonAvUrl:" + monthafternoonAvUrl);
        }

        // Appends to AllCloudList without clearing it; the callers empty it first.
        if(daymorningarr.size()>0) AllCloudList.addAll(daymorningarr);
        Log.i("aaaaa", "refreshcloudlist 22222 AllCloudList size:"+AllCloudList.size());
        if(dayaternoonarr.size()>0) AllCloudList.addAll(dayaternoonarr);
        if(weekmorningarr.size()>0) AllCloudList.addAll(weekmorningarr);
        if(weekaternoonarr.size()>0) AllCloudList.addAll(weekaternoonarr);
        if(monthmorningarr.size()>0) AllCloudList.addAll(monthmorningarr);
        if(monthaternoonarr.size()>0) AllCloudList.addAll(monthaternoonarr);

        if(!AllCloudList.isEmpty()){
            // Only types 1 to 5 go into alarm lists, with motion taking both 1 and 4. Type 0
            // matches no case and is skipped.
            for (SAvEvent event : AllCloudList) {
                switch (event.event) {
                    case MOTION_TYPE_OLD:
                    case MOTION_TYPE:

                        motionList.add( event);

                        alarmEventList.add( event);

                        break;
                    case HUMAN_TYPE:

                        humanDetectList.add( event);

                        alarmEventList.add( event);
                        break;
                    case CAR_TYPE:

                        carDetectList.add( event);

                        alarmEventList.add( event);
                        break;
                    case PET_TYPE :
                        petDetectList.add( event);

                        alarmEventList.add( event);
                        break;
                }
            }
        }

        // The merged list runs oldest first, for stepping and for the ruler; the alarm lists run
        // newest first, for display.
        if(AllCloudList.size()>1)
            Collections.sort(AllCloudList, new ComparatorcloudEvent());

        if(alarmEventList.size()>1)
            Collections.sort(alarmEventList, new ComparatormesgTime());

        if(motionList.size()>1)
            Collections.sort(motionList, new ComparatormesgTime());

        if(humanDetectList.size()>1)
            Collections.sort(humanDetectList, new ComparatormesgTime());

        if(carDetectList.size()>1)
            Collections.sort(carDetectList, new ComparatormesgTime());

        if(petDetectList.size()>1)
            Collections.sort(petDetectList, new ComparatormesgTime());

        Log.i("aaaaa", "refreshcloudlist 3333333");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (AllCloudList.size()>0) {//当天有录像文件

                    if(is){
                        initRuleData();
                    }else {
                        ispause = true;
                        initRuleData();
                        ispause = false;
                    }

                    refreshEventList(0);



                } else {
                    // With no segments, the loading dialog closes, the ruler and clock reset to 0,
                    // and the no-recording overlay shows.
                    if(progress_dialog!=null&&progress_dialog.isShowing()){
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }

                    initRuleData();
                    tv_time.setText(TimeRuleView.formatTimeHHmmss(0));
                    trvTime.setCurrentTime(0);

                    showMesg(CloudPlaybackActivity.this, getString(R.string.live_day_no_record));
                    loadAnni(1);
                    isreadyplayrecord = false;
                    iv_record_play.setImageResource(R.mipmap.live_record_pause);
                }
                Log.i("aaaaa", "refreshcloudlist 4444444");
            }
        });


    }

    /**
     * Turns one playlist text into segments for one channel. The text is split on newlines, and a
     * text of five lines or fewer gives an empty list. Each line containing ts is a segment name:
     * its first character is the event type in hex and the next six are HHmmss, while the line
     * before it carries the duration. Segment offsets inside the playlist add up one segment after
     * another.
     */
    private ArrayList initcloudlistform3u8(String m3u8, int channel){
        String[] tsarr = m3u8.split("\n");
        ArrayList<SAvEvent> temparr = new ArrayList<>(tsarr.length/2);

        Log.i("aaaaa", "initcloudlistform3u8 tsarr:"+tsarr.length+"channel:"+channel);

        if(tsarr.length>5) {


            int year = DateUtils.getYear(queryDate);
            int month = DateUtils.getMonth(queryDate);
            int day = DateUtils.getDay(queryDate);

            int isOversea = CommUtil.getValueForInt(this,"isOversea");

            String bucketName = null;
            switch (channel) {
                case 1:
                case 2:
                    bucketName =  CloudStorageClient.BUCKET_THREE_DAY;
                    break;
                case 3:
                case 4:
                    bucketName =  CloudStorageClient.BUCKET_SEVEN_DAY;
                    break;
                case 5:
                case 6:
                    bucketName =  CloudStorageClient.BUCKET_MONTH_DAY;
                    break;
            }

            // Odd channels read the 00 folder and even channels the 12 folder, matching the
            // playlist keys in refreshRulerandplayrecordfile.
            String timeFolder = (channel & 1) == 1 ? "00":"12";

            String datePrefix = String.format("%d%02d/%02d/%s/", year, month, day,timeFolder);
            String objectPrefix =DID+"/"+Util.user_id+"/" + datePrefix;
            // Plain thumbnail URL prefix, used when the isOversea preference is 0. Otherwise each
            // thumbnail gets a signed URL from the manager.
            String thumbPathPrefix = "http://" + bucketName + ".obs.cn-south-1.myhuaweicloud.com/" + deviceBean.did + "/" + Util.user_id + "/" + datePrefix;

            for (int i=0;i<tsarr.length;i++)
            {
                String keyStr = tsarr[i];

                if(keyStr.contains("ts")) {

                    // A name starting with 2093015 gives type 2 and the time 09:30:15, which is 9
                    // * 3600 + 30 * 60 + 15 = 34215 seconds.
                    int eventType = Integer.parseInt(keyStr.substring(0, 1),16);
                    String hh = keyStr.substring(1, 3);
                    String mm = keyStr.substring(3, 5);
                    String ss = keyStr.substring(5, 7);

                    int sec = Integer.parseInt(hh) * 60 * 60 + Integer.parseInt(mm) * 60 + Integer.parseInt(ss);

                    // Keeps only segments in the channel's half of the day. Odd channels need sec
                    // below 43200 and even channels 43200 or more, so 12:00:00 belongs to the
                    // afternoon.
                    if(((channel & 1) == 1)!=(sec<43200)) continue;


                    if (eventType > 5)
                        continue;

                    SAvEvent event = new SAvEvent(channel,eventType, sec, 10, 0);
                    temparr.add( event);

                    try {
                        if(temparr.size()>1) {
                            SAvEvent tempevent = temparr.get(temparr.size() - 2);
                            // The whole seconds from char 8 of the preceding line are read as the
                            // duration. In "#EXTINF:10.000," that gives "10", and "#EXTINF:8.000,"
                            // gives "8". When that does not parse, or when there is no preceding
                            // line, the catch keeps the constructor values.
                            event.duration = Integer.parseInt(tsarr[i-1].substring(8).split("[.,]")[0].trim());
                            // playtime is where the segment starts inside the playlist: the
                            // previous start plus the previous duration. With durations 10, 8 and
                            // 10, the starts are 0, 10 and 18.
                            event.playtime = tempevent.playtime + tempevent.duration;
                        }else {
                            event.duration = Integer.parseInt(tsarr[i-1].substring(8).split("[.,]")[0].trim());
                            event.playtime = 0;
                        }
                    } catch (Exception e) {
                        // 时长行格式不符时保留默认值
                    }


                    // Only alarm segments get a time label and a thumbnail URL.
                    if(eventType!=0){
                        event.filename = hh+":"+mm+":"+ss;
                        String s;
                        if(isOversea==0){
                            s = thumbPathPrefix + keyStr;
                        }else {
                            s = deviceBean.obsManager.signedUrlForTs(bucketName, objectPrefix+ keyStr);
                        }

                        event.thumbpath = s;
                    }

                }

            }
        }

        return temparr;
    }

    /**
     * Loads the playlist for curevent's channel and starts at curevent's offset. If that channel
     * has no URL, it returns before touching the player, so the player keeps whatever it had.
     */
    private void createAVPlay(){

        String playurl;
        switch (curevent.channel) {
            case 1:
                playurl = daymorningAvUrl;
                break;
            case 2:
                playurl = dayafternoonAvUrl;
                break;
            case 3:
                playurl = weekmorningAvUrl;
                break;
            case 4:
                playurl = weekafternoonAvUrl;
                break;
            case 5:
                playurl = monthmorningAvUrl;
                break;
            case 6:
                playurl = monthafternoonAvUrl;
                break;
            default:
                playurl = "";
                break;
        }

        if(BuildConfig.DEBUG) {
            Log.i("aaaaa", "playAvUrl:" + playurl);
        }

        if(playurl==null||playurl.isEmpty())
            return;

        // Recorded before loading so that later targets in the same channel seek instead of
        // reloading.
        current_play_channel = curevent.channel;

        int index = 0;
        switch (curevent.channel) {
            case 1://三天上午
                index = daymorningarr.indexOf(curevent);
                break;
            case 2://三天下午
                index = dayaternoonarr.indexOf(curevent);
                break;
            case 3://周上午
                index = weekmorningarr.indexOf(curevent);
                break;
            case 4://周下午
                index = weekaternoonarr.indexOf(curevent);
                break;
            case 5://月上午
                index = monthmorningarr.indexOf(curevent);
                break;
            case 6://月下午
                index = monthaternoonarr.indexOf(curevent);
                break;
        }

        Log.i("aaaaa", "AllCloudList.size:" + AllCloudList.size()+"--playindex:"+index + "--playtime:" + curevent.playtime+ "moveindex:" + curevent.moveindex);

        // Offset in milliseconds: with playtime 120 and moveindex 5, the player starts at 125 000.
        seek_time = (curevent.playtime + curevent.moveindex) * 1000;


        // 创建 MediaItem 并配置直播属性
        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(playurl)
                .setLiveConfiguration(
                        new MediaItem.LiveConfiguration.Builder()
                                .setTargetOffsetMs(1000) // 目标偏移 1 秒
                                .build()
                )
                .build();

        // The seek follows prepare on the same media item, so playback begins at seek_time rather
        // than at 0.
        player.setMediaItem(mediaItem);
        player.prepare();
        player.seekTo(seek_time);
        player.play();
    }

    /**
     * Type 1 empties all alarm lists first and is used when the day changes; type 0 only
     * re-renders. showtype picks the visible list, and when that list is empty the empty view
     * shows instead.
     */
    private void refreshEventList(int type){
        if(type==1){
            alarmEventList.clear();
            motionList.clear();
            humanDetectList.clear();
            carDetectList.clear();
            petDetectList.clear();

        }

        switch (showtype){
            case 0://报警
                if(alarmEventList.isEmpty()) {
                    ll_have_no_record.setVisibility(View.VISIBLE);
                    recyclerView_event.setVisibility(View.GONE);
                }else {
                    ll_have_no_record.setVisibility(View.GONE);
                    recyclerView_event.setVisibility(View.VISIBLE);
                }
                notifyAdapter(alarmEventList);

                break;
            case 1://移动侦测
                if(motionList.isEmpty()) {
                    ll_have_no_record.setVisibility(View.VISIBLE);
                    recyclerView_event.setVisibility(View.GONE);
                }else {
                    ll_have_no_record.setVisibility(View.GONE);
                    recyclerView_event.setVisibility(View.VISIBLE);
                }
                notifyAdapter(motionList);
                break;
            case 2://人形侦测
                if(humanDetectList.isEmpty()) {
                    ll_have_no_record.setVisibility(View.VISIBLE);
                    recyclerView_event.setVisibility(View.GONE);
                }else {
                    ll_have_no_record.setVisibility(View.GONE);
                    recyclerView_event.setVisibility(View.VISIBLE);
                }
                notifyAdapter(humanDetectList);
                break;
            case 3://车辆侦测
                if(carDetectList.isEmpty()) {
                    ll_have_no_record.setVisibility(View.VISIBLE);
                    recyclerView_event.setVisibility(View.GONE);
                }else {
                    ll_have_no_record.setVisibility(View.GONE);
                    recyclerView_event.setVisibility(View.VISIBLE);
                }
                notifyAdapter(carDetectList);
                break;
            case 4://宠物侦测
                if (petDetectList.isEmpty()) {
                    ll_have_no_record.setVisibility(View.VISIBLE);
                    recyclerView_event.setVisibility(View.GONE);
                } else {
                    ll_have_no_record.setVisibility(View.GONE);
                    recyclerView_event.setVisibility(View.VISIBLE);
                }
                notifyAdapter(petDetectList);
                break;
        }
    }



    /**
     * A tap on an event list row only reports an error when offline. If the row's channel is
     * already loaded, the player seeks to the segment's start; otherwise the playlist is reloaded.
     * In both cases the row is highlighted and the clock and ruler jump to the segment's start.
     */
    @Override
    public void onEventItemClick(SAvEvent mSAvEvent, int position) {

        if(CommUtil.isNetworkAvailable(this)) {
            if (current_play_channel == mSAvEvent.channel) {//在同一个文件中移动
                curevent = mSAvEvent;
                curevent.moveindex = 0;

                ispause = false;
                isreadyplayrecord = true;
                iv_record_play.setImageResource(R.mipmap.live_record_play);
                player.seekTo((curevent.playtime + curevent.moveindex) * 1000L);
                player.play();
                Log.i("aaaaa", "===拖动播放===");
            } else {
                Log.i("aaaaa", "===切换文件===");
                curevent = mSAvEvent;
                curevent.moveindex = 0;

                if (player != null) {
                    player.stop();
                    player.clearMediaItems();
                }

                if (progress_dialog == null) {
                    progress_dialog = new ProgressDialogMesg(CloudPlaybackActivity.this, getString(R.string.dialog_loading), false, 30);
                    progress_dialog.show();
                }
                Log.i("aaaaa", "切换文件时间:" + curevent.secindex + "--movetime:" + curevent.moveindex + "--channel:" + curevent.channel+"--playtime:"+curevent.playtime);

                createAVPlay();
            }

            adapter.startPlayingAnimation(position);

            tv_time.setText(TimeRuleView.formatTimeHHmmss(curevent.secindex));
            trvTime.setCurrentTime(curevent.secindex);

        }else {
            showMesg(this, getString(R.string.net_work_err));
        }

    }

    /**
     * An empty list only redraws the adapter. A non-empty list is handed over together with the
     * device, the preference flag and queryDate.
     */
    public void notifyAdapter(ArrayList<SAvEvent> ls){

        if(adapter!=null) {

            if(ls==null||ls.isEmpty()){

                adapter.notifyDataSetChanged();
            }else {

                int flag = Util.getValueForInt(this,deviceBean.did+ "_265cloudvideoflag");
                adapter.notifyList(ls,deviceBean,flag==1?true:false,queryDate);
            }
        }

        Log.i("aaaa","P2PLIST notifyAdapter:"+adapter);
    }
    /**
     * Finds curevent's row in the visible list, highlights it (or only clears the highlight when
     * isStart is false) and scrolls to it. A segment that is not in that list changes nothing.
     */
    private void refreshEventListPlayStatus(boolean isStart) {
        if (curevent == null) return; // 没有当前播放事件则不处理

        int index = 0;

        switch (showtype) {
            case 0:
                index = alarmEventList.indexOf(curevent);
                break;
            case 1:
                index = motionList.indexOf(curevent);
                break;
            case 2:
                index = humanDetectList.indexOf(curevent);
                break;
            case 3:
                index = carDetectList.indexOf(curevent);
                break;
            case 4:
                index = petDetectList.indexOf(curevent);
                break;
        }

        if (index < 0) return;

        if (isStart) {
            adapter.startPlayingAnimation(index);
        } else {
            adapter.stopPlayingAnimation();
        }

        recyclerView_event.scrollToPosition(index);
    }
    /**
     * Wired headset plugs and Bluetooth headset state changes re-sync the audio route, but only
     * while sound is on.
     */
    BroadcastReceiver headsetreceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action))
                    || Intent.ACTION_HEADSET_PLUG.equals(action)) {

                if(iv_listen!= null&&"1".equals(String.valueOf(iv_listen.getTag()))) {
                    syncPlaybackAudioRoute();
                }

            }
        }
    };

    /**
     * Drops any communication route, through clearCommunicationDevice on API 31 and above, or on
     * older systems by stopping Bluetooth SCO and turning off SCO and the speakerphone.
     * AudioRouteManager then restores the system audio state.
     */
    private void syncPlaybackAudioRoute() {
        AudioManager audioManager =
                (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            audioManager.clearCommunicationDevice();
        } else {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            audioManager.setSpeakerphoneOn(false);
        }

        AudioRouteManager.getInstance(this).restoreSystemAudio();
    }

    /**
     * Runs the same steps as syncPlaybackAudioRoute. It is called when sound is turned off and in
     * onStop.
     */
    private void releasePlaybackAudioRoute() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            audioManager.clearCommunicationDevice();
        } else {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            audioManager.setSpeakerphoneOn(false);
        }

        AudioRouteManager.getInstance(this).restoreSystemAudio();
    }

    /**
     * The same receiver is registered with two filters. The single unregisterReceiver call in
     * onDestroy removes both registrations.
     */
    private void registerHeadsetPlugReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        //设置监听广播的类型，有线耳机插入时触发的广播
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        IntentFilter intentFilter1 = new IntentFilter();
        // 设置蓝牙状态变化广播
        intentFilter1.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(headsetreceiver, intentFilter);
        registerReceiver(headsetreceiver, intentFilter1);
        headsetReceiverRegistered = true;
    }

    private void unregisterReceiver(){
        if (headsetReceiverRegistered) {
            unregisterReceiver(headsetreceiver);
            headsetReceiverRegistered = false;
        }
    }


    /**
     * Orders by secindex descending, newest first; used to sort the alarm lists.
     */
    private class ComparatormesgTime implements Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {

            SAvEvent bean1 = (SAvEvent) arg0;
            SAvEvent bean2 = (SAvEvent) arg1;

            if (bean1.secindex > bean2.secindex) {
                return -1;
            }
            return bean1.secindex < bean2.secindex ? 1 : 0;
        }

    }

    /**
     * Orders by secindex ascending; used to sort AllCloudList. The two fields only hold the last
     * pair compared.
     */
    public class ComparatorcloudEvent implements Comparator {

        SAvEvent bean1 = null;
        SAvEvent bean2 = null;

        @Override
        public int compare(Object arg0, Object arg1) {
            bean1 = (SAvEvent) arg0;
            bean2 = (SAvEvent) arg1;

            if(bean1.secindex < bean2.secindex){
                return -1;
            }

            return bean1.secindex > bean2.secindex ? 1 : 0;

        }

    }

    /**
     * Orders events by utctime, newest first, converting both values to milliseconds through
     * STimeDay on every comparison.
     */
    public class ComparatorEvent implements Comparator {

        SAvEvent bean1 = null;
        SAvEvent bean2 = null;

        IoCmd.STimeDay sTimeDay1 = null;
        IoCmd.STimeDay sTimeDay2 = null;

        @Override
        public int compare(Object arg0, Object arg1) {
            bean1 = (SAvEvent) arg0;
            bean2 = (SAvEvent) arg1;

            sTimeDay1 = new IoCmd.STimeDay(bean1.utctime);
            sTimeDay2 = new IoCmd.STimeDay(bean2.utctime);

            if(sTimeDay1.getTimeInMillis() > sTimeDay2.getTimeInMillis()){
                return -1;
            }

            return sTimeDay1.getTimeInMillis() < sTimeDay2.getTimeInMillis() ? 1 : 0;
        }

    }
}

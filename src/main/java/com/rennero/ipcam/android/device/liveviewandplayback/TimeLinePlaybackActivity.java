/*
 * Plays back one device's recorded clips for a chosen day on a scrollable 24-hour ruler, alongside
 * an event list filtered by detection type. The day's clips are found in two steps. A month
 * request (command 1287) returns per-day recording flags, and a day request (792) returns the clip
 * records that fill the shared lists; both replies reach onCmdIn and are handled on the
 * main-looper handler. Ruler drops, list taps, the day buttons and the date picker all set
 * curevent and its offset moveindex, then call startPlay, pausePlay or stopPlay, which send 794
 * control commands whose 795 replies update the play state. Connection and login replies keep the
 * device's online code current, and checkHostState blocks requests while that code is not 2. While
 * listening is on, playback audio follows wired or Bluetooth outputs as they come and go.
 */
package com.rennero.ipcam.android.device.liveviewandplayback;

import android.Manifest;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.freeman.ipcam.lib.control.Base_P2P_Api;
import com.freeman.ipcam.lib.control.CMD_Head;
import com.freeman.ipcam.lib.control.DeviceInfo;
import com.freeman.ipcam.lib.control.IpCamInterFace;
import com.freeman.ipcam.lib.control.IpCamManager;
import com.freeman.ipcam.lib.control.LanSearchData;
import com.freeman.ipcam.lib.control.P2p_Action_Response;
import com.freeman.ipcam.lib.control.Ret_Cmd;
import com.freeman.ipcam.lib.intface.RealLiveInfoInterface;
import com.freeman.ipcam.lib.view.CameraOpenGLView.OpenGLCameraInfterface;
import com.freeman.ipcam.lib.view.CameraOpenGLView.TextureCameraView;
import com.jarvislau.destureviewbinder.GestureViewBinder;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogInputSomethingMesg;
import com.rennero.ipcam.android.adapters_new.DialogMesg;
import com.rennero.ipcam.android.adapters_new.DialogSingleButtonMesg;
import com.rennero.ipcam.android.adapters_new.EventList00Adapter;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.adapters_new.SensorPopWinAdapter;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.cloudstorage.CloudStorageActivity;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DataTransUtil;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.PermissionUtils;
import com.rennero.ipcam.android.commutil.ScreenUtils;
import com.rennero.ipcam.android.commutil.TransformUtils;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.mains.SplashScreenActivity;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.rennero.ipcam.android.p2p_cmd.IoCmd.SAvEvent;
import com.rennero.ipcam.android.p2p_cmd.IoCmd.STimeDay;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;
import com.tutk.IOTC.Packet;
import com.zjun.widget.TimeRuleView;
import com.zjun.widget.TimeRuleView.TimePart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

/**
 * Serves as the P2P callback target (IpCamInterFace), the video view's callback target and the
 * event list's click listener, so device replies and user actions all land in this one object and
 * share its fields; nothing here is synchronized, and the code keeps shared state on the main
 * thread by posting through runOnUiThread or the main-looper handler.
 */
public class TimeLinePlaybackActivity extends AppCompatActivity implements IpCamInterFace, View.OnClickListener, OpenGLCameraInfterface, RealLiveInfoInterface, View.OnTouchListener, GestureDetector.OnGestureListener, EventList00Adapter.IPlaybackEventListener {

    /**
     * Static marker set to 1 in onCreate and back to 0 in onDestroy, so other classes can read
     * whether this screen is alive.
     */
    public static int isstart = 0;
    /**
     * Message code posted by onShowVideo; the handler tests it before reading any bundle, so it
     * must differ from every command id the handler switches on (16, 793, 795 and 1288).
     */
    private final int VIDEO_DECORD_START = 1;
    /**
     * Request code that onRequestPermissionsResult matches for the Bluetooth connect permission
     * result.
     */
    private final static int REQUEST_CODE_BLUETOOTH = 100;
    private ProgressDialogMesg progress_dialog = null;
    private AudioManager mAudioManager = null;
    /**
     * Set when the headset receiver is registered and cleared on unregister, so unregisterReceiver
     * never unregisters twice, which the platform would reject.
     */
    private boolean headsetReceiverRegistered = false;
    private boolean audioDeviceCallbackRegistered = false;
    /**
     * Re-routes playback audio whenever an output device appears or disappears, but only while
     * listening is on and the camera manager exists, so a headset plugged in mid-playback takes
     * over the sound.
     */
    private final AudioDeviceCallback playbackAudioDeviceCallback = new AudioDeviceCallback() {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            if (null != m_IpCamManager && islisten) {
                syncPlaybackAudioRoute();
            }
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            if (null != m_IpCamManager && islisten) {
                syncPlaybackAudioRoute();
            }
        }
    };
    /**
     * Cleared by onDecodFail; once false, the speed buttons only show a message and no longer send
     * a rate.
     */
    private boolean issupport_speed_play = true;
    /**
     * Ruler zoom level, starting at 2. Zoom in lowers it and disables itself at 0; zoom out raises
     * it and disables itself at 3, so the level stays within 0 to 3.
     */
    private int mPerTextCountIndex = 2;
    /**
     * Whether the overlay menus are shown; singletap flips it, and updateUIByOrientation resets it
     * to true because it makes the menus visible again.
     */
    private boolean flg_show_menu_title = true;
    private int CODECID_A_G711_A = 82;
    private String DID;
    /**
     * Current pinch zoom of the video. 1.00001f is the unzoomed value the code compares against.
     * It is reset to that value by orientation changes and by the pause runnable.
     */
    private float srcollsize = 1.00001f;
    /**
     * Connection mode read from the library when the screen opens and again after each successful
     * connect.
     */
    private int CONN_MODE = -1;
    private int flg_audio_video = IoCmd.ENUM_STREAM_TYPE.SIO_TYPE_VIDEO.getValue();
    private GestureDetector detector = new GestureDetector(this);
    private int screenWidth = 0;
    private int screenHeight = 0;
    private IpCamManager m_IpCamManager = null;
    /**
     * Written only by updateUIByOrientation. back(), singletap and the size calculations read it
     * to choose landscape or portrait behavior.
     */
    private int now_orientation = Configuration.ORIENTATION_PORTRAIT; // 记录当前屏幕方向
    private int currentQuality = 2;
    /**
     * Set in onStop and cleared in onResume; while set, onConfigurationChanged leaves the layout
     * alone.
     */
    private boolean isbackground = false;
    /**
     * Set once by back(). It makes a second back do nothing and makes onPause skip its pause. It
     * also makes stopPlay close the library's video and audio, and sends a snapshot to the
     * thumbnail path instead of the gallery path.
     */
    private boolean isback = false;
    /**
     * True when the screen was opened from a push message; such a launch may connect the device
     * itself and logs in with the shorter login request.
     */
    private boolean ispush = false;
    /**
     * Per-day recording flags of the queried month, one byte per day, copied from the 1288 reply
     * and passed to the date picker.
     */
    private byte[] flag = new byte[32];
    /**
     * With searchhour 24 and searchpageindex 1, the day query spans exactly one calendar day; see
     * getRecodeListforday for the arithmetic.
     */
    private int searchhour = 24;
    private int searchpageindex = 0;
    /**
     * Position of the clip that just ended, used to pick the next newer clip at index - 1.
     */
    private int eventindex = 0;
    /**
     * When true, onShowTimeScale ignores progress, so the ruler stops following the stream.
     * stopPlay, drags and the stop paths set it; the 795 start reply and a resume click clear it.
     */
    private boolean ispause = true;
    private boolean ispreornext = false;
    /**
     * The selected clip. Its moveindex is the playback offset in seconds from the clip's start,
     * and every play command uses this clip.
     */
    private SAvEvent curevent = null;
    /**
     * Set by the first progress callback after playback begins, so it means frames are arriving.
     * Every stop path clears it, and onPause, drags and day changes check it before stopping.
     */
    private boolean isreadyplayrecord = false;
    /**
     * Set before leaving for the date picker (or by the pause paths); onResume reads it to resume
     * or restart curevent and then clears it.
     */
    private boolean isfromselectdate = false;
    /**
     * Set before opening the file list. stopPlay then also closes the library stream, and onResume
     * restarts curevent.
     */
    private boolean isfromfilelist = false;
    private String hostName;
    private boolean isshowadview = true;
    /**
     * Listening starts on, matching the listen icons that initView selects.
     */
    private boolean islisten = true;
    /**
     * Set when the Bluetooth connect permission is refused; the refusal is also stored under
     * reject_bluetooth.
     */
    private boolean is_reject_bluetooth = false;
    public String queryDate;
    private int recode_time = 0;//录音时长
    private StringBuffer time_str = new StringBuffer();
    private boolean isend = false;//录像是否已经播放完毕
    /**
     * Replaced by height / width of the decoded frames in onShowVideo; the starting 0.5625 equals
     * 9/16.
     */
    private double window_size_ratio = 0.5625;//视频高宽比
    /**
     * Ruler position, in seconds of the day, where playback last started or where the last drop
     * found no clip. onTimeChangeEnd compares a drop with it to choose the search direction, and
     * the play button refuses to play unless it lies inside curevent.
     */
    private int lasttimescale;
    private View in_title;
    private Toolbar toolbar;
    private TextView tv_toolbar_title;
    private View ll_time_select;
    RelativeLayout rl_rootview;
    private TextView tv_time_select;
    private ImageView iv_pre_day;
    private ImageView iv_next_day;
    RelativeLayout rl_menu_top;
    private RelativeLayout rl_gl_anni;

    private ImageView iv_snapshot;
    private ImageView iv_snapshot2;

    private ImageView iv_listen;
    private ImageView iv_listen2;

    private ImageView iv_speed;
    private ImageView iv_speed2;

    private ImageView iv_live_full;
    private ImageView iv_recode_point;
    private TimeRuleView trvTime;
    private TextView tv_time;
    private ImageView iv_record_play;

    private TextView tv_speed;
    private RelativeLayout glCameraViewBG;
    private TextureCameraView glCameraView;
    private GifImageView iv_anni;
    private TextView tv_loading;
    private LinearLayout ll_recode_time;
    private TextView tv_recode_time;
    private RelativeLayout rl_playback_span;
    private LinearLayout ll_menu_type;
    private LinearLayout ll_have_no_record;
    private ImageButton ibtn_left;
    private TextView tv_onlines;
    private LinearLayout ll_menu_tool;
    private LinearLayout ll_menu_tool_vertical;
    private ImageButton iv_filelist;
    private TextView tv_type;
    private RecyclerView recyclerView_event;
    private EventList00Adapter adapter;
    /**
     * The device being played, looked up from HostFragment's list by DID; its online code (0
     * offline, 1 connecting, 2 online, 3 wrong password, 5 connection limit) gates every command.
     */
    private deviceBean deviceBean;
    // 事件
    View view;
    private ImageView iv_event_motion;
    private ImageView iv_event_human;
    private ImageView iv_event_car;
    private ImageView iv_event_pet;

    private GestureViewBinder gestureViewBinder;
    private TextView tv_scale;
    private PopupWindow popupWindow;
    private RecyclerView rv_popwin_list;
    private SensorPopWinAdapter sensorPopWinAdapter;
    /**
     * 放大或缩小
     */
    private ImageButton iv_zoom_in;
    private ImageButton iv_zoom_out;
    private LinearLayout ll_debug_info;
    private TextView tv_debug_status;
    private TextView tv_debug_error;
    private TextView tv_debug_mode;
    private TextView tv_debug_dev_ip;
    private TextView tv_debug_dev_port;
    private TextView tv_debug_app_ip;
    private TextView tv_debug_app_port;

    RelativeLayout rl_ruler;
    /**
     * End of the queried day (23:59:59), the anchor from which the day query window is computed.
     */
    private Calendar beginTime;

    private int videoWidth;
    private int videoHeight;

    /**
     * Event codes as they appear in SAvEvent.event. Both 1 and 4 count as motion, and pet is 5.
     */
    private static final int ALL_ALARM_TYPE = 0;
    private static final int MOTION_TYPE = 1;
    private static final int HUMAN_TYPE = 2;
    private static final int CAR_TYPE = 3;
    private static final int PET_TYPE = 5;
    private static final int MOTION_TYPE_OLD = 4;
    /**
     * After the 793 handler sorts it with ComparatorEvent, the order is newest first, so index 0
     * is the latest clip of the day. The ruler and the end-of-clip logic depend on that order.
     */
    private ArrayList<SAvEvent> list = new ArrayList<>();//查询的原始数据,按发生的时间排序
    /**
     * The filtered lists hold the same SAvEvent objects as list. alarmEventList collects every
     * clip of the four known types, so indexOf by identity works across them.
     */
    private ArrayList<SAvEvent> alarmEventList = new ArrayList<>();//总报警列表
    private ArrayList<SAvEvent> motionList = new ArrayList<>();//移动侦测列表
    private ArrayList<SAvEvent> humanDetectList = new ArrayList<>();//人形侦测列表
    private ArrayList<SAvEvent> carDetectList = new ArrayList<>();//车辆侦测列表
    private ArrayList<SAvEvent> petDetectList = new ArrayList<>();//宠物侦测列表

    /**
     * Popup row index, not an event code: 0 all, 1 motion, 2 human, 3 car, 4 pet. That is why the
     * pet cases below test 4 while the pet event code is 5.
     */
    private int showtype = ALL_ALARM_TYPE;
    /**
     * 防止多次停止导致异常
     **/
    private boolean flg_is_disconnect_suddenly = false;

    private final static int FLING_MIN_DISTANCE = 150;
    private final static int FLING_MIN_VELOCITY = 0;

    public TimeLinePlaybackActivity() {
    }

    /**
     * Handles two request codes. REQUEST_CODE_BLUETOOTH stores the Bluetooth connect choice under
     * reject_bluetooth (0 granted, 1 refused). Code 300 is the record-audio request made from the
     * permission dialogs, and its outcome either starts listening or shows a refusal dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("aaaa", "permissions:" + permissions + "grantResults:" + grantResults);
        // grantResults runs parallel to permissions; in the audio branch grantindex advances with
        // the loop, so it picks the result that belongs to the current permission.
        int grantindex = 0;
        if (requestCode == REQUEST_CODE_BLUETOOTH) {
            for (String s : permissions) {
                if (s.equals(Manifest.permission.BLUETOOTH_CONNECT)) {
                    if (grantResults.length > 0 && grantResults[grantindex] == PackageManager.PERMISSION_GRANTED) {
                        Util.setValueForInt(this, "reject_bluetooth", 0);
                    } else {
                        is_reject_bluetooth = true;
                        Util.setValueForInt(this, "reject_bluetooth", 1);
                        IoCmd.showMesg(this, getString(R.string.live_play_audio_bluetooch_permission_reject));
                    }
                }

            }
        } else {
            for (String s : permissions) {
                if (s.equals(Manifest.permission.RECORD_AUDIO)) {
                    if (grantResults.length > 0 && grantResults[grantindex] == PackageManager.PERMISSION_GRANTED) {
                        // Posting to the main looper keeps the view updates and library calls on
                        // the UI thread.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        if (requestCode == 300) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Turns listening back on, routing first so the first audio
                                    // already goes to the current output; the null checks cover a
                                    // result that arrives after the screen lost its manager or
                                    // device.
                                    if (null != m_IpCamManager && DID != null) {
                                        islisten = true;
                                        syncPlaybackAudioRoute();
                                        m_IpCamManager.listen(DID, true);
                                        iv_listen.setSelected(true);
                                    }
                                    Log.i("aaaa", "开启音频");
                                }
                            });

                        }
                    } else {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        if (requestCode == 300) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DialogSingleButtonMesg mesg = new DialogSingleButtonMesg();
                                    mesg.showDialog(TimeLinePlaybackActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.live_audio_permission_reject).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mesg.dismissDialog();
                                        }
                                    });
                                    // Remembering the refusal makes the next permission dialog
                                    // open the app settings page instead of requesting again.
                                    Util.saveSharedPre(TimeLinePlaybackActivity.this, "app_speaker_reject", "1");
                                    Log.i("aaaa", "拒绝音频");
                                }
                            });


                        }
                    }
                }
                grantindex++;
            }
        }
    }

    /**
     * Resolves which device to show from the launching intent, builds the views and the zoom
     * gesture, then starts the month query through playBackUIShow. It finishes early when the
     * camera manager, the extras or the device entry is missing, so later methods may assume
     * deviceBean and m_IpCamManager are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timeline_playback);
        isstart = 1;
        is_reject_bluetooth = false;
        m_IpCamManager = IpCamManager.getInstance();
        Log.i("aaaa", "m_IpCamManager == null----" + (m_IpCamManager == null));
        if (m_IpCamManager == null) {
            IoCmd.showMesg(TimeLinePlaybackActivity.this, getString(R.string.init_fail));
            finish();
            return;
        }
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Starts with the library's head flag true; syncPlaybackAudioRoute later sets it false
        // whenever a wired or Bluetooth output is present.
        IpCamManager.isheadflag = true;
        // Registration has to follow the AudioManager lookup above because the device callback is
        // registered on mAudioManager.
        registerHeadsetPlugReceiver();
        // Opens locked to portrait. The lock is lifted later by the guide dialogs, onShowVideo and
        // the full-screen button.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The stored os value chooses between two intent layouts. With "8" every value is read
        // from the extras bundle; otherwise direct string and boolean extras are read first.
        if (CommUtil.getValueForString(this, "os", "").equals("8")) {
            getIntent();
            // 拿到Bundle数据
            Bundle bundlepush = getIntent().getExtras();
            // The push flag may arrive as the string "true" or as a boolean, so both forms are
            // accepted.
            ispush = "true".equals(bundlepush.getString("pushflag", ""));
            Log.i("aaaa", "bundlepush:" + bundlepush + "88888hostName:" + hostName + "DID:" + DID + "ispush:" + ispush);
            ispush = ispush || bundlepush.getBoolean("pushflag", false);
            // 如果不是推送消息进来的，要从主页获取数据
            if (ispush) {
                hostName = bundlepush.getString("devName");
                DID = bundlepush.getString("did");
                // A push can open this screen before the host list is loaded, so the list is
                // filled from the database when empty; the HostFragment.getHost call below depends
                // on it.
                if (HostFragment.mHostDatas.isEmpty()) {
                    HostFragment.mHostDatas = (ArrayList<deviceBean>) DatabaseHelper.getInstance(getApplicationContext()).getDevList(0);
                }
            } else {
                // For a normal launch the device comes under the keys _did and hostName, not did
                // and devName.
                Bundle bun = getIntent().getExtras();
                DID = bun.getString("_did");
                hostName = bun.getString("hostName");
            }
        } else {
            // 从推送消息进来
            ispush = getIntent().getBooleanExtra("pushflag", false);
            String temp = getIntent().getStringExtra("pushflag");
            if ("true".equals(temp)) {
                if (!ispush) {
                    ispush = true;
                }
            }
            hostName = getIntent().getStringExtra("devName");
            DID = getIntent().getStringExtra("did");// 拿到相关主机的DID
            Log.i("aaaa", "ininent:" + getIntent());
            // 如果不是推送消息进来的，要从主页获取数据
            if (ispush) {
                hostName = getIntent().getStringExtra("devName");
                DID = getIntent().getStringExtra("did");// 拿到相关主机的DID
                if (HostFragment.mHostDatas.isEmpty()) {
                    HostFragment.mHostDatas = (ArrayList<deviceBean>) DatabaseHelper.getInstance(TimeLinePlaybackActivity.this).getDevList(0);
                }
            } else {
                Bundle bun = getIntent().getExtras();
                // A normal launch without extras cannot name a device, so the screen closes.
                if (bun == null) {
                    finish();
                    return;
                }
                DID = bun.getString("_did");
                hostName = bun.getString("hostName");
            }
            Log.i("aaaa", "ispush =" + ispush + "--" + hostName + "--" + DID);
        }

        // Unknown DIDs send the user back to the splash screen instead of showing an empty player.
        deviceBean = HostFragment.getHost(DID);
        // 设备不存在时回到启动页
        if (deviceBean == null) {
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
            return;
        }
        Log.i("aaaa", "mHostDatas.size:" + HostFragment.mHostDatas.size() + "--deviceBean.did:" + deviceBean.did + "--DID:" + DID + "--ispush:" + ispush);
        // A device still connecting when opened from a push is connected here, with a frame size
        // derived from available memory. Its later connect status 2 in onConnect sends the login.
        if (deviceBean.online == 1 && ispush) {
            IpCamManager.getInstance().setContext(this);
            IpCamManager.getInstance().setFrameSize(this, Util.getAvailMemory(this));
            m_IpCamManager.initP2PApi(deviceBean.did);
            m_IpCamManager.setconnectmodel(deviceBean.did, 126);
            m_IpCamManager.connect(deviceBean.did, deviceBean.pw);
        }
        // Read once here and again when onConnect sees status 2.
        CONN_MODE = m_IpCamManager.getConnMode(DID);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // Must run before setIpCamInterFace and the sizing below, since it looks up glCameraView
        // and rl_gl_anni.
        initView(now_orientation);

        // 设置数据对象,用来设置对象回调
        m_IpCamManager.setIpCamInterFace(this);
        // The portrait video box is the screen width by 9/16 of it; a 1080 px wide screen gives
        // 1080 x 607 (integer division).
        glCameraView.setAutoSize(screenWidth, screenWidth * 9 / 16, false);
        /* 加载动画区域 */
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = screenWidth;
        params.height = (screenWidth * 9) / 16;
        // The loading overlay gets the same 16:9 box so it covers the video area exactly.
        rl_gl_anni.setLayoutParams(params);
        glCameraView.setScaleX(1.00001f);

        // Binds pinch zoom of glCameraView inside glCameraViewBG with full-group mode; the same
        // binding is rebuilt in onResume whenever the video view has been recreated.
        gestureViewBinder = GestureViewBinder.bind(this, glCameraViewBG, glCameraView);
        gestureViewBinder.setFullGroup(true);
        gestureViewBinder.setOnScaleListener(new GestureViewBinder.OnScaleListener() {
            @Override
            public void onScale(float scale) {
                Log.i("gestureViewBinder", "scale = " + scale);
                srcollsize = scale;
                // At exactly the unzoomed value the zoom label is hidden one second later, but
                // only if no new zoom arrived in that second.
                if (srcollsize == 1.00001f) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (srcollsize == 1.00001f) {
                                tv_scale.setVisibility(View.GONE);
                            }
                        }
                    }, 1000);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any zoom at or above the unzoomed value shows the label; a scale of
                        // 2.345 shows "2.3X".
                        if (srcollsize >= 1.00001f) {
                            tv_scale.setVisibility(View.VISIBLE);
                            tv_scale.setText(String.format("%.1f", srcollsize) + "X");
                        }
                    }
                });

            }

            @Override
            public void onOtherEvent(MotionEvent motionEvent) {
                Log.i("gestureViewBinder", "motionEvent = " + motionEvent);
                // Touches that are not pinches go to the GestureDetector, so single taps still
                // reach singletap.
                detector.onTouchEvent(motionEvent); // 复杂手势处理
            }

            @Override
            public void onSingleTapUp() {
                singletap();
            }

        });
        // Starts today's month query, or jumps to the event list for devices without ruler
        // support.
        playBackUIShow();
        // 没有录音权限时提示用户授权
        if (ActivityCompat.checkSelfPermission(TimeLinePlaybackActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
            DialogMesg mesg = new DialogMesg();
            mesg.showDialog(this, getText(R.string.dialog_hint).toString(), getText(R.string.live_audio_permission_tip).toString(), getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mesg.dismissDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After an earlier refusal the app settings page is opened instead of
                    // requesting again.
                    String app_speaker_reject = Util.getSharedPre(TimeLinePlaybackActivity.this, "app_speaker_reject");
                    // 用户拒绝过,引导到设置页面
                    if ("1".equals(app_speaker_reject)) {
                        PermissionUtils.openAppPermissionSettings(TimeLinePlaybackActivity.this);
                        mesg.dismissDialog();
                    } else {
                        ActivityCompat.requestPermissions(TimeLinePlaybackActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 300);
                        mesg.dismissDialog();
                    }
                }
            });
        }
        // Routes the system back gesture through back(), so it follows the same stop and rotate
        // rules as the toolbar arrow.
        setupBackInterceptor();

    }


    /**
     * Re-attaches this activity as the library callback. If pauseRunnable released the video view,
     * it rebuilds the view; it then restores playback interrupted by the date picker or the file
     * list and, while listening, re-routes audio.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isbackground = false;
        int orientation = this.getResources().getConfiguration().orientation;
        updateUIByOrientation(orientation);
        m_IpCamManager.setIpCamInterFace(this);
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Playback audio runs in communication mode; the mode is switched only when not already
        // active, so it is not reset on every resume.
        if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
            AudioRouteManager.getInstance(TimeLinePlaybackActivity.this).enableSpeakerCommunication();
        }
        // Cancels a pauseRunnable still waiting, so returning within 500 ms does not release the
        // GL view.
        if (pauseRunnable != null) {
            handler.removeCallbacks(pauseRunnable);
        }
        Base_P2P_Api base_p2P_api = m_IpCamManager.getP2pApi(DID);
        // Without a P2P session for the device nothing can be shown, so the screen closes.
        if (base_p2P_api == null) {
            TimeLinePlaybackActivity.this.finish();
            return;
        }
        base_p2P_api.setContext(this);
        // glCameraView is null only after pauseRunnable released it (SDK 24 and below), so the
        // view is looked up again and initialised the same way initView does.
        if (glCameraView == null) {
            Log.i("aaaa", "liveview onResume");
            glCameraView = (TextureCameraView) findViewById(R.id.glCameraView);
            rl_gl_anni.setVisibility(View.VISIBLE);
            base_p2P_api.setFrameChangeInterface(glCameraView);
            m_IpCamManager.useHardWayDecode(DID, 2);
            glCameraView.initView(base_p2P_api);
            // Devices whose DID starts with JKYA get decode mode 2, exactly as in initView.
            if (deviceBean.did.startsWith("JKYA")) {
                glCameraView.setDecodeMode(2);
            }
            glCameraView.setOpenGLCamraInterface(this);

            if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (glCameraView != null) {
                    // Landscape size uses the current frame ratio: width is screenWidth /
                    // window_size_ratio and height is screenWidth.
                    glCameraView.setAutoSize((int) (screenWidth / window_size_ratio), screenWidth, false);
                }
            } else {
                glCameraView.setAutoSize(screenWidth, (int) ((double) screenWidth * window_size_ratio), false);
            }
            glCameraView.setScaleX(1.00001f);
            gestureViewBinder = GestureViewBinder.bind(this, glCameraViewBG, glCameraView);
            gestureViewBinder.setFullGroup(true);
            gestureViewBinder.setOnScaleListener(new GestureViewBinder.OnScaleListener() {
                @Override
                public void onScale(float scale) {
                    Log.i("gestureViewBinder", "scale = " + scale);
                    srcollsize = scale;
                    if (srcollsize == 1.00001f) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (srcollsize == 1.00001f) {
                                    tv_scale.setVisibility(View.GONE);
                                }
                            }
                        }, 1000);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (srcollsize >= 1.00001f) {
                                tv_scale.setVisibility(View.VISIBLE);
                                tv_scale.setText(String.format("%.1fX", srcollsize));
                            }
                        }
                    });

                }

                @Override
                public void onOtherEvent(MotionEvent motionEvent) {
                    Log.i("gestureViewBinder", "motionEvent = " + motionEvent);
                    detector.onTouchEvent(motionEvent); // 复杂手势处理
                }

                @Override
                public void onSingleTapUp() {
                    singletap();
                }

            });
            // Back from the date picker with a clip selected. On SDK above 24, onPause only paused
            // the stream, so pausePlay sends the pause/continue command to resume it; on older SDK
            // pauseRunnable stopped it, so startPlay restarts at moveindex.
            if (isfromselectdate) {
                isfromselectdate = false;
                Log.i("aaaa", "onresume curevent111:" + curevent);
                if (curevent != null) {
                    if (!isDestroyed()) {
                        // The loading dialog is skipped when the activity is already destroyed,
                        // because a dialog cannot be shown then.
                        progress_dialog = new ProgressDialogMesg(this, getText(R.string.dialog_loading).toString(), false);
                        progress_dialog.show();
                    }
                    iv_record_play.setImageResource(R.mipmap.live_record_play);
                    ispause = false;
                    if (Build.VERSION.SDK_INT > 24) {
                        pausePlay();
                    } else {
                        startPlay();
                    }

                }
            }

            // Back from the file list: stopPlay closed the stream before leaving, so playback
            // restarts from curevent.moveindex with the listen icon restored.
            if (isfromfilelist) {
                isfromfilelist = false;
                if (curevent != null) {
                    if (islisten) {
                        iv_listen.setSelected(true);
                    }
                    startPlay();
                }
            }
            // Cleared so the next progress callback sets it again only once frames actually
            // arrive.
            isreadyplayrecord = false;
        } else {
            // The video view survived the pause, so only the frame and click callbacks are
            // reattached.
            base_p2P_api.setFrameChangeInterface(glCameraView);
            glCameraView.setOpenGLCamraInterface(this);
            if (isfromselectdate) {
                isfromselectdate = false;
                Log.i("aaaa", "onresume curevent2222:" + curevent);
                // Only an online device with a selected clip is resumed. The loading dialog waits
                // for the 795 reply, which closes it, and is created with a limit argument of 30.
                if (deviceBean.online == 2 && curevent != null) {
                    pausePlay();
                    iv_record_play.setImageResource(R.mipmap.live_record_play);
                    ispause = false;
                    progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false, 30);
                    progress_dialog.show();
                }
            }

            if (isfromfilelist) {
                isfromfilelist = false;
                if (curevent != null) {
                    if (islisten) {
                        iv_listen.setSelected(true);
                    }
                    startPlay();
                }
            }
            isreadyplayrecord = false;
        }
        // Outputs may have changed while the screen was hidden, so the route is synced again.
        if (islisten) {
            syncPlaybackAudioRoute();
        }
    }

    /**
     * Runs 500 ms after onPause on SDK 24 and below. It stops an active playback, flags it for
     * resume in onResume through isfromselectdate, and releases the GL view so onResume rebuilds
     * it.
     */
    private final Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            AudioRouteManager.getInstance(TimeLinePlaybackActivity.this).restoreSystemAudio();
            if (isreadyplayrecord && curevent != null) {
                ispause = true;
                isreadyplayrecord = false;
                iv_record_play.setImageResource(R.mipmap.live_record_pause);
                isfromselectdate = true;
                ispreornext = true;
                stopPlay();
                Log.i("aaaa", "onPause pausePlay");
            }
            if (glCameraView != null) {
                if (gestureViewBinder != null) {
                    // Rebinds the zoom gesture and resets the zoom label before release, so the
                    // rebuilt view starts unzoomed.
                    gestureViewBinder.changeTargetView(TimeLinePlaybackActivity.this, glCameraViewBG, glCameraView);
                }
                srcollsize = 1.00001f;
                tv_scale.setVisibility(View.GONE);
                glCameraView.releaseGl();
                // Setting the field to null is the signal onResume uses to rebuild the video view.
                glCameraView = null;
            }
        }
    };

    /**
     * Skipped when leaving through back(), which has already stopped playback. On SDK above 24 an
     * active playback is paused with the device command and flagged so onResume resumes it; older
     * SDK levels defer to pauseRunnable.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!isback) {// 如果不是按返回键退出这个界面的
            if (Build.VERSION.SDK_INT > 24) {
                if (isreadyplayrecord && curevent != null) {
                    ispause = true;
                    isreadyplayrecord = false;
                    iv_record_play.setImageResource(R.mipmap.live_record_pause);
                    isfromselectdate = true;
                    pausePlay();
                    Log.i("aaaa", "onPause pausePlay");
                }
            } else {
                handler.postDelayed(pauseRunnable, 500);
            }
        }
    }

    /**
     * Resets the library's audio speed to 1.0 and hands the audio route back to the system while
     * the screen is hidden; onResume routes it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        m_IpCamManager.setAudioPlaySpeed(DID, 1.0F);
        isbackground = true;
        releasePlaybackAudioRoute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate; the flags inside make it harmless when
        // onCreate returned before registering.
        unregisterReceiver();
        isstart = 0;
        ispush = false;
    }


    /**
     * Registered with this activity as owner, so the callback is removed with the activity.
     */
    private void setupBackInterceptor() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                back();
            }
        });
    }

    /**
     * Restores system audio and drops the listener on the device's obsManager. In portrait it
     * stops playback, releases the GL view and finishes; in landscape it rotates back to portrait
     * instead of leaving.
     */
    private void back() {
        // 恢复系统音频
        AudioRouteManager.getInstance(TimeLinePlaybackActivity.this).restoreSystemAudio();
        // 清除OBS监听器
        if (deviceBean != null && deviceBean.obsManager != null) {
            deviceBean.obsManager.setHuaweiObsListener(null);
        }
        // 只有竖屏的时候可以退出当前界面
        if (now_orientation == Configuration.ORIENTATION_PORTRAIT) {
            // isback makes a second back during shutdown do nothing, and it also changes how
            // stopPlay and onSnapshot behave.
            if (isback) {
                return;
            }
            isback = true;
            stopPlay();
            if (glCameraView != null) {
                // The view's callback is cleared before the GL release, so no click callback
                // reaches a finishing activity.
                glCameraView.setOpenGLCamraInterface(null);
                glCameraView.releaseGl();
            }

            Log.i("aaaa", "===========TimeLinePlaybackActivity.this.finish()====");

            finish();
        } else {
            // Landscape back only rotates to portrait; sensor control returns after two seconds,
            // giving the rotation time to take effect first.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 2000L);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Request 200 is the date picker. An unchanged date returns at once, and a new date stops any
     * playback, clears the day's data and queries the new day.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 200: {//选择日期回调
                    String date = data.getStringExtra("date");
                    if (date != null) {
                        if (date.equals(queryDate)) {
                            return;
                        }
                        int lastyear = DateUtils.getYear(queryDate);
                        int lastmonth = DateUtils.getMonth(queryDate);

                        int sel_year = DateUtils.getYear(date);
                        int sel_month = DateUtils.getMonth(date);
                        // A different month needs a fresh month flag query (1287), whose reply
                        // then requests the day; within the same month the day is requested
                        // directly.
                        boolean is_switch_month = false;
                        if (lastyear != sel_year || lastmonth != sel_month) {
                            is_switch_month = true;
                        }

                        queryDate = date;
                        if (checkHostState(this, deviceBean)) {
                            if (isreadyplayrecord) {
                                ispause = true;
                                isreadyplayrecord = false;
                                iv_record_play.setImageResource(R.mipmap.live_record_pause);
                                stopPlay();
                            }
                            rl_gl_anni.setVisibility(View.VISIBLE);
                            loadAnni(0);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            // queryDate has the form yyyy-MM-dd, so characters 8 to 10 are the
                            // day; "2024-05-07" gives 7.
                            int day = Integer.parseInt(queryDate.substring(8, 10));
                            if (!is_switch_month) {
                                getRecodeListforday(day);
                                progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false, 30);
                                progress_dialog.show();
                            } else {
                                getMonthFlag();
                            }
                            // Clearing list and calling initRuleData empties the ruler; with an
                            // empty list initRuleData parks the ruler at 0 and starts nothing.
                            if (list.size() > 0) {
                                list.clear();
                                initRuleData();
                            }
                            // Type 1 also clears the filtered lists, so the event list shows the
                            // empty view until the new day's reply arrives.
                            refreshEventList(1);
                            // Dropping the selection means the 793 reply for the new day picks its
                            // own clip in initRuleData.
                            curevent = null;
                            tv_time_select.setText(queryDate);
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    }


    /**
     * Looks up and wires all views, attaches the video view to the device's P2P session and
     * creates the event list adapter over alarmEventList. It needs deviceBean and m_IpCamManager
     * already set, and it finishes the activity when the device has no P2P session.
     */
    private void initView(int nowOrientation) {

        in_title = (View) findViewById(R.id.in_title);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_toolbar_title = (TextView) findViewById(R.id.tv_title);
        tv_toolbar_title.setText(R.string.time_line__playback);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        rl_rootview = (RelativeLayout) findViewById(R.id.rl_rootview);
        //安卓15全面屏适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(rl_rootview, new OnApplyWindowInsetsListener() {
                @NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                    Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                    Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    params.topMargin = statusBarInsets.top;
                    params.bottomMargin = navigationBars.bottom;
                    v.setLayoutParams(params);
                    return insets.consumeSystemWindowInsets();
                }
            });
        }

        rl_playback_span = (RelativeLayout) findViewById(R.id.rl_playback_span);
        tv_time_select = findViewById(R.id.tv_time_select);

        tv_time_select.setOnClickListener(this);

        iv_pre_day = findViewById(R.id.iv_pre_day);
        iv_next_day = findViewById(R.id.iv_next_day);
        iv_record_play = findViewById(R.id.iv_record_play);
        /* 刻度尺 */
        ll_time_select = findViewById(R.id.ll_time_select);
        iv_filelist = findViewById(R.id.iv_filelist);
        iv_filelist.setOnClickListener(this);
        iv_zoom_out = findViewById(R.id.iv_zoom_out);
        iv_zoom_out.setOnClickListener(this);
        iv_zoom_in = findViewById(R.id.iv_zoom_in);
        iv_zoom_in.setOnClickListener(this);
        rl_ruler = (RelativeLayout) findViewById(R.id.rl_ruler);

        iv_pre_day.setOnClickListener(this);
        iv_next_day.setOnClickListener(this);
        iv_record_play.setOnClickListener(this);
        /* 截图，速度，监听 */
        ll_menu_tool = (LinearLayout) findViewById(R.id.ll_menu_tool);
        iv_snapshot = (ImageView) findViewById(R.id.iv_snapshot);
        iv_snapshot.setOnClickListener(this);
        iv_speed = (ImageView) findViewById(R.id.iv_speed);
        iv_speed.setOnClickListener(this);
        iv_listen = (ImageView) findViewById(R.id.iv_listen);
        iv_listen.setOnClickListener(this);

        ll_menu_tool_vertical = (LinearLayout) findViewById(R.id.ll_menu_tool_vertical);
        iv_snapshot2 = (ImageView) findViewById(R.id.iv_snapshot2);
        iv_snapshot2.setOnClickListener(this);
        iv_speed2 = (ImageView) findViewById(R.id.iv_speed2);
        iv_speed2.setOnClickListener(this);
        iv_listen2 = (ImageView) findViewById(R.id.iv_listen2);
        iv_listen2.setOnClickListener(this);
        iv_live_full = (ImageView) findViewById(R.id.iv_live_full);
        iv_live_full.setOnClickListener(this);

        // Listen icons start selected to match islisten starting true.
        iv_listen.setSelected(true);
        iv_listen2.setSelected(true);

        // Devices without speed playback support hide both speed buttons; the click handler checks
        // the same flag again.
        if (!deviceBean.issupportspeedplayback) {
            iv_speed.setVisibility(View.GONE);
            iv_speed2.setVisibility(View.GONE);
        }
        /* 刻度尺 */
        trvTime = findViewById(R.id.trv_time);
        tv_time = findViewById(R.id.tv_time);
        // Installs the ruler listener; list is still empty here, so the ruler is set to 0 and
        // nothing starts.
        initRuleData();
        // 事件列表
        iv_event_motion = (ImageView) findViewById(R.id.iv_event_motion);
        iv_event_human = (ImageView) findViewById(R.id.iv_event_human);
        iv_event_car = (ImageView) findViewById(R.id.iv_event_car);
        iv_event_pet = (ImageView) findViewById(R.id.iv_event_pet);

        glCameraViewBG = (RelativeLayout) findViewById(R.id.glCameraViewBG);
        glCameraView = (TextureCameraView) findViewById(R.id.glCameraView);
        tv_scale = (TextView) findViewById(R.id.tv_scale);
        iv_recode_point = (ImageView) findViewById(R.id.iv_recode_point);
        iv_anni = (GifImageView) findViewById(R.id.iv_anni);
        tv_loading = (TextView) findViewById(R.id.tv_loading);

        ll_debug_info = (LinearLayout) findViewById(R.id.ll_debug_info);
        tv_debug_status = (TextView) findViewById(R.id.tv_debug_status);
        tv_debug_mode = (TextView) findViewById(R.id.tv_debug_mode);
        tv_debug_dev_ip = (TextView) findViewById(R.id.tv_debug_dev_ip);
        tv_debug_dev_port = (TextView) findViewById(R.id.tv_debug_dev_port);
        tv_debug_app_ip = (TextView) findViewById(R.id.tv_debug_app_ip);
        tv_debug_app_port = (TextView) findViewById(R.id.tv_debug_app_port);
        tv_debug_error = (TextView) findViewById(R.id.tv_debug_error);

        // Debug builds show the session state, the last session error, both endpoints and the
        // connection mode; the codes follow the comments in the switches below.
        if (HostFragment.isdebug) {
            ll_debug_info.setVisibility(View.VISIBLE);
            DeviceInfo sinfo = m_IpCamManager.getsessioninfo(DID);
            // 0离线，1连接中 2在线 3密码错误
            switch (deviceBean.online) {
                case 0:
                    tv_debug_status.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_disconnect));
                    break;
                case 1:
                    tv_debug_status.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_connecting));
                    break;
                case 2:
                    tv_debug_status.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_connected));
                    break;
                case 3:
                    tv_debug_status.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_wrong_password));
                    break;
                default:
                    break;
            }
            if (sinfo != null) {
                tv_debug_error.setText(getString(R.string.debug_session_error) + " " + sinfo.error);
                tv_debug_dev_ip.setText(getString(R.string.debug_dev_ip) + " " + sinfo.remoteip);
                tv_debug_dev_port.setText(getString(R.string.debug_dev_port) + " " + sinfo.remoteport);
                tv_debug_app_ip.setText(getString(R.string.debug_app_ip) + " " + sinfo.localip);
                tv_debug_app_port.setText(getString(R.string.debug_app_port) + " " + sinfo.localport);
                // 0 Peer-To-Peer 1 Relay-Mode 2 Lan-Mode
                switch (sinfo.mode) {
                    case 0:
                        tv_debug_mode.setText(getString(R.string.debug_mode) + " P2P");
                        break;
                    case 1:
                        tv_debug_mode.setText(getString(R.string.debug_mode) + " Relay");
                        break;
                    case 2:
                        tv_debug_mode.setText(getString(R.string.debug_mode) + " Lan");
                        break;
                    default:
                        break;
                }
            }
        }
        // 录音视图
        ll_recode_time = findViewById(R.id.ll_recode_time);
        tv_recode_time = findViewById(R.id.tv_recode_time);
        rl_rootview = (RelativeLayout) findViewById(R.id.rl_rootview);
        ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
        ibtn_left.setOnClickListener(this);
        tv_onlines = (TextView) findViewById(R.id.tv_onlines);
        tv_speed = (TextView) findViewById(R.id.tv_speed);
        rl_menu_top = (RelativeLayout) findViewById(R.id.rl_menu_top);
        rl_gl_anni = (RelativeLayout) findViewById(R.id.rl_gl_anni);

        // The video view renders frames from this session, so without one the screen cannot work.
        Base_P2P_Api base_p2P_api = m_IpCamManager.getP2pApi(DID);
        if (base_p2P_api == null) {
            Log.i("aaaa", "--deviceBean.did:" + deviceBean.did + "--base_p2P_api:null");
            finish();
            return;
        }
        m_IpCamManager.useHardWayDecode(this.DID, 2);
        glCameraView.initView(base_p2P_api);
        if (deviceBean.did.startsWith("JKYA")) {
            glCameraView.setDecodeMode(2);
        }
        glCameraView.setOpenGLCamraInterface(this);
        // The session pushes decoded frames into glCameraView from here on.
        base_p2P_api.setFrameChangeInterface(glCameraView);
        // 事件类型选择
        ll_menu_type = (LinearLayout) findViewById(R.id.ll_menu_type);
        ll_menu_type.setOnClickListener(this);
        tv_type = (TextView) findViewById(R.id.tv_type);
        ll_have_no_record = (LinearLayout) findViewById(R.id.ll_have_no_record);
        recyclerView_event = (RecyclerView) findViewById(R.id.recyclerView_event);
        LinearLayoutManager layoutManager = new LinearLayoutManager(TimeLinePlaybackActivity.this);
        recyclerView_event.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter starts on alarmEventList; refreshEventList swaps in the filtered list for
        // the chosen type.
        adapter = new EventList00Adapter(this, alarmEventList);
        adapter.setIsplaybacklist(true);
        adapter.setPlaybackEventListener(this);
        recyclerView_event.setAdapter(adapter);

        initSensorPopWin();
    }

    /**
     * Builds the event type popup. Its row order defines showtype: 0 all, 1 motion, 2 human, 3
     * car, 4 pet.
     */
    private void initSensorPopWin() {
        view = View.inflate(this, R.layout.popwindowlayout, null);
        rv_popwin_list = view.findViewById(R.id.rv_popwin_list);

        List<String> typeList = new ArrayList<>(Arrays.asList(getString(R.string.recode_all_event), getString(R.string.recode_motion_detection), getString(R.string.recode_human_detection), getString(R.string.recode_car_detection), getString(R.string.recode_pet_detection)));

        sensorPopWinAdapter = new SensorPopWinAdapter(this, typeList, 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(TimeLinePlaybackActivity.this);
        rv_popwin_list.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_popwin_list.setAdapter(sensorPopWinAdapter);

        sensorPopWinAdapter.setOnItemClickListener(new SensorPopWinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                TextView view = TimeLinePlaybackActivity.this.view.findViewById(R.id.tv_sensor_name);
                tv_type.setText(typeList.get(position));
                Log.i("aaaa", "rv_popwin_list position:" + position);
                // Selecting a row stores it as showtype and calls refreshEventList(0), which keeps
                // the loaded data and only switches the list shown.
                sensorPopWinAdapter.setSelectedPosition(position);
                showtype = position;
                refreshEventList(0);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

    }


    /**
     * 实时画面的新手指引
     */
    private void showguideView() {
        String isfirstopenhost = com.rennero.ipcam.android.commutil.Util.getSharedPre(TimeLinePlaybackActivity.this, "isfirstopenlive");
        if (isfirstopenhost == null || !isfirstopenhost.equals("1")) {
            DialogMesg dmesg = new DialogMesg();
            dmesg.showDialogGuide(TimeLinePlaybackActivity.this, glCameraView, 2, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                    com.rennero.ipcam.android.commutil.Util.saveSharedPre(TimeLinePlaybackActivity.this, "isfirstopenlive", "1");
                    dmesg.dismissDialog();
                }

            });
        }
    }

    /**
     * 时间刻度尺的新手指引
     */
    private void showguideView2() {
        String isfirstopentimeruler = com.rennero.ipcam.android.commutil.Util.getSharedPre(TimeLinePlaybackActivity.this, "isfirstopentimeruler");
        if (isfirstopentimeruler == null || !isfirstopentimeruler.equals("1")) {
            DialogMesg dmesg = new DialogMesg();
            dmesg.showDialogGuide(TimeLinePlaybackActivity.this, rl_playback_span, 3, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                    com.rennero.ipcam.android.commutil.Util.saveSharedPre(TimeLinePlaybackActivity.this, "isfirstopentimeruler", "1");
                    dmesg.dismissDialog();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }

            });
        }
    }


    /**
     * 视频区域的提示动画
     * state 0加载中 1没有录像 2播放结束
     *
     * @param state
     */
    private void loadAnni(int state) {
        switch (state) {
            case 0:
                // For state 0 the overlay shows loading only when the device is online (2); every
                // other connection state shows the network error image and text.
                if (deviceBean.online == 2) {
                    iv_anni.setImageResource(R.mipmap.live_loading_anni);
                    tv_loading.setText(getString(R.string.live_loading_tip));
                } else {
                    iv_anni.setImageResource(R.mipmap.live_loading_error);
                    tv_loading.setText(getString(R.string.live_loading_dev_net_err));
                }
                break;
            case 1:
                iv_anni.setImageResource(R.mipmap.live_playback_no_record);
                tv_loading.setText(getString(R.string.live_playback_no_record));
                break;
            case 2:
                iv_anni.setImageResource(R.mipmap.live_playback_end);
                tv_loading.setText(getString(R.string.live_playback_end));
                break;
            default:
                break;
        }

    }


    /**
     * 初始化时间标尺
     */
    private void initRuleData() {
        trvTime.setOnTimeChangedListener(new TimeRuleView.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(int newTimeValue) {
                // Any drag stops a running playback at once. The play button and the time label
                // then show the dragged position.
                if (isreadyplayrecord) {
                    isreadyplayrecord = false;
                    ispause = true;
                    ispreornext = true;
                    stopPlay();
                }
                iv_record_play.setVisibility(View.VISIBLE);
                tv_time.setVisibility(View.VISIBLE);
                tv_time.setText(TimeRuleView.formatTimeHHmmss(newTimeValue));
            }

            @Override
            public void onTimeChangeEnd(int newTimeValue) {
                if (!list.isEmpty()) {
                    if (checkHostState(TimeLinePlaybackActivity.this, deviceBean)) {
                        boolean isexistfile = false;
                        tv_time.setText(TimeRuleView.formatTimeHHmmss(newTimeValue));

                        // Seconds since midnight of the clip start; a clip at 08:15:30 gives 8 x
                        // 3600 + 15 x 60 + 30 = 29730.
                        int secindex = curevent.timeDay.hour * 3600 + curevent.timeDay.minute * 60 + curevent.timeDay.second;
                        // Example: a clip at 29730 lasting 60 s covers 29730 to 29789, so a drop
                        // at 29750 seeks to offset 20.
                        if (newTimeValue >= secindex && newTimeValue < secindex + curevent.duration) {
                            curevent.moveindex = newTimeValue - secindex;
                            startPlay();
                            Log.i("aaaa", "startPlay curevent:" + curevent.moveindex);
                        } else {
                            // The drop is earlier than where playback last started.
                            if (newTimeValue < lasttimescale) {
                                // The target lies before the current clip, so only older clips, at
                                // index + 1 onward, can hold it.
                                if (newTimeValue < secindex) {
                                    int index = list.indexOf(curevent);

                                    for (int i = index + 1; i < list.size(); i++) {
                                        SAvEvent tempevent = list.get(i);
                                        secindex = tempevent.timeDay.hour * 3600 + tempevent.timeDay.minute * 60 + tempevent.timeDay.second;
                                        if (newTimeValue >= secindex && newTimeValue < secindex + tempevent.duration) {
                                            curevent = tempevent;
                                            curevent.moveindex = newTimeValue - secindex;
                                            isexistfile = true;
                                            startPlay();
                                            Log.i("aaaa", "onTimeChangeEnd time1:" + String.format("%02d:%02d:%02d", curevent.timeDay.hour, curevent.timeDay.minute, curevent.timeDay.second) + "--searchday:" + queryDate + "-.sectime:" + (curevent.timeDay.hour * 3600 + curevent.timeDay.minute * 60 + curevent.timeDay.second) + "--duration:" + curevent.duration + "--type:" + curevent.event);
                                            break;
                                        } else if (secindex < newTimeValue) {
                                            curevent = tempevent;
                                            curevent.moveindex = 0;
                                            isexistfile = true;
                                            startPlay();
                                            Log.i("aaaa", "onTimeChangeEnd time2:" + String.format("%02d:%02d:%02d", curevent.timeDay.hour, curevent.timeDay.minute, curevent.timeDay.second) + "--searchday:" + queryDate + "-.sectime:" + (curevent.timeDay.hour * 3600 + curevent.timeDay.minute * 60 + curevent.timeDay.second) + "--duration:" + curevent.duration + "--type:" + curevent.event);
                                            break;
                                        }
                                    }
                                } else {
                                    for (int i = 0; i < list.size(); i++) {
                                        SAvEvent tempevent = list.get(i);
                                        secindex = tempevent.timeDay.hour * 3600 + tempevent.timeDay.minute * 60 + tempevent.timeDay.second;
                                        if (newTimeValue >= secindex && newTimeValue < secindex + tempevent.duration) {
                                            curevent = tempevent;
                                            curevent.moveindex = newTimeValue - secindex;
                                            isexistfile = true;
                                            startPlay();
                                            Log.i("aaaa", "onTimeChangeEnd time3:" + String.format("%02d:%02d:%02d", curevent.timeDay.hour, curevent.timeDay.minute, curevent.timeDay.second) + "--searchday:" + queryDate + "-.sectime:" + (curevent.timeDay.hour * 3600 + curevent.timeDay.minute * 60 + curevent.timeDay.second) + "--duration:" + curevent.duration + "--type:" + curevent.event);
                                            break;
                                        } else if (secindex < newTimeValue) {
                                            curevent = tempevent;
                                            curevent.moveindex = 0;
                                            isexistfile = true;
                                            startPlay();
                                            Log.i("aaaa", "onTimeChangeEnd time4:" + String.format("%02d:%02d:%02d", curevent.timeDay.hour, curevent.timeDay.minute, curevent.timeDay.second) + "--searchday:" + queryDate + "-.sectime:" + (curevent.timeDay.hour * 3600 + curevent.timeDay.minute * 60 + curevent.timeDay.second) + "--duration:" + curevent.duration + "--type:" + curevent.event);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // Moving forward with the target past curevent's start, so past
                                // its end: newer clips at index - 1 down to 0 are scanned.
                                if (newTimeValue > secindex) {
                                    int index = list.indexOf(curevent);
                                    for (int i = index - 1; i >= 0; i--) {
                                        SAvEvent tempevent = list.get(i);
                                        secindex = tempevent.timeDay.hour * 3600 + tempevent.timeDay.minute * 60 + tempevent.timeDay.second;
                                        if (newTimeValue >= secindex && newTimeValue < secindex + tempevent.duration) {
                                            curevent = tempevent;
                                            curevent.moveindex = newTimeValue - secindex;
                                            isexistfile = true;
                                            startPlay();
                                            Log.i("aaaa", "onTimeChangeEnd time5:" + String.format("%02d:%02d:%02d", curevent.timeDay.hour, curevent.timeDay.minute, curevent.timeDay.second) + "--searchday:" + queryDate + "-.sectime:" + (curevent.timeDay.hour * 3600 + curevent.timeDay.minute * 60 + curevent.timeDay.second) + "--duration:" + curevent.duration + "--type:" + curevent.event);
                                            break;
                                        } else if (secindex > newTimeValue) {
                                            curevent = tempevent;
                                            curevent.moveindex = 0;
                                            isexistfile = true;
                                            startPlay();
                                            Log.i("aaaa", "onTimeChangeEnd time6:" + String.format("%02d:%02d:%02d", curevent.timeDay.hour, curevent.timeDay.minute, curevent.timeDay.second) + "--searchday:" + queryDate + "-.sectime:" + (curevent.timeDay.hour * 3600 + curevent.timeDay.minute * 60 + curevent.timeDay.second) + "--duration:" + curevent.duration + "--type:" + curevent.event);
                                            break;
                                        }
                                    }
                                } else {
                                    for (int i = list.size() - 1; i >= 0; i--) {
                                        SAvEvent tempevent = list.get(i);
                                        secindex = tempevent.timeDay.hour * 3600 + tempevent.timeDay.minute * 60 + tempevent.timeDay.second;
                                        if (newTimeValue >= secindex && newTimeValue < secindex + tempevent.duration) {
                                            curevent = tempevent;
                                            curevent.moveindex = newTimeValue - secindex;
                                            isexistfile = true;
                                            startPlay();
                                            Log.i("aaaa", "onTimeChangeEnd time7:" + String.format("%02d:%02d:%02d", curevent.timeDay.hour, curevent.timeDay.minute, curevent.timeDay.second) + "--searchday:" + queryDate + "-.sectime:" + (curevent.timeDay.hour * 3600 + curevent.timeDay.minute * 60 + curevent.timeDay.second) + "--duration:" + curevent.duration + "--type:" + curevent.event);
                                            break;
                                        } else if (secindex > newTimeValue) {
                                            curevent = tempevent;
                                            curevent.moveindex = 0;
                                            isexistfile = true;
                                            startPlay();
                                            Log.i("aaaa", "onTimeChangeEnd time8:" + String.format("%02d:%02d:%02d", curevent.timeDay.hour, curevent.timeDay.minute, curevent.timeDay.second) + "--searchday:" + queryDate + "-.sectime:" + (curevent.timeDay.hour * 3600 + curevent.timeDay.minute * 60 + curevent.timeDay.second) + "--duration:" + curevent.duration + "--type:" + curevent.event);
                                            break;
                                        }
                                    }
                                }
                            }
                            // No clip matched. lasttimescale moves to the drop point, so the play
                            // button reports no recording for that position.
                            if (!isexistfile) {
                                lasttimescale = newTimeValue;
                                adapter.stopPlayingAnimation();
                                IoCmd.showMesg(TimeLinePlaybackActivity.this, getString(R.string.live_time_no_record));
                            }
                        }
                    }
                } else {
                    // With no clips for the day the selection is cleared, so play and seek have
                    // nothing to act on.
                    adapter.stopPlayingAnimation();
                    curevent = null;
                    lasttimescale = newTimeValue;
                    IoCmd.showMesg(TimeLinePlaybackActivity.this, getString(R.string.live_day_no_record));
                }

                // After every drop the overlay play button and time label are hidden again. The
                // play icon shows the paused image until a 795 start reply sets the playing image.
                iv_record_play.setImageResource(R.mipmap.live_record_pause);
                iv_record_play.setVisibility(View.GONE);
                tv_time.setVisibility(View.GONE);
            }
        });

        // Each clip becomes a ruler segment in seconds of the day, tagged with its event code; a
        // clip at 08:15:30 lasting 60 s spans 29730 to 29790.
        List<TimePart> timelist = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            TimePart part = new TimePart();
            STimeDay timeDay = list.get(i).timeDay;
            part.startTime = timeDay.hour * 3600 + timeDay.minute * 60 + timeDay.second;
            part.endTime = part.startTime + list.get(i).duration;
            part.eventtype = list.get(i).event;
            timelist.add(part);
        }


        trvTime.setTimePartList(timelist);

        if (list.size() > 0) {
            // Today opens at the newest clip, nearest to now; past days open at their first
            // recording.
            if (queryDate.equals(DateUtils.getCurrentDay())) {
                curevent = list.get(0);
            } else {
                curevent = list.get(list.size() - 1);
            }
            // Playback starts before the ruler moves; the ruler and label then show the clip's
            // start second.
            startPlay();
            int second = curevent.timeDay.hour * 3600 + curevent.timeDay.minute * 60 + curevent.timeDay.second;
            tv_time.setText(TimeRuleView.formatTimeHHmmss(second));
            trvTime.setCurrentTime(second);
        } else {
            tv_time.setText(TimeRuleView.formatTimeHHmmss(0));
            trvTime.setCurrentTime(0);
        }

    }

    /**
     * 单击画面时显示或隐藏菜单
     */
    private void singletap() {
        if (flg_show_menu_title) {
            flg_show_menu_title = false;
            Animation animation_top_hidden = AnimationUtils.loadAnimation(TimeLinePlaybackActivity.this, R.anim.live_view_scale_top_hidden);
            animation_top_hidden.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The top bar stays visible in portrait, where it holds the date controls.
                    if (TimeLinePlaybackActivity.this.now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        rl_menu_top.setVisibility(View.GONE);
                    }
                }
            });
            Animation animation_bottom_hidden = AnimationUtils.loadAnimation(TimeLinePlaybackActivity.this, R.anim.live_view_scale_bottom_hidden);
            animation_bottom_hidden.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    iv_record_play.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (TimeLinePlaybackActivity.this.now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        rl_ruler.setVisibility(View.GONE);
                    } else {
                        ll_menu_tool.setVisibility(View.GONE);
                    }
                }
            });
            Animation animation_right_hidden = AnimationUtils.loadAnimation(TimeLinePlaybackActivity.this, R.anim.live_view_scale_right_hidden);
            animation_right_hidden.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (TimeLinePlaybackActivity.this.now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        ll_menu_tool_vertical.setVisibility(View.GONE);
                    }
                }
            });
            if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rl_menu_top.startAnimation(animation_top_hidden);
                rl_ruler.startAnimation(animation_bottom_hidden);
                ll_menu_tool_vertical.startAnimation(animation_right_hidden);
            } else {
                ll_menu_tool.startAnimation(animation_bottom_hidden);
            }
        } else {
            flg_show_menu_title = true;
            Animation animation_top_show = AnimationUtils.loadAnimation(TimeLinePlaybackActivity.this, R.anim.live_view_scale_top_show);
            animation_top_show.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    if (TimeLinePlaybackActivity.this.now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        rl_menu_top.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            Animation animation_bottom_show = AnimationUtils.loadAnimation(TimeLinePlaybackActivity.this, R.anim.live_view_scale_bottom_show);
            animation_bottom_show.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    if (TimeLinePlaybackActivity.this.now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        rl_ruler.setVisibility(View.VISIBLE);
                    } else {
                        ll_menu_tool.setVisibility(View.VISIBLE);
                    }
                    iv_record_play.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            Animation animation_right_show = AnimationUtils.loadAnimation(TimeLinePlaybackActivity.this, R.anim.live_view_scale_right_show);
            animation_right_show.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    if (TimeLinePlaybackActivity.this.now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        ll_menu_tool_vertical.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rl_menu_top.startAnimation(animation_top_show);
                rl_ruler.startAnimation(animation_bottom_show);
                ll_menu_tool_vertical.startAnimation(animation_right_show);
            } else {
                ll_menu_tool.startAnimation(animation_bottom_show);
            }
        }
    }

    /**
     * 处理手势事件
     */

    @Override
    public boolean onDown(MotionEvent arg0) {
        // Only onSingleTapUp acts; the other gesture callbacks return false and leave the event to
        // the rest of the view tree.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        singletap();
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Feeds every touch to the gesture detector and consumes it, so taps on a view using this
     * listener toggle the menus.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event); // 复杂手势处理
        return true;
    }

    private Map<String, Integer> saveActivityState() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        return map;
    }

    private void recoverActivityState(Map<String, Integer> map) {
    }

    //横竖屏改变时回调
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 在后台或正在结束时不刷新界面
        if (isbackground || isFinishing()) {
            return;
        }
        updateUIByOrientation(newConfig.orientation);
    }

    /**
     * 按屏幕方向调整界面
     */
    private void updateUIByOrientation(int orientation) {
        flg_show_menu_title = true;
        // 先保存状态
        Map<String, Integer> map = saveActivityState();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            fullScreen(true);
            if (in_title != null) {
                in_title.setVisibility(View.GONE);
            }
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
            if (tv_toolbar_title != null) {
                tv_toolbar_title.setVisibility(View.GONE);
            }
            if (ibtn_left != null) {
                ibtn_left.setVisibility(View.VISIBLE);
            }
            if (ll_debug_info != null) {
                ll_debug_info.setVisibility(View.GONE);
            }

            if (ll_menu_tool != null) {
                ll_menu_tool.setVisibility(View.GONE);
            }
            if (ll_menu_tool_vertical != null) {
                ll_menu_tool_vertical.setVisibility(View.VISIBLE);
            }
            // 获取界面的实际宽度和高度
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            // In landscape the height comes from the root view's laid-out height; portrait below
            // uses the display metrics.
            screenHeight = getWindow().getDecorView().getRootView().getHeight();
            Log.i("aaaa", "ORIENTATION_land w:" + screenWidth + "--h:" + screenHeight);

            // Set before the sizing below, which other methods also base on now_orientation.
            now_orientation = Configuration.ORIENTATION_LANDSCAPE;
            if (glCameraView != null) {
                if (glCameraView != null) {
                    glCameraView.setAutoSize((int) (screenWidth / window_size_ratio), screenWidth, false);
                }
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.width = screenHeight / 9 * 16 > screenWidth ? screenHeight / 9 * 16 : screenWidth;
            params.height = screenHeight;
            RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params10.width = screenWidth;
            params10.height = screenHeight;
            if (rl_gl_anni != null) {
                // The loading overlay covers the whole screen in landscape.
                rl_gl_anni.setLayoutParams(params10);
            }
            if (rl_menu_top != null) {
                rl_menu_top.setVisibility(View.VISIBLE);
            }
            if (rl_ruler != null) {
                // A view can have only one parent, so the ruler is detached before it moves into
                // the video container; addView would throw otherwise.
                ViewGroup parentViewGroup = (ViewGroup) rl_ruler.getParent();
                if (parentViewGroup != null) {
                    parentViewGroup.removeView(rl_ruler);
                }
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) rl_ruler.getLayoutParams();
                // 刻度尺贴在画面底部
                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rl_ruler.setLayoutParams(params2);
            }
            if (glCameraViewBG != null && rl_ruler != null) {
                glCameraViewBG.addView(rl_ruler);
            }

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            fullScreen(false);
            if (in_title != null) {
                in_title.setVisibility(View.VISIBLE);
            }
            if (toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
            }
            if (tv_toolbar_title != null) {
                tv_toolbar_title.setVisibility(View.VISIBLE);
            }
            if (ibtn_left != null) {
                ibtn_left.setVisibility(View.GONE);
            }
            // ll_debug_info is used without a null check here, unlike the other views, since
            // initView always looks it up.
            if (HostFragment.isdebug) {
                ll_debug_info.setVisibility(View.VISIBLE);
            }
            if (rl_menu_top != null) {
                rl_menu_top.setVisibility(View.VISIBLE);
            }
            if (rl_ruler != null) {
                rl_ruler.setVisibility(View.VISIBLE);
            }
            if (ll_menu_tool_vertical != null) {
                ll_menu_tool_vertical.setVisibility(View.GONE);
            }
            if (ll_menu_tool != null) {
                ll_menu_tool.setVisibility(View.VISIBLE);
            }
            // 获取界面的实际宽度和高度
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            Log.i("aaaa", "ORIENTATION_PORTRAIT w:" + screenWidth + "--h:" + screenHeight);

            now_orientation = Configuration.ORIENTATION_PORTRAIT;
            if (glCameraView != null) {
                // Portrait height is width x ratio; 1080 x 0.5625 gives 607.
                glCameraView.setAutoSize(screenWidth, (int) ((double) screenWidth * window_size_ratio), false);
            }
            RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params10.width = screenWidth;
            // The overlay returns to the 16:9 box under the title, integer-divided as in onCreate.
            params10.height = (screenWidth * 9) / 16;
            if (rl_gl_anni != null) {
                rl_gl_anni.setLayoutParams(params10);
            }

            // The same detach-and-add move as above, this time back into the date area.
            if (rl_ruler != null) {
                ViewGroup parentViewGroup = (ViewGroup) rl_ruler.getParent();
                if (parentViewGroup != null) {
                    parentViewGroup.removeView(rl_ruler);
                }
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) rl_ruler.getLayoutParams();
                // 去掉（清除）贴底规则
                params2.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rl_ruler.setLayoutParams(params2);
            }

            if (rl_playback_span != null && rl_ruler != null) {
                rl_playback_span.addView(rl_ruler);
            }

        }
        // The view's size changed, so the zoom binder is pointed at it again and the zoom state
        // restarts at the unzoomed value.
        if (gestureViewBinder != null && glCameraView != null) {
            gestureViewBinder.changeTargetView(this, glCameraViewBG, glCameraView);
        }
        // 重置缩放状态
        srcollsize = 1.00001f;
        if (tv_scale != null) {
            tv_scale.setVisibility(View.GONE);
        }
        recoverActivityState(map);

    }

    /**
     * Hides the navigation bar in landscape and shows it again in portrait.
     */
    private void fullScreen(boolean enable) {
        if (enable) {
            ScreenUtils.hideNavigationBar(this.getWindow());
        } else {
            ScreenUtils.showNavigationBar(this.getWindow());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_left:
                back();
                break;
            case R.id.iv_filelist:
                // The file list needs the stream closed. isfromfilelist is set before stopPlay so
                // stopPlay also closes the library video and audio, and onResume then restarts
                // curevent.
                if (checkHostState(TimeLinePlaybackActivity.this, deviceBean)) {
                    isfromfilelist = true;
                    if (curevent != null) {
                        ispause = true;
                        isreadyplayrecord = false;
                        iv_record_play.setImageResource(R.mipmap.live_record_pause);
                        stopPlay();
                        Log.i("aaaa", "iv_filelist click");
                    }

                    Bundle bun = new Bundle();
                    bun.putString("_did", deviceBean.did);
                    bun.putString("hostName", deviceBean.name);
                    bun.putString("dev_type", deviceBean.dev_type);
                    Intent intent_event_menu = new Intent(TimeLinePlaybackActivity.this, EventList00Activity.class);
                    intent_event_menu.putExtras(bun);
                    startActivity(intent_event_menu);
                }
                break;
            case R.id.iv_listen:// 听
            case R.id.iv_listen2:// 听
                // Listening needs an online device and a live video view.
                if (checkHostState(this, deviceBean)) {
                    if (glCameraView != null) {
                        listener();
                    }
                }
                break;

            case R.id.iv_snapshot:// 截图
            case R.id.iv_snapshot2:// 截图
                // A snapshot needs an online device and a live video view to capture from.
                if (checkHostState(this, deviceBean)) {
                    if (glCameraView != null) {
                        snapshot();
                    }
                }
                break;
            case R.id.iv_speed:
            case R.id.iv_speed2:
                //设备是否支持倍速播放
                if (!deviceBean.issupportspeedplayback) {
                    IoCmd.showMesg(TimeLinePlaybackActivity.this, getString(R.string.live_playback_speed_device_not_support));
                    return;
                }

                //解码失败后不支持倍速
                if (!issupport_speed_play) {
                    IoCmd.showMesg(TimeLinePlaybackActivity.this, getString(R.string.live_playback_speed_not_support));
                    return;
                }
                // The speed tag cycles 0, 1, 2 for 1x, 2x and 3x, and each click sends the next
                // rate: tag 0 sends 2x, 1 sends 3x, 2 returns to 1x. The tag must parse as an
                // integer, and startPlay later sends tag + 1 as the rate.
                int last = Integer.parseInt(iv_speed.getTag().toString());
                if (last == 0) { // 切到二倍速
                    setForWord(2);
                    iv_speed.setTag(1);
                    iv_speed.setImageResource(R.drawable.btn_live_speed_2x);
                    iv_speed2.setImageResource(R.mipmap.live_speed_2x_playback_vertical);
                } else if (last == 1) { // 切到三倍速
                    setForWord(3);
                    iv_speed.setTag(2);
                    iv_speed.setImageResource(R.drawable.btn_live_speed_3x);
                    iv_speed2.setImageResource(R.mipmap.live_speed_3x_playback_vertical);
                } else if (last == 2) {
                    setForWord(1);
                    iv_speed.setTag(0);
                    iv_speed.setImageResource(R.drawable.btn_live_speed_1x);
                    iv_speed2.setImageResource(R.mipmap.live_speed_1x_playback_vertical);
                }
                break;
            case R.id.iv_zoom_in:
                // scrollToValue(-1) returns false when the ruler cannot zoom in further, and the
                // button is also disabled once the level reaches 0; from the start value 2, two
                // clicks reach 0.
                final boolean is_success_zoom_in = trvTime.scrollToValue(-1);
                mPerTextCountIndex--;
                if (!is_success_zoom_in || mPerTextCountIndex == 0) {
                    iv_zoom_in.setEnabled(false);
                }
                iv_zoom_out.setEnabled(true);
                break;
            case R.id.iv_zoom_out:

                // Mirror of zoom in: from 2, one click reaches 3 and disables zoom out.
                final boolean is_success = trvTime.scrollToValue(1);
                mPerTextCountIndex++;
                if (!is_success || mPerTextCountIndex == 3) { //为3时不可再缩小
                    iv_zoom_out.setEnabled(false);
                }
                iv_zoom_in.setEnabled(true);
                break;
            case R.id.ll_menu_type:// 事件菜单弹窗
                showPopwindow();
                break;
            case R.id.iv_live_full:
                // Toggles full screen. Returning to portrait re-enables sensor rotation two
                // seconds later, once the forced portrait has taken effect.
                if (now_orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }, 2000L);
                }
                break;
            case R.id.tv_live_fs:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                break;
            case R.id.tv_time_select:
                if (checkHostState(this, deviceBean)) {
                    // Flags the pick so onResume knows playback was interrupted by the date
                    // picker.
                    isfromselectdate = true;
                    searchDayBtDayBtMethod();
                }
                break;
            case R.id.iv_pre_day:
                if (checkHostState(this, deviceBean)) {
                    // A running playback is stopped before the day changes, so no frames from the
                    // old day arrive.
                    if (isreadyplayrecord) {
                        ispause = true;
                        isreadyplayrecord = false;
                        iv_record_play.setImageResource(R.mipmap.live_record_pause);
                        stopPlay();
                    }
                    // queryDate is yyyy-MM-dd, so the parts sit at 0-4, 5-7 and 8-10.
                    int curyear = Integer.parseInt(queryDate.substring(0, 4));
                    int curmonth = Integer.parseInt(queryDate.substring(5, 7));
                    int curday = Integer.parseInt(queryDate.substring(8, 10));
                    Calendar limitday = Calendar.getInstance();
                    // The earliest reachable date is the 1st of the month 37 months back; on 15
                    // March that is 1 February three years earlier, and stepping back from there
                    // only shows a message.
                    limitday.add(Calendar.MONTH, -37);
                    if (curyear == limitday.get(Calendar.YEAR) && curmonth == limitday.get(Calendar.MONTH) + 1 && curday == 1) {
                        IoCmd.showMesg(this, getString(R.string.recode_list_serch_next));
                        return;
                    }
                    rl_gl_anni.setVisibility(View.VISIBLE);
                    loadAnni(0);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    // Within a month the day query is sent directly. On the 1st the previous month
                    // is needed, so its month flags are requested and their reply queries the new
                    // day.
                    if (curday != 1) {
                        curday--;
                        if (!list.isEmpty()) {
                            list.clear();
                            initRuleData();
                        }
                        refreshEventList(1);
                        queryDate = String.format("%d-%02d-%02d", curyear, curmonth, curday);
                        getRecodeListforday(curday);
                        progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false, 30);
                        progress_dialog.show();
                    } else {
                        if (curmonth == 1) {
                            curyear--;
                            curmonth = 12;
                        } else {
                            curmonth--;
                        }
                        // queryDate is first set to the 1st of the previous month so
                        // getThisMonthDays reads that month's length; 2024-03-01 becomes
                        // 2024-02-01 and then 2024-02-29.
                        queryDate = String.format("%d-%02d-%02d", curyear, curmonth, curday);
                        curday = DateUtils.getThisMonthDays(queryDate);
                        queryDate = String.format("%d-%02d-%02d", curyear, curmonth, curday);
                        getMonthFlag();
                    }
                    tv_time_select.setText(queryDate);
                }
                break;
            case R.id.iv_record_play:

                if (curevent != null) {
                    // Refuses when lasttimescale lies outside curevent; for a clip spanning 29730
                    // to 29790, a lasttimescale of 29800 shows the no-record message.
                    int curtime = curevent.timeDay.hour * 3600 + curevent.timeDay.minute * 60 + curevent.timeDay.second;
                    if (lasttimescale < curtime || lasttimescale > curtime + curevent.duration) {
                        IoCmd.showMesg(TimeLinePlaybackActivity.this, getString(R.string.live_time_no_record));
                        return;
                    }
                } else {
                    IoCmd.showMesg(TimeLinePlaybackActivity.this, getString(R.string.live_time_no_record));
                    return;
                }

                if (checkHostState(this, deviceBean)) {
                    // After the newest clip of the day has ended (isend), play restarts that clip
                    // from its beginning.
                    if (isend) {
                        isend = false;
                        curevent.moveindex = 0;
                        startPlay();
                    } else {
                        // Otherwise the button toggles. pausePlay sends the pause/continue command
                        // and the icon shows the new state; setting ispause before sending stops
                        // progress updates at once when pausing.
                        if (!isreadyplayrecord) {
                            iv_record_play.setImageResource(R.mipmap.live_record_play);
                            ispause = false;

                        } else {
                            ispause = true;
                            isreadyplayrecord = false;
                            iv_record_play.setImageResource(R.mipmap.live_record_pause);
                        }
                        progress_dialog = new ProgressDialogMesg(TimeLinePlaybackActivity.this, getString(R.string.dialog_loading), false, 30);
                        progress_dialog.show();
                        pausePlay();
                    }
                }
                break;
            case R.id.iv_next_day:
                if (checkHostState(this, deviceBean)) {
                    // Today is the last reachable day.
                    if (queryDate.equals(DateUtils.getCurrentDay())) {
                        IoCmd.showMesg(this, getString(R.string.recode_list_serch_befor));
                        return;
                    }
                    if (isreadyplayrecord) {
                        ispause = true;
                        isreadyplayrecord = false;
                        iv_record_play.setImageResource(R.mipmap.live_record_pause);
                        stopPlay();
                    }
                    rl_gl_anni.setVisibility(View.VISIBLE);
                    loadAnni(0);

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    int year = Integer.parseInt(queryDate.substring(0, 4));
                    int month = Integer.parseInt(queryDate.substring(5, 7));
                    int day = Integer.parseInt(queryDate.substring(8, 10));

                    // On the last day of a month the date moves to the 1st of the next one,
                    // rolling December into January of the next year, and that month's flags are
                    // queried; 2024-12-31 becomes 2025-01-01.
                    if (day == DateUtils.getThisMonthDays(queryDate)) {
                        day = 1;
                        if (month == 12) {
                            year++;
                            month = 1;
                        } else {
                            month++;
                        }
                        queryDate = String.format("%d-%02d-%02d", year, month, day);
                        getMonthFlag();

                    } else {
                        day++;
                        queryDate = String.format("%d-%02d-%02d", year, month, day);
                        getRecodeListforday(day);
                        // Clearing list and rebuilding the ruler empties the timeline until the
                        // new day's reply arrives.
                        if (list.size() > 0) {
                            list.clear();
                            initRuleData();
                        }
                        refreshEventList(1);
                        progress_dialog = new ProgressDialogMesg(TimeLinePlaybackActivity.this, getString(R.string.dialog_loading), false, 30);
                        progress_dialog.show();
                    }
                    tv_time_select.setText(queryDate);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Opens the date picker with the month flags and the current date; its result comes back to
     * onActivityResult as request 200.
     */
    private void searchDayBtDayBtMethod() {
        Intent intent = new Intent(TimeLinePlaybackActivity.this, SelectDayActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("_did", DID);
        intent.putExtra("selday", queryDate);
        intent.putExtra("iscloudflag", false);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 200);
    }

    private void playBackUIShow() {
        // Devices without the ruler capability bit and with cloud status "-2" are sent straight to
        // the event list screen. All others start today's month flag query, with the ruler set to
        // the current time of day.
        if (!deviceBean.isrulerviewflag && deviceBean.cloudstatus.equals("-2")) {
            if (checkHostState(this, deviceBean)) {
                Bundle bun = new Bundle();
                bun.putString("_did", deviceBean.did);
                bun.putString("hostName", deviceBean.name);
                bun.putString("dev_type", deviceBean.dev_type);
                Intent intent_event_menu = new Intent(TimeLinePlaybackActivity.this, EventList00Activity.class);
                intent_event_menu.putExtras(bun);
                startActivity(intent_event_menu);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            rl_gl_anni.setVisibility(View.VISIBLE);
            loadAnni(0);

            rl_playback_span.setVisibility(View.VISIBLE);// 显示选择日期
            queryDate = DateUtils.getCurrentDay();
            tv_time_select.setText(queryDate);
            getMonthFlag();
            tv_speed.setVisibility(View.GONE);
            // 设置当前时间的位置
            int time = DateUtils.getCurrentSec();
            tv_time.setText(TimeRuleView.formatTimeHHmmss(time));
            trvTime.setCurrentTime(time);
        }
    }


    /**
     * Opens the cloud storage screen for this device.
     */
    private void gotocloud() {
        Intent intent = new Intent(TimeLinePlaybackActivity.this, CloudStorageActivity.class);
        intent.putExtra("did", deviceBean.did);
        startActivity(intent);
    }

    /**
     * 截图
     */
    private void snapshot() {
        if (!PermissionUtils.isLocalStorageEnabled(TimeLinePlaybackActivity.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            final DialogMesg dmesg = new DialogMesg();
            dmesg.showDialog(TimeLinePlaybackActivity.this, getText(R.string.dialog_hint).toString(), getString(R.string.live_snapshoot_auth_location_close_notice),
                    getText(R.string.cancel).toString(), getText(R.string.config_device_get_wifi_location_auth_settings).toString(), (arg0) -> {
                        IoCmd.showMesg(TimeLinePlaybackActivity.this, getString(R.string.live_snapshoot_auth_location_close_notice));
                        dmesg.dismissDialog();
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }, (arg0) -> {
                        stopPlay();
                        PermissionUtils.openAppPermissionSettings(this);
                        dmesg.dismissDialog();
                    });
        } else {
            int isclick = Integer.parseInt(iv_snapshot.getTag().toString());
            if (isclick == 0) {
                progress_dialog = new ProgressDialogMesg(TimeLinePlaybackActivity.this, getText(R.string.live_snapshooting).toString(), true);
                progress_dialog.show();
                iv_snapshot.setTag(1);
                if (now_orientation == Configuration.ORIENTATION_PORTRAIT) {
                    glCameraView.snapShot();
                } else {
                    glCameraView.snapShot();
                }
            } else { // 取消截图
                iv_snapshot.setTag(0);
            }
        }
    }


    /**
     * 播放中听的功能
     */
    private void listener() {
        if (checkHostState(TimeLinePlaybackActivity.this, deviceBean)) {
            Log.i("aaaa", "btn_live_listen.isChecked():" + iv_listen.isSelected());
            if (islisten) {
                //关掉收音
                islisten = false;
                iv_listen.setSelected(false);
                iv_listen2.setSelected(false);
                m_IpCamManager.listen(DID, false);
                releasePlaybackAudioRoute();
            } else {
                if (ActivityCompat.checkSelfPermission(TimeLinePlaybackActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
                    final DialogMesg mesg = new DialogMesg();
                    mesg.showDialog(this, getText(R.string.dialog_hint).toString(), getText(R.string.live_audio_permission_tip).toString(), getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mesg.dismissDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String app_speaker_reject = Util.getSharedPre(TimeLinePlaybackActivity.this, "app_speaker_reject");
                            if ("1".equals(app_speaker_reject)) {
                                PermissionUtils.openAppPermissionSettings(TimeLinePlaybackActivity.this);
                                mesg.dismissDialog();
                            } else {
                                ActivityCompat.requestPermissions(TimeLinePlaybackActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 300);
                                mesg.dismissDialog();
                            }
                        }
                    });
                    return;
                }
                islisten = true;
                iv_listen.setSelected(true);
                iv_listen2.setSelected(true);
                syncPlaybackAudioRoute();
                m_IpCamManager.listen(DID, true);
            }
        } else {
            iv_listen.setSelected(!iv_listen.isSelected());
            iv_listen2.setSelected(!iv_listen2.isSelected());
        }
    }

    /**
     * Creates the type popup once and reuses it. It is focusable so its rows accept clicks, and a
     * transparent background lets outside touches dismiss it.
     */
    private void showPopwindow() {

        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);// 设置此参数获得焦点,否则无法点击
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0))); // 设置背景透明
        }
        popupWindow.showAsDropDown(ll_menu_type, 0, 0); // 指定在某个控件的位置显示

    }

    /**
     * 查询当月的录像情况
     */
    private void getMonthFlag() {
        if (checkHostState(this, deviceBean)) {
            progress_dialog = new ProgressDialogMesg(TimeLinePlaybackActivity.this, getString(R.string.dialog_loading), false, 30);
            progress_dialog.show();
            byte[] buff = IoCmd.SIoctrlGetEverydayExistedRecordFlagReq.createBuff(1, DateUtils.ConverToCalendar(queryDate).get(Calendar.YEAR), DateUtils.ConverToCalendar(queryDate).get(Calendar.MONTH) + 1, 0);
            CMD_Head cmd = new CMD_Head(DID, 0, 1287, buff);
            m_IpCamManager.sendCmd(cmd);
        }
    }

    /**
     * Requests the clip list (command 792) for one day of queryDate's month. Both branches send
     * the same window: with searchpageindex 1 and searchhour 24, the start is the day's 23:59:59
     * minus 24 h plus 1 s, that is 00:00:00 of the day, and the end is 23:59:59. 1 x 24 x 3600 x
     * 1000 = 86,400,000 still fits in int. Replies arrive as 793, possibly in several messages.
     */
    public void getRecodeListforday(int day) {
        if (checkHostState(this, deviceBean)) {


            if (queryDate.equals(DateUtils.getCurrentDay())) {
                DateUtils.getCurrentHour();
                searchpageindex = 1;
                beginTime = Calendar.getInstance();
                beginTime.set(DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate) - 1, day, 23, 59, 59);
                Log.i("aaaa", "searchpageindex:" + searchpageindex + "startTime:" + beginTime.getTime() + "=" + (beginTime.getTimeInMillis() - searchpageindex * searchhour * 3600 * 1000) + "-->" + (beginTime.getTimeInMillis() - (searchpageindex * searchhour - 3) * 3600 * 1000));
                byte[] cmddata = IoCmd.SMsgAVIoctrlListEventReq.parseConent(deviceBean.ch, beginTime.getTimeInMillis() - searchpageindex * searchhour * 3600 * 1000 + 1000L, (beginTime.getTimeInMillis() - (searchpageindex * searchhour - searchhour) * 3600 * 1000), (byte) 0, (byte) 0);
                CMD_Head cmd_head = new CMD_Head(DID, 0, 792, cmddata);
                m_IpCamManager.sendCmd(cmd_head);
            } else {
                searchpageindex = 1;
                beginTime = Calendar.getInstance();
                beginTime.set(DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate) - 1, day, 23, 59, 59);
                Log.i("aaaa", "searchpageindex:" + searchpageindex + "startTime:" + beginTime.getTime() + "=" + (beginTime.getTimeInMillis() - searchpageindex * searchhour * 3600 * 1000) + "-->" + (beginTime.getTimeInMillis() - (searchpageindex * searchhour - 3) * 3600 * 1000));
                byte[] cmddata = IoCmd.SMsgAVIoctrlListEventReq.parseConent(deviceBean.ch, beginTime.getTimeInMillis() - searchpageindex * searchhour * 3600 * 1000 + 1000L, (beginTime.getTimeInMillis() - (searchpageindex * searchhour - searchhour) * 3600 * 1000), (byte) 0, (byte) 0);
                CMD_Head cmd_head = new CMD_Head(DID, 0, 792, cmddata);
                m_IpCamManager.sendCmd(cmd_head);
            }
        }
    }

    /**
     * Sends the same clip request as getRecodeListforday for a non-empty queryDate, but with the
     * current searchpageindex and an end offset of 4 hours. With searchpageindex 1 the window runs
     * from 00:00:00 to 03:59:59 of the day.
     */
    public void pulltorefresh(int day) {
        if (checkHostState(this, deviceBean)) {
            if (queryDate != null && queryDate.length() > 0) {
                if (DateUtils.getDay(queryDate) == day) {
                    DateUtils.getCurrentHour();
                    beginTime = Calendar.getInstance();
                    beginTime.set(DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate) - 1, day, 23, 59, 59);
                    Log.i("aaaa", "searchpageindex:" + searchpageindex + "startTime:" + beginTime.getTime() + "=" + (beginTime.getTimeInMillis() - searchpageindex * searchhour * 3600 * 1000) + "-->" + (beginTime.getTimeInMillis() - (searchpageindex * searchhour - 3) * 3600 * 1000));
                    byte[] cmddata = IoCmd.SMsgAVIoctrlListEventReq.parseConent(deviceBean.ch, beginTime.getTimeInMillis() - searchpageindex * searchhour * 3600 * 1000 + 1000L, (beginTime.getTimeInMillis() - (searchpageindex * searchhour - 4) * 3600 * 1000), (byte) 0, (byte) 0);
                    CMD_Head cmd_head = new CMD_Head(DID, 0, 792, cmddata);
                    m_IpCamManager.sendCmd(cmd_head);
                } else {
                    beginTime = Calendar.getInstance();
                    beginTime.set(DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate) - 1, day, 23, 59, 59);
                    Log.i("aaaa", "searchpageindex:" + searchpageindex + "startTime:" + beginTime.getTime() + "=" + (beginTime.getTimeInMillis() - searchpageindex * searchhour * 3600 * 1000) + "-->" + (beginTime.getTimeInMillis() - (searchpageindex * searchhour - 3) * 3600 * 1000));
                    byte[] cmddata = IoCmd.SMsgAVIoctrlListEventReq.parseConent(deviceBean.ch, beginTime.getTimeInMillis() - searchpageindex * searchhour * 3600 * 1000 + 1000L, (beginTime.getTimeInMillis() - (searchpageindex * searchhour - 4) * 3600 * 1000), (byte) 0, (byte) 0);
                    CMD_Head cmd_head = new CMD_Head(DID, 0, 792, cmddata);
                    m_IpCamManager.sendCmd(cmd_head);
                }
            }
        }
    }

    /**
     * 发送暂停/继续播放命令
     */
    private void pausePlay() {
        if (checkHostState(this, deviceBean)) {
            int etype = 1;
            if (curevent.event != 1) {
                etype = 2;
            }
            byte[] cmdBuffer = IoCmd.SMsgAVIoctrlPlayRecord.parseContent(deviceBean.ch, 0, 0, curevent.utctime, (byte) etype);
            CMD_Head cmd_head = new CMD_Head(DID, 0, 794, cmdBuffer);
            m_IpCamManager.sendCmd(cmd_head);
        }
        if (ispause) {
            AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                AudioRouteManager.getInstance(TimeLinePlaybackActivity.this).enableSpeakerCommunication();
            }
        }
    }

    /**
     * 设置播放倍速 1一倍速 2二倍速 3三倍速
     *
     * @param rate
     */
    private void setForWord(int rate) {
        // Sends subcommand 2 of 794 with the rate. The device's 795 reply with command 2 then sets
        // the matching audio speed. It does not check the online state.
        byte[] cmdBuffer = IoCmd.SMsgAVIoctrlPlayRecord.parseContent(deviceBean.ch, 2, (byte) rate);
        CMD_Head cmd_head = new CMD_Head(DID, 0, 794, cmdBuffer);
        m_IpCamManager.sendCmd(cmd_head);
    }

    /**
     * Ignores a null DID, a missing manager, and a non-finite or non-positive speed. If the
     * library rejects the speed, the device is set back to 1x and both speed icons and the tag
     * return to 1x; failures during that fallback are swallowed.
     */
    private void setAudioPlaySpeedSafe(String did, float speed) {
        if (did == null || m_IpCamManager == null || !Float.isFinite(speed) || speed <= 0) {
            return;
        }

        try {
            m_IpCamManager.setAudioPlaySpeed(did, speed);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.w("aaaa", "setAudioPlaySpeed failed, fallback to 1.0", e);
            try {
                IoCmd.showMesg(TimeLinePlaybackActivity.this, getString(R.string.host_setting_fail));
                setForWord(1);
                iv_speed.setTag(0);
                iv_speed.setImageResource(R.drawable.btn_live_speed_1x);
                iv_speed2.setImageResource(R.mipmap.live_speed_1x_playback_vertical);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Marks playback paused and, for an online device, sends subcommand 1 of 794 for curevent;
     * when leaving through back or the file list it also closes the library's playback video and
     * audio. For an offline device it closes the stream without sending anything, and it always
     * stops the list highlight.
     */
    private void stopPlay() {
        ispause = true;
        iv_record_play.setImageResource(R.mipmap.live_record_pause);
        if (deviceBean.online == 2 && curevent != null) {
            int etype = (curevent.event == 1) ? 1 : 2;
            byte[] cmdBuffer = IoCmd.SMsgAVIoctrlPlayRecord.parseContent(deviceBean.ch, 1, 0, curevent.utctime, (byte) etype);
            CMD_Head cmd_head = new CMD_Head(DID, 0, 794, cmdBuffer);
            m_IpCamManager.sendCmd(cmd_head);

            if (isback || isfromfilelist) {
                // 关闭底层的回放视频和音频
                m_IpCamManager.readPlaybackVideo(deviceBean.did, false, 0);
                m_IpCamManager.listen(deviceBean.did, false);
                iv_listen.setSelected(false);
                iv_listen2.setSelected(false);
            }
        } else {
            if (curevent != null) {
                // 关闭底层的回放视频和音频
                m_IpCamManager.readPlaybackVideo(deviceBean.did, false, 0);
                m_IpCamManager.listen(deviceBean.did, false);
                iv_listen.setSelected(false);
                iv_listen2.setSelected(false);
            }
        }
        adapter.stopPlayingAnimation();
    }

    /**
     * Plays curevent from moveindex seconds via subcommand 16 of 794, at the speed tag + 1 (1x to
     * 3x). It records the start point in lasttimescale and opens the library's playback video.
     * Example: a clip at 29730 with moveindex 20 sets lasttimescale to 29750. curevent must be
     * set.
     */
    private void startPlay() {
        if (checkHostState(this, deviceBean)) {
            AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                AudioRouteManager.getInstance(TimeLinePlaybackActivity.this).enableSpeakerCommunication();
            }
            if (islisten) {
                syncPlaybackAudioRoute();
            }
            final int tag = Integer.parseInt(iv_speed.getTag().toString());

            byte[] cmdBuffer = IoCmd.SMsgAVIoctrlPlayRecord.parseContent(deviceBean.ch, 16, curevent.moveindex, curevent.utctime, (byte) (tag + 1));
            CMD_Head cmd_head = new CMD_Head(DID, 0, 794, cmdBuffer);
            m_IpCamManager.sendCmd(cmd_head);
            lasttimescale = curevent.timeDay.hour * 3600 + curevent.timeDay.minute * 60 + curevent.timeDay.second + curevent.moveindex;
            m_IpCamManager.readPlaybackVideo(deviceBean.did, true, 0);
            if (islisten) {
                iv_listen.setSelected(true);
                iv_listen2.setSelected(true);
            }
        }
    }

    /**
     * Orders events newest first by UTC time: for lhs 10:00 and rhs 09:00, Long.compare(09:00,
     * 10:00) is negative, so lhs comes first.
     */
    public class ComparatorEvent implements Comparator {
        SAvEvent bean1 = null;
        SAvEvent bean2 = null;
        STimeDay sTimeDay1 = null;
        STimeDay sTimeDay2 = null;

        @Override
        public int compare(Object lhs, Object rhs) {
            bean1 = (SAvEvent) lhs;
            bean2 = (SAvEvent) rhs;
            sTimeDay1 = new STimeDay(bean1.utctime);
            sTimeDay2 = new STimeDay(bean2.utctime);
            return Long.compare(sTimeDay2.getTimeInMillis(), sTimeDay1.getTimeInMillis());
        }
    }

    /**
     * 改变事件列表播放录象时的状态
     */
    private void RefresheventListPlayStatus(boolean isStart) {
        if (curevent == null) {
            return;
        }
        int index = 0;
        switch (showtype) {
            case ALL_ALARM_TYPE:
                index = alarmEventList.indexOf(curevent);
                break;
            case MOTION_TYPE:
                index = motionList.indexOf(curevent);
                break;
            case HUMAN_TYPE:
                index = humanDetectList.indexOf(curevent);
                break;
            case CAR_TYPE:
                index = carDetectList.indexOf(curevent);
                break;
            // Popup row 4 is pet.
            case 4: // 宠物
                index = petDetectList.indexOf(curevent);
                break;
            default:
                break;
        }

        if (index >= 0) {
            if (isStart) {
                adapter.startPlayingAnimation(index);
            } else {
                adapter.stopPlayingAnimation();
            }
            recyclerView_event.scrollToPosition(index);
        }
    }

    /**
     * 刷新事件列表，分为全部事件和单个事件
     */
    private void refreshEventList(int type) {

        if (type == 1) {
            alarmEventList.clear();
            motionList.clear();
            humanDetectList.clear();
            carDetectList.clear();
            petDetectList.clear();
        }

        switch (showtype) {
            case ALL_ALARM_TYPE:
                if (alarmEventList.isEmpty()) {
                    ll_have_no_record.setVisibility(View.VISIBLE);
                } else {
                    ll_have_no_record.setVisibility(View.GONE);
                }
                adapter.notifylistchange(alarmEventList);
                break;
            case MOTION_TYPE:
                if (motionList.isEmpty()) {
                    ll_have_no_record.setVisibility(View.VISIBLE);
                } else {
                    ll_have_no_record.setVisibility(View.GONE);
                }
                adapter.notifylistchange(motionList);
                break;
            case HUMAN_TYPE:
                if (humanDetectList.isEmpty()) {
                    ll_have_no_record.setVisibility(View.VISIBLE);
                } else {
                    ll_have_no_record.setVisibility(View.GONE);
                }
                adapter.notifylistchange(humanDetectList);
                break;
            case CAR_TYPE:
                if (carDetectList.isEmpty()) {
                    ll_have_no_record.setVisibility(View.VISIBLE);
                } else {
                    ll_have_no_record.setVisibility(View.GONE);
                }
                adapter.notifylistchange(carDetectList);
                break;
            case 4: // 宠物
                if (petDetectList.isEmpty()) {
                    ll_have_no_record.setVisibility(View.VISIBLE);
                } else {
                    ll_have_no_record.setVisibility(View.GONE);
                }
                adapter.notifylistchange(petDetectList);
                break;
            default:
                break;
        }

    }

    /**
     * Plays the tapped clip from its start. A running playback is stopped first, the ruler and
     * label jump to the clip's start second, and the row starts its playing animation.
     */
    @Override
    public void onEventItemClick(SAvEvent event, int position) {
        if (checkHostState(this, deviceBean)) {
            // 正在播放时先停止
            if (isreadyplayrecord) {
                isreadyplayrecord = false;
                ispause = true;
                stopPlay();
            }

            curevent = event;
            curevent.moveindex = 0;
            // A clip at 13:05:00 gives 47100, the ruler position shown.
            int targetSeconds = curevent.timeDay.hour * 3600 + curevent.timeDay.minute * 60 + curevent.timeDay.second;

            if (trvTime != null) {
                trvTime.setCurrentTime(targetSeconds);
            }

            tv_time.setText(TimeRuleView.formatTimeHHmmss(targetSeconds));

            startPlay();
            iv_record_play.setImageResource(R.mipmap.live_record_play);
            ispause = false;
            adapter.startPlayingAnimation(position);
        }
    }

    /**
     * OpenGLCameraInfterface 开始
     */

    @Override
    public void openGLClick(View view, String did) {
        Log.i("openGLClick", "--openGLClick = " + now_orientation);
    }

    @Override
    public void openGLLongClick(View view, String did) {

    }

    /**
     * Runs once decoded frames are available. It stores the frame ratio (1920 x 1080 gives 0.5625)
     * and posts VIDEO_DECORD_START so the handler hides the overlay and resizes on the main
     * thread. Once the ruler guide has been seen, a portrait lock is handed back to user rotation.
     */
    @Override
    public void onShowVideo(int v_width, int v_height) {

        videoWidth = v_width;
        videoHeight = v_height;
        Log.i("aaaa", "onShowVideo width:" + v_width);
        window_size_ratio = videoHeight / (double) videoWidth; // 高/宽=比率

        String isfirstopentimeruler = com.rennero.ipcam.android.commutil.Util.getSharedPre(TimeLinePlaybackActivity.this, "isfirstopentimeruler");
        if (isfirstopentimeruler != null && isfirstopentimeruler.equals("1")) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }

        handler.sendEmptyMessage(VIDEO_DECORD_START);
    }

    @Override
    public void onScaleFinish() {
        // Hides the zoom label two seconds after a zoom ends, posted through the main-looper
        // handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_scale.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        });

    }

    @Override
    public void onScale(float scale) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_scale.setVisibility(View.VISIBLE);
                tv_scale.setText(String.format("%.1f", scale) + "X");
            }
        });

    }

    @Override
    public void onDecodFail(String did) {
        Log.i("aaaa", "decode failed!!!!!!!!!");
        // After a decode failure, speed changes are refused with a message.
        issupport_speed_play = false;
    }

    /**
     * Saves the bitmap on a worker thread and sends UI updates back through runOnUiThread. With
     * isback set, the bitmap becomes the device thumbnail snapshot.png, recorded under the key DID
     * + "snapshot" and pushed to the host list; otherwise it is saved under hostName, an
     * underscore and the current millisecond time.
     */
    @Override
    public void onSnapshot(final Bitmap bitmap) {
        if (bitmap != null) {
            // 截图在子线程保存
            new Thread(new Runnable() {
                @Override
                public void run() {

                    if (isback) {
                        String path = com.rennero.ipcam.android.commutil.Util.getImagePathByDid3(TimeLinePlaybackActivity.this, DID);
                        if (path == null) {
                            IoCmd.showMesg(TimeLinePlaybackActivity.this, getText(R.string.insert_sdcare).toString());
                        }
                        String fileName = "snapshot.png";
                        Log.i("aaaa", "bitmap.size:" + bitmap.getByteCount());
                        boolean res = com.rennero.ipcam.android.commutil.Util.saveBitmap3(bitmap, path, fileName);
                        if (res) {
                            // 记录主界面的缩略图
                            com.rennero.ipcam.android.commutil.Util.saveSharedPre(TimeLinePlaybackActivity.this, DID + "snapshot", path + fileName);
                            if (HostFragment.hostFragmentInstance != null) { // 实时刷新
                                HostFragment.hostFragmentInstance.refresh(DID, path);
                            }
                        } else {
                            Log.i("aaaa", "saveBitmap3 failed");
                        }
                        // Clears isback once the thumbnail is handled.
                        isback = false;
                        return;
                    }

                    String path = com.rennero.ipcam.android.commutil.Util.getImagePathByDid(TimeLinePlaybackActivity.this, DID);
                    if (path == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progress_dialog != null) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                                IoCmd.showMesg(TimeLinePlaybackActivity.this, getText(R.string.insert_sdcare).toString());
                            }
                        });
                        return;
                    }
                    String fileName = hostName + "_" + new Date().getTime() + ".png";
                    boolean res = com.rennero.ipcam.android.commutil.Util.saveBitmap(bitmap, path, fileName);
                    if (res) { // 保存图片成功

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progress_dialog != null
                                        && progress_dialog.isShowing()) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                                IoCmd.showMesg(TimeLinePlaybackActivity.this, getText(R.string.live_snapshoot_yes).toString());
                                // Resetting the tag allows the next snapshot click.
                                iv_snapshot.setTag(0);
                            }
                        });
                    } else { // 保存图片失败
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progress_dialog != null) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                                IoCmd.showMesg(TimeLinePlaybackActivity.this, getText(R.string.insert_sdcare).toString());
                            }
                        });
                    }
                }
            }).start();

        } else { // 截图失败
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    if (!isback) {
                        IoCmd.showMesg(TimeLinePlaybackActivity.this, getText(R.string.live_snapshoot_no).toString());
                    }
                }
            });
        }
    }

    /**
     * 播放进度回调，按秒刷新时间刻度
     */
    @Override
    public void onShowTimeScale(final long t) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ispause || curevent == null) {
                    return;
                }
                // The first callback after a start marks frames as arriving, which the stop paths
                // check.
                isreadyplayrecord = true;
                if (!trvTime.isMoving && t - curevent.moveindex * 1000 >= 1000 && t - curevent.moveindex * 1000 < 2000) {
                    long time = t / 1000;
                    curevent.moveindex = (int) (time);
                    int second = curevent.timeDay.hour * 3600 + curevent.timeDay.minute * 60 + curevent.timeDay.second + curevent.moveindex;
                    tv_time.setText(TimeRuleView.formatTimeHHmmss(second));
                    trvTime.setCurrentTime(second);
                }

            }
        });
    }

    @Override
    public void onUpdateFpsAndOnlines(int fps, final int onlines, final int kbs) {
        // Viewer count and bit rate show only in portrait; the rate label appears only for
        // positive rates.
        if (now_orientation == Configuration.ORIENTATION_PORTRAIT) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tv_onlines.setText(onlines + "");
                    if (kbs > 0) {
                        tv_speed.setVisibility(View.VISIBLE);
                        tv_speed.setText(kbs + "KB/s");
                    }
                }
            });
        }
    }

    @Override
    public void onRecvAudioData(byte[] pcm) {
    }

    @Override
    public void onInitMp4Res(int result) {

    }

    /**
     * Returns true only for online code 2. Codes 1 and 0 show a message. Code 3 asks for the
     * password and reconnects with it, and its connect status 2 then sends the login. Any other
     * code, such as 5 after a full login, returns false with no message.
     */
    public boolean checkHostState(final Context context, deviceBean host) {
        if (host.online == 2) {
            return true;
        }
        if (host.online == 1) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_connecting));
        } else if (host.online == 3) {
            DialogInputSomethingMesg dialogInputSomethingMesg = new DialogInputSomethingMesg();
            dialogInputSomethingMesg.showDialog(context, getString(R.string.host_input_correct_pwd), getString(R.string.cancel), getString(R.string.ok), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogInputSomethingMesg.dismissDialog();
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogInputSomethingMesg.dismissDialog();
                    // Marks the device connecting before the reconnect, so later checks report
                    // connecting instead of asking again.
                    host.online = 1;

                    host.pw = dialogInputSomethingMesg.getInputVal();
                    m_IpCamManager.connect(host.did, host.pw);
                }
            });
        } else if (host.online == 0) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_disconnect));
        }
        return false;
    }


    /**
     * 更新回调数据的UI界面
     */
    @Override
    public void onConnect(final P2p_Action_Response p2p_action_response) {

        if (p2p_action_response == null) {
            return;
        }
        final String did = p2p_action_response.did;
        Bundle bundle = new Bundle();
        bundle.putString("did", did);
        bundle.putByteArray("resp", null);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceBean host = HostFragment.getHost(did);
                if (host == null) {
                    return;
                }
                switch (p2p_action_response.ret_Connect) {
                    case 0:
                        host.online = 0;//掉线
                        if (did.equals(deviceBean.did)) {
                            deviceBean.online = 0;
                        }
                        if (did.equals(DID)) {
                            // Only the first drop is handled; a later login reply clears the flag.
                            if (!flg_is_disconnect_suddenly) {
                                flg_is_disconnect_suddenly = true;
                                if (progress_dialog != null) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                                if (HostFragment.isdebug) {
                                    DeviceInfo sinfo = m_IpCamManager.getsessioninfo(DID);
                                    // 0离线，1连接中 2在线 3密码错误
                                    switch (deviceBean.online) {
                                        case 0:
                                            tv_debug_status.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_disconnect));
                                            break;
                                        case 1:
                                            tv_debug_status.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_connecting));
                                            break;
                                        case 2:
                                            tv_debug_status.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_connected));
                                            break;
                                        case 3:
                                            tv_debug_status.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_wrong_password));
                                            break;
                                        default:
                                            break;
                                    }
                                    // On a drop the session error is always shown, and the
                                    // endpoints and mode only when the error is 0.
                                    tv_debug_error.setText(getString(R.string.debug_session_error) + " " + sinfo.error);
                                    if (sinfo.error == 0) {
                                        tv_debug_dev_ip.setText(getString(R.string.debug_dev_ip) + " " + sinfo.remoteip);
                                        tv_debug_dev_port.setText(getString(R.string.debug_dev_port) + " " + sinfo.remoteport);
                                        tv_debug_app_ip.setText(getString(R.string.debug_app_ip) + " " + sinfo.localip);
                                        tv_debug_app_port.setText(getString(R.string.debug_app_port) + " " + sinfo.localport);
                                        // 0 Peer-To-Peer 1 Relay-Mode 2 Lan-Mode
                                        switch (sinfo.mode) {
                                            case 0:
                                                tv_debug_mode.setText(getString(R.string.debug_mode) + " P2P");
                                                break;
                                            case 1:
                                                tv_debug_mode.setText(getString(R.string.debug_mode) + " Relay");
                                                break;
                                            case 2:
                                                tv_debug_mode.setText(getString(R.string.debug_mode) + " Lan");
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                }
                                // The stream is stopped locally; with the device offline, stopPlay
                                // sends no command.
                                stopPlay();
                            }
                        }
                        break;
                    case 1:// 连接中
                        host.online = 1;
                        if (did.equals(deviceBean.did)) {
                            deviceBean.online = 1;
                        }
                        break;
                    case 2: {// 已连接
                        // The host stays at 1 while the login is sent and then becomes 2; the
                        // login reply (16) confirms or lowers it.
                        host.online = 1;
                        CONN_MODE = m_IpCamManager.getConnMode(DID);
                        Log.i("aaaa", "CONN_MODE:" + CONN_MODE);
                        int isOversea = CommUtil.getValueForInt(TimeLinePlaybackActivity.this, "isOversea");
                        CMD_Head cmd_head;
                        // A push launch logs in with the short request. Otherwise the remote id
                        // flag (0 when remoteId is "-1", else 0x3f) and the stored authid are
                        // included.
                        if (ispush) {
                            cmd_head = new CMD_Head(did, 0, 16, IoCmd.SLOGINReq.createBuff(host.pw.getBytes(), (byte) isOversea, 0));
                            m_IpCamManager.sendCmd(cmd_head);
                            Log.i("aaaa", "dev login cmd sent, did:" + host.did + "--authid:" + host.authid);
                        } else {
                            cmd_head = new CMD_Head(did, 0, 16, IoCmd.SLOGINReq.createBuff(host.pw.getBytes(), (byte) (host.remoteId.equals("-1") ? 0 : 0x3f), (byte) isOversea, host.authid));
                            m_IpCamManager.sendCmd(cmd_head);
                            Log.i("aaaa", "dev login cmd sent, did:" + host.did + "--authid:" + host.authid);
                        }
                        host.online = 2;
                        break;
                    }
                    case 3:// 密码错误
                        host.online = 3;
                        // The password dialog appears only for the device on screen; other devices
                        // just record code 3.
                        if (did.equals(DID)) {
                            final DialogInputSomethingMesg dialogInputSomethingMesg = new DialogInputSomethingMesg();
                            dialogInputSomethingMesg.showDialog(TimeLinePlaybackActivity.this, getString(R.string.host_input_correct_pwd), getString(R.string.cancel), getString(R.string.ok), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialogInputSomethingMesg.dismissDialog();
                                }
                            }, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialogInputSomethingMesg.dismissDialog();
                                    host.online = 1;
                                    host.pw = dialogInputSomethingMesg.getInputVal();
                                    // The refused connection is made again with the typed password,
                                    // as checkHostState does; its status 2 sends the login.
                                    m_IpCamManager.connect(host.did, host.pw);
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onCmdOut(P2p_Action_Response data) {

    }

    /**
     * Moves each device reply to the main-looper handler, keyed by the reply's first command id,
     * with the DID and payload in the bundle.
     */
    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response == null) {
            return;
        }
        Ret_Cmd ret_cmd = p2p_action_response.ret_CmdIn;
        byte[] resp_data = ret_cmd.data;
        int[] cmd_id = ret_cmd.ioCtrlType;
        String did = p2p_action_response.did;

        Bundle bundle = new Bundle();
        bundle.putString("did", did);
        bundle.putByteArray("resp", resp_data);
        Message msg = handler.obtainMessage();
        msg.what = cmd_id[0];
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void onVideo(P2p_Action_Response data) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {

    }

    /**
     * Main-looper handler for device replies and the decode-start signal: 16 is the login reply,
     * 793 the clip list, 795 playback control and 1288 the month flags. Replies for devices
     * missing from the host list are dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // 视频开始解码
            if (msg.what == VIDEO_DECORD_START) {
                // The first decoded frames replace the loading overlay and close any loading
                // dialog.
                if (rl_gl_anni.getVisibility() == View.VISIBLE) {
                    rl_gl_anni.setVisibility(View.GONE);
                }
                if (progress_dialog != null) {
                    progress_dialog.dismiss();
                    progress_dialog = null;
                }
                if (glCameraView != null) {
                    if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        glCameraView.setAutoSize((int) (screenWidth / window_size_ratio), screenWidth, false);
                    } else {
                        glCameraView.setAutoSize(screenWidth, (int) ((double) screenWidth * window_size_ratio), false);
                    }
                }
                return;
            }

            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }
            byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            deviceBean host = HostFragment.getHost(did);
            if (host == null || did == null) {
                return;
            }
            switch (msg.what) {
                // 登录返回
                case 16:
                    if (data == null) {
                        return;
                    }
                    // data[0] is the login result: 0 success, 3 connection limit, any other value
                    // a wrong password. Byte 8 carries capability bits (0x01 plan, 0x02 reset,
                    // 0x04 ruler view, 0x08 cloud record), and byte 11 equal to 1 marks month flag
                    // support. Example: byte 8 = 0x05 sets plan and ruler. This reply only sets
                    // flags and never clears them.
                    if (data.length >= 8) {
                        int login_res = data[0];
                        switch (login_res) {
                            case 0:
                                // A success after a wrong password stores the now-accepted
                                // password in the database.
                                if (host.iswrongpwd) {
                                    host.iswrongpwd = false;
                                    DatabaseHelper.getInstance(TimeLinePlaybackActivity.this).editpwd(host.pw, host.id);
                                }
                                host.online = 2;
                                if (data.length > 11 && data[11] == 1) {
                                    host.issupportmonthflag = true;
                                }
                                if (data.length > 8 && (data[8] & 0x01) == 1) {
                                    host.issupportplanflag = true;
                                }
                                if (data.length > 8 && (data[8] & 0x02) == 2) {
                                    host.isresetflag = true;
                                }
                                if (data.length > 8 && (data[8] & 0x04) == 4) {
                                    host.isrulerviewflag = true;
                                }
                                if (data.length > 8 && (data[8] & 0x08) == 8) {
                                    host.iscloudrecordflag = true;
                                }
                                // 如果当前正在回放的是这个设备
                                if (did.equals(DID)) {

                                    flg_is_disconnect_suddenly = false;
                                    deviceBean.online = 2;

                                    // A clip selected before the connection dropped restarts once
                                    // logged in.
                                    if (curevent != null) {
                                        startPlay();
                                    }
                                    if (HostFragment.isdebug) {
                                        ll_debug_info.setVisibility(View.VISIBLE);
                                        DeviceInfo sinfo = m_IpCamManager.getsessioninfo(DID);
                                        // 0离线，1连接中 2在线 3密码错误
                                        switch (deviceBean.online) {
                                            case 0:
                                                tv_debug_status.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_disconnect));
                                                break;
                                            case 1:
                                                tv_debug_status.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_connecting));
                                                break;
                                            case 2:
                                                tv_debug_status.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_connected));
                                                break;
                                            case 3:
                                                tv_debug_status.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_wrong_password));
                                                break;
                                            default:
                                                break;
                                        }
                                        tv_debug_error.setText(getString(R.string.debug_session_error) + " " + sinfo.error);
                                        tv_debug_dev_ip.setText(getString(R.string.debug_dev_ip) + " " + sinfo.remoteip);
                                        tv_debug_dev_port.setText(getString(R.string.debug_dev_port) + " " + sinfo.remoteport);
                                        tv_debug_app_ip.setText(getString(R.string.debug_app_ip) + " " + sinfo.localip);
                                        tv_debug_app_port.setText(getString(R.string.debug_app_port) + " " + sinfo.localport);
                                        // 0 Peer-To-Peer 1 Relay-Mode 2 Lan-Mode
                                        switch (sinfo.mode) {
                                            case 0:
                                                tv_debug_mode.setText(getString(R.string.debug_mode) + " P2P");
                                                break;
                                            case 1:
                                                tv_debug_mode.setText(getString(R.string.debug_mode) + " Relay");
                                                break;
                                            case 2:
                                                tv_debug_mode.setText(getString(R.string.debug_mode) + " Lan");
                                                break;
                                            default:
                                                break;
                                        }

                                    }
                                }
                                break;
                            default:
                                // Result 3 sets online to 5 and keeps the session. Any other
                                // non-zero result counts as a wrong password, stores that and
                                // disconnects.
                                if (login_res == 3) { // 连接数已满
                                    host.online = 5;
                                } else { // 密码错误
                                    host.iswrongpwd = true;
                                    host.online = 3;
                                    m_IpCamManager.disConnect(host.did);
                                }
                                if (did.equals(DID)) {
                                    deviceBean.online = host.online;
                                    if (progress_dialog != null) {
                                        progress_dialog.dismiss();
                                        progress_dialog = null;
                                    }
                                    flg_is_disconnect_suddenly = false;
                                    if (login_res == 3) {
                                        IoCmd.showMesg(TimeLinePlaybackActivity.this, getString(R.string.connstus_max_number));
                                    } else {
                                        IoCmd.showMesg(TimeLinePlaybackActivity.this, getString(R.string.connstus_wrong_password));
                                    }
                                }
                                break;
                        }
                    } else {
                        // Replies shorter than 8 bytes only close the loading dialog.
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                    }
                    break;
                // 回放事件列表返回
                case 793:
                    // Clip list reply, handled only for devices with ruler support. As read here:
                    // bytes 4-7 are the total and 8-11 the count in this message (little-endian),
                    // byte 13 is the end flag, and records start at byte 16, each
                    // SAvEvent.getTotalSize() bytes. Records accumulate across messages until the
                    // end flag is 1.
                    if (deviceBean.isrulerviewflag) {
                        if (data.length >= 16) {
                            DataTransUtil.byteArrayToInt_Little(data, 0);
                            int total = DataTransUtil.byteArrayToInt_Little(data, 4);
                            int endflg = data[13];
                            int count = DataTransUtil.byteArrayToInt_Little(data, 8);
                            Log.i("aaaa", "total:" + total + "--count:" + count + "--endflg:" + endflg);

                            int repeatcnt = 0;// 重复次数
                            int start = 16;
                            if (count > 0) {
                                byte[] eventBytes = new byte[SAvEvent.getTotalSize()];
                                int cur_day = DateUtils.getDay(queryDate);
                                for (int i = 0; i < count; i++) {
                                    // A record is copied only while its offset is at most
                                    // data.length - 12.
                                    if (start + SAvEvent.getTotalSize() * i <= data.length - 12) {
                                        System.arraycopy(data, (SAvEvent.getTotalSize() * i) + start, eventBytes, 0, SAvEvent.getTotalSize());
                                        SAvEvent sAvEvent = new SAvEvent(eventBytes);
                                        STimeDay timeDay = new STimeDay(sAvEvent.utctime);
                                        sAvEvent.timeDay = timeDay;

                                        // Keeps records of the queried day; those dated 1970 pass
                                        // this test but are dropped just below.
                                        if ((timeDay.hour >= 0 && timeDay.day == cur_day)
                                                || timeDay.year == 1970) {
                                            boolean isexist = false;
                                            // 时长超过700秒或时间无效的记录不加入
                                            if (sAvEvent.duration > 700 || sAvEvent.timeDay.year == 1970) {
                                                isexist = true;
                                            }
                                            if (!isexist && sAvEvent.duration > 0) {
                                                list.add(sAvEvent);
                                                // Codes 1 and 4 both count as motion. Each of the
                                                // four known types also goes to alarmEventList;
                                                // other codes appear only in list, on the ruler, and
                                                // not in the event list.
                                                switch (sAvEvent.event) {
                                                    case MOTION_TYPE:// 普通移动
                                                    case MOTION_TYPE_OLD:
                                                        motionList.add(sAvEvent);
                                                        alarmEventList.add(sAvEvent);
                                                        break;
                                                    case HUMAN_TYPE:// 人形
                                                        humanDetectList.add(sAvEvent);
                                                        alarmEventList.add(sAvEvent);
                                                        break;
                                                    case CAR_TYPE:// 汽车
                                                        carDetectList.add(sAvEvent);
                                                        alarmEventList.add(sAvEvent);
                                                        break;
                                                    case PET_TYPE:// 宠物
                                                        petDetectList.add(sAvEvent);
                                                        alarmEventList.add(sAvEvent);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            Log.i("aaaa", "repeatcnt:" + repeatcnt);
                            count -= repeatcnt;
                            // Only the final message sorts and renders, so the ruler and list
                            // never show a partial day.
                            if (endflg == 1) {
                                if (progress_dialog != null) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                                // Sorting newest first keeps every list in the order initRuleData
                                // and the end-of-clip logic rely on.
                                if (alarmEventList.size() > 1) {
                                    Collections.sort(alarmEventList, new ComparatorEvent());
                                }
                                if (motionList.size() > 1) {
                                    Collections.sort(motionList, new ComparatorEvent());
                                }
                                if (humanDetectList.size() > 1) {
                                    Collections.sort(humanDetectList, new ComparatorEvent());
                                }
                                if (carDetectList.size() > 1) {
                                    Collections.sort(carDetectList, new ComparatorEvent());
                                }
                                if (petDetectList.size() > 1) {
                                    Collections.sort(petDetectList, new ComparatorEvent());
                                }
                                if (list.size() > 1) {
                                    Collections.sort(list, new ComparatorEvent());
                                }

                                if (list != null && !list.isEmpty()) {
                                    // initRuleData rebuilds the ruler and selects and starts a
                                    // clip.
                                    initRuleData();
                                }
                                refreshEventList(0);
                                if (list.size() == 0) {
                                    curevent = null;
                                    IoCmd.showMesg(TimeLinePlaybackActivity.this, getString(R.string.live_day_no_record));
                                    loadAnni(1);
                                } else {
                                    // Looks for the clip that contains curevent's start time and
                                    // adopts it, with the offset into it; no match shows a
                                    // message.
                                    if (curevent != null) {
                                        boolean isexistfile = false;
                                        int secindex;
                                        int curtime = curevent.timeDay.hour * 3600 + curevent.timeDay.minute * 60 + curevent.timeDay.second;
                                        for (SAvEvent tempevent : list) {
                                            secindex = tempevent.timeDay.hour * 3600 + tempevent.timeDay.minute * 60 + tempevent.timeDay.second;
                                            if (curtime >= secindex && curtime < secindex + tempevent.duration) {
                                                curevent = tempevent;
                                                curevent.moveindex = curtime - secindex;
                                                isexistfile = true;
                                                break;
                                            }
                                        }
                                        if (!isexistfile) {
                                            IoCmd.showMesg(TimeLinePlaybackActivity.this, getString(R.string.live_time_no_record));
                                        }

                                    }
                                }
                            }
                        } else {
                            Log.i("aaaa", "dev resp data error size:" + data.length);
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                        }
                    }
                    break;
                // 回放控制返回
                case 795:
                    if (data != null && data.length > 0) {
                        int command = Packet.byteArrayToInt_Little(data, 0);
                        Packet.byteArrayToInt_Little(data, 4);
                        switch (command) {
                            case 0: // 暂停
                                if (progress_dialog != null) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                                Log.i("aaaa", "======AVIOCTRL_RECORD_PLAY_PAUSE=========");
                                break;
                            case 16: // 开始播放
                                int videoclearflag = DataTransUtil.byteArrayToInt_Little(data, 4);
                                Log.i("aaaaa", "AVIOCTRL_RECORD_PLAY_START:" + videoclearflag);
                                // A start result of 0 or more means playback runs. A negative one
                                // is a failure (-1 file error, -2 device busy), and the library's
                                // playback video is closed.
                                if (videoclearflag >= 0) {
                                    ispause = false;
                                    rl_gl_anni.setVisibility(View.GONE);
                                    iv_record_play.setImageResource(R.mipmap.live_record_play);

                                    // Audio starts only with record-audio permission and listening
                                    // on, routed first.
                                    if (ActivityCompat.checkSelfPermission(TimeLinePlaybackActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                                            && islisten) {
                                        syncPlaybackAudioRoute();
                                        m_IpCamManager.listen(deviceBean.did, true);
                                    }
                                    m_IpCamManager.getP2pApi(did);
                                    // Clips with event code 0 are not highlighted in the list;
                                    // every other code highlights its row.
                                    if (curevent == null || curevent.event != 0) {
                                        RefresheventListPlayStatus(true);
                                    } else {
                                        adapter.stopPlayingAnimation();
                                    }
                                } else {
                                    if (videoclearflag == -1) {
                                        IoCmd.showMesg(TimeLinePlaybackActivity.this, getString(R.string.play_record_file_error));
                                    } else if (videoclearflag == -2) {
                                        IoCmd.showMesg(TimeLinePlaybackActivity.this, getString(R.string.play_record_device_busy));
                                    }
                                    m_IpCamManager.readPlaybackVideo(deviceBean.did, false, 0);
                                }
                                if (progress_dialog != null) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                                break;
                            case 1: // 停止
                                Log.i("aaaaa", "AVIOCTRL_RECORD_PLAY_STOPispreornext" + ispreornext);
                                // isreadyplayrecord is cleared so the stop paths do not send a
                                // second stop.
                                isreadyplayrecord = false;
                                break;
                            case 7: // 播放结束
                                Log.i("aaaaa", "================AVIOCTRL_RECORD_PLAY_END ========================");
                                // If the clip that ended is list[0], the newest of the day,
                                // playback is finished and isend lets the play button restart it.
                                // Otherwise the next newer clip, at index - 1, starts at offset 0.
                                ispause = true;
                                if (!list.isEmpty()) {
                                    if (list.get(0).equals(curevent)) {
                                        IoCmd.showMesg(TimeLinePlaybackActivity.this, getString(R.string.play_record_play_finished));
                                        loadAnni(2);
                                        iv_record_play.setImageResource(R.mipmap.live_record_pause);
                                        isreadyplayrecord = false;
                                        isend = true;

                                        m_IpCamManager.listen(deviceBean.did, false);
                                        m_IpCamManager.readPlaybackVideo(DID, false, 0);
                                        adapter.stopPlayingAnimation();

                                    } else {
                                        // 自动播放下一段录像
                                        eventindex = list.indexOf(curevent);
                                        curevent = list.get(eventindex - 1);
                                        curevent.moveindex = 0;
                                        Log.i("aaaa", "play index:" + eventindex + String.format("%02d:%02d:%02d", curevent.timeDay.hour, curevent.timeDay.minute, curevent.timeDay.second) + "--sectime:" + (curevent.timeDay.hour * 3600 + curevent.timeDay.minute * 60 + curevent.timeDay.second) + "--duration:" + curevent.duration + "--type:" + curevent.event);
                                        startPlay();
                                    }
                                }
                                break;
                            case 2: // 倍速
                                // Maps the speed tag to the library's audio rate: 0 to 1.0 and 1
                                // to 2.0; other tags leave the audio rate as it is.
                                int tag = Integer.parseInt(iv_speed.getTag().toString());
                                if (tag == 0) {
                                    setAudioPlaySpeedSafe(did, 1.0f);
                                } else if (tag == 1) {
                                    setAudioPlaySpeedSafe(did, 2.0f);
                                }
                                break;
                            case 6:
                                if (progress_dialog != null) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    break;
                // 当月每天是否有录像
                case 1288:
                    // Month flag reply. From byte 4, one byte per day of queryDate's month is
                    // copied into flag. The string form is read one character per day, so day 7
                    // reads index 6. A marked day triggers the day query; otherwise the ruler is
                    // cleared and the overlay shows no recording, with a different message when
                    // the whole month is empty.
                    showguideView2();
                    try {
                        int days = DateUtils.getThisMonthDays(queryDate);
                        flag = new byte[32];
                        System.arraycopy(data, 4, flag, 0, days);
                        int day = DateUtils.getDay(queryDate);
                        final String monthstr = TransformUtils.Byte2String(flag);
                        Log.i("aaaa", "monthstr:" + monthstr);
                        if (list.size() > 0) {
                            list.clear();
                        }

                        refreshEventList(1);
                        if (monthstr.substring(day - 1, day).equals("1")) {
                            getRecodeListforday(day);
                        } else {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            initRuleData();
                            if (monthstr.contains("1")) {
                                IoCmd.showMesg(TimeLinePlaybackActivity.this, getString(R.string.live_day_no_record));
                                loadAnni(1);
                            } else {
                                loadAnni(1);
                                IoCmd.showMesg(TimeLinePlaybackActivity.this, getString(R.string.recode_no_recodes));
                            }
                        }
                    } catch (Exception e) {
                        // A short or malformed reply throws from arraycopy or substring; the
                        // loading dialog is closed so the screen does not stay blocked.
                        e.printStackTrace();
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Re-routes playback audio on wired plug and Bluetooth headset connection broadcasts, but only
     * while listening is on.
     */
    BroadcastReceiver headsetreceiver
            = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)
                    || AudioManager.ACTION_HEADSET_PLUG.equals(action)) {
                if (islisten) {
                    syncPlaybackAudioRoute();
                }
            }
        }
    };

    /**
     * Picks the output for playback audio, preferring Bluetooth or wired outputs over the speaker,
     * and sets the library's head flag false when one is present. On API 31 and later it selects
     * the communication device, or clears it for the speaker; older versions toggle speakerphone
     * and Bluetooth SCO.
     */
    private void syncPlaybackAudioRoute() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        boolean bluetoothConnected = hasBluetoothOutput(am);
        boolean wiredConnected = hasWiredOutput(am);
        boolean externalConnected = bluetoothConnected || wiredConnected;
        IpCamManager.isheadflag = !externalConnected;

        if (am.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
            AudioRouteManager.getInstance(TimeLinePlaybackActivity.this).enableSpeakerCommunication();
        }

        if (android.os.Build.VERSION.SDK_INT >= 31) {
            if (externalConnected) {
                AudioDeviceInfo target = findCommunicationDevice(am, bluetoothConnected, wiredConnected);
                if (target != null) {
                    // When no matching communication device is listed, the current route is left
                    // unchanged.
                    am.setCommunicationDevice(target);
                }
            } else {
                am.clearCommunicationDevice();
            }
            return;
        }

        am.setSpeakerphoneOn(!externalConnected);
        if (bluetoothConnected) {
            am.setBluetoothScoOn(true);
            am.startBluetoothSco();
        } else {
            am.stopBluetoothSco();
            am.setBluetoothScoOn(false);
        }
    }

    /**
     * Reports any Bluetooth SCO, A2DP, BLE headset or BLE speaker output.
     */
    private boolean hasBluetoothOutput(@NonNull AudioManager audioManager) {
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            switch (device.getType()) {
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                case AudioDeviceInfo.TYPE_BLE_HEADSET:
                case AudioDeviceInfo.TYPE_BLE_SPEAKER:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Reports any wired headset, wired headphones or USB headset output.
     */
    private boolean hasWiredOutput(@NonNull AudioManager audioManager) {
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            switch (device.getType()) {
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * With Bluetooth present, a BLE headset is returned at once and an SCO device is kept as
     * fallback, so BLE wins whatever the list order. With only wired outputs, the first wired or
     * USB headset is returned. null means no match.
     */
    private AudioDeviceInfo findCommunicationDevice(@NonNull AudioManager audioManager,
                                                    boolean bluetoothConnected,
                                                    boolean wiredConnected) {
        AudioDeviceInfo fallback = null;
        for (AudioDeviceInfo device : audioManager.getAvailableCommunicationDevices()) {
            int type = device.getType();
            if (bluetoothConnected) {
                if (type == AudioDeviceInfo.TYPE_BLE_HEADSET) {
                    return device;
                }
                if (type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    fallback = device;
                }
            } else if (wiredConnected) {
                if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                    return device;
                }
            }
        }
        return fallback;
    }

    /**
     * Undoes syncPlaybackAudioRoute: the head flag goes back to true, the communication device is
     * cleared (API 31 and later) or SCO and speakerphone are turned off, and system audio is
     * restored.
     */
    private void releasePlaybackAudioRoute() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        IpCamManager.isheadflag = true;

        if (android.os.Build.VERSION.SDK_INT >= 31) {
            am.clearCommunicationDevice();
        } else {
            am.stopBluetoothSco();
            am.setBluetoothScoOn(false);
            am.setSpeakerphoneOn(false);
        }
        AudioRouteManager.getInstance(TimeLinePlaybackActivity.this).restoreSystemAudio();
    }

    /**
     * Registers one receiver under two filters and the device callback on the main looper; the
     * flags let unregisterReceiver undo each registration once.
     */
    private void registerHeadsetPlugReceiver() {
        final IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        final IntentFilter receiverBluetoothFilter = new IntentFilter();
        receiverBluetoothFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);

        registerReceiver(headsetreceiver, receiverFilter);
        registerReceiver(headsetreceiver, receiverBluetoothFilter);
        headsetReceiverRegistered = true;

        mAudioManager.registerAudioDeviceCallback(playbackAudioDeviceCallback, new Handler(Looper.getMainLooper()));
        audioDeviceCallbackRegistered = true;
    }

    /**
     * One unregisterReceiver call removes both filter registrations of headsetreceiver.
     */
    private void unregisterReceiver() {
        if (audioDeviceCallbackRegistered) {
            mAudioManager.unregisterAudioDeviceCallback(playbackAudioDeviceCallback);
            audioDeviceCallbackRegistered = false;
        }
        if (headsetReceiverRegistered) {
            this.unregisterReceiver(headsetreceiver);
            headsetReceiverRegistered = false;
        }
    }


}

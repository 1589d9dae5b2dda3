/*
 * Plays back one recording stored on a camera through the P2P library and draws it into a
 * TextureCameraView. Connection and command replies from IpCamManager arrive through onConnect and
 * onCmdIn, are repackaged into Messages and handled on the main thread by handler. Progress, the
 * first frame, end of file and snapshots come back through the view and playback callbacks. Every
 * play, pause, seek and stop request goes out as command 794 with a 24-byte body built by
 * PlayRecordParse. Shared flags such as is_play_pause, flg_play_end, isClickPreNext and
 * is_count_show_progress tie the buttons, lifecycle callbacks and device replies together, so the
 * order in which they change matters.
 */
package com.rennero.ipcam.android.device.liveviewandplayback;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.freeman.ipcam.lib.control.Base_P2P_Api;
import com.freeman.ipcam.lib.control.CMD_Head;
import com.freeman.ipcam.lib.control.IpCamInterFace;
import com.freeman.ipcam.lib.control.IpCamManager;
import com.freeman.ipcam.lib.control.LanSearchData;
import com.freeman.ipcam.lib.control.P2p_Action_Response;
import com.freeman.ipcam.lib.control.Ret_Cmd;
import com.freeman.ipcam.lib.intface.PlayRecodeInterface;
import com.freeman.ipcam.lib.view.CameraOpenGLView.OpenGLCameraInfterface;
import com.freeman.ipcam.lib.view.CameraOpenGLView.TextureCameraView;
import com.jarvislau.destureviewbinder.GestureViewBinder;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogInputSomethingMesg;
import com.rennero.ipcam.android.adapters_new.DialogMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.adapters_new.VerticalSeekBar;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DataTransUtil;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.PermissionUtils;
import com.rennero.ipcam.android.commutil.ScreenUtils;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;
import com.tutk.IOTC.Packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;

/**
 * Registered as the manager's IpCamInterFace in onResume and as this device's PlayRecodeInterface
 * in initView. back() clears the first before finishing, and onDestroy clears the second.
 */
public class PlayRecordActivity extends AppCompatActivity implements IpCamInterFace, OpenGLCameraInfterface, View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlayRecodeInterface, View.OnTouchListener, GestureDetector.OnGestureListener {
    /**
     * Shared loading dialog. It is created in onCreate, for a snapshot and for a prev/next switch,
     * and is dismissed and nulled by whichever reply reaches it first: the first video frame, a
     * pause, seek or stop reply, or a snapshot result. Each path checks for null because several
     * of them can reach it.
     */
    private ProgressDialogMesg progress_dialog = null;

    private RelativeLayout glCameraViewBG;
    private ImageView iv_play_pause_land;
    private SeekBar seekbar_playback;
    private TextureCameraView glPlayback;
    private IpCamManager m_IpCamManager = null;
    private RelativeLayout rl_menu, rl_time, rl_quality, rl_title;
    private TextView tv_fbl_val, tv_line, tv_all_time, tv_current_progress, tv_recode_time_val;
    private ImageButton ibtn_left,  ibtn_snapshot;
    private ImageView ibtn_live_fs,iv_play_pause, iv_next, iv_pre;
    /**
     * Receives the touches the gesture binder passes on through onOtherEvent, so single taps still
     * reach singletap().
     */
    private GestureDetector detector = new GestureDetector(this);
    private String DID;
    /**
     * Orientation last applied by updateUIByOrientation. The choice between white and dark icons
     * and the behaviour of back() branch on this value, not on the live configuration.
     */
    private int now_orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Whether the landscape title and menu bars are currently shown. Each landscape tap flips it
     * and fades the bars to match.
     */
    private boolean flg_show_menu_title = false;
    /**
     * True while the recording is playing. onShowVideo and the play button set it; a user pause or
     * end of file clears it. updateUIByOrientation uses it to pick the play or pause icon after
     * rotation.
     */
    private boolean is_play_pause = true;
    /**
     * Current pinch zoom factor reported by the gesture binder. A value of 1 means unzoomed and
     * lets the scale label be hidden.
     */
    private float srcollsize = 1;
    /**
     * True between onPause and onResume, so onConfigurationChanged skips layout work; onResume
     * reapplies the current orientation instead.
     */
    private boolean isbackground = false;
    private GestureViewBinder gestureViewBinder;
    private deviceBean deviceBean;
    /**
     * Position of the current recording in EventList00Activity's list, taken from the intent.
     * playNextPre moves it and keeps it between 0 and size minus one.
     */
    private int index = 0;
    private String camName = "";
    /**
     * Start time of the recording being played. Its bytes go into every play, seek, pause and stop
     * command, and playNextPre replaces it with the neighbouring recording's time.
     */
    private IoCmd.STimeDay time;
    /**
     * Set by playNextPre before it sends stop. The stop reply (control code 1) sees it, clears it
     * and restarts playback with the new time one second later.
     */
    private boolean isClickPreNext = false;
    /**
     * Holds the time bytes fetched for the neighbouring recording. A null result from the list
     * ends the switch with a message.
     */
    private byte[] time_l = new byte[0x08];
    private AudioManager mAudioManager = null;
    /**
     * True after the file finished or failed to start. A play click then restarts from the
     * beginning through startPlay instead of sending the pause toggle.
     */
    private boolean flg_play_end = false;
    /**
     * Decides whether onPlayRecodeEnd treats an end callback as a real end of file. playNextPre
     * clears it so the end caused by its own stop is ignored. onPlayRecodeEnd, and stopPlay
     * outside a switch, set it again.
     */
    private boolean is_end_flg_from_play_end = true;
    private VerticalSeekBar vseekbar_control_sound;
    private TextView tv_scale, tv_sound_min;
    /**
     * Event type of the recording, from the intent or the list. Every command sends 1 when it is 1
     * and 2 for any other value, including the -1 default.
     */
    private int eventtype = -1;
    private boolean firstResume = true;
    /**
     * When true, onPause and onResume send the pause toggle, so playback stops while the screen is
     * hidden and continues on return. It is false while the user has paused or the file has ended,
     * so leaving and returning does not start playback by itself.
     */
    private boolean flg_isshow_when_click_homekey = true;
    /**
     * Set by back() before finishing, so the onPause that follows does not send a pause toggle to
     * a stream that stopPlay has just ended.
     */
    private boolean flg_back = false;
    /**
     * Gates onShowTimeScale. While false, progress reports do not move the seek bar, for example
     * while the user drags it or a recording switch is pending. pausePlay flips it on each call,
     * so the bar also stands still while paused.
     */
    private boolean is_count_show_progress = true;

    RelativeLayout  rl_rootview;

    /**
     * Runs on the main looper, so replies forwarded by onConnect and onCmdIn update views on the
     * UI thread. msg.what is either a connection state (0 to 3, from onConnect) or the first
     * ioCtrlType of an incoming command. The bundle carries the device id and the raw reply bytes,
     * which are null for connection events.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            // Replies for devices HostFragment does not know are dropped. For known devices the
            // online state is updated even when the reply concerns another camera, but only
            // replies for DID touch this screen.
            deviceBean host = HostFragment.getHost(did);
            if (host == null)
                return;
            if (did == null)
                return;
            switch (msg.what) {
                // Connection lost. Only a loss of this screen's device stops local reading and
                // audio, and no stop command is sent because the link is gone.
                case 0:
                    host.online = 0;
                    if (did.equals(deviceBean.did))
                        stopPlayWhenDisconnect();
                    break;
                case 1:
                    host.online = 1;
                    break;
                // Connected. For P2P type 1 the device must still log in, so its state stays at
                // connecting (1) and a login request (command 16) is sent with the password, the
                // stored isOversea flag and authid; the reply arrives as case 16 below. Any other
                // type counts as ready (2) at once.
                case 2:
                    if(m_IpCamManager.getP2PTypeByID(did) == 1)
                    {
                        host.online = 1;
                        int isOversea = CommUtil.getValueForInt(PlayRecordActivity.this, "isOversea");
                        CMD_Head cmd_head = new CMD_Head( did, 0,16,IoCmd.SLOGINReq.createBuff(host.pw.getBytes(), (byte) isOversea, host.authid));
                        m_IpCamManager.sendCmd(cmd_head);
                        Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
                        Log.i("aaaa", "dev login cmd sent, did:" + host.did + "--authid:" + host.authid);
                    }else {
                        if (did.equals(DID))
                            IoCmd.showMesg(PlayRecordActivity.this,getString(R.string.connstus_connected));
                        host.online = 2;
                    }
                    break;
                case 3:
                    if (did.equals(DID))
                        IoCmd.showMesg(PlayRecordActivity.this,getString(R.string.connstus_wrong_password));
                    break;
                // record play control response
                case 795:
                    // The first little-endian int is the control code the device echoes back. Code
                    // 0 answers the pause toggle, 1 the stop, 6 the seek and 16 the start; code 7
                    // reports that the file has finished.
                    if (data.length > 0) {
                        int command = Packet.byteArrayToInt_Little(data, 0);
                        Packet.byteArrayToInt_Little(data, 4);
                        switch (command) {
                            // Pause toggle acknowledged. Only the loading dialog is closed,
                            // because onClick has already switched the icons.
                            case 0:
                                if (progress_dialog != null && progress_dialog.isShowing()) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                                break;
                            // Stop acknowledged. When the stop came from playNextPre, the next
                            // recording starts after one second with the pause icons reset. A stop
                            // sent from anywhere else needs nothing more here.
                            case 1:
                                Log.i("aaaa", "AVIOCTRL_RECORD_PLAY_STOP");
                                if (isClickPreNext) {
                                    isClickPreNext = false;
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progress_dialog != null && progress_dialog.isShowing()) {
                                                progress_dialog.dismiss();
                                                progress_dialog = null;
                                            }
                                            if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                                iv_play_pause_land.setImageResource(R.mipmap.live_album_video_pause_white);
                                            } else {
                                                iv_play_pause_land.setImageResource(R.mipmap.live_album_video_pause);
                                            }
                                            iv_play_pause.setVisibility(View.VISIBLE);
                                            iv_play_pause.setImageResource(R.mipmap.live_record_pause);
                                            startPlay();
                                        }
                                    }, 1000);
                                }
                                break;
                            // Seek acknowledged. onStartTrackingTouch suspended progress updates,
                            // and this turns them back on.
                            case 6:
                                if (progress_dialog != null && progress_dialog.isShowing()) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                                startReadAndDecOnly();
                                break;
                            // The device reports the end of the file. Local reading and audio
                            // stop, the bar resets to 00:00 and the centre button shows pause, so
                            // the next click takes the flg_play_end branch of onClick and
                            // restarts.
                            case 7:
                                flg_play_end = true;
                                flg_isshow_when_click_homekey = false;
                                IoCmd.showMesg(PlayRecordActivity.this, getString(R.string.play_record_play_finished));
                                m_IpCamManager.readPlaybackVideo(DID, false, 0);
                                if (glPlayback != null)
                                    m_IpCamManager.listen(deviceBean.did, false);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        is_play_pause = false;
                                        tv_current_progress.setText("00:00");
                                        seekbar_playback.setProgress(0);
                                        if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                            iv_play_pause_land.setImageResource(R.mipmap.live_album_video_pause_white);
                                        } else {
                                            iv_play_pause_land.setImageResource(R.mipmap.live_album_video_pause);
                                        }
                                        iv_play_pause.setImageResource(R.mipmap.live_record_pause);
                                        iv_play_pause.setVisibility(View.VISIBLE);
                                    }
                                });
                                break;
                            // Start reply. The int at offset 4 is a result code; when it is not
                            // negative, the little-endian short at offset 8 is the recording
                            // length in seconds. For example, 125 sets the seek range to 0..125
                            // and shows 02:05. A negative result closes the dialog, shows a
                            // message for -1 or -2, and leaves the screen through back().
                            case 16:
                                Log.i("aaaa", "AVIOCTRL_RECORD_PLAY_START");
                                int res = DataTransUtil.byteArrayToInt_Little(data, 4);
                                if (res >= 0) {
                                    int RecordTime = DataTransUtil.byteArrayToShort_Little(data, 8);
                                    startReadAndDecOnly();
                                    if (RecordTime > 0) {
                                        rl_time.setVisibility(View.VISIBLE);
                                        seekbar_playback.setMax(RecordTime);
                                        seekbar_playback.setProgress(0);
                                        tv_all_time.setText((RecordTime / 60 < 10 ? "0" + RecordTime / 60 : RecordTime / 60) + ":" + (RecordTime % 60 < 10 ? "0" + RecordTime % 60 : RecordTime % 60));
                                        tv_current_progress.setText("00:00");
                                    }
                                    iv_play_pause.setVisibility(View.GONE);
                                    if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                        iv_play_pause_land.setImageResource(R.mipmap.live_album_video_play_white);
                                    } else {
                                        iv_play_pause_land.setImageResource(R.mipmap.live_album_video_play);
                                    }
                                    // Audio is turned on only when the microphone permission
                                    // requested in onCreate has been granted.
                                    if (ActivityCompat.checkSelfPermission(PlayRecordActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                                        m_IpCamManager.listen(deviceBean.did, true);
                                    }
                                } else {
                                    if (progress_dialog != null && progress_dialog.isShowing()) {
                                        progress_dialog.dismiss();
                                        progress_dialog = null;
                                    }
                                    if (res == -1) {
                                        IoCmd.showMesg(PlayRecordActivity.this, getString(R.string.play_record_file_error));
                                    } else if (res == -2) {
                                        IoCmd.showMesg(PlayRecordActivity.this, getString(R.string.play_record_device_busy));
                                    }
                                    flg_play_end = true;
                                    back();
                                }
                                break;
                        }
                    }
                    break;
                // device login response
                case 16:
                    if (data == null)
                        return;
                    if (data.length > 4) {
                        int login_res = data[0];
                        if (login_res == 0) {
                            if (host.iswrongpwd) {
                                host.iswrongpwd = false;
                                DatabaseHelper.getInstance(PlayRecordActivity.this).editpwd(host.pw, host.id);
                            }
                            // Capability flags: byte 11 equal to 1 sets the month flag, and bits 0
                            // to 3 of byte 8 set plan, reset, ruler view and cloud record, in that
                            // order. For example, byte 8 = 0x05 sets plan and ruler view. This
                            // code only sets these flags and does not clear them.
                            if (data.length > 11 && data[11] == 1)
                                host.issupportmonthflag = true;
                            if (data.length > 8 && (data[8] & 1) == 1)
                                host.issupportplanflag = true;
                            if (data.length > 8 && (data[8] & 2) == 2)
                                host.isresetflag = true;
                            if (data.length > 8 && (data[8] & 4) == 4)
                                host.isrulerviewflag = true;
                            if (data.length > 8 && (data[8] & 8) == 8)
                                host.iscloudrecordflag = true;
                            host.online = 2;
                            if (did.equals(DID))
                                startPlay();
                            // On success the switch is left here, so the error messages below are
                            // skipped.
                            break;
                        } else if (login_res == 3) {
                            host.online = 5;
                        } else {
                            host.iswrongpwd = true;
                            host.online = 3;
                            m_IpCamManager.disConnect(host.did);
                        }
                        if (did.equals(DID)) {
                            if (login_res == 3) {
                                IoCmd.showMesg(PlayRecordActivity.this,getString(R.string.connstus_max_number));
                            } else {
                                IoCmd.showMesg(PlayRecordActivity.this,getString(R.string.connstus_wrong_password));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Sets up audio routing, reads the device, recording time, list index and event type from the
     * intent, shows the loading dialog and builds the views. Playback itself starts in the first
     * onResume. The screen stays locked to portrait until onShowVideo unlocks it on the first
     * frame.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_record);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Routes playback sound to the loudspeaker unless a Bluetooth SCO headset is active;
        // startPlay and pausePlay repeat this check.
        if (!mAudioManager.isBluetoothScoOn()) {
            mAudioManager.setSpeakerphoneOn(true);
        }
        m_IpCamManager = IpCamManager.getInstance();
        if (m_IpCamManager == null) {
            IoCmd.showMesg(this, getString(R.string.init_fail));
            return;
        }
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //横屏，SCREEN_ORIENTATION_LANDSCAPE; 竖屏SCREEN_ORIENTATION_PORTRAIT
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            DID = bundle.getString("did");
            deviceBean = HostFragment.getHost(DID);
            // A device id that HostFragment does not know closes the screen at once.
            if (deviceBean == null) {
                finish();return;
            }
            Base_P2P_Api api = m_IpCamManager.getP2pApi(DID);
            if(api != null)
                api.setVideoWidthAndHeight(1920,1080);
            camName = deviceBean.name;
            index = bundle.getInt("index");
            time = new IoCmd.STimeDay(bundle.getByteArray("time"));
            eventtype = bundle.getInt("eventtype");
        } else {
            // The screen cannot work without intent extras, so their absence is treated as a
            // programming error.
            throw new AssertionError();
        }
        progress_dialog = new ProgressDialogMesg(PlayRecordActivity.this, getString(R.string.dialog_loading), false);
        progress_dialog.show();
        initView();
        // If the microphone permission is denied, a dialog explains why it is needed. When the
        // stored app_speaker_reject preference is "1", the confirm button opens the app's system
        // settings; otherwise it requests the permission with request code 300.
        if (ActivityCompat.checkSelfPermission(PlayRecordActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
            DialogMesg mesg = new DialogMesg();
            mesg.showDialog(PlayRecordActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.live_audio_permission_tip).toString(), getText(R.string.cancel).toString(),
                    getText(R.string.ok).toString(),  new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mesg.dismissDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String app_speaker_reject = Util.getSharedPre(PlayRecordActivity.this, "app_speaker_reject");
                            if ("1".equals(app_speaker_reject)) {
                                PermissionUtils.openAppPermissionSettings(PlayRecordActivity.this);
                                mesg.dismissDialog();
                            } else {
                                ActivityCompat.requestPermissions(PlayRecordActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 300);
                                mesg.dismissDialog();
                            }
                        }

                    });
        }
        // Initial portrait size is the full width at 16:9. For example, a 1080 px wide screen
        // gives 1080 * 9 / 16 = 607 px high after integer division.
        glPlayback.setAutoSize(screenWidth, screenWidth * 9 / 16, false);
        glPlayback.setScaleX((float) 1.00001);
        // The gesture binder handles pinch zoom of glPlayback inside glCameraViewBG. It reports
        // the zoom factor here and passes other touches and taps on, so the menus still react.
        gestureViewBinder = GestureViewBinder.bind(this, glCameraViewBG, glPlayback);
        gestureViewBinder.setFullGroup(true);
        gestureViewBinder.setOnScaleListener(new GestureViewBinder.OnScaleListener() {
            @Override
            public void onScale(float scale) {
                Log.i("gestureViewBinder", "scale = " + scale);
                srcollsize = scale;
                // When the zoom returns to exactly 1, the label is hidden after one second, but
                // only if no new zoom happened in the meantime. Any factor of 1 or more shows the
                // label with one decimal, for example 1.5X.
                if (srcollsize == 1.0f) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (srcollsize == 1.0f)
                                tv_scale.setVisibility(View.GONE);
                        }
                    }, 1000);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (srcollsize >= 1) {
                            tv_scale.setVisibility(View.VISIBLE);
                            tv_scale.setText(String.format("%.1f", srcollsize) + "X");
                        }
                    }
                });
            }

            @Override
            public void onOtherEvent(MotionEvent motionEvent) {
                Log.i("gestureViewBinder", "motionEvent = " + motionEvent);
                detector.onTouchEvent(motionEvent);
            }

            @Override
            public void onSingleTapUp() {
                singletap();
            }
        });
    }

    /**
     * Finds and wires the views, then connects the decoder to glPlayback. The device's P2P api
     * delivers frames to the view, hardware decoding is selected, and the view reports clicks,
     * snapshots, progress and scale back to this activity.
     */
    private void initView() {
        rl_title = findViewById(R.id.rl_title);
        rl_rootview = findViewById(R.id.rl_rootview);
        if(Build.VERSION.SDK_INT >= 35){
            //目标是35时，适配API 35 系统出现状态栏重合的问题！！！
            ViewCompat.setOnApplyWindowInsetsListener(rl_rootview, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    // Applies the status bar height as the root view's top margin and the
                    // navigation bar height as its bottom margin, then consumes the insets so the
                    // children do not apply them again.
                    Insets statusBarInsets  = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                    Insets navigationBars   = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    params.topMargin = statusBarInsets.top;
                    params.bottomMargin = navigationBars.bottom;
                    v.setLayoutParams(params);

                    return insets.consumeSystemWindowInsets();
                }
            });
        }
        // Registers this activity as the device's PlayRecodeInterface, which delivers
        // onPlayRecodeEnd; onDestroy removes it.
        m_IpCamManager.setPlayRecodeInterface(DID, this);
        tv_scale = findViewById(R.id.tv_scale);
        rl_menu = findViewById(R.id.rl_menu);
        iv_play_pause_land = findViewById(R.id.iv_play_pause_land);
        iv_play_pause_land.setOnClickListener(PlayRecordActivity.this);
        seekbar_playback = findViewById(R.id.seekbar_playback);
        tv_fbl_val = findViewById(R.id.tv_fbl_val);
        tv_recode_time_val = findViewById(R.id.tv_recode_time_val);
        tv_recode_time_val.setText(DateUtils.getLocalTime1(time.getTimeInMillis(), false));
        tv_line = findViewById(R.id.tv_line);
        tv_line = findViewById(R.id.tv_line);
        tv_all_time = findViewById(R.id.tv_all_time);
        tv_current_progress = findViewById(R.id.tv_current_progress);
        glCameraViewBG = findViewById(R.id.glCameraViewBG);
        seekbar_playback.setOnSeekBarChangeListener(this);

        glPlayback = (TextureCameraView) findViewById(R.id.glPlayback);
        ibtn_live_fs = (ImageView) findViewById(R.id.iv_live_full);
        ibtn_live_fs.setOnClickListener(this);
        ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);

        iv_pre = (ImageView) findViewById(R.id.iv_play_pre);
        ibtn_snapshot = (ImageButton) findViewById(R.id.ibtn_snapshot);

        iv_next = (ImageView) findViewById(R.id.iv_play_next);


        tv_sound_min = (TextView) findViewById(R.id.tv_sound_switch);
        //初始化声音进度条
        vseekbar_control_sound = (VerticalSeekBar) findViewById(R.id.vseekbar_control_sound);
        // The vertical bar drives the music stream directly: its range is the stream's maximum
        // volume and it starts at the current level.
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//获取最大音量
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//获取当前值
        vseekbar_control_sound.setMax(maxVolume);
        vseekbar_control_sound.setProgress(currentVolume);
        vseekbar_control_sound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Level 0 switches the speaker icon to its minimum form. Flag 1 passed to
                // setStreamVolume asks the system to show its volume UI.
                if (progress == 0) {
                    Util.setTextViewTopImage(PlayRecordActivity.this, tv_sound_min, R.mipmap.play_recode_sound_min);
                } else {
                    Util.setTextViewTopImage(PlayRecordActivity.this, tv_sound_min, R.mipmap.play_recode_sound);
                }
                if (mAudioManager != null) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ibtn_left.setOnClickListener(PlayRecordActivity.this);
        iv_pre.setOnClickListener(PlayRecordActivity.this);
        iv_next.setOnClickListener(PlayRecordActivity.this);
        ibtn_snapshot.setOnClickListener(PlayRecordActivity.this);
        tv_sound_min.setOnClickListener(PlayRecordActivity.this);
        rl_time = (RelativeLayout) findViewById(R.id.rl_time);
        iv_play_pause = (ImageView) findViewById(R.id.iv_play_pause);
        iv_play_pause.setOnClickListener(PlayRecordActivity.this);
        rl_quality = (RelativeLayout) findViewById(R.id.rl_quality);
        // glPlayback becomes the frame sink of this device's P2P api and is initialised with that
        // same api, with hardware decoding selected.
        m_IpCamManager.getP2pApi(DID).setFrameChangeInterface(glPlayback);
        m_IpCamManager.useHardWayDecode(DID, 1);
        glPlayback.initView(m_IpCamManager.getP2pApi(DID));
        glPlayback.setOpenGLCamraInterface(PlayRecordActivity.this);
        // Back presses go to back(), which leaves landscape first and finishes only from portrait.
        setupBackInterceptor();
    }

    /**
     * Registers again as the manager's listener each time the screen returns. It also reapplies
     * the layout for the current orientation, which covers rotations that onConfigurationChanged
     * skipped while the screen was in the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        isbackground = false;
        m_IpCamManager.setIpCamInterFace(this);
        int orientation = getResources().getConfiguration().orientation;
        updateUIByOrientation(orientation);
        // firstResume is true only before the first onResume. That first pass starts playback instead of
        // sending a toggle.
        if (!firstResume) {
            // Undoes the pause sent by onPause. pausePlay is a toggle, so the two calls pair up
            // only when flg_isshow_when_click_homekey has the same value both times.
            if (flg_isshow_when_click_homekey) {
                pausePlay();
            }
        } else {
            startPlay();
            firstResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isbackground = true;
        // Skipped when back() is finishing the screen, since stopPlay has already ended the
        // stream.
        if (!flg_back) {
            if (flg_isshow_when_click_homekey) {
                pausePlay();
            }
        }
    }

    private void setupBackInterceptor() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                back();
            }
        });
    }

    /**
     * From portrait it stops the stream, releases the GL view, detaches from the manager and
     * finishes. From landscape it only forces portrait, then after one second allows user-chosen
     * rotation again, so the device can turn back to landscape later.
     */
    private void back() {
        if (now_orientation == Configuration.ORIENTATION_PORTRAIT) {
            flg_back = true;
            stopPlay();
            if (glPlayback != null) {
                glPlayback.releaseGl();
                glPlayback = null;
            }

            m_IpCamManager.setIpCamInterFace(null);
            finish();
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //横屏，SCREEN_ORIENTATION_LANDSCAPE; 竖屏SCREEN_ORIENTATION_PORTRAIT
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayRecordActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        if (m_IpCamManager != null && DID != null)
            m_IpCamManager.setPlayRecodeInterface(DID, null);
        super.onDestroy();
    }

    /**
     * Converts dp to pixels using the display density, truncating the result. For example, 35 dp
     * at density 2.75 gives 96 px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Used when the link to this device drops. It stops local reading and audio and freezes the
     * progress bar without sending any command.
     */
    private void stopPlayWhenDisconnect() {
        is_count_show_progress = false;
        m_IpCamManager.readPlaybackVideo(deviceBean.did, false, 0);
        m_IpCamManager.listen(deviceBean.did, false);
    }

    /**
     * Builds the 24-byte little-endian body of command 794: channel at offset 0, control code at
     * 4, parameter at 8, the time bytes from 12, and the event type byte at 20. Bytes 21 to 23
     * stay zero. For example, channel 0 with code 16 and parameter 0 encodes bytes 4..7 as 10 00
     * 00 00. The time array is expected to fit in the 8 bytes before offset 20.
     */
    private byte[] PlayRecordParse(int channel, int cmd, int parma, byte[] time, byte etype) {
        ByteBuffer data = ByteBuffer.allocate(24);
        data.order(ByteOrder.LITTLE_ENDIAN);
        data.putInt(channel);
        data.putInt(cmd);
        data.putInt(parma);
        data.put(time);
        data.position(20);
        data.put(etype);
        data.position(0);
        byte[] res = new byte[data.remaining()];
        data.get(res);
        return res;
    }

    /**
     * Sends the start request (code 16) for time and starts reading playback data locally. The
     * device's reply in handler sets the seek range and turns on audio. If checkHostState fails,
     * nothing is sent.
     */
    private void startPlay() {
        flg_play_end = false;
        if (checkHostState(PlayRecordActivity.this, deviceBean)) {
            if (!mAudioManager.isBluetoothScoOn()) {
                mAudioManager.setSpeakerphoneOn(true);
            }
            int etype;
            if (eventtype == 1)
                etype = 1;
            else
                etype = 2;
            byte[] cmdBuffer = PlayRecordParse(deviceBean.ch, 16, 0, time.toByteArray(), (byte) etype);
            CMD_Head cmd_head = new CMD_Head(DID, 0, 794, cmdBuffer);
            // Start play
            m_IpCamManager.sendCmd(cmd_head);
            m_IpCamManager.readPlaybackVideo(deviceBean.did, true, 0);
        }
    }

    /**
     * Sends the seek request (code 6) with the target in whole seconds as its parameter. For
     * example, releasing the bar at 90 seeks to 90 s into the recording. The reply turns progress
     * updates back on.
     */
    private void skipPlay(int back_or_forward, int skipto) {
        if (checkHostState(PlayRecordActivity.this, deviceBean)) {
            if (time == null)
                return;
            Log.i("aaaa", "AVIOCTRL_RECORD_PLAY_SEEKTIME");
            int etype;
            if (eventtype == 1)
                etype = 1;
            else
                etype = 2;
            byte[] cmdBuffer = PlayRecordParse(deviceBean.ch, 6, skipto, time.toByteArray(), (byte) etype);
            CMD_Head cmd_head = new CMD_Head(DID, 0, 794, cmdBuffer);
            m_IpCamManager.sendCmd(cmd_head);
        }
    }

    /**
     * The local reading and audio are switched off even when the device is not online. Only the
     * stop command itself needs the connection. Outside a prev/next switch,
     * is_end_flg_from_play_end is re-armed so a later natural end is handled again.
     */
    private void stopPlay() {
        if (!isClickPreNext)
            is_count_show_progress = false;
        int etype;
        if (!isClickPreNext)
            is_end_flg_from_play_end = true;
        if (checkHostState(PlayRecordActivity.this, deviceBean)) {
            if (eventtype == 1)
                etype = 1;
            else
                etype = 2;
            // Control code 1 is the stop request. Its reply restarts playback only while a
            // prev/next switch is pending.
            byte[] cmdBuffer = PlayRecordParse(deviceBean.ch, 1, 0, time.toByteArray(), (byte) etype);
            CMD_Head cmd_head = new CMD_Head(DID, 0, 794, cmdBuffer);
            m_IpCamManager.sendCmd(cmd_head);
        }
        m_IpCamManager.readPlaybackVideo(deviceBean.did, false, 0);
        m_IpCamManager.listen(deviceBean.did, false);
    }

    /**
     * Both helpers only change is_count_show_progress. The stream keeps running, so
     * onShowTimeScale simply stops or resumes moving the bar.
     */
    private void stopReadAndDecOnly() {
        is_count_show_progress = false;
    }

    private void startReadAndDecOnly() {
        is_count_show_progress = true;
    }

    /**
     * Sends control code 0, the same code for pausing and resuming, and flips progress display to
     * match. Callers keep their own record of the resulting state (is_play_pause in onClick,
     * flg_isshow_when_click_homekey for the lifecycle), so every call has to stay paired with
     * those flags.
     */
    private void pausePlay() {
        is_count_show_progress = !is_count_show_progress;
        int etype;
        if (checkHostState(PlayRecordActivity.this, deviceBean)) {
            if (is_play_pause && !mAudioManager.isBluetoothScoOn()) {
                mAudioManager.setSpeakerphoneOn(true);
            }
            if (eventtype == 1)
                etype = 1;
            else
                etype = 2;
            byte[] cmdBuffer = PlayRecordParse(deviceBean.ch, 0, 0, time.toByteArray(), (byte) etype);
            CMD_Head cmd_head = new CMD_Head(DID, 0, 794, cmdBuffer);
            m_IpCamManager.sendCmd(cmd_head);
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
     * Only a single tap is acted on; the other gesture callbacks return false and leave the event
     * unconsumed.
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
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.detector.onTouchEvent(event);
        return true;
    }


    /**
     * In landscape, flips flg_show_menu_title and fades the title and menu bars out (alpha 1 to 0,
     * then GONE when the animation ends) or back in. The centre play button is hidden as a
     * fade-out starts and shown as a fade-in starts. In portrait the bars are always visible, so a
     * tap only makes sure they are shown.
     */
    private void singletap() {
        if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (flg_show_menu_title == true) {
                flg_show_menu_title = false;
                //消失话
                final Animation animation = AnimationUtils.loadAnimation(PlayRecordActivity.this, R.anim.anim_alpha_1_to_0);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The bars must be visible while the fade-out runs, or there would be
                        // nothing to animate.
                        rl_menu.setVisibility(View.VISIBLE);
                        rl_title.setVisibility(View.VISIBLE);
                        iv_play_pause.setVisibility(View.GONE);

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_menu.setVisibility(View.GONE);
                        rl_title.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                rl_title.startAnimation(animation);
                rl_menu.startAnimation(animation);
            } else {
                flg_show_menu_title = true;
                rl_title.setVisibility(View.VISIBLE);
                rl_menu.setVisibility(View.VISIBLE);
                Animation animation_int = AnimationUtils.loadAnimation(PlayRecordActivity.this, R.anim.anim_alpha_0_to_1);
                animation_int.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        iv_play_pause.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                rl_title.startAnimation(animation_int);
                rl_menu.startAnimation(animation_int);
            }
        } else {
            rl_menu.setVisibility(View.VISIBLE);
            rl_title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A real end of file sets the ended flags, stops the stream through stopPlay and shows the
     * pause icons. An end that arrives while the flag is cleared is the echo of playNextPre's
     * stop; it is ignored and the flag is set again.
     */
    @Override
    public void onPlayRecodeEnd() {
        if (is_end_flg_from_play_end) {
            flg_play_end = true;
            flg_isshow_when_click_homekey = false;
            stopPlay();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    is_play_pause = false;
                    if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        iv_play_pause_land.setImageResource(R.mipmap.live_album_video_pause_white);
                    } else {
                        iv_play_pause_land.setImageResource(R.mipmap.live_album_video_pause);
                    }
                    iv_play_pause.setImageResource(R.mipmap.live_record_pause);
                    iv_play_pause.setVisibility(View.VISIBLE);
                }
            });
        } else {
            is_end_flg_from_play_end = true;
        }
    }

    @Override
    public void openGLLongClick(View v, String Did) {

    }

    /**
     * Same landscape menu toggle as singletap, except that the centre play button is left as it
     * is.
     */
    @Override
    public void openGLClick(View v, String Did) {
        if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (flg_show_menu_title == true) {
                flg_show_menu_title = false;
                //消失话
                final Animation animation = AnimationUtils.loadAnimation(PlayRecordActivity.this, R.anim.anim_alpha_1_to_0);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        rl_menu.setVisibility(View.VISIBLE);
                        rl_title.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_menu.setVisibility(View.GONE);
                        rl_title.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                rl_title.startAnimation(animation);
                rl_menu.startAnimation(animation);
            } else {
                flg_show_menu_title = true;
                rl_title.setVisibility(View.VISIBLE);
                rl_menu.setVisibility(View.VISIBLE);
                Animation animation_int = AnimationUtils.loadAnimation(PlayRecordActivity.this, R.anim.anim_alpha_0_to_1);
                animation_int.setAnimationListener(new Animation.AnimationListener() {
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
                rl_title.startAnimation(animation_int);
                rl_menu.startAnimation(animation_int);
            }
        } else {
            rl_menu.setVisibility(View.VISIBLE);
            rl_title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * First decoded frame. It closes the loading dialog and marks playback as running. In portrait
     * it also lifts the portrait lock set in onCreate, so orientation follows the user from now
     * on, and shows the fullscreen button.
     */
    @Override
    public void onShowVideo(int v_width, int v_height) {
        //隐藏加载框
        if (progress_dialog != null) {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                is_play_pause = true;
                if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Log.i("aaaa","onShowVideo");
                    iv_play_pause_land.setImageResource(R.mipmap.live_album_video_play_white);
                } else {
                    PlayRecordActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    ibtn_live_fs.setVisibility(View.VISIBLE);
                    iv_play_pause_land.setImageResource(R.mipmap.live_album_video_play);
                }
                iv_play_pause.setImageResource(R.mipmap.live_record_play);
                iv_play_pause.setVisibility(View.GONE);
            }


        });

    }

    /**
     * Receives the play position in milliseconds and shows it in whole seconds as mm:ss; for
     * example, 65400 ms gives 65 s and 01:05. The text is read back from the seek bar, so it stays
     * within the range set by the start reply.
     */
    @Override
    public void onShowTimeScale(long time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (is_count_show_progress) {
                    int protime = (int) time/1000;
                    seekbar_playback.setProgress(protime);
                    int tmp = seekbar_playback.getProgress();
                    tv_current_progress.setText((tmp / 60 < 10 ? "0" + tmp / 60 : tmp / 60) + ":" + (tmp % 60 < 10 ? "0" + tmp % 60 : tmp % 60));
                }
            }
        });
    }

    /**
     * Result of glPlayback.snapShot() started by the snapshot button. A bitmap is saved as <camera
     * name or noName>_<epoch ms>.png in the device's image folder, and a failed save shows the
     * storage message. The bitmap is recycled on the UI thread after the message, and the loading
     * dialog opened by onClick is closed on every path.
     */
    @Override
    public void onSnapshot(Bitmap bitmap) {
        if (bitmap != null) {
            String path = Util.getImagePathByDid(PlayRecordActivity.this, DID);
            String img_id = "";
            if (camName == null || "".equals(camName)) {
                img_id = "noName_" + new Date().getTime() + ".png";
            } else {
                img_id = camName + "_" + new Date().getTime() + ".png";
            }
            boolean res = Util.saveBitmap3(bitmap, path, img_id);
            if (res) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // progress_dialog close
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        IoCmd.showMesg(PlayRecordActivity.this, getString(R.string.live_snapshoot_yes));
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        IoCmd.showMesg(PlayRecordActivity.this, getString(R.string.insert_sdcare));
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    IoCmd.showMesg(PlayRecordActivity.this, getString(R.string.live_snapshoot_no));
                }
            });
        }

    }

    @Override
    public void onDecodFail(String Did) {

    }

    /**
     * Hides the zoom label two seconds after a zoom gesture on the view ends.
     */
    @Override
    public void onScaleFinish() {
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

    /**
     * Shows the view's zoom factor with one decimal, for example 2.0X.
     */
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

    /**
     * Forwards a connection state change to handler with ret_Connect as msg.what (cases 0 to 3
     * there) and no reply bytes.
     */
    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null) {
            String did = p2p_action_response.did;
            byte[] data = null;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", data);
            Message message = handler.obtainMessage();
            message.what = p2p_action_response.ret_Connect;
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response data) {

    }

    /**
     * Forwards an incoming command to handler keyed by its first ioCtrlType, for example 795 for
     * playback control replies and 16 for login replies, with the raw bytes in the bundle.
     */
    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null) {
            Ret_Cmd ret_cmd = p2p_action_response.ret_CmdIn;
            byte[] resp_data = ret_cmd.data;
            int[] cmd_id = ret_cmd.ioCtrlType;
            String did = p2p_action_response.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", resp_data);
            Message message = handler.obtainMessage();
            message.what = cmd_id[0];
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    @Override
    public void onVideo(P2p_Action_Response data) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> lanSearchDatas) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_live_full:
                // The fullscreen button only forces landscape; back() returns to portrait and then
                // releases the lock.
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //横屏，SCREEN_ORIENTATION_LANDSCAPE; 竖屏SCREEN_ORIENTATION_PORTRAIT
                break;
            case R.id.tv_sound_switch:
                // The speaker button shows or hides the vertical volume bar.
                if (vseekbar_control_sound.getVisibility() == View.GONE) {
                    vseekbar_control_sound.setVisibility(View.VISIBLE);
                } else {
                    vseekbar_control_sound.setVisibility(View.GONE);
                }
                break;
            // A snapshot needs a logged-in device and storage access. Without access the screen is
            // forced to portrait for a dialog: cancel restores sensor rotation, while the settings
            // button stops playback before opening the app settings.
            case R.id.ibtn_snapshot:
                if (checkHostState(PlayRecordActivity.this, deviceBean)) {
                    if (PermissionUtils.isLocalStorageEnabled(PlayRecordActivity.this)) {
                        progress_dialog = new ProgressDialogMesg(PlayRecordActivity.this, getString(R.string.dialog_loading), true);
                        progress_dialog.show();
                        if (glPlayback != null) {
                            glPlayback.snapShot();
                        }
                        break;
                    } else {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        DialogMesg dmesg = new DialogMesg();
                        dmesg.showDialog(this,
                                getText(R.string.dialog_hint).toString(),
                                getString(R.string.live_snapshoot_auth_location_close_notice),
                                getText(R.string.cancel).toString(),
                                getText(R.string.config_device_get_wifi_location_auth_settings).toString(),
                                v -> {
                                    IoCmd.showMesg(this, getString(R.string.live_snapshoot_auth_location_close_notice));
                                    dmesg.dismissDialog();
                                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                },
                                v -> {
                                    stopPlay();
                                    PermissionUtils.openAppPermissionSettings(this);
                                    dmesg.dismissDialog();
                                });

                    }
                }
                break;
            case R.id.ibtn_left:
                back();
                break;
            case R.id.iv_play_next:
                playNextPre(true);
                break;
            case R.id.iv_play_pre:
                playNextPre(false);
                break;
            case R.id.iv_play_pause:
            // Play/pause buttons. After the file has ended, a click restarts from the beginning
            // through startPlay. Otherwise it flips is_play_pause and the icons and sends the
            // pause toggle; flg_isshow_when_click_homekey follows the new state, so going to the
            // background does not undo a user pause.
            case R.id.iv_play_pause_land:
                if (checkHostState(PlayRecordActivity.this, deviceBean)) {
                    if (flg_play_end) {
                        is_play_pause = true;
                        flg_isshow_when_click_homekey = true;
                        if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            iv_play_pause_land.setImageResource(R.mipmap.live_album_video_pause_white);
                        } else {
                            iv_play_pause_land.setImageResource(R.mipmap.live_album_video_pause);
                        }
                        iv_play_pause.setImageResource(R.mipmap.live_record_pause);
                        iv_play_pause.setVisibility(View.GONE);
                        startPlay();
                        return;
                    }
                    if (is_play_pause) {
                        is_play_pause = false;
                        flg_isshow_when_click_homekey = false;
                        if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            iv_play_pause_land.setImageResource(R.mipmap.live_album_video_pause_white);
                        } else {
                            iv_play_pause_land.setImageResource(R.mipmap.live_album_video_pause);
                        }
                        iv_play_pause.setImageResource(R.mipmap.live_record_pause);
                        iv_play_pause.setVisibility(View.VISIBLE);
                    } else {
                        is_play_pause = true;
                        flg_isshow_when_click_homekey = true;
                        if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            iv_play_pause_land.setImageResource(R.mipmap.live_album_video_play_white);
                        } else {
                            iv_play_pause_land.setImageResource(R.mipmap.live_album_video_play);
                        }
                        iv_play_pause.setImageResource(R.mipmap.live_record_play);
                        iv_play_pause.setVisibility(View.GONE);
                    }
                    pausePlay();
                }
                break;
            default:
                break;
        }
    }

    //全屏
    private void fullScreen(boolean enable) {
        if (enable) {
            ScreenUtils.hideNavigationBar(getWindow());
        } else {
            ScreenUtils.showNavigationBar(getWindow());
        }
    }

    /**
     * Switches to the neighbouring recording in EventList00Activity's list. Out-of-range moves are
     * undone with a message; for example, going back from index 0 gives -1, which is restored to
     * 0. Otherwise the flags are set so the coming stop is not taken as an end of file and its
     * reply restarts playback, the new time and event type are loaded, and stopPlay sends the
     * stop.
     */
    private void playNextPre(boolean isNext) {
        if (checkHostState(PlayRecordActivity.this, deviceBean)) {
            if (isNext)
                index++;
            else
                index--;
            if (index < 0) {
                IoCmd.showMesg(PlayRecordActivity.this, getString(R.string.is_first_one));
                index++;
                return;
            }
            if (index == EventList00Activity.getSizeFromList()) {
                IoCmd.showMesg(PlayRecordActivity.this, getString(R.string.video_play_lase_on));
                index--;
                return;
            }
            is_end_flg_from_play_end = false;
            isClickPreNext = true;
            is_count_show_progress = false;
            // If the old file had ended, the icons are set to playing ahead of the restart that
            // follows the stop reply.
            if (flg_play_end) {
                is_play_pause = true;
                if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    iv_play_pause_land.setImageResource(R.mipmap.live_album_video_play_white);
                } else {
                    iv_play_pause_land.setImageResource(R.mipmap.live_album_video_play);
                }
                iv_play_pause.setImageResource(R.mipmap.live_record_play);
                iv_play_pause.setVisibility(View.GONE);
            }
            time_l = EventList00Activity.getPlayTimeFromList(index);
            if (time_l == null) {
                IoCmd.showMesg(PlayRecordActivity.this, getString(R.string.video_play_lase_on));
                return;
            }
            eventtype = EventList00Activity.getPlaytypeFromList(index);
            progress_dialog = new ProgressDialogMesg(PlayRecordActivity.this, getString(R.string.dialog_loading), true);
            progress_dialog.show();
            time = new IoCmd.STimeDay(time_l);
            tv_recode_time_val.setText(DateUtils.getLocalTime1(time.getTimeInMillis(), false));
            stopPlay();
        }
    }

    /**
     * Called for rotations the activity handles itself. The work is skipped while the screen is in
     * the background.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isbackground) {
            return;
        }
        updateUIByOrientation(newConfig.orientation);
    }

    /**
     * Restyles the controls for the orientation. Landscape uses white icons, overlay backgrounds,
     * hidden bars, hidden system bars and a video sized to cover the screen; portrait restores the
     * dark style and a 16:9 video at full width. The seek range, progress and resolution text are
     * saved first and restored at the end, the zoom is reset to 1, and the gesture binder is
     * pointed at the resized view.
     */
    private void updateUIByOrientation(int orientation) {
        now_orientation = orientation;
        int progress_max = seekbar_playback.getMax();
        int progress_now = seekbar_playback.getProgress();
        String fbl = tv_fbl_val.getText().toString();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            iv_play_pause_land.setImageResource(is_play_pause ? R.mipmap.live_album_video_play_white : R.mipmap.live_album_video_pause_white);
            iv_pre.setImageResource(R.drawable.btn_live_video_pre_white);
            iv_next.setImageResource(R.drawable.btn_live_video_next_white);
            rl_menu.setPadding(dpToPx(0), dpToPx(5), dpToPx(0), dpToPx(0));
            rl_menu.setBackgroundResource(R.mipmap.real_live_btn_bg);
            rl_title.setBackgroundResource(R.mipmap.real_live_btn_top_bg);
            tv_line.setTextColor(getResources().getColor(R.color.white));
            tv_current_progress.setTextColor(getResources().getColor(R.color.white));
            tv_all_time.setTextColor(getResources().getColor(R.color.white));
            tv_recode_time_val.setTextColor(getResources().getColor(R.color.white));
        } else {
            iv_play_pause_land.setImageResource(is_play_pause ? R.mipmap.live_album_video_play : R.mipmap.live_album_video_pause);
            iv_pre.setImageResource(R.drawable.btn_live_video_pre);
            iv_next.setImageResource(R.drawable.btn_live_video_next);
            rl_menu.setPadding(dpToPx(5), dpToPx(10), dpToPx(5), dpToPx(35));
            rl_menu.setBackgroundResource(0);
            rl_title.setBackgroundResource(0);
            tv_line.setTextColor(getResources().getColor(R.color.color_text_64));
            tv_current_progress.setTextColor(getResources().getColor(R.color.color_text_64));
            tv_all_time.setTextColor(getResources().getColor(R.color.color_text_64));
            tv_recode_time_val.setTextColor(getResources().getColor(R.color.color_text_64));
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullScreen(true);
            ibtn_left.setImageResource(R.mipmap.real_live_land_back);
            rl_time.setPadding(dpToPx(5), dpToPx(10), dpToPx(15), dpToPx(0));
            rl_quality.setVisibility(View.GONE);
            tv_recode_time_val.setTextColor(getResources().getColor(R.color.white));
            ibtn_live_fs.setVisibility(View.GONE);
            ibtn_snapshot.setVisibility(View.GONE);
            // The landscape width keeps 16:9 from the screen height unless that is narrower than
            // the screen. For example, 1080 px high gives 1920 px wide, but a 2340 px wide screen
            // uses 2340 instead.
            if (glPlayback != null)
                glPlayback.setAutoSize((screenHeight / 9) * 16 > screenWidth ? (screenHeight / 9) * 16 : screenWidth, screenHeight, true);
            rl_menu.setVisibility(View.GONE);
            rl_title.setVisibility(View.GONE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullScreen(false);
            ibtn_left.setImageResource(R.mipmap.ibtn_back_title);
            rl_time.setPadding(0, 0, 0, 0);
            ibtn_live_fs.setVisibility(View.VISIBLE);
            ibtn_snapshot.setVisibility(View.VISIBLE);
            tv_recode_time_val.setTextColor(getResources().getColor(R.color.color_text_64));
            if (glPlayback != null)
                glPlayback.setAutoSize(screenWidth, screenWidth * 9 / 16, true);
            rl_menu.setVisibility(View.VISIBLE);
            rl_title.setVisibility(View.VISIBLE);
        }
        if (gestureViewBinder != null && glPlayback != null && glCameraViewBG != null) {
            gestureViewBinder.changeTargetView(this, glCameraViewBG, glPlayback);
        }
        srcollsize = 1;
        tv_scale.setVisibility(View.GONE);
        tv_fbl_val.setText(fbl);
        seekbar_playback.setMax(progress_max);
        seekbar_playback.setProgress(progress_now);
        // The total time is rebuilt from the seek range as mm:ss; for example, a maximum of 600
        // gives 10:00.
        tv_all_time.setText((progress_max / 60 < 10 ? "0" + progress_max / 60 : progress_max / 60) + ":" + (progress_max % 60 < 10 ? "0" + progress_max % 60 : progress_max % 60));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    /**
     * Dragging the playback bar freezes progress updates so device reports do not move the thumb
     * under the finger; the seek is sent on release.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (checkHostState(PlayRecordActivity.this, deviceBean)) {
            if (seekBar.getId() == R.id.seekbar_playback) {
                stopReadAndDecOnly();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (checkHostState(PlayRecordActivity.this, deviceBean)) {
            if (seekBar.getId() == R.id.seekbar_playback) {
                int currentPro = seekBar.getProgress();
                skipPlay(0, currentPro);
            }
        }

    }


    /**
     * Gate for every command: only state 2 (logged in) passes. State 1 shows a connecting message
     * and state 0 a disconnected message. State 3 opens a password dialog whose OK stores the
     * typed password on host and reconnects. Any other state, such as 5, fails without a message.
     */
    public boolean checkHostState(Context context, deviceBean host) {
        if (host.online == 2)
            return true;
        if (host.online == 1) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_connecting));
            return false;
        } else if (host.online == 3) {

            DialogInputSomethingMesg dialogInputSomethingMesg = new DialogInputSomethingMesg();
            dialogInputSomethingMesg.showDialog(context, context.getString(R.string.host_input_correct_pwd), context.getString(R.string.cancel),
                    context.getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogInputSomethingMesg.dismissDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogInputSomethingMesg.dismissDialog();
                            String pwd = dialogInputSomethingMesg.getInputVal();
                            host.pw = pwd;
                            // The new password is written to the database only later, when the
                            // login reply succeeds while iswrongpwd is still set.
                            m_IpCamManager.connect(host.did, host.pw);
                        }
                    });

            return false;
        } else if (host.online == 0) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_disconnect));
            return false;
        }
        return false;
    }
}

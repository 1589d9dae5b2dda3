/*
 * Shows one camera's live video over a P2P session and runs its controls: talk, listen, record,
 * snapshot, quality, PTZ presets, image effects and device switches. onCreate takes the device id
 * from the launch extras, finds its deviceBean through HostFragment, builds the views and starts
 * the stream if the device is already connected; otherwise onConnect sends the login and the login
 * response starts it. Camera responses arrive in onCmdIn as Messages keyed by ioctrl type, and
 * mUI_Handler handles them on the main thread to update flags and buttons. checkOnline gates
 * almost every command on hostDevBean.online. onPause schedules stopLiveRunnable, which releases
 * the video view, and onResume rebuilds it.
 */
package com.rennero.ipcam.android.device.liveviewandplayback;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.inteface.presetInterface;

import com.freeman.ipcam.lib.control.Base_P2P_Api;
import com.freeman.ipcam.lib.control.CMD_Head;
import com.freeman.ipcam.lib.control.DeviceInfo;
import com.freeman.ipcam.lib.control.IpCamInterFace;
import com.freeman.ipcam.lib.control.IpCamManager;
import com.freeman.ipcam.lib.control.P2p_Action_Response;
import com.freeman.ipcam.lib.control.Ret_Cmd;
import com.freeman.ipcam.lib.intface.RealLiveInfoInterface;
import com.freeman.ipcam.lib.view.CameraOpenGLView.OpenGLCameraInfterface;
import com.freeman.ipcam.lib.view.CameraOpenGLView.TextureCameraView;
import com.jarvislau.destureviewbinder.GestureViewBinder;
import com.rennero.ipcam.android.beans_new.AlbumBean;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.beans_new.SelectDetailBean;
import com.rennero.ipcam.android.cloudstorage.CloudStorageActivity;
import com.rennero.ipcam.android.device.album.NoScrollGridView;
import com.rennero.ipcam.android.device.settings.HostSetting00Activity;
import com.rennero.ipcam.android.device.settings.CustomCommand;
import com.rennero.ipcam.android.mains.MainActivity;
import com.rennero.ipcam.android.mains.SplashScreenActivity;
import com.rennero.ipcam.android.mains.fragment.HostFragment;

import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import com.rennero.ipcam.android.thirds.database.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

import com.rennero.ipcam.android.adapters_new.DialogMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.adapters_new.DialogSingleButtonMesg;
import com.rennero.ipcam.android.adapters_new.DialogStringListMesg;
import com.rennero.ipcam.android.adapters_new.DialogInputSomethingMesg;
import com.rennero.ipcam.android.adapters_new.presetGVAdapter;

import com.rennero.ipcam.android.commutil.DataTransUtil;
import com.rennero.ipcam.android.commutil.CloudStorageClient;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.Util;

/**
 * Takes callbacks from several sources: the camera manager calls onConnect, onCmdIn, onInitMp4Res
 * and onUpdateFpsAndOnlines; the video view calls onShowVideo and onSnapshot; the preset grid
 * adapter calls onPresetDeleteClicked and onPresetLongClicked; the gesture detector calls onFling
 * and onSingleTapUp. Callback work that touches views goes through mUI_Handler or runOnUiThread,
 * so those callbacks may arrive on threads other than the main one.
 */
public class RealLive00Activity extends AppCompatActivity implements IpCamInterFace, View.OnClickListener,
        OpenGLCameraInfterface, RealLiveInfoInterface, presetInterface, View.OnTouchListener,
        GestureDetector.OnGestureListener {

    /**
     * Set to 1 in onCreate right after the layout is inflated and back to 0 in onDestroy. Being
     * static, it lets other classes check whether this screen is alive without holding a reference
     * to it.
     */
    public static int active;
    /** Set by AIStorageActivity and HostFragment after an AI plan is bought. */
    public static boolean is_from_ai_store = false;

    Toolbar toolbar;
    private View app_barlayout;
    RelativeLayout root_live_layout;
    private TextView titleBarText;
    /**
     * One slot shared by every pending request. Each command that waits for an answer replaces it
     * with a new dialog, and the matching response case in mUI_Handler dismisses it and sets it to
     * null, so any handler can close whichever dialog is showing. Handlers null-check it because a
     * response can arrive after another path has already cleared it.
     */
    ProgressDialogMesg loadingDialog = null;
    private GifImageView live_status_image;
    private TextView live_status_text;
    private RadioButton btn_live_talk;      //对讲
    private RadioButton btn_live_listen;     //监听
    private RadioButton btn_live_setting;
    private RadioButton btn_live_infrared;
    private RadioButton btn_live_effect, btn_live_tracking, btn_live_img, btn_live_alert, btn_live_horn;

    private RelativeLayout liveControlLayout;

    private ImageView iv_online_status;
    private Button btn_live_cloudStore;
    private Button btn_live_playback;
    private RadioButton btn_live_liveview;
    private Button btn_live_ptz;

    /**
     * Set when the settings screen is opened from the menu. onResume clears it and calls
     * sendStartCommands again, so LED, human detection, light mode and the other states shown here
     * are queried again after the user may have changed them.
     */
    private boolean isFromSettings = false;
    /**
     * Video height divided by width, used to size cameraView in both orientations. The default
     * 0.5625 is 9/16; case 2 of mUI_Handler replaces it with the real ratio, e.g. a 640x480 stream
     * gives 480/640 = 0.75, so a 1080-pixel-wide portrait view becomes 1080 x 810.
     */
    private double VIDEO_WIDTH_HEIGHT_RATIO = 0.5625;
    RelativeLayout control_layout;
    /**
     * Zero-based index into modeItems. The device reports and accepts modes 1 to 3, so the code
     * subtracts one on read and adds one on write: device mode 3 becomes index 2, and choosing
     * index 0 in the dialog sends 1. Index 1 is the only value that leaves isInfrared false.
     */
    private int infraredMode = 0;
    /**
     * Filled with three entries at the end of initViews. Their order has to match infraredMode,
     * because the dialog's position is sent as position + 1 and the response maps mode - 1 back to
     * this list.
     */
    private List<SelectDetailBean> modeItems = new ArrayList<>();
    private ImageButton btn_back;
    //列表选择
    private boolean isSelectMode = false;
    /**
     * Position in albumList of the preset whose delete is pending. onPresetDeleteClicked stores it
     * and the 0x0b branch of the PTZ response removes that entry, so a second delete sent before
     * the first answer overwrites it.
     */
    private int mPosition = -1;
    /**
     * Preset thumbnails read from disk by loadAlbum. The same list object is given to
     * preset_adapter in initViews, so loadAlbum must clear and refill it in place rather than
     * replace it, or the grid would keep showing the old list.
     */
    private ArrayList<AlbumBean> albumList = new ArrayList<>();

    /**
     * Set before the cloud or playback screen is started. While true, onPause does not schedule
     * stopLiveRunnable, and onResume clears it and calls startLive so the stream resumes on
     * return.
     */
    private boolean openedChildScreen = false;
    /**
     * Tracks whether the top controls (and in landscape the bottom bar) are shown; toggleControls
     * flips it and onConfigurationChanged forces it back to true.
     */
    private boolean isControlsVisible = true;
    /**
     * Volume value passed in the speaker start request built by startTalk.
     */
    private int speakVolume = 82;

    private RelativeLayout cameraViewDecoration;
    private TextureCameraView cameraView;
    private RelativeLayout video_layout;
    private TextView rotatePhoneTextView;
    private TextView showZoom;
    private TextView show_signal_strength;
    private TextView record_text;
    private TextView photo_text;
    private TextView info_device_text;
    private TextView show_definit_text;
    private TextView portraitTipText;
    private ImageView record_redpoint_image;
    private ImageView record_point_image;
    /**
     * Last signal value from the 33315 response; it is a signed byte widened to int, so values
     * from 128 to 255 arrive negative.
     */
    private int signalStrength;

    private LinearLayout quality_panel;
    private LinearLayout recording_layout;
    private TextView recording_time_view;
    private TextView low_definit, height_definit;
    private LinearLayout record_selector, picture_selector, definit_selector;
    private TextView time_text, rate_text;

    private LinearLayout infoLayout;
    private TextView tv_Onlines, tv_Mode, tv_Remote_IP, tv_Remote_Port, tv_Local_IP, tv_Local_Port, tv_ConnError;

    private RelativeLayout ptzLayout;
    private ImageView ptz_up, ptz_left, ptz_right, ptz_down;
    private RadioButton mBtnPinJiao, mBtnDing;
    private TextView mCancel;
    private RelativeLayout mGridViewlayout;
    private NoScrollGridView gridView;
    private presetGVAdapter preset_adapter;
    private TextView presetEditText;

    private LinearLayout effectPanel;
    private TextView effectReset, effectClose;
    private TextView textV, text1, text2, text3;
    private SeekBar sb_bright, sb_contrast, sb_staturation, sb_hue;
    private LinearLayout portraitLayout;
    private LinearLayout bottom_layout;

    /**
     * Stream size from the case 2 response. Both stay 0 until that response arrives, and
     * toggleRecord refuses to start a recording while either is 0 or less.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * 1.00001F marks the unzoomed state. It is written into cameraView's scale at setup and
     * restored on rotation or release. onScale compares against it with exact float equality to
     * decide when to hide the zoom label.
     */
    private float currentScale = 1.00001F;
    /**
     * Connection mode read from the manager in onCreate and again after each successful connect;
     * it is written to the log.
     */
    private int connMode = -1;
    /**
     * Stream type byte put into start-live requests; switchQuality uses 2 in its place while
     * listening is on.
     */
    private int type = IoCmd.ENUM_STREAM_TYPE.SIO_TYPE_VIDEO.getValue();
    /**
     * Fed from two places, onTouch and the gesture binder's onOtherEvent, so flings and single
     * taps reach onFling and onSingleTapUp even while the binder owns the view's touch events.
     */
    private GestureDetector m_GestureDetector = new GestureDetector(this);
    /**
     * m_width is set to the display width in onCreate, while the screen is still forced to
     * portrait, and again in the portrait branch of onConfigurationChanged; m_height is set only
     * in that portrait branch. The landscape sizing uses the portrait width as the landscape video
     * height.
     */
    private int m_width = 0;
    private int m_height = 0;
    private GestureViewBinder gestureViewBinder;
    /**
     * Singleton from IpCamManager.getInstance(); onCreate finishes the screen when it is null, so
     * every later method assumes it is set.
     */
    private IpCamManager m_IpCamManager = null;
    private String mDID;
    private String m_szDeviceName;
    /**
     * The device record shared with HostFragment's list. Its online field drives checkOnline: 2
     * means usable, 1 shows a connecting message, 3 opens the password dialog, 0 shows a
     * disconnected message, and any other value (such as 5, set when login returns 3) just returns
     * false.
     */
    private deviceBean hostDevBean; //设备实体
    // 1: portrait, 2: landscape
    private int screenOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * 1 is the SD choice and 2 the HD choice, per the labels set in switchQuality. It starts at 2.
     * switchQuality returns early when asked for the current value and saves a new one under mDID
     * + "_quality".
     */
    private int showQuality = 2;
    /**
     * Set in onStop. While true, the heartbeat stops sending and onConfigurationChanged returns
     * early. The next onResume clears it and reconnects to the device.
     */
    private boolean isStopped = false;
    /**
     * Set once the user leaves through exitLive. It blocks a second exitLive in portrait, stops
     * onPause from scheduling a stop, and makes onSnapshot save the frame as the device-list
     * thumbnail instead of an album photo; onSnapshot then sets it back to false.
     */
    private boolean isHome = false;
    /**
     * True when the screen was launched with a pushflag extra. It changes the login request built
     * in onConnect, the steps after a successful login, and exitLive, which in that mode shuts
     * down the manager and the process.
     */
    private boolean m_pushflag = false;
    /**
     * These flags track the device state behind each toggle button. The click handlers flip them
     * before the device answers, and the matching set-response case flips them back on a non-zero
     * result, so button and flag stay in step with the device.
     */
    private boolean isListen = false;
    private boolean isSpeak = false;
    private boolean isLed = false;
    private boolean isInfrared = false;
    private boolean isHumanDetect = false;
    private boolean isHuman = false;
    private boolean isFlip_and_mirror = false;
    /**
     * Image effect values in the range -50 to 50. The seek bars run from 0 to 100, so every
     * transfer adds or subtracts 50: brightness -10 is shown at progress 40.
     */
    private int videoBright = 0;
    private int videoContrast = 0;
    private int videoSaturation = 0;
    private int videoHue = 0;
    /**
     * Seconds counted by recordTimerRunnable since recording started. toggleRecord delays the stop
     * when it is below 2, and every stop path resets it to 0.
     */
    private int record_progress_times = 0;
    private int recordHours;
    private int recordMinutes;
    private int recordSeconds;
    /**
     * Reused for each timer tick; setLength(0) empties it before the time is written again.
     */
    private StringBuffer timeBuffer = new StringBuffer();
    /**
     * Action of the last broadcast handled by headsetReceiver while listening.
     */
    private String lastAction = "";
    /**
     * Once true, toggleListen skips the Bluetooth permission dialog and the headset lookup and
     * toggles listening directly. It is set by startListenAfterDialog and when BLUETOOTH_CONNECT
     * is denied; onCreate resets it.
     */
    private boolean mCpassPermission = false;
    /**
     * Makes the disconnect branch of onConnect run once per drop: it is set there and cleared when
     * a login response for this device arrives.
     */
    private boolean isDisconected = false;
    /**
     * Code for the internal "first frame shown" message posted by onShowVideo. handleMessage tests
     * for it before reading the Bundle, because this message carries no data.
     */
    private final int MSG_VIDEO_SHOWN = 1;

    //心跳包
    private final Runnable heartbeatrun = new Runnable() {
        @Override
        public void run() {
            if (hostDevBean != null) {
                if (hostDevBean.online == 2 && !isStopped) {
                    byte[] sendbyte0 = IoCmd.SMsgIoctrlGetSignalReq.createBuff(0);
                    CMD_Head heartHead = new CMD_Head(mDID, 0, 33314, sendbyte0);
                    m_IpCamManager.sendCmd(heartHead);
                }
                mUI_Handler.postDelayed(heartbeatrun, 8000L);
            }
        }
    };

    /**
     * Runs on the main looper. It handles both the internal MSG_VIDEO_SHOWN and every device
     * response forwarded by onCmdIn, and it also carries the delayed tasks posted by the rest of
     * the screen.
     */
    private Handler mUI_Handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_VIDEO_SHOWN) {
                // The first decoded frame hides the placeholder layout over the video, closes the
                // loading dialog and enables the rotate button, which onCreate greyed out and made
                // unclickable.
                if (video_layout.getVisibility() == View.VISIBLE) {
                    video_layout.setVisibility(View.GONE);
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                Util.setTextViewTopImage(RealLive00Activity.this, rotatePhoneTextView, R.mipmap.live_rotate_on);
                rotatePhoneTextView.setTextColor(getResources().getColor(R.color.live_text_normal));
                rotatePhoneTextView.setClickable(true);
                return;
            }

            // Every other message comes from onCmdIn with the raw payload under "resp" and the
            // sender under "did". Responses from a device that is not in HostFragment's list are
            // dropped.
            Bundle data = msg.getData();
            byte[] pData = data.getByteArray("resp");
            String did = data.getString("did");
            deviceBean hostDevb = HostFragment.getHost(did);
            if (hostDevb == null || did == null) {
                return;
            }
            switch (msg.what) {
                // Types 4, 5 and 7 match the audio start, audio stop and speaker stop requests
                // sent elsewhere; their answers only close the pending dialog.
                case 4:
                case 5:
                case 7:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    break;
                case 6:
                    // talk start response, negative result means the camera is busy
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // The 4-byte payload is read as a little-endian int. For example, bytes FF FF
                    // FF FF give -1, which takes the busy path: the talk button is unchecked,
                    // local speaking stops and the busy dialog is shown.
                    if (pData.length == 4 && DataTransUtil.byteArrayToInt_Little(pData, 0) < 0) {
                        btn_live_talk.setChecked(false);
                        m_IpCamManager.speak(mDID, false);
                        DialogSingleButtonMesg busyDialog = DialogSingleButtonMesg.createDialogConfig();
                        busyDialog.showDialog(RealLive00Activity.this, getText(R.string.dialog_hint).toString(),
                                getText(R.string.live_talk_busy).toString(), getText(R.string.i_know).toString(),
                                v -> busyDialog.dismissDialog());
                        record_point_image.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    // The payload needs at least 16 bytes. Width is at offset 4 and height at
                    // offset 8; the ints at 0 and 12 are read and discarded. For 1280x720 the
                    // ratio is 720/1280 = 0.5625, so a 1080-pixel portrait width gives a view of
                    // 1080 x 607 after the int cast.
                    if (pData.length >= 16) {
                        DataTransUtil.byteArrayToInt_Little(pData, 0);
                        videoWidth = DataTransUtil.byteArrayToInt_Little(pData, 4);
                        videoHeight = DataTransUtil.byteArrayToInt_Little(pData, 8);
                        VIDEO_WIDTH_HEIGHT_RATIO = (double) videoHeight / videoWidth;
                        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            if (cameraView != null) {
                                cameraView.setAutoSize((int) (m_width / VIDEO_WIDTH_HEIGHT_RATIO), m_width, false);
                            }
                        } else {
                            cameraView.setAutoSize(m_width, (int) (m_width * VIDEO_WIDTH_HEIGHT_RATIO), false);
                        }
                        DataTransUtil.byteArrayToInt_Little(pData, 12);
                        Log.i("aaaa", "VideoWidth:" + videoWidth + "--VideoHeight:" + videoHeight);
                        // The size is handed to the P2P layer before readVideo(true), so frames
                        // are decoded at the reported size once reading starts.
                        Base_P2P_Api p2pApi = m_IpCamManager.getP2pApi(did);
                        if (p2pApi != null) {
                            p2pApi.setVideoWidthAndHeight(videoWidth, videoHeight);
                        }
                        m_IpCamManager.readVideo(hostDevBean.did, true, (byte) 0, (byte) 0);
                    }
                    break;
                case 16:
                    Log.i("aaaa", "IOCTRL_DEV_LOGIN data:" + pData);
                    // pData[0] is the login result. 0 means success; 3 sets online to 5 and shows
                    // the connection-limit message; any other value marks a wrong password and
                    // disconnects. Payloads shorter than 8 bytes only close the dialog.
                    if (pData.length >= 8) {
                        byte loginResult = pData[0];
                        if (loginResult == 0) {
                            // A success after an earlier wrong-password mark means the current
                            // password works, so it is written back to the database.
                            if (hostDevb.iswrongpwd) {
                                hostDevb.iswrongpwd = false;
                                DatabaseHelper.getInstance(RealLive00Activity.this).editpwd(hostDevb.pw, hostDevb.id);
                            }
                            hostDevb.online = 2;
                            // Capability bitmaps are at offsets 8, 9 and 10, the last two
                            // optional. A set bit updates its flag, and a clear bit leaves the
                            // flag as it was. For example, rule1 = 0x21 turns on plan support
                            // (0x01) and PTZ support (0x20) and changes nothing else from that
                            // byte.
                            if (pData.length > 8) {
                                // pData[8..10]: device capability bits
                                byte rule1 = pData[8];
                                if ((rule1 & 0x01) == 0x01) {
                                    hostDevb.issupportplanflag = true;
                                }
                                if ((rule1 & 0x02) == 0x02) {
                                    hostDevb.isresetflag = true;
                                }
                                if ((rule1 & 0x04) == 0x04) {
                                    hostDevb.isrulerviewflag = true;
                                }
                                if ((rule1 & 0x08) == 0x08) {
                                    hostDevb.iscloudrecordflag = true;
                                }
                                if ((rule1 & 0x10) == 0x10) {
                                    hostDevb.issupportprivacymodeflag = true;
                                }
                                if ((rule1 & 0x20) == 0x20) {
                                    hostDevb.issupportptzflag = true;
                                }
                                if ((rule1 & 0x40) == 0x40) {
                                    hostDevb.issupportledstatusmodeflag = true;
                                }
                                if ((rule1 & 0x80) == 0x80) {
                                    hostDevb.issupportpeopletrackflag = true;
                                }
                                // When the payload ends before offset 9 or 10, the byte is taken
                                // as 0, so none of that byte's flags change.
                                byte rule2 = pData.length > 9 ? pData[9] : 0;
                                if ((rule2 & 0x01) == 0x01) {
                                    hostDevb.issupportvideoeffectflag = true;
                                }
                                if ((rule2 & 0x02) == 0x02) {
                                    hostDevb.issupportmanualalarmflag = true;
                                }
                                if ((rule2 & 0x04) == 0x04) {
                                    hostDevb.issupportpresetflag = true;
                                }
                                if ((rule2 & 0x08) == 0x08) {
                                    hostDevb.issupport4G = true;
                                }
                                if ((rule2 & 0x10) == 0x10) {
                                    hostDevb.issupportsounddetectflag = true;
                                }
                                if ((rule2 & 0x20) == 0x20) {
                                    hostDevb.issupportflipmirrorflag = false;
                                }
                                if ((rule2 & 0x40) == 0x40) {
                                    hostDevb.issupporth265cloudvideoflag = true;
                                }
                                if ((rule2 & 0x80) == 0x80) {
                                    hostDevb.issupportrecordtimesetflag = true;
                                }
                                byte rule3 = pData.length > 10 ? pData[10] : 0;
                                if ((rule3 & 0x01) == 0x01) {
                                    hostDevb.issupportpowerStatusflag = true;
                                }
                                if ((rule3 & 0x02) == 0x02) {
                                    hostDevb.issupporthumandetectflag = true;
                                }
                                // After the flags update, the buttons for an owned device are
                                // enabled again from hostDevBean, the same checks initViews makes.
                                // Shared devices keep the buttons initViews disabled.
                                if (!hostDevBean.isShareDevice) {
                                    btn_live_setting.setEnabled(hostDevBean.issupportledstatusmodeflag);
                                    btn_live_effect.setEnabled(hostDevBean.issupportvideoeffectflag);
                                    btn_live_alert.setEnabled(hostDevBean.issupportmanualalarmflag);
                                    btn_live_ptz.setEnabled(hostDevBean.issupportptzflag);
                                    btn_live_cloudStore.setEnabled(hostDevBean.iscloudrecordflag);
                                    btn_live_img.setEnabled(hostDevBean.issupportflipmirrorflag);
                                    btn_live_horn.setEnabled(hostDevBean.issupporthumandetectflag);
                                }
                            }
                            // Only a login for this screen's device starts the stream. After a
                            // push launch the status queries are sent again first; otherwise the
                            // loading dialog is closed and startLive sends the start request.
                            if (did.equals(mDID)) {
                                isDisconected = false;
                                hostDevBean.online = 2;
                                if (m_pushflag) {
                                    sendStartCommands();
                                    startLive();
                                } else {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    startLive();
                                }
                                if (HostFragment.isdebug) {
                                    infoLayout.setVisibility(View.VISIBLE);
                                    DeviceInfo mDeviceInfo = m_IpCamManager.getsessioninfo(mDID);
                                    switch (hostDevBean.online) {
                                        case 0:
                                            tv_Onlines.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_disconnect));
                                            break;
                                        case 1:
                                            tv_Onlines.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_connecting));
                                            break;
                                        case 2:
                                            tv_Onlines.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_connected));
                                            break;
                                        case 3:
                                            tv_Onlines.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_wrong_password));
                                            break;
                                    }
                                    tv_ConnError.setText(getString(R.string.debug_session_error) + " " + mDeviceInfo.error);
                                    tv_Remote_IP.setText(getString(R.string.debug_dev_ip) + " " + mDeviceInfo.remoteip);
                                    tv_Remote_Port.setText(getString(R.string.debug_dev_port) + " " + mDeviceInfo.remoteport);
                                    tv_Local_IP.setText(getString(R.string.debug_app_ip) + " " + mDeviceInfo.localip);
                                    tv_Local_Port.setText(getString(R.string.debug_app_port) + " " + mDeviceInfo.localport);
                                    switch (mDeviceInfo.mode) {
                                        /*连接模式 0：P2P, 1:Relay, 2:LAN*/
                                        case 0:
                                            tv_Mode.setText(getString(R.string.debug_mode) + " P2P");
                                            break;
                                        case 1:
                                            tv_Mode.setText(getString(R.string.debug_mode) + " Relay");
                                            break;
                                        case 2:
                                            tv_Mode.setText(getString(R.string.debug_mode) + " Lan");
                                            break;
                                    }
                                }
                            }
                            // Ends the success path; the code below handles only the failing login
                            // results.
                            break;
                        }
                        if (loginResult == 3) {
                            hostDevb.online = 5;
                        } else {
                            hostDevb.iswrongpwd = true;
                            hostDevb.online = 3;
                            m_IpCamManager.disConnect(hostDevb.did);
                        }
                        // The failure reaches this screen only when it concerns mDID: online is
                        // copied to hostDevBean, the dialog is closed and the matching message is
                        // shown.
                        if (did.equals(mDID)) {
                            hostDevBean.online = hostDevb.online;
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            isDisconected = false;
                            if (loginResult == 3) {
                                IoCmd.showMesg(RealLive00Activity.this, getString(R.string.connstus_max_number));
                            } else {
                                IoCmd.showMesg(RealLive00Activity.this, getString(R.string.connstus_wrong_password));
                            }
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                    break;
                case 19:
                    Log.i("aaaa", "IOCTRL_TYPE_LIVE_STOP_RESP");
                    break;
                case 805:
                case 881:
                    // 805 and 881 answer the motion detection (804) and video mode (880) set
                    // requests sent from onClick. An int 0 at offset 0 means success and shows
                    // only a message.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (DataTransUtil.byteArrayToInt_Little(pData, 0) == 0) {
                        IoCmd.showMesg(RealLive00Activity.this, getString(R.string.host_setting_success));
                        break;
                    }
                    // A non-zero result undoes the toggle made in onClick: isFlip_and_mirror for
                    // 881, isHuman otherwise.
                    if (msg.what == 881) {
                        isFlip_and_mirror = !isFlip_and_mirror;
                        btn_live_img.setChecked(isFlip_and_mirror);
                    } else {
                        isHuman = !isHuman;
                        btn_live_tracking.setChecked(isHuman);
                    }
                    IoCmd.showMesg(RealLive00Activity.this, getString(R.string.host_setting_fail));
                    break;
                case 807:
                    // Answer to the 806 query sent by sendStartCommands; a non-zero int at offset
                    // 4 checks the tracking button.
                    isHuman = DataTransUtil.byteArrayToInt_Little(pData, 4) != 0;
                    btn_live_tracking.setChecked(isHuman);
                    break;
                case 883:
                    // Answer to the 882 flip query; the mode byte is at offset 4 and any non-zero
                    // value checks the flip button.
                    if (pData.length > 4) {
                        isFlip_and_mirror = pData[4] != 0;
                        btn_live_img.setChecked(isFlip_and_mirror);
                    }
                    break;
                case 1091: {
                    // The current preset index is an int at offset 0 and is only shown when the
                    // preset adapter exists.
                    int presetIndex = DataTransUtil.byteArrayToInt_Little(pData, 0);
                    if (preset_adapter != null) {
                        preset_adapter.setpresetIndex(presetIndex);
                        Log.i("aaaa", "preset_adapter.index:" + presetIndex);
                    }
                    break;
                }
                case 4097:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    Log.i("aaaa", "IOTYPE_USER_IPCAM_PTZ_COMMAND");
                    // Answers to 4097 PTZ requests. pData[0] carries the same code the request
                    // sent: 0x0a add, 0x0b delete, 0x0c go to preset, 0x24 the mBtnPinJiao
                    // command. pData[6] is 0 on success and pData[2] is the preset index.
                    switch (pData[0]) {
                        case 0x0a:
                            // preset added: save the current frame as the preset thumbnail
                            if (pData[6] == 0) {
                                IoCmd.showMesg(RealLive00Activity.this, getString(R.string.host_setting_success));
                                String photo_path = Util.getImagePathByDid2(RealLive00Activity.this, mDID);
                                // Without a storage directory the handler shows the storage
                                // message and returns from handleMessage, so the preset exists on
                                // the device but gets no thumbnail.
                                if (photo_path == null) {
                                    IoCmd.showMesg(RealLive00Activity.this, getText(R.string.insert_sdcare).toString());
                                    return;
                                }
                                // Index 2 gives "preset_2.png". The single digit before ".png" is
                                // what AlbumComparator and the mBtnDing search read back, which
                                // works because at most four presets (0 to 3) are allowed.
                                String title = "preset_" + pData[2] + ".png";
                                // The current frame becomes the thumbnail. The list is then read
                                // again from disk, so the new file shows in the grid in sorted
                                // order.
                                if (Util.saveBitmap(cameraView.getBitmap(), photo_path, title)) {
                                    loadAlbum(Util.getImagePathByDid2(RealLive00Activity.this, hostDevBean.did));
                                    preset_adapter.notifyDataSetChanged();
                                }
                                Log.i("aaaa", "preset save file:" + title);
                            } else {
                                IoCmd.showMesg(RealLive00Activity.this, getString(R.string.host_setting_fail));
                            }
                            break;
                        case 0x0b:
                            // preset deleted
                            if (pData[6] == 0) {
                                // Relies on mPosition from onPresetDeleteClicked still pointing at
                                // the deleted preset; the file is removed from disk and the entry
                                // from the shared list.
                                File file = new File(albumList.get(mPosition).getPath());
                                if (file.exists()) {
                                    file.delete();
                                }
                                albumList.remove(mPosition);
                                preset_adapter.notifyDataSetChanged();
                                IoCmd.showMesg(RealLive00Activity.this, getString(R.string.host_setting_success));
                            } else {
                                IoCmd.showMesg(RealLive00Activity.this, getString(R.string.host_setting_fail));
                            }
                            break;
                        case 0x0c:
                            // preset selected
                            if (pData[6] == 0) {
                                // Marks the selected preset in the grid using the index the device
                                // echoed back.
                                preset_adapter.setpresetIndex(pData[2]);
                                IoCmd.showMesg(RealLive00Activity.this, getString(R.string.host_setting_success));
                            } else {
                                IoCmd.showMesg(RealLive00Activity.this, getString(R.string.host_setting_fail));
                            }
                            break;
                        case 0x24:
                            if (pData[6] == 0) {
                                IoCmd.showMesg(RealLive00Activity.this, getString(R.string.host_setting_success));
                            } else {
                                IoCmd.showMesg(RealLive00Activity.this, getString(R.string.host_setting_fail));
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 33033:
                    // Hue is at offset 4, brightness at 8, contrast at 12 and saturation at 16.
                    // setProgress adds 50, so brightness -10 moves its bar to 40. The programmatic
                    // change reaches onProgressChanged, which only rewrites a label; no command is
                    // sent because onStopTrackingTouch fires only for user drags.
                    videoHue = DataTransUtil.byteArrayToInt_Little(pData, 4);
                    videoBright = DataTransUtil.byteArrayToInt_Little(pData, 8);
                    videoContrast = DataTransUtil.byteArrayToInt_Little(pData, 12);
                    videoSaturation = DataTransUtil.byteArrayToInt_Little(pData, 16);
                    sb_bright.setProgress(videoBright + 50);
                    sb_contrast.setProgress(videoContrast + 50);
                    sb_staturation.setProgress(videoSaturation + 50);
                    sb_hue.setProgress(videoHue + 50);
                    textV.setText(getString(R.string.live_effect_brightness) + ":" + videoBright);
                    text1.setText(getString(R.string.live_effect_contrast) + ":" + videoContrast);
                    text2.setText(getString(R.string.live_effect_saturation) + ":" + videoSaturation);
                    text3.setText(getString(R.string.live_effect_hue) + ":" + videoHue);
                    break;
                case 33035:
                // 33035 answers the image effect set request (33034) and 33301 the manual alarm
                // request (33300); both only close the dialog and report the result.
                case 33301:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (DataTransUtil.byteArrayToInt_Little(pData, 0) == 0) {
                        IoCmd.showMesg(RealLive00Activity.this, getString(R.string.host_setting_success));
                        break;
                    }
                    IoCmd.showMesg(RealLive00Activity.this, getString(R.string.host_setting_fail));
                    break;
                case 33117:
                    // Answer to the LED query; an int value of 1 means on, anything else means
                    // off.
                    isLed = DataTransUtil.byteArrayToInt_Little(pData, 0) == 1;
                    btn_live_setting.setChecked(isLed);
                    break;
                case 33119:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (DataTransUtil.byteArrayToInt_Little(pData, 0) == 0) {
                        IoCmd.showMesg(RealLive00Activity.this, getString(R.string.host_setting_success));
                        break;
                    }
                    // A failed LED change flips isLed back, undoing the toggle made in onClick
                    // before the request was sent.
                    isLed = !isLed;
                    btn_live_setting.setChecked(isLed);
                    IoCmd.showMesg(RealLive00Activity.this, getString(R.string.host_setting_fail));
                    break;
                case CustomCommand.IOTYPE_USER_IPCAM_GET_DOUBLE_LIGHT_MODE_RESP: {
                    int mode = DataTransUtil.byteArrayToInt_Little(pData, 0);
                    // Only modes 1 to 3 are taken. Mode 2 maps to index 1, which clears
                    // isInfrared. Mode 3 maps to index 2, which sets it and picks the mode_2
                    // background. Other values leave the button as it was.
                    if (mode > 0 && mode < 4) {
                        infraredMode = mode - 1;
                        Log.i("aaaa", "btn_live_infrared.isChecked()0:" + infraredMode);
                        isInfrared = infraredMode != 1;
                        btn_live_infrared.setChecked(isInfrared);
                        switch (infraredMode) {
                            case 0:
                                btn_live_infrared.setBackgroundResource(R.drawable.live_infrared_mode_0);
                                break;
                            case 1:
                                btn_live_infrared.setBackgroundResource(R.drawable.live_infrared_mode_1);
                                break;
                            case 2:
                                btn_live_infrared.setBackgroundResource(R.drawable.live_infrared_mode_2);
                                break;
                        }
                    }
                    break;
                }
                case CustomCommand.IOTYPE_USER_IPCAM_SET_DOUBLE_LIGHT_MODE_RESP:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // infraredMode was set to the chosen index before the request was sent, so on
                    // success the button only has to be redrawn from it.
                    if (DataTransUtil.byteArrayToInt_Little(pData, 0) == 0) {
                        IoCmd.showMesg(RealLive00Activity.this, getString(R.string.host_setting_success));
                        isInfrared = infraredMode != 1;
                        btn_live_infrared.setChecked(isInfrared);
                        switch (infraredMode) {
                            case 0:
                                btn_live_infrared.setBackgroundResource(R.drawable.live_infrared_mode_0);
                                break;
                            case 1:
                                btn_live_infrared.setBackgroundResource(R.drawable.live_infrared_mode_1);
                                break;
                            case 2:
                                btn_live_infrared.setBackgroundResource(R.drawable.live_infrared_mode_2);
                                break;
                        }
                        break;
                    }
                    IoCmd.showMesg(RealLive00Activity.this, getString(R.string.host_setting_fail));
                    break;
                case 33281:
                    // Answer to the 33280 query; a non-zero int at offset 4 checks the human
                    // detection button.
                    isHumanDetect = DataTransUtil.byteArrayToInt_Little(pData, 4) != 0;
                    btn_live_horn.setChecked(isHumanDetect);
                    break;
                case 33283:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (DataTransUtil.byteArrayToInt_Little(pData, 0) == 0) {
                        IoCmd.showMesg(RealLive00Activity.this, getString(R.string.host_setting_success));
                        break;
                    }
                    // On failure isHumanDetect is flipped back to the state before the click.
                    isHumanDetect = !isHumanDetect;
                    btn_live_horn.setChecked(isHumanDetect);
                    IoCmd.showMesg(RealLive00Activity.this, getString(R.string.host_setting_fail));
                    break;
                case 33315: {
                    // pData[0] is a signed byte. Positive values are shown as a percentage; WiFi
                    // is capped at 100 and 4G is not. Zero or negative shows the unknown text,
                    // which includes raw bytes 128 to 255 because they read as negative (for
                    // example, 0x9C reads as -100).
                    byte rssi = pData[0];
                    Log.i("aaaa", "WIFI_RSSI:" + rssi);
                    signalStrength = rssi;
                    if (signalStrength > 0) {
                        if (hostDevBean.issupport4G) {
                            show_signal_strength.setText("4G:" + signalStrength + "%");
                            break;
                        }
                        show_signal_strength.setText("WiFi:" + Math.min(signalStrength, 100) + "%");
                        break;
                    }
                    if (hostDevBean.issupport4G) {
                        show_signal_strength.setText("4G:" + getString(R.string.live_signal_unknown));
                        break;
                    }
                    show_signal_strength.setText("WiFi:" + getString(R.string.live_signal_unknown));
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Posted 500 ms after onPause. It resets the audio mode, stops the stream, rebinds the gesture
     * binder to reset the zoom and releases the GL view, then sets cameraView to null. onResume
     * treats a null cameraView as the sign to rebuild the video view; returning within 500 ms
     * cancels this task instead.
     */
    private Runnable stopLiveRunnable = new Runnable() {
        @Override
        public void run() {
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audio.setMode(AudioManager.MODE_NORMAL);
            stopLive();
            if (cameraView != null) {
                if (gestureViewBinder != null) {
                    gestureViewBinder.changeTargetView(RealLive00Activity.this, cameraViewDecoration, cameraView);
                }
                currentScale = 1.00001F;
                showZoom.setVisibility(View.GONE);
                cameraView.releaseGl();
                cameraView = null;
            }
        }
    };

    // updates the recording time label once a second
    private Runnable recordTimerRunnable = new Runnable() {
        @Override
        public void run() {
            timeBuffer.setLength(0);
            // Odd counts hide the red dot and even counts show it, so the dot blinks once per
            // second.
            if (record_progress_times % 2 == 1) {
                record_redpoint_image.setVisibility(View.GONE);
            } else {
                record_redpoint_image.setVisibility(View.VISIBLE);
            }
            // A count of 3725 gives 3725 % 60 = 5 seconds and 3725 / 60 = 62 minutes, then 62 / 60
            // = 1 hour and 62 % 60 = 2 minutes, shown as "01:02:05". Hours are padded to two
            // digits only below 10.
            recordSeconds = record_progress_times % 60;
            recordMinutes = record_progress_times / 60;
            recordHours = recordMinutes / 60;
            recordMinutes = recordMinutes % 60;
            if (recordHours < 10) {
                timeBuffer.append("0" + recordHours);
            } else {
                timeBuffer.append(recordHours);
            }
            timeBuffer.append(":");
            if (recordMinutes < 10) {
                timeBuffer.append("0" + recordMinutes);
            } else {
                timeBuffer.append(recordMinutes);
            }
            timeBuffer.append(":");
            if (recordSeconds < 10) {
                timeBuffer.append("0" + recordSeconds);
            } else {
                timeBuffer.append(recordSeconds);
            }
            recording_time_view.setText(timeBuffer);
            // The count advances after it is shown, so the first tick reads 00:00:00. The task
            // reposts itself each second until a stop path calls removeCallbacks.
            record_progress_times++;
            mUI_Handler.postDelayed(this, 1000L);
        }
    };

    // switches the audio route when a wired or bluetooth headset is plugged or unplugged while listening
    BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onCreate only on Android 12 and later. Broadcasts received while not
            // listening are ignored, so routing changes only while camera audio is playing.
            if (!isListen) {
                return;
            }
            lastAction = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(lastAction)) {
                // From Android 12 on, reading the headset profile state needs BLUETOOTH_CONNECT;
                // without it the change is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(RealLive00Activity.this,
                        Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // A headset that drops sends audio back to the speaker, and one that connects
                // moves it onto the Bluetooth SCO link. Both changes run on the UI thread.
                if (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_DISCONNECTED) {
                    runOnUiThread(() -> {
                        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        mAudioManager.stopBluetoothSco();
                        mAudioManager.setBluetoothScoOn(false);
                        mAudioManager.setSpeakerphoneOn(true);
                    });
                } else if (BluetoothProfile.STATE_CONNECTED == bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                    runOnUiThread(() -> {
                        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        mAudioManager.setSpeakerphoneOn(false);
                        mAudioManager.setBluetoothScoOn(true);
                        mAudioManager.startBluetoothSco();
                    });
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(lastAction) && intent.hasExtra("state")) {
                // For the wired headset broadcast, state 0 means unplugged and 1 plugged. On
                // unplug the audio moves to a connected Bluetooth headset if there is one, else to
                // the speaker; on plug-in the speaker is turned off.
                int state = intent.getIntExtra("state", 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(RealLive00Activity.this,
                        Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (state == 0) {
                    if (BluetoothProfile.STATE_CONNECTED == bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                        Log.e("bbbb", "Bluetooth HeadSet DISCONNECTED");
                        runOnUiThread(() -> {
                            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            mAudioManager.setSpeakerphoneOn(false);
                            mAudioManager.startBluetoothSco();
                            mAudioManager.setBluetoothScoOn(true);
                        });
                    } else {
                        runOnUiThread(() -> ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(true));
                    }
                } else if (state == 1) {
                    runOnUiThread(() -> ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(false));
                }
            }
        }
    };

    public RealLive00Activity() {
    }

    /**
     * Runs for the toolbar back arrow, the landscape back button and the back key. The push-launch
     * path shuts everything down; portrait leaves the screen; landscape only rotates back.
     */
    private void exitLive() {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audio.setMode(AudioManager.MODE_NORMAL);
        if (hostDevBean != null) {
            CloudStorageClient obsManager = hostDevBean.obsManager;
            if (obsManager != null) {
                obsManager.setHuaweiObsListener(null);
            }
        }
        // Only 4G devices have their heartbeat stopped here; for others the chain keeps running
        // until onDestroy removes it.
        if (hostDevBean != null && hostDevBean.issupport4G) {
            mUI_Handler.removeCallbacks(heartbeatrun);    //关闭心跳
        }
        // After a push launch with MainActivity.isPushLaunch at 0, the GL view is released and the
        // screen finishes; 300 ms later the manager is torn down and the process killed. This
        // branch does all of that only when cameraView still exists, and it returns in either
        // case.
        if (m_pushflag && MainActivity.isPushLaunch == 0) {
            isHome = true;
            if (cameraView != null) {
                Log.i("aaaa", "liveview finish");
                cameraView.releaseGl();
                mUI_Handler.postDelayed(() -> {
                    m_IpCamManager.unInitAll();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }, 300L);
                this.finish();
            }
            return;
        }
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // isHome stops a second call from stopping and finishing twice. It also tells
            // onSnapshot that the frame from snapShot is the thumbnail for the device list.
            if (isHome) return;
            isHome = true;
            stopLive();
            TextureCameraView view = cameraView;
            if (view != null) {
                if (hostDevBean.online == 2) {
                    view.snapShot();
                }
                cameraView.setOpenGLCamraInterface(null);
                cameraView.releaseGl();
            }
            Log.i("aaaa", "===========RealLive00Activity.this.finish()====");
            RealLive00Activity.this.finish();
        } else {
            // In landscape, back first forces portrait. Two seconds later the sensor again
            // controls the orientation, so the user sees the portrait layout before any later
            // rotation.
            RealLive00Activity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mUI_Handler.postDelayed(() ->
                    RealLive00Activity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR), 2000L
            );
        }
    }

    /**
     * Changing quality means restarting the stream: stop request (type 3), stop reading, stop
     * listening, then 300 ms later a start request (type 1) with the new quality and reading
     * again. With listening on, the start request carries stream type 2 and listening restarts
     * with it. The panel closes and the choice is saved for this device.
     */
    private void switchQuality(int quality) {
        if (checkOnline(RealLive00Activity.this, hostDevBean)) {
            if (quality == showQuality)
                return;
            loadingDialog = new ProgressDialogMesg(RealLive00Activity.this, getText(R.string.dialog_loading).toString(), true);
            loadingDialog.show();
            if (quality == 1) {
                show_definit_text.setText(getString(R.string.live_quality_sd));
            } else {
                show_definit_text.setText(getString(R.string.live_quality_hd));
            }
            showQuality = quality;
            //StopVideo
            byte[] stopVideo = IoCmd.SIoctrlStopLiveReq.createBuff((byte) 0);
            CMD_Head mCMDHead = new CMD_Head(mDID, 0, 3, stopVideo);
            m_IpCamManager.sendCmd(mCMDHead);
            m_IpCamManager.readVideo(hostDevBean.did, false, (byte) 0, (byte) 0);

            //StopListen
            if (isListen) {
                byte[] objBuffer = IoCmd.SIoctrlAudioStopReq.createBuff(0);
                CMD_Head listenHead = new CMD_Head(mDID, 0, 5, objBuffer);
                m_IpCamManager.sendCmd(listenHead);
                m_IpCamManager.listen(mDID, false);
            }

            mUI_Handler.postDelayed(() -> {
                show_definit_text.setTag(Integer.valueOf(0));
                quality_panel.setVisibility(View.GONE);
                CommUtil.setValueForInt(RealLive00Activity.this, mDID + "_quality", showQuality);
                if (isListen) {
                    byte[] objBuffer = IoCmd.SIoctrlStartLiveReq.createBuff((byte) quality, (byte) 2, (byte) 0);
                    CMD_Head startHead = new CMD_Head(mDID, 0, 1, objBuffer);
                    m_IpCamManager.sendCmd(startHead);
                    m_IpCamManager.listen(mDID, true);
                } else {
                    byte[] objBuffer = IoCmd.SIoctrlStartLiveReq.createBuff((byte) quality, (byte) type, (byte) 0);
                    CMD_Head startHead = new CMD_Head(mDID, 0, 1, objBuffer);
                    m_IpCamManager.sendCmd(startHead);
                }
                m_IpCamManager.readVideo(hostDevBean.did, true, (byte) 0, (byte) 0);
            }, 300L);
        }
    }

    /**
     * true adds the fullscreen and no-limits layout window flags and false clears them.
     * onConfigurationChanged sets them on every rotation and clears them again in portrait.
     */
    private void setKeepScreenOn(boolean isscreenon) {
        if (isscreenon) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /** 同步设备端的配置 */
    private void sendStartCommands() {
        //判断设备是否被子账号共享
        if (!hostDevBean.isShareDevice) {
            // Queries whose answers fill the toggle buttons: LED (if supported), human detection,
            // light mode, image effects (if supported), motion detection and flip (if supported).
            // Each answer is handled by its own case in mUI_Handler. Shared devices get none of
            // these.
            if (hostDevBean.issupportledstatusmodeflag) {
                byte[] sendbufled = IoCmd.SMsgIoctrlGetLedStatusReq.createBuff(0);
                CMD_Head mCMDHead = new CMD_Head(mDID, 0, 33116, sendbufled);
                m_IpCamManager.sendCmd(mCMDHead);
            }
            byte[] sendbufhuman = IoCmd.SMsgIoctrlGetHumanDetectReq.createBuff(0);
            CMD_Head mCMDHead1 = new CMD_Head(mDID, 0, 33280, sendbufhuman);
            m_IpCamManager.sendCmd(mCMDHead1);
            byte[] sendbufInfrared = CustomCommand.SIoctrlGetdDoubleLightModeReq.createBuff(0);
            CMD_Head mCMD_Head3 = new CMD_Head(mDID, 0, CustomCommand.IOTYPE_USER_IPCAM_GET_DOUBLE_LIGHT_MODE_REQ, sendbufInfrared);
            m_IpCamManager.sendCmd(mCMD_Head3);
            if (hostDevBean.issupportvideoeffectflag) {
                byte[] sendbuf = IoCmd.SMsgIoctrlGetVideoEffectReq.createBuff(0);
                CMD_Head mCMD_Head = new CMD_Head(mDID, 0, 33032, sendbuf);
                m_IpCamManager.sendCmd(mCMD_Head);
            }
            byte[] sendbufalarm = IoCmd.SMsgAVIoctrlGetMotionDetectReq.createBuff(0);
            CMD_Head mCMDHeadq = new CMD_Head(mDID, 0, 806, sendbufalarm);
            m_IpCamManager.sendCmd(mCMDHeadq);
            if (hostDevBean.issupportflipmirrorflag) {
                //查询画面翻转
                byte[] sendbufFlip = IoCmd.SMsgAVIoctrlGetVideoModeReq.parseContent(0);
                CMD_Head cmd = new CMD_Head(mDID, 0, 882, sendbufFlip);
                m_IpCamManager.sendCmd(cmd);
            }
        }

        // Every call sends one signal request straight away and posts the heartbeat, which repeats
        // it every 8 seconds.
        byte[] sendbuf0 = IoCmd.SMsgIoctrlGetSignalReq.createBuff(0);
        CMD_Head heartHead = new CMD_Head(mDID, 0, 33314, sendbuf0);
        m_IpCamManager.sendCmd(heartHead);
        mUI_Handler.postDelayed(heartbeatrun, 8000L);
    }

    /**
     * Binds the views and their listeners and links cameraView to this device's P2P api. When that
     * api is missing the screen finishes and setup stops early, before the light-mode list is
     * filled.
     */
    private void initViews(int orientation) {
        app_barlayout = findViewById(R.id.app_barlayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleBarText = (TextView) findViewById(R.id.titleBarText);
        titleBarText.setText(m_szDeviceName);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(v -> exitLive());

        root_live_layout = (RelativeLayout) findViewById(R.id.root_live_layout);
        // On API 35 and later the window draws edge to edge, so the status and navigation bar
        // heights are added as top and bottom margins of the root layout and the insets are
        // consumed.
        if (Build.VERSION.SDK_INT >= 35) {
            ViewCompat.setOnApplyWindowInsetsListener(root_live_layout, (v, insets) -> {
                Insets s = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                Insets b = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                mlp.topMargin = s.top;
                mlp.bottomMargin = b.bottom;
                v.setLayoutParams(mlp);
                return insets.consumeSystemWindowInsets();
            });
        }

        liveControlLayout = (RelativeLayout) findViewById(R.id.liveControlLayout);

        btn_live_listen = (RadioButton) findViewById(R.id.btn_live_listen);
        btn_live_talk = (RadioButton) findViewById(R.id.btn_live_talk);
        btn_live_setting = (RadioButton) findViewById(R.id.btn_live_setting);
        btn_live_infrared = (RadioButton) findViewById(R.id.btn_live_infrared);
        btn_live_effect = (RadioButton) findViewById(R.id.btn_live_effect);
        btn_live_tracking = (RadioButton) findViewById(R.id.btn_live_tracking);
        btn_live_img = (RadioButton) findViewById(R.id.btn_live_img);
        btn_live_alert = (RadioButton) findViewById(R.id.btn_live_alert);
        btn_live_horn = (RadioButton) findViewById(R.id.btn_live_horn);

        btn_live_listen.setOnClickListener(this);
        btn_live_talk.setOnClickListener(this);
        btn_live_setting.setOnClickListener(this);
        btn_live_infrared.setOnClickListener(this);
        btn_live_effect.setOnClickListener(this);
        btn_live_tracking.setOnClickListener(this);
        btn_live_img.setOnClickListener(this);
        btn_live_alert.setOnClickListener(this);
        btn_live_horn.setOnClickListener(this);

        btn_live_liveview = (RadioButton) findViewById(R.id.btn_live_liveview);
        btn_live_liveview.setChecked(true);
        btn_live_ptz = (Button) findViewById(R.id.btn_live_ptz);
        btn_live_liveview.setOnClickListener(this);
        btn_live_ptz.setOnClickListener(this);

        btn_live_cloudStore = (Button) findViewById(R.id.btn_live_cloudStore);
        btn_live_cloudStore.setOnClickListener(this);
        btn_live_playback = (Button) findViewById(R.id.btn_live_playback);
        btn_live_playback.setOnClickListener(this);

        //判断是否是子账号分享设备
        if (hostDevBean.isShareDevice) {
            btn_live_setting.setEnabled(false);
            btn_live_effect.setEnabled(false);
            btn_live_alert.setEnabled(false);
            btn_live_tracking.setEnabled(false);
            btn_live_img.setEnabled(false);
            btn_live_ptz.setEnabled(false);
            btn_live_horn.setEnabled(false);
            btn_live_ptz.setBackgroundResource(R.mipmap.live_ptz_bg);
            btn_live_infrared.setEnabled(false);
            btn_live_horn.setEnabled(false);
            btn_live_playback.setEnabled(hostDevBean.access == 2);
        } else {
            btn_live_infrared.setEnabled(true);
            btn_live_setting.setEnabled(hostDevBean.issupportledstatusmodeflag);
            btn_live_effect.setEnabled(hostDevBean.issupportvideoeffectflag);
            btn_live_alert.setEnabled(hostDevBean.issupportmanualalarmflag);
            btn_live_ptz.setEnabled(hostDevBean.issupportptzflag);
            btn_live_cloudStore.setEnabled(hostDevBean.iscloudrecordflag);
            btn_live_img.setEnabled(hostDevBean.issupportflipmirrorflag);
            btn_live_horn.setEnabled(hostDevBean.issupporthumandetectflag);
        }

        cameraViewDecoration = (RelativeLayout) findViewById(R.id.cameraViewDecoration);
        cameraView = (TextureCameraView) findViewById(R.id.cameraView);
        rotatePhoneTextView = (TextView) findViewById(R.id.rotatePhoneTextView);
        showZoom = (TextView) findViewById(R.id.showZoom);
        show_signal_strength = (TextView) findViewById(R.id.show_signal_strength);
        show_signal_strength.setVisibility(View.VISIBLE);
        record_text = (TextView) findViewById(R.id.record_text);
        photo_text = (TextView) findViewById(R.id.photo_text);
        info_device_text = (TextView) findViewById(R.id.info_device_text);
        show_definit_text = (TextView) findViewById(R.id.show_definit_text);
        portraitTipText = (TextView) findViewById(R.id.portraitTipText);
        record_redpoint_image = (ImageView) findViewById(R.id.record_redpoint_image);
        record_point_image = (ImageView) findViewById(R.id.record_point_image);
        iv_online_status = (ImageView) findViewById(R.id.iv_online_status);
        live_status_image = (GifImageView) findViewById(R.id.live_status_image);
        live_status_text = (TextView) findViewById(R.id.live_status_text);

        infoLayout = (LinearLayout) findViewById(R.id.infoLayout);
        tv_Onlines = (TextView) findViewById(R.id.tv_Onlines);
        tv_Mode = (TextView) findViewById(R.id.tv_Mode);
        tv_Remote_IP = (TextView) findViewById(R.id.tv_Remote_IP);
        tv_Remote_Port = (TextView) findViewById(R.id.tv_Remote_Port);
        tv_Local_IP = (TextView) findViewById(R.id.tv_Local_IP);
        tv_Local_Port = (TextView) findViewById(R.id.tv_Local_Port);
        tv_ConnError = (TextView) findViewById(R.id.tv_ConnError);

        // In debug mode the session details from the manager are shown: online state, error,
        // remote and local addresses and ports, and the connection mode.
        if (HostFragment.isdebug) {
            infoLayout.setVisibility(View.VISIBLE);
            DeviceInfo mDeviceInfo = m_IpCamManager.getsessioninfo(mDID);
            switch (hostDevBean.online) {
                case 0:
                    tv_Onlines.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_disconnect));
                    break;
                case 1:
                    tv_Onlines.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_connecting));
                    break;
                case 2:
                    tv_Onlines.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_connected));
                    break;
                case 3:
                    tv_Onlines.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_wrong_password));
                    break;
            }
            tv_ConnError.setText(getString(R.string.debug_session_error) + " " + mDeviceInfo.error);
            tv_Remote_IP.setText(getString(R.string.debug_dev_ip) + " " + mDeviceInfo.remoteip);
            tv_Remote_Port.setText(getString(R.string.debug_dev_port) + " " + mDeviceInfo.remoteport);
            tv_Local_IP.setText(getString(R.string.debug_app_ip) + " " + mDeviceInfo.localip);
            tv_Local_Port.setText(getString(R.string.debug_app_port) + " " + mDeviceInfo.localport);
            switch (mDeviceInfo.mode) {
                /*连接模式 0：P2P, 1:Relay, 2:LAN*/
                case 0:
                    tv_Mode.setText(getString(R.string.debug_mode) + " P2P");
                    break;
                case 1:
                    tv_Mode.setText(getString(R.string.debug_mode) + " Relay");
                    break;
                case 2:
                    tv_Mode.setText(getString(R.string.debug_mode) + " Lan");
                    break;
            }
        }

        quality_panel = (LinearLayout) findViewById(R.id.quality_panel);
        recording_layout = (LinearLayout) findViewById(R.id.recording_layout);
        recording_time_view = (TextView) findViewById(R.id.recording_time_view);
        low_definit = (TextView) findViewById(R.id.low_definit);
        height_definit = (TextView) findViewById(R.id.height_definit);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        rotatePhoneTextView.setOnClickListener(this);

        record_selector = (LinearLayout) findViewById(R.id.record_selector);
        picture_selector = (LinearLayout) findViewById(R.id.picture_selector);
        definit_selector = (LinearLayout) findViewById(R.id.definit_selector);
        record_selector.setOnClickListener(this);//录像
        picture_selector.setOnClickListener(this);//抓拍
        definit_selector.setOnClickListener(this);//清晰度
        time_text = (TextView) findViewById(R.id.time_text);
        rate_text = (TextView) findViewById(R.id.rate_text);

        ptzLayout = (RelativeLayout) findViewById(R.id.ptzLayout);
        ptz_up = (ImageView) findViewById(R.id.ptz_up);
        ptz_left = (ImageView) findViewById(R.id.ptz_left);
        ptz_right = (ImageView) findViewById(R.id.ptz_right);
        ptz_down = (ImageView) findViewById(R.id.ptz_down);
        ptz_up.setOnClickListener(this);
        ptz_left.setOnClickListener(this);
        ptz_right.setOnClickListener(this);
        ptz_down.setOnClickListener(this);
        mCancel = (TextView) findViewById(R.id.mCancel);
        mCancel.setOnClickListener(this);
        mBtnPinJiao = (RadioButton) findViewById(R.id.mBtnPinJiao);
        mBtnDing = (RadioButton) findViewById(R.id.mBtnDing);
        mBtnPinJiao.setOnClickListener(this);
        mBtnDing.setOnClickListener(this);
        mGridViewlayout = (RelativeLayout) findViewById(R.id.mGridViewlayout);
        gridView = (NoScrollGridView) findViewById(R.id.gridView);
        // The adapter gets albumList itself and this screen as its callback, so preset deletes and
        // long presses come back to onPresetDeleteClicked and onPresetLongClicked.
        preset_adapter = new presetGVAdapter(this, albumList, this);
        gridView.setAdapter(preset_adapter);
        presetEditText = (TextView) findViewById(R.id.presetEditText);
        presetEditText.setOnClickListener(this);

        //设置面板
        effectPanel = (LinearLayout) findViewById(R.id.effectPanel);
        effectPanel.setOnClickListener(this);
        effectClose = (TextView) findViewById(R.id.effectClose);
        effectReset = (TextView) findViewById(R.id.effectReset);
        effectReset.setOnClickListener(this);
        effectClose.setOnClickListener(this);
        textV = (TextView) findViewById(R.id.textV);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);
        sb_bright = (SeekBar) findViewById(R.id.sb_bright);
        sb_contrast = (SeekBar) findViewById(R.id.sb_contrast);
        sb_staturation = (SeekBar) findViewById(R.id.sb_staturation);
        sb_hue = (SeekBar) findViewById(R.id.sb_hue);
        // The bars run 0 to 100 and stand for effect values -50 to 50; each bar gets its own
        // listener instance, and the listener tells them apart by view id.
        sb_bright.setMax(100);
        sb_contrast.setMax(100);
        sb_staturation.setMax(100);
        sb_hue.setMax(100);
        sb_bright.setOnSeekBarChangeListener(new SeekBarListener());
        sb_contrast.setOnSeekBarChangeListener(new SeekBarListener());
        sb_staturation.setOnSeekBarChangeListener(new SeekBarListener());
        sb_hue.setOnSeekBarChangeListener(new SeekBarListener());

        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        control_layout = (RelativeLayout) findViewById(R.id.control_layout);
        portraitLayout = (LinearLayout) findViewById(R.id.portraitLayout);
        low_definit.setOnClickListener(this);
        height_definit.setOnClickListener(this);
        video_layout = (RelativeLayout) findViewById(R.id.video_layout);

        // Registers for the fps and bitrate callbacks, then makes cameraView the frame receiver of
        // this device's P2P session before the view is initialised with it.
        m_IpCamManager.setRealLiveInfoInterface(mDID, this);
        Base_P2P_Api base_p2P_api = m_IpCamManager.getP2pApi(mDID);
        if (base_p2P_api == null) {
            Log.i("aaaa", "--hostDevBean.did:" + hostDevBean.did + "--base_p2P_api:null");
            RealLive00Activity.this.finish();
            return;
        }
        base_p2P_api.setFrameChangeInterface(cameraView);
        m_IpCamManager.useHardWayDecode(mDID, 2);
        cameraView.initView(base_p2P_api);
        cameraView.setOpenGLCamraInterface(this);

        //配置选择弹窗
        SelectDetailBean selectBeanAll = new SelectDetailBean();
        selectBeanAll.setDes(getString(R.string.live_state_infrared));
        selectBeanAll.setIsCheck(false);
        SelectDetailBean selectBean1 = new SelectDetailBean();
        selectBean1.setDes(getString(R.string.live_state_color));
        selectBean1.setIsCheck(false);
        SelectDetailBean selectBean2 = new SelectDetailBean();
        selectBean2.setDes(getString(R.string.live_state_dual_lens));
        selectBean2.setIsCheck(false);

        // The order here is the index used by infraredMode and the light-mode dialog.
        modeItems.add(selectBeanAll);
        modeItems.add(selectBean1);
        modeItems.add(selectBean2);
    }

    /**
     * First callback of the Bluetooth notice shown by toggleListen. It sets mCpassPermission so
     * later toggles skip the Bluetooth checks, then toggles listening directly.
     */
    private void startListenAfterDialog(DialogMesg builder, View v) {
        builder.dismissDialog();
        mCpassPermission = true;
        if (isListen) {
            isListen = false;
            btn_live_listen.setChecked(false);
            byte[] objBuffer = IoCmd.SIoctrlAudioStopReq.createBuff(0);
            CMD_Head mCMDHead = new CMD_Head(mDID, 0, 5, objBuffer);
            m_IpCamManager.sendCmd(mCMDHead);
            m_IpCamManager.listen(mDID, false);
        } else {
            isListen = true;
            btn_live_listen.setChecked(true);
            byte[] objBuffer = IoCmd.SIoctrlAudioStartReq.createBuff(0);
            CMD_Head mCMDHead = new CMD_Head(mDID, 0, 4, objBuffer);
            m_IpCamManager.sendCmd(mCMDHead);
            m_IpCamManager.listen(mDID, true);
        }
        IoCmd.showMesg(this, getString(R.string.live_listen_started));
    }

    private void cancelListenDialog(DialogMesg builder, View v) {
        builder.dismissDialog();
        // Asks for BLUETOOTH_CONNECT with request code 100. onRequestPermissionsResult then starts
        // listening whether or not it is granted. The radio button flipped itself on click, so its
        // check is set back here.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 100);
        btn_live_listen.setChecked(!btn_live_listen.isChecked());
    }

    private void toggleListen() {
        if (checkOnline(RealLive00Activity.this, hostDevBean)) {
            Log.i("aaaa", "btn_live_listen.isChecked():" + btn_live_listen.isChecked());
            // Before Android 12 listening is a plain toggle: audio start (type 4) or stop (type 5)
            // to the device plus the local listen switch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                if (isListen) {
                    isListen = false;
                    btn_live_listen.setChecked(false);
                    byte[] objBuffer = IoCmd.SIoctrlAudioStopReq.createBuff(0);
                    CMD_Head mCMDHead = new CMD_Head(mDID, 0, 5, objBuffer);
                    m_IpCamManager.sendCmd(mCMDHead);
                    m_IpCamManager.listen(mDID, false);
                } else {
                    isListen = true;
                    btn_live_listen.setChecked(true);
                    byte[] objBuffer = IoCmd.SIoctrlAudioStartReq.createBuff(0);
                    CMD_Head mCMDHead = new CMD_Head(mDID, 0, 4, objBuffer);
                    m_IpCamManager.sendCmd(mCMDHead);
                    m_IpCamManager.listen(mDID, true);
                }
            } else {
                int blueToothFlag = CommUtil.getValueForInt(this, "reject_bluetooth");
                // On Android 12 and later, until the user has passed the notice or refused
                // Bluetooth, turning listening on without BLUETOOTH_CONNECT shows the notice and
                // returns. No request is sent, so no loading dialog opens.
                if (!mCpassPermission && blueToothFlag != 1) {
                    if (!isListen && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        DialogMesg builder = new DialogMesg();
                        builder.showDialog(this, getText(R.string.dialog_hint).toString(), getText(R.string.live_bluetooth_permission_tip).toString(),
                                getText(R.string.cancel).toString(), getText(R.string.ok).toString(),
                                v -> startListenAfterDialog(builder, v), v -> cancelListenDialog(builder, v));
                        return;
                    }
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // With Bluetooth switched off there is no headset to look for, so listening is
                    // toggled directly.
                    if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                        if (isListen) {
                            isListen = false;
                            btn_live_listen.setChecked(false);
                            byte[] objBuffer = IoCmd.SIoctrlAudioStopReq.createBuff(0);
                            CMD_Head mCMDHead = new CMD_Head(mDID, 0, 5, objBuffer);
                            m_IpCamManager.sendCmd(mCMDHead);
                            m_IpCamManager.listen(mDID, false);
                        } else {
                            isListen = true;
                            btn_live_listen.setChecked(true);
                            byte[] objBuffer = IoCmd.SIoctrlAudioStartReq.createBuff(0);
                            CMD_Head mCMDHead = new CMD_Head(mDID, 0, 4, objBuffer);
                            m_IpCamManager.sendCmd(mCMDHead);
                            m_IpCamManager.listen(mDID, true);
                        }
                    }
                    if (bluetoothAdapter != null) {
                        // The headset proxy arrives through a callback. There, listening is
                        // toggled again and the audio goes to Bluetooth SCO when a connected
                        // headset is found; the proxy is closed before the audio calls.
                        bluetoothAdapter.getProfileProxy(this, new BluetoothProfile.ServiceListener() {
                            @Override
                            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                                if (profile == BluetoothProfile.HEADSET) {
                                    BluetoothHeadset mBluetoothHeadset = (BluetoothHeadset) proxy;
                                    if (ContextCompat.checkSelfPermission(RealLive00Activity.this,
                                            Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                                        bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
                                        return;
                                    }
                                    Iterator<BluetoothDevice> iterator = mBluetoothHeadset.getConnectedDevices().iterator();
                                    boolean headsetConnected = false;
                                    while (iterator.hasNext()) {
                                        if (mBluetoothHeadset.getConnectionState(iterator.next()) == BluetoothProfile.STATE_CONNECTED) {
                                            // The static IpCamManager.isheadflag is cleared when a
                                            // connected headset is found and set again in
                                            // onServiceDisconnected.
                                            IpCamManager.isheadflag = false;
                                            headsetConnected = true;
                                            break;
                                        }
                                    }
                                    bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
                                    AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                    if (isListen) {
                                        isListen = false;
                                        btn_live_listen.setChecked(false);
                                        byte[] objBuffer = IoCmd.SIoctrlAudioStopReq.createBuff(0);
                                        CMD_Head mCMDHead = new CMD_Head(mDID, 0, 5, objBuffer);
                                        m_IpCamManager.sendCmd(mCMDHead);
                                        m_IpCamManager.listen(mDID, false);
                                        if (headsetConnected) {
                                            //关闭蓝牙音频通信
                                            mAudioManager.stopBluetoothSco();
                                            mAudioManager.setBluetoothScoOn(false);
                                        }
                                        return;
                                    }
                                    isListen = true;
                                    btn_live_listen.setChecked(true);
                                    byte[] objBuffer = IoCmd.SIoctrlAudioStartReq.createBuff(0);
                                    CMD_Head mCMDHead = new CMD_Head(mDID, 0, 4, objBuffer);
                                    m_IpCamManager.sendCmd(mCMDHead);
                                    m_IpCamManager.listen(mDID, true);
                                    if (headsetConnected) {
                                        mAudioManager.setBluetoothScoOn(true);
                                        mAudioManager.startBluetoothSco();
                                    }
                                }
                            }

                            @Override
                            public void onServiceDisconnected(int profile) {
                                IpCamManager.isheadflag = true;
                            }
                        }, BluetoothProfile.HEADSET);
                    }
                } else if (isListen) {
                    isListen = false;
                    btn_live_listen.setChecked(false);
                    byte[] objBuffer = IoCmd.SIoctrlAudioStopReq.createBuff(0);
                    CMD_Head mCMDHead = new CMD_Head(mDID, 0, 5, objBuffer);
                    m_IpCamManager.sendCmd(mCMDHead);
                    m_IpCamManager.listen(mDID, false);
                } else {
                    isListen = true;
                    btn_live_listen.setChecked(true);
                    byte[] objBuffer = IoCmd.SIoctrlAudioStartReq.createBuff(0);
                    CMD_Head mCMDHead = new CMD_Head(mDID, 0, 4, objBuffer);
                    m_IpCamManager.sendCmd(mCMDHead);
                    m_IpCamManager.listen(mDID, true);
                }
            }
            // A loading dialog opens after every toggle on a connected device; the type 4 or 5
            // answer in mUI_Handler closes it.
            loadingDialog = new ProgressDialogMesg(this, getText(R.string.dialog_loading).toString(), true);
            loadingDialog.show();
        } else {
            // Offline: the button already flipped itself on click, so its check is reverted to
            // match isListen.
            btn_live_listen.setChecked(!btn_live_listen.isChecked());
        }
    }

    private void startLive() {
        if (checkOnline(RealLive00Activity.this, hostDevBean)) {
            // Starts the stream with the current quality, camera index 0, 15 fps, bitrate value
            // 256 and the on flag set.
            sendStartLive(showQuality, (byte) 0, 15, 256, 1);
        }
    }

    private void updateStatusIcon(int status) {
        // Status 0 shows online or offline from hostDevBean.online; 1 and 2 show fixed states.
        // onCreate calls it with 0 when the screen was not opened from a push with isPushLaunch at
        // 0.
        switch (status) {
            case 0:
                if (hostDevBean.online == 2) {
                    live_status_image.setImageResource(R.mipmap.live_status_online);
                    live_status_text.setText(getString(R.string.live_status_online));
                } else {
                    live_status_image.setImageResource(R.mipmap.live_status_offline);
                    live_status_text.setText(getString(R.string.live_status_offline));
                }
                break;
            case 1:
                live_status_image.setImageResource(R.mipmap.live_status_state1);
                live_status_text.setText(getString(R.string.live_status_state1));
                break;
            case 2:
                live_status_image.setImageResource(R.mipmap.live_status_state2);
                live_status_text.setText(getString(R.string.live_status_state2));
                break;
        }
    }

    private void sendFlipMirror(int d) {
        if (checkOnline(RealLive00Activity.this, hostDevBean)) {
            // Sends a 4097 PTZ request with d as the first byte and 0x08 as the second. Callers
            // pass 1, 2, 3 or 6, picked from the stored flip and mirror settings: ptz_up sends 1
            // with flip setting 0 and 2 otherwise, so a non-zero flip setting swaps the codes of
            // up and down.
            m_IpCamManager.sendCmd(new CMD_Head(mDID, 0, 4097, IoCmd.SMsgAVIoctrlPtzCmd.createBuff((byte) d, (byte) 0x08, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00)));
        }
    }

    private void toggleQualityPanel() {
        // The quality label's tag holds 0 while the panel is hidden and 1 while it is shown. It is
        // read with parseInt, so the view must carry a numeric tag before the first tap. The
        // current quality is highlighted before the panel slides in.
        if (Integer.parseInt(show_definit_text.getTag().toString()) == 0) {
            show_definit_text.setTag(Integer.valueOf(1));
            if (showQuality == 1) {
                low_definit.setTextColor(getResources().getColor(R.color.live_text_selected));
                height_definit.setTextColor(getResources().getColor(R.color.live_text_normal));
            } else {
                low_definit.setTextColor(getResources().getColor(R.color.live_text_normal));
                height_definit.setTextColor(getResources().getColor(R.color.live_text_selected));
            }
            quality_panel.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, com.rennero.ipcam.android.R.anim.live_view_scale_bottom_show);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    quality_panel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            quality_panel.startAnimation(animation);
        } else {
            show_definit_text.setTag(Integer.valueOf(0));
            Animation animation = AnimationUtils.loadAnimation(this, com.rennero.ipcam.android.R.anim.live_view_scale_bottom_hidden);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    quality_panel.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            quality_panel.startAnimation(animation);
        }
    }

    private void toggleRecord() {
        // record_text's tag holds 0 when idle and 1 while recording. A new file name (device id,
        // underscore, current milliseconds, ".mp4") is built on every call, starting or stopping.
        int recordState = Integer.parseInt(record_text.getTag().toString());
        if (checkOnline(this, hostDevBean)) {
            String video_path = Util.getVideoPathByDid(this, mDID);
            if (video_path == null) {
                IoCmd.showMesg(this, getText(R.string.insert_sdcare).toString());
                return;
            }
            hostDevBean.path = video_path;
            hostDevBean.filename = hostDevBean.did + "_" + new Date().getTime() + ".mp4";
            String filePath = video_path + hostDevBean.filename;
            if (recordState == 0) {
                if (filePath != null) {
                    // Recording needs the stream size from the case 2 response; before it arrives,
                    // a message is shown and nothing starts.
                    if (videoWidth <= 0) {
                        IoCmd.showMesg(this, "\u89c6\u9891\u7684\u5bbd\u9ad8\u6709\u8bef");
                        return;
                    }
                    if (videoHeight <= 0) {
                        IoCmd.showMesg(this, "\u89c6\u9891\u7684\u5bbd\u9ad8\u6709\u8bef");
                        return;
                    }
                    // The recorder answers through onInitMp4Res: result 1 shows the timer and
                    // anything else resets the tag and reports failure. The loading dialog opened
                    // here is closed there.
                    m_IpCamManager.startRecode(mDID, true, filePath, videoWidth, videoHeight);
                    Log.i("aaaa", "startRecode:" + mDID + "--path:" + filePath + "--videoWidth:" + videoWidth + "--videoHeight:" + videoHeight);
                    loadingDialog = new ProgressDialogMesg(this, getText(R.string.dialog_loading).toString(), true);
                    loadingDialog.show();
                }
                record_text.setTag(Integer.valueOf(1));
                Util.setTextViewTopImage(this, record_text, R.mipmap.live_record_on);
                // Audio from the device is requested while recording; when listening is already
                // on, it is already flowing and no request is sent.
                if (!isListen) {
                    byte[] objBuffer = IoCmd.SIoctrlAudioStartReq.createBuff(0);
                    CMD_Head mCMDHead = new CMD_Head(mDID, 0, 4, objBuffer);
                    m_IpCamManager.sendCmd(mCMDHead);
                }
            } else {
                record_text.setTag(Integer.valueOf(0));
                if (!isListen) {
                    byte[] objBuffer = IoCmd.SIoctrlAudioStopReq.createBuff(0);
                    CMD_Head mCMDHead = new CMD_Head(mDID, 0, 5, objBuffer);
                    m_IpCamManager.sendCmd(mCMDHead);
                }
                //最小录制时间2秒
                if (record_progress_times < 2) {
                    loadingDialog = new ProgressDialogMesg(this, getText(R.string.dialog_loading).toString(), true);
                    loadingDialog.show();
                    mUI_Handler.postDelayed(() -> {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        m_IpCamManager.startRecode(mDID, false, filePath, 0, 0);
                        recording_layout.setVisibility(View.GONE);
                        mUI_Handler.removeCallbacks(recordTimerRunnable);
                        timeBuffer.setLength(0);
                        record_progress_times = 0;
                        IoCmd.showMesg(this, getString(R.string.live_record_saved));
                    }, 2000L);
                } else {
                    m_IpCamManager.startRecode(mDID, false, filePath, 0, 0);
                    recording_layout.setVisibility(View.GONE);
                    mUI_Handler.removeCallbacks(recordTimerRunnable);
                    timeBuffer.setLength(0);
                    record_progress_times = 0;
                    IoCmd.showMesg(this, getString(R.string.live_record_saved));
                }
                Util.setTextViewTopImage(this, record_text, R.mipmap.live_record_off);
            }
        }
    }

    private void restoreViewState(Map map) {
        if (map != null) {
            map.size();
        }
    }

    private void registerHeadsetReceiver() {
        // The same receiver is registered once for wired headset plugs and once for Bluetooth
        // headset state. A single unregisterReceiver call removes both registrations.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(headsetReceiver, filter);
        registerReceiver(headsetReceiver, filter1);
    }

    private Map saveViewState() {
        // Collects the numeric tags of the record, quality and snapshot labels; each view is read
        // with parseInt, so each must carry a numeric tag.
        Map<String, Integer> map = new HashMap<>();
        View recordView = record_text;
        if (recordView != null) {
            map.put("flg_recode", Integer.parseInt(recordView.getTag().toString()));
        }
        View qualityView = show_definit_text;
        if (qualityView != null) {
            map.put("flg_quality", Integer.parseInt(qualityView.getTag().toString()));
        }
        View snapshotView = photo_text;
        if (snapshotView != null) {
            map.put("flg_snapshot", Integer.parseInt(snapshotView.getTag().toString()));
        }
        return map;
    }

    private void sendStartLive(int quality, byte cameraIndex, int fps, int bps, int onoff) {
        // The manager gets the fps and bitrate values first, then the start request (type 1)
        // carries quality, stream type and camera index as bytes.
        m_IpCamManager.setCamFpsBps(mDID, fps, bps, onoff, cameraIndex, quality);
        byte[] sndBuffer = IoCmd.SIoctrlStartLiveReq.createBuff((byte) quality, (byte) type, cameraIndex);
        CMD_Head requestCMD = new CMD_Head(mDID, 0, 1, sndBuffer);
        m_IpCamManager.sendCmd(requestCMD);
        Log.i("aaaa", "IOCTRL_TYPE_LIVE_START_REQ quality:" + quality);
    }

    private void toggleControls() {
        // An open quality panel is closed first. The top controls always animate; the bottom bar
        // animates only in landscape, where it overlays the video. Hiding sets GONE when the
        // animation ends, and showing sets VISIBLE when it starts.
        if (Integer.parseInt(show_definit_text.getTag().toString()) == 1) {
            show_definit_text.setTag(Integer.valueOf(0));
            quality_panel.setVisibility(View.GONE);
        }
        if (isControlsVisible) {
            isControlsVisible = false;
            Animation animation = AnimationUtils.loadAnimation(this, com.rennero.ipcam.android.R.anim.live_view_scale_top_hidden);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    control_layout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            Animation animation1 = AnimationUtils.loadAnimation(this, com.rennero.ipcam.android.R.anim.live_view_scale_bottom_hidden);
            animation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    bottom_layout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            control_layout.startAnimation(animation);
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                bottom_layout.startAnimation(animation1);
            }
        } else {
            isControlsVisible = true;
            Animation animation = AnimationUtils.loadAnimation(this, com.rennero.ipcam.android.R.anim.live_view_scale_top_show);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    control_layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            Animation animation1 = AnimationUtils.loadAnimation(this, com.rennero.ipcam.android.R.anim.live_view_scale_bottom_show);
            animation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    bottom_layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            control_layout.startAnimation(animation);
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                bottom_layout.startAnimation(animation1);
            }
        }
    }

    private void takeSnapshot() {
        IpCamManager.isheadflag = true;
        // photo_text's tag is 0 when no snapshot is pending. A tap then sets it to 1 and asks the
        // view for a frame, which comes back through onSnapshot and resets the tag on success. A
        // tap while it is 1 only resets it.
        if (Integer.parseInt(photo_text.getTag().toString()) == 0) {
            loadingDialog = new ProgressDialogMesg(this, getText(R.string.snapshot_saving).toString(), true);
            loadingDialog.show();
            photo_text.setTag(Integer.valueOf(1));
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                cameraView.snapShot();
            } else {
                cameraView.snapShot();
            }
        } else {
            photo_text.setTag(Integer.valueOf(0));
        }
    }

    private void startTalk() {
        // Speaker start request (type 6) with the volume and 320. The case 6 answer closes the
        // dialog and handles a busy camera.
        byte[] objBuffer = IoCmd.SIoctrlSpeakerStartReq.createBuff(0, speakVolume, 320);
        CMD_Head mCMDHead = new CMD_Head(mDID, 0, 6, objBuffer);
        m_IpCamManager.sendCmd(mCMDHead);
        m_IpCamManager.speak(mDID, true);
    }

    private void stopLive() {
        // Reading stops first and the device stop request goes out only while connected. Listening
        // and talking are switched off locally even when the device cannot be told, so the flags
        // and buttons are always reset.
        m_IpCamManager.readVideo(hostDevBean.did, false, (byte) 0, (byte) 0);
        if (hostDevBean.online == 2) {
            byte[] objBuffer = IoCmd.SIoctrlStopLiveReq.createBuff((byte) 0);
            CMD_Head mCMDHead = new CMD_Head(mDID, 0, 3, objBuffer);
            m_IpCamManager.sendCmd(mCMDHead);
        }
        if (isListen) {
            isListen = false;
            btn_live_listen.setChecked(false);
            if (checkOnline(this, hostDevBean)) {
                byte[] objBuffer = IoCmd.SIoctrlAudioStopReq.createBuff(0);
                CMD_Head mCMDHead = new CMD_Head(mDID, 0, 5, objBuffer);
                m_IpCamManager.sendCmd(mCMDHead);
                m_IpCamManager.listen(mDID, false);
            }
        }
        if (isSpeak) {
            isSpeak = false;
            btn_live_talk.setChecked(false);
            if (checkOnline(this, hostDevBean)) {
                byte[] objBuffer = IoCmd.SIoctrlSpeakerStopReq.createBuff(0);
                CMD_Head mCMDHead = new CMD_Head(mDID, 0, 7, objBuffer);
                m_IpCamManager.sendCmd(mCMDHead);
            }
            m_IpCamManager.speak(mDID, false);
        }
        // A recording still running is closed and reported as saved, and the timer is cleared, so
        // leaving or disconnecting never leaves the recorder open.
        if (Integer.parseInt(record_text.getTag().toString()) == 1) {
            if (!isListen) {
                byte[] objBuffer = IoCmd.SIoctrlAudioStartReq.createBuff(0);
                CMD_Head mCMDHead = new CMD_Head(mDID, 0, 5, objBuffer);
                m_IpCamManager.sendCmd(mCMDHead);
            }
            record_text.setTag(Integer.valueOf(0));
            String path = Util.getVideoPathByDid(this, mDID);
            m_IpCamManager.startRecode(mDID, false, path, 0, 0);
            recording_layout.setVisibility(View.GONE);
            mUI_Handler.removeCallbacks(recordTimerRunnable);
            timeBuffer.setLength(0);
            record_progress_times = 0;
            IoCmd.showMesg(this, getString(R.string.live_record_saved));
        }
        Log.i("aaaa", "stopLive done");
    }

    private void stopTalk() {
        byte[] objBuffer = IoCmd.SIoctrlSpeakerStopReq.createBuff(0);
        CMD_Head mCMDHead = new CMD_Head(mDID, 0, 7, objBuffer);
        m_IpCamManager.sendCmd(mCMDHead);
        m_IpCamManager.speak(mDID, false);
    }

    private void unregisterHeadsetReceiver() {
        unregisterReceiver(headsetReceiver);
    }

    @Override
    public void onShowVideo(int width, int height) {
        Log.i("aaaa", "onShowVideo width:" + width);
        // Once frames appear, the portrait lock from onCreate is replaced by the user's rotation
        // setting; the view work goes through the handler so it runs on the main thread.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        mUI_Handler.sendEmptyMessage(MSG_VIDEO_SHOWN);
    }

    @Override
    public void openGLLongClick(View view, String value) {
    }

    public boolean checkOnline(Context context, deviceBean mCamera) {
        // Returns true only for online 2. Every other value has side effects: 1 shows connecting,
        // 3 opens a password dialog whose second callback stores the input and reconnects (the
        // result comes back through onConnect), and 0 shows disconnected. Other values such as 5
        // return false silently.
        int online = mCamera.online;
        if (online == 2) {
            return true;
        }
        if (online == 1) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_connecting));
            return false;
        }
        if (online == 3) {
            DialogInputSomethingMesg builder = new DialogInputSomethingMesg();
            builder.showDialog(context, getString(R.string.input_device_password), getString(R.string.cancel), getString(R.string.ok), v -> {
                builder.dismissDialog();
            }, v -> {
                builder.dismissDialog();
                mCamera.online = 1;
                mCamera.pw = builder.getInputVal();
                m_IpCamManager.connect(mCamera.did, mCamera.pw);
            });
            return false;
        }
        if (online == 0) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_disconnect));
        }
        return false;
    }

    public int dpToPx(int dp) {
        // Rounds dp times the screen density: 90 dp at density 2.625 is 236.25, which becomes 236
        // px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public void loadAlbum(String str) {
        // The list is cleared first. The directory for hostDevBean.did is then read again, and
        // each .png file's index comes from the text between its last underscore and ".png":
        // "preset_2.png" gives 2, stored as the bean's time.
        albumList.clear();
        try {
            String mExtStorageDirectory = Util.getImagePathByDid2(this, hostDevBean.did);
            if (mExtStorageDirectory.length() > 0) {
                File[] files = new File(mExtStorageDirectory).listFiles();
                if (files != null) {
                    for (File mFile : files) {
                        if (mFile.isFile() && mFile.getPath().endsWith(".png")) {
                            // A name whose middle part is not a number throws; the catch below
                            // then stops the whole load, leaving the files added so far unsorted.
                            String time = mFile.getName().substring(mFile.getName().lastIndexOf("_") + 1, mFile.getName().indexOf(".png"));
                            AlbumBean album = new AlbumBean();
                            album.setName(mFile.getName());
                            album.setPath(mFile.getPath());
                            album.setTime(Long.valueOf(time));
                            album.setIsCheckOrVisi(-1);
                            albumList.add(album);
                        }
                    }
                }
            }
            Collections.sort(albumList, new AlbumComparator());
        } catch (Exception e) {
            Log.i("aaaa", "getPhoneRootPathforblowP error:" + e);
        }
    }

    @Override
    public void onSnapshot(Bitmap bitmap) {
        // Saving runs on a new thread, and the UI updates go back through runOnUiThread. When
        // isHome is set the frame becomes the device-list thumbnail "snapshot.png": its path is
        // saved under mDID + "snapshot" and HostFragment is refreshed, then isHome is cleared.
        if (bitmap != null) {
            new Thread(() -> {
                if (isHome) {
                    // leaving the page: save a thumbnail for the device list
                    String photo_path = Util.getImagePathByDid3(this, mDID);
                    if (photo_path == null) {
                        IoCmd.showMesg(this, getText(R.string.insert_sdcare).toString());
                    }
                    Log.i("aaaa", "bitmap.size:" + bitmap.getByteCount());
                    if (Util.saveBitmap(bitmap, photo_path, "snapshot.png")) {
                        Util.saveSharedPre(RealLive00Activity.this, mDID + "snapshot", photo_path + "snapshot.png");
                        HostFragment fragment = HostFragment.hostFragmentInstance;
                        if (fragment != null) {
                            fragment.refresh(mDID, photo_path);
                        }
                    } else {
                        Log.i("aaaa", "saveBitmap3 failed");
                    }
                    isHome = false;
                    return;
                }
                String photo_path = Util.getImagePathByDid(this, mDID);
                if (photo_path == null) {
                    IoCmd.showMesg(this, getText(R.string.insert_sdcare).toString());
                }
                // Album photos are named after the device plus the current milliseconds, for
                // example "<name>_<millis>.png". On success the dialog closes and the snapshot tag
                // is reset to 0 for the next tap.
                String title = m_szDeviceName + "_" + new Date().getTime() + ".png";
                if (Util.saveBitmap(bitmap, photo_path, title)) {
                    runOnUiThread(() -> {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        IoCmd.showMesg(this, getText(R.string.snapshot_success).toString());
                        photo_text.setTag(Integer.valueOf(0));
                        if (screenOrientation != Configuration.ORIENTATION_PORTRAIT) {
                            Util.setTextViewTopImage(this, photo_text, R.mipmap.live_photo_off);
                        }
                    });
                } else {
                    runOnUiThread(() -> {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        IoCmd.showMesg(this, getText(R.string.insert_sdcare).toString());
                    });
                }
            }).start();
        } else {
            // A null bitmap only closes the dialog; the failure message is not shown while
            // leaving, when the frame was only wanted as a thumbnail.
            runOnUiThread(() -> {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (!isHome) {
                    IoCmd.showMesg(this, getText(R.string.snapshot_fail).toString());
                }
            });
        }
    }

    @Override
    public void onPresetDeleteClicked(int index, int id) {
        // index is the entry's position in albumList and id the preset number sent in the 0x0b PTZ
        // request. The position is kept for the response, which deletes the file and the entry.
        if (checkOnline(RealLive00Activity.this, hostDevBean)) {
            mPosition = index;
            byte[] sndBuffer = IoCmd.SMsgAVIoctrlPtzCmd.createBuff((byte) 0x0b, (byte) 0x08, (byte) id, (byte) 0x00, (byte) 0x00, (byte) 0x00);
            CMD_Head mCMDHead = new CMD_Head(mDID, 0, 4097, sndBuffer);
            m_IpCamManager.sendCmd(mCMDHead);
            loadingDialog = new ProgressDialogMesg(this, getText(R.string.dialog_loading).toString(), true);
            loadingDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_live_alert:
                // manual alarm
                if (checkOnline(this, hostDevBean)) {
                    // The click has already flipped the button, and its new state (1 or 0) is
                    // sent. The button's check is then flipped back in every case, offline or not.
                    byte[] sndBuffer = IoCmd.SMsgIoctrlSetManualAlarmReq.createBuff(btn_live_alert.isChecked() ? 1 : 0);
                    CMD_Head mCMDHead = new CMD_Head(mDID, 0, 33300, sndBuffer);
                    m_IpCamManager.sendCmd(mCMDHead);
                    loadingDialog = new ProgressDialogMesg(this, getText(R.string.dialog_loading).toString(), true);
                    loadingDialog.show();
                }
                btn_live_alert.setChecked(!btn_live_alert.isChecked());
                break;
            case R.id.btn_live_setting:
                // LED status light
                if (checkOnline(this, hostDevBean)) {
                    // isLed flips before the request (33118); the 33119 answer flips it back if
                    // the device refuses. Offline, only the button's own click toggle is undone.
                    isLed = !isLed;
                    byte[] send_bytes = IoCmd.SMsgIoctrlSetLedStatusReq.createBuff(isLed ? 1 : 0);
                    CMD_Head mCMDHead = new CMD_Head(mDID, 0, 33118, send_bytes);
                    m_IpCamManager.sendCmd(mCMDHead);
                    loadingDialog = new ProgressDialogMesg(this, getText(R.string.dialog_loading).toString(), true);
                    loadingDialog.show();
                    btn_live_setting.setChecked(isLed);
                    break;
                }
                btn_live_setting.setChecked(!btn_live_setting.isChecked());
                break;
            case R.id.btn_back:
                // In portrait the back button is refused while recording, to match the back key in
                // onKeyDown.
                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT && Integer.parseInt(record_text.getTag().toString()) == 1) {
                    IoCmd.showMesg(this, getString(R.string.live_stop_record_first));
                    return;
                }
                exitLive();
                break;
            case R.id.picture_selector:
                if (checkOnline(this, hostDevBean) && cameraView != null) {
                    takeSnapshot();
                }
                break;
            case R.id.mCancel:
                ptzLayout.setVisibility(View.GONE);
                break;
            case R.id.effectClose:
                btn_live_effect.setChecked(false);
                effectPanel.setVisibility(View.GONE);
                break;
            case R.id.low_definit:
                switchQuality(1);
                break;
            case R.id.rotatePhoneTextView:
                //设置横屏的点击事件
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.presetEditText: {
                presetGVAdapter adapter = preset_adapter;
                if (adapter != null) {
                    // Edit mode toggles the adapter between the values -1 and 0 and switches the
                    // label between edit and cancel.
                    if (isSelectMode) {
                        isSelectMode = false;
                        adapter.setAllVisiOrInVisi(-1);
                        presetEditText.setText(getString(R.string.live_preset_edit));
                        break;
                    }
                    isSelectMode = true;
                    adapter.setAllVisiOrInVisi(0);
                    presetEditText.setText(getString(R.string.cancel));
                }
                break;
            }
            case R.id.effectReset:
                // reset video effect values
                if (checkOnline(this, hostDevBean)) {
                    // The image effect values and bars go back to zero (bar 50). One request with
                    // all four values at 0 is sent, answered by case 33035.
                    videoBright = 0;
                    videoContrast = 0;
                    videoSaturation = 0;
                    videoHue = 0;
                    sb_bright.setProgress(50);
                    sb_contrast.setProgress(videoContrast + 50);
                    sb_staturation.setProgress(videoSaturation + 50);
                    sb_hue.setProgress(videoHue + 50);
                    textV.setText(getString(R.string.live_effect_brightness) + ":" + videoBright);
                    text1.setText(getString(R.string.live_effect_contrast) + ":" + videoContrast);
                    text2.setText(getString(R.string.live_effect_saturation) + ":" + videoSaturation);
                    text3.setText(getString(R.string.live_effect_hue) + ":" + videoHue);
                    byte[] sndBuffer = IoCmd.SMsgIoctrlSetVideoEffectReq.createBuff(0, 0, 0, 0);
                    CMD_Head mCMDHead = new CMD_Head(mDID, 0, 33034, sndBuffer);
                    m_IpCamManager.sendCmd(mCMDHead);
                    loadingDialog = new ProgressDialogMesg(this, getText(R.string.dialog_setting).toString(), true);
                    loadingDialog.show();
                }
                break;
            case R.id.height_definit:
                switchQuality(2);
                break;
            case R.id.btn_live_cloudStore: {
                // cloud storage
                deviceBean bean = hostDevBean;
                // Shared devices only get a notice. For a device with cloudstatus "-2", an offline
                // device opens the cloud storage screen and an online device without cloud support
                // gets a notice; every other case opens cloud playback. Both screens set
                // openedChildScreen so live restarts on return.
                if (bean.isShareDevice) {
                    DialogSingleButtonMesg tipDialog = DialogSingleButtonMesg.createDialogConfig();
                    tipDialog.showDialog(this, getString(R.string.dialog_hint), getString(R.string.live_share_no_cloud), getString(R.string.i_know), v -> tipDialog.dismissDialog());
                    return;
                }
                if (bean.cloudstatus.equals("-2")) {
                    if (!checkOnline(this, hostDevBean)) {
                        openedChildScreen = true;
                        Intent intent = new Intent(this, CloudStorageActivity.class);
                        intent.putExtra("did", hostDevBean.did);
                        startActivity(intent);
                        return;
                    }
                    if (!hostDevBean.iscloudrecordflag) {
                        DialogSingleButtonMesg mDialog = DialogSingleButtonMesg.createDialogConfig();
                        mDialog.showDialog(this, getString(R.string.dialog_hint), getString(R.string.live_cloud_not_supported), getString(R.string.i_know), v -> mDialog.dismissDialog());
                        return;
                    }
                }
                openedChildScreen = true;
                Class cls = CloudPlaybackActivity.class;
                Intent mIntent = new Intent(this, cls);
                mIntent.putExtra("did", hostDevBean.did);
                startActivity(mIntent);
                break;
            }
            case R.id.btn_live_effect:
                if (checkOnline(this, hostDevBean)) {
                    effectPanel.setVisibility(View.VISIBLE);
                    break;
                }
                btn_live_effect.setChecked(!btn_live_effect.isChecked());
                break;
            case R.id.btn_live_img:
                // flip and mirror
                if (checkOnline(this, hostDevBean)) {
                    // The flip flag turns on mode 3 and off mode 0 in the 880 request; the 881
                    // answer undoes the toggle on failure.
                    isFlip_and_mirror = !isFlip_and_mirror;
                    btn_live_img.setChecked(isFlip_and_mirror);
                    byte[] sndBuffer = IoCmd.SMsgAVIoctrlSetVideoModeReq.parseContent(0, (byte) (isFlip_and_mirror ? 3 : 0));
                    CMD_Head mCMDHead = new CMD_Head(mDID, 0, 880, sndBuffer);
                    m_IpCamManager.sendCmd(mCMDHead);
                    loadingDialog = new ProgressDialogMesg(this, getText(R.string.dialog_loading).toString(), true);
                    loadingDialog.show();
                    break;
                }
                btn_live_img.setChecked(!btn_live_img.isChecked());
                break;
            case R.id.btn_live_horn:
                // human detection
                if (checkOnline(this, hostDevBean)) {
                    isHumanDetect = !isHumanDetect;
                    btn_live_horn.setChecked(isHumanDetect);
                    // Human detection sends 2 for on and 0 for off with type 33282; case 33283
                    // reverts on failure.
                    byte[] sndBuffer = IoCmd.SMsgIoctrlSetHumanDetectReq.createBuff(isHumanDetect ? 2 : 0);
                    CMD_Head mCMDHead = new CMD_Head(mDID, 0, 33282, sndBuffer);
                    m_IpCamManager.sendCmd(mCMDHead);
                    loadingDialog = new ProgressDialogMesg(this, getText(R.string.dialog_loading).toString(), true);
                    loadingDialog.show();
                    break;
                }
                btn_live_horn.setChecked(!btn_live_horn.isChecked());
                break;
            case R.id.btn_live_infrared: {
                deviceBean bean = hostDevBean;
                if (bean != null && checkOnline(RealLive00Activity.this, bean)) {
                    // The dialog opens with the current mode checked. Choosing the current mode
                    // does nothing. Another choice stores its index and sends index + 1: position
                    // 2 sends 3. The case for the set response redraws the button.
                    DialogStringListMesg wheelViewDialog = new DialogStringListMesg() {
                        @Override
                        public void buyService(SelectDetailBean data, int position) {
                            if (checkOnline(RealLive00Activity.this, hostDevBean)) {
                                if (position == infraredMode) return;
                                loadingDialog = new ProgressDialogMesg(RealLive00Activity.this,
                                        RealLive00Activity.this.getString(R.string.dialog_loading), false);
                                loadingDialog.show();
                                infraredMode = position;
                                byte[] send_bytes2 = CustomCommand.SIoctrlSetdDoubleLightModeReq.createBuff(position + 1);
                                CMD_Head mCMDHead2 = new CMD_Head(mDID, 0, CustomCommand.IOTYPE_USER_IPCAM_SET_DOUBLE_LIGHT_MODE_REQ, send_bytes2);
                                m_IpCamManager.sendCmd(mCMDHead2);
                                for (SelectDetailBean mSelectDetailBean : modeItems) {
                                    if (mSelectDetailBean.getDes().equals(data.getDes())) {
                                        mSelectDetailBean.setIsCheck(true);
                                        continue;
                                    }
                                    mSelectDetailBean.setIsCheck(false);
                                }
                            }
                        }
                    };
                    for (int i1 = 0; i1 < modeItems.size(); i1++) {
                        modeItems.get(i1).setIsCheck(i1 == infraredMode);
                    }
                    wheelViewDialog.setCurindex(infraredMode, 0);
                    wheelViewDialog.showDialog(this, modeItems, 6);
                }
                // The button's check follows isInfrared, not the click: opening the dialog must
                // not leave it checked when the device is in mode index 1.
                if (!isInfrared) {
                    btn_live_infrared.setChecked(false);
                }
                break;
            }
            case R.id.btn_live_listen:
                // Listening needs RECORD_AUDIO. The notice's second callback asks for it with
                // request code 300, which onRequestPermissionsResult turns into starting
                // listening.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    DialogMesg builder = new DialogMesg();
                    builder.showDialog(this, getText(R.string.dialog_hint).toString(), getText(R.string.live_mic_permission_tip).toString(),
                            getText(R.string.cancel).toString(), getText(R.string.ok).toString(), v -> {
                                builder.dismissDialog();
                                IoCmd.showMesg(this, getString(R.string.live_mic_permission_denied));
                            }, v -> {
                                builder.dismissDialog();
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 300);
                                btn_live_listen.setChecked(!btn_live_listen.isChecked());
                            });
                    return;
                }
                toggleListen();
                break;
            case R.id.btn_live_talk:
                if (checkOnline(this, hostDevBean)) {
                    if (isSpeak) {
                        isSpeak = false;
                        btn_live_talk.setChecked(false);
                        stopTalk();
                    } else {
                        //检测是否已获取权限
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            DialogMesg builder = new DialogMesg();
                            builder.showDialog(this, getText(R.string.dialog_hint).toString(), getText(R.string.live_mic_permission_tip).toString(),
                                    getText(R.string.cancel).toString(), getText(R.string.ok).toString(), v -> {
                                        builder.dismissDialog();
                                        IoCmd.showMesg(this, getString(R.string.live_mic_permission_denied));
                                    }, v -> {
                                        builder.dismissDialog();
                                        // Request code 200 falls into the non-100, non-300 path of
                                        // onRequestPermissionsResult, which starts talking once
                                        // access is granted.
                                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 200);
                                        btn_live_talk.setChecked(!btn_live_talk.isChecked());
                                    });
                            return;
                        }
                        isSpeak = true;
                        startTalk();
                    }
                    // The dialog is closed by the type 6 or 7 answer in mUI_Handler.
                    loadingDialog = new ProgressDialogMesg(this, getText(R.string.dialog_loading).toString(), true);
                    loadingDialog.show();
                    break;
                }
                btn_live_talk.setChecked(!btn_live_talk.isChecked());
                break;
            case R.id.btn_live_tracking:
                // human tracking
                if (checkOnline(this, hostDevBean)) {
                    isHuman = !isHuman;
                    btn_live_tracking.setChecked(isHuman);
                    // Tracking is switched on with motion detection value 50 and off with 0 in the
                    // 804 request; case 805 reverts on failure.
                    byte[] sndBuffer = IoCmd.SMsgAVIoctrlSetMotionDetectReq.createBuff(0, isHuman ? 50 : 0);
                    CMD_Head mCMDHead = new CMD_Head(mDID, 0, 804, sndBuffer);
                    m_IpCamManager.sendCmd(mCMDHead);
                    loadingDialog = new ProgressDialogMesg(this, getText(R.string.dialog_loading).toString(), true);
                    loadingDialog.show();
                    break;
                }
                btn_live_tracking.setChecked(!btn_live_tracking.isChecked());
                break;
            case R.id.btn_live_liveview:
                // Returns to the live controls and hides the PTZ panel and the preset grid.
                liveControlLayout.setVisibility(View.VISIBLE);
                ptzLayout.setVisibility(View.GONE);
                mGridViewlayout.setVisibility(View.GONE);
                break;
            case R.id.btn_live_playback: {
                // Ignored while TimeLinePlaybackActivity.playbackMode is 1. openedChildScreen keeps onPause from
                // scheduling a stop and makes onResume restart live.
                if (TimeLinePlaybackActivity.isstart == 1) {
                    return;
                }
                // Live stops before the playback screen opens; onResume calls startLive again
                // because openedChildScreen is set.
                stopLive();
                openedChildScreen = true;
                Bundle bPlayback = new Bundle();
                bPlayback.putString("_did", hostDevBean.did);
                bPlayback.putString("hostName", hostDevBean.name);
                bPlayback.putString("dev_type", hostDevBean.dev_type);
                Intent intent = new Intent(RealLive00Activity.this, TimeLinePlaybackActivity.class);
                intent.putExtras(bPlayback);
                startActivity(intent);
                break;
            }
            case R.id.btn_live_ptz:
                ptzLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.mBtnPinJiao:
                if (checkOnline(this, hostDevBean)) {
                    // Sends PTZ code 0x24; the answer reaches the 0x24 branch of case 4097. The
                    // button's own click toggle is undone afterwards.
                    byte[] sndBuffer = IoCmd.SMsgAVIoctrlPtzCmd.createBuff((byte) 0x24, (byte) 0x08, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00);
                    CMD_Head requestCMD = new CMD_Head(mDID, 0, 4097, sndBuffer);
                    m_IpCamManager.sendCmd(requestCMD);
                    loadingDialog = new ProgressDialogMesg(this, getText(R.string.dialog_loading).toString(), true);
                    loadingDialog.show();
                }
                mBtnPinJiao.setChecked(!mBtnPinJiao.isChecked());
                break;
            case R.id.mBtnDing:
                // add a preset at the first free index
                if (checkOnline(this, hostDevBean)) {
                    // Four presets is the limit, which keeps each index a single digit in the file
                    // name.
                    if (albumList.size() >= 4) {
                        IoCmd.showMesg(this, getString(R.string.live_preset_max));
                        mBtnDing.setChecked(!mBtnDing.isChecked());
                        return;
                    }
                    // Walks the sorted list until the digit in a file name differs from its
                    // position. Files preset_0, preset_1 and preset_3 stop at position 2, so 2 is
                    // used; with no gap the next index after the last is used.
                    int presetIndex = 0;
                    while (presetIndex < albumList.size()) {
                        String path = albumList.get(presetIndex).getPath();
                        if (Integer.parseInt(path.substring(path.length() - 5, path.length() - 4)) != presetIndex) {
                            break;
                        }
                        presetIndex++;
                    }
                    byte[] sndBuffer = IoCmd.SMsgAVIoctrlPtzCmd.createBuff((byte) 0x0a, (byte) 0x08, (byte) presetIndex, (byte) 0x00, (byte) 0x00, (byte) 0x00);
                    CMD_Head requestCMD = new CMD_Head(mDID, 0, 4097, sndBuffer);
                    m_IpCamManager.sendCmd(requestCMD);
                    loadingDialog = new ProgressDialogMesg(this, getText(R.string.dialog_loading).toString(), true);
                    loadingDialog.show();
                }
                mBtnDing.setChecked(!mBtnDing.isChecked());
                break;
            case R.id.ptz_down:
                // Each arrow sends one of two codes, chosen by the stored flip or mirror setting,
                // so with a non-zero setting the pair of codes for that axis is swapped.
                sendFlipMirror(Util.getPtzFlipSetting(this, mDID) != 0 ? 1 : 2);
                break;
            case R.id.ptz_left:
                sendFlipMirror(Util.getPtzMirrorSetting(this, mDID) == 0 ? 6 : 3);
                break;
            case R.id.ptz_right:
                sendFlipMirror(Util.getPtzMirrorSetting(this, mDID) != 0 ? 6 : 3);
                break;
            case R.id.ptz_up:
                sendFlipMirror(Util.getPtzFlipSetting(this, mDID) == 0 ? 1 : 2);
                break;
            case R.id.definit_selector:
                // Quality cannot change while recording, because the switch restarts the stream
                // under the recorder.
                if (Integer.parseInt(record_text.getTag().toString()) == 1) {
                    IoCmd.showMesg(this, getString(R.string.live_stop_record_first));
                    return;
                }
                if (checkOnline(this, hostDevBean)) {
                    toggleQualityPanel();
                }
                break;
            case R.id.record_selector:
                toggleRecord();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCmdIn(P2p_Action_Response response) {
        // The response is copied into a Bundle and sent as a Message whose what is the first
        // ioctrl type, so mUI_Handler can switch on it on the main thread.
        if (response != null) {
            Ret_Cmd ret_CmdIn = response.ret_CmdIn;
            byte[] data = ret_CmdIn.data;
            int[] ioCtrlType = ret_CmdIn.ioCtrlType;
            String did = response.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", data);
            Message message = mUI_Handler.obtainMessage();
            message.what = ioCtrlType[0];
            message.setData(bundle);
            mUI_Handler.sendMessage(message);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Ignored while stopped; onResume works from the saved state instead.
        if (isStopped) {
            return;
        }
        Map map = saveViewState();
        int orientation = getResources().getConfiguration().orientation;
        setKeepScreenOn(true);
        isControlsVisible = true;
        control_layout.setVisibility(View.VISIBLE);
        bottom_layout.setVisibility(View.VISIBLE);
        // In landscape the bars are hidden, and the video is sized with the stored portrait width
        // as its height: 1080 / 0.5625 = 1920, so 1920 x 1080. The bottom bar moves from below the
        // video to its bottom edge, and the quality panel gets a 60 dp left margin.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (app_barlayout != null) {
                app_barlayout.setVisibility(View.GONE);
            }
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
            if (titleBarText != null) {
                titleBarText.setVisibility(View.GONE);
            }
            if (btn_back != null) {
                btn_back.setVisibility(View.VISIBLE);
            }
            if (infoLayout != null) {
                infoLayout.setVisibility(View.GONE);
            }
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            Log.i("aaaa", "ORIENTATION_land w:" + m_width + "--h:" + m_height + "--ratio:" + VIDEO_WIDTH_HEIGHT_RATIO);
            screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
            if (cameraView != null) {
                cameraView.setAutoSize((int) (m_width / VIDEO_WIDTH_HEIGHT_RATIO), m_width, false);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.width = m_width;
            params.height = m_height;
            video_layout.setLayoutParams(params);
            portraitLayout.setVisibility(View.GONE);
            portraitTipText.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottom_layout.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.cameraView);
            bottom_layout.setLayoutParams(layoutParams);
            bottom_layout.setPadding(0, 5, 0, 5);
            bottom_layout.setBackgroundColor(getResources().getColor(R.color.live_bottom_bg_landscape));
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(dpToPx(90), ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.leftMargin = dpToPx(60);
            params1.addRule(RelativeLayout.ABOVE, R.id.bottom_layout);
            quality_panel.setLayoutParams(params1);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            app_barlayout.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            titleBarText.setVisibility(View.VISIBLE);
            btn_back.setVisibility(View.GONE);
            portraitLayout.setVisibility(View.VISIBLE);
            if (HostFragment.isdebug) {
                infoLayout.setVisibility(View.VISIBLE);
            }
            setKeepScreenOn(false);
            // Portrait reads the display size again, sizes the video from the width and ratio,
            // puts the bottom bar back below the video and clears the quality panel margin.
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            m_width = metrics.widthPixels;
            m_height = metrics.heightPixels;
            Log.i("aaaa", "ORIENTATION_PORTRAIT w:" + m_width + "--h:" + m_height);
            screenOrientation = Configuration.ORIENTATION_PORTRAIT;
            if (cameraView != null) {
                cameraView.setAutoSize(m_width, (int) (m_width * VIDEO_WIDTH_HEIGHT_RATIO), false);
            }
            portraitTipText.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = m_width;
            params.height = (int) (m_width * VIDEO_WIDTH_HEIGHT_RATIO);
            video_layout.setLayoutParams(params);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottom_layout.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.cameraView);
            bottom_layout.setLayoutParams(layoutParams);
            bottom_layout.setPadding(0, 0, 0, 0);
            bottom_layout.setBackgroundColor(getResources().getColor(R.color.live_text_selected));
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(dpToPx(90), ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.leftMargin = 0;
            params1.addRule(RelativeLayout.ABOVE, R.id.bottom_layout);
            quality_panel.setLayoutParams(params1);
        }
        // Rebinding the gesture binder and resetting currentScale drops any pinch zoom, since the
        // view size has just changed.
        if (gestureViewBinder != null && cameraView != null) {
            gestureViewBinder.changeTargetView(this, cameraViewDecoration, cameraView);
        }
        currentScale = 1.00001F;
        showZoom.setVisibility(View.GONE);
        Util.toggleHideyBar(this);
        restoreViewState(map);
    }

    @Override
    public void onConnect(P2p_Action_Response response) {
        if (response != null) {
            String did = response.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            runOnUiThread(() -> {
                deviceBean bean = HostFragment.getHost(did);
                if (bean == null) {
                    return;
                }
                // ret_Connect 0 marks the device offline, and for this screen's device stops the
                // stream once per drop. 1 marks it connecting. 2 sends the login (type 16), whose
                // answer is case 16. 3 marks a wrong password and, for this screen's device, asks
                // for a new one.
                switch (response.ret_Connect) {
                    case 0:
                        bean.online = 0;
                        if (did.equals(hostDevBean.did)) {
                            hostDevBean.online = 0;
                        }
                        if (did.equals(mDID) && !isDisconected) {
                            isDisconected = true;
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            if (HostFragment.isdebug) {
                                DeviceInfo mDeviceInfo = m_IpCamManager.getsessioninfo(mDID);
                                switch (hostDevBean.online) {
                                    case 0:
                                        tv_Onlines.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_disconnect));
                                        break;
                                    case 1:
                                        tv_Onlines.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_connecting));
                                        break;
                                    case 2:
                                        tv_Onlines.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_connected));
                                        break;
                                    case 3:
                                        tv_Onlines.setText(getString(R.string.debug_status) + " " + getString(R.string.connstus_wrong_password));
                                        break;
                                }
                                tv_ConnError.setText(getString(R.string.debug_session_error) + " " + mDeviceInfo.error);
                                if (mDeviceInfo.error == 0) {
                                    tv_Remote_IP.setText(getString(R.string.debug_dev_ip) + " " + mDeviceInfo.remoteip);
                                    tv_Remote_Port.setText(getString(R.string.debug_dev_port) + " " + mDeviceInfo.remoteport);
                                    tv_Local_IP.setText(getString(R.string.debug_app_ip) + " " + mDeviceInfo.localip);
                                    tv_Local_Port.setText(getString(R.string.debug_app_port) + " " + mDeviceInfo.localport);
                                    switch (mDeviceInfo.mode) {
                                        case 0:
                                            tv_Mode.setText(getString(R.string.debug_mode) + " P2P");
                                            break;
                                        case 1:
                                            tv_Mode.setText(getString(R.string.debug_mode) + " Relay");
                                            break;
                                        case 2:
                                            tv_Mode.setText(getString(R.string.debug_mode) + " Lan");
                                            break;
                                    }
                                }
                            }
                            stopLive();
                        }
                        break;
                    case 1:
                        bean.online = 1;
                        if (did.equals(hostDevBean.did)) {
                            hostDevBean.online = 1;
                        }
                        break;
                    case 2:
                        // connected: send the login request
                        bean.online = 1;
                        connMode = m_IpCamManager.getConnMode(mDID);
                        Log.i("aaaa", "CONN_MODE:" + connMode);
                        // A push launch sends the login with only the password. Otherwise the
                        // request also carries 0 when remoteId is "-1" and 63 otherwise, plus
                        // authid.
                        if (m_pushflag) {
                            CMD_Head head = new CMD_Head(did, 0, 16, IoCmd.SLOGINReq.createBuff(bean.pw.getBytes(), (byte) 0, 0));
                            m_IpCamManager.sendCmd(head);
                        } else {
                            CMD_Head head = new CMD_Head(did, 0, 16, IoCmd.SLOGINReq.createBuff(bean.pw.getBytes(),
                                    (byte) (bean.remoteId.equals("-1") ? 0 : 63), (byte) 0, bean.authid));
                            m_IpCamManager.sendCmd(head);
                        }
                        // online becomes 2 as soon as the login is sent; a refused login then
                        // lowers it in case 16.
                        bean.online = 2;
                        break;
                    case 3:
                        bean.online = 3;
                        if (did.equals(mDID)) {
                            // The first dialog callback only closes it. The second stores the
                            // typed password and connects again with it, as checkOnline does.
                            DialogInputSomethingMesg builder = new DialogInputSomethingMesg();
                            builder.showDialog(RealLive00Activity.this, getString(R.string.input_device_password), getString(R.string.cancel),
                                    getString(R.string.ok), v -> builder.dismissDialog(), v -> {
                                        builder.dismissDialog();
                                        bean.online = 1;
                                        bean.pw = builder.getInputVal();
                                        m_IpCamManager.connect(bean.did, bean.pw);
                                    });
                        }
                        break;
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCpassPermission = false;
        active = 1;
        setContentView(R.layout.activity_real_live00);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The headset receiver is used only on Android 12 and later, matching the unregister
            // in onDestroy.
            registerHeadsetReceiver();
        }
        m_IpCamManager = IpCamManager.getInstance();
        Log.i("aaaa", "m_IpCamManager == null----" + (m_IpCamManager == null));
        if (m_IpCamManager == null) {
            IoCmd.showMesg(this, getString(R.string.init_fail));
            finish();
            return;
        }
        IpCamManager.isheadflag = true;
        // The screen is locked to portrait until onShowVideo reports the first frame.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // When the stored "os" value is "8", a push launch reads "devName" and "did" and a normal
        // launch reads "_did" and "hostName". Push launches load the device list from the database
        // when HostFragment's list is empty.
        if (CommUtil.getValueForString(this, "os", "").equals("8")) {
            Bundle extras = getIntent().getExtras();
            m_pushflag = extras.getString("pushflag", "").equals("true");
            Log.i("aaaa", "bundlepush:" + extras + "88888hostName:" + m_szDeviceName + "DID:" + mDID + "ispush:" + m_pushflag);
            m_pushflag = m_pushflag || extras.getBoolean("pushflag", false);
            if (m_pushflag) {
                m_szDeviceName = extras.getString("devName");
                mDID = extras.getString("did");
                if (HostFragment.mHostDatas.isEmpty()) {
                    HostFragment.mHostDatas = (ArrayList) DatabaseHelper.getInstance(getApplicationContext()).getDevList(0);
                }
            } else {
                Bundle extras1 = getIntent().getExtras();
                mDID = extras1.getString("_did");
                m_szDeviceName = extras1.getString("hostName");
            }
        } else {
            m_pushflag = getIntent().getBooleanExtra("pushflag", false);
            String stringExtra = getIntent().getStringExtra("pushflag");
            // pushflag may arrive as a boolean or as the string "true"; either one sets
            // m_pushflag.
            if (stringExtra != null && "true".equals(stringExtra) && !m_pushflag) {
                m_pushflag = true;
            }
            m_szDeviceName = getIntent().getStringExtra("devName");
            mDID = getIntent().getStringExtra("did");
            Log.i("aaaa", "ininent:" + getIntent());
            if (m_pushflag) {
                m_szDeviceName = getIntent().getStringExtra("devName");
                mDID = getIntent().getStringExtra("did");
                if (HostFragment.mHostDatas.size() == 0) {
                    HostFragment.mHostDatas = (ArrayList) DatabaseHelper.getInstance(this).getDevList(0);
                }
            } else {
                Bundle extras = getIntent().getExtras();
                if (extras == null) {
                    finish();
                    return;
                }
                mDID = extras.getString("_did");
                m_szDeviceName = extras.getString("hostName");
            }
            Log.i("aaaa", "ispush =" + m_pushflag + "--" + m_szDeviceName + "--" + mDID);
        }
        hostDevBean = HostFragment.getHost(mDID);
        // Without a matching device record the splash screen is opened and this one finishes,
        // since every later step reads hostDevBean.
        if (hostDevBean == null) {
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
            return;
        }
        Log.i("aaaa", "mHostDatas.size:" + HostFragment.mHostDatas.size() + "--hostDevBean.did:" + hostDevBean.did
                + "--DID:" + mDID + "--ispush:" + m_pushflag);
        // A push launch can arrive before the app has connected, so the P2P layer is set up and
        // the connection started here.
        if (hostDevBean.online == 1 && m_pushflag) {
            IpCamManager.getInstance().setContext(this);
            IpCamManager.getInstance().setFrameSize(this, Util.getAvailMemory(this));
            m_IpCamManager.initP2PApi(hostDevBean.did);
            m_IpCamManager.setconnectmodel(hostDevBean.did, 126);
            m_IpCamManager.connect(hostDevBean.did, hostDevBean.pw);
        }
        connMode = m_IpCamManager.getConnMode(mDID);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        m_width = metrics.widthPixels;
        initViews(screenOrientation);
        m_IpCamManager.setIpCamInterFace(this);
        // Starts at 16:9 before the real size is known. The two formulas round differently: for
        // width 1080, 1080 / 16 * 9 = 603 for the view, while 1080 * 9 / 16 = 607 for its
        // container.
        cameraView.setAutoSize(m_width, m_width / 16 * 9, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = m_width;
        params.height = m_width * 9 / 16;
        video_layout.setLayoutParams(params);
        cameraView.setScaleX(1.00001F);
        // The binder handles pinch zoom on cameraView inside cameraViewDecoration, passes other
        // touches to m_GestureDetector and toggles the controls on a single tap.
        gestureViewBinder = GestureViewBinder.bind(this, cameraViewDecoration, cameraView);
        gestureViewBinder.setFullGroup(true);
        gestureViewBinder.setOnScaleListener(new GestureViewBinder.OnScaleListener() {
            @Override
            public void onOtherEvent(MotionEvent event) {
                Log.i("gestureViewBinder", "motionEvent = " + event);
                m_GestureDetector.onTouchEvent(event);
            }

            @Override
            public void onScale(float scale) {
                Log.i("gestureViewBinder", "scale = " + scale);
                currentScale = scale;
                // Returning to 1.00001F hides the zoom label a second later, but only if no new
                // zoom happened in between.
                if (currentScale == 1.00001F) {
                    mUI_Handler.postDelayed(() -> {
                        if (currentScale == 1.00001F) {
                            showZoom.setVisibility(View.GONE);
                        }
                    }, 1000L);
                }
                runOnUiThread(() -> {
                    if (currentScale >= 1.00001F) {
                        showZoom.setVisibility(View.VISIBLE);
                        showZoom.setText(String.format("%.1f", Float.valueOf(currentScale)) + "X");
                    }
                });
            }

            @Override
            public void onSingleTapUp() {
                toggleControls();
            }
        });
        // Connected devices start at once behind a dialog that cannot be dismissed; otherwise the
        // login response starts the stream.
        if (hostDevBean.online == 2) {
            loadingDialog = new ProgressDialogMesg(this, getText(R.string.dialog_loading).toString(), false);
            loadingDialog.show();
            startLive();
        }
        if (m_pushflag && MainActivity.isPushLaunch == 0) {
            live_status_image.setImageResource(R.mipmap.live_status_online);
            live_status_text.setText(getString(R.string.live_status_online));
        } else {
            updateStatusIcon(0);
        }
        // The rotate button stays disabled until the first frame arrives.
        Util.setTextViewTopImage(this, rotatePhoneTextView, R.mipmap.live_rotate_off);
        rotatePhoneTextView.setTextColor(getResources().getColor(R.color.live_rotate_text_disabled));
        rotatePhoneTextView.setClickable(false);
        // The status queries and the heartbeat start here even if the device is not yet connected;
        // the heartbeat sends nothing until online is 2.
        sendStartCommands();
        loadAlbum(Util.getImagePathByDid2(this, hostDevBean.did));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_live_setting, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the headset receiver only on Android 12 and later, matching its registration
        // in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            unregisterHeadsetReceiver();
        }
        active = 0;
        m_pushflag = false;
        mUI_Handler.removeCallbacks(heartbeatrun);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        //从右向左滑动
        if (e1.getX() - e2.getX() > 150.0F && Math.abs(velocityX) > 0.0F) {
            sendFlipMirror(Util.getPtzMirrorSetting(this, mDID) == 0 ? 3 : 6);
            //从左向右滑动
        } else if (e2.getX() - e1.getX() > 150.0F && Math.abs(velocityX) > 0.0F) {
            sendFlipMirror(Util.getPtzMirrorSetting(this, mDID) != 0 ? 3 : 6);
            //从下向上滑动
        } else if (e1.getY() - e2.getY() > 150.0F && Math.abs(velocityY) > 0.0F) {
            sendFlipMirror(Util.getPtzFlipSetting(this, mDID) == 0 ? 1 : 2);
            //从上向下滑动
        } else if (e2.getY() - e1.getY() > 150.0F && Math.abs(velocityY) > 0.0F) {
            sendFlipMirror(Util.getPtzFlipSetting(this, mDID) != 0 ? 1 : 2);
        }
        return false;
    }

    @Override
    public void onInitMp4Res(int result) {
        runOnUiThread(() -> {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            // Result 1 means the recorder opened, so the timer starts. Anything else resets the
            // record tag, closes the recorder and reports failure.
            if (result == 1) {
                recording_layout.setVisibility(View.VISIBLE);
                mUI_Handler.post(recordTimerRunnable);
            } else {
                record_text.setTag(Integer.valueOf(0));
                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    Util.setTextViewTopImage(this, record_text, R.mipmap.live_record_off);
                } else {
                    Util.setTextViewTopImage(this, record_text, R.mipmap.live_record_off);
                }
                m_IpCamManager.startRecode(mDID, false, "", 0, 0);
                IoCmd.showMesg(this, getText(R.string.live_record_fail).toString());
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In landscape back calls exitLive, which only rotates back, and is consumed. In
            // portrait it is refused while recording. Otherwise exitLive runs and the default back
            // handling follows.
            if (screenOrientation != Configuration.ORIENTATION_PORTRAIT) {
                exitLive();
                return true;
            }
            if (Integer.parseInt(record_text.getTag().toString()) == 1) {
                IoCmd.showMesg(this, getString(R.string.live_stop_record_first));
                return true;
            }
            exitLive();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_setting) {
            return super.onOptionsItemSelected(item);
        }
        // The settings screen is not opened again while HostSetting00Activity.isstart is 1;
        // isFromSettings makes onResume send the status queries again.
        if (HostSetting00Activity.isstart != 1) {
            isFromSettings = true;
            Intent devSettings = new Intent(RealLive00Activity.this, HostSetting00Activity.class);
            Bundle bundle = new Bundle();
            bundle.putString("_did", hostDevBean.did);
            bundle.putString("hostName", hostDevBean.name);
            bundle.putString("dev_type", hostDevBean.dev_type);
            devSettings.putExtras(bundle);
            startActivityForResult(devSettings, 1);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No delayed stop when leaving through exitLive (isHome), or when a child screen was
        // opened from here (openedChildScreen). With openedChildScreen set, onResume restarts live instead.
        if (!isHome && !openedChildScreen) {
            // Removing first keeps at most one stop pending.
            mUI_Handler.removeCallbacks(stopLiveRunnable);
            mUI_Handler.postDelayed(stopLiveRunnable, 500L);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("aaaa", "permissions:" + Arrays.toString(permissions) + "grantResults:" + Arrays.toString(grantResults));
        // Code 100 is the Bluetooth request. A grant clears the stored refusal; a denial stores it
        // and sets mCpassPermission so toggleListen stops asking. Either way listening is started.
        if (requestCode == 100) {
            for (String mPermission : permissions) {
                if (mPermission.equals(Manifest.permission.BLUETOOTH_CONNECT)) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        CommUtil.setValueForInt(this, "reject_bluetooth", 0);
                    } else {
                        mCpassPermission = true;
                        CommUtil.setValueForInt(this, "reject_bluetooth", 1);
                        IoCmd.showMesg(this, getString(R.string.live_listen_started));
                    }
                    isListen = true;
                    btn_live_listen.setChecked(true);
                    byte[] objBuffer = IoCmd.SIoctrlAudioStartReq.createBuff(0);
                    CMD_Head mCMDHead = new CMD_Head(mDID, 0, 4, objBuffer);
                    m_IpCamManager.sendCmd(mCMDHead);
                    m_IpCamManager.listen(mDID, true);
                }
            }
        } else {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                    if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        // RECORD_AUDIO granted under code 300 starts listening (through
                        // toggleListen on Android 12 and later). Any other code starts talking.
                        // Both run through a main-looper handler.
                        if (requestCode == 300) {
                            handler.post(() -> {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    toggleListen();
                                } else {
                                    isListen = true;
                                    btn_live_listen.setChecked(true);
                                    byte[] objBuffer = IoCmd.SIoctrlAudioStartReq.createBuff(0);
                                    CMD_Head mCMDHead = new CMD_Head(mDID, 0, 4, objBuffer);
                                    m_IpCamManager.sendCmd(mCMDHead);
                                    m_IpCamManager.listen(mDID, true);
                                }
                                Log.i("aaaa", "grant listen");
                            });
                        } else {
                            handler.post(() -> {
                                isSpeak = true;
                                btn_live_talk.setChecked(true);
                                startTalk();
                                Log.i("aaaa", "shouquan speak");
                            });
                        }
                    } else {
                        Log.i("aaaa", "\u62d2\u7edd\u8bbf\u95ee\u624b\u673a\u72b6\u6001\u4fe1\u606f");
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Callbacks are attached again because other screens may have replaced them while this one
        // was hidden.
        m_IpCamManager.setIpCamInterFace(this);
        m_IpCamManager.setRealLiveInfoInterface(mDID, this);
        m_IpCamManager.setRealLiveInfoInterface(mDID, this);
        Base_P2P_Api p2pApi = m_IpCamManager.getP2pApi(mDID);
        if (p2pApi == null) {
            finish();
            return;
        }
        p2pApi.setContext(this);
        // A screen that went through onStop reconnects to the device, with the login answer
        // restarting the stream.
        if (isStopped) {
            isStopped = false;
            m_IpCamManager.connect(mDID, hostDevBean.pw);
        }
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audio.isSpeakerphoneOn();
        // Audio runs in communication mode while visible; onStop and stopLiveRunnable set it back
        // to normal.
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        if (stopLiveRunnable != null) {
            mUI_Handler.removeCallbacks(stopLiveRunnable);
        }
        // A null cameraView means stopLiveRunnable released it. The view is bound again to the P2P
        // session, sized from the last known ratio, given a new gesture binder, and the stream
        // restarts if connected.
        if (cameraView == null) {
            Log.i("aaaa", "liveview onResume");
            cameraView = (TextureCameraView) findViewById(R.id.cameraView);
            video_layout.setVisibility(View.VISIBLE);
            p2pApi.setFrameChangeInterface(cameraView);
            m_IpCamManager.useHardWayDecode(mDID, 2);
            cameraView.initView(p2pApi);
            cameraView.setOpenGLCamraInterface(this);
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                cameraView.setAutoSize((int) (m_width / VIDEO_WIDTH_HEIGHT_RATIO), m_width, false);
            } else {
                cameraView.setAutoSize(m_width, (int) (m_width * VIDEO_WIDTH_HEIGHT_RATIO), false);
            }
            cameraView.setScaleX(1.00001F);
            gestureViewBinder = GestureViewBinder.bind(this, cameraViewDecoration, cameraView);
            gestureViewBinder.setFullGroup(true);
            gestureViewBinder.setOnScaleListener(new GestureViewBinder.OnScaleListener() {
                @Override
                public void onOtherEvent(MotionEvent event) {
                    Log.i("gestureViewBinder", "motionEvent = " + event);
                    m_GestureDetector.onTouchEvent(event);
                }

                @Override
                public void onScale(float scale) {
                    Log.i("gestureViewBinder", "scale = " + scale);
                    currentScale = scale;
                    if (currentScale == 1.00001F) {
                        mUI_Handler.postDelayed(() -> {
                            if (currentScale == 1.00001F) {
                                showZoom.setVisibility(View.GONE);
                            }
                        }, 1000L);
                    }
                    runOnUiThread(() -> {
                        if (currentScale >= 1.00001F) {
                            showZoom.setVisibility(View.VISIBLE);
                            showZoom.setText(String.format("%.1f", Float.valueOf(currentScale)) + "X");
                        }
                    });
                }

                @Override
                public void onSingleTapUp() {
                    toggleControls();
                }
            });
            loadingDialog = new ProgressDialogMesg(this, getText(R.string.dialog_loading).toString(), false);
            loadingDialog.show();
            if (hostDevBean.online == 2) {
                startLive();
            }
        } else {
            p2pApi.setFrameChangeInterface(cameraView);
            cameraView.setOpenGLCamraInterface(this);
        }
        if (isFromSettings) {
            isFromSettings = false;
            sendStartCommands();
        }
        // Coming back from cloud or playback, started with openedChildScreen set, restarts the
        // stream.
        if (openedChildScreen) {
            openedChildScreen = false;
            startLive();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        toggleControls();
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isStopped makes onResume reconnect and pauses the heartbeat and rotation handling.
        isStopped = true;
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audio.setMode(AudioManager.MODE_NORMAL);
        Log.i("aaaa", "liveview onStop:" + audio.getMode());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every touch goes to the gesture detector and is consumed.
        m_GestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onUpdateFpsAndOnlines(int fps, int onlines, int bitrate) {
        runOnUiThread(() -> {
            // The values are halved before display: bitrate 400 and fps 30 show "200KB/s,15fps". A
            // zero bitrate leaves the previous text.
            if (bitrate > 0) {
                rate_text.setVisibility(View.VISIBLE);
                rate_text.setText(bitrate / 2 + "KB/s," + fps / 2 + "fps");
            }
        });
    }

    @Override
    public void onPresetLongClicked(int id) {
        // A long press moves the camera to preset id with PTZ code 0x0c; the 0x0c branch of case
        // 4097 marks it in the grid.
        if (checkOnline(this, hostDevBean)) {
            byte[] sndBuffer = IoCmd.SMsgAVIoctrlPtzCmd.createBuff((byte) 0x0c, (byte) 0x08, (byte) id, (byte) 0x00, (byte) 0x00, (byte) 0x00);
            CMD_Head mCMDHead = new CMD_Head(mDID, 0, 4097, sndBuffer);
            m_IpCamManager.sendCmd(mCMDHead);
            loadingDialog = new ProgressDialogMesg(this, getText(R.string.dialog_loading).toString(), true);
            loadingDialog.show();
        }
    }

    @Override
    public void onDecodFail(String did) {
        Log.i("aaaa", "decode failed!!!!!!!!!");
    }

    @Override
    public void openGLClick(View view, String value) {
        Log.i("openGLClick", "--openGLClick = " + screenOrientation);
    }

    @Override
    public void onShowTimeScale(long timestamp) {
    }

    @Override
    public void onScaleFinish() {
    }

    @Override
    public void onScale(float scale) {
    }

    @Override
    public void onCmdOut(P2p_Action_Response response) {
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onLanSearch(ArrayList list) {
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onRecvAudioData(byte[] b) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public void onVideo(P2p_Action_Response response) {
    }

    /**
     * Dragging only updates the label. Releasing sends one 33034 request with the dragged value
     * minus 50 in its slot and 100 in the other three. For example, brightness released at 70
     * sends (20, 100, 100, 100). Labels also change on programmatic setProgress calls.
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (checkOnline(RealLive00Activity.this, hostDevBean)) {
                if (seekBar.getId() == sb_bright.getId()) {
                    textV.setText(getString(R.string.live_effect_brightness) + ":" + (progress - 50));
                } else if (seekBar.getId() == sb_contrast.getId()) {
                    text1.setText(getString(R.string.live_effect_contrast) + ":" + (progress - 50));
                } else if (seekBar.getId() == sb_staturation.getId()) {
                    text2.setText(getString(R.string.live_effect_saturation) + ":" + (progress - 50));
                } else if (seekBar.getId() == sb_hue.getId()) {
                    text3.setText(getString(R.string.live_effect_hue) + ":" + (progress - 50));
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (checkOnline(RealLive00Activity.this, hostDevBean)) {
                CMD_Head mCMD_Head;
                if (seekBar.getId() == sb_bright.getId()) {//亮度
                    mCMD_Head = new CMD_Head(mDID, 0, 33034, IoCmd.SMsgIoctrlSetVideoEffectReq.createBuff(seekBar.getProgress() - 50, 100, 100, 100));
                } else if (seekBar.getId() == sb_contrast.getId()) {
                    mCMD_Head = new CMD_Head(mDID, 0, 33034, IoCmd.SMsgIoctrlSetVideoEffectReq.createBuff(100, seekBar.getProgress() - 50, 100, 100));
                } else if (seekBar.getId() == sb_staturation.getId()) {//饱和度
                    mCMD_Head = new CMD_Head(mDID, 0, 33034, IoCmd.SMsgIoctrlSetVideoEffectReq.createBuff(100, 100, seekBar.getProgress() - 50, 100));
                } else if (seekBar.getId() == sb_hue.getId()) {//色调
                    mCMD_Head = new CMD_Head(mDID, 0, 33034, IoCmd.SMsgIoctrlSetVideoEffectReq.createBuff(100, 100, 100, seekBar.getProgress() - 50));
                } else {
                    mCMD_Head = null;
                }
                if (mCMD_Head != null) {
                    m_IpCamManager.sendCmd(mCMD_Head);
                    loadingDialog = new ProgressDialogMesg(RealLive00Activity.this, getText(R.string.dialog_setting).toString(), true);
                    loadingDialog.show();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    }

    // orders presets by the index digit in the file name, lowest first
    public class AlbumComparator implements Comparator {

        AlbumBean lhs = null;
        AlbumBean rhs = null;

        @Override
        public int compare(Object object1, Object object2) {
            lhs = (AlbumBean) object1;
            rhs = (AlbumBean) object2;
            // Reads the digit before ".png" in each path, so ".../preset_3.png" yields 3. Paths
            // with a multi-digit index or other endings do not parse.
            if (Integer.parseInt(lhs.getPath().substring(lhs.getPath().length() - 5, lhs.getPath().length() - 4))
                    < Integer.parseInt(rhs.getPath().substring(rhs.getPath().length() - 5, rhs.getPath().length() - 4))) {
                return -1;
            }
            return 1;
        }
    }
}

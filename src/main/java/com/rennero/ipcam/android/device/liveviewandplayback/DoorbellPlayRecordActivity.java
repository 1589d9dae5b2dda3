/*
 * Plays back one recorded doorbell event from a camera device and lets the user step to
 * neighbouring events, take snapshots and change volume. Library callbacks (onConnect, onCmdIn)
 * are packed into Messages for messageHandler, which runs on the main thread, updates the device
 * bean shared through HostFragment, logs in after a connection, and reacts to the device's
 * playback replies. startPlayback asks for the file of the event at index in
 * DoorbellEventListActivity's list. Switching events sends a stop first and starts the new file
 * only when the device confirms that stop. The flags requestingPlayBack, canSwitchEvent, bEnd,
 * stopOnPause and progressUpdating carry this state between the user actions, the device replies
 * and the lifecycle callbacks.
 */
package com.rennero.ipcam.android.device.liveviewandplayback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.freeman.ipcam.lib.control.Base_P2P_Api;
import com.freeman.ipcam.lib.control.CMD_Head;
import com.freeman.ipcam.lib.control.IpCamInterFace;
import com.freeman.ipcam.lib.control.IpCamManager;
import com.freeman.ipcam.lib.control.P2p_Action_Response;
import com.freeman.ipcam.lib.control.Ret_Cmd;
import com.freeman.ipcam.lib.view.CameraOpenGLView.OpenGLCameraInfterface;
import com.freeman.ipcam.lib.view.CameraOpenGLView.TextureCameraView;
import com.jarvislau.destureviewbinder.GestureViewBinder;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.VerticalSeekBar;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.mains.fragment.HostFragment;

import java.util.ArrayList;
import java.util.Date;

import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import com.rennero.ipcam.android.thirds.database.DatabaseHelper;

import com.freeman.ipcam.lib.intface.PlayRecodeInterface;

import com.rennero.ipcam.android.adapters_new.DialogInputSomethingMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;

import com.rennero.ipcam.android.commutil.DataTransUtil;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.Util;

/**
 * Acts as the listener for its own views, for the camera library's connection and command
 * callbacks, for the playback progress callbacks and for the GL view's clicks and snapshots.
 */
public class DoorbellPlayRecordActivity extends Activity implements IpCamInterFace, OpenGLCameraInfterface, View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlayRecodeInterface, View.OnTouchListener, GestureDetector.OnGestureListener {
    /**
     * Set only by exitPage's portrait branch; onPause then skips its own stop, because exitPage
     * has already sent one.
     */
    private boolean finishing = false;
    /**
     * Comes from IpCamManager.getInstance in onCreate; if that is null, onCreate shows an error
     * and returns before any views are set up.
     */
    private IpCamManager ipCamManager = null;
    private RelativeLayout gestureContainer;
    /**
     * Device id taken from the intent extras; messages for any other device only update that
     * device's bean.
     */
    private String did;
    /**
     * The same bean object HostFragment.getHost returns, so online, pw and the capability flags
     * written here are seen wherever that bean is used.
     */
    private deviceBean device;
    private ImageButton rotateButton;
    private ImageButton fullscreenButton;
    private RelativeLayout topControls;
    private RelativeLayout landscapeTopBar;
    private RelativeLayout portraitBar;
    private RelativeLayout bottomControls, bottomBar;
    private TextView startTimeLabel;
    private TextView landscapeEventBar;
    private TextView currentTimeLabel;
    private TextView totalTimeLabel;
    private TextView zoomLabel;
    private TextView playTimeLabel;
    private TextView liveLabel;
    private TextView prevEventLabel;
    private TextureCameraView cameraView;
    private ImageButton backButton;
    private SeekBar progressBar;
    private TextView prevEventButton;
    private ImageButton pauseButton;
    private ImageButton snapshotButton;
    private TextView nextEventButton;
    /**
     * Kept in step by onConfigurationChanged; exitPage, toggleControls and onKeyDown branch on it.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private TextView statusLabel;
    /**
     * Shown while waiting for the device or a snapshot; each place that dismisses it also sets it
     * to null, so onShowVideo reacts to the first frame after each showing only once.
     */
    private ProgressDialogMesg loadingDialog = null;
    private TextView nextEventLabel;
    /**
     * Only consulted in landscape, where the control bars fade in and out.
     */
    private boolean controlsVisible = false;
    /**
     * Gates the one-second ticks from ProgressTicker; cleared when playback ends and set again
     * when it restarts.
     */
    private boolean isPlaying = true;
    /**
     * Last pinch scale reported by the gesture binder; onConfigurationChanged resets it to 1.
     */
    private float zoomScale = 1.0f;
    private GestureViewBinder binder;
    private boolean paused = false;
    /**
     * Position of the current event in DoorbellEventListActivity's list, first read from the
     * intent extra "index"; switchEvent moves it.
     */
    private int index = 0;
    private String deviceName = "";
    // Set while switching to another event; cleared once the device confirms the stop
    private boolean requestingPlayBack = false;
    private byte[] reserved = new byte[8];
    /**
     * Event time in seconds; it is multiplied by 1000 wherever a Date or millisecond value is
     * built from it.
     */
    private long timeScale = 0;
    private AudioManager am = null;
    /**
     * Cleared when playback finishes so that onPause does not send a stop; set again when the user
     * restarts playback.
     */
    private boolean stopOnPause = true;
    // Set when playback has ended and may be restarted by the user
    private boolean bEnd = false;
    private int typeCode = -1;
    private TextView muteButton;
    private VerticalSeekBar volumeSeekBar;
    private boolean flagV = true;
    /**
     * Receives raw touches from onTouch and from the gesture binder's onOtherEvent; of its
     * callbacks on this class, only onSingleTapUp does anything.
     */
    private GestureDetector mGestureDetector = new GestureDetector(this);
    /**
     * Bound to the main looper, so messages posted from library threads can change views directly
     * inside handleMessage.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            byte[] value;
            // onConnect stores null under "resp", so only the command cases (33313 and 16) read
            // value.
            value = data.getByteArray("resp");

            String did = data.getString("did");
            // The message may concern a different device than this page's; its bean is still
            // updated, but playback actions check the did against this page's device.
            deviceBean hostDevBean = HostFragment.getHost(did);
            if (hostDevBean == null || did == null) {
                return;
            }
            switch (msg.what) {
                // A new connection is treated as "connecting" (online 1) until the login reply,
                // which arrives as command type 16 below, moves it on.
                case 2:
                    hostDevBean.online = 1;
                    // Connected: log in with the device password
                    CMD_Head cmdHead = new CMD_Head(did, 0, 16, IoCmd.SLOGINReq.createBuff(hostDevBean.pw.getBytes(), (byte) 0, hostDevBean.authid));
                    ipCamManager.sendCmd(cmdHead);
                    Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
                    break;
                case 1:
                    hostDevBean.online = 1;
                    break;
                // A disconnect only halts local playback when it is for this page's device.
                case 0:
                    hostDevBean.online = 0;
                    if (did.equals(device.did)) {
                        onDeviceOffline();
                    }
                    break;
                // Replies to the playback requests that startPlayback and stopPlayback send under
                // type 33312.
                case 33313:
                    // Playback command response: first byte is the command, second the result
                    if (value.length > 0) {
                        byte cmdId = value[0];
                        byte cmdValue = value[1];
                        switch (cmdId) {
                            // The device reports the end of the file: playback is marked ended,
                            // and stopOnPause is cleared so onPause does not send another stop.
                            case 7:
                                bEnd = true;
                                stopOnPause = false;
                                IoCmd.showMesg(DoorbellPlayRecordActivity.this, getString(R.string.playback_finished));
                                // Stops reading playback video; audio listening is turned off too
                                // while the GL view still exists.
                                ipCamManager.readPlaybackVideo(DoorbellPlayRecordActivity.this.did, false, 0);
                                if (cameraView != null) {
                                    ipCamManager.listen(device.did, false);
                                }
                                // Resets the time label and the progress to zero and shows
                                // pauseButton, which onClick uses to restart playback while bEnd
                                // is set.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        statusLabel.setText(R.string.playback_ended);
                                        isPlaying = false;
                                        playTimeLabel.setText("00:00");
                                        progressBar.setProgress(0);
                                        landscapeEventBar.setBackgroundResource(R.mipmap.playback_landscape_event_bar_140);
                                        Util.setTextViewTopImage(DoorbellPlayRecordActivity.this, statusLabel, R.mipmap.playback_status_label_13e);
                                        pauseButton.setVisibility(View.VISIBLE);
                                    }
                                });
                                break;
                            // A negative result byte means the device refused the start. In that
                            // case the dialog closes, playback is marked ended and exitPage runs
                            // (in landscape this only rotates back to portrait).
                            case 16:
                                Log.i("aaaa", "AVIOCTRL_RECORD_PLAY_START:" + cmdValue);
                                if (cmdValue < 0) {
                                    if (loadingDialog != null) {
                                        if (loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                    }
                                    bEnd = true;
                                    IoCmd.showMesg(DoorbellPlayRecordActivity.this, getString(R.string.playback_fail));
                                    exitPage();
                                } else {
                                    // On success, progress updates resume, the restart button
                                    // hides and device audio listening starts.
                                    onPlayStarted();
                                    pauseButton.setVisibility(View.GONE);
                                    ipCamManager.listen(device.did, true);
                                }
                                break;
                            case 18:
                                Log.i("aaaa", "AVIOCTRL_RECORD_PLAY_STOP");
                                // A stop reply that no event switch asked for is ignored here.
                                if (requestingPlayBack) {
                                    requestingPlayBack = false;
                                    // Start the newly selected event after the stop has settled
                                    messageHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                if (loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                            }

                                            // Restores the prev/next icons that switchEvent
                                            // swapped to show the direction being loaded.
                                            Util.setTextViewTopImage(DoorbellPlayRecordActivity.this, prevEventButton, R.mipmap.playback_prev_event_button_141);
                                            Util.setTextViewTopImage(DoorbellPlayRecordActivity.this, nextEventButton, R.mipmap.playback_next_event_button_138);
                                            Util.setTextViewTopImage(DoorbellPlayRecordActivity.this, nextEventLabel, R.mipmap.playback_next_event_label_144);
                                            Util.setTextViewTopImage(DoorbellPlayRecordActivity.this, prevEventLabel, R.mipmap.playback_prev_event_label_13b);
                                            startPlayback();
                                        }
                                    }, 1000);

                                }
                                break;
                        }
                    }
                    break;
                case 3:
                    // A wrong-password status only shows a message when it concerns this page's
                    // device.
                    if (did.equals(DoorbellPlayRecordActivity.this.did)) {
                        IoCmd.showMesg(DoorbellPlayRecordActivity.this, getString(R.string.connstus_wrong_password));
                    }
                    break;
                case 16:
                    // Login result: status code followed by capability flags
                    if (value.length > 4) {
                        // The status is read as a little-endian int from the first four bytes; 0
                        // means the login succeeded.
                        int res = DataTransUtil.byteArrayToInt_Little(value, 0);
                        if (res == 0) {
                            // A password that was marked wrong and now works is written back to
                            // the database for that device id.
                            if (hostDevBean.iswrongpwd) {
                                hostDevBean.iswrongpwd = false;
                                DatabaseHelper.getInstance(DoorbellPlayRecordActivity.this).editpwd(hostDevBean.pw, hostDevBean.id);
                            }
                            // Byte 11 equal to 1 turns on issupportmonthflag.
                            if (value[11] == 1) {
                                hostDevBean.issupportmonthflag = true;
                            }
                            // Byte 8 is a bitmask: 0x01 sets issupportplanflag, 0x02 isresetflag,
                            // 0x04 isrulerviewflag and 0x08 iscloudrecordflag; for example 0x05
                            // sets the first and third. Bits that are clear leave the earlier
                            // values as they were.
                            byte flagv = value[8];
                            if ((flagv & 0x01) == 1) {
                                hostDevBean.issupportplanflag = true;
                            }
                            if ((flagv & 0x02) == 2) {
                                hostDevBean.isresetflag = true;
                            }
                            if ((flagv & 0x04) == 4) {
                                hostDevBean.isrulerviewflag = true;
                            }
                            if ((flagv & 0x08) == 8) {
                                hostDevBean.iscloudrecordflag = true;
                            }
                            // online 2 is the only state checkDeviceOnline accepts, so playback
                            // can start from here, and it does only for this page's device.
                            hostDevBean.online = 2;
                            if (did.equals(DoorbellPlayRecordActivity.this.did)) {
                                startPlayback();
                            }
                        } else {
                            // Status 3 sets online 5, for which checkDeviceOnline returns false
                            // without a message. Any other failure marks the password wrong
                            // (online 3) and disconnects, so the next check asks for a password.
                            if (res == 3) {
                                hostDevBean.online = 5;
                            } else {
                                hostDevBean.iswrongpwd = true;
                                hostDevBean.online = 3;
                                ipCamManager.disConnect(hostDevBean.did);
                            }
                            if (did.equals(DoorbellPlayRecordActivity.this.did)) {
                                if (res == 3) {
                                    IoCmd.showMesg(DoorbellPlayRecordActivity.this, getString(R.string.connstus_max_number));
                                } else {
                                    IoCmd.showMesg(DoorbellPlayRecordActivity.this, getString(R.string.connstus_wrong_password));
                                }
                            }
                        }
                    }
                    break;
            }

        }
    };

    // Leaves landscape first; finishes the page only from portrait
    private void exitPage() {
        // The portrait branch tears everything down in order: it sets finishing so onPause adds no
        // second stop, ends the ticker loop, sends the stop, releases the GL view and then
        // finishes.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            finishing = true;
            // ProgressTicker's loop exits after its current one-second sleep.
            this.tickerRunning = false;
            stopPlayback();
            if (cameraView != null) {
                cameraView.releaseGl();
                cameraView = null;
            }
            finish();
        } else {
            // Forces portrait, then after one second hands the orientation back to the user
            // setting so rotation by the sensor works again; onConfigurationChanged rebuilds the
            // portrait layout.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }, 1000);
        }
    }


    /**
     * Sets or clears FLAG_FULLSCREEN on the window attributes together with FLAG_LAYOUT_NO_LIMITS;
     * onConfigurationChanged turns both on for landscape and off for portrait.
     */
    private void setFullScreen(boolean flag) {
        if (flag) {
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.getWindow().setAttributes(params);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        } else {
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().setAttributes(params);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Needs ipCamManager, did, am and timeScale already set, so onCreate calls it only after
     * reading them.
     */
    private void initViews() {
        // Registers this page for onPlayRecodeEnd and onShowTimeScale for this device; onDestroy
        // removes the registration.
        ipCamManager.setPlayRecodeInterface(did, this);
        zoomLabel = (TextView) findViewById(R.id.showZoom);
        bottomControls = (RelativeLayout) findViewById(R.id.bottomControls);
        topControls = (RelativeLayout) findViewById(R.id.topControls);
        statusLabel = (TextView) findViewById(R.id.statusLabel);
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        currentTimeLabel = (TextView) findViewById(R.id.currentTimeLabel);
        startTimeLabel = (TextView) findViewById(R.id.startTimeLabel);
        // The start time label shows the event time, converted from seconds to milliseconds.
        startTimeLabel.setText(DateUtils.getLocalTimeymdhmc(timeScale * 1000, false));
        totalTimeLabel = (TextView) findViewById(R.id.totalTimeLabel);
        playTimeLabel = (TextView) findViewById(R.id.playTimeLabel);
        statusLabel.setOnClickListener(this);
        gestureContainer = (RelativeLayout) findViewById(R.id.cameraViewDecoration);
        progressBar.setOnSeekBarChangeListener(this);
        cameraView = (TextureCameraView) findViewById(R.id.cameraView_doorbell);
        rotateButton = (ImageButton) findViewById(R.id.rotateButton);
        rotateButton.setOnClickListener(this);
        // This button carries the btn_back id, which onClick treats as exit;
        // onConfigurationChanged swaps its icon between orientations.
        fullscreenButton = (ImageButton) findViewById(R.id.btn_back);
        snapshotButton = (ImageButton) findViewById(R.id.snapshotButton);
        prevEventButton = (TextView) findViewById(R.id.prevEventButton);
        // Clicks on this button take a snapshot rather than going back; see onClick.
        backButton = (ImageButton) findViewById(R.id.backButton);
        nextEventButton = (TextView) findViewById(R.id.nextEventButton);
        pauseButton = (ImageButton) findViewById(R.id.pauseButton);
        muteButton = (TextView) findViewById(R.id.muteButton);
        volumeSeekBar = (VerticalSeekBar) findViewById(R.id.volumeSeekBar);
        // The volume slider covers 0 to the music stream's maximum and starts at its current
        // level.
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A slider value of 0 shows the muted icon. Each change sets the system music
                // volume and shows the system volume UI.
                if (progress == 0) {
                    Util.setTextViewTopImage(DoorbellPlayRecordActivity.this, muteButton, R.mipmap.playback_mute_button_14b);
                } else {
                    Util.setTextViewTopImage(DoorbellPlayRecordActivity.this, muteButton, R.mipmap.playback_mute_button_14a);
                }
                if (am != null) {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        fullscreenButton.setOnClickListener(this);
        snapshotButton.setOnClickListener(this);
        prevEventButton.setOnClickListener(this);
        nextEventButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        portraitBar = (RelativeLayout) findViewById(R.id.portraitBar);
        landscapeTopBar = (RelativeLayout) findViewById(R.id.landscapeTopBar);
        liveLabel = (TextView) findViewById(R.id.liveLabel);
        nextEventLabel = (TextView) findViewById(R.id.nextEventLabel);
        prevEventLabel = (TextView) findViewById(R.id.prevEventLabel);
        landscapeEventBar = (TextView) findViewById(R.id.landscapeEventBar);
        nextEventLabel.setOnClickListener(this);
        prevEventLabel.setOnClickListener(this);
        landscapeEventBar.setOnClickListener(this);
        bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
        // Decoded frames from this device's P2P api are delivered to cameraView, with hardware
        // decoding selected by the value 1, and the view reports clicks back here.
        ipCamManager.getP2pApi(did).setFrameChangeInterface(cameraView);
        ipCamManager.useHardWayDecode(did, 1);
        cameraView.initView(ipCamManager.getP2pApi(did));
        cameraView.setOpenGLCamraInterface(this);
    }

    // Moves to the next (true) or previous (false) event in the list
    private void switchEvent(boolean next) {
        // Switching needs a logged-in device; otherwise checkDeviceOnline has already told the
        // user why.
        if (!checkDeviceOnline(DoorbellPlayRecordActivity.this, device)) {
            return;
        }

        // index moves first and is moved back on each failed bounds check, so it keeps pointing at
        // the last playable event. For example, at index 0 going back gives -1, which shows the
        // first-event message and restores 0.
        if (next) {
            index++;
        } else {
            index--;
        }
        if (index < 0) {
            IoCmd.showMesg(DoorbellPlayRecordActivity.this, getString(R.string.playback_first_event));
            index++;
            return;
        }
        // A null event past the end of the list means there is no next event.
        if (DoorbellEventListActivity.getEventAt(index) == null) {
            IoCmd.showMesg(DoorbellPlayRecordActivity.this, getString(R.string.playback_last_event));
            index--;
            return;
        }
        // A zero timestamp also counts as the end; the step is undone in the direction it was
        // taken (next gives -1).
        if (DoorbellEventListActivity.getEventTimescale(index) == 0) {
            IoCmd.showMesg(DoorbellPlayRecordActivity.this, getString(R.string.playback_last_event));
            index += next ? -1 : 1;
            return;
        }
        // canSwitchEvent false makes the onPlayRecodeEnd caused by stopping the current file get
        // swallowed instead of marking playback ended. requestingPlayBack makes the stop reply
        // start the new file, and the progress display freezes until the new start reply.
        canSwitchEvent = false;
        requestingPlayBack = true;
        progressUpdating = false;
        // If playback had ended, the controls are put back into the playing look before the new
        // file starts.
        if (bEnd) {
            statusLabel.setText(R.string.playback_playing);
            isPlaying = true;
            landscapeEventBar.setBackgroundResource(R.mipmap.playback_landscape_event_bar_13d);
            Util.setTextViewTopImage(DoorbellPlayRecordActivity.this, statusLabel, R.mipmap.playback_status_label_13c);
            pauseButton.setVisibility(View.GONE);
        }
        // The icons swapped here mark which direction is loading; the stop reply restores them.
        if (next) {
            Util.setTextViewTopImage(DoorbellPlayRecordActivity.this, prevEventLabel, R.mipmap.playback_prev_event_label_13a);
            Util.setTextViewTopImage(DoorbellPlayRecordActivity.this, nextEventButton, R.mipmap.playback_next_event_button_139);
        } else {
            Util.setTextViewTopImage(DoorbellPlayRecordActivity.this, nextEventLabel, R.mipmap.playback_next_event_label_143);
            Util.setTextViewTopImage(DoorbellPlayRecordActivity.this, prevEventButton, R.mipmap.playback_prev_event_button_142);
        }
        timeScale = DoorbellEventListActivity.getEventTimescale(index);
        if (timeScale == 0) {
            IoCmd.showMesg(DoorbellPlayRecordActivity.this, getString(R.string.playback_last_event));
            return;
        }
        typeCode = DoorbellEventListActivity.getEventAt(index).event;
        // This dialog is dismissed when the stop reply arrives, or earlier by the first video
        // frame.
        loadingDialog = new ProgressDialogMesg(DoorbellPlayRecordActivity.this, getString(R.string.dialog_loading), true);
        loadingDialog.show();
        startTimeLabel.setText(DateUtils.getLocalTimeymdhmc(timeScale * 1000, false));
        // Sending the stop comes last; the device's stop reply (case 18 under 33313) calls
        // startPlayback for the new index.
        stopPlayback();
    }

    // In landscape the control bars slide in and out; in portrait they stay visible
    private void toggleControls() {
        // Fading out keeps the bars visible while the animation runs and sets them to GONE only at
        // its end. Fading in makes them visible first so the animation can be seen. One Animation
        // instance drives both bars.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (controlsVisible) {
                controlsVisible = false;
                Animation animation = AnimationUtils.loadAnimation(this, com.rennero.ipcam.android.R.anim.anim_alpha_1_to_0);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        topControls.setVisibility(View.VISIBLE);
                        bottomControls.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        topControls.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                bottomControls.startAnimation(animation);
                topControls.startAnimation(animation);
            } else {
                controlsVisible = true;
                bottomControls.setVisibility(View.VISIBLE);
                topControls.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(this, com.rennero.ipcam.android.R.anim.anim_alpha_0_to_1);
                animation.setAnimationListener(new Animation.AnimationListener() {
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

                bottomControls.startAnimation(animation);
                topControls.startAnimation(animation);
            }
        } else {
            topControls.setVisibility(View.VISIBLE);
            bottomControls.setVisibility(View.VISIBLE);
        }
    }

    private void onSeekEnd(final int timeScale, final int seekTime) {

    }

    // Requests playback of the current event's recording file
    private void startPlayback() {
        // bEnd is cleared before the online check, so a call while offline also leaves playback no
        // longer marked ended.
        bEnd = false;
        if (!checkDeviceOnline(DoorbellPlayRecordActivity.this, device)) {
            return;
        }
        // The folder part is the event's date text from DateUtils.ConverToString, followed by "/".
        String sTime = DateUtils.ConverToString(new Date(timeScale * 1000));
        sTime = sTime + "/";
        // With no event at index, nothing is sent.
        final IoCmd.SAvEvent cvi = DoorbellEventListActivity.getEventAt(index);
        if (cvi != null) {
            String sFile = cvi.filename;
            // strip the four-character file extension
            sFile = sFile.substring(0, sFile.length() - 4);
            Log.i("aaaa", "playFile:" + sTime + sFile);
            // Action byte 16 is the start request, answered through 33313 case 16 (logged as
            // AVIOCTRL_RECORD_PLAY_START). The folder and base file name are sent as raw bytes.
            byte[] sendData = IoCmd.SMsgIoctrlDoorbellPlayReq.createBuff((byte) 16, sTime.getBytes(), sFile.getBytes());
            CMD_Head cmdHead;
            cmdHead = new CMD_Head(did, 0, 33312, sendData);
            ipCamManager.sendCmd(cmdHead);
            // Turns on reading of playback video for this device so frames reach cameraView.
            ipCamManager.readPlaybackVideo(device.did, true, 0);
        }

    }

    /**
     * Called through PlayRecodeInterface when the playback stream ends.
     */
    @Override
    public void onPlayRecodeEnd() {
        // canSwitchEvent false means this end was caused by a switch's stop; that one call only
        // re-arms the flag. For a real end, playback is marked ended, the device is stopped and
        // the restart controls are shown.
        if (this.canSwitchEvent) {
            bEnd = true;
            stopOnPause = false;
            stopPlayback();
            // Called off the main thread, so the views are updated through runOnUiThread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    statusLabel.setText(R.string.playback_ended);
                    isPlaying = false;
                    landscapeEventBar.setBackgroundResource(R.mipmap.playback_landscape_event_bar_140);
                    Util.setTextViewTopImage(DoorbellPlayRecordActivity.this, statusLabel, R.mipmap.playback_status_label_13e);
                    pauseButton.setVisibility(View.VISIBLE);
                }

            });

        } else {
            canSwitchEvent = true;
        }
    }

    @Override
    public void onShowTimeScale(final long timeScale) {
        // Converts the reported milliseconds to whole seconds for the progress bar. For example,
        // 75000 gives 75 and "01:15". The label reads the value back from the bar, so it shows
        // whatever the bar accepted within its range.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Ignored while progressUpdating is false (during a seek, stop, disconnect or
                // event switch).
                if (progressUpdating) {
                    int pastSeconds1 = (int) timeScale / 1000;
                    progressBar.setProgress(pastSeconds1);
                    int playTime = progressBar.getProgress();
                    playTimeLabel.setText((playTime / 60 < 10 ? "0" + (playTime / 60) : String.valueOf(playTime / 60)) + ":"
                            + (playTime % 60 < 10 ? "0" + (playTime % 60) : String.valueOf(playTime % 60)));
                }
            }

        });

    }


    private void stopPlayback() {
        // During an event switch the flags are left alone, so that switch still swallows the
        // coming end callback and keeps the progress frozen.
        if (!requestingPlayBack) {
            this.progressUpdating = false;
            canSwitchEvent = true;
        }
        if (checkDeviceOnline(DoorbellPlayRecordActivity.this, device)) {
            // Action byte 18 is the stop request, with "0" for both folder and file; it is only
            // sent to a logged-in device, and the reply comes back as 33313 case 18.
            byte[] sendData = IoCmd.SMsgIoctrlDoorbellPlayReq.createBuff((byte) 18, "0".getBytes(), "0".getBytes());
            CMD_Head cmdHead;
            cmdHead = new CMD_Head(did, 0, 33312, sendData);
            ipCamManager.sendCmd(cmdHead);
            ipCamManager.readPlaybackVideo(device.did, true, 0);
        }
        // Whatever the connection state, reading of playback video and audio listening are turned
        // off locally.
        ipCamManager.readPlaybackVideo(device.did, false, 0);
        ipCamManager.listen(device.did, false);
    }


    /**
     * Halts progress and the local video and audio feeds without sending anything to the device.
     */
    private void onDeviceOffline() {
        this.progressUpdating = false;
        ipCamManager.readPlaybackVideo(device.did, false, 0);
        ipCamManager.listen(device.did, false);
    }

    private void onPlayStarted() {
        // The only place progressUpdating becomes true after startup: it is called on a successful
        // start reply.
        this.progressUpdating = true;
    }

    private void onSeekBegin() {
        this.progressUpdating = false;
    }

    /**
     * True except between an event switch and the onPlayRecodeEnd its stop produces; it tells
     * onPlayRecodeEnd whether an end is real.
     */
    private boolean canSwitchEvent = true;
    /**
     * Keeps ProgressTicker looping; exitPage clears it.
     */
    private boolean tickerRunning = true;

    /**
     * Called with the frame size once video is decoded. The first call after a loading dialog is
     * shown dismisses it and reveals the rotate button. Each call unlocks the orientation that
     * onCreate fixed to portrait.
     */
    @Override
    public void onShowVideo(final int width, final int height) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    rotateButton.setVisibility(View.VISIBLE);
                }
            });
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    // Returns true only when the device is logged in; otherwise tells the user why
    public boolean checkDeviceOnline(Context mContext, final deviceBean device) {
        // online values: 2 logged in, 1 connecting, 3 wrong password (a prompt opens), 0
        // disconnected. Any other value, such as the 5 set for too many connections, returns false
        // with no message.
        if (device.online == 2) {
            return true;
        } else if (device.online == 1) {
            IoCmd.showMesg(mContext, mContext.getString(R.string.connstus_connecting));
            return false;
        } else if (device.online == 3) {
            // Returns false at once; confirming the dialog stores the typed password in the shared
            // bean and reconnects, and the result comes back through onConnect and the login
            // reply.
            final DialogInputSomethingMesg passwordDialog = new DialogInputSomethingMesg();
            passwordDialog.showDialog(mContext, mContext.getString(R.string.input_device_password), mContext.getString(R.string.cancel), mContext.getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordDialog.dismissDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordDialog.dismissDialog();
                    String pw = passwordDialog.getInputVal();
                    device.pw = pw;
                    ipCamManager.connect(device.did, device.pw);
                }
            });
            return false;
        } else if (device.online == 0) {
            IoCmd.showMesg(mContext, mContext.getString(R.string.connstus_disconnect));
            return false;
        }
        return false;
    }

    @Override
    public void openGLLongClick(View view, String did) {

    }

    @Override
    public void onDecodFail(String did) {

    }

    @Override
    public void onScaleFinish() {

    }

    @Override
    public void onScale(float scale) {

    }

    @Override
    public void openGLClick(View view, String did) {
        toggleControls();
    }

    @Override
    public void onSnapshot(final Bitmap bitmap) {
        if (bitmap != null) {
            // The file goes into the folder Util picks for this device id and is named deviceName,
            // an underscore, the current epoch milliseconds and ".png", or "noName_" plus the same
            // when the device has no name.
            String filePath = Util.getImagePathByDid(DoorbellPlayRecordActivity.this, did);
            boolean saveSuccess;
            saveSuccess = Util.saveBitmap(bitmap, filePath, (deviceName == null || "".equals(deviceName)) ? "noName_" + new Date().getTime() + ".png" : deviceName + "_" + new Date().getTime() + ".png");
            if (saveSuccess) {
                // Views and the dialog are touched on the UI thread, and the bitmap is recycled
                // there only after saving has finished.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        IoCmd.showMesg(DoorbellPlayRecordActivity.this, getString(R.string.snapshot_success));
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                        // A failed save is reported with the insert_sdcare message.
                        IoCmd.showMesg(DoorbellPlayRecordActivity.this, getString(R.string.insert_sdcare));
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
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    IoCmd.showMesg(DoorbellPlayRecordActivity.this, getString(R.string.snapshot_fail));
                }
            });
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Both orientations' controls share this listener, so several ids map to the same action.
        switch (view.getId()) {
            case R.id.btn_back:
                exitPage();
                break;
            case R.id.rotateButton:
                // Forces landscape; exitPage or the first video frame later hands orientation
                // back.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.pauseButton:
            case R.id.statusLabel:
            case R.id.landscapeEventBar:
                // Restart playback once it has ended
                if (checkDeviceOnline(DoorbellPlayRecordActivity.this, device) && bEnd) {
                    statusLabel.setText(R.string.playback_playing);
                    isPlaying = true;
                    stopOnPause = true;
                    landscapeEventBar.setBackgroundResource(R.mipmap.playback_landscape_event_bar_13d);
                    Util.setTextViewTopImage(DoorbellPlayRecordActivity.this, statusLabel, R.mipmap.playback_status_label_13c);
                    pauseButton.setVisibility(View.GONE);
                    startPlayback();
                    return;
                }
                break;
            // Shows a loading dialog and asks the GL view for a frame; onSnapshot dismisses the
            // dialog whichever way it ends.
            case R.id.backButton:
                if (checkDeviceOnline(DoorbellPlayRecordActivity.this, device)) {
                    loadingDialog = new ProgressDialogMesg(DoorbellPlayRecordActivity.this, getString(R.string.dialog_loading), true);
                    loadingDialog.show();
                    if (cameraView != null) {
                        cameraView.snapShot();
                    }
                }
                break;
            // nextEventButton and prevEventLabel both move forward through the list, and the other
            // pair moves back.
            case R.id.nextEventButton:
            case R.id.prevEventLabel:
                switchEvent(true);
                break;
            case R.id.prevEventButton:
            case R.id.nextEventLabel:
                switchEvent(false);
                break;
            case R.id.muteButton:
                // Only shows or hides the slider; the volume itself changes in the slider's
                // listener.
                if (volumeSeekBar.getVisibility() == View.GONE) {
                    volumeSeekBar.setVisibility(View.VISIBLE);
                } else {
                    volumeSeekBar.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCmdIn(P2p_Action_Response action) {
        // Runs on a library thread; the reply is handed to messageHandler with its first
        // ioCtrlType as what, so replies are handled one at a time on the main thread in arrival
        // order.
        if (action != null) {
            Ret_Cmd ret_cmd = action.ret_CmdIn;
            byte[] data = ret_cmd.data;
            int[] ioCtrlType = ret_cmd.ioCtrlType;
            String did = action.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", data);
            Message message = messageHandler.obtainMessage();
            message.what = ioCtrlType[0];
            message.setData(bundle);
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response action) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While the page is in the background no layout work is done.
        if (paused) {
            return;
        }
        // Pause button visibility, progress range, progress and current time are captured before
        // the relayout and written back at the end.
        int pauseVisibility = pauseButton.getVisibility();
        int max = progressBar.getMax();
        int progress = progressBar.getProgress();
        String playTime = currentTimeLabel.getText().toString();
        this.orientation = getResources().getConfiguration().orientation;
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(localDisplayMetrics);
        int widthPixels = localDisplayMetrics.widthPixels;
        int heightPixels = localDisplayMetrics.heightPixels;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.fullscreenButton.setImageResource(R.mipmap.playback_fullscreen_button_161);
            this.portraitBar.setVisibility(View.GONE);
            this.landscapeEventBar.setVisibility(View.VISIBLE);
            this.nextEventLabel.setVisibility(View.VISIBLE);
            this.prevEventLabel.setVisibility(View.VISIBLE);
            this.bottomControls.setBackgroundColor(getResources().getColor(R.color.playback_bar_bg_landscape));
            this.landscapeTopBar.setBackgroundColor(getResources().getColor(R.color.playback_bar_bg_landscape));
            this.liveLabel.setVisibility(View.GONE);
            this.bottomBar.setVisibility(View.GONE);
            this.startTimeLabel.setTextColor(getResources().getColor(R.color.live_text_normal));
            this.rotateButton.setVisibility(View.GONE);
            this.backButton.setVisibility(View.GONE);
            // 16:9 width for the screen height, never narrower than the screen
            if (cameraView != null) {
                // Integer math: a 1080-pixel height gives 1080 / 9 * 16 = 1920; on a screen 2340
                // pixels wide the width is raised to 2340.
                int correctLocalWidth = heightPixels / 9 * 16;
                if (correctLocalWidth < widthPixels) {
                    correctLocalWidth = widthPixels;
                }
                cameraView.setAutoSize(correctLocalWidth, heightPixels, true);
            }
            setFullScreen(true);
            this.orientation = Configuration.ORIENTATION_LANDSCAPE;
            topControls.setVisibility(View.GONE);
            bottomControls.setVisibility(View.GONE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.fullscreenButton.setImageResource(R.mipmap.back);
            this.landscapeTopBar.setBackgroundColor(getResources().getColor(R.color.playback_bar_bg_portrait));
            this.bottomControls.setBackgroundColor(getResources().getColor(R.color.playback_bar_bg_portrait));
            this.portraitBar.setVisibility(View.VISIBLE);
            this.landscapeEventBar.setVisibility(View.GONE);
            this.nextEventLabel.setVisibility(View.GONE);
            this.prevEventLabel.setVisibility(View.GONE);
            this.rotateButton.setVisibility(View.VISIBLE);
            this.backButton.setVisibility(View.VISIBLE);
            this.liveLabel.setVisibility(View.VISIBLE);
            this.startTimeLabel.setTextColor(getResources().getColor(R.color.playback_time_text_portrait));
            if (cameraView != null) {
                // Portrait uses a 16:9 box across the screen width; 1080 pixels gives 1080 * 9 /
                // 16 = 607.
                cameraView.setAutoSize(widthPixels, widthPixels * 9 / 16, true);
            }
            setFullScreen(false);
            this.orientation = Configuration.ORIENTATION_PORTRAIT;
            topControls.setVisibility(View.VISIBLE);
            bottomControls.setVisibility(View.VISIBLE);
        }

        // The gesture binder is pointed at the resized view again so pinch zoom uses the new size.
        if (binder != null) {
            if (cameraView != null && gestureContainer != null) {
                binder.changeTargetView(DoorbellPlayRecordActivity.this, gestureContainer, cameraView);
            }
        }

        // Any zoom is dropped on rotation, so the zoom label is hidden.
        this.zoomScale = 1.0f;
        this.zoomLabel.setVisibility(View.GONE);
        pauseButton.setVisibility(pauseVisibility);
        currentTimeLabel.setText(playTime);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        // Formats the bar's maximum in seconds as mm:ss; for example 125 gives "02:05".
        totalTimeLabel.setText(max / 60 < 10 ? "0" + (max / 60) + ":" + (max % 60 < 10 ? "0" + (max % 60) : max % 60) : max / 60 + ":"
                + (max % 60 < 10 ? "0" + (max % 60) : max % 60));
    }

    @Override
    public void onConnect(P2p_Action_Response action) {
        // ret_Connect becomes the message's what, and handleMessage reads it as a connection
        // status (0, 1, 2 or 3).
        if (action != null) {
            String did = action.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            Message message = messageHandler.obtainMessage();
            message.what = action.ret_Connect;
            message.setData(bundle);
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onLanSearch(ArrayList hosts) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_play_record);
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(localDisplayMetrics);
        final int wWidth = localDisplayMetrics.widthPixels;
        am = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Puts audio in normal mode for playback sound.
        am.setMode(AudioManager.MODE_NORMAL);
        ipCamManager = IpCamManager.getInstance();
        if (ipCamManager == null) {
            IoCmd.showMesg(DoorbellPlayRecordActivity.this, getString(R.string.init_fail));
            return;
        }
        // Fixed to portrait until onShowVideo reports the first frame.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Bundle bundle = getIntent().getExtras();
        did = bundle.getString("did");
        device = HostFragment.getHost(did);
        // Without a known device bean the page closes, since every later step reads it.
        if (this.device == null) {
            finish();
            return;
        }
        Base_P2P_Api p2pApi = ipCamManager.getP2pApi(did);
        if (p2pApi != null) {
            p2pApi.setVideoWidthAndHeight(1920, 1080);
        }
        deviceName = device.name;
        // index, timescale and eventtype come from the intent that opened the page.
        index = bundle.getInt("index");
        this.timeScale = bundle.getLong("timescale");
        this.typeCode = bundle.getInt("eventtype");
        // Dismissed by the first decoded frame, by a failed start reply, or by a stop reply during
        // a switch.
        loadingDialog = new ProgressDialogMesg(DoorbellPlayRecordActivity.this, getString(R.string.dialog_loading), false);
        loadingDialog.show();
        initViews();
        // The initial view size is a 16:9 box across the screen width, the same as the portrait
        // case in onConfigurationChanged.
        cameraView.setAutoSize(wWidth, wWidth * 9 / 16, false);
        cameraView.setScaleX(1.00001f);
        // Pinch zoom acts on cameraView inside gestureContainer; the listener below reports scale,
        // taps and other touches.
        binder = GestureViewBinder.bind(DoorbellPlayRecordActivity.this, gestureContainer, cameraView);
        binder.setFullGroup(true);
        binder.setOnScaleListener(new GestureViewBinder.OnScaleListener() {
            @Override
            public void onScale(float scale) {
                Log.i("gestureViewBinder", "scale = " + scale);
                zoomScale = scale;
                // Hide the zoom label a second after returning to 1x
                if (zoomScale == 1.0f) {
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (zoomScale == 1.0f) {
                                zoomLabel.setVisibility(View.GONE);
                            }

                        }
                    }, 1000);
                }
                // Shows the scale with one decimal, for example 1.5 as "1.5X"; scales below 1
                // leave the label as it was.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (zoomScale >= 1) {
                            zoomLabel.setVisibility(View.VISIBLE);

                            zoomLabel.setText(String.format("%.1f", zoomScale) + "X");
                        }

                    }
                });

            }

            @Override
            public void onSingleTapUp() {
                toggleControls();
            }

            @Override
            public void onOtherEvent(MotionEvent event) {
                Log.i("gestureViewBinder", "motionEvent = " + event);
                mGestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes this page from the device's playback callbacks; a failed onCreate may leave did
        // null, hence the check.
        if (ipCamManager != null && did != null)
            ipCamManager.setPlayRecodeInterface(did, null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exitPage. In landscape the key is consumed so the activity stays open
        // after rotating back; in portrait the default handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // No stop is sent when exitPage already stopped or when playback has already ended.
        if (!this.finishing && stopOnPause) {
            stopPlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes over the library's connection and command callbacks each time the page comes to
        // the front.
        ipCamManager.setIpCamInterFace(this);
        if (this.paused) {
            this.paused = false;
            // Coming back from the background, a device that is not logged in gets reconnected
            // with the stored password.
            if (!this.checkDeviceOnline(DoorbellPlayRecordActivity.this, device)) {
                ipCamManager.connect(did, device.pw);
            }
        }
        // Runs on every resume, including the first; if the device is not yet logged in nothing is
        // sent, and the login reply (type 16) starts playback instead.
        startPlayback();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touching the progress bar freezes updates so the thumb is not moved under the user's
        // finger.
        if (checkDeviceOnline(DoorbellPlayRecordActivity.this, device)) {
            if (seekBar.getId() == R.id.progressBar) {
                onSeekBegin();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (checkDeviceOnline(DoorbellPlayRecordActivity.this, device)) {
            if (seekBar.getId() == R.id.progressBar) {
                onSeekEnd(0, seekBar.getProgress());
            }
        }
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A single tap on the video shows or hides the controls.
        toggleControls();
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onVideo(P2p_Action_Response action) {

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch goes to the gesture detector and is consumed here.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Advances the progress bar by one second every second while playback is running.
     */
    private class ProgressTicker extends Thread {
        @Override
        public void run() {
            // Checks the flags once a second and sends a tick only while progress is updating and
            // playback is running.
            while (tickerRunning) {
                if (progressUpdating) {
                    if (isPlaying) {
                        // Message 0 is handled by progressHandler on the thread it was created on.
                        progressHandler.sendMessage(progressHandler.obtainMessage(0));
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Gates both ProgressTicker's ticks and onShowTimeScale. onPlayStarted sets it; stops, seeks,
     * disconnects and event switches clear it.
     */
    private boolean progressUpdating = true;
    private ProgressTicker progressTicker = new ProgressTicker();
    /**
     * Created without a looper argument, so it binds to the thread that builds the activity.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 0) {
                // Adds one second per tick and reformats the label; for example 59 becomes 60,
                // shown as "01:00".
                progressBar.setProgress(progressBar.getProgress() + 1);
                int playTime = progressBar.getProgress();
                playTimeLabel.setText((playTime / 60 < 10 ? "0" + (playTime / 60) : String.valueOf(playTime / 60)) + ":"
                        + (playTime % 60 < 10 ? "0" + (playTime % 60) : String.valueOf(playTime % 60)));
            }
        }
    };
    private boolean flagG0 = false;

}

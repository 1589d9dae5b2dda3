/*
 * Plays one local video from an album in a VideoView and lets the user step to the previous or
 * next clip, seek, pause, change the music-stream volume, share the file and switch between
 * portrait and full-screen landscape layouts. When the intent's "way" is "recode", the list comes
 * from scanning the device's video folder for .mp4 files sorted newest first, and the start clip
 * is the one whose path was saved in shared preferences. Otherwise the clip is looked up by index
 * in AlbumVideoFragment's list. A main-thread Handler repeatedly posts SHOW_PROGRESS to refresh
 * the seek bar and time labels while playback runs and no drag is in progress. Views are bound
 * only after a clip has been found, so lifecycle and layout code checks video_view for null first.
 */
package com.rennero.ipcam.android.device.album;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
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
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.adapters_new.VerticalSeekBar;
import com.rennero.ipcam.android.beans_new.AlbumBean;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.ScreenUtils;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.mains.fragment.AlbumVideoFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click listener for every button and text control wired in bindElement, and onClick
 * dispatches on the view id.
 */
public class VideoPalyActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout rl_play_control,video_view_bg;
    private ImageButton ibtn_left, ibtn_right;
    private RelativeLayout rl_title, rl_menu;
    private TextView tv_play_pre_land, tv_play_next_land;
    private ImageView iv_live_full, iv_play_pause_land, iv_play_pause, iv_play_pre, iv_play_next;
    private VideoView video_view;
    private SeekBar seekbar_playback;
    private TextView tv_current_progress, tv_all_time;
    private TextView tv_recode_time_val, tv_line;
    private TextView tv_sound_switch;
    private VerticalSeekBar vseekbar_control_sound;
    private Uri mUri;
    /**
     * Start time passed in the intent for "recode" playback, in milliseconds; it is divided by
     * 1000 to build the preference key.
     */
    private long stimeday;

    /**
     * True while the user drags the playback seek bar; progress ticks neither move the bar nor
     * reschedule themselves while it is set.
     */
    private boolean mDragging;
    /**
     * The only message the Handler handles; each handled tick schedules the next one while
     * playback runs.
     */
    private static final int SHOW_PROGRESS = 2;

    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private AudioManager mAudioManager = null;

    private ProgressDialogMesg progress_dialog = null;
    /**
     * Length of the current clip in milliseconds, read in onPrepared.
     */
    private long duration = 0;

    /**
     * Playback position in milliseconds saved in onPause and restored in onResume; it stays at the
     * last non-zero value.
     */
    private int mLastPosition = 0;
    /**
     * Set in onPause and cleared in onResume, so onResume restarts playback only after a real
     * pause, and onConfigurationChanged ignores changes that arrive while the activity is in the
     * background.
     */
    private boolean isbackground = false;

    int screenWidth = 0, screenHeight = 0;
    /**
     * Last orientation applied to the layout; it picks the white or dark icon variants and decides
     * whether tapping the video fades the menus.
     */
    private int now_orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Whether the title and menu bars are meant to be shown in landscape; showOrHideMenu flips it
     * on each tap.
     */
    private boolean flg_show_menu_title = true;

    private AlbumBean albumBean;
    /**
     * Either "recode" for folder-scanned clips or anything else for clips from AlbumVideoFragment;
     * it also decides which list the previous and next buttons walk.
     */
    private String way, DID;

    /**
     * Index of the current clip in whichever list "way" selects; previous and next clamp it to
     * that list's bounds.
     */
    private int postion;
    /**
     * Filled and sorted by getVideos, newest first, and used only in "recode" mode.
     */
    private List<AlbumBean> albumBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_paly);

        // Keeps the display on for as long as this activity is visible, so the screen doesn't time
        // out while a clip plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Shown until the first clip is prepared or fails, or until onCreate finds nothing to
        // play.
        progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
        progress_dialog.show();

        way = getIntent().getStringExtra("way");
        // Compared with "way" as the receiver, so the extra must be present.
        if (way.equals("recode") ) {
            DID = getIntent().getStringExtra("_did");
            stimeday = getIntent().getLongExtra("stimeday", 0);
            // The key is the device id and the start time in seconds joined by "_"; for example a
            // stimeday of 1234567000 gives "<DID>_1234567".
            String key = DID + "_" + stimeday /1000;
            String path = Util.getSharedPre(this,key);
            // Called for its side effect of filling albumBeanList; the path matched below is
            // looked up in that list.
            getVideos(Util.getVideoPathByDid(this,DID));

            if (albumBeanList!=null && albumBeanList.size()>0 ){
                for (int i=0;i<albumBeanList.size();i++){
                    // Matches on the full file path. If no entry matches, albumBean stays null and
                    // the activity shows the "no video" message.
                    if (albumBeanList.get(i).getPath().equals(path) ){
                        postion = i;
                        albumBean = albumBeanList.get(postion);
                        break;
                    }
                }
            }
        } else {
            // Defaults to index 0 when the extra is missing.
            postion = getIntent().getIntExtra("postion", 0);
            albumBean = AlbumVideoFragment.getAlbumBean(postion);
        }

        // Returning here skips bindElement, so no views are bound and the activity stays open with
        // nothing to play.
        if (albumBean == null) {
            if (progress_dialog != null) {
                progress_dialog.dismiss();
                progress_dialog = null;
            }
            IoCmd.showMesg(this, getString(R.string.vide_play_no_video));
            return;
        }
        bindElement();
    }

    private void bindElement() {

        // 1. 找到根布局
        video_view_bg = findViewById(R.id.video_view_bg);

        // 2. 给根布局设置 insets 监听器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Only on API 35 and later, the root layout gets a top margin equal to the status bar
            // inset and a bottom margin equal to the navigation bar inset. The insets are then
            // consumed, so child views don't apply them a second time.
            ViewCompat.setOnApplyWindowInsetsListener(video_view_bg, (v, insets) -> {
                // 获取系统栏的高度（状态栏和导航栏）
                Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

                // 动态设置根布局的外边距

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
                params.topMargin = statusBarInsets.top;
                params.bottomMargin = navigationBars.bottom;
                v.setLayoutParams(params);

                // 消费系统窗口 insets
                return insets.consumeSystemWindowInsets();
            });
        }

        // Captured before any layout change so that icon choices made during setup match the
        // current screen.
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

        iv_live_full = (ImageView) findViewById(R.id.iv_live_full);
        iv_live_full.setOnClickListener(this);

        ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
        ibtn_right = (ImageButton) findViewById(R.id.ibtn_right);

        video_view = (VideoView) findViewById(R.id.video_view);
        tv_line = (TextView) findViewById(R.id.tv_line);
        tv_current_progress = (TextView) findViewById(R.id.tv_current_progress);
        tv_all_time = (TextView) findViewById(R.id.tv_all_time);

        iv_play_pre = (ImageView) findViewById(R.id.iv_play_pre);
        iv_play_next = (ImageView) findViewById(R.id.iv_play_next);
        iv_play_pause = (ImageView) findViewById(R.id.iv_play_pause);

        seekbar_playback = (SeekBar) findViewById(R.id.seekbar_playback);
        tv_recode_time_val = (TextView) findViewById(R.id.tv_recode_time_val);
        seekbar_playback.setOnSeekBarChangeListener(mSeekListener);

        iv_play_pre.setOnClickListener(this);
        iv_play_next.setOnClickListener(this);
        iv_play_pause.setOnClickListener(this);
        ibtn_left.setOnClickListener(this);
        ibtn_right.setOnClickListener(this);

        // Toggles the bars on each ACTION_DOWN. Returning false leaves the touch to the
        // VideoView's own handling.
        video_view.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                showOrHideMenu();
            }
            return false;
        });

        tv_sound_switch = (TextView) findViewById(R.id.tv_sound_switch);
        tv_sound_switch.setOnClickListener(this);
        vseekbar_control_sound = (VerticalSeekBar) findViewById(R.id.vseekbar_control_sound);

        // The volume bar works in the music stream's own steps, from 0 to the stream maximum.
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        vseekbar_control_sound.setMax(maxVolume);
        vseekbar_control_sound.setProgress(currentVolume);

        // Attached after the initial setProgress, so syncing the bar to the current volume doesn't
        // write the volume back. Any later change, including one made in code, sets the stream
        // volume.
        vseekbar_control_sound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (progress == 0) {
                    Util.setTextViewTopImage(VideoPalyActivity.this, tv_sound_switch, R.mipmap.play_recode_sound_min);
                } else {
                    Util.setTextViewTopImage(VideoPalyActivity.this, tv_sound_switch, R.mipmap.play_recode_sound);
                }

                if (null != mAudioManager) {
                    // FLAG_SHOW_UI also brings up the system volume panel each time the bar moves.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Starts loading and playing the clip; the loading dialog stays up until onPrepared or
        // onError.
        initVideoView(albumBean);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on every resume because configuration changes that arrive while in the
        // background are skipped.
        int orientation = getResources().getConfiguration().orientation;
        updateUIByOrientation(orientation);

        // Resumes from the saved position after a pause. A saved position of 0 means playback
        // restarts from wherever the VideoView now is.
        if (isbackground) {
            if (video_view != null) {
                if (mLastPosition > 0) {
                    video_view.seekTo(mLastPosition);
                }
                video_view.start();
                if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    iv_play_pause_land.setImageResource(R.mipmap.live_album_video_play_white);
                } else {
                    iv_play_pause_land.setImageResource(R.mipmap.live_album_video_play);
                }
                iv_play_pause.setImageResource(R.mipmap.live_record_play);
                iv_play_pause.setVisibility(View.GONE);
                // The tick chain stops when paused, so it must be restarted here.
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
            }
            isbackground = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before the position is read, so a configuration change arriving after this point is
        // ignored.
        isbackground = true;
        // A 0 position, such as one read after the view reset, doesn't overwrite a real saved
        // position.
        if (video_view != null && video_view.getCurrentPosition() > 0) {
            mLastPosition = video_view.getCurrentPosition();
        }
        if (video_view != null && video_view.isPlaying()) {
            video_view.pause();
        }
        // Stops pending ticks so the Handler doesn't poll a paused view in the background.
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the clip's time, points the VideoView at its path and starts it, then installs the
     * prepare, completion and error listeners that update the controls. It is called again for
     * each previous or next clip, which replaces the listeners.
     */
    private void initVideoView(AlbumBean albumBean) {
        if (albumBean != null) {
            // Values with at most 10 digits are treated as seconds and multiplied by 1000, and
            // longer values are passed as milliseconds. Clips from getVideos always take the
            // seconds branch because it keeps only names of 10 digits or fewer.
            if (Long.toString(albumBean.getTime()).length() < 11) {
                tv_recode_time_val.setText(DateUtils.getLocalTime1(albumBean.getTime() * 1000, false));
            } else {
                tv_recode_time_val.setText(DateUtils.getLocalTime2(albumBean.getTime(), false));
            }

            mUri = Uri.parse(albumBean.getPath());
            // start() is called before preparation finishes; VideoView begins playback once the
            // media is prepared.
            video_view.setVideoURI(mUri);
            video_view.start();
            // The seek bar uses a fixed 0..1000 scale, so each step is a thousandth of the clip
            // whatever its length.
            seekbar_playback.setMax(1000);

            video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The dialog is set to null after the first prepare, so only the first clip
                    // unlocks rotation here.
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Releases the orientation to follow the user's rotation setting
                                // one second after the first clip is ready.
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                            }
                        }, 1000);
                    }
                    // Duration is known only once the media is prepared, so the total-time label
                    // is set here.
                    duration = video_view.getDuration();
                    tv_all_time.setText(stringForTime(duration));

                    int currentPosition = video_view.getCurrentPosition();
                    tv_current_progress.setText(stringForTime(currentPosition));
                    seekbar_playback.setProgress(0);
                    // Starts the progress tick chain for the newly prepared clip.
                    mHandler.sendEmptyMessage(SHOW_PROGRESS);

                    if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        iv_play_pause_land.setImageResource(R.mipmap.live_album_video_play_white);
                    } else {
                        iv_play_pause_land.setImageResource(R.mipmap.live_album_video_play);
                    }
                    iv_play_pause.setImageResource(R.mipmap.live_record_play);
                    iv_play_pause.setVisibility(View.GONE);
                }
            });

            // At the end of a clip, shows the paused icons and the large overlay button, and pins
            // the seek bar to its end. Playback doesn't advance to the next clip.
            video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        iv_play_pause_land.setImageResource(R.mipmap.live_album_video_pause_white);
                    } else {
                        iv_play_pause_land.setImageResource(R.mipmap.live_album_video_pause);
                    }
                    iv_play_pause.setVisibility(View.VISIBLE);
                    iv_play_pause.setImageResource(R.mipmap.live_record_pause);
                    // 1000 is the maximum set in initVideoView, so the bar shows the full length
                    // even if the last tick landed short of it.
                    seekbar_playback.setProgress(1000);
                }
            });

            // Only clears the loading dialog; the controls are left as they were.
            video_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // Returning false leaves the error unhandled here, so VideoView's own error
                    // handling runs after this.
                    return false;
                }
            });
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and drops the hour field when it is
     * zero. For example, 3725000 ms is 3725 s and gives "1:02:05", while 65000 ms gives "01:05".
     * Fractions of a second are truncated.
     */
    private String stringForTime(long timeMs) {
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        // The builder is new on every call, so it is already empty at this point.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * In landscape with a navigation bar, toggles the immersive bar mode first, then stores the
     * display's pixel width and height in screenWidth and screenHeight, which
     * updateUIByOrientation logs.
     */
    private void getScreenWH() {
        int navBarHeight = 0;
        if (now_orientation == Configuration.ORIENTATION_LANDSCAPE && Util.hasNavBar(this)) {
            Util.toggleHideyBar(this);
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        // navBarHeight stays 0, so screenWidth is the plain display width.
        screenWidth = dm.widthPixels + navBarHeight;
        screenHeight = dm.heightPixels;
    }

    /**
     * Hides the navigation bar when true and shows it when false.
     */
    private void fullScreen(boolean enable) {
        if (enable) {
            //隐藏导航栏
            ScreenUtils.hideNavigationBar(getWindow());
        } else {
            //显示导航栏
            ScreenUtils.showNavigationBar(getWindow());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skipped while paused; onResume applies the current orientation instead.
        if (isbackground) {
            return;
        }

        updateUIByOrientation(newConfig.orientation);
    }

    /**
     * Records the orientation, then restyles every control for it. Landscape gets a black,
     * full-screen look with white icons and text and no share button or time label; portrait gets
     * a white look with dark text, the full-screen button and the time label.
     */
    private void updateUIByOrientation(int orientation){
        now_orientation = orientation;
        // views are not bound when no video was found in onCreate
        if (video_view == null) {
            return;
        }
        Log.i("onConfigurationChanged", "screenWidth = " + screenWidth + "----screenHeight = " + screenHeight);
        // Full-screen mode with the title pinned to the top edge and the menu on its own
        // background image.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            fullScreen(true);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) rl_title.getLayoutParams();
            params2.topMargin = 0;
            video_view_bg.setBackground( getResources().getDrawable(R.color.black));
            rl_title.setLayoutParams(params2);
            rl_title.setVisibility(View.VISIBLE);

            tv_recode_time_val.setVisibility(View.GONE);
            ibtn_right.setVisibility(View.GONE);

            rl_menu.setVisibility(View.VISIBLE);
            rl_menu.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(0));
            rl_menu.setBackgroundResource(R.mipmap.real_live_btn_bg);
            rl_play_control.setVisibility(View.GONE);
            iv_play_pause_land.setVisibility(View.VISIBLE);
            iv_play_pause_land.setImageResource(video_view.isPlaying() ? R.mipmap.live_album_video_play_white : R.mipmap.live_album_video_pause_white);
            tv_play_pre_land.setVisibility(View.GONE);
            tv_play_next_land.setVisibility(View.GONE);
            iv_play_pre.setImageResource(R.drawable.btn_live_video_pre_white);
            iv_play_next.setImageResource(R.drawable.btn_live_video_next_white);
            tv_line.setTextColor(getResources().getColor(R.color.white));
            tv_current_progress.setTextColor(getResources().getColor(R.color.white));
            tv_all_time.setTextColor(getResources().getColor(R.color.white));
            tv_recode_time_val.setTextColor(getResources().getColor(R.color.white));
            // Wrap-content width with full height, centered, lets the video fill the screen height
            // with bars at the sides.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            video_view.setLayoutParams(params);
            ibtn_left.setImageResource(R.mipmap.album_video_back);
            iv_live_full.setVisibility(View.GONE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            fullScreen(false);
            video_view_bg.setBackground( getResources().getDrawable(R.color.white));
            tv_line.setTextColor(getResources().getColor(R.color.color_text_64));
            tv_current_progress.setTextColor(getResources().getColor(R.color.color_text_64));
            tv_all_time.setTextColor(getResources().getColor(R.color.color_text_64));

            tv_recode_time_val.setTextColor(getResources().getColor(R.color.color_text_64));
            rl_title.setVisibility(View.VISIBLE);
            tv_recode_time_val.setVisibility(View.VISIBLE);
            ibtn_right.setVisibility(View.VISIBLE);

            rl_menu.setVisibility(View.VISIBLE);
            rl_menu.setPadding(dpToPx(5), dpToPx(10), dpToPx(5), dpToPx(35));
            rl_menu.setBackgroundResource(0);
            rl_play_control.setVisibility(View.GONE);
            iv_play_pause_land.setVisibility(View.VISIBLE);
            iv_play_pause_land.setImageResource(video_view.isPlaying() ? R.mipmap.live_album_video_play : R.mipmap.live_album_video_pause);
            tv_play_pre_land.setVisibility(View.GONE);
            tv_play_next_land.setVisibility(View.GONE);
            iv_play_pre.setImageResource(R.drawable.btn_live_video_pre);
            iv_play_next.setImageResource(R.drawable.btn_live_video_next);
            // Full width with wrap-content height, centered, sizes the video to the screen width.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            video_view.setLayoutParams(params);
            ibtn_left.setImageResource(R.mipmap.ibtn_back_title);
            iv_live_full.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Truncates toward zero; for example, 5 dp at a density of 2.75 is 13.75 and gives 13 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Reads the platform's status_bar_height dimension and returns 0 when the resource isn't
     * found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * In landscape, each call fades the title and menu bars out or back in, alternating according
     * to flg_show_menu_title. In portrait, both bars are simply kept visible.
     */
    private void showOrHideMenu() {
        if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The flag flips as soon as the fade starts, so a second tap during a fade-out starts
            // the fade-in.
            if (flg_show_menu_title) {
                flg_show_menu_title = false;
                Animation animation_int = AnimationUtils.loadAnimation(VideoPalyActivity.this, R.anim.anim_alpha_1_to_0);
                animation_int.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        rl_menu.setVisibility(View.VISIBLE);
                        rl_title.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The bars are hidden only when the fade-out ends, because a view faded to
                        // transparent would still take touches.
                        rl_menu.setVisibility(View.GONE);
                        rl_title.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                rl_title.startAnimation(animation_int);
                rl_menu.startAnimation(animation_int);
            } else {
                flg_show_menu_title = true;
                // Made visible before the fade-in starts so the animation has something to draw.
                rl_title.setVisibility(View.VISIBLE);
                rl_menu.setVisibility(View.VISIBLE);
                Animation animation_out = AnimationUtils.loadAnimation(VideoPalyActivity.this, R.anim.anim_alpha_0_to_1);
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
                rl_menu.startAnimation(animation_out);
            }
        } else {
            // Also restores the bars if they were hidden in landscape before a rotation.
            rl_menu.setVisibility(View.VISIBLE);
            rl_title.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Next and previous clips, play/pause and back each have a landscape and a portrait
        // control that share one case.
        switch (v.getId()) {
            case R.id.ibtn_left:
                // In landscape, back forces portrait instead of closing, then hands rotation back
                // to the sensor one second later so the device can turn again.
                if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }, 1000);
                } else {
                    finish();
                }
                break;
            // Pauses first so playback doesn't continue behind the share screen, then shares the
            // current clip's file path.
            case R.id.ibtn_right:
                if (video_view.isPlaying()) {
                    video_view.pause();
                    iv_play_pause_land.setImageResource(R.mipmap.live_album_video_pause);
                    iv_play_pause.setVisibility(View.VISIBLE);
                    iv_play_pause.setImageResource(R.mipmap.live_record_pause);
                }
                if (albumBean != null) {
                    ShareUtil.shareVideo(this, albumBean.getPath());
                }
                break;
            case R.id.iv_live_full:
                // Toggles between forced landscape and portrait. A forced landscape stays locked;
                // returning to portrait unlocks rotation to the sensor two seconds later.
                if (now_orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }, 2000);
                }
                break;
            case R.id.tv_play_next_land:
            case R.id.iv_play_next:
                // Increments first and rolls back on overflow. For example, with 5 clips and
                // postion 4, postion becomes 5, is clamped to 4, and the "last one" message is
                // shown. Because the "recode" list is sorted newest first, next moves to an older
                // clip.
                postion++;
                if (way.equals("recode")) {
                    if (postion >= albumBeanList.size()) {
                        postion = albumBeanList.size() - 1;
                        IoCmd.showMesg(this,getString(R.string.video_play_lase_on));
                        return;
                    }

                    albumBean = albumBeanList.get(postion);
                    if (albumBean == null ) {
                        IoCmd.showMesg(this, getString(R.string.vide_play_no_video));
                        return;
                    }

                    iv_play_pause.setImageResource(R.mipmap.live_record_pause);
                    initVideoView(albumBean);
                }else {
                    // In the other mode, the bound is the size of AlbumVideoFragment's shared
                    // list, and the clip comes from AlbumVideoFragment.getAlbumBean.
                    if (postion >= AlbumVideoFragment.list.size()) {
                        postion = AlbumVideoFragment.list.size() - 1;
                        IoCmd.showMesg(this,getString(R.string.video_play_lase_on));
                        return;
                    }
                    AlbumBean albumBean1 = AlbumVideoFragment.getAlbumBean(postion);
                    if (albumBean1 == null) {
                        IoCmd.showMesg(this, getString(R.string.vide_play_no_video));
                        return;
                    }
                    this.albumBean = albumBean1;

                    iv_play_pause.setImageResource(R.mipmap.live_record_pause);
                    if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        iv_play_pause_land.setImageResource(R.mipmap.live_album_video_pause_white);
                    } else {
                        iv_play_pause_land.setImageResource(R.mipmap.live_album_video_pause);
                    }
                    initVideoView(albumBean);
                }
                break;
            case R.id.iv_play_pause_land:
            case R.id.iv_play_pause:
                // Toggles on the VideoView's actual playing state rather than on a flag, and keeps
                // the overlay button and both icon variants in step.
                if (video_view.isPlaying()) {
                    video_view.pause();
                    iv_play_pause.setVisibility(View.VISIBLE);
                    iv_play_pause.setImageResource(R.mipmap.live_record_pause);
                    if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        iv_play_pause_land.setImageResource(R.mipmap.live_album_video_pause_white);
                    } else {
                        iv_play_pause_land.setImageResource(R.mipmap.live_album_video_pause);
                    }
                } else {
                    video_view.start();
                    iv_play_pause.setVisibility(View.GONE);
                    iv_play_pause.setImageResource(R.mipmap.live_record_play);
                    if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        iv_play_pause_land.setImageResource(R.mipmap.live_album_video_play_white);
                    } else {
                        iv_play_pause_land.setImageResource(R.mipmap.live_album_video_play);
                    }
                }
                // Sent in both branches. When paused, the tick refreshes nothing and doesn't
                // reschedule, so the chain stays stopped.
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
                break;
            case R.id.tv_play_pre_land:
            case R.id.iv_play_pre:
                // Decrements first and clamps at 0; for example, at postion 0 it becomes -1, is
                // reset to 0, and the "first one" message is shown.
                postion--;
                if (postion < 0) {
                    postion = 0;
                    IoCmd.showMesg(this,getString(R.string.is_first_one));
                    return;
                }

                if (way.equals("recode")) {
                    // postion is already known to be at least 0 and below the previous value, so
                    // it is inside the list.
                    albumBean = albumBeanList.get(postion);
                    if (albumBean == null ) {
                        IoCmd.showMesg(this, getString(R.string.vide_play_no_video));
                        return;
                    }

                    iv_play_pause.setImageResource(R.mipmap.live_record_pause);
                    initVideoView(albumBean);
                }else {
                    AlbumBean albumBeanpre = AlbumVideoFragment.getAlbumBean(postion);
                    if (albumBeanpre == null) {
                        IoCmd.showMesg(this, getString(R.string.vide_play_no_video));
                        return;
                    }
                    this.albumBean = albumBeanpre;

                    iv_play_pause.setImageResource(R.mipmap.live_record_pause);
                    if (now_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        iv_play_pause_land.setImageResource(R.mipmap.live_album_video_pause_white);
                    } else {
                        iv_play_pause_land.setImageResource(R.mipmap.live_album_video_pause);
                    }
                    initVideoView(albumBean);
                }
                break;
            case R.id.tv_sound_switch:
                // Shows or hides the vertical volume bar.
                if (vseekbar_control_sound.getVisibility() == View.GONE) {
                    vseekbar_control_sound.setVisibility(View.VISIBLE);
                } else {
                    vseekbar_control_sound.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drags on the playback bar seek the VideoView live. The drag flag and the removal of pending
     * ticks keep the timer from moving the thumb under the finger.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
            mDragging = true;
            // Removes the SHOW_PROGRESS just sent along with any pending tick, so no tick runs
            // during the drag.
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                return;
            }
            long duration = video_view.getDuration();
            // Maps the 0..1000 bar to milliseconds; for example, progress 250 on a 120000 ms clip
            // seeks to 30000 ms. The multiplication is done in long arithmetic.
            long newposition = ((duration * progress) / 1000L);
            video_view.seekTo((int) newposition);
            if (tv_current_progress != null)
                tv_current_progress.setText(stringForTime((int) newposition));
        }

        // Clears the flag before setProgress, which returns early while dragging, then restarts
        // the tick chain.
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            setProgress();
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    /**
     * Bound to the main looper, so UI updates in the ticks run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int pos;
            if (!mDragging && video_view.isPlaying()) {
                pos = setProgress();
                msg = obtainMessage(SHOW_PROGRESS);
                // The delay lines ticks up with whole seconds of playback; for example, at 2350 ms
                // the next tick comes 650 ms later, near 3000 ms.
                sendMessageDelayed(msg, 1000 - (pos % 1000));
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Copies the VideoView's position onto the 0..1000 bar and into the labels, and returns the
     * position in milliseconds. It returns 0 without doing anything while dragging or before views
     * are bound.
     */
    private int setProgress() {
        if (video_view == null || mDragging) {
            return 0;
        }

        int position = video_view.getCurrentPosition();
        int duration = video_view.getDuration();
        if (seekbar_playback != null) {
            if (duration > 0) {
                // For example, position 30000 of 120000 ms gives 250. A duration of 0 or less
                // leaves the bar alone, which avoids dividing by zero.
                long pos = 1000L * position / duration;
                seekbar_playback.setProgress((int) pos);
            }
            int percent = video_view.getBufferPercentage();

            // The buffer percentage runs from 0 to 100, so it is scaled by 10 to match the bar;
            // 45% gives 450.
            seekbar_playback.setSecondaryProgress(percent * 10);
        }
        if (tv_all_time != null)
            tv_all_time.setText(stringForTime(duration));
        if (tv_current_progress != null)
            tv_current_progress.setText(stringForTime(position));
        return position;
    }

    /**
     * Scans one folder without recursing, turns each .mp4 whose name carries a time into an
     * AlbumBean appended to albumBeanList, then sorts that list newest first. It returns null when
     * the path is null or the folder can't be listed.
     */
    public List<String> getVideos(String strPath) {
        if (strPath == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        File file = new File(strPath);
        // listFiles gives null when the path isn't a directory or can't be read.
        File[] allfiles = file.listFiles();
        if (allfiles == null) {
            return null;
        }
        for (int k = 0; k < allfiles.length; k++) {
            final File fi = allfiles[k];
            if (fi.isFile()) {
                // Files whose path has no "." are skipped.
                int idx = fi.getPath().lastIndexOf(".");
                if (idx <= 0) {
                    continue;
                }
                String suffix = fi.getPath().substring(idx);
                if (suffix.toLowerCase().equals(".mp4")) {
                    // The time is the part of the name between the first "_" and ".mp4", so
                    // "a_1234567890.mp4" gives "1234567890". A file whose part is not a number is
                    // skipped.
                    String time = fi.getName().substring(fi.getName().indexOf("_") + 1, fi.getName().length() - 4);
                    // Time parts longer than 10 digits, such as millisecond values, are left out.
                    if (time.length() <= 10) {
                        long timeVal;
                        try {
                            timeVal = Long.parseLong(time);
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        AlbumBean bean = new AlbumBean();
                        bean.setName(fi.getName());
                        bean.setPath(fi.getPath());
                        bean.setTime(timeVal);
                        bean.setIsCheckOrVisi(-1);
                        // Appends to the field rather than a local list, so calling this twice
                        // would add duplicates.
                        albumBeanList.add(bean);
                    }
                }
            }
        }
        if (albumBeanList.size() > 0) {
            // Newest first, so index 0 is the most recent clip and "next" steps to older ones.
            Collections.sort(albumBeanList, new VideoPalyActivity.ComparatorPhotoTime());
        }
        return list;
    }

    /**
     * Orders AlbumBeans by getTime in descending order; equal times compare as 0, and
     * Collections.sort is stable, so they keep their folder order.
     */
    public class ComparatorPhotoTime implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            AlbumBean bean1 = (AlbumBean) lhs;
            AlbumBean bean2 = (AlbumBean) rhs;
            if (bean1.getTime() > bean2.getTime()) {
                return -1;
            } else if (bean1.getTime() < bean2.getTime()) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}

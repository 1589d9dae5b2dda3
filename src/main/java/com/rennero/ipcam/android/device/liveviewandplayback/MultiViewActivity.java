/*
 * Shows up to sixteen camera streams in one landscape grid that switches between layouts of 1, 4,
 * 8 and 16 tiles. Tile index i ties together gl_list, iv_list, rl_list, tv_list and host_list. The
 * texture view's tag holds the did being drawn, and the overlay image's two tags hold the tile
 * state and its did. Connection and command callbacks from IpCamManager arrive in onConnect and
 * onCmdIn, which forwards replies to a main-looper handler; a successful login there calls
 * startLive on the tile already tagged with that did. Shrinking the layout parks off-screen
 * cameras in stopcam, and growing it, or tapping an empty tile, brings them back.
 */
package com.rennero.ipcam.android.device.liveviewandplayback;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.freeman.ipcam.lib.control.CMD_Head;
import com.freeman.ipcam.lib.control.IpCamInterFace;
import com.freeman.ipcam.lib.control.IpCamManager;
import com.freeman.ipcam.lib.control.LanSearchData;
import com.freeman.ipcam.lib.control.P2p_Action_Response;
import com.freeman.ipcam.lib.control.Ret_Cmd;
import com.freeman.ipcam.lib.intface.RealLiveInfoInterface;
import com.freeman.ipcam.lib.view.CameraOpenGLView.OpenGLCameraInfterface;
import com.freeman.ipcam.lib.view.CameraOpenGLView.TextureCameraView;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogListStringMesg;
import com.rennero.ipcam.android.adapters_new.DialogMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DataTransUtil;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiViewActivity extends AppCompatActivity  implements View.OnClickListener,IpCamInterFace, RealLiveInfoInterface, OpenGLCameraInfterface, View.OnLongClickListener {

    /**
     * Parallel lists indexed by tile: entry i of each list belongs to the same grid cell, so they
     * must keep the order in which bindElement adds them.
     */
    List<TextureCameraView> gl_list=new ArrayList<>();
    List<ImageView> iv_list=new ArrayList<>();
    List<RelativeLayout> rl_list=new ArrayList<>();
    List<TextView> tv_list=new ArrayList<>();
    /**
     * Cameras by starting tile. bindElement pads this list with null up to sixteen entries, and a
     * null entry means that tile starts empty.
     */
    List<deviceBean> host_list=new ArrayList<>();

    /**
     * lastButton is the layout button last applied. The 4, 8 and 16 handlers return early when it
     * is pressed again, so it must be changed through setVisiblityForButton to keep
     * current_show_cnt in step.
     */
    private ImageButton ibtn_one_view,ibtn_four_view,ibtn_eight_view,ibtn_sixteen_view,ibtn_back,lastButton;

    private ImageButton ibtn_back_press;

    /**
     * Panel holding the layout buttons; ibtn_back slides it out and ibtn_show_change_view slides
     * it back in.
     */
    private LinearLayout ll_change_view;

    private ImageButton ibtn_show_change_view;

    private IpCamManager m_IpCamManager = null;

    /**
     * Shown by openGLClick; handler case 16 dismisses it and sets it to null when a login reply is
     * shorter than eight bytes.
     */
    private ProgressDialogMesg progress_dialog = null;

    /**
     * Longer screen side, set by refreshLandscapeMetrics; every tile width in changeViewNumber is
     * a fraction of it.
     */
    private int widthPixels;

    /**
     * Shorter screen side; every tile height in changeViewNumber is a fraction of it.
     */
    private int heightPixels;

    /**
     * Number of tiles shown (1, 4, 8 or 16). The layout buttons use it to choose between parking
     * and restoring cameras, and openGLClick acts only when it is 8.
     */
    private int current_show_cnt = 16;

    private DialogListStringMesg dialogListStringMesg;

    /**
     * Runs on the main looper, so replies that onCmdIn receives on a callback thread are handled
     * where views may be changed. msg.what carries the command id, and the bundle carries the did
     * and the raw reply bytes.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            deviceBean host = HostFragment.getHost(did);

            // A reply for a did that HostFragment does not know is dropped before any branch reads
            // host.
            if (host == null || did == null) {
                return;
            }

            switch (msg.what) {
                case 2:{
                    // The reply holds four little-endian ints at offsets 0, 4, 8 and 12; only the
                    // second and third are kept, as video width and height, and then frame reading
                    // is switched on for the camera.
                    if(data.length < 16){
                        return;
                    }

                    DataTransUtil.byteArrayToInt_Little(data, 0);
                    int VideoWidth = DataTransUtil.byteArrayToInt_Little(data, 4);
                    int VideoHeight = DataTransUtil.byteArrayToInt_Little(data, 8);
                    DataTransUtil.byteArrayToInt_Little(data, 12);

                    Log.i("aaaa", "VideoWidth:"+VideoWidth+"--VideoHeight:"+VideoHeight);
                    m_IpCamManager.readVideo(host.did, true, (byte)0, (byte)0);
                    break;
                }
                case 16: {

                    // The log labels this reply as the device login result.
                    Log.i("aaaa", "IOCTRL_DEV_LOGIN data:"+data);
                    if(data==null){
                        return;
                    }
                    // Replies of at least eight bytes carry the login result in byte 0; a shorter
                    // reply only closes the progress dialog.
                    if (data.length >= 8) {
                        // 登录结果
                        int login_res = data[0];
                        // Result 0 sets online to 2, the state that startLive, stopLive and
                        // stopDevOutOfScreen test before starting or stopping a stream. A password
                        // flagged wrong by an earlier reply is written back through DatabaseHelper
                        // now that it worked.
                        if (login_res == 0) {
                            if (host.iswrongpwd == true) {
                                host.iswrongpwd = false;
                                DatabaseHelper.getInstance(MultiViewActivity.this).editpwd(host.pw,host.id);
                            }

                            host.online = 2;

                            // Capability flags come from byte 11 and bits 0 to 3 of byte 8.
                            // Example: byte 8 = 0x05 sets issupportplanflag (bit 0) and
                            // isrulerviewflag (bit 2) only. These flags are only ever set true
                            // here, never cleared.
                            if (data.length > 11 && data[11] == 1) {
                                host.issupportmonthflag = true;
                            }

                            if (data.length > 8 && (data[8] & 1) == 1) {
                                host.issupportplanflag = true;
                            }

                            if (data.length > 8 && (data[8] & 2) == 2) {
                                host.isresetflag = true;
                            }

                            if (data.length > 8 && (data[8] & 4) == 4) {
                                host.isrulerviewflag = true;
                            }

                            if (data.length > 8 && (data[8] & 8) == 8) {
                                host.iscloudrecordflag = true;
                            }

                            // startLive needs a tile already tagged with this did; if none is,
                            // getGlView returns -1 and startLive returns without doing anything.
                            int glView_postion = getGlView(host.did);
                            startLive(host.did, glView_postion);

                        } else if (login_res == 3) {// 不在线
                            host.online = 5;
                        } else {// wrong password
                            // Marks the password as wrong, so a later successful login stores
                            // host.pw again, and drops the connection.
                            host.iswrongpwd = true;
                            host.online = 3;
                            m_IpCamManager.disConnect(host.did);
                        }
                    } else {
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                    }
                    break;
                }

                case 19:{
                    // This reply is only logged; no state changes.
                    Log.i("aaaa", "IOCTRL_TYPE_LIVE_STOP_RESP");
                    break;
                }
            }
        }
    };

    /**
     * Builds the grid in a fixed order: bindElement must follow setContentView to find the views,
     * each tile is wired to its camera, overlays are tagged, then tiles 4 to 15 are parked and the
     * 4-tile layout is applied. If IpCamManager has no instance, a message is shown and setup
     * stops before any layout is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.fullScreen(this, true);

        m_IpCamManager = IpCamManager.getInstance();
        if (m_IpCamManager == null) {
            IoCmd.showMesg(this, this.getString(R.string.init_fail));
            return;
        } else {
            m_IpCamManager.setIpCamInterFace(this);
        }

        // Landscape is forced here, and refreshLandscapeMetrics takes max and min of the display
        // sides so the sizes are right even before the rotation takes effect.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        refreshLandscapeMetrics();

        setContentView(R.layout.activity_multi_view);

        bindElement();

        int width = widthPixels / 4;
        int height = heightPixels/4;

        // A tile with a camera gets this activity as its live-info listener, hardware decoding,
        // its view initialised with that camera's P2P api and registered as frame receiver, and
        // the did as view tag so getGlView can find it. An empty tile is initialised without an
        // api and tagged null.
        for(int i=0;i<gl_list.size();i++){
            gl_list.get(i).setIsSupportZoom(false);
            RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)iv_list.get(i).getLayoutParams();
            layoutParams.width=height;
            layoutParams.height=width;
            iv_list.get(i).setLayoutParams(layoutParams);

            deviceBean item=host_list.get(i);
            if(item!=null){
                    m_IpCamManager.setRealLiveInfoInterface(item.did,this);
                    m_IpCamManager.useHardWayDecode(item.did, 1);
                    gl_list.get(i).initView(m_IpCamManager.getP2pApi(item.did));
                    gl_list.get(i).setAutoSize(height, width, false);
                    m_IpCamManager.getP2pApi(item.did).setFrameChangeInterface(gl_list.get(i));
                    gl_list.get(i).setOpenGLCamraInterface(this);
                    gl_list.get(i).setTag(item.did);

                    // The caption stays empty for a logged-in camera; any other state shows the
                    // name followed by the disconnected text.
                    if(item.online==2){
                        tv_list.get(i).setText("");
                    }else{
                        tv_list.get(i).setText(item.name+" "+getString(R.string.connstus_disconnect));
                    }
            }else{
                gl_list.get(i).setAutoSize(height, width, false);
                gl_list.get(i).initView();
                gl_list.get(i).setOpenGLCamraInterface(this);

                gl_list.get(i).setTag(null);

                tv_list.get(i).setText(getString(R.string.none));

            }
        }

        // Overlay tag1 holds the tile state: 0 live with the overlay hidden, 1 camera assigned but
        // not streaming with the offline image, 2 empty with the no-camera image. Tag2 holds the
        // did or null. onClick, onLongClick and getIvPostion read these. A camera already listed
        // in stopcam is shown as an empty tile.
        for(int i=0;i<host_list.size();i++){
            deviceBean host;
            host = host_list.get(i);
            if(host!=null&&!isStopShow(host.did)){
                if(host.online==2){
                    iv_list.get(i).setVisibility(View.GONE);
                    iv_list.get(i).setTag(R.id.mutl_iv_tag1,0);
                    iv_list.get(i).setTag(R.id.mutl_iv_tag2,host.did);
                }else{
                    iv_list.get(i).setImageResource(R.drawable.gl_cam_offline);
                    iv_list.get(i).setTag(R.id.mutl_iv_tag1,1);
                    iv_list.get(i).setTag(R.id.mutl_iv_tag2,host.did);
                }
            }else{
                iv_list.get(i).setImageResource(R.drawable.gl_no_cam);
                iv_list.get(i).setTag(R.id.mutl_iv_tag1,2);
                iv_list.get(i).setTag(R.id.mutl_iv_tag2,null);
            }

        }


        // Parks every camera on tiles 4 to 15 in stopcam with flag 1, so pressing 8 or 16 later
        // restores each to its original tile.
        stopDevOutOfScreen(4);

        // Moves lastButton from sixteen to four and current_show_cnt to 4 before the layout is
        // sized.
        setVisiblityForButton(ibtn_four_view);
        changeViewNumber(4);
        setupBackInterceptor();
    }


    /**
     * Re-reads the screen sides and re-applies the current layout sizes. gl_list is empty only
     * when onCreate returned before bindElement, and then there is no layout to resize.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshLandscapeMetrics();
        if (!gl_list.isEmpty()) {
            changeViewNumber(current_show_cnt);
        }
    }

    /**
     * Example: a display reported as 1080 x 2340 gives widthPixels 2340 and heightPixels 1080, and
     * so does one reported as 2340 x 1080.
     */
    private void refreshLandscapeMetrics() {
        DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
        widthPixels = Math.max(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
        heightPixels = Math.min(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
    }

    /**
     * Collects the sixteen views of each kind in tile order, attaches the click listeners and
     * loads the camera list.
     */
    private void bindElement(){
        gl_list.add((TextureCameraView) findViewById(R.id.gl_1));
        gl_list.add((TextureCameraView) findViewById(R.id.gl_2));
        gl_list.add((TextureCameraView) findViewById(R.id.gl_3));
        gl_list.add((TextureCameraView) findViewById(R.id.gl_4));
        gl_list.add((TextureCameraView) findViewById(R.id.gl_5));
        gl_list.add((TextureCameraView) findViewById(R.id.gl_6));
        gl_list.add((TextureCameraView) findViewById(R.id.gl_7));
        gl_list.add((TextureCameraView) findViewById(R.id.gl_8));
        gl_list.add((TextureCameraView) findViewById(R.id.gl_9));
        gl_list.add((TextureCameraView) findViewById(R.id.gl_10));
        gl_list.add((TextureCameraView) findViewById(R.id.gl_11));
        gl_list.add((TextureCameraView) findViewById(R.id.gl_12));
        gl_list.add((TextureCameraView) findViewById(R.id.gl_13));
        gl_list.add((TextureCameraView) findViewById(R.id.gl_14));
        gl_list.add((TextureCameraView) findViewById(R.id.gl_15));
        gl_list.add((TextureCameraView) findViewById(R.id.gl_16));

        iv_list.add((ImageView) findViewById(R.id.iv_1));
        iv_list.add((ImageView) findViewById(R.id.iv_2));
        iv_list.add((ImageView) findViewById(R.id.iv_3));
        iv_list.add((ImageView) findViewById(R.id.iv_4));
        iv_list.add((ImageView) findViewById(R.id.iv_5));
        iv_list.add((ImageView) findViewById(R.id.iv_6));
        iv_list.add((ImageView) findViewById(R.id.iv_7));
        iv_list.add((ImageView) findViewById(R.id.iv_8));
        iv_list.add((ImageView) findViewById(R.id.iv_9));
        iv_list.add((ImageView) findViewById(R.id.iv_10));
        iv_list.add((ImageView) findViewById(R.id.iv_11));
        iv_list.add((ImageView) findViewById(R.id.iv_12));
        iv_list.add((ImageView) findViewById(R.id.iv_13));
        iv_list.add((ImageView) findViewById(R.id.iv_14));
        iv_list.add((ImageView) findViewById(R.id.iv_15));
        iv_list.add((ImageView) findViewById(R.id.iv_16));

        rl_list.add((RelativeLayout) findViewById(R.id.rl_1));
        rl_list.add((RelativeLayout) findViewById(R.id.rl_2));
        rl_list.add((RelativeLayout) findViewById(R.id.rl_3));
        rl_list.add((RelativeLayout) findViewById(R.id.rl_4));
        rl_list.add((RelativeLayout) findViewById(R.id.rl_5));
        rl_list.add((RelativeLayout) findViewById(R.id.rl_6));
        rl_list.add((RelativeLayout) findViewById(R.id.rl_7));
        rl_list.add((RelativeLayout) findViewById(R.id.rl_8));
        rl_list.add((RelativeLayout) findViewById(R.id.rl_9));
        rl_list.add((RelativeLayout) findViewById(R.id.rl_10));
        rl_list.add((RelativeLayout) findViewById(R.id.rl_11));
        rl_list.add((RelativeLayout) findViewById(R.id.rl_12));
        rl_list.add((RelativeLayout) findViewById(R.id.rl_13));
        rl_list.add((RelativeLayout) findViewById(R.id.rl_14));
        rl_list.add((RelativeLayout) findViewById(R.id.rl_15));
        rl_list.add((RelativeLayout) findViewById(R.id.rl_16));

        tv_list.add((TextView)findViewById(R.id.tv_1));
        tv_list.add((TextView)findViewById(R.id.tv_2));
        tv_list.add((TextView)findViewById(R.id.tv_3));
        tv_list.add((TextView)findViewById(R.id.tv_4));
        tv_list.add((TextView)findViewById(R.id.tv_5));
        tv_list.add((TextView)findViewById(R.id.tv_6));
        tv_list.add((TextView)findViewById(R.id.tv_7));
        tv_list.add((TextView)findViewById(R.id.tv_8));
        tv_list.add((TextView)findViewById(R.id.tv_9));
        tv_list.add((TextView)findViewById(R.id.tv_10));
        tv_list.add((TextView)findViewById(R.id.tv_11));
        tv_list.add((TextView)findViewById(R.id.tv_12));
        tv_list.add((TextView)findViewById(R.id.tv_13));
        tv_list.add((TextView)findViewById(R.id.tv_14));
        tv_list.add((TextView)findViewById(R.id.tv_15));
        tv_list.add((TextView)findViewById(R.id.tv_16));

        // Overlays take taps and long presses; the texture views report theirs through
        // OpenGLCameraInfterface instead.
        for(ImageView v : iv_list){
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        ibtn_one_view=(ImageButton) findViewById(R.id.ibtn_one_view);
        ibtn_four_view=(ImageButton) findViewById(R.id.ibtn_four_view);
        ibtn_eight_view=(ImageButton) findViewById(R.id.ibtn_eight_view);
        ibtn_sixteen_view=(ImageButton) findViewById(R.id.ibtn_sixteen_view);
        ibtn_back=(ImageButton) findViewById(R.id.ibtn_back);
        ibtn_back_press = (ImageButton) findViewById(R.id.ibtn_back_press);
        ibtn_back_press.setOnClickListener(this);
        // lastButton starts at sixteen to match current_show_cnt of 16, so the switch to four in
        // onCreate is not skipped by the same-button check.
        lastButton=ibtn_sixteen_view;
        ibtn_one_view.setOnClickListener(this);
        ibtn_four_view.setOnClickListener(this);
        ibtn_eight_view.setOnClickListener(this);
        ibtn_sixteen_view.setOnClickListener(this);
        ibtn_back.setOnClickListener(this);

        ll_change_view=(LinearLayout)findViewById(R.id.ll_change_view);
        ibtn_show_change_view=(ImageButton)findViewById(R.id.ibtn_show_change_view);
        ibtn_show_change_view.setOnClickListener(this);

        // Padding to sixteen makes host_list.get(i) valid for every tile index that onCreate
        // walks.
        host_list=HostFragment.getCam00();
        if(host_list.size()<16){
            //不够16个
            for(int i=host_list.size();i<16;i++){
                host_list.add(null);
            }
        }
    }

    /**
     * Back simply finishes; streams are stopped by onPause and GL resources released by onDestroy
     * as the activity goes away.
     */
    private void setupBackInterceptor() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }

    /**
     * Routes overlay taps, the layout buttons, the close button and the panel slide buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_1:
            case R.id.iv_2:
            case R.id.iv_3:
            case R.id.iv_4:
            case R.id.iv_5:
            case R.id.iv_6:
            case R.id.iv_7:
            case R.id.iv_8:
            case R.id.iv_9:
            case R.id.iv_10:
            case R.id.iv_11:
            case R.id.iv_12:
            case R.id.iv_13:
            case R.id.iv_14:
            case R.id.iv_15:
            case R.id.iv_16:{
                // Tag1 chooses the action: 1 reports that the camera is connecting, 2 offers a
                // parked camera for this tile, and 0 (live) does nothing.
                int which=Integer.parseInt(v.getTag(R.id.mutl_iv_tag1).toString());
                if(which==1){
                        IoCmd.showMesg(MultiViewActivity.this,getString(R.string.connstus_connecting));
                }else if(which==2){
                    // With nothing parked there is no camera to place on the empty tile.
                    if(stopcam.size()==0){
                        IoCmd.showMesg(this,"No more cameras to add");
                      return;
                    }

                    // The tapped tile position is captured now so the dialog callback starts the
                    // chosen camera on that tile.
                    int iamgeViewPostion=getIamgeViewPostion(v.getId());

                    dialogListStringMesg=new DialogListStringMesg() {
                        @Override
                        public void sure(int postion) {

                            // -1 means the dialog was confirmed without a selection.
                            if(postion==-1){
                                IoCmd.showMesg(MultiViewActivity.this,"You have not chosen a camera");
                                return;
                            }

                            // The entry is read, started on the tapped tile, then removed, so the
                            // camera no longer counts as parked for isStopShow or for layout
                            // restores.
                            String did = stopcam.get(postion).get("did");

                            startLive(did,iamgeViewPostion);

                            stopcam.remove(stopcam.get(postion));

                            dialogListStringMesg.dismissDialog();

                        }
                    };

                    dialogListStringMesg.showDialog(MultiViewActivity.this, stopcam);

                }
                break;
            }
            case R.id.ibtn_back_press:{
                finish();
                break;
            }
            case R.id.ibtn_one_view:{

                // One-view mode parks every camera on tiles 1 to 15 without the same-button check;
                // a repeat press finds those tiles already untagged and only hides them again.
                stopDevOutOfScreen(1);

                setVisiblityForButton(ibtn_one_view);
                changeViewNumber(1);
                break;
            }
            case R.id.ibtn_four_view:{

                if(lastButton==ibtn_four_view){
                    return;
                }

                // Shrinking from 8 or 16 parks tiles 4 and up; growing from 1 restores flag-1
                // cameras whose glindex is below 4. Example: 16 to 4 parks tiles 4 to 15, then 4
                // to 8 restores those from tiles 4 to 7 while 8 to 15 stay parked.
                if(current_show_cnt>4){
                    stopDevOutOfScreen(4);
                }else{
                    startDevFlg1ByStoped(4);
                }
                setVisiblityForButton(ibtn_four_view);
                changeViewNumber(4);
                break;
            }
            case R.id.ibtn_eight_view:{

                if(lastButton==ibtn_eight_view){
                    return;
                }

                // Same choice for eight tiles: from 16 park tiles 8 to 15, otherwise restore
                // flag-1 cameras whose glindex is below 8.
                if(current_show_cnt>8){
                    stopDevOutOfScreen(8);
                }else{
                    startDevFlg1ByStoped(8);
                }

                setVisiblityForButton(ibtn_eight_view);
                changeViewNumber(8);
                break;
            }
            case R.id.ibtn_sixteen_view:{

                if(lastButton==ibtn_sixteen_view){
                    return;
                }

                // Sixteen is the largest layout, so it only restores, and every flag-1 entry
                // qualifies because each glindex is below 16.
                startDevFlg1ByStoped(16);

                setVisiblityForButton(ibtn_sixteen_view);
                changeViewNumber(16);
                break;
            }
            case R.id.ibtn_back:{
                // Slides the button panel out; visibility flips only when the animation ends so
                // the panel stays drawn while it moves.
                Animation animation_out = AnimationUtils.loadAnimation(MultiViewActivity.this,R.anim.anim_left_to_right_out);
                ll_change_view.clearAnimation();
                animation_out.reset();
                ll_change_view.setAnimation(animation_out);

                animation_out.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ll_change_view.setVisibility(View.GONE);
                        ibtn_show_change_view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
            }
            case R.id.ibtn_show_change_view:{

                // Hides the show button and makes the panel visible as the slide starts, so the
                // incoming animation can be seen.
                Animation animation_in = AnimationUtils.loadAnimation(MultiViewActivity.this,R.anim.anim_right_to_left_in);
                ll_change_view.clearAnimation();
                animation_in.reset();
                ll_change_view.setAnimation(animation_in);

                animation_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        ibtn_show_change_view.setVisibility(View.GONE);
                        ll_change_view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                break;
            }
        }
    }

    /**
     * Sizes each visible tile's overlay and texture view from the screen sides, hides the rest,
     * then moves the third and fourth containers. It does not start or stop streams; callers park
     * or restore cameras first.
     */
    public void changeViewNumber(int number){

        //修改布局参数
        for(int i = 0; i<rl_list.size(); i++){
            if(i<number){
                //显示出来
                rl_list.get(i).setVisibility(View.VISIBLE);
                // Example with 2340 x 1080: 1 tile is 2340 x 1080; 4 tiles are 1170 x 540; in 8
                // mode tile 0 is 1758 x 810 and the others 585 x 270, leaving room for seven
                // quarter tiles right of and below it; 16 tiles are 585 x 270.
                if(number == 1) {
                    //修改布局参数
                    RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)iv_list.get(i).getLayoutParams();
                    layoutParams.width=widthPixels;
                    layoutParams.height=heightPixels;
                    iv_list.get(i).setLayoutParams(layoutParams);

                    gl_list.get(i).setAutoSize(widthPixels, heightPixels, false);
                }else if(number == 4) {
                    //修改布局参数
                    RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)iv_list.get(i).getLayoutParams();
                    layoutParams.width=widthPixels/2;
                    layoutParams.height=heightPixels/2;

                    iv_list.get(i).setLayoutParams(layoutParams);

                    gl_list.get(i).setAutoSize(widthPixels/2, heightPixels/2, false);
                }else if(number == 8) {
                    if (i == 0) {
                        //修改布局参数
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_list.get(i).getLayoutParams();
                        layoutParams.width = widthPixels * 3 / 4 + 3;
                        layoutParams.height = heightPixels * 3 / 4;
                        iv_list.get(i).setLayoutParams(layoutParams);

                        gl_list.get(i).setAutoSize(widthPixels * 3 / 4 + 3, heightPixels * 3 / 4, false);
                    } else {
                        //修改布局参数
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_list.get(i).getLayoutParams();
                        layoutParams.width = widthPixels / 4;
                        layoutParams.height = heightPixels / 4;
                        iv_list.get(i).setLayoutParams(layoutParams);

                        gl_list.get(i).setAutoSize(widthPixels / 4, heightPixels / 4, false);
                    }
                }else if(number == 16) {
                    //修改布局参数
                    RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)iv_list.get(i).getLayoutParams();
                    layoutParams.width=widthPixels/4;
                    layoutParams.height=heightPixels/4;
                    iv_list.get(i).setLayoutParams(layoutParams);

                    gl_list.get(i).setAutoSize(widthPixels/4, heightPixels/4, false);
                }
                //显示出来
                gl_list.get(i).setVisibility(View.VISIBLE);
            }else{
                //隐藏
                gl_list.get(i).setVisibility(View.GONE);
                rl_list.get(i).setVisibility(View.GONE);
            }
        }

        // In one-tile mode only tile 0 is visible, so the positions of the third and fourth
        // containers are left as they are.
        if(number == 1){
        }else if(number == 4){
            // RelativeLayout verbs by value: 1 RIGHT_OF, 3 BELOW, 8 ALIGN_BOTTOM, 9
            // ALIGN_PARENT_LEFT, and addRule(verb, 0) clears a verb. Rules persist between calls,
            // so each branch clears what other layouts set. Here the third tile goes under the
            // first at the left edge, and the fourth under the first, right of the third, forming
            // a 2 x 2 grid.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rl_list.get(2).getLayoutParams();
            params.addRule(8,0);
            params.addRule(1,0);
            params.addRule(3,R.id.rl_1);
            params.addRule(9);
            rl_list.get(2).setLayoutParams(params);

            params = (RelativeLayout.LayoutParams)rl_list.get(3).getLayoutParams();
            params.addRule(8,0);
            params.addRule(1,0);
            params.addRule(3,R.id.rl_1);
            params.addRule(1,R.id.rl_3);
            rl_list.get(3).setLayoutParams(params);

        }else if(number==8){
            // Eight-tile positions: the third tile goes under the second and right of the first,
            // the fourth under the third and right of the first, stacking them in the column
            // beside the large tile.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rl_list.get(2).getLayoutParams();
            params.addRule(3,0);
            params.addRule(9,0);
            params.addRule(1,0);
            params.addRule(8,0);
            params.addRule(3,R.id.rl_2);
            params.addRule(1,R.id.rl_1);
            rl_list.get(2).setLayoutParams(params);

            params = (RelativeLayout.LayoutParams)rl_list.get(3).getLayoutParams();
            params.addRule(3,0);
            params.addRule(1,0);
            params.addRule(3,R.id.rl_3);
            params.addRule(1,R.id.rl_1);
            rl_list.get(3).setLayoutParams(params);

        }else if(number == 16){
            // Sixteen-tile positions: the third tile bottom-aligns with the first and sits right
            // of the second, and the fourth does the same right of the third, completing the first
            // row of four.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rl_list.get(2).getLayoutParams();
            params.addRule(3,0);
            params.addRule(9,0);
            params.addRule(1,0);
            params.addRule(8,R.id.rl_1);
            params.addRule(1,R.id.rl_2);
            rl_list.get(2).setLayoutParams(params);

            params = (RelativeLayout.LayoutParams)rl_list.get(3).getLayoutParams();
            params.addRule(3,0);
            params.addRule(1,0);
            params.addRule(8,R.id.rl_1);
            params.addRule(1,R.id.rl_3);
            rl_list.get(3).setLayoutParams(params);
        }
    }


    /**
     * Records the button and the matching tile count; a button with any other id changes
     * lastButton but leaves current_show_cnt as it was.
     */
    public void setVisiblityForButton(ImageButton ibtn){
        lastButton=ibtn;
        switch (lastButton.getId()){
            case R.id.ibtn_one_view:{
                current_show_cnt=1;
                break;
            }
            case R.id.ibtn_four_view:{
                current_show_cnt=4;
                break;
            }
            case R.id.ibtn_eight_view:{
                current_show_cnt=8;
                break;
            }
            case R.id.ibtn_sixteen_view:{
                current_show_cnt=16;
                break;
            }
        }
    }

    /**
     * For a logged-in camera this stops frame reading, detaches the frame receiver, sends the stop
     * request and untags the tile; the index is looked up before the tag is cleared. In every
     * state, a found tile then gets the offline overlay with tag1 1 and the did kept in tag2,
     * which onResume relies on to find the tile again.
     */
    private void stopLive(String did){
        int index=getGlView(did);
        if(HostFragment.getHost(did).online==2){
            m_IpCamManager.readVideo(did, false, (byte)0, (byte)0);
            m_IpCamManager.getP2pApi(did).setFrameChangeInterface(null);
            byte[] cmd_buff = IoCmd.SIoctrlStopLiveReq.createBuff((byte) (0));
            CMD_Head cmd_head = new CMD_Head(did, 0, 3, cmd_buff);
            m_IpCamManager.sendCmd(cmd_head);
            if(index!=-1){
                gl_list.get(index).setTag(null);

            }
        }

        if(index!=-1){
            iv_list.get(index).setVisibility(View.VISIBLE);
            iv_list.get(index).setImageResource(R.drawable.gl_cam_offline);
            iv_list.get(index).setTag(R.id.mutl_iv_tag1,1);
            iv_list.get(index).setTag(R.id.mutl_iv_tag2,did);
            tv_list.get(index).setText(HostFragment.getHost(did).name+" "+getString(R.string.connstus_disconnect));
        }

    }

    /**
     * Runs the same stop sequence as stopLive, but untags the tile and captions it "none" in every
     * state and leaves the overlay alone; its callers set the overlay themselves.
     */
    private void stopLive2(String did){
        int index=getGlView(did);
        if(HostFragment.getHost(did).online==2){
            m_IpCamManager.readVideo(did, false, (byte)0, (byte)0);

            byte[] cmd_buff = IoCmd.SIoctrlStopLiveReq.createBuff((byte) (0));
            CMD_Head cmd_head = new CMD_Head(did, 0, 3, cmd_buff);
            m_IpCamManager.sendCmd(cmd_head);
            m_IpCamManager.getP2pApi(did).setFrameChangeInterface(null);
        }

        if(index!=-1){
            gl_list.get(index).setTag(null);
            tv_list.get(index).setText(getString(R.string.none) );

        }

    }

    /**
     * Binds the camera to the tile before checking its state, so a later login reply (handler case
     * 16) can find the tile through getGlView even when the camera is offline now.
     */
    public void startLive(String did,int postion){
        if(postion==-1){
            return;
        }

        TextureCameraView gl_view=gl_list.get(postion);
        if(gl_view==null){
            return;
        }

        m_IpCamManager.getP2pApi(did).setFrameChangeInterface(gl_view);
        gl_view.setTag(did);

        deviceBean host=HostFragment.getHost(did);

        if(host!=null&&host.online==2){

            tv_list.get(postion).setText("");
            iv_list.get(postion).setVisibility(View.GONE);

            m_IpCamManager.readVideo(did, true, (byte)0, (byte)0);
            gl_view.startVideo(m_IpCamManager.getP2pApi(did),true);

            // Stream settings sent to the camera: quality 2, channel 0, 15 fps, bps 256 and gop 0;
            // the same quality and channel go into the start request.
            int quality = 2;
            byte Channel = 0;
            int fps = 15;
            int bps = 128 * 2;
            int gop=0;
            m_IpCamManager.setCamFpsBps(did, fps, bps, gop, Channel, quality);

            byte[] cmd_buff = IoCmd.SIoctrlStartLiveReq.createBuff((byte) quality, (byte) 0, Channel);
            CMD_Head cmd_head = new CMD_Head(did, 0, 1, cmd_buff);
            Log.i("aaaa", "IOCTRL_TYPE_LIVE_START_REQ quality:" + quality);

            m_IpCamManager.sendCmd(cmd_head);
            iv_list.get(postion).setTag(R.id.mutl_iv_tag1,0);
        }else{
            tv_list.get(postion).setText(host.name+" "+getString(R.string.connstus_disconnect));
            iv_list.get(postion).setVisibility(View.VISIBLE);
            iv_list.get(postion).setImageResource(R.drawable.gl_cam_offline);
            iv_list.get(postion).setTag(R.id.mutl_iv_tag1,1);
        }

        // Tag2 always receives the did so getIvPostion can locate this tile.
        iv_list.get(postion).setTag(R.id.mutl_iv_tag2,did);

    }

    /**
     * Finds the tile by the view's id; the did argument plays no part in the search. Returns -1
     * when no tile has that id.
     */
    public int getGlView(int gl_id,String did){
        int ret=-1;
        for(int i=0;i<gl_list.size();i++){
            TextureCameraView gl=gl_list.get(i);
            if(gl.getId()==gl_id){
                ret=i;
                break;
            }
        }
        return ret;
    }

    /**
     * Finds the first tile whose tag equals did, or -1 when no tile is tagged with it.
     */
    public int getGlView(String did){
        int ret=-1;
        for(int i=0;i<gl_list.size();i++){
            TextureCameraView gl=gl_list.get(i);
            Object obj=gl.getTag();
            if(obj!=null){
                String did_tmp=obj.toString();
                if(did_tmp.equals(did)){
                    ret=i;

                    break;
                }
            }
        }
        return ret;
    }


    /**
     * The callback's work runs through runOnUiThread because it changes host state that the
     * UI-thread code reads and calls stopLive, which touches views.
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
                    case 0: {// off line
                        host.online = 0;

                        stopLive(host.did);

                        break;
                    }
                    case 1: {// connecting
                        host.online = 1;
                        break;
                    }
                    case 2: {// on line
                        // A connected camera stays at online 1; only the login reply in the
                        // handler raises it to 2. The login request carries the password bytes,
                        // the stored isOversea value and authid.
                        host.online = 1;

                        int isOversea = CommUtil.getValueForInt(MultiViewActivity.this,"isOversea");
                        CMD_Head cmd_head = new CMD_Head(did, 0, 16, IoCmd.SLOGINReq.createBuff(host.pw.getBytes(), (byte) isOversea, host.authid));
                        m_IpCamManager.sendCmd(cmd_head);
                        Log.i("aaaa", "dev login cmd sent, did:" + host.did);

                        break;
                    }
                    case 3: {// reconnect

                        host.online = 3;   //重联

                        // Reconnect drops the link and connects again with the stored password.
                        m_IpCamManager.disConnect(host.did);
                        m_IpCamManager.connect(host.did, host.pw);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {

    }

    /**
     * Forwards every incoming reply to the handler, using the first ioCtrlType entry as the
     * message id and packing did and payload into the bundle.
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
        Message message = handler.obtainMessage();
        message.what = cmd_id[0];
        message.setData(bundle);
        handler.sendMessage(message);

    }

    @Override
    public void onVideo(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {

    }

    @Override
    public void onUpdateFpsAndOnlines(int fps, int onlines, int kbs) {

    }



    @Override
    public void onRecvAudioData(byte[] bytes) {

    }

    @Override
    public void onInitMp4Res(int ret) {

    }

////////////////////摄像头监听事件//////////////
    private long last_click_time=0;
    /**
     * Acts only in the 8-tile layout, where it moves the clicked camera into the large tile 0 and
     * the camera from tile 0 into the clicked tile.
     */
    @Override
    public void openGLClick(View did_item, String did) {
        Log.i("aaaa", "MultiView---openGLClick === "+did);

        if(current_show_cnt==8){
            /*** 时间不够不让切换 ***/
            long cur = new Date().getTime();
            // Switches are throttled to one per 10000 ms: accepted at 0, a click at 4000 is
            // refused, one at 10000 is accepted. last_click_time changes only on accepted clicks.
            if (cur - last_click_time < 10000) {
                IoCmd.showMesg(this, getString(R.string.switch_too_frequently));
                return;
            }
            last_click_time = cur;

            progress_dialog = new ProgressDialogMesg(MultiViewActivity.this, getString(R.string.dialog_loading), false, 2);
            progress_dialog.show();

            int index=getGlView(did);

            // An untagged tile 0 means there is nothing to swap, so the camera simply moves.
            String first_cam=gl_list.get(0).getTag()==null?"":gl_list.get(0).getTag().toString();
            if(TextUtils.isEmpty(first_cam)){
                                // Move case: the camera takes tile 0 with a hidden overlay and its
                                // old tile becomes empty with tag1 2, so it can be refilled from
                                // stopcam.
                                iv_list.get(0).setVisibility(View.GONE);
                                iv_list.get(0).setTag(R.id.mutl_iv_tag1,0);
                                iv_list.get(0).setTag(R.id.mutl_iv_tag2,did);

                                gl_list.get(0).setTag(did);
                                m_IpCamManager.getP2pApi(did).setFrameChangeInterface(gl_list.get(0));

                                tv_list.get(0).setText("");

                                gl_list.get(index).setTag(null);
                                iv_list.get(index).setVisibility(View.VISIBLE);
                                iv_list.get(index).setImageResource(R.drawable.gl_no_cam);
                                iv_list.get(index).setTag(R.id.mutl_iv_tag1,2);
                                iv_list.get(index).setTag(R.id.mutl_iv_tag2,null);
            }else{
                // Swap case: refreshDid and the frame receivers are exchanged so each tile draws
                // the other's stream, and both tag sets are updated so getGlView and getIvPostion
                // keep matching. Overlays change only when the camera that was in tile 0 is not
                // logged in.
                deviceBean first_host=HostFragment.getHost(first_cam);
                                gl_list.get(0).refreshDid(did);
                                m_IpCamManager.getP2pApi(did).setFrameChangeInterface(gl_list.get(0));
                                gl_list.get(0).setTag(did);
                                iv_list.get(0).setTag(R.id.mutl_iv_tag2,did);
                                if(first_host.online!=2){
                                    iv_list.get(0).setVisibility(View.GONE);
                                    tv_list.get(0).setText("");
                                }

                                gl_list.get(index).refreshDid(first_cam);
                                m_IpCamManager.getP2pApi(first_cam).setFrameChangeInterface(gl_list.get(index));
                                gl_list.get(index).setTag(first_cam);
                                iv_list.get(index).setTag(R.id.mutl_iv_tag2,first_cam);
                                if(first_host.online!=2){
                                    iv_list.get(index).setVisibility(View.VISIBLE);
                                    iv_list.get(index).setImageResource(R.drawable.gl_cam_offline);
                                    tv_list.get(index).setText(HostFragment.getHost(first_cam).name+" "+getString(R.string.connstus_disconnect));
                                }

            }

        }
    }

    /**
     * After confirmation the camera is stopped, its tile marked empty and the camera recorded with
     * flag 0, so layout restores skip it while it can still be picked from an empty tile.
     */
    @Override
    public void openGLLongClick(View did_item, String did) {
        Log.i("aaaa", "MultiView---openGLLongClick === "+did);
        // The tile is found by the id of the texture view that was long-pressed.
        int postion=getGlView(did_item.getId(),did);
        if(!TextUtils.isEmpty(did)){
            DialogMesg dmesg=new DialogMesg();
            dmesg.showDialog(this, getText(R.string.dialog_hint).toString(),
                    "Stop watching " + HostFragment.getHost(did).name + "?",
                    getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dmesg.dismissDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            stopLive(did);
                            iv_list.get(postion).setVisibility(View.VISIBLE);
                            iv_list.get(postion).setImageResource(R.drawable.gl_no_cam);
                            iv_list.get(postion).setTag(R.id.mutl_iv_tag1,2);
                            iv_list.get(postion).setTag(R.id.mutl_iv_tag2,null);
                            tv_list.get(postion).setText(R.string.none);

                            Map<String,String> map=new HashMap<>();
                            map.put("name",HostFragment.getHost(did).name);
                            map.put("did",did);
                            map.put("flg",0+"");
                            map.put("glindex",postion+"");
                            stopcam.add(map);
                            dmesg.dismissDialog();
                        }
                    });

        }
    }

    @Override
    public void onShowVideo(final int width, final int height) {

    }

    @Override
    public void onShowTimeScale(long time) {
    }

    @Override
    public void onSnapshot(Bitmap snapshot) {

    }

    /**
     * Restarts decoding for the tile: frame reading stops and the view restarts with false, then
     * after 300 ms on the main-looper handler the frame receiver is reattached and reading
     * resumes.
     */
    @Override
    public void onDecodFail(final String did) {

        final int index=getGlView(did);
        if(index==-1){
            return;
        }

        m_IpCamManager.readVideo(did, false, (byte)0, (byte)0);
        gl_list.get(index).startVideo(m_IpCamManager.getP2pApi(did),false);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                m_IpCamManager.getP2pApi(did).setFrameChangeInterface(gl_list.get(index));
                m_IpCamManager.readVideo(did, true, (byte)0, (byte)0);
            }
        },300);

    }

    @Override
    public void onScaleFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 2000);
            }
        });
    }

    @Override
    public void onScale(float scale) {

    }

    /**
     * Releases the GL resources of every tile, used or empty.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for(TextureCameraView gl_view:gl_list){
            gl_view.releaseGl();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is repeated on each resume, not only in onCreate, so manager callbacks come
        // to this activity again when it returns to the foreground.
        m_IpCamManager.setIpCamInterFace(this);

        for(int i=0;i<host_list.size();i++){
            deviceBean host=host_list.get(i);
            // Parked cameras and cameras that are not logged in are not restarted. Each camera
            // resumes on the tile whose overlay names it, or on its host_list index if none does.
            if(host!=null&&!isStopShow(host.did)&&host.online==2){
                int pos=getIvPostion(host.did,i);
                m_IpCamManager.readVideo(host.did, true, (byte)0, (byte)0);
                TextureCameraView view=gl_list.get(pos);
                view.startVideo(IpCamManager.getInstance().getP2pApi(host.did),true);

                // startLive then rebinds the frame receiver and tag and sends the stream settings
                // and start request.
                startLive(host.did,pos);

            }
        }



    }

    /**
     * Returns the first tile whose overlay tag2 equals did, or def when none does; stopLive keeps
     * tag2 while clearing the view tag, which is why onResume searches overlays.
     */
    private int getIvPostion(String did,int def){
        for(int i=0;i<iv_list.size();i++){
            Object tag=iv_list.get(i).getTag(R.id.mutl_iv_tag2);
            if(tag!=null&&did.equals(tag.toString())){
                return i;
            }
        }
        return def;
    }

    /**
     * True when any stopcam entry has this did, whether it was parked by a layout change or
     * removed by the user.
     */
    private boolean isStopShow(String did){
        boolean is=false;
        for(Map map:stopcam){
            if(((String)map.get("did")).equals(did)){
                is=true;
                break;
            }
        }
        return is;
    }
    /**
     * Every camera in host_list goes through stopLive, so its tile shows the offline overlay and
     * keeps its did in tag2 for onResume to restart.
     */
    @Override
    protected void onPause() {
        super.onPause();

        for(int i=0;i<host_list.size();i++){
            deviceBean bean=host_list.get(i);
            if(bean!=null){
                stopLive(bean.did);
                m_IpCamManager.readVideo(bean.did, false, (byte)0, (byte)0);
            }

        }
    }


    //取消场外设备
    public void stopDevOutOfScreen(int startAtGlIndex) {
        // Walks tiles from startAtGlIndex to the last one. Example: startAtGlIndex 8 handles tiles
        // 8 to 15.
        for (int i=startAtGlIndex; i<gl_list.size(); i++) {

            TextureCameraView gl_view = gl_list.get(i);
            Object obj = gl_view.getTag();
            if (obj != null) {

                // Offline cameras are parked too, but only logged-in ones are sent a stop request.
                if(HostFragment.getHost(obj.toString()).online==2){
                    stopLive2(obj.toString());
                }

                rl_list.get(i).setVisibility(View.GONE);

                    iv_list.get(i).setVisibility(View.VISIBLE);
                    iv_list.get(i).setImageResource(R.drawable.gl_no_cam);
                    iv_list.get(i).setTag(R.id.mutl_iv_tag1,2);
                    iv_list.get(i).setTag(R.id.mutl_iv_tag2,null);
                    tv_list.get(i).setText(R.string.none);
                gl_view.setTag(null);

                // Flag "1" marks a camera parked by a layout change, and glindex keeps its tile so
                // startDevFlg1ByStoped can put it back there.
                Map<String,String> map=new HashMap<>();
                map.put("name",HostFragment.getHost(obj.toString()).name);
                map.put("did",obj.toString());
                map.put("flg",1+"");
                map.put("glindex",i+"");
                stopcam.add(map);
            } else {
                // A tile with no camera is only hidden and given the no-camera image; its tags
                // stay as they were.
                rl_list.get(i).setVisibility(View.GONE);

                    iv_list.get(i).setVisibility(View.VISIBLE);
                    iv_list.get(i).setImageResource(R.drawable.gl_no_cam);
            }
        }
    }

    //还原被移出屏幕的设备
    public void startDevFlg1ByStoped(int number) {

        // Restored entries are gathered in tmp and removed after the loop, because removing from
        // stopcam during the for-each would throw ConcurrentModificationException. Example: A
        // (flag 1, glindex 5), B (flag 1, 12), C (flag 0, 2) with number 8 restores only A; B
        // stays parked and C is never restored here.
        List<Map<String ,String>> tmp=new ArrayList<>();
        for(Map<String ,String>map:stopcam){
            String flg=map.get("flg");
            if("1".equals(flg)){
                int index=Integer.parseInt(map.get("glindex"));
                String did=map.get("did");
                if(index<number){
                 startLive(did,index);
                 tmp.add(map);
                }
            }
        }

        stopcam.removeAll(tmp);
    }

    /**
     * Linear search over the overlays; -1 when the id belongs to none of them.
     */
    public int getIamgeViewPostion(int viewid){
        for(int i=0;i<iv_list.size();i++){
            if(iv_list.get(i).getId()==viewid){
                return i;
            }
        }
        return -1;
    }

    /**
     * Only overlays with tag1 1 (assigned but not streaming) offer removal here; live tiles are
     * handled through openGLLongClick.
     */
    @Override
    public boolean onLongClick(View v) {

        int which=Integer.parseInt(v.getTag(R.id.mutl_iv_tag1).toString());
        if(which==1){
            final String did=v.getTag(R.id.mutl_iv_tag2).toString();
            final int postion=getIamgeViewPostion(v.getId());

            if(!TextUtils.isEmpty(did)){
                DialogMesg dmesg=new DialogMesg();
                dmesg.showDialog(this, getText(R.string.dialog_hint).toString(),
                        "Stop watching " + HostFragment.getHost(did).name + "?",
                        getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dmesg.dismissDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // stopLive2 untags the tile and captions it "none"; the overlay is
                                // then set to the empty state and the camera recorded with flag 0.
                                stopLive2(did);

                                iv_list.get(postion).setVisibility(View.VISIBLE);
                                iv_list.get(postion).setImageResource(R.drawable.gl_no_cam);
                                iv_list.get(postion).setTag(R.id.mutl_iv_tag1,2);
                                iv_list.get(postion).setTag(R.id.mutl_iv_tag2,null);

                                Map<String,String> map=new HashMap<>();
                                map.put("name",HostFragment.getHost(did).name);
                                map.put("did",did);
                                map.put("flg",0+"");
                                map.put("glindex",postion+"");
                                stopcam.add(map);

                                dmesg.dismissDialog();
                            }
                        });

            }
        }
        // Returning false leaves the long press unconsumed, so Android may still deliver onClick
        // when the finger lifts.
        return false;
    }

    /**
     * Cameras taken off the grid. Each map has name, did, flg ("1" from a layout shrink, "0" from
     * a user removal) and glindex, the tile it left; isStopShow, the empty-tile picker and
     * startDevFlg1ByStoped read it.
     */
    public List<Map<String ,String>> stopcam=new ArrayList<>();
}

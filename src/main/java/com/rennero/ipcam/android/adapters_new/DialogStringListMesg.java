/*
 * Shows a single-choice list of SelectDetailBean items, titled according to an area type code,
 * with cancel and confirm buttons. When something is selected, confirm passes the chosen item and
 * its index to the abstract buyService. Position, width and animation are set through setters
 * before showDialog and are read while the window is set up. The bottom-gravity path makes the
 * window transparent, lets it extend under the system bars, and sets the animation after layout.
 * The selected index lives in a field that persists between shows; setCurindex can preset it.
 */
package com.rennero.ipcam.android.adapters_new;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.WindowCompat;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.beans_new.SelectDetailBean;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

public abstract class DialogStringListMesg {

    private static DialogStringListMesg dialogComm = null;
    private Dialog dialog;
    private View contentView;
    private RelativeLayout rl_motion_alarm;//移动侦测开关
    private SwitchButton switchalarm;
    private TextView tv_title;
    private ListView lv_sound;
    /**
     * A value of -1 means nothing is selected. Item clicks and setCurindex set it, and the confirm
     * button reads it. showDialog does not reset it, so a selection from an earlier show carries
     * into the next one.
     */
    private int service_postion = -1;
    private SelectSoundAdapter adapter;
    // 动画/位置参数
    private int animationStyle = 0;
    /**
     * The defaults are a centered, wrap-content window. An animationStyle of 0 keeps the theme's
     * animation.
     */
    private int dialogGravity = Gravity.CENTER;
    private int dialogWidth = WindowManager.LayoutParams.WRAP_CONTENT;
    /**
     * soundorsetting is ignored. curindex must be a valid index into the list passed to the next
     * showDialog, because confirm calls ls.get with it.
     */
    public void setCurindex(int curindex, int soundorsetting) {
        this.service_postion = curindex;
    }
    /**
     * 设置标题
     * @param title
     */
    public void setTv_title(String title){
        // tv_title is only assigned inside showDialog, so this works only after a dialog has been
        // shown.
        tv_title.setText(title);
    }
    //单例
    public static DialogStringListMesg createDialogConfig() {
        if (dialogComm == null) {
            // The shared instance has an empty buyService, so confirm on it only closes the
            // dialog; callers that need the selection must use their own subclass.
            dialogComm = new DialogStringListMesg() {
                @Override
                public void buyService(SelectDetailBean detailBean, int position) {

                }
            };
        }
        return dialogComm;
    }

    public void showDialog(Context ctx, final List<SelectDetailBean> ls, int areatype) {
        dialog = new Dialog(ctx, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_sound_mesg);
                
        // 初始化内容视图引用
        contentView = dialog.findViewById(R.id.dialog_content);

        // 窗口参数初始化
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Gravity and width are read at show time, so setters called after showDialog only
            // affect the next show.
            params.gravity = dialogGravity;
            params.width = dialogWidth;
            if (animationStyle != 0) {
                params.windowAnimations = animationStyle;
            }
            
            // 特殊处理底部Dialog
            if (dialogGravity == Gravity.BOTTOM) {
                // In bottom mode the window wraps its content height and has zero margins and zero
                // y offset, so it sits against the bottom edge.
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.verticalMargin = 0;
                params.horizontalMargin = 0;
                // 确保Y位置在底部
                params.y = 0;
                
                // 设置内容背景
                contentView.setBackgroundResource(R.drawable.list_dialog_bg);
                
                // 内容延伸到系统栏区域
                WindowCompat.setDecorFitsSystemWindows(window, false);
                // With a transparent window background, only contentView's list_dialog_bg drawable
                // is visible.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                
                // 设置初始动画样式为0（无动画）
                params.windowAnimations = 0;
                // The animation is cleared so the window appears without animating in. The chosen
                // style is set after the first layout pass, so it applies to later transitions
                // such as dismissal.
                window.setAttributes(params);
                
                // 使用post确保布局完成后再设置动画
                window.getDecorView().post(() -> {
                    // The attributes are read again inside the posted task so that only the
                    // animation field changes on the params the window now has.
                    WindowManager.LayoutParams finalParams = window.getAttributes();
                    finalParams.windowAnimations = animationStyle;
                    window.setAttributes(finalParams);
                    
                    // 确保内容区域正确布局
                    window.getDecorView().requestLayout();
                });
            }
        }

        lv_sound = dialog.findViewById(R.id.lv_sound);
        tv_title = dialog.findViewById(R.id.tv_title);
        rl_motion_alarm = dialog.findViewById(R.id.rl_motion_alarm);
        switchalarm = dialog.findViewById(R.id.switch_alarm);
        // areatype selects the title string. Type 1 and any value outside 1–12 keep the layout's
        // own title.
        if(areatype==1){
            //声音
        }else if(areatype==2){
            //移动侦测
            tv_title.setText(R.string.host_setting_motion);
        }else if(areatype==3){
            //录制模式
            tv_title.setText(R.string.host_setting_recode_mode);
        }else if(areatype==4){
            //喇叭输出音量
            tv_title.setText(R.string.host_setting_loudspeaker);

        }else if(areatype == 5){
            //麦克风输入音量
            tv_title.setText(R.string.host_setting_mic);

        }else if(areatype == 6){
            //红外线灯
            tv_title.setText(R.string.live_video_infrared);

        }else if(areatype == 7){
            // 报警时间
            tv_title.setText(R.string.host_setting_alarm_time);

        }else if(areatype == 8){
            // 人体侦测
            tv_title.setText(R.string.host_setting_human_detect);

        }else if(areatype == 9){
            // 声音侦测
            tv_title.setText(R.string.host_setting_sound_detect);

        }else if(areatype == 10){
            // 录像时长
            tv_title.setText(R.string.live_record_dur);
        }else if(areatype == 11){
            // 安防声音播放间隔
            tv_title.setText(R.string.alarm_sound_interval);
        }else if(areatype == 12){
            // 安防声音文件
            tv_title.setText(R.string.alarm_sound_file);
        }
        // The adapter also receives areatype, so each type can render rows differently.
        adapter = new SelectSoundAdapter(ctx, ls,areatype);
        lv_sound.setAdapter(adapter);
        lv_sound.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the clicked row gets isCheck true. For example, with three items, clicking
                // position 2 gives false, false, true, and notifyDataSetChanged then redraws the
                // rows.
                service_postion = position;
                for(int i = 0; i < ls.size(); i++){
                    if(i == position){
                        ls.get(i).setIsCheck(true);
                    }else{
                        ls.get(i).setIsCheck(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        TextView tv_left = dialog.findViewById(R.id.tv_left);
        TextView tv_right = dialog.findViewById(R.id.tv_right);
        // Cancel closes the dialog without calling buyService and leaves service_postion
        // unchanged.
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // buyService runs on the click thread before the dialog is dismissed, with the
                // item at the stored index and that index.
                if(service_postion == -1){
                    dialog.dismiss();
                }else{
                    buyService(ls.get(service_postion),service_postion);
                    dialog.dismiss();
                }

            }
        });
        dialog.show();
    }
    /**
     * Subclasses get the confirmed item and its index in ls.
     */
    public abstract void buyService(SelectDetailBean detailBean, int position);

    public void dismissDialog() {
        dialog.dismiss();
    }
    
    /**
     * 底部滑动Dialog样式（宽度铺满，底部对齐）
     */
    public void setBottomSlideWithPosition() {
        // This must be called before showDialog. It switches to bottom gravity with
        // BottomSlideAnimation and full window width.
        setDialogPositionAndAnimation(Gravity.BOTTOM, R.style.BottomSlideAnimation);
        // 底部显示时，Dialog宽度设置为MATCH_PARENT
        setDialogWidth(WindowManager.LayoutParams.MATCH_PARENT);
    }
    
    /**
     * 设置Dialog位置和动画样式
     * @param gravity Dialog对齐方式
     * @param animationStyle 动画样式资源ID
     */
    public void setDialogPositionAndAnimation(int gravity, int animationStyle) {
        this.dialogGravity = gravity;
        this.animationStyle = animationStyle;
    }
    
    /**
     * 设置Dialog宽度
     * @param width 宽度（WindowManager.LayoutParams常量）
     */
    public void setDialogWidth(int width) {
        this.dialogWidth = width;
    }
    
    /**
     * 设置ListView宽度为指定像素值
     * @param width ListView宽度（像素）
     */
    private void setListViewWidth(int width) {
        // lv_sound is only assigned in showDialog, so before that this method does nothing.
        if (lv_sound != null) {
            ViewGroup.LayoutParams params = lv_sound.getLayoutParams();
            params.width = width;
            lv_sound.setLayoutParams(params);
            lv_sound.requestLayout();
        }
    }
    
    /**
     * 设置ListView宽度铺满父布局
     */
    private void setListViewMatchParent() {
        setListViewWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }
}

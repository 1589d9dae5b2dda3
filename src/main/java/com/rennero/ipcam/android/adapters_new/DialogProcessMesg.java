/*
 * Builds and shows a non-cancelable dialog with a title, a message, a progress bar and two
 * buttons, then updates the progress and the right button's text while it is open. One shared
 * instance comes from createDialogConfig. showDialog must run before setPb_process or
 * setTextUpDate, because those methods use the views that showDialog finds and stores in fields.
 * Each show call replaces the stored dialog, so dismissDialog closes only the most recent one.
 */
package com.rennero.ipcam.android.adapters_new;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennero.ipcam.android.R;

/**
 * 带进度条和两个按钮的dialog
 */
public class DialogProcessMesg {
    private static DialogProcessMesg dialogComm = null;
    private Dialog dialog;
    private ProgressBar pb_downing;
    /**
     * An integer the caller can store here; the class only stores it and returns it.
     */
    private int flag = 0;
    private TextView tv_msg, tv_right;

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static DialogProcessMesg createDialogConfig() {
        if (dialogComm == null) {
            dialogComm = new DialogProcessMesg();
        }
        return dialogComm;
    }

    public void showDialog(Context ctx, String title, String mesg, String leftTxt, String rightTxt, View.OnClickListener onLeft, View.OnClickListener onRight) {
        dialog = new Dialog(ctx, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_process_mesg);
        pb_downing = dialog.findViewById(R.id.pb_downing);

        TextView tv_title = dialog.findViewById(R.id.tv_title);
        tv_msg = dialog.findViewById(R.id.tv_mesg);
        TextView tv_left = dialog.findViewById(R.id.tv_left);
        tv_right = dialog.findViewById(R.id.tv_right);
        // The bar runs from 0 to 100, so setPb_process values are percentages: passing 45 fills
        // the bar to 45 and shows "45%".
        pb_downing.setMax(100);
        tv_title.setText(title);
        tv_msg.setText(mesg);
        tv_left.setText(leftTxt);
        tv_right.setText(rightTxt);
        tv_left.setOnClickListener(onLeft);
        tv_right.setOnClickListener(onRight);
        // The back key and taps outside cannot close it, so only the supplied listeners or
        // dismissDialog can.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * This replaces the stored dialog but does not change pb_downing, tv_msg or tv_right, which
     * still point at the views from the last showDialog.
     */
    public void showWowDialog(Context ctx, String mesg) {
        dialog = new Dialog(ctx, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_mesg);
        TextView tv_msg = dialog.findViewById(R.id.tv_mesg);
        tv_msg.setText(mesg);
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public void setPb_process(int pb_process) {
        this.pb_downing.setProgress(pb_process);
        // The progress text replaces the message that showDialog set.
        tv_msg.setText(pb_process + "%");
    }
    public void setTextUpDate(String sz){
        tv_right.setText(sz);
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}

/*
 * Shows a dialog with a title, a message and one button that calls the caller's listener, using
 * one shared instance created on first use. The first overload always makes the dialog
 * non-cancelable. The second lets the caller choose whether the back key and taps outside close
 * it. Each call replaces the stored dialog, so dismissDialog closes only the latest one.
 */
package com.rennero.ipcam.android.adapters_new;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.rennero.ipcam.android.R;

/**
 * 只有一个按钮的dialog
 */
public class DialogSingleButtonMesg {

    private static DialogSingleButtonMesg dialogComm = null;
    private Dialog dialog;

    //单例
    public static DialogSingleButtonMesg createDialogConfig() {
        if (dialogComm == null) {
            dialogComm = new DialogSingleButtonMesg();
        }
        return dialogComm;
    }

    public void showDialog(Context ctx, String title, String mesg, String leftTxt, View.OnClickListener onLeft) {
        dialog = new Dialog(ctx, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_mesg_single_button);
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        // Despite the local names, tv_left holds the message view and tv_right holds the single
        // tv_ok button.
        TextView tv_left = dialog.findViewById(R.id.tv_mesg);
        TextView tv_right = dialog.findViewById(R.id.tv_ok);
        tv_title.setText(title);
        tv_left.setText(mesg);
        tv_right.setText(leftTxt);
        dialog.setCancelable(false);
        tv_right.setOnClickListener(onLeft);

        // The dialog has already been constructed and filled in by this point; the null check only
        // decides whether it is shown.
        if (ctx != null) {
            dialog.show();
        }
    }

    /**
     * 可设置是否允许取消
     */
    public void showDialog(Context ctx, String title, String mesg, String leftTxt, View.OnClickListener onLeft, boolean cancelable) {
        dialog = new Dialog(ctx, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_mesg_single_button);
        dialog.setCancelable(cancelable);
        // One flag controls both the back key and outside taps, so passing false leaves the button
        // listener or dismissDialog as the only ways to close the dialog.
        dialog.setCanceledOnTouchOutside(cancelable);
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        TextView tv_left = dialog.findViewById(R.id.tv_mesg);
        TextView tv_right = dialog.findViewById(R.id.tv_ok);
        tv_title.setText(title);
        tv_left.setText(mesg);
        tv_right.setText(leftTxt);
        tv_right.setOnClickListener(onLeft);
        if (ctx != null) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}

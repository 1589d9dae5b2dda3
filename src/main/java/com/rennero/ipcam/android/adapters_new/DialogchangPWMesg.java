/*
 * Shows a password-change dialog with three fields (old, new and a repeat of the new one) and two
 * buttons whose listeners the caller supplies, then reads the typed text back through getters.
 * Focus goes to the old-password field, and the soft keyboard is requested 200 ms later from a
 * one-shot Timer. The getters return an empty string until showDialog has assigned the fields.
 */
package com.rennero.ipcam.android.adapters_new;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.rennero.ipcam.android.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改密码的dialog
 */
public class DialogchangPWMesg {
    /**
     * This field is not static, so each object caches its own instance, and createDialogConfig
     * returns an object different from the one it was called on.
     */
    private DialogchangPWMesg dialogComm = null;
    private Dialog dialog;
    private EditText et_old_mesg = null, et_new_mesg = null, et_new_mesg2 = null;

    public DialogchangPWMesg createDialogConfig() {
        if (dialogComm == null) {
            dialogComm = new DialogchangPWMesg();
        }
        return dialogComm;
    }

    public void showDialog(final Context ctx, View.OnClickListener onLeft, View.OnClickListener onRight) {
        dialog = new Dialog(ctx, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_chang_pw_mesg);
        et_old_mesg = dialog.findViewById(R.id.et_old_mesg);
        et_new_mesg = dialog.findViewById(R.id.et_new_mesg);
        et_new_mesg2 = dialog.findViewById(R.id.et_new_mesg2);
        TextView tv_left = dialog.findViewById(R.id.tv_left);
        TextView tv_right = dialog.findViewById(R.id.tv_right);

        tv_left.setOnClickListener(onLeft);
        tv_right.setOnClickListener(onRight);

        et_old_mesg.setFocusable(true);
        et_old_mesg.setFocusableInTouchMode(true);
        et_old_mesg.requestFocus();
        // 延迟弹出软键盘
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                // The Timer is cancelled first so that its background thread ends after this
                // single run.
                timer.cancel();
                InputMethodManager imm =
                        (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                // This runs on the Timer's thread, not the UI thread, and asks the input method to
                // show the keyboard for the old-password field.
                imm.showSoftInput(et_old_mesg, InputMethodManager.SHOW_FORCED);
            }
        };
        // The 200 ms delay lets dialog.show, called just after this, put the window up before the
        // keyboard is requested.
        timer.schedule(task, 200);
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * The views are kept after dismissal, so the getters still return the last typed text until
     * the next showDialog replaces them.
     */
    public String getOldPw() {
        if (et_old_mesg != null)
            return et_old_mesg.getText().toString();
        else
            return "";
    }

    public String getNewPW() {
        if (et_new_mesg != null)
            return et_new_mesg.getText().toString();
        else
            return "";

    }

    public String getNewPW2() {
        if (et_new_mesg2 != null)
            return et_new_mesg2.getText().toString();
        else
            return "";

    }
}

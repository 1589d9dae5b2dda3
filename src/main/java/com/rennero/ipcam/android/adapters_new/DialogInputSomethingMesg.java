/*
 * Builds a text-input dialog with a title, two caller-supplied buttons and an optional eye icon
 * for masking the text. showDialog hides the icon, while showDialog2 shows it and wires it to the
 * caller's listener, which can call hidepwd to flip between masked and plain text. The input view,
 * icon and ishide flag belong to whichever dialog was shown last. getInputVal, hidepwd and
 * dismissDialog therefore act on that dialog and need a prior show call.
 */
package com.rennero.ipcam.android.adapters_new;

import android.app.Dialog;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

public class DialogInputSomethingMesg {

    private Dialog dialog;


    private DialogInputSomethingMesg dialogComm = null;

    private EditText et_input_some = null;

    /**
     * True means the text is meant to be masked; hidepwd reads it to choose the opposite state,
     * and showDialog2 resets it to true for each new dialog.
     */
    private boolean ishide = true;
    private ImageView iv_hidepwd = null;

    /**
     * Returns a separate instance held in this object's field, created once and reused on later
     * calls.
     */
    public DialogInputSomethingMesg createDialogConfig() {

        if (dialogComm == null) {
            dialogComm = new DialogInputSomethingMesg();
        }
        return dialogComm;
    }

    public void showDialog(Context ctx, String title, String leftBtnText, String rightBtnText,
                           View.OnClickListener left, View.OnClickListener right) {

        dialog = new Dialog(ctx, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_input_something_mesg);

        TextView tv_title = dialog.findViewById(R.id.tv_title);
        TextView tv_left = dialog.findViewById(R.id.tv_left);
        TextView tv_right = dialog.findViewById(R.id.tv_right);
        et_input_some = dialog.findViewById(R.id.et_input_mesg);
        iv_hidepwd = dialog.findViewById(R.id.iv_hidepwd);
        // GONE removes the icon and its space in this plain variant.
        iv_hidepwd.setVisibility(View.GONE);
        tv_title.setText(title);
        tv_left.setText(leftBtnText);
        tv_right.setText(rightBtnText);
        tv_left.setOnClickListener(left);
        tv_right.setOnClickListener(right);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void showDialog2(Context ctx, String title, String leftBtnText, String rightBtnText,
                            View.OnClickListener left, View.OnClickListener right, View.OnClickListener hide) {

        dialog = new Dialog(ctx, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_input_something_mesg);

        TextView tv_title = dialog.findViewById(R.id.tv_title);
        TextView tv_left = dialog.findViewById(R.id.tv_left);
        TextView tv_right = dialog.findViewById(R.id.tv_right);
        et_input_some = dialog.findViewById(R.id.et_input_mesg);
        iv_hidepwd = dialog.findViewById(R.id.iv_hidepwd);
        iv_hidepwd.setVisibility(View.VISIBLE);
        ishide = true;
        tv_title.setText(title);
        tv_left.setText(leftBtnText);
        tv_right.setText(rightBtnText);
        tv_left.setOnClickListener(left);
        tv_right.setOnClickListener(right);
        // The icon click is left to the caller's listener; nothing here calls hidepwd on its own.
        iv_hidepwd.setOnClickListener(hide);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * Works on the field and icon from the last show call; after showDialog the icon is hidden,
     * but calling this still toggles the field.
     */
    public void hidepwd(Context mContext) {

        // With an empty field the toggle is skipped and the login_pwd_empt message is shown
        // instead, so ishide stays unchanged.
        if (et_input_some.getText().length() > 0) {
            if (!ishide) {
                ishide = true;
                iv_hidepwd.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.add_hidepwd_icon));
                et_input_some.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                // Example: right after showDialog2, ishide is true, so the first call lands here,
                // shows the text plainly and sets the show icon; the next call takes the branch
                // above and masks it again.
                ishide = false;
                iv_hidepwd.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.add_showpwd_icon));
                et_input_some.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        } else {
            IoCmd.showMesg(mContext, mContext.getString(R.string.login_pwd_empt));
        }
    }

    public String getInputVal() {
        // Null before any show call, in which case an empty string is returned.
        if (et_input_some != null) {
            return et_input_some.getText().toString();
        }
        return "";
    }
}

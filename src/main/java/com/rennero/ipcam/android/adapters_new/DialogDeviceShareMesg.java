/*
 * Shows a dialog with a text field and two radio buttons that pick an access level of 1 or 2;
 * touching outside it does not close it. The caller passes the title, button labels and button
 * listeners, and inside those listeners reads getInputVal and getAccess, then calls dismissDialog.
 * The fields hold the views of the most recent dialog only, so each showDialog replaces what
 * earlier calls set.
 */
package com.rennero.ipcam.android.adapters_new;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rennero.ipcam.android.R;

public class DialogDeviceShareMesg {

    private Dialog dialog;

    private DialogDeviceShareMesg dialogComm = null;

    private EditText et_input_some = null;

    private RadioButton rbtn_access_1, rbtn_access_2;
    /**
     * Starts at 2 and is set again from the freshly inflated radio buttons on each showDialog.
     */
    private int access = 2;

    /**
     * Returns a separate instance stored in this object's field, created on the first call and
     * returned unchanged afterwards; state set through it is not shared with this object.
     */
    public DialogDeviceShareMesg createDialogConfig() {

        if (dialogComm == null) {
            dialogComm = new DialogDeviceShareMesg();
        }
        return dialogComm;
    }

    public void showDialog(Context ctx, String title, String leftBtnText, String rightBtnText,
                           View.OnClickListener left, View.OnClickListener right) {

        dialog = new Dialog(ctx, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_device_share_mesg);

        TextView tv_title = dialog.findViewById(R.id.tv_title);
        TextView tv_left = dialog.findViewById(R.id.tv_left);
        TextView tv_right = dialog.findViewById(R.id.tv_right);
        et_input_some = dialog.findViewById(R.id.et_input_mesg);
        rbtn_access_1 = dialog.findViewById(R.id.rbtn_access_1);
        rbtn_access_2 = dialog.findViewById(R.id.rbtn_access_2);
        // Seeds access from the layout's initial check state before any listener fires.
        access = rbtn_access_1.isChecked() ? 1 : 2;


        rbtn_access_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the button becoming checked writes access; the unchecking event on the
                // other button is ignored, so it cannot overwrite the new value.
                if (b) access = 1;
            }
        });

        rbtn_access_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) access = 2;
            }
        });

        tv_title.setText(title);
        tv_left.setText(leftBtnText);
        tv_right.setText(rightBtnText);
        tv_left.setOnClickListener(left);
        tv_right.setOnClickListener(right);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void dismissDialog() {
        // Needs a prior showDialog and closes only the last dialog shown.
        dialog.dismiss();
    }

    public String getInputVal() {
        // Before any showDialog the field is null and an empty string is returned.
        if (et_input_some != null) {
            return et_input_some.getText().toString();
        }
        return "";
    }

    public int getAccess() {
        return this.access;
    }


}

/*
 * Shows a top-aligned list dialog over a list of string maps, lets the user tap one row, and hands
 * the chosen index to the abstract sure method when the right button is pressed. Subclasses decide
 * what sure does, including whether to close the dialog, since the right button does not dismiss
 * it; the left button only dismisses. The tapped index lives in myPostion and the highlight lives
 * in the MultiViewAdapter. Both are tied to the dialog from the latest showDialog.
 */
package com.rennero.ipcam.android.adapters_new;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennero.ipcam.android.R;

import java.util.List;
import java.util.Map;

public abstract class DialogListStringMesg {

    private Dialog dialog;

    private DialogListStringMesg dialogComm = null;
    private Context mContext;


    /**
     * Returns a separate instance, made once per object, whose sure does nothing, so pressing its
     * right button only clears the highlight.
     */
    public DialogListStringMesg createDialogConfig() {

        if (dialogComm == null) {
            dialogComm = new DialogListStringMesg() {
                @Override
                public void sure(int postion) {
                }
            };
        }
        return dialogComm;
    }

    /**
     * Stays -1 until a row is tapped, so sure can receive -1. It is reset each time the dialog is shown.
     */
    private int myPostion = -1;

    public void showDialog(Context ctx, List<Map<String, String>> list) {

        mContext = ctx;
        myPostion = -1;

        dialog = new Dialog(ctx, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_sound_mesg);

        ListView lv_sound = dialog.findViewById(R.id.lv_sound);
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        tv_title.setText("Choose a camera");

        // The adapter is local and the listeners below capture it, so each shown dialog keeps its
        // own adapter.
        MultiViewAdapter adapter = new MultiViewAdapter(ctx, list);
        lv_sound.setAdapter(adapter);
        lv_sound.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tap for sure and passes it to the adapter so the row can be drawn as
                // selected.
                myPostion = position;
                adapter.setSelectPostion(position);
                adapter.notifyDataSetChanged();
            }
        });

        TextView tv_left = dialog.findViewById(R.id.tv_left);
        TextView tv_right = dialog.findViewById(R.id.tv_right);
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                adapter.setSelectPostion(-1);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Receives -1 if no row was tapped; the dialog stays open afterwards, and
                // myPostion keeps its value until the next showDialog.
                sure(myPostion);
                adapter.setSelectPostion(-1);
            }
        });
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Gravity is set on the window itself; lp is passed unchanged to
        // onWindowAttributesChanged.
        dialogWindow.setGravity(Gravity.TOP); // 此处可以设置dialog显示的位置
        dialog.onWindowAttributesChanged(lp);
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public abstract void sure(int postion);

}

/*
 * Shows several dialogs that share one Dialog field: two-button message dialogs in plain-text and
 * HTML forms, a full-screen guide overlay chosen by a type code, and a bare message dialog. Each
 * show method builds a new Dialog, fills it and shows it, replacing the field, so dismissDialog
 * closes only the most recent one and needs a prior show call. The guide overlay aligns parts of
 * its layout to a caller-supplied anchor view from the screen underneath.
 */
package com.rennero.ipcam.android.adapters_new;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.commutil.DateUtils;

public class DialogMesg {

    private Dialog dialog;

    private DialogMesg dialogComm = null;


    /**
     * Returns a separate instance held in this object's field, created on the first call and
     * returned unchanged afterwards.
     */
    public DialogMesg createDialogConfig() {

        if (dialogComm == null) {
            dialogComm = new DialogMesg();
        }
        return dialogComm;
    }

    /**
     * Same as showDialog except the message is parsed with Html.fromHtml, so tags such as <br> or
     * <b> in mesg are rendered rather than shown as text.
     */
    public void showDialogupgrade(Context ctx, String title, String mesg, String leftBtnText, String rightBtnText,
                                  View.OnClickListener left, View.OnClickListener right) {

        dialog = new Dialog(ctx, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_mesg);

        TextView tv_title = dialog.findViewById(R.id.tv_title);
        TextView tv_msg = dialog.findViewById(R.id.tv_mesg);
        TextView tv_left = dialog.findViewById(R.id.tv_left);
        TextView tv_right = dialog.findViewById(R.id.tv_right);

        tv_title.setText(title);
        tv_msg.setText(Html.fromHtml(mesg));
        tv_left.setText(leftBtnText);
        tv_right.setText(rightBtnText);
        tv_left.setOnClickListener(left);
        tv_right.setOnClickListener(right);
        // With setCancelable(false), neither the back key nor outside taps close it; only the
        // caller's listeners or dismissDialog can.
        dialog.setCancelable(false);
        try {
            // Any exception from show is caught and dropped, so the method returns normally even
            // when the dialog is not displayed.
            dialog.show();
        } catch (Exception e) {
        }
    }


    public void showDialog(Context ctx, String title, String mesg, String leftBtnText, String rightBtnText,
                           View.OnClickListener left, View.OnClickListener right) {

        dialog = new Dialog(ctx, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_mesg);

        TextView tv_title = dialog.findViewById(R.id.tv_title);
        TextView tv_msg = dialog.findViewById(R.id.tv_mesg);
        TextView tv_left = dialog.findViewById(R.id.tv_left);
        TextView tv_right = dialog.findViewById(R.id.tv_right);

        tv_title.setText(title);
        tv_msg.setText(mesg);
        tv_left.setText(leftBtnText);
        tv_right.setText(rightBtnText);
        tv_left.setOnClickListener(left);
        tv_right.setOnClickListener(right);
        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * type picks one panel: 0 host list, 1 add type, 2 live, 3 time ruler, 4 login and register;
     * any other value makes no panel visible here and leaves the layout as inflated. A null view
     * leaves every panel offset as the layout sets it.
     */
    public void showDialogGuide(Context ctx, View view, int type, View.OnClickListener close) {
        dialog = new Dialog(ctx, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_guide);
        RelativeLayout rl_guide_host_list = dialog.findViewById(R.id.rl_guide_host_list);
        RelativeLayout rl_guide_add_type = dialog.findViewById(R.id.rl_guide_add_type);
        RelativeLayout rl_guide_live = dialog.findViewById(R.id.rl_guide_live);
        RelativeLayout rl_guide_timeruler = dialog.findViewById(R.id.rl_guide_timeruler);
        RelativeLayout rl_login_reg = dialog.findViewById(R.id.rl_login_reg);
        LinearLayout iv_live_line = dialog.findViewById(R.id.iv_live_line);
        RelativeLayout rl_reg = dialog.findViewById(R.id.rl_reg);


        ImageView iv_add_icon = dialog.findViewById(R.id.iv_add_icon);
        ImageView iv_add_close = dialog.findViewById(R.id.iv_add_close);

        ImageView iv_addtype_icon = dialog.findViewById(R.id.iv_addtype_icon);
        ImageView iv_addtype_close = dialog.findViewById(R.id.iv_addtype_close);

        ImageView iv_live_icon = dialog.findViewById(R.id.iv_live_icon);
        ImageView iv_live_close = dialog.findViewById(R.id.iv_live_close);

        ImageView iv_timeruler_icon = dialog.findViewById(R.id.iv_timeruler_icon);
        ImageView iv_timeruler_close = dialog.findViewById(R.id.iv_timeruler_close);

        ImageView iv_reg_icon = dialog.findViewById(R.id.iv_reg_icon);
        ImageView iv_reg_close = dialog.findViewById(R.id.iv_reg_close);
        switch (type) {
            case 0:
                rl_guide_host_list.setVisibility(View.VISIBLE);
                iv_add_icon.setImageDrawable(ctx.getResources().getDrawable(R.mipmap.guideadd2));
                iv_add_close.setOnClickListener(close);
                break;
            case 1:
                rl_guide_add_type.setVisibility(View.VISIBLE);
                // A result of "ch" from DateUtils.getLangue selects the Chinese image variant; any
                // other result uses the default image.
                if (DateUtils.getLangue(ctx).equals("ch")) {
                    iv_addtype_icon.setImageDrawable(ctx.getResources().getDrawable(R.mipmap.guideaddtypeiconcn));
                } else {
                    iv_addtype_icon.setImageDrawable(ctx.getResources().getDrawable(R.mipmap.guideaddtypeicon));
                }
                iv_addtype_close.setOnClickListener(close);
                break;
            case 2:
                rl_guide_live.setVisibility(View.VISIBLE);
                if (DateUtils.getLangue(ctx).equals("ch")) {
                    iv_live_icon.setImageDrawable(ctx.getResources().getDrawable(R.mipmap.guideliveiconcn));
                } else {
                    iv_live_icon.setImageDrawable(ctx.getResources().getDrawable(R.mipmap.guideliveicon));
                }
                iv_live_close.setOnClickListener(close);
                if (view != null) {
                    // Example: at a density of 2.0, 10dp is 20px, so an anchor whose bottom is at
                    // 300px gives the line a top padding of 320px. getBottom is measured from the
                    // anchor's parent.
                    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, ctx.getResources().getDisplayMetrics());
                    iv_live_line.setPadding(0, view.getBottom() + px, 0, 0);
                }
                break;
            case 3:
                rl_guide_timeruler.setVisibility(View.VISIBLE);
                iv_timeruler_close.setOnClickListener(close);
                if (view != null) {
                    // Centres the close icon on the anchor: at density 2.0, 35dp is 70px, so a top
                    // of 400 and a height of 100 give 400 + 50 - 70 = 380px of top padding.
                    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, ctx.getResources().getDisplayMetrics());
                    iv_timeruler_close.setPadding(0, view.getTop() + view.getHeight() / 2 - px, 0, 0);
                }
                break;
            case 4:
                rl_login_reg.setVisibility(View.VISIBLE);
                iv_reg_icon.setImageDrawable(ctx.getResources().getDrawable(R.mipmap.login_reg_guide_cn_icon));
                iv_reg_close.setOnClickListener(close);
                if (view != null) {

                    DisplayMetrics dm = new DisplayMetrics();
                    WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.getDefaultDisplay().getMetrics(dm);
                    int[] location = new int[2];
                    // Uses window coordinates here, unlike the parent-relative getTop and
                    // getBottom in cases 2 and 3.
                    view.getLocationInWindow(location);
                    Log.i("aaaa", "view.getBottom():" + view.getBottom() + "--" + view.getTop() + "--" + view.getY() + "-" + location[0] + "-" + location[1] + "-" + dm.heightPixels);
                    // The bottom padding equals the distance from the anchor's top to the screen
                    // bottom: a 2000px display and an anchor at y 1500 give 500px, so the panel's
                    // content ends where the anchor begins.
                    rl_reg.setPadding(0, 0, 0, dm.heightPixels - location[1]);
                }
                break;
            default:
                break;

        }

        dialog.setCancelable(false);
        dialog.show();
        // After show, the window's decor padding is removed and both dimensions are set to
        // MATCH_PARENT so the overlay covers the whole screen.
        Window win = dialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0); // 消除边距
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度占据屏幕
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;//高度占据屏幕
        win.setAttributes(lp);
    }


    /**
     * Reuses the message layout but sets only the text. The title and buttons keep whatever the
     * layout holds and get no listeners, and the dialog keeps the default cancelable behavior, so
     * the back key can close it.
     */
    public void showWowDialog(Context ctx, String mesg) {

        dialog = new Dialog(ctx, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_mesg);
        TextView tv_msg = dialog.findViewById(R.id.tv_mesg);
        tv_msg.setText(mesg);
        dialog.show();
    }

    /**
     * Calls dismiss on the last Dialog created by any show method; before any show call the field
     * is null.
     */
    public void dismissDialog() {
        dialog.dismiss();
    }
}

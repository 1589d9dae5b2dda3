/*
 * Shows short toasts with a custom layout. toastShow keeps at most one toast at a time: while the
 * field is set, further calls do nothing. The field is cleared when the toast's view leaves the
 * window or dismiss is called. toastShow2 always builds and shows a new toast.
 */
package com.rennero.ipcam.android.adapters_new;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rennero.ipcam.android.R;

/**
 * 信息提示框
 */
public class ToastMesg {
    private Toast toast;
    private ToastMesg toastCommom = null;

    /**
     * Returns the same nested instance on every call to this object, creating it on the first.
     */
    public ToastMesg createToastConfig() {
        if (toastCommom == null) {
            toastCommom = new ToastMesg();
        }
        return toastCommom;
    }

    public void toastShow2(Context context, ViewGroup root, String tvString) {
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_mesg, root);
        TextView text = (TextView) layout.findViewById(R.id.tv_toast_mesg);
        text.setText(tvString);
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public void toastShow(Context context, ViewGroup root, String tvString) {
        if (toast == null) {
            View layout = LayoutInflater.from(context).inflate(R.layout.toast_mesg, root);
            TextView text = (TextView) layout.findViewById(R.id.tv_toast_mesg);
            text.setText(tvString);
            toast = new Toast(context);
            // FILL gravity stretches the toast across the whole screen.
            toast.setGravity(Gravity.FILL, 0, 0);
            toast.setView(layout);
            // Clearing the field when the view detaches lets the next toastShow call display again
            // once this toast has ended.
            layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewDetachedFromWindow(View v) {
                    System.out.println("------onViewDetachedFromWindow");
                    toast = null;

                }

                @Override
                public void onViewAttachedToWindow(View v) {
                    System.out.println("------onViewAttachedToWindow");
                }
            });
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void dismiss() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}

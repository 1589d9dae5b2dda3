/*
 * Click handler that dismisses the dialog and has the HostFragment show its guide view. It then
 * stores 1 under the "notification_cancel" key through Util.setValueForInt.
 */
package com.rennero.ipcam.android.mains.fragment;

import android.view.View;

import com.rennero.ipcam.android.adapters_new.DialogMesg;
import com.rennero.ipcam.android.commutil.Util;

class NotificationCancelListener implements View.OnClickListener {
    final private HostFragment host;
    final private DialogMesg dmesg;

    NotificationCancelListener(final HostFragment host, final DialogMesg dmesg) {
        this.host = host;
        this.dmesg = dmesg;
    }

    @Override
    public void onClick(View v) {
        this.dmesg.dismissDialog();
        host.showguideView();
        // requireContext throws IllegalStateException if the host fragment is not attached when
        // this runs.
        Util.setValueForInt(this.host.requireContext(), "notification_cancel", 1);
    }
}

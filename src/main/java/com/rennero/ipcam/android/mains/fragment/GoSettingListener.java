/*
 * Click handler that closes its dialog before calling goSetting on the HostFragment; the dialog
 * and the host are fixed when the listener is constructed.
 */
package com.rennero.ipcam.android.mains.fragment;

import android.view.View;

import com.rennero.ipcam.android.adapters_new.DialogMesg;

class GoSettingListener implements View.OnClickListener {
    final private HostFragment host;
    final private DialogMesg dmesg;

    GoSettingListener(final HostFragment host, final DialogMesg dmesg) {
        this.host = host;
        this.dmesg = dmesg;
    }

    @Override
    public void onClick(View v) {
        this.dmesg.dismissDialog();
        this.host.goSetting();
    }
}

/*
 * Click handler that closes its dialog and then has the HostFragment show its guide view; both
 * references are final and set once in the constructor.
 */
package com.rennero.ipcam.android.mains.fragment;

import android.view.View;

import com.rennero.ipcam.android.adapters_new.DialogMesg;

class ShowGuideListener implements View.OnClickListener {
    final private HostFragment host;
    final private DialogMesg dmesg;

    ShowGuideListener(final HostFragment host, final DialogMesg dmesg) {
        this.host = host;
        this.dmesg = dmesg;
    }

    @Override
    public void onClick(View v) {
        this.dmesg.dismissDialog();
        host.showguideView();
    }
}

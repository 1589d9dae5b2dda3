/*
 * Adapts an AdLayoutBinder to AdHolder: the close view comes from the binder's adView, the root
 * layout from its rootLayout, and no text view is offered, so getTextView always returns null.
 */
package com.elvazo.ltsdk.core.binder;

import android.view.View;
import android.widget.TextView;

import com.elvazo.ltsdk.core.view.RootFrameLayout;
import com.elvazo.ltsdk.core.view.holder.AdHolder;

public final class AdHolderBinder extends AdHolder {

    public final AdLayoutBinder binder;

    public AdHolderBinder(AdLayoutBinder binder) {
        super();
        this.binder = binder;
    }

    @Override
    public final View getCloseView() {
        return binder.adView.getCloseView();
    }

    @Override
    public final RootFrameLayout getRootLayout() {
        return binder.rootLayout;
    }

    @Override
    public final TextView getTextView() {
        return null;
    }
}

/*
 * Adds a FloatingWindow's container to the window once, first copying the given view's size into
 * screenSize as the window's bounds.
 */
package com.quatetra.sdk.floating;

import android.view.View;

public class ViewAttachRunnable implements Runnable {

    public final FloatingWindow holder;
    public final View view;

    public ViewAttachRunnable(FloatingWindow holder, View view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void run() {
        // An already attached container is left alone, so running this again adds nothing.
        if (holder.container.isAttachedToWindow()) {
            return;
        }
        holder.screenSize[0] = view.getWidth();
        holder.screenSize[1] = view.getHeight();
        holder.windowManager.addView(holder.container, holder.layoutParams);
    }
}

package com.quatetra.common.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops clicks coming sooner than the interval after the last one it let
 * through.
 */
public abstract class OnFilteredClickListener implements View.OnClickListener {
    public final long interval;
    private long lastClick = -1;

    public OnFilteredClickListener() {
        this(500);
    }

    public OnFilteredClickListener(long interval) {
        this.interval = interval;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick >= 0 && now - lastClick < interval) {
            return;
        }
        lastClick = now;
        onFilteredClick(v);
    }

    public abstract void onFilteredClick(View v);
}

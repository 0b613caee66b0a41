package com.quatetra.sdk.floating2;

import android.content.Context;

/**
 * The panel as ReadStrategyTracker sees it: something that gives the context the read strategy
 * ids are stored under.
 */
public interface FloatingPanel {

    Context getContext();
}

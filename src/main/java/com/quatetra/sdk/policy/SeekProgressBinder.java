/*
 * Keeps the policy fragment for the listener attached to its seek bar.
 */
package com.quatetra.sdk.policy;

import com.quatetra.sdk.self.widget.SeekBar;

public class SeekProgressBinder implements SeekBar.ProgressListener {

    public final PolicyFragment fragment;

    public SeekProgressBinder(PolicyFragment fragment) {
        this.fragment = fragment;
    }
}

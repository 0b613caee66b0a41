package com.quatetra.sdk.impl;

import android.app.Activity;

import com.quatetra.sdk.channel.FlowManager.BaseFlow.FinishListener;

/**
 * When the policy flow finishes, initialises the active channel on this activity with the SDK's
 * channel callback.
 */
public class PolicyFinishListener implements FinishListener {

    public final SdkImpl dialog;
    public final Activity activity;

    @Override
    public void OnFinish() {
        dialog.getActiveChannel().init(activity, dialog.channelCallback);
    }

    public PolicyFinishListener(SdkImpl dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }
}

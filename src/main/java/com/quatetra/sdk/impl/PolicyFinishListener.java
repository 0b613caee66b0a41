package com.quatetra.sdk.impl;

import android.app.Activity;

import com.quatetra.sdk.channel.FlowManager.BaseFlow.FinishListener;

/**
 * When the policy flow finishes, initialises the active channel on this activity with the SDK's
 * channel callback.
 */
public class PolicyFinishListener implements FinishListener {

    public final SdkImpl sdkImpl;
    public final Activity activity;

    @Override
    public void OnFinish() {
        sdkImpl.getActiveChannel().init(activity, sdkImpl.channelCallback);
    }

    public PolicyFinishListener(SdkImpl sdkImpl, Activity activity) {
        this.sdkImpl = sdkImpl;
        this.activity = activity;
    }
}

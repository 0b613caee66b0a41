/*
 * Splash-finish hook that runs SdkImpl's channel-init gate with the saved activity; the gate
 * proceeds only after the server init has also succeeded.
 */
package com.quatetra.sdk.impl;

import android.app.Activity;

import com.quatetra.common.internal.Channel;

public class SplashFinishListener implements Channel.OnSplashFinishListener {

    public final SdkImpl sdkImpl;
    public final Activity activity;

    public SplashFinishListener(SdkImpl sdkImpl, Activity activity) {
        this.sdkImpl = sdkImpl;
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        SdkImpl.initChannelIfReady(sdkImpl, activity);
    }
}

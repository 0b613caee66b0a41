/*
 * Application subclass that runs DaldaRaApplicationUtils.onCreate with itself after the base
 * Application setup.
 */
package com.daldara.game.sdk.platform.ruiyou;

import android.app.Application;

import com.daldara.game.sdk.util.DaldaRaApplicationUtils;

public class ChannelApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DaldaRaApplicationUtils.onCreate(this);
    }
}

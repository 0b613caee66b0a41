package com.quatetra.common.internal;

import android.app.Activity;
import android.content.Intent;

import com.quatetra.common.QiyuOrder;
import com.quatetra.common.QiyuRole;

import java.lang.ref.WeakReference;

/**
 * Base of every channel: the SDK's own one and any outside channel named in assets/qy2_channel.json
 * (loaded through its no-arg constructor). Every call is a no-op here apart from keeping the
 * Activity it was given, which getActivity() returns.
 */
public abstract class Channel implements ActivityLifecycle {

    public interface OnSplashFinishListener {
        void onFinish();
    }

    public String appId;
    public String appKey;
    public String serverKey;
    public long userMiniId;
    public String token;
    private WeakReference<Activity> activityRef;

    /**
     * The channel's short name, sent as sdk_platform; must not be empty.
     */
    public abstract String getSymbol();

    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    protected void setActivity(Activity activity) {
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        }
    }

    public void setQy2Params(String appId, String appKey, String serverKey) {
        this.appId = appId;
        this.appKey = appKey;
        this.serverKey = serverKey;
    }

    public void setQy2UserInfo(long userMiniId, String token) {
        this.userMiniId = userMiniId;
        this.token = token;
    }

    /**
     * An Activity the channel starts as its own splash; it calls listener.onFinish() when done.
     */
    public Class getSplashActivity(OnSplashFinishListener listener) {
        return null;
    }

    public String getSplashLayout() {
        return null;
    }

    public String getSplashDrawable() {
        return null;
    }

    public void init(Activity activity, ChannelCallback callback) {
        setActivity(activity);
    }

    public void login(Activity activity) {
        setActivity(activity);
    }

    public void logout() {
    }

    public void pay(Activity activity, QiyuOrder order) {
        setActivity(activity);
    }

    public void uploadRole(Activity activity, QiyuRole role) {
        setActivity(activity);
    }

    @Override
    public void onCreate(Activity activity) {
        setActivity(activity);
    }

    @Override
    public void onStart(Activity activity) {
        setActivity(activity);
    }

    @Override
    public void onResume(Activity activity) {
        setActivity(activity);
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        if (getActivity() == activity) {
            activityRef = null;
        }
    }

    @Override
    public void onRestart(Activity activity) {
        setActivity(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        setActivity(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onBackPressed(Activity activity) {
    }
}

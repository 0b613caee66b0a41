/*
 * Gives games one shared entry point for init, login, logout, payment, role upload and Activity
 * lifecycle forwarding, keeping all SDK state on the SdkImpl singleton. login, pay and uploadRole
 * do nothing until init has led to SdkImpl.channelReady being set. pay and uploadRole also require
 * a logged-in user, which means a non-zero user mini id. Each lifecycle method passes the event to
 * the self channel first and then to the external channel, skipping whichever one is null.
 * Off-main-thread calls only log a warning and still run.
 */
package com.quatetra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.quatetra.common.QiyuOrder;
import com.quatetra.common.QiyuRole;
import com.quatetra.common.internal.Channel;
import com.quatetra.common.network.MyVolley;
import com.quatetra.common.util.ApplicationUtils;
import com.quatetra.sdk.channel.SelfChannel;
import com.quatetra.sdk.impl.PayOrderListener;
import com.quatetra.sdk.impl.SdkImpl;
import com.quatetra.sdk.impl.SplashFinishListener;
import com.quatetra.sdk.internal.data.InitInfo;
import com.quatetra.sdk.internal.data.OrderInfo;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.request.ParamsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class QiyuSdk {
    public static final String TAG = "QiyuSdk";
    /**
     * Taken once from SdkImpl.getInstance(); every method reads and writes SDK state through this
     * shared object instead of holding its own copy.
     */
    public final SdkImpl mImpl = SdkImpl.getInstance();
    /**
     * init stores this before its argument checks, so a call that then throws for a null activity
     * has already replaced the listener; login uses it to report repeat logins.
     */
    public SdkCallback mListener;

    /**
     * Holder is loaded only when this is first called, so JVM class initialisation creates the
     * single QiyuSdk lazily and without explicit locking.
     */
    public static QiyuSdk instance() {
        return Holder.INSTANCE;
    }

    /**
     * 初始化。需在主线程中调用。
     *
     * @param activity Activity 实例。
     * @param listener 回调。
     */
    public void init(Activity activity, SdkCallback listener) {
        Log.d(TAG, "init: version=20220607_0954");
        mListener = listener;

        if (activity == null)
            throw new IllegalArgumentException("Param 'activity' is null.");
        if (listener == null)
            throw new IllegalArgumentException("Param 'listener' is null.");
        // Once channelReady is set, later calls skip the splash, config load and request and just
        // report success. Calls made before the first request completes are not caught by this
        // check and repeat the whole sequence.
        if (mImpl.channelReady) {
            Log.w(TAG, "重复调用初始化，直接回调初始化成功。");
            listener.onInitResult(true);
            return;
        }
        // Only a warning: the call continues on the current thread, and the exception is attached
        // just to log a stack trace.
        if (!ApplicationUtils.isMainThread()) {
            Log.w(TAG, "在子线程中调用 init 方法", new IllegalStateException());
        }
        SdkImpl impl = mImpl;
        impl.callback = listener;
        impl.sdkReady = false;
        // Config has to be loaded here, before the app id and key are read from impl.config
        // further down.
        impl.initSdkConfig(activity);
        // The splash finish goes to a SplashFinishListener bound to impl and this activity; init
        // does not wait on that listener before sending the request.
        impl.showSplash(activity, new SplashFinishListener(impl, activity));
        // ParamsUtils must be initialised before signParams is called below.
        ParamsUtils.init(activity);
        // The request body starts with the app credentials from config. The return value of
        // signParams is not kept, so signing takes effect only through changes to this same map.
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", impl.config.getAppId());
        params.put("app_key", impl.config.getAppKey());
        ParamsUtils.signParams(params);
        // The response is parsed as a Result carrying InitInfo and is handled by
        // InitListener for this activity.
        MyVolley.newGsonRequest(Result.class, InitInfo.class).method(Request.Method.POST)
                .url("https://sdk-game-android.platform.example/v1/game/game/init").params(params)
                .setListener(impl.new InitListener(activity)).request();
        Log.d("QiyuSdkImpl", "init: https://sdk-game-android.platform.example/v1/game/game/init");
    }

    /**
     * 登录。需要在主线程中调用。
     *
     * @param activity Activity 实例。
     */
    public void login(Activity activity) {
        Log.d(TAG, "login: ");
        if (activity == null)
            throw new IllegalArgumentException("Param 'activity' is null.");
        // If the SDK is not ready, login is refused with only an error log, and the game's
        // listener is not called.
        if (!mImpl.channelReady) {  // SDK 未初始化成功
            Log.e(TAG, "SDK 未初始化，无法登录", new IllegalStateException());
            return;
        }
        // A non-zero mini id marks an existing session, so the cached id and token are sent again
        // instead of starting a channel login.
        if (mImpl.getUser().getUserMiniId() != 0) {
            Log.w(TAG, "重复调用登录，直接回调登录成功。");
            if (mListener != null) {
                User user = mImpl.getUser();
                mListener.onLogin(user.getUserMiniId(), user.getToken());
            }
            return;
        }
        if (!ApplicationUtils.isMainThread()) {
            Log.w(TAG, "在子线程中调用 login 方法", new IllegalStateException());
        }
        SdkImpl impl = mImpl;
        // 原 Activity 引用失效时更新为当前 Activity
        WeakReference<Activity> activityRef = impl.activityRef;
        // The stored reference is replaced only when it is absent, has been garbage-collected, or
        // points at a destroyed Activity. A still-live earlier Activity therefore stays stored
        // even when login comes from a different one.
        if (activityRef == null || activityRef.get() == null || impl.activityRef.get().isDestroyed()) {
            impl.activityRef = new WeakReference<>(activity);
        }
        // Sign-in is delegated to whichever channel getActiveChannel returns; this method itself
        // reports no result.
        impl.getActiveChannel().login(activity);
    }

    /**
     * 登出。需要在主线程中调用。
     *
     * @param activity Activity 实例。
     */
    public void logout(Activity activity) {
        Log.d(TAG, "logout: ");
        if (activity == null)
            throw new IllegalArgumentException("Param 'activity' is null.");
        // Mini id 0 means no session, so logout is only logged and ignored; channelReady is not
        // checked here.
        if (mImpl.getUser().getUserMiniId() == 0) {
            Log.w(TAG, "重复调用登出或用户未登录，已忽略");
            return;
        }
        if (!ApplicationUtils.isMainThread()) {
            Log.w(TAG, "在子线程中调用 logout 方法", new IllegalStateException());
        }
        SdkImpl impl = mImpl;
        // The channel logs out first, and then the cached user is dropped. The login, pay and
        // uploadRole guards then depend on getUser() reporting mini id 0.
        impl.getActiveChannel().logout();
        impl.user = null;
    }

    /**
     * 通知SDK Activity.onActivityResult()被调用。
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: ");
        // A null activity drops the event. Otherwise the self channel gets it before the external
        // channel, and each is skipped while null; the lifecycle methods below follow the same
        // pattern.
        if (activity != null) {
            SdkImpl impl = mImpl;
            Channel selfChannel = impl.selfChannel;
            if (selfChannel != null) selfChannel.onActivityResult(activity, requestCode, resultCode, data);
            Channel channel = impl.channel;
            if (channel != null) channel.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * 通知SDK Activity.onBackPressed()被调用。
     */
    public void onBackPressed(Activity activity) {
        Log.d(TAG, "onBackPressed: ");
        if (activity != null) {
            SdkImpl impl = mImpl;
            Channel selfChannel = impl.selfChannel;
            if (selfChannel != null) selfChannel.onBackPressed(activity);
            Channel channel = impl.channel;
            if (channel != null) channel.onBackPressed(activity);
        }
    }

    /**
     * 通知SDK Activity.onCreate()被调用。
     */
    public void onCreate(Activity activity) {
        Log.d(TAG, "onCreate: ");
        if (activity != null) {
            SdkImpl impl = mImpl;
            Channel selfChannel = impl.selfChannel;
            if (selfChannel != null) selfChannel.onCreate(activity);
            Channel channel = impl.channel;
            if (channel != null) channel.onCreate(activity);
        }
    }

    /**
     * 通知SDK Activity.onDestroy()被调用。
     */
    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy: ");
        if (activity != null) {
            SdkImpl impl = mImpl;
            Channel selfChannel = impl.selfChannel;
            if (selfChannel != null) selfChannel.onDestroy(activity);
            Channel channel = impl.channel;
            if (channel != null) channel.onDestroy(activity);
        }
    }

    /**
     * 通知SDK Activity.onNewIntent()被调用。
     */
    public void onNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "onNewIntent: ");
        // Unlike the other lifecycle methods, this one also drops the event when the intent is
        // null.
        if (activity != null && intent != null) {
            SdkImpl impl = mImpl;
            Channel selfChannel = impl.selfChannel;
            if (selfChannel != null) selfChannel.onNewIntent(activity, intent);
            Channel channel = impl.channel;
            if (channel != null) channel.onNewIntent(activity, intent);
        }
    }

    /**
     * 通知SDK Activity.onPause()被调用。
     */
    public void onPause(Activity activity) {
        Log.d(TAG, "onPause: ");
        if (activity != null) {
            SdkImpl impl = mImpl;
            Channel selfChannel = impl.selfChannel;
            if (selfChannel != null) selfChannel.onPause(activity);
            Channel channel = impl.channel;
            if (channel != null) channel.onPause(activity);
        }
    }

    /**
     * 通知SDK Activity.onRequestPermissionsResult()被调用。
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode,
            String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult: ");
        if (activity != null) {
            SdkImpl impl = mImpl;
            Channel selfChannel = impl.selfChannel;
            if (selfChannel != null)
                selfChannel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            Channel channel = impl.channel;
            if (channel != null)
                channel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    /**
     * 通知SDK Activity.onRestart()被调用。
     */
    public void onRestart(Activity activity) {
        Log.d(TAG, "onRestart: ");
        if (activity != null) {
            SdkImpl impl = mImpl;
            Channel selfChannel = impl.selfChannel;
            if (selfChannel != null) selfChannel.onRestart(activity);
            Channel channel = impl.channel;
            if (channel != null) channel.onRestart(activity);
        }
    }

    /**
     * 通知SDK Activity.onResume()被调用。
     */
    public void onResume(Activity activity) {
        Log.d(TAG, "onResume: ");
        if (activity != null) {
            SdkImpl impl = mImpl;
            Channel selfChannel = impl.selfChannel;
            if (selfChannel != null) selfChannel.onResume(activity);
            Channel channel = impl.channel;
            if (channel != null) channel.onResume(activity);
        }
    }

    /**
     * 通知SDK Activity.onStart()被调用。
     */
    public void onStart(Activity activity) {
        Log.d(TAG, "onStart: ");
        if (activity != null) {
            SdkImpl impl = mImpl;
            Channel selfChannel = impl.selfChannel;
            if (selfChannel != null) selfChannel.onStart(activity);
            Channel channel = impl.channel;
            if (channel != null) channel.onStart(activity);
        }
    }

    /**
     * 通知SDK Activity.onStop()被调用。
     */
    public void onStop(Activity activity) {
        Log.d(TAG, "onStop: ");
        if (activity != null) {
            SdkImpl impl = mImpl;
            Channel selfChannel = impl.selfChannel;
            if (selfChannel != null) selfChannel.onStop(activity);
            Channel channel = impl.channel;
            if (channel != null) channel.onStop(activity);
        }
    }

    /**
     * 支付。需要在主线程中调用。
     *
     * @param activity   Activity 实例。
     * @param qiyuOrder 游戏内订单信息。
     */
    public void pay(Activity activity, QiyuOrder qiyuOrder) {
        Log.d(TAG, "pay: ");
        if (activity == null)
            throw new IllegalArgumentException("Param 'activity' is null.");
        if (qiyuOrder == null)
            throw new IllegalArgumentException("Param 'qiyuOrder' is null.");  // 参数非法异常

        // Payment needs both a ready SDK and a logged-in user; failing either check only logs an
        // error and returns.
        if (!mImpl.channelReady) {  // SDK 未初始化成功
            Log.e(TAG, "SDK 未初始化，无法支付", new IllegalStateException());
            return;
        }
        if (mImpl.getUser().getUserMiniId() == 0) {  // 用户未登录
            Log.e(TAG, "用户未登录，无法支付", new IllegalStateException());
            return;
        }
        if (!ApplicationUtils.isMainThread()) {
            Log.w(TAG, "在子线程中调用 pay 方法", new IllegalStateException());
        }
        SdkImpl impl = mImpl;
        Log.d("QiyuSdkImpl", "pay: " + qiyuOrder);
        // 渠道支付模式下由渠道支付，否则由自有渠道支付
        InitInfo initInfo;
        Channel payChannel;
        // For example, with an external channel present and initInfo in channel-pay mode, the
        // external channel pays. If initInfo is still null or the mode is off, payment falls back
        // to the self channel even when an external channel exists.
        if (impl.channel != null && (initInfo = impl.initInfo) != null && initInfo.isChannelPayMode()) {
            payChannel = impl.channel;
        } else {
            payChannel = impl.selfChannel;
        }
        SelfChannel selfChannel = impl.selfChannel;
        // The self channel pays directly. Any other channel first needs a server order: parameters
        // are built from config, user and the game's order, and the response goes to
        // PayOrderListener together with the chosen channel.
        if (payChannel == selfChannel) {
            selfChannel.pay(activity, qiyuOrder);
        } else {
            Map<String, String> params = ParamsUtils.buildOrderParams(impl.config, impl.getUser(), qiyuOrder);
            MyVolley.newGsonRequest(Result.class, OrderInfo.class).method(Request.Method.POST)
                    .url("https://sdk-pay-android.platform.example/v1/order/game_recharge_info/gameInit")
                    .params(params).setListener(new PayOrderListener(impl, qiyuOrder, activity, payChannel))
                    .request();
        }
    }

    /**
     * 上传角色信息。需要在主线程调用。
     *
     * @param activity Activity 实例。
     * @param qiyuRole 角色信息。
     */
    public void uploadRole(Activity activity, QiyuRole qiyuRole) {
        Log.d(TAG, "uploadRole: ");
        if (activity == null)
            throw new IllegalArgumentException("Param 'activity' is null.");
        if (qiyuRole == null)
            throw new IllegalArgumentException("Param 'qiyuRole' is null.");

        // Uses the same two guards as pay: the SDK must be ready and the user logged in.
        if (!mImpl.channelReady) {  // SDK 未初始化成功
            Log.e(TAG, "SDK 未初始化，无法上传角色信息", new IllegalStateException());
            return;
        }
        if (mImpl.getUser().getUserMiniId() == 0) {  // 用户未登录
            Log.e(TAG, "用户未登录，无法上传角色信息", new IllegalStateException());
            return;
        }
        if (!ApplicationUtils.isMainThread()) {
            Log.w(TAG, "在子线程中调用 upload 方法", new IllegalStateException());
        }
        SdkImpl impl = mImpl;
        Log.d("QiyuSdkImpl", "uploadRole: " + qiyuRole);
        // Role data always goes to the self channel, and also to the external channel when one
        // exists.
        impl.selfChannel.uploadRole(activity, qiyuRole);
        Channel channel = impl.channel;
        if (channel != null) {
            channel.uploadRole(activity, qiyuRole);
        }
    }

    public static class Holder {
        public static final QiyuSdk INSTANCE = new QiyuSdk();
    }
}

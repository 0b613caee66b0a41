/*
 * Singleton that runs SDK startup and routes channel events to the game. initSdkConfig must run
 * first: it reads credentials and flags from assets into SdkConfig, always builds the self
 * channel, loads an optional third-party channel by reflection, and builds the shared extension
 * parameters once. The splash (showSplash) and the server init response (InitListener) each set a
 * flag, splashShown or sdkReady, and then call initChannelIfReady; only the second one to arrive
 * passes the gate and initializes the active channel. Init, login, logout, pay and exit results
 * from that channel come back through channelCallback, which updates user and reports to the
 * game's SdkCallback. Activity lifecycle events are forwarded to both channels.
 */
package com.quatetra.sdk.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quatetra.common.internal.ActivityLifecycle;
import com.quatetra.common.internal.Channel;
import com.quatetra.common.internal.ChannelCallback;
import com.quatetra.common.network.MyVolley;
import com.quatetra.common.network.RequestListener;
import com.quatetra.common.util.FileUtils;
import com.quatetra.common.util.NetworkUtils;
import com.quatetra.common.util.TextUtils;
import com.quatetra.common.util.device.DeviceUtils;
import com.quatetra.sdk.CrashHandler;
import com.quatetra.sdk.PayResult;
import com.quatetra.sdk.SdkCallback;
import com.quatetra.sdk.SdkConfig;
import com.quatetra.sdk.channel.FlowManager;
import com.quatetra.sdk.channel.SelfChannel;
import com.quatetra.sdk.helper.ChannelInfo;
import com.quatetra.sdk.helper.SdkUtils;
import com.quatetra.sdk.internal.data.InitInfo;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.request.ParamsUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkImpl implements ActivityLifecycle {

    /**
     * Set when any splash path finishes; together with sdkReady it gates initChannelIfReady.
     */
    public boolean splashShown;
    /**
     * Set only by channelCallback.initSuccess, so once the channel has initialized successfully,
     * initChannelIfReady does not run it again.
     */
    public boolean channelReady;
    /**
     * sdkReady and initInfo are set together by InitListener when the server's init response
     * carries data; initInfo's channel-login mode decides getActiveChannel.
     */
    public boolean sdkReady;
    public InitInfo initInfo;

    /**
     * selfChannel is always built by initSdkConfig; channel stays null unless qy2_channel.json
     * names a class that can be instantiated and cast to Channel.
     */
    public SelfChannel selfChannel;
    public Channel channel;
    public SdkConfig config;

    /**
     * Read only to show a toast when channel login returns no user; it is null-checked, and so is
     * its referent, before use.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Every init, login, logout, pay and exit outcome is sent here without a null check, so it has
     * to be set before those events arrive.
     */
    public SdkCallback callback;
    /**
     * Last user that logged in; set by login and cleared on logout.
     */
    public User user;

    /**
     * Holder idiom: the JVM creates the instance when Holder is first initialized, on the first
     * call, and class initialization is thread-safe.
     */
    public static SdkImpl getInstance() {
        return Holder.instance;
    }

    /**
     * Never returns null: before login or after logout a fresh empty User is returned, and it is
     * not stored.
     */
    public User getUser() {
        if (user != null) {
            return user;
        } else {
            return new User();
        }
    }

    /**
     * The third-party channel is used only when it loaded, the server init info has arrived and it
     * enables channel login mode; in every other case, including before init finishes, the self
     * channel is used.
     */
    public final Channel getActiveChannel() {
        if (channel != null && initInfo != null && initInfo.isChannelLoginMode()) {
            return channel;
        } else {
            return selfChannel;
        }
    }

    public SelfChannel getSelfChannel() {
        return selfChannel;
    }

    /**
     * Runs once: a repeat call returns early because config is already set.
     */
    public void initSdkConfig(final Activity activity) {
        if (config != null) {
            Log.d("QiyuSdkImpl", "initSdkConfig: SdkConfig 已创建，不执行操作。");
            return;
        }

        // 调用 MyVolley.init(Activity) 方法
        MyVolley.init(activity);
        // 安装崩溃日志处理器，日志写入 files/crash
        new CrashHandler(activity.getApplicationContext());

        config = new SdkConfig();
        JSONObject qy2Config = null;

        // A missing file or key stops the rest of this block; fields already set keep their
        // values, and the checks below log or default the others.
        try {
            qy2Config = FileUtils.readAssetAsJson(activity, "qy2_config.json");
            config.setAppId(qy2Config.getString("app_id"));
            config.setAppKey(qy2Config.getString("app_key"));
            config.setServerKey(qy2Config.getString("server_key"));
            config.setVersionCode(qy2Config.getInt("version_code"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 使用 WindowManager 浮动球功能
        try {
            // Each optional flag gets its own try, so a missing key leaves only that setting at
            // its default; the setter runs only when the flag is true.
            boolean value = qy2Config != null ? qy2Config.getBoolean("wmfv") : false;
            if (value) {
                config.setUseWindowManagerFloatingView(value);
                Log.w("QiyuSdkImpl", "使用 WindowManager 悬浮球");
            }
        } catch (Exception e) {
            // Ignore.
        }

        // 禁用 SDK 中包含的 Bugly 库
        try {
            boolean value = qy2Config != null ? qy2Config.getBoolean("disable_bugly") : false;
            if (value) {
                config.setQiyuSdkBuglyEnabled(!value);
                Log.w("QiyuSdkImpl", "禁用星辰 SDK 中包含的 Bugly 库");
            }
        } catch (Exception e) {
            // Ignore.
        }

        // 推迟 SDK 的首次申请权限时间到 8 小时后
        try {
            boolean value = qy2Config != null ? qy2Config.getBoolean("delay_request_permissions") : false;
            if (value) {
                config.setDelayRequestPermissions(value);
                Log.w("QiyuSdkImpl", "推迟星辰SDK的首次申请权限时间到 8 小时后");
            }
        } catch (Exception e) {
            // Ignore.
        }

        // 用户与隐私协议模式
        try {
            // Unlike the boolean flags, policy mode is written even when it is 0, including when
            // the file is missing; a missing key throws and leaves the SdkConfig default in place.
            int value = qy2Config != null ? qy2Config.getInt("policy_mode") : 0;
            config.setPolicyMode(value);
            Log.w("QiyuSdkImpl", "用户与隐私协议模式：" + value);
        } catch (Exception e) {
            // Ignore.
        }

        // Missing credentials are only logged; setup continues with the empty values.
        if (TextUtils.isEmpty(config.getAppId()) || TextUtils.isEmpty(config.getAppKey()) || TextUtils.isEmpty(config.getServerKey())) {
            Log.e("QiyuSdkImpl", "初始化失败：在 assets 中未找到或无法解析 qy2_config.json 文件。");
        }

        // For example, an absent, zero or negative version_code becomes 1.
        if (config.getVersionCode() == null || config.getVersionCode() < 1) {
            config.setVersionCode(1);
            Log.w("QiyuSdkImpl", "在 qy2_config.json 文件中未读取到 version_code 字段，使用默认值 1。");
        }

        Log.d("QiyuSdkImpl", "version_code: " + config.getVersionCode());

        // The self channel always gets the app credentials, so it is ready to act as the fallback
        // whatever happens to the third-party channel.
        selfChannel = new SelfChannel(config);
        selfChannel.setQy2Params(config.getAppId(), config.getAppKey(), config.getServerKey());

        try {
            JSONObject qy2Channel = FileUtils.readAssetAsJson(activity, "qy2_channel.json");
            String implClass = qy2Channel.getString("impl");
            // Needs a no-argument constructor; any failure before this assignment, such as an
            // unknown class or a failed cast, is caught below and leaves channel null.
            channel = (Channel) Class.forName(implClass).getDeclaredConstructor().newInstance();
            channel.setQy2Params(config.getAppId(), config.getAppKey(), config.getServerKey());
        } catch (Exception e) {
            Log.d("QiyuSdkImpl", "Use SelfImpl only");
        }

        // Unlike getActiveChannel, this prefers any loaded channel without checking login mode; an
        // empty symbol stops startup with IllegalStateException.
        Channel activeChannel = channel != null ? channel : selfChannel;
        String sdkPlatform = activeChannel.getSymbol();
        if (sdkPlatform == null || sdkPlatform.isEmpty()) {
            throw new IllegalStateException(activeChannel.getClass().getCanonicalName() + "#getSymbol() return null or empty.");
        }

        // 初始化公共扩展参数，只执行一次
        if (ParamsUtils.extInfo == null) {
            // Network type and device model are taken once, at first init, and are not refreshed
            // later.
            String network = NetworkUtils.isConnectedWifi(activity) ? "NETWORK_WIFI" : "NETWORK_CELLULAR";
            String phoneModel = DeviceUtils.getManufacturer() + "_" + DeviceUtils.getModel();
            String channelId;
            // For this symbol, channel_id starts as the symbol itself and is replaced by the
            // "channel" entry of JSON read from the APK signing block when one is found.
            if ("qyhj".equals(sdkPlatform)) {
                channelId = "qyhj";
                String sourceDir;
                try {
                    ApplicationInfo applicationInfo = activity.getApplicationInfo();
                    if (applicationInfo != null) {
                        sourceDir = applicationInfo.sourceDir;
                    } else {
                        sourceDir = null;
                    }
                } catch (Throwable e) {
                    sourceDir = null;
                }
                // 从安装包中读取渠道信息
                ChannelInfo channelInfo;
                // A null or empty source path, a missing block or JSON that fails to parse all
                // leave channelInfo null, so the default channel_id stays.
                if (!android.text.TextUtils.isEmpty(sourceDir)) {
                    File apkFile = new File(sourceDir);
                    HashMap<String, String> map;
                    try {
                        String channelJson = SdkUtils.readSigningBlockString(apkFile);
                        if (channelJson != null) {
                            JSONObject json = new JSONObject(channelJson);
                            Iterator iterator = json.keys();
                            map = new HashMap<>();
                            while (iterator.hasNext()) {
                                String key = iterator.next().toString();
                                map.put(key, json.getString(key));
                            }
                        } else {
                            map = null;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        map = null;
                    }
                    if (map != null) {
                        // The "channel" entry is taken out and the remaining entries are passed
                        // with it; if the JSON has no "channel" key, channelName is null.
                        String channelName = map.get("channel");
                        map.remove("channel");
                        channelInfo = new ChannelInfo(channelName, map);
                    } else {
                        channelInfo = null;
                    }
                } else {
                    channelInfo = null;
                }
                if (channelInfo != null) {
                    channelId = channelInfo.channel;
                }
            } else {
                // Every other platform uses its symbol directly as channel_id.
                channelId = sdkPlatform;
            }
            // Fields go into the shared extInfoJson; storing its serialized text in extInfo below
            // also marks this block as done for later calls.
            ParamsUtils.extInfoJson.addProperty("app_id", config.getAppId());
            ParamsUtils.extInfoJson.addProperty("sdk_version", "0");
            ParamsUtils.extInfoJson.addProperty("sdk_version_code", config.getVersionCode());
            ParamsUtils.extInfoJson.addProperty("rom_platform", "android");
            ParamsUtils.extInfoJson.addProperty("sdk_platform", sdkPlatform);
            // device_id is sent as an empty string.
            ParamsUtils.extInfoJson.addProperty("device_id", "");
            ParamsUtils.extInfoJson.addProperty("network", network);
            ParamsUtils.extInfoJson.addProperty("phone_model", phoneModel);
            ParamsUtils.extInfoJson.addProperty("channel_id", channelId);
            ParamsUtils.extInfo = ParamsUtils.extInfoJson.toString();
            Log.d("ParamsUtils", "initExtInfo: sdk_platform=" + sdkPlatform + ", channel_id=" + channelId);
        }

        // With a third-party channel loaded, Bugly is left to initChannelIfReady, which knows
        // whether the self channel ends up active.
        if (channel == null) {
            // 使用 SelfChannel 时启用 Bugly
            initBugly(activity, "qyhj");
        }
    }

    /**
     * Splash choice in priority order: a channel activity, then a layout dialog, then a drawable
     * dialog, otherwise none. The dialog and no-splash paths set splashShown and call listener
     * themselves; in the activity path, listener fires only if the channel calls the
     * finishListener passed to getSplashActivity.
     */
    public void showSplash(final Activity activity, final Channel.OnSplashFinishListener listener) {
        if (splashShown) {
            Log.d("QiyuSdkImpl", "init_ShowSplash: 已显示闪屏，不执行操作");
            // Already shown: finish at once so the caller's flow continues.
            listener.onFinish();
            return;
        }
        // Same choice as initSdkConfig: a loaded channel wins regardless of login mode.
        Channel activeChannel = channel != null ? channel : selfChannel;
        Channel.OnSplashFinishListener finishListener = new Channel.OnSplashFinishListener() {
            @Override
            public void onFinish() {
                splashShown = true;
                listener.onFinish();
            }
        };
        // For the dialog splash, dismissal counts as finishing.
        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                splashShown = true;
                listener.onFinish();
            }
        };
        Class cls = activeChannel.getSplashActivity(finishListener);
        String splashLayout = activeChannel.getSplashLayout();
        String splashDrawable = activeChannel.getSplashDrawable();
        if (cls != null) {
            Intent intent = new Intent(activity, cls);
            activity.startActivity(intent);
        } else {
            SplashDialog splash;
            if (splashLayout != null) {
                // 0 is passed with a layout name and 1 with a drawable name.
                splash = new SplashDialog(activity, 0, splashLayout);
            } else if (splashDrawable != null) {
                splash = new SplashDialog(activity, 1, splashDrawable);
            } else {
                // No splash available: treat it as shown right away.
                splashShown = true;
                listener.onFinish();
                return;
            }
            splash.setOnDismissListener(dismissListener);
            splash.show();
        }
    }

    /**
     * 闪屏已结束且服务端初始化成功后，初始化渠道。
     */
    public static void initChannelIfReady(SdkImpl sdkImpl, Activity activity) {
        // Both completion paths call this. It passes only when the activity is still alive, both
        // splash and server init are done, and the channel has not yet initialized successfully.
        if (activity != null && sdkImpl.splashShown && sdkImpl.sdkReady && !sdkImpl.channelReady) {
            Log.d("QiyuSdkImpl", "初始化成功");
            // A channel loaded but login mode chose the self channel, so the Bugly start that
            // initSdkConfig skipped happens now.
            if (sdkImpl.channel != null && sdkImpl.selfChannel == sdkImpl.getActiveChannel()) {
                // 使用 SelfChannel 时启用 Bugly
                sdkImpl.initBugly(activity, "qyhj");
            }

            // The policy flow runs only for a nonzero policy mode with the third-party channel
            // active; mode 2 passes true to startPermission.
            if (sdkImpl.config.getPolicyMode() != 0 && sdkImpl.getActiveChannel() == sdkImpl.channel) {
                // 走隐私协议流程
                FlowManager.getInstance().startPermission(activity, sdkImpl.config.getPolicyMode() == 2,
                        new PolicyFinishListener(sdkImpl, activity));
            } else {
                // The init result comes back through channelCallback.initSuccess or initFailed.
                sdkImpl.getActiveChannel().init(activity, sdkImpl.channelCallback);
            }
        }
    }

    /**
     * Turns channel events into SdkCallback calls and keeps user and the channels' user info in
     * step.
     */
    public final ChannelCallback channelCallback = new ChannelCallback() {
        @Override
        public void initSuccess() {
            channelReady = true;
            callback.onInitResult(true);
        }

        @Override
        public void initFailed() {
            callback.onInitResult(false);
            channelReady = false;
        }

        @Override
        public void loginSuccess(Object data) {
            if (data == null) {
                return;
            }
            // The self channel reports a User object directly; a third-party channel reports its
            // own uid string, which the server exchanges for a User.
            if (getActiveChannel() == selfChannel) {
                if (data instanceof User) {
                    user = (User) data;
                    selfChannel.setQy2UserInfo(user.getUserMiniId(), user.getToken());
                    callback.onLogin(user.getUserMiniId(), user.getToken());
                } else {
                    Log.e("QiyuSdkImpl", "loginSuccess: ", new IllegalArgumentException("param is not a User."));
                }
            } else {
                if (data instanceof String) {
                    // 调用 sdk_channel_login，使用渠道的 uid 登录
                    HashMap<String, String> params = new HashMap<>();
                    // The channel uid is sent as platform_open_id, and the map goes through
                    // signParams before the POST.
                    params.put("platform_open_id", (String) data);
                    ParamsUtils.signParams(params);
                    MyVolley.newGsonRequest(Result.class, User.class)
                            .method(Request.Method.POST)
                            .url("https://sdk-user-android.gamesdk.example/v1/user/user/sdkChannelLogin")
                            .params(params)
                            .setListener(new RequestListener<Object>() {
                                @Override
                                public void onSuccess(Object o) {
                                    super.onSuccess(o);
                                    Result response = (Result) o;
                                    // Both channels get the server's user id and token before the
                                    // game is told; a response with no user shows the server
                                    // message instead.
                                    user = (User) response.getData();
                                    if (user != null) {
                                        selfChannel.setQy2UserInfo(user.getUserMiniId(), user.getToken());
                                        channel.setQy2UserInfo(user.getUserMiniId(), user.getToken());
                                        callback.onLogin(user.getUserMiniId(), user.getToken());
                                    } else {
                                        if (activityRef != null && activityRef.get() != null) {
                                            Toast.makeText(activityRef.get(), response.getMsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    Log.d("QiyuSdkImpl", "onSuccess: " + response.getMsg());
                                }

                                @Override
                                public void onFailed(VolleyError volleyError) {
                                    super.onFailed(volleyError);
                                    // A network failure is only logged; the game callback gets no
                                    // login result.
                                    Log.d("QiyuSdkImpl", "onFailed: sdk_channel_login failed: " + volleyError.getMessage());
                                }
                            })
                            .request();
                } else {
                    Log.e("QiyuSdkImpl", "loginSuccess: ", new IllegalArgumentException("param is not a uid String."));
                }
            }
        }

        @Override
        public void logout() {
            // 登出时清除用户信息
            user = null;
            callback.onLogout();
        }

        @Override
        public void paySuccess() {
            // Success carries no message, cancel carries a fixed message, and failure carries the
            // channel's info text.
            PayResult payResult = new PayResult();
            payResult.setType(PayResult.Type.SUCCESS);
            callback.onPayResult(payResult);
        }

        @Override
        public void payCancel() {
            PayResult payResult = new PayResult();
            payResult.setType(PayResult.Type.CANCEL);
            payResult.setMessage("取消支付");
            callback.onPayResult(payResult);
        }

        @Override
        public void payFailed(String info) {
            PayResult payResult = new PayResult();
            payResult.setType(PayResult.Type.FAILED);
            payResult.setMessage(info);
            callback.onPayResult(payResult);
        }

        @Override
        public void exit() {
            callback.onExit();
        }

    };

    /**
     * Skipped when config has Bugly disabled, which initSdkConfig does when disable_bugly is true;
     * appChannel tags the crash reports.
     */
    public final void initBugly(Activity activity, String appChannel) {
        if (config.isQiyuSdkBuglyEnabled()) {
            // 初始化 Bugly 库
            Log.d("QiyuSdkImpl", "初始化 Bugly 库");
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(activity.getApplication());
            strategy.setAppChannel(appChannel);
            strategy.setAppVersion("20220816_1503");

            CrashReport.initCrashReport(activity.getApplication(), "YOUR_BUGLY_APP_ID", false, strategy);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        // Every lifecycle method forwards to the self channel first, then the loaded channel,
        // skipping whichever is null, so both channels see the same events whichever one is
        // active.
        if (selfChannel != null) {
            selfChannel.onCreate(activity);
        }
        if (channel != null) {
            channel.onCreate(activity);
        }

    }

    @Override
    public void onStart(Activity activity) {
        if (selfChannel != null) {
            selfChannel.onStart(activity);
        }
        if (channel != null) {
            channel.onStart(activity);
        }

    }

    @Override
    public void onResume(Activity activity) {
        if (selfChannel != null) {
            selfChannel.onResume(activity);
        }
        if (channel != null) {
            channel.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (selfChannel != null) {
            selfChannel.onPause(activity);
        }
        if (channel != null) {
            channel.onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (selfChannel != null) {
            selfChannel.onStop(activity);
        }
        if (channel != null) {
            channel.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (selfChannel != null) {
            selfChannel.onDestroy(activity);
        }
        if (channel != null) {
            channel.onDestroy(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (selfChannel != null) {
            selfChannel.onRestart(activity);
        }
        if (channel != null) {
            channel.onRestart(activity);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (selfChannel != null) {
            selfChannel.onNewIntent(activity, intent);
        }
        if (channel != null) {
            channel.onNewIntent(activity, intent);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (selfChannel != null) {
            selfChannel.onActivityResult(activity, requestCode, resultCode, data);
        }
        if (channel != null) {
            channel.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (selfChannel != null) {
            selfChannel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
        if (channel != null) {
            channel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed(Activity activity) {
        if (selfChannel != null) {
            selfChannel.onBackPressed(activity);
        }
        if (channel != null) {
            channel.onBackPressed(activity);
        }
    }

    public static class Holder {
        public static final SdkImpl instance = new SdkImpl();
    }

    /**
     * Handles the server init request; it holds the activity weakly, so a pending request does not
     * keep it alive.
     */
    public class InitListener extends RequestListener<Object> {

        public final WeakReference<Activity> activityRef;

        public InitListener(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(Object o) {
            // A result with no data means the server rejected init: log the message, adding a hint
            // for the generic failure text, show the raw message and report failure.
            Result initInfoResult = (Result) o;
            InitInfo data = (InitInfo) initInfoResult.getData();
            if (data == null) {
                String msg = initInfoResult.getMsg();
                if ("操作失败".equals(msg)) {
                    msg += "，请检查游戏参数";
                }
                Log.e("QiyuSdkImpl", "初始化失败：" + msg);
                showToast(initInfoResult.getMsg());
                callback.onInitResult(false);
            } else {
                // sdkReady and initInfo must be stored before the gate call, so that the gate
                // passes and getActiveChannel can read the login mode.
                sdkReady = true;
                initInfo = data;
                // If the activity has been collected, get returns null and the gate skips channel
                // init.
                initChannelIfReady(SdkImpl.this, activityRef.get());
            }
        }

        @Override
        public void onFailed(VolleyError error) {
            // Transport errors are shown as the error class name plus its message.
            String errorName = error.getClass().getSimpleName();
            String message = error.getMessage();
            Log.d("QiyuSdkImpl", "初始化失败：" + errorName + " - " + message);
            showToast(errorName + " - " + message);
            callback.onInitResult(false);
        }

        public final void showToast(String message) {
            Activity activity = activityRef.get();
            if (activity != null) {
                Toast.makeText(activity, "初始化失败：" + message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}

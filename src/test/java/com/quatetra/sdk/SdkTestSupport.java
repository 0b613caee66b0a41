package com.quatetra.sdk;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;

import com.android.volley.RequestQueue;
import com.quatetra.common.network.MyVolley;
import com.quatetra.sdk.channel.FlowManager;
import com.quatetra.sdk.impl.SdkImpl;
import com.quatetra.sdk.login2.LoginFragment;
import com.quatetra.sdk.request.ParamsUtils;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.stubserver.SdkServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Shared test helper: server stand-in, fresh SDK, an Activity, init up to onInitResult. */
public final class SdkTestSupport {
    public static final String[] PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};

    /** Starts (once) and resets the server, and forgets the SDK state of earlier tests. */
    public static void reset() {
        resetSdk();
        SdkServer.start();
        SdkServer.reset();
    }

    /** Forgets the SDK state as a new process would; the server and the saved preferences stay. */
    public static void resetSdk() {
        SdkImpl impl = SdkImpl.getInstance();
        if (impl.selfChannel != null) {
            impl.selfChannel.resetSession();
        }
        try {
            // Requests still in flight from an earlier test are dropped with their queue.
            Field field = MyVolley.class.getDeclaredField("queue");
            field.setAccessible(true);
            RequestQueue queue = (RequestQueue) field.get(null);
            if (queue != null) {
                queue.cancelAll(request -> true);
                queue.stop();
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        impl.splashShown = false;
        impl.channelReady = false;
        impl.sdkReady = false;
        impl.initInfo = null;
        impl.selfChannel = null;
        impl.channel = null;
        impl.config = null;
        // A new process has no crash handler yet: the next initSdkConfig installs one again.
        while (Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(((CrashHandler) Thread.getDefaultUncaughtExceptionHandler()).mDefaultHandler);
        }
        impl.activityRef = null;
        impl.callback = null;
        impl.user = null;
        FlowManager.instance = null;
        ParamsUtils.extInfo = null;
        QiyuSdk.instance().mListener = null;
    }

    /** An asset manager over these apks, then a temporary one holding only assets/name with this content. */
    public static AssetManager assetsWith(String name, byte[] content, String... apks)
            throws IOException, ReflectiveOperationException {
        File apk = File.createTempFile("assets", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/" + name));
            zip.write(content);
        }
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        Method add = AssetManager.class.getMethod("addAssetPath", String.class);
        for (String path : apks) {
            add.invoke(assets, path);
        }
        add.invoke(assets, apk.getPath());
        return assets;
    }

    public static Activity newActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The policy already agreed and the permissions granted, so init goes straight on. */
    public static void acceptPolicyAndGrant() {
        Application app = RuntimeEnvironment.getApplication();
        QiyuPrefs.setPolicyAccepted(app, true);
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /** Lets the splash (2.5 s + 0.5 s fade) run out on the main looper's clock. */
    public static void passSplash() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
    }

    /** QiyuSdk.init with the policy agreed and permissions granted; returns once init answered. */
    public static Recorder initSdk(Activity activity) {
        acceptPolicyAndGrant();
        Recorder recorder = new Recorder();
        QiyuSdk.instance().init(activity, recorder);
        passSplash();
        waitFor(() -> recorder.initResult != null);
        return recorder;
    }

    /** After init: a player logs in on the login screen; returns its mini id once onLogin came. */
    public static long login(Activity activity, Recorder recorder) {
        long id = addPlayer("player01", "secret01");
        int logins = recorder.logins;
        QiyuSdk.instance().login(activity);
        loginOnScreen("player01", "secret01");
        if (!waitFor(() -> recorder.logins > logins)) {
            throw new AssertionError("no onLogin");
        }
        return id;
    }

    /** A server account that logs in without the bind-phone and real-name steps. */
    public static long addPlayer(String username, String password) {
        long id = SdkServer.addAccount(username, password);
        SdkServer.setPhoneBound(id, true);
        SdkServer.setAge(id, "30");
        return id;
    }

    /** Waits for the login screen, then logs in on its account tab as a player would. */
    public static void loginOnScreen(String username, String password) {
        waitFor(() -> FlowManager.instance != null && FlowManager.instance.currentFragment instanceof LoginFragment
                && FlowManager.instance.currentFragment.getView() != null);
        LoginFragment screen = (LoginFragment) FlowManager.instance.currentFragment;
        screen.accountLoginRadio.performClick();
        screen.accountPanel.accountInput.setText(username);
        screen.accountPanel.passwordInput.setText(password);
        screen.submitButton.performClick();
    }

    /** Idles the main looper until the condition holds, for at most 5 s of real time. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Records what the SDK tells the game. */
    public static class Recorder implements SdkCallback {
        public volatile Boolean initResult;
        public volatile long userMiniId;
        public volatile String token;
        public int logins;
        public int logouts;
        public int exits;
        public final List<PayResult> payResults = new ArrayList<>();

        @Override
        public void onInitResult(boolean success) {
            initResult = success;
        }

        @Override
        public void onLogin(long userMiniId, String token) {
            this.userMiniId = userMiniId;
            this.token = token;
            logins++;
        }

        @Override
        public void onLogout() {
            logouts++;
        }

        @Override
        public void onPayResult(PayResult result) {
            payResults.add(result);
        }

        @Override
        public void onExit() {
            exits++;
        }
    }
}

/*
 * Tests QiyuSdk's calls outside login. Lifecycle calls reach both the self channel, which keeps
 * the latest Activity, and the outer channel, watched through OutsideChannel. Logout is checked
 * with and without a logged-in user. The crash handler installed by init writes one file under
 * files/crash and passes the exception on to the handler set before it.
 */
package com.quatetra.sdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.quatetra.common.QiyuOrder;
import com.quatetra.common.QiyuRole;
import com.quatetra.common.internal.Channel;
import com.quatetra.sdk.channel.FlowManager;
import com.quatetra.sdk.impl.SdkImpl;
import com.quatetra.sdk.login2.LoginFragment;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.stubserver.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Logout, lifecycle forwarding, the crash log. */
@RunWith(RobolectricTestRunner.class)
public class QiyuSdkLifecycleTest {
    /** An outside channel that notes each call it gets. */
    public static class OutsideChannel extends Channel {
        /**
         * Names of the calls in the order they arrived; the test compares the whole list, so both
         * order and count matter.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public String getSymbol() {
            return "outside";
        }

        /**
         * Each override records only its name; result and perm also record the request code, so
         * the forwarded arguments are checked too.
         */
        @Override public void onCreate(Activity a) { calls.add("create"); }
        @Override public void onStart(Activity a) { calls.add("start"); }
        @Override public void onResume(Activity a) { calls.add("resume"); }
        @Override public void onPause(Activity a) { calls.add("pause"); }
        @Override public void onStop(Activity a) { calls.add("stop"); }
        @Override public void onRestart(Activity a) { calls.add("restart"); }
        @Override public void onDestroy(Activity a) { calls.add("destroy"); }
        @Override public void onNewIntent(Activity a, Intent i) { calls.add("newIntent"); }
        @Override public void onActivityResult(Activity a, int req, int res, Intent d) { calls.add("result" + req); }
        @Override public void onRequestPermissionsResult(Activity a, int req, String[] p, int[] g) { calls.add("perm" + req); }
        @Override public void onBackPressed(Activity a) { calls.add("back"); }
    }

    private Activity activity;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        activity = SdkTestSupport.newActivity();
    }

    @Test
    public void lifecycleReachesBothChannels() {
        SdkTestSupport.initSdk(activity);
        OutsideChannel outside = new OutsideChannel();
        // The outer channel is replaced after init, so OutsideChannel sees only the calls made
        // below.
        SdkImpl.getInstance().channel = outside;
        QiyuSdk sdk = QiyuSdk.instance();
        Activity other = SdkTestSupport.newActivity();
        sdk.onCreate(other);
        sdk.onStart(other);
        sdk.onResume(other);
        sdk.onPause(other);
        sdk.onStop(other);
        sdk.onRestart(other);
        sdk.onNewIntent(other, new Intent());
        sdk.onActivityResult(other, 7, Activity.RESULT_OK, null);
        sdk.onRequestPermissionsResult(other, 8, new String[0], new int[0]);
        // The self channel keeps the game's latest Activity.
        assertSame(other, SdkImpl.getInstance().selfChannel.getActivity());
        sdk.onDestroy(other);
        // Back is sent with the first Activity; the expected list still ends with "back", so it is
        // forwarded whichever Activity is passed.
        sdk.onBackPressed(activity);
        assertEquals(List.of("create", "start", "resume", "pause", "stop", "restart", "newIntent",
                "result7", "perm8", "destroy", "back"), outside.calls);
    }

    @Test
    public void logoutClearsTheUserSoTheNextLoginShowsTheLoginScreen() {
        SdkTestSupport.Recorder recorder = SdkTestSupport.initSdk(activity);
        QiyuSdk sdk = QiyuSdk.instance();
        // With nobody logged in, logout leaves everything as it was.
        QiyuPrefs.setLoggedInToken(activity, "kept");
        sdk.logout(activity);
        assertEquals("kept", QiyuPrefs.getLoggedInToken(activity));

        // Nor do role upload and pay before a login.
        sdk.uploadRole(activity, new QiyuRole());
        sdk.pay(activity, new QiyuOrder());
        // Neither call reached the server, because no user was logged in yet.
        assertTrue(SdkServer.roleSubmits().isEmpty());
        assertNull(SdkServer.lastOrderId());

        long id = SdkTestSupport.login(activity, recorder);
        // With a user already logged in, a second login answers at once with the same id, without
        // showing a screen, so logins is 2 with no wait.
        sdk.login(activity);
        assertEquals(2, recorder.logins);
        assertEquals(id, recorder.userMiniId);

        // Logout sets the user's mini id to 0 and clears the saved token.
        sdk.logout(activity);
        assertEquals(0L, (long) SdkImpl.getInstance().getUser().getUserMiniId());
        assertNull(QiyuPrefs.getLoggedInToken(activity));
        // The current screen is kept so the wait needs a new LoginFragment, not the one left from
        // the earlier login.
        Object before = FlowManager.instance.currentFragment;
        sdk.login(activity);
        assertTrue(SdkTestSupport.waitFor(() -> FlowManager.instance.currentFragment instanceof LoginFragment
                && FlowManager.instance.currentFragment != before));
        // The new screen has not logged anyone in, so logins is still 2.
        assertEquals(2, recorder.logins);
    }

    @Test
    public void anUncaughtExceptionIsWrittenToFilesCrash() throws Exception {
        List<Throwable> passedOn = new ArrayList<>();
        // This handler is set before init, so the crash handler wraps it and passes the exception
        // on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        SdkTestSupport.initSdk(activity);
        RuntimeException crash = new RuntimeException("boom", new IllegalStateException("cause"));
        // The handler is called directly on this thread rather than by throwing, so the file is
        // written before the checks run.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        File[] logs = new File(activity.getFilesDir(), "crash").listFiles();
        assertNotNull(logs);
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("java.lang.RuntimeException: boom"));
        // The crash log also holds the init data, checked through its app id.
        assertTrue(log.contains("\"app_id\":\"1001\""));
        assertEquals(List.of(crash), passedOn);
        // Removes the test's own handler; resetSdk unwraps only CrashHandler instances.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}

/*
 * Tests for what the SDK does during a logged-in session: role uploads with their signature,
 * level-up throttling and gift-count toasts, the floating icon's red dot, the notice screen, and
 * logout when the stub server ends the session. setUp resets the SDK, sets the stub server's wait
 * and inits; each test logs in against the stub server, then waits on channel fields, the server's
 * recorded submissions or toasts. Channel state is read straight from SdkImpl's selfChannel, and
 * FlowManager's current fragment through the helpers from InitFlowTest. The panel bridge comes
 * from FloatingJobsTest.
 */
package com.quatetra.sdk.channel;

import static android.os.Looper.getMainLooper;
import static com.quatetra.sdk.channel.InitFlowTest.click;
import static com.quatetra.sdk.channel.InitFlowTest.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quatetra.common.QiyuRole;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.SdkTestSupport;
import com.quatetra.sdk.SdkTestSupport.Recorder;
import com.quatetra.sdk.bindphone.BindPhoneFragment;
import com.quatetra.sdk.dialog.SingleSignDialog;
import com.quatetra.sdk.floating.FloatingJobsTest;
import com.quatetra.sdk.floating2.FloatingViewFragment;
import com.quatetra.sdk.impl.SdkImpl;
import com.quatetra.sdk.login2.LoginFragment;
import com.quatetra.sdk.notice.NoticeFragment;
import com.quatetra.sdk.request.ParamsUtils;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.stubserver.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Role upload and gifts, the red dot, notices and single sign-on. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SessionJobsTest {
    /**
     * Toast the tests wait for when the unreceived gift count rises.
     */
    private static final String GIFT_TOAST = "您有未领取的礼包";
    private Activity activity;
    private Recorder recorder;
    /**
     * Set by login and used to check server-side fields and per-user preferences.
     */
    private long userId;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        SdkServer.setWaitMillis(100);
        activity = SdkTestSupport.newActivity();
        // Init must succeed here, since every test builds on an inited SDK.
        recorder = SdkTestSupport.initSdk(activity);
        assertTrue(recorder.initResult);
    }

    /** Stops this test's timers and lets the replies still on their way arrive before the next test. */
    @After
    public void tearDown() {
        channel().resetSession();
        drain();
    }

    private static void drain() {
        // Loops on wall-clock time rather than one idle call, because replies that come back on
        // other threads are only posted to the main looper while this keeps idling.
        for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
        }
    }

    private static boolean await(BooleanSupplier condition) {
        return SdkTestSupport.waitFor(condition);
    }

    private SelfChannel channel() {
        return SdkImpl.getInstance().selfChannel;
    }

    /** Logs in through the auto-login screen with a token the account got on an earlier login. */
    private void login(boolean phoneBound, boolean passwordSet) {
        // The account is an adult whose phone and password flags come from the caller; they decide
        // whether the binding screen appears and whether the red dot stays on.
        userId = SdkServer.addAccount("flow_user", "123456");
        SdkServer.setAge(userId, "20");
        SdkServer.setPhoneBound(userId, phoneBound);
        SdkServer.setPasswordSet(userId, passwordSet);
        SdkServer.endSession(userId);
        QiyuPrefs.setLoggedInUsername(activity, "flow_user");
        QiyuPrefs.setLoggedInToken(activity, SdkServer.token(userId));
        QiyuSdk.instance().login(activity);
        // Polls for up to 5 s in 200 ms looper steps, cancelling the binding screen whenever it
        // shows, then requires exactly one login callback.
        long end = System.currentTimeMillis() + 5000;
        while (recorder.logins == 0 && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            if (current() instanceof BindPhoneFragment) {
                // binding is optional: the screen's cancel
                click(current(), "btn_cancel");
            }
        }
        assertEquals(1, recorder.logins);
    }

    /**
     * Server and role ids stay fixed so only level and upload type vary between uploads.
     */
    private static QiyuRole role(String level, int type) {
        QiyuRole role = new QiyuRole();
        role.setServerId("s1");
        role.setServerName("一区");
        role.setRoleId("r1");
        role.setRoleName("勇者");
        role.setRoleLevel(level);
        role.setUploadType(type);
        return role;
    }

    private void upload(String level, int type) {
        QiyuSdk.instance().uploadRole(activity, role(level, type));
    }

    @Test
    public void roleUploadIsSignedNotRepeatedAndAGiftRiseToasts() {
        login(true, true);
        SdkServer.setGiftCount(2);
        upload("1", QiyuRole.TYPE_ENTER_GAME);
        assertTrue(await(() -> GIFT_TOAST.equals(ShadowToast.getTextOfLatestToast())));
        // Copies the first submission so the key removals below leave the server's record
        // untouched.
        Map<String, String> sent = new HashMap<>(SdkServer.roleSubmits().get(0));
        assertEquals(String.valueOf(userId), sent.get("user_id_mini"));
        // The sign covers every sent field except itself, sign, timestamp and ext_info, keyed by
        // the configured server key; the test recomputes it from the rest.
        String sign = sent.remove("qyhj_sign");
        sent.keySet().removeAll(List.of("sign", "timestamp", "ext_info"));
        assertEquals(ParamsUtils.md5Sign(sent, SdkImpl.getInstance().config.getServerKey()), sign);

        ShadowToast.reset();
        // Of these two uploads, the repeat at level 1 is not sent and level 2 is, so the server
        // holds two submissions; the count falls from 2 to 1, which shows no toast.
        upload("1", QiyuRole.TYPE_ENTER_GAME);
        SdkServer.setGiftCount(1);
        upload("2", QiyuRole.TYPE_ENTER_GAME);
        assertTrue(await(() -> channel().unreceivedGiftCount == 1));
        assertEquals(2, SdkServer.roleSubmits().size());
        assertEquals(0, ShadowToast.shownToastCount());

        // A rise from 1 to 3 gifts toasts again.
        SdkServer.setGiftCount(3);
        upload("3", QiyuRole.TYPE_ENTER_GAME);
        assertTrue(await(() -> GIFT_TOAST.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void levelUpsAreSentAtMostOnceInTenSecondsTheLatestLater() {
        login(true, true);
        // The first level-up is sent at once and opens a 10 s window; levels 3 and 4 uploaded
        // inside it collapse into one submission at its end, carrying the latest level.
        upload("2", QiyuRole.TYPE_LEVEL_UP);
        assertTrue(await(() -> SdkServer.roleSubmits().size() == 1));
        upload("3", QiyuRole.TYPE_LEVEL_UP);
        upload("4", QiyuRole.TYPE_LEVEL_UP);
        // After 9 s still one submission; another 1.1 s passes the 10 s mark and the second
        // arrives.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(9000));
        assertEquals(1, SdkServer.roleSubmits().size());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(await(() -> SdkServer.roleSubmits().size() == 2));
        assertEquals("4", SdkServer.roleSubmits().get(1).get("cp_role_level"));

        // A level-up still waiting when the player logs out is not sent, not even for the next
        // player (its window began when "4" was due).
        upload("5", QiyuRole.TYPE_LEVEL_UP);
        QiyuSdk.instance().logout(activity);
        SdkTestSupport.login(activity, recorder);
        // Well past any window plus a full drain, the count stays at two, so level 5 was dropped
        // at logout.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20100));
        drain();
        assertEquals(2, SdkServer.roleSubmits().size());
    }

    private boolean redDot() {
        // The red dot is the floating view's redDot child; visible means shown.
        return channel().floatingView.redDot.getVisibility() == View.VISIBLE;
    }

    @Test
    public void redDotShowsWhileANoticeOrStrategyIsUnread() {
        SdkServer.addNotice("维护公告", "今晚维护");
        login(true, true);
        // An unread notice turns the dot on; marking notices read on the server turns it off
        // without any other action, as does storing the strategy id as read for this user.
        assertTrue(await(this::redDot));
        SdkServer.markNoticesRead();
        assertTrue(await(() -> !redDot()));
        SdkServer.addStrategy(7);
        assertTrue(await(this::redDot));
        QiyuPrefs.setReadStrategyIds(activity, String.valueOf(userId), "7");
        assertTrue(await(() -> !redDot()));
    }

    @Test
    public void redDotShowsUntilThePanelBindsThePhoneAndSetsThePassword() {
        // With phone unbound and no password the dot shows even once the checker has both notices
        // and strategies read.
        login(false, false);
        assertTrue(await(this::redDot));
        RedDotChecker checker = channel().redDotChecker;
        assertTrue(await(() -> checker.noticesRead && checker.strategiesRead));
        channel().floatingView.performClick();
        assertTrue(await(() -> current() instanceof FloatingViewFragment && current().getView() != null));
        FloatingViewFragment.JsBridge panel = FloatingJobsTest.bridge((FloatingViewFragment) current());
        panel.onPhoneBound();
        drain();
        // Binding the phone through the panel bridge alone leaves the dot on; it goes off only
        // after the password is set as well.
        assertTrue("no password yet", redDot());
        panel.onPasswordSet();
        assertTrue(await(() -> !redDot()));
    }

    @Test
    public void unreadNoticesOpenTheNoticeScreenOnceAndCloseReturnsToTheGame() {
        SdkServer.addNotice("公告一", "内容一");
        SdkServer.addNotice("公告二", "内容二");
        login(true, true);
        // With two unread notices the notice screen opens once, its text containing the second
        // notice's title, and no second NoticeFragment is added.
        assertTrue(await(() -> current() instanceof NoticeFragment
                && ((TextView) current().findViewByName("tv_notice")).getText().toString().contains("公告二")));
        int notices = 0;
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            notices += fragment instanceof NoticeFragment ? 1 : 0;
        }
        assertEquals(1, notices);
        // Closing it leaves no current fragment and no fragment in the activity.
        click(current(), "iv_close");
        assertNull(current());
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void sessionEndedElsewhereLogsOutWithTheSingleSignOnDialog() {
        long id = SdkTestSupport.login(activity, recorder);
        // Flow 5 opens the notice screen, giving an open fragment for the session end to clear.
        FlowManager.getInstance().startFlow(activity, 5, null);
        shadowOf(getMainLooper()).idle();
        assertTrue(current() instanceof NoticeFragment);
        // Ending the session on the server makes the channel log out: logout callback,
        // SingleSignDialog shown, stored token cleared, loggedIn false and every fragment removed.
        SdkServer.endSession(id);
        assertTrue(await(() -> recorder.logouts > 0));
        drain(); // checks already on their way when the session ended answer 101 as well
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SingleSignDialog && dialog.isShowing());
        assertTrue(TextUtils.isEmpty(QiyuPrefs.getLoggedInToken(activity)));
        assertFalse(channel().loggedIn);
        assertNull(current());
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());

        // A login waits for the dialog, then shows the login screen (the token is gone).
        QiyuSdk.instance().login(activity);
        shadowOf(getMainLooper()).idle();
        assertNull(current());
        dialog.findViewById(ResourceUtils.getId(activity, "btn_confirm")).performClick();
        assertTrue(await(() -> current() instanceof LoginFragment));

        // After the game moved on to another activity, the dialog of the next ended session shows there.
        SdkTestSupport.loginOnScreen("player01", "secret01");
        assertTrue(await(() -> recorder.logins == 2));
        Activity next = SdkTestSupport.newActivity();
        // onResume with the new activity makes it the one the channel uses, so the next session
        // dialog is owned by it.
        QiyuSdk.instance().onResume(next);
        int logouts = recorder.logouts;
        SdkServer.endSession(id);
        assertTrue(await(() -> recorder.logouts > logouts));
        Dialog nextDialog = channel().sessionDialog;
        assertSame(next, nextDialog.getOwnerActivity());
        assertTrue(nextDialog.isShowing());
    }
}

/*
 * Tests for the floating icon shown after login and the panel it opens: where the icon attaches,
 * how it docks after 3 s, how drags and flings move it, its own-window variant, and the JavaScript
 * bridge the panel's WebView exposes for user, role, gifts, strategies, notices and logout. Each
 * test starts a full-screen activity with the SDK inited, logs in to get the icon, then drives it
 * with synthetic MotionEvents and main-looper time jumps. Robolectric runs animation frames when
 * the looper idles, so a 4.1 s idle covers any glide plus the dock delay. bridge is public static
 * for SessionJobsTest.
 */
package com.quatetra.sdk.floating;

import static android.os.Looper.getMainLooper;
import static com.quatetra.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatetra.common.QiyuRole;
import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.SdkTestSupport;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.SdkTestSupport.Recorder;
import com.quatetra.sdk.channel.FlowManager;
import com.quatetra.sdk.channel.SelfChannel;
import com.quatetra.sdk.floating2.FloatingViewFragment;
import com.quatetra.sdk.impl.SdkImpl;
import com.quatetra.sdk.notice.NoticeFragment;
import com.quatetra.sdk.policy.PolicyFragment;
import com.quatetra.sdk.request.ParamsUtils;
import com.quatetra.stubserver.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPath.Point;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The floating icon and the user-centre panel. */
@RunWith(RobolectricTestRunner.class)
public class FloatingJobsTest {
    private Activity activity;
    private Recorder recorder;
    private long userId;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        // A game's full-screen theme: no action bar over the content the icon joins.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is set on the activity before setup runs onCreate, so it is in place when the
        // content view is built.
        controller.get().setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        activity = controller.setup().get();
        // The SDK is inited for every test here; only login is left to each test.
        recorder = SdkTestSupport.initSdk(activity);
    }

    private static SelfChannel channel() {
        return SdkImpl.getInstance().selfChannel;
    }

    private static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Logs in and returns the icon once it shows. */
    private FloatingView loginAndShowIcon() {
        // Login returns the account id, kept for the bridge and per-user preference checks.
        userId = SdkTestSupport.login(activity, recorder);
        FloatingView icon = channel().floatingView;
        assertTrue(waitFor(() -> icon.isAttachedToWindow() && icon.getVisibility() == View.VISIBLE));
        return icon;
    }

    private static void touch(View view, int action, long time, float x, float y) {
        // Coordinates are raw event positions; the icon's movement in the tests follows the change
        // between events, not these absolute values.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A down and an up 50 ms apart at the same point count as a tap, which opens the panel; the
     * wait also requires the panel's view to exist so its WebView can be read.
     */
    private FloatingViewFragment tapIcon(FloatingView icon) {
        long t = SystemClock.uptimeMillis();
        touch(icon, MotionEvent.ACTION_DOWN, t, 10, 100);
        touch(icon, MotionEvent.ACTION_UP, t + 50, 10, 100);
        assertTrue(waitFor(() -> FlowManager.instance.currentFragment instanceof FloatingViewFragment
                && FlowManager.instance.currentFragment.getView() != null));
        return (FloatingViewFragment) FlowManager.instance.currentFragment;
    }

    public static FloatingViewFragment.JsBridge bridge(FloatingViewFragment panel) {
        // The panel registers its bridge on the WebView under the name "android"; the shadow
        // returns that object so tests call it as the page would.
        return (FloatingViewFragment.JsBridge) shadowOf(panel.webView).getJavascriptInterface("android");
    }

    @Test
    public void iconShowsAfterLoginLeavesOnPauseAndComesBackOnResume() {
        FloatingView icon = loginAndShowIcon();
        View content = activity.findViewById(android.R.id.content);
        // The icon joins the activity's content view; after 4.1 s it sits docked with its left
        // half off screen, at x = -width / 2.
        assertSame(content, icon.getParent());
        // Placed on the left side, then docked half hidden after 3 s.
        idleFor(4100);
        assertEquals(-icon.getWidth() / 2f, icon.getX(), 0.5f);

        // onPause detaches the icon and onResume attaches it to the same content view again.
        QiyuSdk.instance().onPause(activity);
        assertNull(icon.getParent());
        QiyuSdk.instance().onResume(activity);
        assertSame(content, icon.getParent());
    }

    @Test
    public void inWindowModeTheIconIsItsOwnWindowDockedAtHalfWidth() {
        // Window mode makes the icon its own window, handled by FloatingWindow instead of the
        // content view.
        SdkImpl.getInstance().config.setUseWindowManagerFloatingView(true);
        loginAndShowIcon();
        FloatingWindow window = channel().windowFloatingView;
        assertTrue(waitFor(() -> window.container.isAttachedToWindow()));
        idleFor(4100);
        // The docked window keeps half the icon plus 4 px on screen.
        assertEquals(window.viewSize[0] / 2 + 4, window.layoutParams.width);

        QiyuSdk.instance().onPause(activity);
        // The result is ignored; the call is made for its pass over the looper so the detach has
        // run before the check.
        waitFor(() -> true);
        assertFalse(window.container.isAttachedToWindow());
        QiyuSdk.instance().onResume(activity);
        assertTrue(waitFor(() -> window.container.isAttachedToWindow()));
    }

    @Test
    public void dragStaysOnScreenAndReleaseGlidesToTheNearestSideThenDocksHalfHidden() {
        FloatingView icon = loginAndShowIcon();
        View content = (View) icon.getParent();
        // The largest x that keeps the whole icon inside the content view.
        float maxX = content.getWidth() - icon.getWidth();
        float y = icon.getY();
        long t = SystemClock.uptimeMillis();
        // Slow moves and a still release: a drag, not a fling.
        touch(icon, MotionEvent.ACTION_DOWN, t, 10, 100);
        // A 5000 px move right is clamped to maxX, while the 30 px move down is applied as is.
        touch(icon, MotionEvent.ACTION_MOVE, t + 1000, 5010, 130);
        assertEquals(maxX, icon.getX(), 0.5f);
        assertEquals(y + 30, icon.getY(), 0.5f);
        // Moving 40 px back from the clamped finger position moves the icon 40 px left of maxX.
        touch(icon, MotionEvent.ACTION_MOVE, t + 2000, 4970, 130);
        assertEquals(maxX - 40, icon.getX(), 0.5f);
        // The release comes a full second after the last move with no change in position, so it is
        // no fling.
        touch(icon, MotionEvent.ACTION_UP, t + 3000, 4970, 130);
        // Robolectric runs animation frames at once: the glide to the right side and the dock after it.
        idleFor(4100);
        // Docked on the right the icon shows half its width: x = maxX + width / 2, with y still 30
        // px down.
        assertEquals(maxX + icon.getWidth() / 2f, icon.getX(), 0.5f);
        assertEquals(y + 30, icon.getY(), 0.5f);
        // A drag is no tap: the panel did not open.
        assertFalse(FlowManager.instance.currentFragment instanceof FloatingViewFragment);

        // Nor is a drag along the side it is docked at.
        t = SystemClock.uptimeMillis();
        // A 60 px drag down at the docked side moves y from y + 30 to y + 90 and still opens no
        // panel.
        touch(icon, MotionEvent.ACTION_DOWN, t, 4970, 130);
        touch(icon, MotionEvent.ACTION_MOVE, t + 1000, 4970, 190);
        touch(icon, MotionEvent.ACTION_UP, t + 2000, 4970, 190);
        idleFor(4100);
        assertEquals(y + 90, icon.getY(), 0.5f);
        assertFalse(FlowManager.instance.currentFragment instanceof FloatingViewFragment);
    }

    @Test
    public void aFlingPastTheAreaBendsWhereItsLineLeavesTheAreaThenGoesToTheSide() {
        // The area is 1000 x 2000 and the icon 100 x 100, so the icon's x must stay within 0 to
        // 900.
        float[] bounds = {1000, 2000};
        float[] size = {100, 100};
        // Right and down: (400, 1000) to (1200, 1400) leaves x <= 900 at (900, 1250), then (900, 1400).
        PathAnimator right = new PathAnimator(1, bounds, size, new float[]{400, 1000}, new float[]{1200, 1400});
        // Each path is a straight line to where it first leaves the area, then a vertical line to
        // the end point's y at that side.
        assertEquals(List.of(new Point(400, 1000, Point.Type.MOVE_TO), new Point(900, 1250, Point.Type.LINE_TO),
                new Point(900, 1400, Point.Type.LINE_TO)), shadowOf(right.path).getPoints());
        // Left and up: (400, 1000) to (-400, 600) leaves x >= 0 at (0, 800), then (0, 600).
        PathAnimator left = new PathAnimator(1, bounds, size, new float[]{400, 1000}, new float[]{-400, 600});
        assertEquals(List.of(new Point(400, 1000, Point.Type.MOVE_TO), new Point(0, 800, Point.Type.LINE_TO),
                new Point(0, 600, Point.Type.LINE_TO)), shadowOf(left.path).getPoints());
    }

    @Test
    public void panelBridgeGivesUserTokenRoleAndExtInfoAndCloseReturnsToTheIcon() {
        FloatingView icon = loginAndShowIcon();
        QiyuRole role = new QiyuRole();
        role.setUploadType(QiyuRole.TYPE_ENTER_GAME);
        role.setServerId("s9");
        role.setServerName("九区");
        role.setRoleId("r9");
        role.setRoleName("勇者");
        // Uploading a role first gives the bridge's getRoleInfo something to report.
        QiyuSdk.instance().uploadRole(activity, role);

        FloatingViewFragment panel = tapIcon(icon);
        assertEquals("https://sdk-float.example", shadowOf(panel.webView).getLastLoadedUrl());
        FloatingViewFragment.JsBridge bridge = bridge(panel);
        assertEquals(String.valueOf(userId), bridge.getUserId());
        // The bridge's token matches both the token given to the game at login and the one the
        // stub server issued.
        assertEquals(recorder.token, bridge.getUserToken());
        assertEquals(SdkServer.token(userId), bridge.getUserToken());
        // getRoleInfo returns JSON whose keys are rolename, servername, cp_server_id and
        // cp_role_id, filled from the uploaded role.
        JsonObject info = JsonParser.parseString(bridge.getRoleInfo()).getAsJsonObject();
        assertEquals("勇者", info.get("rolename").getAsString());
        assertEquals("九区", info.get("servername").getAsString());
        assertEquals("s9", info.get("cp_server_id").getAsString());
        assertEquals("r9", info.get("cp_role_id").getAsString());
        // getExtInfo returns the same string ParamsUtils holds, which contains the app id.
        assertEquals(ParamsUtils.extInfo, bridge.getExtInfo());
        assertTrue(bridge.getExtInfo().contains("\"app_id\":\"1001\""));

        // Closing the panel leaves no current fragment, keeps the icon attached and logs nobody
        // out.
        panel.findViewByName("iv_close_bg").performClick();
        idleFor(600);
        assertNull(FlowManager.instance.currentFragment);
        assertTrue(icon.isAttachedToWindow());
        assertEquals(0, recorder.logouts);
    }

    @Test
    public void closingThePanelReadsTheGiftCountAgainSoANewGiftToasts() {
        FloatingView icon = loginAndShowIcon();
        QiyuRole role = new QiyuRole();
        role.setServerId("s1");
        role.setRoleId("r1");
        role.setRoleLevel("1");
        SdkServer.setGiftCount(3);
        QiyuSdk.instance().uploadRole(activity, role);
        // Three unclaimed gifts are now known to the channel.
        assertTrue(waitFor(() -> channel().unreceivedGiftCount == 3));
        FloatingViewFragment panel = tapIcon(icon);
        // The player claims the three gifts in the panel, then closes it.
        SdkServer.setGiftCount(0);
        panel.findViewByName("iv_close_bg").performClick();
        // Closing the panel reads the count again, 0 here; without that read the next count of 1
        // would be a drop from 3 and show no toast, while a rise from 0 to 1 does.
        assertTrue(waitFor(() -> channel().unreceivedGiftCount == 0));
        ShadowToast.reset();
        SdkServer.setGiftCount(1);
        role.setRoleLevel("2");
        QiyuSdk.instance().uploadRole(activity, role);
        assertTrue(waitFor(() -> "您有未领取的礼包".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aStrategyReadInThePanelIsRememberedForThatUserOnly() {
        SdkServer.addStrategy(7);
        // The strategy id is stored as read under this user's id only, so another user's list
        // stays empty.
        bridge(tapIcon(loginAndShowIcon())).getReadingStrategy(7);
        assertEquals("7", QiyuPrefs.getReadStrategyIds(activity, String.valueOf(userId)));
        assertEquals("", QiyuPrefs.getReadStrategyIds(activity, String.valueOf(userId + 1)));
    }

    @Test
    public void panelShowNoticeOpensTheNotices() {
        SdkServer.addNotice("维护公告", "今晚维护");
        // Notices are marked read so login does not open the notice screen itself; showNotice from
        // the panel has to.
        SdkServer.markNoticesRead();
        FloatingViewFragment panel = tapIcon(loginAndShowIcon());
        bridge(panel).showNotice();
        idleFor(600);
        assertTrue(waitFor(() -> FlowManager.instance.currentFragment instanceof NoticeFragment));
    }

    @Test
    public void panelLogoutLogsOutAndTheIconGoes() {
        FloatingView icon = loginAndShowIcon();
        // Logout from the panel gives one logout callback, closes the panel, detaches the icon and
        // clears the SDK's user.
        bridge(tapIcon(icon)).logout();
        idleFor(600);
        assertEquals(1, recorder.logouts);
        assertNull(FlowManager.instance.currentFragment);
        assertNull(icon.getParent());
        assertNull(SdkImpl.getInstance().user);
    }

    @Test
    public void panelLogoutToAgreementLogsOutAndTheNextLoginShowsThePolicyAgain() {
        // This logout also drops the policy acceptance, so the next login starts at the policy
        // screen.
        bridge(tapIcon(loginAndShowIcon())).logoutToAgreement();
        idleFor(600);
        assertEquals(1, recorder.logouts);
        QiyuSdk.instance().login(activity);
        assertTrue(waitFor(() -> FlowManager.instance.currentFragment instanceof PolicyFragment));
    }
}

/*
 * Robolectric tests that drive the SDK's startup flow through its dialog fragments: the two policy
 * screens, one prompt per runtime permission, the update prompt with its no-Wi-Fi follow-up, and
 * the back-key exit confirmation. Each test resets the SDK, makes a fresh activity, calls init
 * with a Recorder that captures the init result and exit calls, then waits on FlowManager's
 * current fragment and clicks its views by resource name. The static helpers current and click are
 * also imported by SessionJobsTest. Every click idles the main looper so work posted by the click
 * runs before the next assertion.
 */
package com.quatetra.sdk.channel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.SdkTestSupport;
import com.quatetra.sdk.SdkTestSupport.Recorder;
import com.quatetra.sdk.permission.PermissionFragment;
import com.quatetra.sdk.policy.PolicyDisagreedDialog;
import com.quatetra.sdk.policy.PolicyFragment;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.update.NoWifiUpdateFragment;
import com.quatetra.sdk.update.UpdateFragment;
import com.quatetra.stubserver.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The init flow's policy, permission and update screens, and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InitFlowTest {
    private Activity activity;
    /**
     * A new Recorder per test instance, which JUnit creates per test method, so init results and
     * exit counts never carry over between tests.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        // Reset comes before the activity is made because the SDK and FlowManager are reached as
        // singletons and would otherwise keep the previous test's flow.
        SdkTestSupport.reset();
        activity = SdkTestSupport.newActivity();
    }

    /**
     * Reads FlowManager's field directly; null once the flow has closed its last screen, which
     * several tests assert.
     */
    static BaseDialogFragment current() {
        return FlowManager.getInstance().currentFragment;
    }

    /**
     * Looks the view up by resource-id name through the fragment, so a wrong name fails with a
     * NullPointerException at performClick rather than an assertion.
     */
    static void click(BaseDialogFragment fragment, String id) {
        View view = fragment.findViewByName(id);
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Returns whether the condition became true within SdkTestSupport's wait, so callers wrap it
     * in assertTrue.
     */
    static boolean await(BooleanSupplier condition) {
        return SdkTestSupport.waitFor(condition);
    }

    private void init() {
        QiyuSdk.instance().init(activity, recorder);
        // Init only reaches the flow's fragments after the splash step, so every init here is
        // paired with passSplash.
        SdkTestSupport.passSplash();
    }

    /**
     * Waits for a PolicyFragment whose "type" argument matches and whose progress bar is visible;
     * the tests use type 1 for the first screen and 2 for the one that follows after agreeing.
     */
    private PolicyFragment loadedPolicy(int type) {
        assertTrue(await(() -> current() instanceof PolicyFragment
                && current().getArguments().getInt("type") == type
                && ((PolicyFragment) current()).progressBar.getVisibility() == View.VISIBLE));
        return (PolicyFragment) current();
    }

    /** Scrolls the policy text to its end, as a reader does. */
    public static void readToEnd(PolicyFragment policy) {
        ScrollView scroll = policy.policyScroll;
        // Scrolling to the child's full height reaches the bottom, because ScrollView clamps the
        // offset to its largest possible scroll.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // the framework dispatches scroll changes when it draws a frame, which Robolectric does not
        ReflectionHelpers.callInstanceMethod(policy.getView().getViewTreeObserver(), "dispatchOnScrollChanged");
        // Moves the looper clock 2.1 s forward so delayed work the fragment posts after the scroll
        // has run before the caller checks readToEnd.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    @Test
    public void policyIsAgreedOnlyAfterReadingToTheEndAndDisagreeShowsTheDialog() {
        // All permissions are granted so no permission prompt falls between the two policy
        // screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SdkTestSupport.PERMISSIONS);
        init();
        PolicyFragment service = loadedPolicy(1);
        assertFalse(service.readToEnd);
        // Agreeing before the text was scrolled to the end only shows the expected toast and
        // leaves the same fragment current.
        click(service, "btn_agree");
        assertEquals("请认真并仔细阅读用户服务协议与隐私政策全部内容", ShadowToast.getTextOfLatestToast());
        assertSame(service, current());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Disagree opens PolicyDisagreedDialog; closing it keeps the same policy screen and stores
        // no acceptance.
        click(service, "btn_disagree");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PolicyDisagreedDialog && dialog.isShowing());
        dialog.findViewById(ResourceUtils.getId(activity, "btn_close")).performClick();
        assertFalse(dialog.isShowing());
        assertSame(service, current());
        assertFalse(QiyuPrefs.isPolicyAccepted(activity));

        readToEnd(service);
        assertTrue(service.readToEnd);
        // Agreeing to type 1 moves on to type 2 but does not yet mark the policy accepted;
        // acceptance is stored only after type 2 is agreed.
        click(service, "btn_agree");
        PolicyFragment privacy = loadedPolicy(2);
        assertFalse(QiyuPrefs.isPolicyAccepted(activity));
        readToEnd(privacy);
        click(privacy, "btn_agree");
        // The init result arrives asynchronously, so the test waits for it instead of reading it
        // right after the click.
        assertTrue(await(() -> recorder.initResult != null));
        assertTrue(recorder.initResult);
        assertTrue(QiyuPrefs.isPolicyAccepted(activity));
    }

    @Test
    public void eachMissingPermissionIsAskedOnceThenInitGoesOn() {
        // With the policy already accepted and nothing granted, the flow starts at the permission
        // prompts, one per entry of PERMISSIONS in that order.
        QiyuPrefs.setPolicyAccepted(activity, true);
        init();
        for (String permission : SdkTestSupport.PERMISSIONS) {
            assertTrue(await(() -> current() instanceof PermissionFragment
                    && permission.equals(current().getArguments().getString("permission"))));
            PermissionFragment fragment = (PermissionFragment) current();
            click(fragment, "btn_confirm");
            // Confirming starts the platform's permission request, whose intent lists the names in
            // this extra; only the first entry is checked.
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(permission, request.getStringArrayExtra(
                    "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
            // Init is not reported while any permission prompt is still pending.
            assertNull(recorder.initResult);
            // Answers with -1, a denial; the loop shows a denied permission still lets the flow
            // move on to the next one.
            fragment.onRequestPermissionsResult(PermissionFragment.REQUEST_CODE,
                    new String[]{permission}, new int[]{-1});
        }
        assertTrue(await(() -> recorder.initResult != null));
        assertTrue(recorder.initResult);
        // Finishing the prompts stores a request time, which the second init below uses to skip
        // them.
        assertTrue(QiyuPrefs.getPermissionRequestTime(activity) > 0);

        // Asked less than 8 hours ago: a new init does not ask again.
        SdkTestSupport.reset();
        Recorder again = new Recorder();
        QiyuSdk.instance().init(activity, again);
        SdkTestSupport.passSplash();
        // No permission fragment is clicked here, so a true result shows the second init skipped
        // every prompt.
        assertTrue(await(() -> again.initResult != null));
        assertTrue(again.initResult);
    }

    private UpdateFragment updatePrompt(boolean forced) {
        // The stub server offers an update, and with the policy accepted and permissions granted
        // the update prompt is the first screen; a forced update hides iv_close.
        SdkServer.offerUpdate(2, "2.0.0", forced);
        SdkTestSupport.acceptPolicyAndGrant();
        init();
        assertTrue(await(() -> current() instanceof UpdateFragment));
        UpdateFragment update = (UpdateFragment) current();
        assertEquals(forced ? View.GONE : View.VISIBLE,
                update.findViewByName("iv_close").getVisibility());
        return update;
    }

    private void setWifi(boolean wifi) {
        // Sets the active network to a connected Wi-Fi or mobile network, which decides what the
        // update button does.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    @Test
    public void optionalUpdateCloseGoesOn() {
        UpdateFragment update = updatePrompt(false);
        click(update, "iv_close");
        assertTrue(await(() -> recorder.initResult != null));
        assertTrue(recorder.initResult);
        assertNull(current());
    }

    @Test
    public void updateOnWifiOpensTheUrlAndOffWifiAsksFirst() {
        UpdateFragment update = updatePrompt(false);
        setWifi(true);
        // On Wi-Fi the update button opens the .apk URL with ACTION_VIEW and leaves the update
        // prompt current.
        click(update, "btn_update");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith(".apk"));
        assertSame(update, current());

        setWifi(false);
        // Lets 600 ms of looper time pass between the two clicks on the same button.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        click(update, "btn_update");
        // Off Wi-Fi the same button opens NoWifiUpdateFragment first; for an optional update its
        // exit button carries the expected skip text and continues init with true.
        assertTrue(current() instanceof NoWifiUpdateFragment);
        Button exit = current().findViewByName("btn_exit");
        assertEquals("暂不更新", exit.getText().toString());
        click(current(), "btn_exit");
        assertTrue(await(() -> recorder.initResult != null));
        assertTrue(recorder.initResult);
    }

    @Test
    public void forcedUpdateOffWifiOffersOnlyUpdateOrExitingTheGame() {
        UpdateFragment update = updatePrompt(true);
        setWifi(false);
        click(update, "btn_update");
        assertTrue(current() instanceof NoWifiUpdateFragment);
        Button exit = current().findViewByName("btn_exit");
        // A forced update gives the exit button different text; update still opens the URL and the
        // no-Wi-Fi screen stays current.
        assertEquals("退出游戏", exit.getText().toString());
        click(current(), "btn_update");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        click(current(), "btn_exit");
        // Exiting counts one exit on the Recorder and init is never reported.
        assertEquals(1, recorder.exits);
        assertNull(recorder.initResult);
    }

    @Test
    public void backKeyAsksBeforeEndingTheGame() {
        SdkTestSupport.initSdk(activity);
        QiyuSdk.instance().onBackPressed(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您确定要退出游戏吗？", shadowOf(dialog).getMessage().toString());
        // The negative button only dismisses; the activity keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        QiyuSdk.instance().onBackPressed(activity);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm click runs under ExitTrap, which returns -1 when no exit is attempted, so a
        // status of 0 proves System.exit(0) was called and refused.
        int status = ExitTrap.run(() -> {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
        });
        assertEquals(0, status);
        assertTrue(activity.isFinishing());
    }
}

/*
 * End-to-end run of the app under Robolectric. It starts the splash launcher and agrees to each
 * policy screen that appears. It then builds UnityPlayerActivity from the launcher's intent and
 * drives the SDK through UnityPlayer.call in the order a game would. Screens, calls and
 * SQwanCore's recorded calls are printed to standard output; the only assertion is the final pay
 * reply.
 */
package com.belverix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import android.content.Intent;

import com.belverix.gmmx.UnityPlayerActivity;
import com.quatetra.sdk.QiyuSplashActivity;
import com.quatetra.sdk.SdkTestSupport;
import com.quatetra.sdk.channel.FlowManager;
import com.quatetra.sdk.channel.InitFlowTest;
import com.quatetra.sdk.policy.PolicyFragment;
import com.quatetra.stubserver.SdkServer;
import com.sqwan.msdk.SQwanCore;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Starts the app from its launcher (splash, policy screens), then runs the game activity, plays Unity's part through the Unity stand-in, prints screens and messages. */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    /**
     * Prints the activity's class and the class of the content view's first child, or "empty" if
     * there is none. If the latest alert dialog is still showing, it also prints that dialog's
     * title.
     */
    private static void screen(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("[Screen] " + a.getClass().getSimpleName() + ": "
                + (content.getChildCount() == 0 ? "empty" : content.getChildAt(0).getClass().getSimpleName())
                + (d != null && d.isShowing() ? " + dialog \"" + shadowOf(d).getTitle() + "\"" : ""));
    }

    /**
     * Logs the arguments, routes them to CallSdk through UnityPlayer.call, then drains the main
     * looper so posted UI work and replies to Unity finish before the caller inspects anything;
     * returns the call's result.
     */
    private static Object unity(Object... args) throws Exception {
        System.out.println("[Unity -> Java] " + Arrays.toString(args));
        Object r = UnityPlayer.call("CallSdk", args);
        shadowOf(Looper.getMainLooper()).idle();
        return r;
    }

    @Test
    public void run() throws Exception {
        CrashReport.setServerUrl("http://127.0.0.1:9/");
        SdkServer.start();
        // The player grants the permissions that the launcher's permission step asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SdkTestSupport.PERMISSIONS);
        Activity splash = Robolectric.buildActivity(QiyuSplashActivity.class).setup().get();
        System.out.println("[Screen] QiyuSplashActivity: splash");
        SdkTestSupport.passSplash();
        PolicyFragment policy = null;
        // Handles at most five policy screens and stops early once the splash finishes. Each pass
        // waits for a PolicyFragment other than the one already agreed to, so the same screen is
        // never handled twice.
        for (int step = 0; step < 5 && !splash.isFinishing(); step++) {
            PolicyFragment previous = policy;
            if (SdkTestSupport.waitFor(() -> FlowManager.instance.currentFragment instanceof PolicyFragment
                    && FlowManager.instance.currentFragment != previous)) {
                PolicyFragment shown = (PolicyFragment) FlowManager.instance.currentFragment;
                policy = shown;
                // The page is scrolled to the end only once its progress bar is visible; the
                // fragment's readToEnd flag is printed before agreeing.
                SdkTestSupport.waitFor(() -> shown.progressBar.getVisibility() == View.VISIBLE);
                InitFlowTest.readToEnd(shown);
                System.out.println("[Screen] policy: " + ((android.widget.TextView) shown.findViewByName("tv_policy_title")).getText()
                        + " -> scrolled to the end (read: " + shown.readToEnd + "), agree");
                shown.findViewByName("btn_agree").performClick();
            }
            // Whether or not a policy screen appeared, this waits for the splash to finish or for
            // the flow to move to another fragment before the next pass.
            SdkTestSupport.waitFor(() -> splash.isFinishing() || FlowManager.instance.currentFragment != previous);
        }
        // The activity the launcher started is rebuilt with that same intent, so
        // UnityPlayerActivity receives exactly what the launcher sent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("[Screen] the launcher starts " + next.getComponent().getClassName());
        UnityPlayerActivity a = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();
        screen(a);
        // A recorded permission request means startup is waiting. Robolectric does not answer it,
        // so the permission is granted and the result is delivered by calling
        // onRequestPermissionsResult directly.
        if (shadowOf(a).getLastRequestedPermission() != null) {
            System.out.println("[Screen] permission request: " + Manifest.permission.READ_PHONE_STATE + " -> granted");
            shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            a.onRequestPermissionsResult(UnityPlayerActivity.REQUEST_CODE_PHONE_STATE,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
            screen(a);
        }
        // Calls run in game order: init, flag query, login, pay, a role report with newRole 1, and
        // then a level-up from 12 to 13 using the same role JSON.
        unity("initSdk", "");
        System.out.println("getSdkFlag = " + unity("getSdkFlag", ""));
        unity("login", "{}");
        unity("pay", "{orderId:'o1',name:'60 gems',zoneId:'1',serverName:'S1',userName:'ann',userId:'r9',"
                + "playerName:'Ann',playerLv:12,price:6}");
        String role = "{serverId:'1',serverName:'S1',userId:'r9',playerName:'Ann',playerLv:12,diam:0,vipLv:0,"
                + "createTime:1700000000,lvupTime:1700000000,newRole:1}";
        unity("onGameStart", role);
        unity("levelup", role.replace("playerLv:12", "playerLv:13"));
        // The back key opens the exit dialog. Its negative button is clicked and the looper
        // drained, so the final screen shows whether the activity stayed.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen(a);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen(a);
        for (String call : SQwanCore.getInstance().calls) {
            System.out.println("[37wan SDK] " + call);
        }
        // Nothing marks the order as paid in this run, so the pay reply carries status 5, as in
        // the unpaid case of UnityPlayerActivityTest.
        assertEquals("{\"statusCode\":\"5\"}", UnityPlayer.last("pay"));
    }
}

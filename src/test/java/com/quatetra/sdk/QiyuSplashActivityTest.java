/*
 * Tests the launcher QiyuSplashActivity. It reads the class to start from the application
 * meta-data key Qy2SplashForwardActivity. On first start, two policy screens must each be agreed
 * before it starts the game Activity and finishes. Without that meta-data it shows a toast and
 * finishes without starting anything. setUp edits the package's meta-data in place and grants the
 * permissions, so no permission prompt comes between the steps.
 */
package com.quatetra.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quatetra.sdk.channel.FlowManager;
import com.quatetra.sdk.policy.PolicyFragment;
import com.quatetra.sdk.self.data.QiyuPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher shows the splash, runs the policy flow on first start, then forwards. */
@RunWith(RobolectricTestRunner.class)
public class QiyuSplashActivityTest {
    /**
     * An empty Activity used only as the forward target.
     */
    public static class Game extends Activity {
    }

    private Bundle metaData;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The mutable package info is what the splash reads at runtime, so putString and remove in
        // the tests change what it sees.
        metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo.metaData;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SdkTestSupport.PERMISSIONS);
    }

    @Test
    public void firstStartAgreesBothPoliciesThenStartsTheGame() {
        metaData.putString("Qy2SplashForwardActivity", Game.class.getName());
        Activity splash = Robolectric.buildActivity(QiyuSplashActivity.class).setup().get();
        SdkTestSupport.passSplash();
        // Passing the first screen in makes the second call wait for a different PolicyFragment,
        // not the one just agreed.
        PolicyFragment agreement = agreeCurrentPolicy(null);
        agreeCurrentPolicy(agreement);

        // The splash finishes only after it has forwarded, so the started intent can be read
        // afterwards.
        assertTrue(SdkTestSupport.waitFor(splash::isFinishing));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Game.class.getName(), next.getComponent().getClassName());
        // Agreeing both screens saves the acceptance, so later starts skip the policy flow.
        assertTrue(QiyuPrefs.isPolicyAccepted(splash));
    }

    @Test
    public void withoutTheForwardMetaDataItToastsAndCloses() {
        metaData.remove("Qy2SplashForwardActivity");
        // Acceptance is saved in advance, so the splash goes straight to forwarding and reaches
        // the missing key.
        QiyuPrefs.setPolicyAccepted(RuntimeEnvironment.getApplication(), true);
        Activity splash = Robolectric.buildActivity(QiyuSplashActivity.class).setup().get();
        SdkTestSupport.passSplash();

        assertTrue(SdkTestSupport.waitFor(splash::isFinishing));
        assertEquals("未配置 Qy2SplashForwardActivity", ShadowToast.getTextOfLatestToast());
        // Nothing was started after the toast.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Waits for a policy screen other than the previous one, reads it to the end and agrees. */
    private static PolicyFragment agreeCurrentPolicy(PolicyFragment previous) {
        // A non-null view is required so that findViewByName can find the agree button.
        assertTrue(SdkTestSupport.waitFor(() -> FlowManager.instance != null
                && FlowManager.instance.currentFragment instanceof PolicyFragment
                && FlowManager.instance.currentFragment != previous
                && FlowManager.instance.currentFragment.getView() != null));
        PolicyFragment policy = (PolicyFragment) FlowManager.instance.currentFragment;
        // Sets readToEnd directly, as scrolling to the end would, before the agree button is
        // clicked.
        policy.readToEnd = true;
        policy.findViewByName("btn_agree").performClick();
        return policy;
    }
}

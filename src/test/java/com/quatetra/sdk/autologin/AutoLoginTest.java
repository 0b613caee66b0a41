/*
 * Tests the login that follows a saved one. After a restart, QiyuSdk.login shows AutoLoginFragment
 * with the saved name. The server's reply arrives early, but onLogin waits for the screen's three
 * seconds, which the tests advance on the main looper clock. Switching account, or a session ended
 * on the server, leads to LoginFragment with no onLogin; an ended session also clears the saved
 * token.
 */
package com.quatetra.sdk.autologin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.TextUtils;

import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.SdkTestSupport;
import com.quatetra.sdk.login2.LoginFragment;
import com.quatetra.sdk.login2.LoginTestBase;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.stubserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The login after a login uses the saved name and token. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AutoLoginTest extends LoginTestBase {

    /** The game starts again and logs in: the auto-login screen shows the saved name. */
    private AutoLoginFragment restartAndLogin() {
        restartGame();
        // After a restart with a saved login, this call shows AutoLoginFragment at once; the cast
        // below fails if another screen shows.
        QiyuSdk.instance().login(activity);
        AutoLoginFragment screen = (AutoLoginFragment) current();
        // Idling lets the screen fill in its name before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("player01", screen.usernameText.getText().toString());
        return screen;
    }

    /**
     * Advances the main looper's clock, not real time, so delayed posts become due at once.
     */
    private static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theNextLoginShowsAutoLoginAndLogsInAfterItsThreeSeconds() {
        long id = SdkTestSupport.login(activity, recorder);
        AutoLoginFragment screen = restartAndLogin();
        // loginSuccess is set when the server's reply arrives, still within the three seconds.
        assertTrue(awaitTrue(() -> screen.loginSuccess));
        // The reply came before the screen's three seconds: the game hears of it only after them.
        assertEquals(0, recorder.logins);
        // Advancing 3000 ms lets the delayed onLogin through.
        idleFor(3000);
        assertLoggedInAs(id);
        // The saved token is the one the server holds for this account.
        assertEquals(SdkServer.token(id), QiyuPrefs.getLoggedInToken(activity));
    }

    @Test
    public void switchAccountOrARefusedTokenShowsTheLoginScreen() {
        long id = SdkTestSupport.login(activity, recorder);
        restartAndLogin().switchAccountButton.performClick();
        await(LoginFragment.class);
        // Runs the clock past the three seconds to show that no onLogin arrives late after the
        // switch.
        idleFor(3000);
        assertEquals(0, recorder.logins);

        // Ending the session makes the server refuse the saved token on the next auto-login.
        SdkServer.endSession(id);
        restartAndLogin();
        // One second is enough here: the refusal arrives before the three seconds run out.
        idleFor(1000);
        await(LoginFragment.class);
        // A refused token is removed from the preferences.
        assertTrue(TextUtils.isEmpty(QiyuPrefs.getLoggedInToken(activity)));
        assertEquals(0, recorder.logins);
    }
}

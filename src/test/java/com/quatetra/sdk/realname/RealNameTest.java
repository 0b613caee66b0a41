/*
 * Logs in an account whose age is set on the server and checks which page RealNameAuthFragment
 * loads, then calls the fragment's JS bridge as that page would. loginAged makes a phone-bound
 * account with the given age, logs in through the account tab and waits for the real-name screen,
 * and page reads the WebView's last loaded URL. Age "0" leads to the real-name page and "15" to
 * the underage page, and in neither case does the game get onLogin until an adult ID is accepted.
 */
package com.quatetra.sdk.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.quatetra.sdk.login2.LoginTestBase;
import com.quatetra.stubserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.Calendar;

/** The real-name and underage pages after a login, through their JS bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RealNameTest extends LoginTestBase {

    private RealNameAuthFragment loginAged(String age) {
        long id = SdkServer.addAccount("player04", "secret04");
        SdkServer.setPhoneBound(id, true);
        SdkServer.setAge(id, age);
        loginWithAccount("player04", "secret04");
        return await(RealNameAuthFragment.class);
    }

    private static String page(RealNameAuthFragment screen) {
        return shadowOf(screen.webView).getLastLoadedUrl();
    }

    private static RealNameAuthFragment.JsBridge bridge(RealNameAuthFragment screen) {
        return (RealNameAuthFragment.JsBridge) ((ShadowWebView) shadowOf(screen.webView))
                .getJavascriptInterface("android");
    }

    @Test
    public void unknownAgeGetsTheRealNamePageWhereAnAdultIdFinishesTheLogin() {
        RealNameAuthFragment screen = loginAged("0");
        assertTrue(page(screen).endsWith("#/realname"));
        RealNameAuthFragment.JsBridge bridge = bridge(screen);
        // The bridge gives the page the logged-in user's id as a string.
        assertEquals(String.valueOf(SdkServer.userId("player04")), bridge.getUserId());

        // Code 401 toasts the message it carries and leaves the login unfinished.
        bridge.realNameCallBack(401, "", "身份信息不匹配");
        assertToast("身份信息不匹配");
        int minorYear = Calendar.getInstance().get(Calendar.YEAR) - 10;
        // This is an 18-digit ID, 6 + 4 + 4 + 4 characters, whose birth year is ten years back.
        // The holder is a minor, so the page switches to underage and onLogin is held back.
        bridge.realNameCallBack(400, "110105" + minorYear + "0101123X", "ok");
        assertTrue(awaitTrue(() -> page(screen).endsWith("#/underage")));
        assertEquals(0, recorder.logins);
        // a 15-digit ID carries its birth date as YYMMDD
        bridge.realNameCallBack(400, "110105800101123", "ok");
        // Year 80 in that ID gives an adult, so success is toasted and the login reaches the game.
        assertToast("实名认证成功");
        assertLoggedInAs(SdkServer.userId("player04"));
    }

    @Test
    public void aMinorGetsTheUnderagePageWhoseLogoutExitsTheGameOnTheUiThread() throws InterruptedException {
        RealNameAuthFragment screen = loginAged("15");
        assertTrue(page(screen).endsWith("#/underage"));
        // logout is called off the main thread, as a JS bridge would call it; exits stays 0 until
        // the main looper idles, which shows the exit is posted to the UI thread.
        Thread javaBridge = new Thread(bridge(screen)::logout);
        javaBridge.start();
        javaBridge.join();
        assertEquals(0, recorder.exits);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, recorder.exits);
        // A minor's session never gets onLogin.
        assertEquals(0, recorder.logins);
    }
}

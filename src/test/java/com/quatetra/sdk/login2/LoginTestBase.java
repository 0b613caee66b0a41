package com.quatetra.sdk.login2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.SdkTestSupport;
import com.quatetra.sdk.SdkTestSupport.Recorder;
import com.quatetra.sdk.channel.BaseDialogFragment;
import com.quatetra.sdk.channel.FlowManager;
import com.quatetra.stubserver.SdkServer;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** An initialised SDK with the server stand-in, and the screens' controls by id. */
public abstract class LoginTestBase {
    protected Activity activity;
    protected Recorder recorder;

    @Before
    public void setUpSdk() {
        SdkTestSupport.reset();
        SdkServer.setDefaultAge("30");
        beforeInit();
        activity = newActivity();
        recorder = SdkTestSupport.initSdk(activity);
        assertTrue(recorder.initResult);
    }

    /** Runs after each reset, before init. */
    protected void beforeInit() {
    }

    /** The game's Activity, which hands the SDK its assets. */
    protected Activity newActivity() {
        return SdkTestSupport.newActivity();
    }

    /** The game starts again: a new SDK and Activity; the server and the saved preferences stay. */
    protected void restartGame() {
        SdkTestSupport.resetSdk();
        beforeInit();
        activity = newActivity();
        recorder = SdkTestSupport.initSdk(activity);
        assertTrue(recorder.initResult);
    }

    protected static BaseDialogFragment current() {
        return FlowManager.getInstance().currentFragment;
    }

    /** Waits until the flow shows a screen of this type, and returns it. */
    protected static <T extends BaseDialogFragment> T await(Class<T> type) {
        assertTrue("no " + type.getSimpleName() + " but " + current(), SdkTestSupport.waitFor(
                () -> type.isInstance(current()) && current().getView() != null && !current().isHidden()));
        return type.cast(current());
    }

    protected static boolean awaitTrue(java.util.function.BooleanSupplier condition) {
        return SdkTestSupport.waitFor(condition);
    }

    protected LoginFragment openLogin() {
        QiyuSdk.instance().login(activity);
        return await(LoginFragment.class);
    }

    /** Opens the login screen and submits the account tab. */
    protected LoginFragment loginWithAccount(String account, String password) {
        LoginFragment screen = openLogin();
        click(screen.accountLoginRadio);
        type(screen, "et_account", account);
        type(screen, "et_password", password);
        click(screen.submitButton);
        return screen;
    }

    protected static void type(BaseDialogFragment screen, String id, String text) {
        ((EditText) screen.findViewByName(id)).setText(text);
    }

    /** Clicks past the controls' repeat filters (at most 3 s) and runs what the click posted. */
    protected static void click(View view) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static void click(BaseDialogFragment screen, String id) {
        click(screen.findViewByName(id));
    }

    protected String string(String name) {
        return activity.getString(ResourceUtils.getString(activity, name));
    }

    /** Asserts the latest toast, then forgets it. */
    protected static void assertToast(String expected) {
        assertTrue("toast " + ShadowToast.getTextOfLatestToast() + " instead of " + expected,
                SdkTestSupport.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast())));
        ShadowToast.reset();
    }

    protected void assertLoggedInAs(long userId) {
        assertTrue("no onLogin", SdkTestSupport.waitFor(() -> recorder.logins == 1));
        assertEquals(userId, recorder.userMiniId);
        assertEquals(SdkServer.token(userId), recorder.token);
    }

    /** Sends an SMS code from the screen's send button and returns the code the phone got. */
    protected static String sendCode(BaseDialogFragment screen, String phone) {
        type(screen, "et_phone", phone);
        click(screen, "btn_send_captcha");
        assertToast("验证码发送成功");
        return SdkServer.lastSmsCode(phone);
    }
}

/*
 * Tests BindPhoneFragment, which shows when an account without a bound phone logs in. A correct
 * code binds PHONE to the account and the login finishes. Bad input shows a toast with a resource
 * message, and a wrong code shows the server's message. Closing the screen skips binding but still
 * completes the login.
 */
package com.quatetra.sdk.bindphone;

import static org.junit.Assert.assertEquals;

import com.quatetra.sdk.login2.LoginTestBase;
import com.quatetra.stubserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An account login by a user without a phone shows the bind screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BindPhoneTest extends LoginTestBase {
    /**
     * Eleven digits; the second test adds one more to trigger the length toast.
     */
    private static final String PHONE = "13700002222";

    @Test
    public void bindingACodeCheckedPhoneContinuesTheLogin() {
        // Unlike SdkTestSupport.addPlayer, no phone is marked as bound, so login stops at the bind
        // screen.
        long id = SdkServer.addAccount("player03", "secret03");
        loginWithAccount("player03", "secret03");
        BindPhoneFragment screen = await(BindPhoneFragment.class);
        // sendCode returns the code the server sent for this phone, which is then typed as the
        // captcha.
        type(screen, "et_captcha", sendCode(screen, PHONE));
        click(screen, "btn_bind");
        assertLoggedInAs(id);
        // The server now maps the phone to this account's id.
        assertEquals(id, SdkServer.userId(PHONE));
    }

    @Test
    public void bindRulesToastTheirMessageAndCloseSkipsBinding() {
        long id = SdkServer.addAccount("player03", "secret03");
        loginWithAccount("player03", "secret03");
        BindPhoneFragment screen = await(BindPhoneFragment.class);
        // An empty phone field gives the "input phone" hint toast before any request is made.
        click(screen, "btn_send_captcha");
        assertToast(string("qy2_et_hint_input_phone"));
        type(screen, "et_phone", "137000022221");
        click(screen, "btn_send_captcha");
        assertToast(string("qy2_edit_text_phone_illegal_length"));
        String code = sendCode(screen, PHONE);
        click(screen, "btn_bind");
        assertToast(string("qy2_et_hint_input_captcha"));
        // Seven digits fails the captcha length check before the server is asked.
        type(screen, "et_captcha", "1234567");
        click(screen, "btn_bind");
        assertToast(string("qy2_edit_text_captcha_illegal_length"));
        // Picks a six-digit code that differs from the one sent, so the server always rejects it.
        type(screen, "et_captcha", code.equals("000000") ? "111111" : "000000");
        click(screen, "btn_bind");
        assertToast("验证码错误");
        // None of the failed attempts finished the login.
        assertEquals(0, recorder.logins);

        // Closing the bind screen still logs in, but binds nothing.
        click(screen, "iv_back");
        assertLoggedInAs(id);
        // 0 means no account is bound to the phone.
        assertEquals(0, SdkServer.userId(PHONE));
    }
}

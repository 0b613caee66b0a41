/*
 * Drives the register and password-retrieval screens from the login screen against the stub
 * server. Each test checks the validation messages, the refusals that come from the server, and
 * the way back to the same login fragment. The private helpers open the register screen from the
 * account-login tab, or fill a form and submit it. Register rules show their message in the
 * screen's error line, while retrieval rules show a toast, so the two rule tests check different
 * places.
 */
package com.quatetra.sdk.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.quatetra.sdk.bindphone.BindPhoneFragment;
import com.quatetra.sdk.login.RetrievePasswordFragment;
import com.quatetra.sdk.login2.LoginFragment;
import com.quatetra.sdk.login2.LoginTestBase;
import com.quatetra.stubserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Register and password retrieval, both opened from the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RegisterAndRetrievePasswordTest extends LoginTestBase {

    private RegisterFragment openRegister(LoginFragment login) {
        // Account login is selected first; the register link tapped next is the one on
        // login.accountPanel.
        click(login.accountLoginRadio);
        click(login.accountPanel.registerText);
        return await(RegisterFragment.class);
    }

    private void fillRegister(RegisterFragment screen, String account, String password, String confirm) {
        type(screen, "et_account", account);
        type(screen, "et_password", password);
        type(screen, "et_password_confirm", confirm);
        // Each call is one submit attempt with all three fields set.
        click(screen.submitButton);
    }

    private void login(LoginFragment screen, String account, String password) {
        type(screen, "et_account", account);
        type(screen, "et_password", password);
        click(screen.submitButton);
    }

    @Test
    public void registerShowsSuccessWhoseButtonAndBackReturnToTheOpenLoginScreen() {
        LoginFragment login = openLogin();
        RegisterFragment screen = openRegister(login);
        // The login fragment stays added while register is open, which is what lets the same
        // instance come back further down.
        assertTrue(login.isAdded());
        fillRegister(screen, "newbie01", "pass1234", "pass1234");
        // Success comes only after the server answers, so it is awaited rather than checked at
        // once; the form layout is hidden in its place.
        assertTrue(awaitTrue(() -> screen.successLayout.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, screen.registerLayout.getVisibility());
        click(screen.showLoginButton);
        // showLoginButton must return to the existing login fragment, not a new one, and the
        // registered account must be filled into its account field.
        assertSame(login, await(LoginFragment.class));
        assertEquals("newbie01", login.accountPanel.accountInput.getText().toString());

        RegisterFragment again = openRegister(login);
        // One press of back, down then up, goes back one screen.
        again.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertSame(login, await(LoginFragment.class));
        // Login of the new account goes through the bind-phone screen; cancelling that screen must
        // still end logged in as the server's id for newbie01.
        login(login, "newbie01", "pass1234");
        click(await(BindPhoneFragment.class), "btn_cancel");
        assertLoggedInAs(SdkServer.userId("newbie01"));
    }

    @Test
    public void registerRulesShowTheirMessageInTheErrorLine() {
        SdkServer.addAccount("taken001", "pass1234");
        RegisterFragment screen = openRegister(openLogin());
        // Each row is account, password, confirm and the expected string resource, and the rows
        // run in order on one screen. Lengths are bounded on both sides: account abc12 (5 chars)
        // and abcdefgh123456789 (17) fail while 8 chars pass, and password pass1 (5) and
        // pass12345678901234 (18) fail. An account of letters only or of digits only is illegal.
        String[][] cases = {
                {"", "pass1234", "pass1234", "qy2_edit_text_register_empty"},
                {"abc12", "pass1234", "pass1234", "qy2_et_hint_input_account_limits"},
                {"abcdefgh123456789", "pass1234", "pass1234", "qy2_et_hint_input_account_limits"},
                {"abcdefgh", "pass1234", "pass1234", "qy2_edit_text_account_illegal"},
                {"12345678", "pass1234", "pass1234", "qy2_edit_text_account_illegal"},
                {"newbie01", "pass1", "pass1", "qy2_et_hint_input_password_limits"},
                {"newbie01", "pass12345678901234", "pass12345678901234", "qy2_et_hint_input_password_limits"},
                {"newbie01", "pass1234", "pass4321", "qy2_edit_text_password_confirm_not_equals"},
        };
        for (String[] c : cases) {
            fillRegister(screen, c[0], c[1], c[2]);
            // The account serves as the assertion message, so a failure names its row.
            assertEquals(c[0], string(c[3]), screen.errorText.getText().toString());
        }
        // taken001 passes every local rule and is refused only by the server, whose message comes
        // later, so the test waits for any text rather than a given string, and the form must stay
        // shown.
        fillRegister(screen, "taken001", "pass1234", "pass1234");
        assertTrue(awaitTrue(() -> screen.errorText.length() > 0));
        assertEquals(View.VISIBLE, screen.registerLayout.getVisibility());
    }

    @Test
    public void retrievedPasswordReturnsToLoginAndThenLogsIn() {
        long id = SdkServer.addAccount("player02", "oldpass1");
        SdkServer.setPhoneBound(id, true);
        // Builds the phone number from the id; %08d pads the id to eight digits, so id 42 gives
        // 13800000042.
        String phone = String.format("138%08d", id);
        LoginFragment login = openLogin();
        click(login.accountLoginRadio);
        click(login.accountPanel.retrievePasswordText);
        RetrievePasswordFragment screen = await(RetrievePasswordFragment.class);
        // sendCode returns the code issued for this phone, and that code is typed as the captcha.
        type(screen, "et_captcha", sendCode(screen, phone));
        type(screen, "et_password", "newpass1");
        type(screen, "et_password_confirm", "newpass1");
        click(screen, "btn_submit");
        // Saving the new password returns to the same login fragment, where the new password then
        // logs in. The test expects no bind-phone step here, because this account was marked
        // phone-bound above.
        assertSame(login, await(LoginFragment.class));
        login(login, "player02", "newpass1");
        assertLoggedInAs(id);
    }

    @Test
    public void retrievePasswordRulesToastTheirMessage() {
        long id = SdkServer.addAccount("player02", "oldpass1");
        SdkServer.setPhoneBound(id, true);
        String phone = String.format("138%08d", id);
        LoginFragment login = openLogin();
        click(login.accountLoginRadio);
        click(login.accountPanel.retrievePasswordText);
        RetrievePasswordFragment screen = await(RetrievePasswordFragment.class);
        String code = sendCode(screen, phone);
        // Each row is phone, captcha, password, confirm and the expected message. 1380000 has 7
        // digits, captcha 123 has 3, and the passwords new1 (4) and newpass1234567890 (17) are out
        // of range. Every row reuses the real code, so only the field under test is wrong.
        String[][] cases = {
                {"", code, "newpass1", "newpass1", "qy2_et_hint_input_phone"},
                {"1380000", code, "newpass1", "newpass1", "qy2_edit_text_phone_illegal_length"},
                {phone, "", "newpass1", "newpass1", "qy2_et_hint_input_captcha"},
                {phone, "123", "newpass1", "newpass1", "qy2_edit_text_captcha_illegal_length"},
                {phone, code, "", "", "qy2_et_hint_input_password"},
                {phone, code, "new1", "new1", "qy2_et_hint_input_password_limits"},
                {phone, code, "newpass1234567890", "newpass1234567890", "qy2_et_hint_input_password_limits"},
                {phone, code, "newpass1", "newpass2", "qy2_edit_text_password_confirm_not_equals"},
        };
        for (String[] c : cases) {
            type(screen, "et_phone", c[0]);
            type(screen, "et_captcha", c[1]);
            type(screen, "et_password", c[2]);
            type(screen, "et_password_confirm", c[3]);
            click(screen, "btn_submit");
            assertToast(string(c[4]));
        }
        // After the last row the confirm field still differs, so it is set back and only the
        // captcha is wrong. The wrong captcha always differs from the real one: 000000, or 111111
        // when the real code is 000000.
        type(screen, "et_password_confirm", "newpass1");
        type(screen, "et_captcha", code.equals("000000") ? "111111" : "000000");
        click(screen, "btn_submit");
        assertToast("验证码错误");
        // A refused code keeps the retrieval screen open.
        assertSame(screen, current());
        // Here a back key-up alone leaves the screen and returns to the same login fragment.
        screen.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertSame(login, await(LoginFragment.class));
    }
}

/*
 * Drives the login screen through its controls against the stub server. It covers phone-code
 * login, the order in which input rules toast their messages, account login that remembers the
 * username but not the password, and the policy links and customer service pages that close back
 * to the same LoginFragment. Input goes through LoginTestBase's type and click helpers, and SMS
 * codes and user ids come from SdkServer. Each test starts from a freshly initialised SDK.
 */
package com.quatetra.sdk.login2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.exit.PolicyViewerFragment;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.webview.CustomerServiceFragment;
import com.quatetra.stubserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Phone-code login, account login (the account filled in next time), the policy links and customer service. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LoginScreenTest extends LoginTestBase {
    private static final String PHONE = "13900001111";

    @Test
    public void phoneCodeLoginStartsTheCountdownAndReachesTheGame() {
        LoginFragment screen = openLogin();
        // The label is captured before sending, so a changed label afterwards shows the countdown
        // has started.
        String label = screen.phonePanel.sendCaptchaButton.getText().toString();
        String code = sendCode(screen, PHONE);
        assertNotEquals(label, screen.phonePanel.sendCaptchaButton.getText().toString());
        type(screen, "et_captcha", code);
        // Without the ticked policy box, submit only toasts the forced-reading tip, as the next
        // test shows.
        screen.phonePanel.policyCheckBox.setChecked(true);
        click(screen.submitButton);
        assertLoggedInAs(SdkServer.userId(PHONE));
        // A phone login stores the phone number both as the logged-in phone and as the username.
        assertEquals(PHONE, QiyuPrefs.getLoggedInPhone(activity));
        assertEquals(PHONE, QiyuPrefs.getLoggedInUsername(activity));
    }

    @Test
    public void phoneCodeLoginRulesToastTheirMessage() {
        LoginFragment screen = openLogin();
        // Nothing is typed yet, so the empty phone rule fires first.
        click(screen, "btn_send_captcha");
        assertToast(string("qy2_et_hint_input_phone"));
        // Ten digits, one short of PHONE's eleven, fails the length rule and sends nothing.
        type(screen, "et_phone", "1390000111");
        click(screen, "btn_send_captcha");
        assertToast(string("qy2_edit_text_phone_illegal_length"));

        String code = sendCode(screen, PHONE);
        type(screen, "et_captcha", code);
        // The code is correct but the policy box is unticked, so the policy rule fires before the
        // code is judged.
        click(screen.submitButton);
        assertToast(string("qy2_policy_login_phone_forced_reading_tips"));
        screen.phonePanel.policyCheckBox.setChecked(true);
        // A five-digit code fails the local length rule.
        type(screen, "et_captcha", "12345");
        click(screen.submitButton);
        assertToast(string("qy2_edit_text_captcha_illegal_length"));
        // Picks a six-digit code that always differs from the real one, so the server answers with
        // its wrong-code message.
        type(screen, "et_captcha", code.equals("000000") ? "111111" : "000000");
        click(screen.submitButton);
        assertToast("验证码错误");

        // The sendCode above was the first successful send to PHONE, and this loop adds four more
        // for a total of five. The two rejected presses earlier never reached the server, so the
        // next press is the sixth and is refused with the rate-limit toast.
        for (int sent = 1; sent < 5; sent++) {
            sendCode(screen, PHONE);
        }
        click(screen, "btn_send_captcha");
        assertToast("操作频繁5分钟后再试试");
        // No step in this test reached the game, however many rules were tried.
        assertEquals(0, recorder.logins);
    }

    @Test
    public void accountLoginReachesTheGameAndTheAccountIsFilledInNextTime() {
        long id = SdkServer.addAccount("player01", "secret01");
        SdkServer.setPhoneBound(id, true);
        // isPhoneLogin false shows that the screen ended up on the account tab.
        assertFalse(loginWithAccount("player01", "secret01").isPhoneLogin);
        assertLoggedInAs(id);
        assertEquals("player01", QiyuPrefs.getLoggedInUsername(activity));

        QiyuSdk.instance().logout(activity);
        // After logout the login screen is opened again in the same SDK session, and it reads what
        // the first login saved.
        LoginFragment next = openLogin();
        assertEquals("player01", next.accountPanel.accountInput.getText().toString());
        // The password itself is not kept.
        assertEquals("", QiyuPrefs.getLoggedInAccountPwd(activity)[1]);
        assertEquals("", next.accountPanel.passwordInput.getText().toString());
    }

    @Test
    public void accountLoginRulesToastTheirMessage() {
        SdkServer.addAccount("player01", "secret01");
        LoginFragment screen = openLogin();
        // On the account tab each empty or too-short field toasts its own hint, checked account
        // first and then password.
        click(screen.accountLoginRadio);
        click(screen.submitButton);
        assertToast(string("qy2_et_hint_input_phone_or_account"));
        type(screen, "et_account", "play1");
        click(screen.submitButton);
        assertToast(string("qy2_et_hint_input_account_limits"));
        type(screen, "et_account", "player01");
        click(screen.submitButton);
        assertToast(string("qy2_et_hint_input_password"));
        type(screen, "et_password", "secr1");
        click(screen.submitButton);
        assertToast(string("qy2_et_hint_input_password_limits"));
        type(screen, "et_password", "wrong001");
        click(screen.submitButton);
        // Both fields pass the local rules, so this message comes from the server for a wrong
        // password on an existing account.
        assertToast("账号或密码错误");
        assertEquals(0, recorder.logins);
    }

    @Test
    public void policyLinksAndCustomerServiceOpenTheirPagesAndCloseReturnsToLogin() {
        LoginFragment screen = openLogin();
        Spanned policy = (Spanned) screen.phonePanel.policyText.getText();
        ClickableSpan[] links = policy.getSpans(0, policy.length(), ClickableSpan.class);
        // The policy text carries exactly two clickable spans. The first opens a viewer with type
        // 2 and the second one with type 1.
        assertEquals(2, links.length);
        int[] types = {2, 1};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(screen.phonePanel.policyText);
            PolicyViewerFragment viewer = await(PolicyViewerFragment.class);
            assertEquals(types[i], viewer.getArguments().getInt("type"));
            click(viewer, "iv_close");
            // Closing returns to the same LoginFragment instance, not a rebuilt one.
            assertSame(screen, await(LoginFragment.class));
        }
        click(screen.customerServiceIcon);
        // Customer service closes back to that same instance too.
        click(await(CustomerServiceFragment.class), "iv_close");
        assertSame(screen, await(LoginFragment.class));
    }
}

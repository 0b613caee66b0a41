/*
 * Re-evaluates the login fragment's submit button state after every change to the captcha text, so
 * the button follows the input.
 */
package com.quatetra.sdk.login2;

import com.quatetra.common.util.TextWatcherAdapter;

public class CaptchaInputWatcher extends TextWatcherAdapter {
    public final LoginFragment.PhonePanel holder;

    public CaptchaInputWatcher(LoginFragment.PhonePanel phonePanel) {
        this.holder = phonePanel;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        LoginFragment.updateSubmitButtonState(this.holder.fragment);
    }
}

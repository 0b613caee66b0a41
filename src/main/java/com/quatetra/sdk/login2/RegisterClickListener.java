/*
 * Forwards taps on the account tab's register text to the fragment's onRegisterClick callback.
 */
package com.quatetra.sdk.login2;

import android.view.View;

public class RegisterClickListener implements View.OnClickListener {
    public final LoginFragment.AccountPanel accountPanel;

    public RegisterClickListener(LoginFragment.AccountPanel accountPanel) {
        this.accountPanel = accountPanel;
    }

    @Override
    public void onClick(View v) {
        // This is a plain click listener, so every tap is forwarded.
        accountPanel.fragment.callback.onRegisterClick();
    }
}

/*
 * Forwards a tap on the account panel's forgot-password control to the fragment's callback, with
 * no filtering of repeated clicks.
 */
package com.quatetra.sdk.login2;

import android.view.View;

public class ForgotPasswordClickListener implements View.OnClickListener {
    public final LoginFragment.AccountPanel holder;

    public ForgotPasswordClickListener(LoginFragment.AccountPanel accountPanel) {
        this.holder = accountPanel;
    }

    @Override
    public void onClick(View view) {
        this.holder.fragment.callback.onForgotPasswordClick();
    }
}

package com.quatetra.sdk.login2;

import android.view.View;

public class RetryClickListener implements View.OnClickListener {
    public final LoginFragment.AccountPanel holder;

    public RetryClickListener(LoginFragment.AccountPanel accountPanel) {
        this.holder = accountPanel;
    }

    @Override
    public void onClick(View view) {
        this.holder.fragment.callback.onForgotPasswordClick();
    }
}

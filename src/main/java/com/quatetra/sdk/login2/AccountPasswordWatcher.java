/*
 * Refreshes the login fragment's submit button on every password edit. It reaches the fragment
 * through the account panel it was built with.
 */
package com.quatetra.sdk.login2;

import com.quatetra.common.util.TextWatcherAdapter;

public class AccountPasswordWatcher extends TextWatcherAdapter {

    public final LoginFragment.AccountPanel accountPanel;

    public AccountPasswordWatcher(LoginFragment.AccountPanel accountPanel) {
        this.accountPanel = accountPanel;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        LoginFragment.updateSubmitButtonState(accountPanel.fragment);
    }
}

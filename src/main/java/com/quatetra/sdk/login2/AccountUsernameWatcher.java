/*
 * Watches the account field. It hides the clear checkbox while the field is empty and shows it
 * otherwise, then refreshes the submit button through the panel's fragment.
 */
package com.quatetra.sdk.login2;

import android.view.View;
import android.widget.CheckBox;

import com.quatetra.common.util.TextWatcherAdapter;

public class AccountUsernameWatcher extends TextWatcherAdapter {

    public final LoginFragment.AccountPanel accountPanel;
    public final CheckBox clearButton;

    public AccountUsernameWatcher(LoginFragment.AccountPanel accountPanel, CheckBox clearButton) {
        this.accountPanel = accountPanel;
        this.clearButton = clearButton;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // GONE rather than INVISIBLE, so the clear box takes no space while the field is empty and
        // reappears on the first typed character.
        clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
        LoginFragment.updateSubmitButtonState(accountPanel.fragment);
    }
}

/*
 * Empties the account panel's account input on a click, with the click first passing
 * OnFilteredClickListener's filter before onFilteredClick runs.
 */
package com.quatetra.sdk.login2;

import android.view.View;

import com.quatetra.common.util.OnFilteredClickListener;

public class ClearAccountClickListener extends OnFilteredClickListener {
    public final LoginFragment.AccountPanel holder;

    public ClearAccountClickListener(LoginFragment.AccountPanel accountPanel) {
        this.holder = accountPanel;
    }

    @Override
    public void onFilteredClick(View view) {
        this.holder.accountInput.setText("");
    }
}

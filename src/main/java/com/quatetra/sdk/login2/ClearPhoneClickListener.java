/*
 * Empties the phone panel's phone input on a click, with the click first passing
 * OnFilteredClickListener's filter.
 */
package com.quatetra.sdk.login2;

import android.view.View;

import com.quatetra.common.util.OnFilteredClickListener;

public class ClearPhoneClickListener extends OnFilteredClickListener {
    public final LoginFragment.PhonePanel holder;

    public ClearPhoneClickListener(LoginFragment.PhonePanel phonePanel) {
        this.holder = phonePanel;
    }

    @Override
    public void onFilteredClick(View view) {
        this.holder.phoneInput.setText("");
    }
}

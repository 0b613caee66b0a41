/*
 * Refreshes the phone panel's input state on each text change.
 */
package com.quatetra.sdk.login2;

import android.view.View;
import android.widget.CheckBox;

import com.quatetra.common.util.TextWatcherAdapter;

public class CheckBoxVisibilityWatcher extends TextWatcherAdapter {
    public final CheckBox checkBox;
    public final LoginFragment.PhonePanel holder;

    public CheckBoxVisibilityWatcher(LoginFragment.PhonePanel phonePanel, CheckBox checkBox) {
        this.holder = phonePanel;
        this.checkBox = checkBox;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Empty text hides the check box with GONE, which frees its space, and any other text
        // shows it; the submit button state is then refreshed through the fragment.
        this.checkBox.setVisibility(charSequence.length() == 0 ? View.GONE : View.VISIBLE);
        LoginFragment.updateSubmitButtonState(this.holder.fragment);
    }
}

/*
 * Refreshes the submit button whenever the policy checkbox is ticked or cleared, since on the
 * phone tab that box is one of the three completeness conditions.
 */
package com.quatetra.sdk.login2;

import android.widget.CompoundButton;

public class PhoneCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final LoginFragment.PhonePanel phonePanel;

    public PhoneCheckedListener(LoginFragment.PhonePanel phonePanel) {
        this.phonePanel = phonePanel;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LoginFragment.updateSubmitButtonState(phonePanel.fragment);
    }
}

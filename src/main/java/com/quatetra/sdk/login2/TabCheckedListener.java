/*
 * Switches the login screen between its phone and account tabs whenever the radio group's checked
 * button changes, swapping label sizes, panel visibility, the tab indicator, the fragment's
 * phone-login flag and the submit button state.
 */
package com.quatetra.sdk.login2;

import android.util.TypedValue;
import android.view.View;
import android.widget.RadioGroup;

public class TabCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final LoginFragment screen;

    public TabCheckedListener(LoginFragment fragment) {
        this.screen = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // The two labels trade text sizes on every change, in pixels so no unit conversion
        // happens; with phone at 14px and account at 18px, phone becomes 18px and account 14px, so
        // the sizes stay right only while each change flips the tab.
        float phoneTextSize = this.screen.phoneLoginRadio.getTextSize();
        this.screen.phoneLoginRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.screen.accountLoginRadio.getTextSize());
        this.screen.accountLoginRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, phoneTextSize);
        // Any id other than the phone radio's selects the account tab.
        if (id == this.screen.phoneLoginRadio.getId()) {
            this.screen.phoneLayout.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden panel's space in the layout.
            this.screen.accountLayout.setVisibility(View.INVISIBLE);
            // Posting queues the indicator move on the view's message queue, so it runs after this
            // callback returns rather than at once.
            this.screen.indicatorView.post(new LoginFragment.SelectTabRunnable(this.screen, this.screen.phoneLoginRadio));
            LoginFragment.setPhoneLoginSelected(this.screen, true);
        } else {
            this.screen.phoneLayout.setVisibility(View.INVISIBLE);
            this.screen.accountLayout.setVisibility(View.VISIBLE);
            this.screen.indicatorView.post(new LoginFragment.SelectTabRunnable(this.screen, this.screen.accountLoginRadio));
            LoginFragment.setPhoneLoginSelected(this.screen, false);
        }
        // Runs after the flag is set, so the submit state reflects the newly selected tab.
        LoginFragment.updateSubmitButtonState(this.screen);
    }
}

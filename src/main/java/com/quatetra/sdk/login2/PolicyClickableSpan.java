/*
 * Clickable span over the first highlighted segment of the phone policy text; a tap reports
 * onPolicyClick through the fragment's callback. The panel is also passed on to the superclass.
 */
package com.quatetra.sdk.login2;

import android.view.View;

public class PolicyClickableSpan extends PhoneClickableSpan {
    public final LoginFragment.PhonePanel phonePanel;

    public PolicyClickableSpan(LoginFragment.PhonePanel phonePanel) {
        super(phonePanel);
        this.phonePanel = phonePanel;
    }

    @Override
    public void onClick(View widget) {
        LoginFragment fragment = phonePanel.fragment;
        fragment.callback.onPolicyClick();
    }
}

/*
 * A clickable span in the phone panel's policy text; a tap tells the fragment's login callback
 * that the agreement was clicked.
 */
package com.quatetra.sdk.login2;

import android.view.View;

public class AgreementClickableSpan extends PhoneClickableSpan {
    public final LoginFragment.PhonePanel holder;

    public AgreementClickableSpan(LoginFragment.PhonePanel phonePanel) {
        super(phonePanel);
        this.holder = phonePanel;
    }

    @Override
    public void onClick(View view) {
        this.holder.fragment.callback.onAgreementClick();
    }
}

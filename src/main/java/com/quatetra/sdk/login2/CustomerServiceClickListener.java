/*
 * Forwards taps on the customer-service icon to the fragment's login callback through the
 * onFilteredClick hook.
 */
package com.quatetra.sdk.login2;

import android.view.View;

import com.quatetra.common.util.OnFilteredClickListener;

public class CustomerServiceClickListener extends OnFilteredClickListener {

    public final LoginFragment fragment;

    public CustomerServiceClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFilteredClick(View v) {
        // callback is set in onViewCreated before this listener is attached.
        fragment.callback.onCustomerServiceClick();
    }
}

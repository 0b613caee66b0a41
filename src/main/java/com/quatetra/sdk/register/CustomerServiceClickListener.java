/*
 * Forwards taps on the register screen's customer service icon to the fragment's controller,
 * through OnFilteredClickListener's onFilteredClick hook rather than plain onClick.
 */
package com.quatetra.sdk.register;

import android.view.View;

import com.quatetra.common.util.OnFilteredClickListener;

public class CustomerServiceClickListener extends OnFilteredClickListener {

    public final RegisterFragment fragment;

    public CustomerServiceClickListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFilteredClick(View v) {
        fragment.controller.onCustomerService();
    }
}

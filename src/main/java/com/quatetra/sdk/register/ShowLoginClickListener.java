/*
 * Forwards the success panel's login button to the controller as a request to return to login.
 */
package com.quatetra.sdk.register;

import android.view.View;

public class ShowLoginClickListener implements View.OnClickListener {

    public final RegisterFragment fragment;

    public ShowLoginClickListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.controller.onLoginRequested();
    }
}

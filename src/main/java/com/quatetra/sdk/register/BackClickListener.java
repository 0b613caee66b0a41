/*
 * Routes the register screen's back icon to the fragment's controller, which treats it as a
 * request to return to login.
 */
package com.quatetra.sdk.register;

import android.view.View;

public class BackClickListener implements View.OnClickListener {

    public final RegisterFragment fragment;

    public BackClickListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.controller.onLoginRequested();
    }
}

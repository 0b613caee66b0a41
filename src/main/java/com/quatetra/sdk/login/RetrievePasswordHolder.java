/*
 * Holds the view for request listeners, which cast it to RetrievePasswordFragment.
 */
package com.quatetra.sdk.login;

public class RetrievePasswordHolder {

    public final RetrievePasswordView view;

    public RetrievePasswordHolder(RetrievePasswordView view) {
        this.view = view;
    }
}

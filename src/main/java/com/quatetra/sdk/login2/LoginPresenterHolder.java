/*
 * Holds the account login view that AccountLoginListener reports to once a reply arrives.
 */
package com.quatetra.sdk.login2;

public class LoginPresenterHolder {
    public final AccountLoginView presenter;

    public LoginPresenterHolder(AccountLoginView p) {
        this.presenter = p;
    }
}

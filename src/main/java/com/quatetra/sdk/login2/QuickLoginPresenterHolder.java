/*
 * Holds the phone login view that QuickLoginListener reports to once a reply arrives.
 */
package com.quatetra.sdk.login2;

public class QuickLoginPresenterHolder {
    public final PhoneLoginView presenter;

    public QuickLoginPresenterHolder(PhoneLoginView p) {
        this.presenter = p;
    }
}

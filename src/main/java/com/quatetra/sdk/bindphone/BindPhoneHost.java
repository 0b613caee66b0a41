/*
 * Holds the bind-phone view so both request listeners can reach it.
 */
package com.quatetra.sdk.bindphone;

public class BindPhoneHost {

    public final BindPhoneView fragment;

    public BindPhoneHost(BindPhoneView fragment) {
        this.fragment = fragment;
    }
}

/*
 * Holds the register view so result listeners can reach it.
 */
package com.quatetra.sdk.register;

/**
 * 业务拼装
 */
public class RegisterPresenter {
    public final RegisterContract view;

    public RegisterPresenter(RegisterContract view) {
        this.view = view;
    }
}

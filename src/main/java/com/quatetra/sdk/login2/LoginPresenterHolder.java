package com.quatetra.sdk.login2;

public class LoginPresenterHolder {
    public final LoginPresenter presenter;

    public LoginPresenterHolder(LoginPresenter p) {
        this.presenter = p;
    }
}

package com.quatetra.sdk.login2;

public class QuickLoginPresenterHolder {
    public final QuickLoginPresenter presenter;

    public QuickLoginPresenterHolder(QuickLoginPresenter p) {
        this.presenter = p;
    }
}

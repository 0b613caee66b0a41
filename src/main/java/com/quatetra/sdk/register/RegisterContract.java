package com.quatetra.sdk.register;

/**
 * 注册界面，RegisterPresenter 持有它，结果监听器将其转回 RegisterFragment。
 */
public interface RegisterContract {
}

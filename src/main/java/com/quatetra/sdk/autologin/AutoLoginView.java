package com.quatetra.sdk.autologin;

/**
 * 自动登录界面，AutoLoginPresenter 持有它，请求监听器将其转回 AutoLoginFragment。
 */
public interface AutoLoginView {
}

package com.quatetra.sdk.login2;

/**
 * 手机验证码登录面板，QuickLoginPresenterHolder 持有它，监听器将其转回 LoginFragment.PhonePanel。
 */
public interface PhoneLoginView {
}

package com.quatetra.sdk.login2;

/**
 * 账号密码登录面板，LoginPresenterHolder 持有它，监听器将其转回 LoginFragment.AccountPanel。
 */
public interface AccountLoginView {
}

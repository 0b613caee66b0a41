package com.quatetra.sdk.login2;

/**
 * 账号密码登录面板。
 */
public interface AccountLoginView extends LoginPresenter {
}

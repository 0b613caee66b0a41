package com.quatetra.sdk.login;

/**
 * 找回密码界面，监听器通过 RetrievePasswordHolder 取回 RetrievePasswordFragment。
 */
public interface RetrievePasswordView {
}

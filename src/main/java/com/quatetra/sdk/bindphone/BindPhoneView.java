package com.quatetra.sdk.bindphone;

/**
 * 绑定手机界面，BindPhoneHost 持有它，请求监听器将其转回 BindPhoneFragment。
 */
public interface BindPhoneView {
}

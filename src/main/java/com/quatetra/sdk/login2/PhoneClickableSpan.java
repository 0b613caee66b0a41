/*
 * Base span that keeps the phone panel it belongs to, so subclasses can reach that panel's
 * fragment.
 */
package com.quatetra.sdk.login2;

import android.text.style.ClickableSpan;

/**
 * 手机登录面板政策文本中的可点击片段，子类在 onClick 中通知登录回调。
 */
public abstract class PhoneClickableSpan extends ClickableSpan {

    public final LoginFragment.PhonePanel panel;

    public PhoneClickableSpan(LoginFragment.PhonePanel panel) {
        this.panel = panel;
    }
}

/*
 * Handles the reply to the bind-phone SMS code request and reaches the fragment's views through
 * the shared BindPhoneHost. A failure shows a toast, and a success starts the countdown and
 * records the send.
 */
package com.quatetra.sdk.bindphone;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quatetra.common.network.RequestListener;
import com.quatetra.common.util.TextUtils;
import com.quatetra.sdk.helper.SdkUtils;
import com.quatetra.sdk.internal.data.Result;

/**
 * 绑定手机获取验证码
 */
public class BindPhoneCaptchaListener extends RequestListener<Object> {

    public final BindPhoneHost host;

    @Override
    public void onFailed(VolleyError error) {
        Log.e("BindPhonePresenter", "验证码发送失败：" + error.getMessage());
        // host.fragment is typed as BindPhoneView, so this cast throws ClassCastException if the
        // host wraps any other implementation.
        BindPhoneFragment fragment = (BindPhoneFragment) host.fragment;
        Context context = fragment.phoneInput.getContext();
        String message = error.getMessage();
        // A null, empty or whitespace-only message such as "  " falls back to a fixed text, so the
        // toast is never blank.
        if (TextUtils.isEmpty(message) || message.matches("\\s*")) {
            message = "发送失败";
        }

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object data) {
        Result result = (Result) data;
        BindPhoneFragment fragment = (BindPhoneFragment) host.fragment;
        Context context = fragment.phoneInput.getContext();

        fragment.countdownTimer.start();
        // The send is recorded through SdkUtils, whose getCaptchaRemainingMinutes the fragment
        // checks before each new send.
        SdkUtils.recordCaptchaSent(context);
        Toast.makeText(context, "验证码发送成功", Toast.LENGTH_SHORT).show();
    }

    public BindPhoneCaptchaListener(BindPhoneHost host) {
        this.host = host;
    }
}

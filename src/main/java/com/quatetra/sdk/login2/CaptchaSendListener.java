/*
 * Handles the answer to a captcha send request for the phone panel that the presenter holder
 * wraps. On success it starts the shared countdown, records the send through SdkUtils and shows a
 * toast. On failure it logs the error and shows the error text or a fallback.
 */
package com.quatetra.sdk.login2;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quatetra.common.network.RequestListener;
import com.quatetra.common.util.TextUtils;
import com.quatetra.sdk.helper.SdkUtils;
import com.quatetra.sdk.internal.data.Result;

public class CaptchaSendListener extends RequestListener {

    public final QuickLoginPresenterHolder presenter;

    public CaptchaSendListener(QuickLoginPresenterHolder presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object response) {
        Result result = (Result) response;
        LoginFragment.PhonePanel phonePanel = (LoginFragment.PhonePanel) presenter.presenter;
        Context context = phonePanel.phoneInput.getContext();
        // captchaTimer is static and shared by every fragment, so it counts down on whichever
        // button it was last bound to.
        LoginFragment.captchaTimer.start();
        SdkUtils.recordCaptchaSent(context);
        Toast.makeText(phonePanel.root.getContext(), "验证码发送成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailed(VolleyError error) {
        Log.e("PhoneLoginPresenter", "验证码发送失败：" + error.getMessage());
        LoginFragment.PhonePanel phonePanel = (LoginFragment.PhonePanel) presenter.presenter;
        String msg = error.getMessage();
        // The fallback replaces null, empty or whitespace-only messages, since matches tests the
        // whole string against optional whitespace.
        Toast.makeText(phonePanel.phoneInput.getContext(), TextUtils.isEmpty(msg) || msg.matches("\\s*") ? "发送失败" : msg, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Handles the reply to the password-recovery captcha request. On failure it toasts the error
 * message, or a generic failure text when that message is empty or blank. On success it starts the
 * fragment class's shared countdown timer, records the send through SdkUtils.recordCaptchaSent,
 * and toasts success.
 */
package com.quatetra.sdk.login;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quatetra.common.network.RequestListener;
import com.quatetra.common.util.TextUtils;
import com.quatetra.sdk.helper.SdkUtils;
import com.quatetra.sdk.internal.data.Result;

public class RetrievePasswordCaptchaListener extends RequestListener {

    public final RetrievePasswordHolder holder;

    @Override
    public void onFailed(VolleyError error) {
        Log.e("RetrievePasswordPresent", "验证码发送失败：" + error.getMessage());

        // The holder's view must be a RetrievePasswordFragment or this cast throws; its phone
        // input supplies the Context for the toast.
        Context context = ((RetrievePasswordFragment) holder.view).phoneInput.getContext();
        String msg = error.getMessage();
        Toast.makeText(context
                , TextUtils.isEmpty(msg) || msg.matches("\\s*") ? "发送失败" : msg
                , Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object response) {

        Result result = (Result) response;
        Context context = ((RetrievePasswordFragment) holder.view).phoneInput.getContext();

        // 开始倒计时
        RetrievePasswordFragment.countdownTimer.start();

        SdkUtils.recordCaptchaSent(context);
        Toast.makeText(context, "验证码发送成功", Toast.LENGTH_SHORT).show();
    }


    public RetrievePasswordCaptchaListener(RetrievePasswordHolder holder) {
        this.holder = holder;
    }
}

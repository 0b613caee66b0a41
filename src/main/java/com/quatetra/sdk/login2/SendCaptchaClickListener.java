/*
 * Sends an SMS login captcha when the phone panel's send control is clicked. It first refuses,
 * with a toast showing the count, while SdkUtils reports minutes left before another send. It then
 * checks that the phone input is non-empty and has length 11. Only then does it ask SdkUtils to
 * send the code, with a CaptchaSendListener tied to the panel's presenter holder.
 */
package com.quatetra.sdk.login2;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.common.util.TextUtils;
import com.quatetra.sdk.helper.SdkUtils;

import java.util.Locale;

public class SendCaptchaClickListener extends OnFilteredClickListener {
    public final Context context;
    public final LoginFragment.PhonePanel holder;

    public SendCaptchaClickListener(LoginFragment.PhonePanel holder, long interval, Context context) {
        super(interval);
        this.holder = holder;
        this.context = context;
    }

    @Override
    public void onFilteredClick(View view) {
        int remainingMinutes = SdkUtils.getCaptchaRemainingMinutes(context);
        if (remainingMinutes > 0) {
            String msg = String.format(Locale.CHINA, "操作频繁%d分钟后再试试", remainingMinutes);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // The checks run in order and only the first failing message is shown, so an empty input
        // reports the empty-input hint rather than the length error.
        String errors = TextUtils.check(holder.phoneInput)
                .isEmpty(LoginFragment.getStringByName(holder.fragment, "qy2_et_hint_input_phone"))
                .isNotLength(11, holder.fragment.getView().getContext().getString(ResourceUtils.getString(holder.fragment.getView().getContext(), "qy2_edit_text_phone_illegal_length")))
                .getFirstError();
        if (errors != null) {
            Toast.makeText(context, errors, Toast.LENGTH_SHORT).show();
            return;
        }
        QuickLoginPresenterHolder presenterHolder = holder.phonePresenter;
        String phone = holder.phoneInput.getText().toString();
        SdkUtils.sendSmsCode(phone, "sdk_quickLogin", new CaptchaSendListener(presenterHolder));
    }
}

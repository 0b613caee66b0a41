/*
 * Builds the bind-phone page from the user passed in its arguments and wires the title, the two
 * inputs and the three buttons. The send-code button checks a rate limit and the phone field, then
 * asks SdkUtils for an SMS code and passes it a BindPhoneCaptchaListener. The bind button checks
 * the phone and the code, shows a loading dialog and posts a signed request handled by
 * BindRequestListener. Both listeners reach back to this fragment through the one BindPhoneHost
 * made in onViewCreated. Closing and success are reported to the Callbacks component.
 */
package com.quatetra.sdk.bindphone;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.quatetra.common.network.MyVolley;
import com.quatetra.common.util.CaptchaCountdownTimer;
import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.common.util.TextUtils;
import com.quatetra.sdk.channel.BaseDialogFragment;
import com.quatetra.sdk.helper.SdkUtils;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.loading.LoadingDialog;
import com.quatetra.sdk.request.ParamsUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * 绑定手机页面
 */
public class BindPhoneFragment extends BaseDialogFragment implements BindPhoneView {

    /**
     * The timer is static, so one object is shared by every instance, and each onViewCreated
     * rebinds it to the newest send button.
     */
    public static final CaptchaCountdownTimer countdownTimer = new CaptchaCountdownTimer(60L);
    public Button sendCodeButton;
    public EditText phoneInput;
    public EditText codeInput;
    public Button bindButton;
    public Button cancelButton;
    public BindPhoneHost host;
    public Callbacks callbacks;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // callbacks must be set before any click, because the back, cancel and bind-success paths
        // all call it without a null check.
        callbacks = getComponent(Callbacks.class);
        Bundle arguments = getArguments();
        // A null arguments bundle fails here. A missing "user" fails only when bind is pressed,
        // since the bind handler reads the user id and token from it.
        User user = arguments.getParcelable("user");
        // Listeners get this host rather than the fragment, and they cast its view back to
        // BindPhoneFragment.
        host = new BindPhoneHost(this);

        Context context = getView().getContext();

        FrameLayout flTitle = (FrameLayout) findViewByName("fl_title");
        ImageView ivBack = flTitle.findViewById(ResourceUtils.getId(flTitle.getContext(), "iv_back"));
        TextView tvTitle = flTitle.findViewById(ResourceUtils.getId(flTitle.getContext(), "tv_title"));
        phoneInput = (EditText) findViewByName("et_phone");
        codeInput = (EditText) findViewByName("et_captcha");
        sendCodeButton = (Button) findViewByName("btn_send_captcha");
        bindButton = (Button) findViewByName("btn_bind");
        cancelButton = (Button) findViewByName("btn_cancel");

        tvTitle.setText("绑定手机");

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onClose();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onClose();
            }
        });

        countdownTimer.setTextView(sendCodeButton);

        Resources resources = context.getResources();
        // The countdown text size comes from a dimension resource looked up by name.
        countdownTimer.setCountdownTextSize(resources.getDimension(ResourceUtils.getDimen(context, "qy2_sp_16")));
        sendCodeButton.setOnClickListener(new OnFilteredClickListener(3000) {
            @Override
            public void onFilteredClick(View v) {
                // The rate check runs before validation. For example, a result of 3 shows a toast
                // that gives 3 minutes, and no request is sent.
                int remainingMinutes = SdkUtils.getCaptchaRemainingMinutes(context);
                if (remainingMinutes > 0) {
                    String message = String.format(Locale.CHINA, "操作频繁%d分钟后再试试", remainingMinutes);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The empty rule is checked before the length rule, and getFirstError gives the
                // first failing message or null. So "" reports the input hint, and a 7-digit
                // number reports the length error.
                TextUtils.Checker checker = TextUtils.check(phoneInput);
                String errorMessage = checker.isEmpty(getView().getContext().getString(ResourceUtils.getString(getView().getContext(), "qy2_et_hint_input_phone")))
                        .isNotLength(11, getView().getContext().getString(ResourceUtils.getString(getView().getContext(), "qy2_edit_text_phone_illegal_length")))
                        .getFirstError();
                if (errorMessage != null) {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The captcha purpose is "app_bindPhone"; the countdown starts only when the
                // listener gets a success.
                SdkUtils.sendSmsCode(phoneInput.getText().toString(), "app_bindPhone", new BindPhoneCaptchaListener(host));
            }
        });
        bindButton.setOnClickListener(new OnFilteredClickListener(2000) {
            @Override
            public void onFilteredClick(View v) {
                // The chain switches to codeInput after the phone rules, so a phone error is
                // reported before any error in the 6-character code.
                TextUtils.Checker checker = TextUtils.check(phoneInput);
                String errorMessage = checker.isEmpty(getView().getContext().getString(ResourceUtils.getString(getView().getContext(), "qy2_et_hint_input_phone")))
                        .isNotLength(11, getView().getContext().getString(ResourceUtils.getString(getView().getContext(), "qy2_edit_text_phone_illegal_length")))
                        .check(codeInput)
                        .isEmpty(getView().getContext().getString(ResourceUtils.getString(getView().getContext(), "qy2_et_hint_input_captcha")))
                        .isNotLength(6, getView().getContext().getString(ResourceUtils.getString(getView().getContext(), "qy2_edit_text_captcha_illegal_length")))
                        .getFirstError();
                if (errorMessage != null) {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Every listener path dismisses this dialog, through showError on failure or
                // directly on a code-200 result.
                LoadingDialog.showLoading(context);
                String phone = phoneInput.getText().toString();
                String code = codeInput.getText().toString();
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id_mini", String.valueOf(user.getUserMiniId()));
                params.put("token", user.getToken());
                params.put("phone", phone);
                params.put("code", code);
                // Signing runs after all four fields are put, so a field added after this line
                // would not be part of what signParams sees.
                ParamsUtils.signParams(params);
                MyVolley.newGsonRequest(Result.class, User.class).method(Request.Method.POST)
                        .url("https://sdk-user-android.gameportal.example/v1/user/user/sdkBindPhone")
                        .params(params)
                        .setListener(new BindRequestListener(host))
                        .request();
            }
        });
    }

    @Override
    public String getLayoutName() {
        return "qy2_fragment_bind_phone";
    }

    /**
     * This is called for network failures and for non-200 results. It dismisses the loading dialog
     * first and uses the same blank-message fallback as the captcha listener.
     */
    public void showError(String message) {
        LoadingDialog.dismissLoading();
        if (TextUtils.isEmpty(message) || message.matches("\\s*")) {
            message = "绑定失败";
        }
        Toast.makeText(phoneInput.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * onClose is fired by the back icon and the cancel button, and onBindSuccess by
     * BindRequestListener on a code-200 result.
     */
    public interface Callbacks {
        void onClose();

        void onBindSuccess();
    }
}

/*
 * Builds the password-reset screen: the user enters a phone number, requests an SMS code, then
 * submits the code with a new password typed twice. Each action validates its inputs in order and
 * shows only the first failure as a toast. A valid submit sends a signed POST whose reply
 * ForgetPasswordListener handles, reaching this fragment through the RetrievePasswordHolder
 * presenter. The captcha countdown is a static timer shared by all instances and is rebound to the
 * send button each time the view is created.
 */
package com.quatetra.sdk.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.quatetra.common.network.MyVolley;
import com.quatetra.common.util.CaptchaCountdownTimer;
import com.quatetra.common.util.EditTextPwdVisibilityMediator;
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

public class RetrievePasswordFragment extends BaseDialogFragment implements RetrievePasswordView {

     /**
      * Host navigation, resolved with getComponent in onViewCreated.
      */
     public interface RetrievePasswordNavigator {

         void goBack();

         void openCustomerService();
     }

     public RetrievePasswordNavigator navigator;

    /**
     * Kept as a field because showError uses its context for the toast.
     */
    public EditText phoneInput;

    /**
     * Static, so one countdown outlives any single fragment instance; onViewCreated points it at
     * the current send button.
     */
    public static final CaptchaCountdownTimer countdownTimer = new CaptchaCountdownTimer(60);

    /**
     * Wraps this fragment so request listeners can reach it through holder.view.
     */
    public RetrievePasswordHolder presenter;


    @Override
    public String getLayoutName() {
        return "qy2_fragment_retrieve_password";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        navigator = getComponent(RetrievePasswordNavigator.class);

        presenter = new RetrievePasswordHolder(this);


        // Captured by the click listeners below for toasts and the loading dialog.
        Context context = getView().getContext();

        // 找到控件
        FrameLayout title = (FrameLayout) findViewByName("fl_title");
        ImageView btnBack = title.findViewById(ResourceUtils.getId(title.getContext(), "iv_back"));

        TextView tvTitle = title.findViewById(ResourceUtils.getId(title.getContext(), "tv_title"));

        ImageView iv_customer_service = title.findViewById(ResourceUtils.getId(title.getContext(), "iv_customer_service"));

        phoneInput = (EditText) findViewByName("et_phone");

        EditText captchaInput = (EditText) findViewByName("et_captcha");
        EditText passwordInput = (EditText) findViewByName("et_password");
        EditText passwordConfirmInput = (EditText) findViewByName("et_password_confirm");

        CheckBox cbPwdVisibility = (CheckBox) findViewByName("cb_pwd_visibility");
        CheckBox cbPwdCfmVisibility = (CheckBox) findViewByName("cb_pwd_cfm_visibility");

        Button btnSendCaptcha = (Button) findViewByName("btn_send_captcha");
        Button btnSubmit = (Button) findViewByName("btn_submit");

        // 设置控件内容
        tvTitle.setText("找回密码");

        // The customer service icon is shown on this screen, and its click goes to
        // navigator.openCustomerService.
        iv_customer_service.setVisibility(View.VISIBLE);

        // 设置监听器
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.goBack();
            }
        });

        // Each checkbox toggles the visibility of its own password field.
        EditTextPwdVisibilityMediator.mediate(passwordInput, cbPwdVisibility);
        EditTextPwdVisibilityMediator.mediate(passwordConfirmInput, cbPwdCfmVisibility);

        countdownTimer.setTextView(btnSendCaptcha);
        // getDimension returns the dimension resource already converted to pixels for this device.
        countdownTimer.setCountdownTextSize(context.getResources().getDimension(ResourceUtils.getDimen(context, "qy2_sp_16")));

        btnSendCaptcha.setOnClickListener(new OnFilteredClickListener(3000) {
            @Override
            public void onFilteredClick(View v) {

                // A positive count blocks the request before any validation; for example, 2
                // formats the message with 2 and returns.
                int remainingMinutes = SdkUtils.getCaptchaRemainingMinutes(context);

                if (remainingMinutes > 0) {
                    String msg = String.format(Locale.CHINA, "操作频繁%d分钟后再试试", remainingMinutes);
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    return;
                }

                // getFirstError returns only the first failure. An empty field reports the input
                // hint; otherwise any length other than 11 reports the length message. Null means
                // the phone passed.
                String error = TextUtils.check(phoneInput)
                        .isEmpty(getView().getContext().getString(ResourceUtils.getString(getView().getContext(), "qy2_et_hint_input_phone")))
                        .isNotLength(11, getView().getContext().getString(ResourceUtils.getString(getView().getContext(), "qy2_edit_text_phone_illegal_length")))
                        .getFirstError();

                if (error != null) {
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                } else {
                    // The "sdk_forgetPassword" tag is sent with the number, and the reply goes to
                    // RetrievePasswordCaptchaListener through the presenter.
                    SdkUtils.sendSmsCode(phoneInput.getText().toString(), "sdk_forgetPassword",
                            new RetrievePasswordCaptchaListener(presenter));
                }
            }
        });

        btnSubmit.setOnClickListener(new OnFilteredClickListener(2000) {
            @Override
            public void onFilteredClick(View v) {

                // Rules apply field by field: phone (non-empty, 11 chars), captcha (non-empty, 6
                // chars), password (non-empty, then checked against 6 and 16 with one shared
                // limits message), and finally equality with the confirmation. Nothing is sent
                // while any rule fails.
                String error = TextUtils.check(phoneInput)
                        .isEmpty(getView().getContext().getString(ResourceUtils.getString(getView().getContext(), "qy2_et_hint_input_phone")))
                        .isNotLength(11, getView().getContext().getString(ResourceUtils.getString(getView().getContext(), "qy2_edit_text_phone_illegal_length")))
                        .check(captchaInput)
                        .isEmpty(getView().getContext().getString(ResourceUtils.getString(getView().getContext(), "qy2_et_hint_input_captcha")))
                        .isNotLength(6, getView().getContext().getString(ResourceUtils.getString(getView().getContext(), "qy2_edit_text_captcha_illegal_length")))
                        .check(passwordInput)
                        .isEmpty(getView().getContext().getString(ResourceUtils.getString(getView().getContext(), "qy2_et_hint_input_password")))
                        .isShort(6, getView().getContext().getString(ResourceUtils.getString(getView().getContext(), "qy2_et_hint_input_password_limits")))
                        .isLong(16, getView().getContext().getString(ResourceUtils.getString(getView().getContext(), "qy2_et_hint_input_password_limits")))
                        .isNotEquals(passwordConfirmInput.getText(), getView().getContext().getString(ResourceUtils.getString(getView().getContext(), "qy2_edit_text_password_confirm_not_equals")))
                        .getFirstError();

                if (error != null) {
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                } else {
                    // 显示加载动画
                    LoadingDialog.showLoading(context);

                    // The loading dialog shown above is closed by ForgetPasswordListener on
                    // success, or by showError on any failure.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("phone", phoneInput.getText().toString());
                    params.put("code", captchaInput.getText().toString());
                    params.put("password", passwordInput.getText().toString());
                    params.put("confirm_password", passwordConfirmInput.getText().toString());
                    // Called after all four fields are in the map, so whatever it adds is computed
                    // over all of them.
                    ParamsUtils.signParams(params);

                    // The reply is parsed as Result with User as its data type;
                    // ForgetPasswordListener casts it back to Result.
                    MyVolley.newGsonRequest(Result.class, User.class).method(Request.Method.POST)
                            .url("https://sdk-user.example/v1/user/user/sdkForgetPassword").params(params)
                            .setListener(new ForgetPasswordListener(presenter)).request();
                }
            }
        });

        iv_customer_service.setOnClickListener(new OnFilteredClickListener(){
            @Override
            public void onFilteredClick(View v) {
                navigator.openCustomerService();
            }
        });
    }

    /**
     * Also closes the loading dialog, so failure paths need no separate dismiss. A blank or
     * whitespace-only message falls back to "修改失败"; for example, "  " matches \s* and shows the
     * fallback.
     */
    public void showError(String errorMessage) {

        // 关闭加载动画
        LoadingDialog.dismissLoading();

        Toast.makeText(phoneInput.getContext()
                , TextUtils.isEmpty(errorMessage) || errorMessage.matches("\\s*") ? "修改失败" : errorMessage
                , Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressedAction() {
        // Hardware back behaves the same as the back arrow.
        navigator.goBack();
    }
}

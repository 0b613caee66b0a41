/*
 * Validates the register form when the submit button is tapped and, if every check passes, sends
 * the registration to the server. The checks run in a fixed chain, and only the first failure
 * appears in the fragment's error text. When all checks pass, the loading dialog is shown and a
 * signed POST with the three field values is sent. RegisterResultListener handles the reply and
 * dismisses the dialog.
 */
package com.quatetra.sdk.register;

import android.content.Context;
import android.view.View;

import com.android.volley.Request;
import com.quatetra.common.network.MyVolley;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.common.util.TextUtils;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.loading.LoadingDialog;
import com.quatetra.sdk.request.ParamsUtils;

import java.util.HashMap;

public class RegisterSubmitListener implements View.OnClickListener {

    public final RegisterFragment fragment;
    public final Context context;

    public RegisterSubmitListener(RegisterFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Clears any earlier error so an old message does not stay up while the new checks run or
        // the request is in flight.
        fragment.errorText.setText("");
        // The order decides which message wins: empty fields first; then account length of 6 to 16
        // with at least one digit and one letter; then password length of 6 to 16 and a match with
        // the confirmation. For example, an account of "abc" reports the length message, even
        // though it also has no digit.
        String error = TextUtils.check(fragment.accountEdit)
                .isEmpty(fragment.getView().getContext().getString(ResourceUtils.getString(fragment.getView().getContext(), "qy2_edit_text_register_empty")))
                .check(fragment.passwordEdit)
                .isEmpty(fragment.getView().getContext().getString(ResourceUtils.getString(fragment.getView().getContext(), "qy2_edit_text_register_empty")))
                .check(fragment.passwordConfirmEdit)
                .isEmpty(fragment.getView().getContext().getString(ResourceUtils.getString(fragment.getView().getContext(), "qy2_edit_text_register_empty")))
                .check(fragment.accountEdit)
                .isShort(6, fragment.getView().getContext().getString(ResourceUtils.getString(fragment.getView().getContext(), "qy2_et_hint_input_account_limits"))) //6-16位
                .isLong(16, fragment.getView().getContext().getString(ResourceUtils.getString(fragment.getView().getContext(), "qy2_et_hint_input_account_limits")))
                .isNotMatch(".*[0-9].*", fragment.getView().getContext().getString(ResourceUtils.getString(fragment.getView().getContext(), "qy2_edit_text_account_illegal")))
                .isNotMatch(".*[a-zA-Z].*", fragment.getView().getContext().getString(ResourceUtils.getString(fragment.getView().getContext(), "qy2_edit_text_account_illegal")))
                .check(fragment.passwordEdit)
                .isShort(6, fragment.getView().getContext().getString(ResourceUtils.getString(fragment.getView().getContext(), "qy2_et_hint_input_password_limits"))) //6-16位
                .isLong(16, fragment.getView().getContext().getString(ResourceUtils.getString(fragment.getView().getContext(), "qy2_et_hint_input_password_limits")))
                .isNotEquals(fragment.passwordConfirmEdit.getText(), fragment.getView().getContext().getString(ResourceUtils.getString(fragment.getView().getContext(), "qy2_edit_text_password_confirm_not_equals")))
                .getFirstError();
        // A null from getFirstError means no check failed.
        if (null != error) {
            fragment.errorText.setText(error);
        } else {
            LoadingDialog.showLoading(context);
            RegisterPresenter presenter = fragment.presenter;
            String username = fragment.accountEdit.getText().toString();
            String password = fragment.passwordEdit.getText().toString();
            String confirmPassword = fragment.passwordConfirmEdit.getText().toString();
            HashMap<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("password", password);
            params.put("confirm_password", confirmPassword);
            // Called after all three fields are in the map, so signing sees the full parameter
            // set.
            ParamsUtils.signParams(params);
            // The reply is parsed as a Result with Void data, so only its code and message matter
            // to RegisterResultListener.
            MyVolley.newGsonRequest(Result.class, Void.class).method(Request.Method.POST)
                    .url("https://sdk-user-android.example/v1/user/user/sdkUsernameRegister").params(params)
                    .setListener(new RegisterResultListener(presenter)).request();
        }
    }

}

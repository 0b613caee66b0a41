/*
 * Runs the submit click of the login screen, choosing the phone-code flow or the account-password
 * flow from the fragment's isPhoneLogin flag. Each flow reads its panel's inputs, stops with a
 * toast at the first failed check, saves the entered values on the panel, shows a loading dialog
 * and posts a signed login request. The reply goes to QuickLoginListener or AccountLoginListener,
 * which get the presenter holder taken from the panel. Error texts are looked up by resource name
 * through ResourceUtils, so each named string must exist in the app's resources.
 */
package com.quatetra.sdk.login2;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.quatetra.common.network.MyVolley;
import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.common.util.TextUtils;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.loading.LoadingDialog;
import com.quatetra.sdk.request.ParamsUtils;

import java.util.HashMap;

public class LoginClickListener extends OnFilteredClickListener {
    public final LoginFragment screen;

    /**
     * The interval is handed to OnFilteredClickListener, which then calls onFilteredClick.
     */
    public LoginClickListener(LoginFragment fragment, long interval) {
        super(interval);
        this.screen = fragment;
    }

    @Override
    public void onFilteredClick(View view) {
        // Phone login: the policy box must be ticked before any input is checked.
        if (screen.isPhoneLogin) {
            LoginFragment.PhonePanel holder = this.screen.phonePanel;
            Context context = holder.root.getContext();
            if (!holder.policyCheckBox.isChecked()) {
                Toast.makeText(context, holder.fragment.getView().getContext().getString(ResourceUtils.getString(holder.fragment.getView().getContext(), "qy2_policy_login_phone_forced_reading_tips")), Toast.LENGTH_SHORT).show();
                return;
            }
            // The chain checks the phone field, then the captcha field, with length rules of 11
            // and 6; getFirstError yields one message, or null when every rule passes, as the test
            // below relies on.
            String errors = TextUtils.check(holder.phoneInput)
                    .isEmpty(holder.fragment.getView().getContext().getString(ResourceUtils.getString(holder.fragment.getView().getContext(), "qy2_et_hint_input_phone")))
                    .isNotLength(11, holder.fragment.getView().getContext().getString(ResourceUtils.getString(holder.fragment.getView().getContext(), "qy2_edit_text_phone_illegal_length")))
                    .check(holder.captchaInput)
                    .isEmpty(holder.fragment.getView().getContext().getString(ResourceUtils.getString(holder.fragment.getView().getContext(), "qy2_et_hint_input_captcha")))
                    .isNotLength(6, holder.fragment.getView().getContext().getString(ResourceUtils.getString(holder.fragment.getView().getContext(), "qy2_edit_text_captcha_illegal_length")))
                    .getFirstError();
            if (errors != null) {
                Toast.makeText(context, errors, Toast.LENGTH_SHORT).show();
                return;
            }
            // The phone is stored on the panel before sending, so the panel keeps the number this
            // request was made with.
            holder.savedPhone = holder.phoneInput.getText().toString();
            LoadingDialog.showLoading(context);
            QuickLoginPresenterHolder presenterHolder = holder.phonePresenter;
            String savePhone = holder.savedPhone;
            String capt = holder.captchaInput.getText().toString();
            // Throwing null raises a NullPointerException, so a panel without a phone presenter
            // ends the click here, after the loading dialog has been shown.
            if (presenterHolder == null) {
                throw null;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("phone", savePhone);
            params.put("code", capt);
            // Signing runs only after both fields are in the map, and this same map is what the
            // request sends.
            ParamsUtils.signParams(params);
            // The reply is parsed into a Result whose data is a User and passed to
            // QuickLoginListener.
            MyVolley.newGsonRequest(Result.class, User.class)
                    .method(Request.Method.POST)
                    .url("https://sdk-user.game-sdk.example/v1/user/user/sdkQuickLogin")
                    .params(params)
                    .setListener(new QuickLoginListener(presenterHolder))
                    .request();
            // Returning here keeps the account flow below from running for a phone login.
            return;
        }
        // Account login: no policy box is checked on this path.
        LoginFragment.AccountPanel accountPanel = this.screen.accountPanel;
        Context context = accountPanel.root.getContext();
        // Account and password must both be non-empty and pass the isShort rule with 6; the first
        // failing message wins.
        String error = TextUtils.check(accountPanel.accountInput)
                .isEmpty(accountPanel.fragment.getView().getContext().getString(ResourceUtils.getString(accountPanel.fragment.getView().getContext(), "qy2_et_hint_input_phone_or_account")))
                .isShort(6, accountPanel.fragment.getView().getContext().getString(ResourceUtils.getString(accountPanel.fragment.getView().getContext(), "qy2_et_hint_input_account_limits")))
                .check(accountPanel.passwordInput)
                .isEmpty(accountPanel.fragment.getView().getContext().getString(ResourceUtils.getString(accountPanel.fragment.getView().getContext(), "qy2_et_hint_input_password")))
                .isShort(6, accountPanel.fragment.getView().getContext().getString(ResourceUtils.getString(accountPanel.fragment.getView().getContext(), "qy2_et_hint_input_password_limits")))
                .getFirstError();
        if (error != null) {
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Both values are stored on the panel before the request is built from them.
        accountPanel.savedAccount = accountPanel.accountInput.getText().toString();
        accountPanel.savedPassword = accountPanel.passwordInput.getText().toString();
        LoadingDialog.showLoading(context);
        LoginPresenterHolder presenterHolder = accountPanel.accountPresenter;
        String account = accountPanel.savedAccount;
        String password = accountPanel.savedPassword;
        if (presenterHolder == null) {
            throw null;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("username", account);
        params.put("password", password);
        ParamsUtils.signParams(params);
        // The reply is parsed into a Result with User data and handled by AccountLoginListener.
        MyVolley.newGsonRequest(Result.class, User.class)
                .method(Request.Method.POST)
                .url("https://sdk-user.game-sdk.example/v1/user/user/sdkAccountLogin")
                .params(params)
                .setListener(new AccountLoginListener(presenterHolder))
                .request();
    }
}

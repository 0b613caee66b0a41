/*
 * Applies the server's reply to a register request to the RegisterFragment behind the presenter.
 * Every path dismisses the loading dialog that the submit listener showed. A 200 code saves the
 * account name and switches from the form to the success panel. Any other code, or a network
 * failure, puts a message into the error text.
 */
package com.quatetra.sdk.register;

import android.view.View;

import com.android.volley.VolleyError;
import com.quatetra.common.network.RequestListener;
import com.quatetra.common.util.TextUtils;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.loading.LoadingDialog;
import com.quatetra.sdk.self.data.QiyuPrefs;

public class RegisterResultListener extends RequestListener<Object> {
    public final RegisterPresenter presenter;

    public RegisterResultListener(RegisterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFailed(VolleyError volleyError) {
        String msg = volleyError.getMessage();
        // A Volley error can have a null or empty message, so a fixed fallback text is shown
        // instead of an empty error line.
        if (TextUtils.isEmpty(msg)) {
            msg = "未知错误";
        }
        RegisterFragment fragment = (RegisterFragment) presenter.view;
        LoadingDialog.dismissLoading();
        fragment.errorText.setText(msg);
    }

    @Override
    public void onSuccess(Object o) {
        Result<Void> result = (Result<Void>) o;
        if (Integer.valueOf(200).equals(result.getCode())) {
            RegisterFragment fragment = (RegisterFragment) presenter.view;
            // Saves the registered account name through QiyuPrefs before the panels are switched.
            QiyuPrefs.setLoggedInAccountPwd(fragment.accountEdit.getContext(), fragment.accountEdit.getText().toString(), "");
            LoadingDialog.dismissLoading();
            fragment.registerLayout.setVisibility(View.GONE);
            fragment.successLayout.setVisibility(View.VISIBLE);
        } else {
            String msg = result.getMsg();
            RegisterFragment fragment = (RegisterFragment) presenter.view;
            LoadingDialog.dismissLoading();
            fragment.errorText.setText(msg);
        }
    }
}

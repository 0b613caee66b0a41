/*
 * Handles the reply to the bind request. A result with code 200 closes the loading dialog and
 * reports success to the fragment's callbacks. Any other code, or a network failure, goes to
 * showError, which also closes the loading dialog.
 */
package com.quatetra.sdk.bindphone;

import com.android.volley.VolleyError;
import com.quatetra.common.network.RequestListener;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.loading.LoadingDialog;

/**
 * 绑定手机
 */
public class BindRequestListener extends RequestListener<Object> {

    public final BindPhoneHost host;

    @Override
    public void onFailed(VolleyError error) {
        ((BindPhoneFragment) host.fragment).showError(error.getMessage());
    }

    @Override
    public void onSuccess(Object data) {
        Result result = (Result) data;
        if (result.getCode() == 200) {
            LoadingDialog.dismissLoading();
            ((BindPhoneFragment) host.fragment).callbacks.onBindSuccess();
        } else {
            ((BindPhoneFragment) host.fragment).showError(result.getMsg());
        }
    }

    public BindRequestListener(BindPhoneHost host) {
        this.host = host;
    }
}

/*
 * Handles the reply to the forgot-password request. A result code of 200 closes the loading dialog
 * and navigates back. Any other code, or a network failure, shows the message through the
 * fragment's showError, which also closes the dialog.
 */
package com.quatetra.sdk.login;

import com.android.volley.VolleyError;
import com.quatetra.common.network.RequestListener;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.loading.LoadingDialog;

public class ForgetPasswordListener extends RequestListener<Object> {


    public final RetrievePasswordHolder holder;

    @Override
    public void onFailed(VolleyError error) {

        ((RetrievePasswordFragment) holder.view).showError(error.getMessage());
    }

    @Override
    public void onSuccess(Object response) {

        // The cast relies on the request being built with Result as its response type.
        Result result = (Result) response;

        if (result.getCode() == 200) {
            RetrievePasswordFragment fragment = (RetrievePasswordFragment) holder.view;

            // 关闭加载动画
            LoadingDialog.dismissLoading();

            fragment.navigator.goBack();
        }
        else {
            ((RetrievePasswordFragment) holder.view).showError(result.getMsg());
        }
    }

    public ForgetPasswordListener(RetrievePasswordHolder holder) {
        this.holder = holder;
    }

}

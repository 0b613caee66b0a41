/*
 * Finishes a phone login once the user-info request answers. A result without UserInfo data, or a
 * network failure, goes to the panel's showLoginError. Otherwise the loading dialog is closed, the
 * phone number and the User's token are saved to preferences, and onLoginSuccess is called with
 * the newcomer flag set to true.
 */
package com.quatetra.sdk.login2;

import android.content.Context;

import com.android.volley.VolleyError;
import com.quatetra.common.network.RequestListener;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.loading.LoadingDialog;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.self.data.UserInfo;

public class QuickLoginSuccessListener extends RequestListener {
    public final QuickLoginPresenterHolder presenter;
    public final User user;

    public QuickLoginSuccessListener(QuickLoginPresenterHolder presenter, User user) {
        this.presenter = presenter;
        this.user = user;
    }

    @Override
    public void onSuccess(Object response) {
        Result result = (Result) response;
        UserInfo userInfo = (UserInfo) result.getData();
        // Null data counts as failure; the result's message becomes the toast text, falling back
        // to a fixed text when blank.
        if (userInfo == null) {
            ((LoginFragment.PhonePanel) presenter.presenter).showLoginError(result.getMsg());
        } else {
            LoginFragment.PhonePanel panel = (LoginFragment.PhonePanel) presenter.presenter;
            Context context = panel.root.getContext();
            LoadingDialog.dismissLoading();
            // Saved before the callback, so the next display of the fragment refills this phone
            // number into an empty field.
            QiyuPrefs.setLoggedInPhone(context, panel.savedPhone);
            QiyuPrefs.setLoggedInToken(context, user.getToken());
            panel.fragment.callback.onLoginSuccess(true, panel.savedPhone, user, userInfo);
        }
    }

    @Override
    public void onFailed(VolleyError error) {
        ((LoginFragment.PhonePanel) presenter.presenter).showLoginError(error.getMessage());
    }
}

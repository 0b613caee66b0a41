/*
 * Handles the reply to an account-password login. A reply carrying user data dismisses the loading
 * dialog, toasts success, and saves the account with an empty password plus the user's token in
 * prefs. It then hands the account, user and user info to the fragment's login callback. Null data
 * or a network failure shows the error on the account panel instead.
 */
package com.quatetra.sdk.login2;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quatetra.common.network.RequestListener;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.loading.LoadingDialog;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.self.data.UserInfo;

public class AccountLoginSuccessListener extends RequestListener {
    public final LoginPresenterHolder holder;
    public final User user;

    public AccountLoginSuccessListener(LoginPresenterHolder presenterHolder, User user) {
        this.holder = presenterHolder;
        this.user = user;
    }

    @Override
    public void onSuccess(Object o) {
        Result res = (Result) o;
        UserInfo userInfo = (UserInfo) res.getData();
        // Null data counts as a failed login, and the server message is shown in its place.
        if (userInfo == null) {
            ((LoginFragment.AccountPanel) holder.presenter).showLoginError(res.getMsg());
        } else {
            LoginFragment.AccountPanel panel = (LoginFragment.AccountPanel) holder.presenter;
            Context context = panel.root.getContext();
            LoadingDialog.dismissLoading();
            Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
            // The password is stored as empty, so only the account name is kept.
            QiyuPrefs.setLoggedInAccountPwd(context, panel.savedAccount, "");
            QiyuPrefs.setLoggedInToken(context, this.user.getToken());
            panel.fragment.callback.onLoginSuccess(false, panel.savedAccount, this.user, userInfo);
        }
    }

    @Override
    public void onFailed(VolleyError volleyError) {
        ((LoginFragment.AccountPanel) holder.presenter).showLoginError(volleyError.getMessage());
    }
}

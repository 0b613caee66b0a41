/*
 * Handles the reply to an account login request: a user in the reply's data leads on to a
 * user-info fetch, while a missing user or a network failure is shown as an error on the account
 * panel.
 */
package com.quatetra.sdk.login2;

import com.android.volley.VolleyError;
import com.quatetra.common.network.RequestListener;
import com.quatetra.sdk.helper.SdkUtils;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;

public class AccountLoginListener extends RequestListener<Object> {
    public final LoginPresenterHolder holder;

    public AccountLoginListener(LoginPresenterHolder presenterHolder) {
        this.holder = presenterHolder;
    }

    @Override
    public void onSuccess(Object o) {
        Result res = (Result) o;
        User user = (User) res.getData();
        // A reply that parses but has no user data counts as a failed login, so its message is
        // shown instead; the casts here need the held presenter to be an AccountPanel.
        if (user == null) {
            ((LoginFragment.AccountPanel) holder.presenter).showLoginError(res.getMsg());
        } else {
            SdkUtils.fetchUserInfo(user, new AccountLoginSuccessListener(holder, user));
        }
    }

    @Override
    public void onFailed(VolleyError volleyError) {
        ((LoginFragment.AccountPanel) holder.presenter).showLoginError(volleyError.getMessage());
    }
}

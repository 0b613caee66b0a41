/*
 * Handles the response to the token auto-login request. A returned user starts the user info
 * fetch, which continues in AutoLoginInfoListener. No user means the token was not accepted, so
 * the stored token is cleared; a failed request ends the attempt but keeps the token.
 */
package com.quatetra.sdk.autologin;

import com.android.volley.VolleyError;
import com.quatetra.common.network.RequestListener;
import com.quatetra.sdk.helper.SdkUtils;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;

public class AutoLoginRequestListener extends RequestListener<Object> {

	public final AutoLoginPresenter presenter;
	
	public AutoLoginRequestListener(AutoLoginPresenter presenter) {
		this.presenter = presenter;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object res) {
		Result<User> returned = (Result<User>) res;
		User user = returned.getData();
		if (user == null) {
			((AutoLoginFragment) presenter.view).finishAutoLogin(true);
		} else {
			SdkUtils.fetchUserInfo(user, new AutoLoginInfoListener(presenter, user));
		}
	}
	
	@Override
	public void onFailed(VolleyError error) {
		((AutoLoginFragment) presenter.view).finishAutoLogin(false);
	}
}

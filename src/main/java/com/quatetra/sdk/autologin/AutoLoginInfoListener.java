/*
 * Handles the second auto-login step, the user info lookup for the user that the token request
 * returned. When info is present it stores that user's token as the logged-in token, fills the
 * fragment's login fields and lets finishLoginIfReady decide whether the three-second delay has
 * passed. Missing info or a failed request ends the attempt without clearing the stored token.
 */
package com.quatetra.sdk.autologin;

import com.android.volley.VolleyError;
import com.quatetra.common.network.RequestListener;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.self.data.UserInfo;

public class AutoLoginInfoListener extends RequestListener {

	public final AutoLoginPresenter presenter;
	public final User user;
	
	public AutoLoginInfoListener(AutoLoginPresenter presenter, User user) {
		this.presenter = presenter;
		this.user = user;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object res) {
		Result<UserInfo> returned = (Result<UserInfo>) res;
		UserInfo userInfo = returned.getData();
		if (userInfo == null) {
			((AutoLoginFragment) presenter.view).finishAutoLogin(false);
		} else {
			AutoLoginFragment fragment = (AutoLoginFragment) presenter.view;
			QiyuPrefs.setLoggedInToken(fragment.progressImage.getContext(), user.getToken());
			fragment.loginSuccess = true;
			fragment.user = user;
			fragment.userInfo = userInfo;
			fragment.finishLoginIfReady();
		}
	}

	@Override
	public void onFailed(VolleyError error) {
		((AutoLoginFragment) presenter.view).finishAutoLogin(false);
	}
}

/*
 * Chooses the login path once the user agrees to the policy. A stored username and token, both
 * non-empty, lead to the auto-login screen; anything else leads to the normal login.
 */
package com.quatetra.sdk.channel;

import android.os.Bundle;

import com.quatetra.sdk.autologin.AutoLoginFragment;
import com.quatetra.sdk.policy.PolicyFragment;
import com.quatetra.sdk.self.data.QiyuPrefs;

public class LoginStateCallback implements PolicyFragment.AgreeCallback {

	public final FlowManager.LoginFlow flow;

	public LoginStateCallback(FlowManager.LoginFlow flow) {
		this.flow = flow;
	}
	
	@Override
	public void onAgree() {
		String username = QiyuPrefs.getLoggedInUsername(flow.flowManager.getActivity());
		String token = QiyuPrefs.getLoggedInToken(flow.flowManager.getActivity());
		if (username != null && !username.isEmpty() && token != null && !token.isEmpty()) {
			// 已保存用户名和令牌时，进入自动登录
			FlowManager flowManager = flow.flowManager;
			// Registered before the push because AutoLoginFragment fetches its Callback in
			// onViewCreated and would otherwise get null.
			flowManager.listeners.put(AutoLoginFragment.Callback.class, new AutoLoginCallbackAdapter(flow));
			AutoLoginFragment fragment = new AutoLoginFragment();
			Bundle args = new Bundle();
			args.putString("username", username);
			args.putString("token", token);
			fragment.setArguments(args);
			FlowManager.pushFragment(flowManager, fragment);
		} else {
			FlowManager.LoginFlow.login(flow);
		}
	}
}

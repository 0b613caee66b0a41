/*
 * Connects the auto-login screen to the login flow. Falling back goes to the normal login. A
 * finished auto-login stores the user on the flow and its info in the manager's holder, starts the
 * session check, then moves on to the bind-phone step.
 */
package com.quatetra.sdk.channel;

import com.quatetra.sdk.autologin.AutoLoginFragment;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.data.UserInfo;

public class AutoLoginCallbackAdapter implements AutoLoginFragment.Callback {
	
	public final FlowManager.LoginFlow flow;
	
	public AutoLoginCallbackAdapter(FlowManager.LoginFlow flow) {
		this.flow = flow;
	}

	@Override
	public void onShowLogin() {
		FlowManager.LoginFlow.login(flow);
	}

	@Override
	public void onLoginReady(User user, UserInfo userInfo) {
		flow.user = user;
		flow.flowManager.userHolder.userInfo = userInfo;
		flow.flowManager.callbacks.startSessionCheck(user);
		FlowManager.LoginFlow.showBindPhone(flow, false);
	}
}

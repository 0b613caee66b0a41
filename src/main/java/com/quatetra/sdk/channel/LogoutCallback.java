package com.quatetra.sdk.channel;

import com.quatetra.sdk.bindphone.BindPhoneFragment;

public class LogoutCallback implements BindPhoneFragment.Callbacks {
	
	public final FlowManager.LoginFlow flow;
	
	public LogoutCallback(FlowManager.LoginFlow flow) {
		this.flow = flow;
	}

	/**
	 * Closing and binding both continue to the age check, so binding is optional.
	 */
	@Override
	public void onClose() {
		flow.checkRealName();
	}

	@Override
	public void onBindSuccess() {
		flow.checkRealName();
	}
}

/*
 * Sends both outcomes of the bind-phone screen, closing it or binding successfully, to the same
 * real-name check in the login flow.
 */
package com.quatetra.sdk.channel;

import com.quatetra.sdk.bindphone.BindPhoneFragment;

public class BindPhoneCallback implements BindPhoneFragment.Callbacks {
	
	public final FlowManager.LoginFlow flow;
	
	public BindPhoneCallback(FlowManager.LoginFlow flow) {
		this.flow = flow;
	}

	@Override
	public void onClose() {
		flow.checkRealName();
	}

	@Override
	public void onBindSuccess() {
		flow.checkRealName();
	}
}

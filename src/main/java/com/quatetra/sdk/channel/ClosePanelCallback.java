/*
 * When the customer service panel reports that it has closed, asks the login flow's manager to pop
 * a fragment through FlowManager.popFragment.
 */
package com.quatetra.sdk.channel;

import com.quatetra.sdk.webview.CustomerServiceFragment;

public class ClosePanelCallback implements CustomerServiceFragment.CloseListener {
	
	public final FlowManager.LoginFlow flow;
	
	public ClosePanelCallback(FlowManager.LoginFlow flow) {
		this.flow = flow;
	}

	@Override
	public void onClose() {
		FlowManager.popFragment(flow.flowManager);
	}
}

package com.quatetra.sdk.channel;

import com.quatetra.sdk.widget.TipDialog;

public class ExitAction implements TipDialog.OnConfirmListener {
    public final FlowManager.LoginFlow flow;

    public ExitAction(FlowManager.LoginFlow flow) {
        this.flow = flow;
    }

    @Override
    public void onConfirm() {
        // Confirming only pops through the login flow's flow manager; nothing else runs.
        FlowManager.popFragment(flow.flowManager);
    }
}

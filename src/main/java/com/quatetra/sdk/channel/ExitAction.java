package com.quatetra.sdk.channel;

import com.quatetra.sdk.widget.TipDialog;

public class ExitAction implements TipDialog.OnConfirmListener {
    public final FlowManager.LoginFlow updateListener;

    public ExitAction(FlowManager.LoginFlow updateListener) {
        this.updateListener = updateListener;
    }

    @Override
    public void onConfirm() {
        // Confirming only pops through the login flow's flow manager; nothing else runs.
        FlowManager.popFragment(updateListener.flowManager);
    }
}

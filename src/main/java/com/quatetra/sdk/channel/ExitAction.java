package com.quatetra.sdk.channel;

import com.quatetra.sdk.widget.TipDialog;

public class ExitAction implements TipDialog.OnConfirmListener {
    public final FlowManager.UpdateHandler updateListener;

    public ExitAction(FlowManager.UpdateHandler updateListener) {
        this.updateListener = updateListener;
    }

    @Override
    public void onConfirm() {
        // Confirming only pops through the update handler's flow manager; nothing else runs.
        FlowManager.popFragment(updateListener.flowManager);
    }
}

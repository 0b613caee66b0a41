package com.quatetra.sdk.widget;

/**
 * Holds the one-action listener of the SDK's tip screens (PolicyViewerFragment's close action).
 */
public class TipDialog {

    public interface OnConfirmListener {

        void onConfirm();
    }
}

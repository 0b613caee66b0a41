/*
 * Shows the disagreement notice from a layout looked up by name. The dialog can be closed only
 * through its btn_close button.
 */
package com.quatetra.sdk.policy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.channel.BaseDialog;

public class PolicyDisagreedDialog extends BaseDialog {

    public PolicyDisagreedDialog(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "qy2_dialog_policy_disagreed";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Back presses and outside touches cannot dismiss the dialog; the flag is set before the
        // base onCreate runs.
        setCancelable(false);
        super.onCreate(savedInstanceState);
        // The button id is resolved by name at runtime, so the layout must contain a view named
        // btn_close.
        Button closeButton = findViewById(ResourceUtils.getId(getContext(), "btn_close"));
        closeButton.setOnClickListener(new OnFilteredClickListener() {
            @Override
            public void onFilteredClick(View v) {
                dismiss();
            }
        });
    }
}

/*
 * A dialog that tells the player the session has ended, built from the layout named by
 * getLayoutName and closed through its confirm button.
 */
package com.quatetra.sdk.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.channel.BaseDialog;

/**
 * Told when the session ended because the account logged in elsewhere; its button closes it.
 */
public class SingleSignDialog extends BaseDialog {

    public SingleSignDialog(Activity activity) {
        super(activity);
    }

    @Override
    public String getLayoutName() {
        return "qy2_dialog_single_sign";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so neither the back key nor a touch outside can close it; the
        // button closes it, and it ignores repeat taps within 500 ms.
        setCancelable(false);
        super.onCreate(savedInstanceState);
        findViewById(ResourceUtils.getId(getContext(), "btn_confirm")).setOnClickListener(new OnFilteredClickListener() {
            @Override
            public void onFilteredClick(View v) {
                dismiss();
            }
        });
    }
}

/*
 * Shows at most one non-cancelable loading dialog at a time through a static instance. showLoading
 * dismisses any dialog still showing before it creates and shows a new one for the given context,
 * and dismissLoading hides the current one. The layout is looked up by name, and the loading image
 * starts spinning in onCreate.
 */
package com.quatetra.sdk.loading;

import android.content.Context;
import android.os.Bundle;

import com.quatetra.common.util.AnimUtils;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.channel.BaseDialog;

public class LoadingDialog extends BaseDialog {
    /**
     * Keeps the last dialog created and isn't cleared on dismiss, so dismissLoading also checks
     * isShowing.
     */
    public static LoadingDialog instance;

    public static void showLoading(Context context) {
        dismissLoading();
        instance = new LoadingDialog(context);
        if (!instance.isShowing()) {
            instance.show();
        }
    }

    public static void dismissLoading() {
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }
    }

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "qy2_dialog_loading";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCancelable(false);
        super.onCreate(savedInstanceState);

        AnimUtils.newRotateProgressAnim(findViewById(ResourceUtils.getId(getContext(), "iv_loading")),
                8, 1000).start();
    }
}

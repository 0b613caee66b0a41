/*
 * Shows a full-screen, non-cancelable splash that fades itself out. Type 0 uses resourceName as
 * its layout name; type 1 uses the shared layout and shows resourceName as a drawable. Any other
 * type gets the shared layout with no image set. onStart waits, fades the window out, then
 * dismisses the dialog or calls the stored dismiss listener directly.
 */
package com.quatetra.sdk.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.channel.BaseDialog;

public class SplashDialog extends BaseDialog {

    public final int splashType;
    public final String resourceName;
    public OnDismissListener dismissListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        dimAmount = 0;
        setCancelable(false);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // MATCH_PARENT for both width and height, so the window fills the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Only type 1 uses the shared layout, with resourceName as a drawable name; type 0 inflates
        // resourceName as its own layout.
        if (splashType == 1) {
            ImageView ivSplash = findViewById(ResourceUtils.getId(getContext(), "iv_splash"));
            ivSplash.setImageResource(ResourceUtils.getDrawable(getContext(), resourceName));
        }
    }

    public SplashDialog(Context context, int splashType, String resourceName) {
        super(context);
        this.splashType = splashType;
        this.resourceName = resourceName;
    }

    @Override
    public String getLayoutName() {
        // 类型 0 时 resourceName 即为布局名
        if (splashType == 0) {
            return resourceName;
        }
        return "qy2_dialog_splash";
    }

    @Override
    public void onStart() {
        super.onStart();
        // The splash stays fully visible for 2500 ms, then alpha goes from 1 to 0 over 500 ms, so
        // onAnimationEnd runs about 3000 ms after onStart.
        getWindow().getDecorView().animate().alpha(0).setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // dismiss() reaches the listener registered through setOnDismissListener.
                        // When the content is no longer attached, the listener is called here
                        // directly with a null dialog, so listeners must not rely on that
                        // argument.
                        if (findViewById(android.R.id.content).isAttachedToWindow()) {
                            dismiss();
                        } else {
                            OnDismissListener dismissListener = SplashDialog.this.dismissListener;
                            if (dismissListener != null) {
                                dismissListener.onDismiss(null);
                            }
                        }
                    }
                }).setStartDelay(2500);
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
        // A copy is kept so the detached path in onStart can call the listener itself.
        this.dismissListener = listener;
    }
}

/*
 * A dialog fragment built from the layout qy2_fragment_customer_service, whose close icon reports
 * to a CloseListener.
 */
package com.quatetra.sdk.webview;

import android.os.Bundle;
import android.view.View;

import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.sdk.channel.BaseDialogFragment;

/**
 * Customer-service page opened from the login screens; its close button reports to CloseListener.
 */
public class CustomerServiceFragment extends BaseDialogFragment {

    public CloseListener listener;

    @Override
    public String getLayoutName() {
        return "qy2_fragment_customer_service";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is looked up through getComponent each time the view is created. The close
        // click then calls it directly.
        listener = getComponent(CloseListener.class);
        findViewByName("iv_close").setOnClickListener(new OnFilteredClickListener() {
            @Override
            public void onFilteredClick(View v) {
                listener.onClose();
            }
        });
    }

    public interface CloseListener {

        void onClose();
    }
}

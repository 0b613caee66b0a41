/*
 * Handles filtered clicks on the policy agree button. Until the fragment's readToEnd flag is set,
 * a click only shows a toast asking for the whole text to be read; after that it calls the
 * fragment's agree callback.
 */
package com.quatetra.sdk.policy;

import android.view.View;
import android.widget.Toast;

import com.quatetra.common.util.OnFilteredClickListener;

public class AgreeClickListener extends OnFilteredClickListener {

    public final PolicyFragment fragment;

    public AgreeClickListener(PolicyFragment fragment, long delay) {
        super(delay);
        this.fragment = fragment;
    }

    @Override
    public void onFilteredClick(View v) {
        if (!fragment.readToEnd) {
            Toast.makeText(v.getContext(), "请认真并仔细阅读用户服务协议与隐私政策全部内容", Toast.LENGTH_SHORT).show();
            return;
        }
        fragment.agreeCallback.onAgree();
    }
}

/*
 * On each filtered click of the disagree button, marks the policy fragment as disagreed and opens
 * the disagreement dialog.
 */
package com.quatetra.sdk.policy;

import android.view.View;

import com.quatetra.common.util.OnFilteredClickListener;

public class DisagreeClickListener extends OnFilteredClickListener {

    public final PolicyFragment fragment;

    public DisagreeClickListener(PolicyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFilteredClick(View v) {
        fragment.disagreed = true;
        new PolicyDisagreedDialog(v.getContext()).show();
    }
}

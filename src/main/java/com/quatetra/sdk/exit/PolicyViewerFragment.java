/*
 * Shows one policy text in a dialog fragment. onViewCreated picks the title and document by type
 * and asks a PolicyPresenter to load the document. The presenter reports back through
 * onPolicyLoaded, which renders the text as Markdown into policyText. Closing is left to the
 * listener found through getComponent.
 */
package com.quatetra.sdk.exit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.channel.BaseDialogFragment;
import com.quatetra.sdk.policy.PolicyCallback;
import com.quatetra.sdk.policy.PolicyPresenter;
import com.quatetra.sdk.span.MarkdownRenderer;
import com.quatetra.sdk.widget.TipDialog;

/**
 * Read-only view of a policy, opened from the login screen's policy links: argument "type" 1 = user
 * service agreement, 2 = privacy policy. Its close button is its one action.
 */
public class PolicyViewerFragment extends BaseDialogFragment implements PolicyCallback {

    public TipDialog.OnConfirmListener listener;
    /**
     * Kept as a field because onPolicyLoaded runs later and writes into it.
     */
    public TextView policyText;

    @Override
    public String getLayoutName() {
        return "qy2_fragment_policy_viewer";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listener = getComponent(TipDialog.OnConfirmListener.class);
        // Any type other than 2 is treated as the user agreement, for both the title and the
        // document name.
        int type = getArguments().getInt("type");
        Context context = view.getContext();
        TextView titleText = findViewByName("tv_policy_title");
        policyText = findViewByName("tv_policy");
        titleText.setText(ResourceUtils.getString(context,
                type == 2 ? "qy2_policy_privacy_title" : "qy2_policy_user_title"));
        // The presenter calls back into this fragment, so the load starts only after policyText
        // has been set.
        new PolicyPresenter(this).loadPolicy(context, type == 2 ? "privacy" : "service");
        findViewByName("iv_close").setOnClickListener(new OnFilteredClickListener() {
            @Override
            public void onFilteredClick(View v) {
                // The fragment does not dismiss itself here; the listener decides what closing
                // does.
                listener.onConfirm();
            }
        });
    }

    @Override
    public void onPolicyLoaded(String policy) {
        MarkdownRenderer.create(policyText.getContext()).render(policyText, policy);
    }
}

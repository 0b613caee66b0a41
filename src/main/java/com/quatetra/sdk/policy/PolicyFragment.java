/*
 * Shows the user agreement or the privacy policy in a scrolling dialog and enables agreeing only
 * once the text has been scrolled to the end. onViewCreated binds the views, picks the title and
 * policy key from the type argument, and asks a PolicyPresenter for the text, which arrives
 * through onPolicyLoaded. readToEnd starts true unless forced reading is on. It is then set by a
 * scroll listener, or by a check after layout when the text fits without scrolling. The agree and
 * disagree listeners read and write this fragment's flags.
 */
package com.quatetra.sdk.policy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quatetra.common.util.AnimUtils;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.channel.BaseDialogFragment;
import com.quatetra.sdk.self.widget.SeekBar;
import com.quatetra.sdk.span.MarkdownRenderer;

public class PolicyFragment extends BaseDialogFragment implements PolicyCallback {

    /**
     * Read by AgreeClickListener; while false, agree clicks only show a toast.
     */
    public boolean readToEnd;
    /**
     * Set to true by DisagreeClickListener when the disagree button is clicked.
     */
    public boolean disagreed;
    public ScrollView policyScroll;
    public ImageView loadingView;
    public PolicyLoader policyLoader;
    public TextView policyText;
    public Button disagreeButton;
    public Button agreeButton;
    public SeekBar progressBar;
    public AgreeCallback agreeCallback;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        agreeCallback = getComponent(AgreeCallback.class);

        Bundle arguments = getArguments();
        int type = arguments.getInt("type");
        boolean forcedReading = arguments.getBoolean("forced_reading");
        loadingView = findViewByName("iv_loading");
        AnimUtils.newRotateProgressAnim(loadingView, 8, 1000).start();

        progressBar = findViewByName("seek_bar");
        TextView policyTitle = findViewByName("tv_policy_title");
        policyScroll = findViewByName("sv_policy");
        policyText = findViewByName("tv_policy");
        disagreeButton = findViewByName("btn_disagree");
        agreeButton = findViewByName("btn_agree");
        // loadPolicy may call onPolicyLoaded synchronously from an asset read, so every view that
        // method touches is bound above.
        policyLoader = new PolicyPresenter(this);

        readToEnd = !forcedReading;

        // type 2: privacy policy, type 1: user service agreement
        if (type == 2) {
            Context context = getView().getContext();
            policyTitle.setText(context.getString(ResourceUtils.getString(context, "qy2_policy_privacy_title")));
            // The key "privacy" selects the privacy asset. Any type other than 1 or 2 leaves the
            // title unset and loads nothing, so the loading spinner keeps turning.
            policyLoader.loadPolicy(policyTitle.getContext(), "privacy");
        } else if (type == 1) {
            Context context = getView().getContext();
            policyTitle.setText(context.getString(ResourceUtils.getString(context, "qy2_policy_user_title")));
            policyLoader.loadPolicy(policyTitle.getContext(), "service");
        }

        if (forcedReading) {
            // With forced reading the agree button is dimmed to half alpha and readToEnd stays
            // false until a scroll or fit check sets it; the posted fit check runs after this
            // reset.
            agreeButton.setAlpha(0.5f);
            readToEnd = false;
        }

        // The listener sits on the whole view tree, so it fires for scrolls anywhere in the dialog
        // and recomputes progress from the policy ScrollView each time.
        view.getViewTreeObserver()
            .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

                @Override
                public void onScrollChanged() {
                    if (policyScroll == null) return;

                    // Progress is the scroll offset over the scrollable range. For example,
                    // content 2000 px high in an 800 px view gives a range of 1200, and a scrollY
                    // of 1190 gives about 0.992, which passes the 0.99 threshold.
                    float progress = (float) policyScroll.getScrollY() /
                        ((float) policyScroll.getChildAt(0).getHeight() - (float) policyScroll.getHeight());
                    progressBar.setProgress(progress);
                    if (!readToEnd && progress > 0.99) {
                        agreeButton.setAlpha(1f);
                        readToEnd = true;
                    }
                }
            });

        // 2000 is passed as the OnFilteredClickListener delay.
        agreeButton.setOnClickListener(new AgreeClickListener(this, 2000));
        disagreeButton.setOnClickListener(new DisagreeClickListener(this));

        progressBar.setProgressListener(new SeekProgressBinder(this));
    }

    @Override
    public String getLayoutName() {
        return "qy2_fragment_policy";
    }

    @Override
    public void onPolicyLoaded(String policy) {
        // Called once per load, with asset text, server text or a failure message, so the spinner
        // always goes away.
        loadingView.setVisibility(View.GONE);
        MarkdownRenderer.create(policyText.getContext()).render(policyText, policy);
        progressBar.setVisibility(View.VISIBLE);
        // Posted so the heights are compared after the new text has been laid out.
        policyText.post(new Runnable() {
            @Override
            public void run() {
                // Text fits without scrolling, so it counts as fully read
                if (policyText.getHeight() < policyScroll.getHeight()) {
                    agreeButton.setAlpha(1f);
                    readToEnd = true;
                }
            }
        });
    }

    public interface AgreeCallback {

        void onAgree();
    }
}

/*
 * Dialog fragment announcing a new version with its name and description, passing the user's
 * choice to an UpdateListener obtained through getComponent.
 */
package com.quatetra.sdk.update;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.sdk.channel.BaseDialogFragment;
import com.quatetra.sdk.internal.data.VersionInfo;

import java.util.Locale;

public class UpdateFragment extends BaseDialogFragment {

    public UpdateListener listener;

    @Override
    public String getLayoutName() {
        return "qy2_fragment_update";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listener = getComponent(UpdateListener.class);
        // Requires a VersionInfo argument under "version_info". The listener is fetched first so
        // the click handlers below can use it.
        VersionInfo versionInfo = getArguments().getParcelable("version_info");
        TextView titleText = findViewByName("tv_title");
        TextView descText = findViewByName("tv_details");
        Button updateBtn = findViewByName("btn_update");
        ImageView closeBtn = findViewByName("iv_close");
        titleText.setText(String.format(Locale.CHINA, "发现新版本%s", versionInfo.getVersionName()));
        descText.setText(versionInfo.getDescription());
        updateBtn.setOnClickListener(new OnFilteredClickListener() {
            @Override
            public void onFilteredClick(View v) {
                listener.onUpdate();
            }
        });
        // Only optional updates can be dismissed. A forced update hides the close icon and sets no
        // listener on it, leaving update as the only handler wired here.
        if (!versionInfo.isForcedUpdate()) {
            closeBtn.setOnClickListener(new OnFilteredClickListener() {
                @Override
                public void onFilteredClick(View v) {
                    listener.onDismiss();
                }
            });
        } else {
            closeBtn.setVisibility(View.GONE);
        }
    }

    public interface UpdateListener {

        /**
         * Called from the update button, for both forced and optional updates.
         */
        void onUpdate();

        /**
         * Called only from the close icon, which is wired up only for optional updates.
         */
        void onDismiss();
    }
}

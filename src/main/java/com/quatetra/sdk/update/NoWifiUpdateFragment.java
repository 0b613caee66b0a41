/*
 * Dialog fragment that warns the user they are on a non-WIFI network, shows the download size, and
 * routes the choice to a NoWifiUpdateListener obtained through getComponent.
 */
package com.quatetra.sdk.update;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.channel.BaseDialogFragment;
import com.quatetra.sdk.internal.data.VersionInfo;

import java.util.Locale;

public class NoWifiUpdateFragment extends BaseDialogFragment {

    public NoWifiUpdateListener listener;

    @Override
    public String getLayoutName() {
        return "qy2_fragment_update_no_wifi";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listener = getComponent(NoWifiUpdateListener.class);
        // The fragment's arguments must carry a VersionInfo under "version_info", and its size is
        // inserted unchanged into the message.
        VersionInfo versionInfo = getArguments().getParcelable("version_info");
        final Context context = view.getContext();
        Button exitButton = findViewByName("btn_exit");
        TextView contentText = findViewByName("tv_content");
        contentText.setText(String.format(Locale.CHINA, "您正在使用非WIFI网络，当前为下载需要%s流量是否继续？", versionInfo.getSize()));
        // For a forced update the exit button reads as exiting the game, otherwise as skipping the
        // update; either way it calls onExit.
        exitButton.setText(ResourceUtils.getString(context, versionInfo.isForcedUpdate() ? "qy2_exit_game" : "qy2_dont_update"));
        exitButton.setOnClickListener(new OnFilteredClickListener() {
            @Override
            public void onFilteredClick(View v) {
                listener.onExit();
            }
        });
        Button updateButton = findViewByName("btn_update");
        // Unlike the exit button, the update button uses a plain click listener, so every tap
        // reaches onUpdate.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUpdate();
            }
        });
    }

    public interface NoWifiUpdateListener {

        void onUpdate();

        void onExit();
    }
}

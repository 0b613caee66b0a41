/*
 * Handles the update dialog's buttons for an UpdateFlow host. On Wi-Fi, updating opens the version
 * link with an ACTION_VIEW intent from the flow manager's activity. On other networks it pushes a
 * NoWifiUpdateFragment, after registering a NoWifiUpdateCallback in the flow manager's listener
 * map. Dismissing the update dialog finishes the host flow through its callback.
 */
package com.quatetra.sdk.channel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quatetra.common.util.NetworkUtils;
import com.quatetra.sdk.impl.SdkImpl;
import com.quatetra.sdk.internal.data.VersionInfo;
import com.quatetra.sdk.update.NoWifiUpdateFragment;
import com.quatetra.sdk.update.UpdateFragment;

public class VersionUpdateListener implements UpdateFragment.UpdateListener {
    public final FlowManager.UpdateFlow host;
    public final VersionInfo versionInfo;

    public VersionUpdateListener(FlowManager.UpdateFlow host, VersionInfo versionInfo) {
        this.host = host;
        this.versionInfo = versionInfo;
    }

    @Override
    public void onUpdate() {
        if (NetworkUtils.isConnectedWifi(host.context)) {
            // 打开更新链接
            Uri uri = Uri.parse(versionInfo.getUrl());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            host.flowManager.getActivity().startActivity(it);
        } else {
            // 非 WiFi 网络，先弹出提示对话框
            VersionInfo info = SdkImpl.Holder.instance.initInfo.getVersionInfo();
            FlowManager flowManager = host.flowManager;
            NoWifiUpdateCallback listener = new NoWifiUpdateCallback(host, info);
            // The listener is registered under NoWifiUpdateFragment.NoWifiUpdateListener before the dialog is
            // shown. The dialog gets its version info from init info through the "version_info"
            // argument.
            flowManager.listeners.put(NoWifiUpdateFragment.NoWifiUpdateListener.class, listener);
            NoWifiUpdateFragment dialog = new NoWifiUpdateFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("version_info", info);
            dialog.setArguments(bundle);
            FlowManager.pushFragment(host.flowManager, dialog);
        }
    }

    @Override
    public void onDismiss() {
        host.callback.OnFinish();
    }
}

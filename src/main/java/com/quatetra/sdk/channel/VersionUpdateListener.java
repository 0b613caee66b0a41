package com.quatetra.sdk.channel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quatetra.common.util.NetworkUtils;
import com.quatetra.sdk.impl.SdkImpl;
import com.quatetra.sdk.internal.data.VersionInfo;
import com.quatetra.sdk.update.NoWifiUpdateDialog;
import com.quatetra.sdk.update.UpdateDialog;

public class VersionUpdateListener implements UpdateDialog.UpdateListener {
    public final FlowManager.UpdateCallback host;
    public final VersionInfo versionInfo;

    public VersionUpdateListener(FlowManager.UpdateCallback host, VersionInfo versionInfo) {
        this.host = host;
        this.versionInfo = versionInfo;
    }

    @Override
    public void onUpdate() {
        // On Wi-Fi the update URL opens at once through ACTION_VIEW. On any other network a
        // confirmation dialog comes first.
        if (NetworkUtils.isConnectedWifi(host.context)) {
            // 打开更新链接
            Uri uri = Uri.parse(versionInfo.getUrl());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            host.flowManager.getActivity().startActivity(it);
        } else {
            // 非 WiFi 网络，先弹出提示对话框
            VersionInfo info = SdkImpl.Holder.INSTANCE.initInfo.getVersionInfo();
            FlowManager flowManager = host.flowManager;
            NoWifiUpdateListener listener = new NoWifiUpdateListener(host, info);
            // The listener is registered under NoWifiUpdateDialog.Listener before the dialog is
            // shown. The dialog gets its version info from init info through the "version_info"
            // argument.
            flowManager.listeners.put(NoWifiUpdateDialog.Listener.class, listener);
            NoWifiUpdateDialog dialog = new NoWifiUpdateDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable("version_info", info);
            dialog.setArguments(bundle);
            FlowManager.showFragment(host.flowManager, dialog);
        }
    }

    @Override
    public void onDismiss() {
        host.callback.OnFinish();
    }
}

/*
 * Shows the storage text only for WRITE_EXTERNAL_STORAGE and the phone text for any other
 * permission, and requests the permission under REQUEST_CODE when confirm is clicked.
 * onRequestPermissionsResult reacts to that code alone and calls the callback, which is looked up
 * in onViewCreated and stays null until then.
 */
package com.quatetra.sdk.permission;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.channel.BaseDialogFragment;

/**
 * Tells why one permission (argument "permission") is needed, asks for it on confirm and reports
 * the answer, whatever it is, to the PermissionCallback.
 */
public class PermissionFragment extends BaseDialogFragment {

    /**
     * Shared by the request on confirm and the check in onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE = 1;

    public PermissionCallback callback;

    @Override
    public String getLayoutName() {
        return "qy2_fragment_permission";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        callback = getComponent(PermissionCallback.class);
        final String permission = getArguments().getString("permission");
        TextView contentText = findViewByName("tv_permission");
        // Comparing from the constant side means a missing argument gives false, so it shows the
        // phone text.
        boolean storage = "android.permission.WRITE_EXTERNAL_STORAGE".equals(permission);
        contentText.setText(ResourceUtils.getString(view.getContext(),
                storage ? "qy2_permission_storage" : "qy2_permission_phone"));
        Button confirmButton = findViewByName("btn_confirm");
        confirmButton.setOnClickListener(new OnFilteredClickListener() {
            @Override
            public void onFilteredClick(View v) {
                requestPermissions(new String[]{permission}, REQUEST_CODE);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored; grantResults is not read, so the callback learns only
        // that an answer arrived.
        if (requestCode == REQUEST_CODE) {
            callback.onResult();
        }
    }

    public interface PermissionCallback {

        void onResult();
    }
}

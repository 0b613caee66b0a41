/*
 * Checks the app's runtime permissions against the given context.
 */
package com.quatetra.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    public static boolean isGranted(Context context, String permission) {
        // checkSelfPermission answers for one permission name, either PERMISSION_GRANTED or
        // PERMISSION_DENIED.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when every one of the permissions is granted.
     */
    public static boolean isGranted(Context context, String... permissions) {
        // Stops at the first permission not granted; an empty list returns true, because the loop
        // never runs.
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }
}

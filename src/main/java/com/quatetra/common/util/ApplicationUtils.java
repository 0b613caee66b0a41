/*
 * Two small helpers: whether the calling thread runs the main Looper, and the app's label from the
 * package manager, empty when there is none.
 */
package com.quatetra.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

public class ApplicationUtils {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label != null ? label.toString() : "";
    }
}

/*
 * Returns the device maker and model names from the Build constants.
 */
package com.quatetra.common.util.device;

import android.os.Build;

public class DeviceUtils {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}

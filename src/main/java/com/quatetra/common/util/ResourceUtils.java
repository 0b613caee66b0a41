/*
 * Looks up resource ids by name, so code can reach views, layouts, strings, dimensions and images
 * without compile-time R fields; each typed getter passes a fixed type to getIdentifier.
 */
package com.quatetra.common.util;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's own package (0 when the name does not exist).
 */
public class ResourceUtils {

    public static int getIdentifier(Context context, String name, String type) {
        // The package is always the context's own, so only the app's resources are searched, not
        // the platform's.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        // For example, getId(context, "btn_confirm") gives the id that findViewById takes for a
        // view of that name.
        return getIdentifier(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDimen(Context context, String name) {
        return getIdentifier(context, name, "dimen");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getMipmap(Context context, String name) {
        return getIdentifier(context, name, "mipmap");
    }
}

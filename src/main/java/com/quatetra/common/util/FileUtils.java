/*
 * Reads a file from the app's assets as UTF-8 text, and can parse that text as a JSON object.
 */
package com.quatetra.common.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    public static String readAssetAsString(Context context, String assetName) throws IOException {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 8192-byte chunks until read returns -1; try-with-resources closes the
            // stream even when reading throws.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Decoding waits until all bytes are in, so a multi-byte UTF-8 character split across
            // two chunks stays whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static JSONObject readAssetAsJson(Context context, String assetName) throws IOException, JSONException {
        // Throws JSONException when the text is not a JSON object, and IOException when the asset
        // cannot be opened or read.
        return new JSONObject(readAssetAsString(context, assetName));
    }
}

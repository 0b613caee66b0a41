package com.quatetra.sdk.widget;

import android.text.style.ForegroundColorSpan;

/**
 * An image's alt text, shown in place of the image.
 */
public class ImageWidget extends ForegroundColorSpan {

    public ImageWidget(Theme theme) {
        super(theme.altTextColor);
    }
}

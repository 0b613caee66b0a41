package com.quatetra.sdk.widget;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * Emphasis (made by PlaceholderFactory): italic.
 */
public class PlaceholderWidget extends StyleSpan {

    public PlaceholderWidget() {
        super(Typeface.ITALIC);
    }
}

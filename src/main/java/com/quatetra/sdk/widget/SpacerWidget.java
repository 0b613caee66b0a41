package com.quatetra.sdk.widget;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * Strong emphasis (made by DividerFactory): bold.
 */
public class SpacerWidget extends StyleSpan {

    public SpacerWidget() {
        super(Typeface.BOLD);
    }
}

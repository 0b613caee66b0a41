package com.quatetra.sdk.widget;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * Strong emphasis (made by StrongEmphasisFactory): bold.
 */
public class StrongEmphasisWidget extends StyleSpan {

    public StrongEmphasisWidget() {
        super(Typeface.BOLD);
    }
}

/*
 * Italic span for emphasised text: a StyleSpan fixed to Typeface.ITALIC, with no other state.
 */
package com.quatetra.sdk.widget;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * Emphasis (made by EmphasisFactory): italic.
 */
public class EmphasisWidget extends StyleSpan {

    public EmphasisWidget() {
        super(Typeface.ITALIC);
    }
}

/*
 * Inline code styling: monospace for both measuring and drawing, with the theme's code background
 * as the paint's background color when drawn.
 */
package com.quatetra.sdk.widget;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A code span (made by CodeFactory): monospace on a shaded background.
 */
public class CodeWidget extends MetricAffectingSpan {

    private final Theme theme;

    public CodeWidget(Theme theme) {
        this.theme = theme;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(Typeface.MONOSPACE);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        updateMeasureState(paint);
        // bgColor is set only in the draw state, since it does not change text measurement.
        paint.bgColor = theme.codeBackground;
    }
}

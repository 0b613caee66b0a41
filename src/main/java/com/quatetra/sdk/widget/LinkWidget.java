package com.quatetra.sdk.widget;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A code span (made by TextFactory): monospace on a shaded background.
 */
public class LinkWidget extends MetricAffectingSpan {

    private final Theme theme;

    public LinkWidget(Theme theme) {
        this.theme = theme;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(Typeface.MONOSPACE);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        updateMeasureState(paint);
        paint.bgColor = theme.codeBackground;
    }
}

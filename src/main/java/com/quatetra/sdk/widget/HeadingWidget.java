/*
 * Heading span that bolds the text and multiplies its size by the level's factor from
 * Theme.HEADING_SIZES, and does so both when the text is measured and when it is drawn.
 */
package com.quatetra.sdk.widget;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A heading: bold, and larger the lower its level.
 */
public class HeadingWidget extends MetricAffectingSpan {

    private final int level;

    public HeadingWidget(Theme theme, int level) {
        this.level = level;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD));
        // The level is clamped to 1..6, so any int indexes the array without throwing: level 0
        // gets 2x, level 9 gets 0.67x, and level 2 turns 16px text into 24px.
        paint.setTextSize(paint.getTextSize() * Theme.HEADING_SIZES[Math.max(1, Math.min(level, 6)) - 1]);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        updateMeasureState(paint);
    }
}

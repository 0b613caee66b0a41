/*
 * Styles a fenced code block. As a MetricAffectingSpan it sets the monospace typeface for both
 * measuring and drawing. As a LeadingMarginSpan it indents each line and paints the shaded
 * background behind it.
 */
package com.quatetra.sdk.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;
import android.text.style.MetricAffectingSpan;

/**
 * A fenced code block (made by CodeBlockFactory): monospace text on a shaded block.
 */
public class CodeBlockWidget extends MetricAffectingSpan implements LeadingMarginSpan {

    private final Theme theme;

    public CodeBlockWidget(Theme theme) {
        this.theme = theme;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(Typeface.MONOSPACE);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        updateMeasureState(paint);
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Indents every line, first or not, by twice the theme's quote width.
        return theme.quoteWidth * 2;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        // The paint is shared with the text, so its color and style are restored after the fill.
        int color = p.getColor();
        Paint.Style style = p.getStyle();
        p.setColor(theme.codeBackground);
        p.setStyle(Paint.Style.FILL);
        // Fills from x to the canvas edge on the text side. That is x to the right edge when text
        // runs left to right (dir > 0), and the left edge to x otherwise, from the line's top to
        // its bottom.
        c.drawRect(dir > 0 ? x : x - c.getWidth(), top, dir > 0 ? c.getWidth() : x, bottom, p);
        p.setColor(color);
        p.setStyle(style);
    }
}

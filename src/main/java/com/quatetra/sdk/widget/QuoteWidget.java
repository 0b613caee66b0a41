/*
 * Block-quote margin: it reserves Theme.blockMargin on each line and paints a Theme.quoteWidth
 * stripe in Theme.quoteColor from top to bottom of every line, so consecutive lines join into one
 * bar.
 */
package com.quatetra.sdk.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * A block quote (made by QuoteFactory): a margin with a stripe.
 */
public class QuoteWidget implements LeadingMarginSpan {

    private final Theme theme;

    public QuoteWidget(Theme theme) {
        this.theme = theme;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return theme.blockMargin;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        // The Paint is shared with the text drawing, so its colour and style are saved here and
        // restored after the stripe is drawn.
        int color = p.getColor();
        Paint.Style style = p.getStyle();
        p.setColor(theme.quoteColor);
        p.setStyle(Paint.Style.FILL);
        // Multiplying by dir makes the stripe grow from x toward the text in either layout
        // direction.
        c.drawRect(x, top, x + dir * theme.quoteWidth, bottom, p);
        p.setColor(color);
        p.setStyle(style);
    }
}

/*
 * Margin for an ordered-list item: it reserves Theme.blockMargin on every line and draws the
 * number string only beside the item's first line.
 */
package com.quatetra.sdk.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * An ordered list item: a margin with its number ("1.\u00a0") before its first line.
 */
public class NumberWidget implements LeadingMarginSpan {

    private final Theme theme;
    public final String number;

    public NumberWidget(Theme theme, String number) {
        this.theme = theme;
        this.number = number;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return theme.blockMargin;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        // drawLeadingMargin runs for every line the span covers, so only the line where the span
        // starts gets the number and wrapped lines stay blank.
        if (((Spanned) text).getSpanStart(this) != start) {
            return;
        }
        float width = p.measureText(number);
        // With dir > 0 the number ends at the margin's edge: x 0, margin 72 and width 20 draw it
        // at 52. Otherwise it starts blockMargin to the left of x.
        c.drawText(number, dir > 0 ? x + theme.blockMargin - width : x - theme.blockMargin, baseline, p);
    }
}

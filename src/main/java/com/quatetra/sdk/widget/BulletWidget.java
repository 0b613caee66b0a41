package com.quatetra.sdk.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * A bullet list item: a margin with a dot before its first line, filled at the top level and a
 * ring below it.
 */
public class BulletWidget implements LeadingMarginSpan {

    private final Theme theme;
    private final int level;

    public BulletWidget(Theme theme, int level) {
        this.theme = theme;
        this.level = level;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return theme.blockMargin;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        if (((Spanned) text).getSpanStart(this) != start) {
            return;
        }
        Paint.Style style = p.getStyle();
        p.setStyle(level == 0 ? Paint.Style.FILL : Paint.Style.STROKE);
        c.drawCircle(x + dir * theme.blockMargin / 2F, (top + baseline) / 2F + p.descent(), theme.bulletSize / 2F, p);
        p.setStyle(style);
    }
}

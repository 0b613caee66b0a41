package com.quatetra.sdk.widget;

import android.content.Context;

/**
 * Sizes and colours of the markdown spans, in pixels for the Context's screen.
 */
public class Theme {

    /** Text size of headings 1 to 6 relative to the text. */
    static final float[] HEADING_SIZES = {2F, 1.5F, 1.17F, 1F, .83F, .67F};

    /** Width of the margin of list items, quotes and code blocks. */
    public final int blockMargin;
    public final int quoteWidth;
    public final int bulletSize;
    public final int quoteColor = 0x33000000;
    public final int codeBackground = 0x14000000;
    public final int altTextColor = 0xFF808080;

    public Theme(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        blockMargin = (int) (24 * density + .5F);
        quoteWidth = (int) (4 * density + .5F);
        bulletSize = (int) (6 * density + .5F);
    }
}

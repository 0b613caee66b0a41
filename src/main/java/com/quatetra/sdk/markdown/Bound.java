package com.quatetra.sdk.markdown;

/**
 * 两个游标的位置
 */
public class Bound {

    public final int start;
    public final int end;
    public final boolean closesBlock;

    public Bound(int start, int end, boolean closesBlock) {
        this.start = start;
        this.end = end;
        this.closesBlock = closesBlock;
    }

    /**
     * 游标起始位置
     */
    public static Bound ofStart(int start) {
        // -1 marks the unset side: ofStart leaves end -1, ofEnd leaves start -1, and closesBlock is
        // false in both.
        return new Bound(start, -1, false);
    }

    /**
     * 游标终止位置
     */
    public static Bound ofEnd(int end) {
        return new Bound(-1, end, false);
    }
}

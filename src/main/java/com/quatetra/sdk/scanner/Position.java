package com.quatetra.sdk.scanner;

/**
 * A place in a {@link CharStream}: line and index in that line.
 */
public class Position {

    public final int lineIndex;
    public final int index;

    public Position(int lineIndex, int index) {
        this.lineIndex = lineIndex;
        this.index = index;
    }
}

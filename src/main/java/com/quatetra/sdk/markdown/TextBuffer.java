/*
 * A growable text buffer with a read position starting at 0.
 */
package com.quatetra.sdk.markdown;

public class TextBuffer {
    public int position = 0;
    public final StringBuilder text = new StringBuilder();
}

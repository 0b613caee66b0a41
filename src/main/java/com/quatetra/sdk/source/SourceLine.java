package com.quatetra.sdk.source;

/**
 * One line of markdown source (without its line break), or a part of one.
 */
public class SourceLine {

    public final CharSequence content;

    public SourceLine(CharSequence content) {
        this.content = content;
    }

    public SourceLine substring(int begin, int end) {
        return new SourceLine(content.subSequence(begin, end));
    }
}

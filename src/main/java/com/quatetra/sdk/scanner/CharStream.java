package com.quatetra.sdk.scanner;

import com.quatetra.sdk.parser.SourceLines;
import com.quatetra.sdk.source.SourceLine;

import java.util.List;

/**
 * Reads characters across lines: the end of a line reads as '\n' when another line follows, the
 * end of the last line as {@link #END}.
 */
public class CharStream {

    public static final char END = '\0';

    private final List<? extends SourceLine> lines;
    private int lineIndex;
    private int index;
    private CharSequence line = "";

    public CharStream(List<? extends SourceLine> lines, int lineIndex, int index) {
        this.lines = lines;
        this.lineIndex = lineIndex;
        this.index = index;
        if (lineIndex < lines.size()) {
            line = lines.get(lineIndex).content;
        }
    }

    public char peek() {
        if (index < line.length()) {
            return line.charAt(index);
        }
        return lineIndex < lines.size() - 1 ? '\n' : END;
    }

    /**
     * The character before the current one, '\n' at the start of a later line.
     */
    public char peekPrevious() {
        if (index > 0) {
            return line.charAt(index - 1);
        }
        return lineIndex > 0 ? '\n' : END;
    }

    public boolean hasNext() {
        return index < line.length() || lineIndex < lines.size() - 1;
    }

    public void advance() {
        index++;
        if (index > line.length()) {
            lineIndex++;
            line = lineIndex < lines.size() ? lines.get(lineIndex).content : "";
            index = 0;
        }
    }

    /**
     * Advances past c if it comes next.
     */
    public boolean consume(char c) {
        if (peek() == c) {
            advance();
            return true;
        }
        return false;
    }

    /**
     * Advances past a run of c and returns its length.
     */
    public int consumeRun(char c) {
        int count = 0;
        while (consume(c)) {
            count++;
        }
        return count;
    }

    /**
     * Advances past spaces, tabs and line breaks and returns how many there were.
     */
    public int skipWhitespace() {
        int count = 0;
        while (true) {
            switch (peek()) {
                case ' ':
                case '\t':
                case '\n':
                case '\u000B':
                case '\f':
                case '\r':
                    count++;
                    advance();
                    break;
                default:
                    return count;
            }
        }
    }

    public Position position() {
        return new Position(lineIndex, index);
    }

    public void setPosition(Position position) {
        lineIndex = position.lineIndex;
        index = position.index;
        line = lineIndex < lines.size() ? lines.get(lineIndex).content : "";
    }

    /**
     * The source from begin (inclusive) to end (exclusive).
     */
    public SourceLines getSource(Position begin, Position end) {
        SourceLine first = lines.get(begin.lineIndex);
        if (begin.lineIndex == end.lineIndex) {
            return SourceLines.of(first.substring(begin.index, end.index));
        }
        SourceLines source = SourceLines.of(first.substring(begin.index, first.content.length()));
        for (int i = begin.lineIndex + 1; i < end.lineIndex; i++) {
            source.lines.add(lines.get(i));
        }
        source.lines.add(lines.get(end.lineIndex).substring(0, end.index));
        return source;
    }
}

package com.quatetra.sdk.parser;

import com.quatetra.sdk.source.SourceLine;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of a block (or a part of them) that the inline parser reads.
 */
public class SourceLines {

    public final List<SourceLine> lines = new ArrayList<>();

    public static SourceLines of(SourceLine line) {
        SourceLines sourceLines = new SourceLines();
        sourceLines.lines.add(line);
        return sourceLines;
    }

    /**
     * The lines joined with '\n'.
     */
    public String getContent() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i != 0) {
                sb.append('\n');
            }
            sb.append(lines.get(i).content);
        }
        return sb.toString();
    }
}

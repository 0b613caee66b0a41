/*
 * Recognizes block quotes for the block parser. The starter opens a container parser when a line
 * begins with the marker. Each later line stays in the quote only while it also begins with the
 * marker, and its parsing resumes just after that marker.
 */
package com.quatetra.sdk.markdown;

import com.quatetra.sdk.node.Block;
import com.quatetra.sdk.node.BlockQuote;
import com.quatetra.sdk.parser.AbstractBlockParser;
import com.quatetra.sdk.parser.BlockParserFactory;
import com.quatetra.sdk.parser.ParserContext;
import com.quatetra.sdk.parser.ParserState;

/**
 * A block quote: lines starting with '>' (and an optional space), indented by fewer than four
 * columns.
 */
public class BlockQuoteParser extends AbstractBlockParser {

    public static class BlockQuoteStarter extends BlockParserFactory {

        @Override
        public ParserChain tryStart(ParserState state, ParserContext context) {
            // Returning null declines this line; otherwise the chain's start is the index just
            // after the marker.
            int start = afterMarker((MarkdownParserState) state);
            if (start == -1) {
                return null;
            }
            ParserChain parserChain = new ParserChain(new BlockQuoteParser());
            parserChain.start = start;
            return parserChain;
        }
    }

    public final BlockQuote blockQuote = new BlockQuote();

    /**
     * The index after the '>' marker and one space or tab, or -1 if the line has no marker.
     */
    static int afterMarker(MarkdownParserState state) {
        CharSequence content = state.line.content;
        int i = state.index;
        // Lines indented four or more columns never start or continue a quote. For example, with
        // '> hi' at index 0, the marker at 0 and the space at 1 are passed and 2 is returned; for
        // '>hi' the result is 1.
        if (state.indent >= 4 || i >= content.length() || content.charAt(i) != '>') {
            return -1;
        }
        i++;
        if (i < content.length() && (content.charAt(i) == ' ' || content.charAt(i) == '\t')) {
            i++;
        }
        return i;
    }

    @Override
    public Block getBlock() {
        return blockQuote;
    }

    @Override
    public Bound tryContinue(ParserState state) {
        int start = afterMarker((MarkdownParserState) state);
        return start == -1 ? null : Bound.ofStart(start);
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public boolean canContain(Block block) {
        return true;
    }
}

package com.quatetra.sdk.parser;

import com.quatetra.sdk.markdown.Bound;
import com.quatetra.sdk.node.Block;
import com.quatetra.sdk.source.SourceLine;

/**
 * Parses one block of the document: the document parser asks it line by line whether it goes on
 * ({@link #tryContinue}), hands it the rest of each line ({@link #parseLine}), closes it
 * ({@link #finalizeBlock}) and finally has its inline content parsed ({@link #parseInlines}).
 */
public interface BlockParser {

    Block getBlock();

    /**
     * Null when the block does not continue on the current line; a bound with {@code closesBlock}
     * set when the line closes the block.
     */
    Bound tryContinue(ParserState state);

    void parseLine(SourceLine line);

    void finalizeBlock();

    void parseInlines(InlineParser inlineParser);

    /**
     * Whether a line that continues none of the open blocks may still be added to this one (lazy
     * paragraph continuation).
     */
    boolean canContinue();

    boolean isContainer();

    boolean canContain(Block block);
}

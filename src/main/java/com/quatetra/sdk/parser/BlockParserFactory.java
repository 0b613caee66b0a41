package com.quatetra.sdk.parser;

import com.quatetra.sdk.markdown.ParserChain;

/**
 * Starts a block on the current line, or returns null.
 */
public abstract class BlockParserFactory {

    public abstract ParserChain tryStart(ParserState state, ParserContext context);
}

package com.quatetra.sdk.parser;

import com.quatetra.sdk.node.Block;

/**
 * The inline parser: parses the lines of a block into inline nodes appended to the block.
 */
public interface InlineParser {

    void parse(SourceLines lines, Block block);
}

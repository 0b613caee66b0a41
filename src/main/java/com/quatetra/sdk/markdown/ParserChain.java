/*
 * Holds a set of block parsers, start and end indices that are -1 while unset, and a replace flag.
 */
package com.quatetra.sdk.markdown;

import com.quatetra.sdk.parser.BlockParser;

public class ParserChain {
    public final BlockParser[] matchers;
    public int start = -1;
    public int end = -1;
    public boolean replaceActiveParser = false;

    public ParserChain(BlockParser... matchers) {
        this.matchers = matchers;
    }
}

/*
 * Gives every BlockParser hook a default: lines, finalizing and inline parsing do nothing, and it
 * refuses lazy lines, children and container status.
 */
package com.quatetra.sdk.parser;

import com.quatetra.sdk.node.Block;
import com.quatetra.sdk.node.SourceSpan;
import com.quatetra.sdk.source.SourceLine;

/**
 * A leaf block parser that ignores its lines; subclasses override what they use.
 */
public abstract class AbstractBlockParser implements BlockParser {

    @Override
    public void parseLine(SourceLine line) {
    }

    public void addNode(SourceSpan node) {
    }

    @Override
    public void finalizeBlock() {
    }

    @Override
    public void parseInlines(InlineParser inlineParser) {
    }

    /**
     * With false, parseLine's lazy-continuation branch never adds a line to this parser.
     */
    @Override
    public boolean canContinue() {
        return false;
    }

    @Override
    public boolean isContainer() {
        return false;
    }

    @Override
    public boolean canContain(Block block) {
        return false;
    }
}

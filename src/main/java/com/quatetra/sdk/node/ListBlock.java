package com.quatetra.sdk.node;

/**
 * A bullet list ('-', '+' or '*') or an ordered list ('.' or ')' after the number).
 */
public class ListBlock extends Block {

    public boolean ordered;
    public char marker;
    public int startNumber;
}

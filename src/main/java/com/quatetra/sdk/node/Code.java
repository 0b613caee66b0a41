/*
 * Inline node holding a code span's text in a final field.
 */
package com.quatetra.sdk.node;

/**
 * A code span.
 */
public class Code extends Node {

    public final String literal;

    public Code(String literal) {
        this.literal = literal;
    }
}

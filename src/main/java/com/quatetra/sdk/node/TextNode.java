/*
 * Inline node holding plain text in a final literal field.
 */
package com.quatetra.sdk.node;

public class TextNode extends Node {

    public final String literal;

    public TextNode(String literal) {
        this.literal = literal;
    }
}

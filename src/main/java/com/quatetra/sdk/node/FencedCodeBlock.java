/*
 * Block node for a fenced code block; the fence character, length and indent have setters, while
 * info and literal are only public fields.
 */
package com.quatetra.sdk.node;

public class FencedCodeBlock extends Block {

    public char fenceChar;
    public int fenceLength;
    public int indent;
    public String info;
    public String literal;

    public void setFenceChar(char fenceChar) {
        this.fenceChar = fenceChar;
    }

    public void setFenceLength(int fenceLength) {
        this.fenceLength = fenceLength;
    }

    public void setFenceIndent(int indent) {
        this.indent = indent;
    }
}

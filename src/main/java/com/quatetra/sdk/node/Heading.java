/*
 * Block node for a heading; its level is set through setLevel.
 */
package com.quatetra.sdk.node;

public class Heading extends Block {

    public int level;

    public void setLevel(int level) {
        this.level = level;
    }
}

/*
 * Inline node for a link; its destination is fixed at construction.
 */
package com.quatetra.sdk.node;

public class Link extends Node {

    public final String destination;

    public Link(String destination) {
        this.destination = destination;
    }
}

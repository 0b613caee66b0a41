package com.quatetra.sdk.node;

/**
 * A link reference definition: {@code [label]: destination "title"}.
 */
public class ReferenceDefinition extends Node {

    public final String label;
    public final String destination;
    public final String title;

    public ReferenceDefinition(String label, String destination, String title) {
        this.label = label;
        this.destination = destination;
        this.title = title;
    }
}

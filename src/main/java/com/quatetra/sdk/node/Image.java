package com.quatetra.sdk.node;

/**
 * An image; its children are the alt text.
 */
public class Image extends Node {

    public final String destination;

    public Image(String destination) {
        this.destination = destination;
    }
}

/*
 * Marks block nodes; inline nodes such as Emphasis extend Node directly.
 */
package com.quatetra.sdk.node;

public abstract class Block extends Node {
}

/*
 * Inline node for strong emphasis, with no data of its own.
 */
package com.quatetra.sdk.node;

public class StrongEmphasis extends Node {
}

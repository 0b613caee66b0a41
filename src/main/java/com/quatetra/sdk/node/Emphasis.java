/*
 * Inline node for emphasis, carrying only Node's links and spans.
 */
package com.quatetra.sdk.node;

public class Emphasis extends Node {
}

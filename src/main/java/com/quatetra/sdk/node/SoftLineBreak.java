/*
 * Inline node for a soft line break, with no data of its own.
 */
package com.quatetra.sdk.node;

public class SoftLineBreak extends Node {
}

/*
 * Inline node for a hard line break, with no data of its own.
 */
package com.quatetra.sdk.node;

public class HardLineBreak extends Node {
}

/*
 * Block node with no fields beyond what Node provides.
 */
package com.quatetra.sdk.node;

public class BlockQuote extends Block {
}

/*
 * Block node for a paragraph; parseLine still tries block starts when the matched block is one.
 */
package com.quatetra.sdk.node;

public class Paragraph extends Block {
}

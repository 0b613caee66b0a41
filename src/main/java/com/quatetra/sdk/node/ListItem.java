/*
 * Block node for one list item; ItemParser creates it and accepts any child.
 */
package com.quatetra.sdk.node;

public class ListItem extends Block {
}

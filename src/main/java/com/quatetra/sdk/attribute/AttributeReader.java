package com.quatetra.sdk.attribute;

import com.quatetra.sdk.span.PropKey;

/**
 * The props that the renderer sets for headings, list items and links.
 */
public class AttributeReader {

    public enum ListStyle {
        BULLET,
        ORDERED
    }

    public static final PropKey<ListStyle> LIST_STYLE = new PropKey<>("list-item-type");

    /** Nesting depth of a bullet item, 0 at the top. */
    public static final PropKey<Integer> BULLET_LEVEL = new PropKey<>("bullet-list-item-level");

    public static final PropKey<Integer> ORDER_NUMBER = new PropKey<>("ordered-list-item-number");

    public static final PropKey<Integer> HEADING_LEVEL = new PropKey<>("heading-level");

    /** A link's destination. */
    public static final PropKey<String> TARGET = new PropKey<>("link-destination");
}

package com.quatetra.sdk.text;

import org.commonmark.internal.util.Escaping;

/**
 * Backslash escapes, entities and link labels, through commonmark's {@link Escaping}.
 */
public class EscapeUtils {

    /**
     * Resolves backslash escapes and entities ("\\*" gives "*", "&amp;" gives "&").
     */
    public static String unescape(String s) {
        return Escaping.unescapeString(s);
    }

    /**
     * The key under which a link label is looked up: trimmed, inner whitespace collapsed, case
     * folded.
     */
    public static String normalizeLabel(String label) {
        return Escaping.normalizeLabelContent(label);
    }
}

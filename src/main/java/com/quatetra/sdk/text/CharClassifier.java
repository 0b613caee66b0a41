package com.quatetra.sdk.text;

import org.commonmark.text.Characters;

/**
 * Character classes of the markdown rules; the Unicode ones come from commonmark's
 * {@link Characters}.
 */
public class CharClassifier {

    /**
     * The index of the first character from startIndex on that is not c, endIndex if none.
     */
    public static int skipRun(char c, CharSequence s, int startIndex, int endIndex) {
        return Characters.skip(c, s, startIndex, endIndex);
    }

    /**
     * ASCII punctuation, which a backslash escapes.
     */
    public static boolean isEscapable(char c) {
        return c > ' ' && c < 127 && !Character.isLetterOrDigit(c);
    }

    public static boolean isPunctuation(char c) {
        return Characters.isPunctuationCodePoint(c);
    }

    public static boolean isWhitespace(char c) {
        return Characters.isWhitespaceCodePoint(c);
    }
}

/*
 * Turns a block's text lines into inline child nodes in one left-to-right pass over a CharStream,
 * appending text, code, break, link and image nodes to the block as it goes. Each emphasis
 * character becomes its own text node, and each run of them is recorded as a DelimiterRun in a
 * doubly linked list; '[' and '![' become text nodes recorded on a Bracket stack. A ']' either
 * turns the nodes after its opener into a Link or Image, resolving emphasis inside first, or stays
 * text. processDelimiters then runs once more at the end for the rest. Every parse call resets
 * this state, so one instance handles blocks one after another, never two at once.
 */
package com.quatetra.sdk.markdown;

import com.quatetra.sdk.helper.SdkUtils;
import com.quatetra.sdk.node.Block;
import com.quatetra.sdk.node.Code;
import com.quatetra.sdk.node.HardLineBreak;
import com.quatetra.sdk.node.Image;
import com.quatetra.sdk.node.Link;
import com.quatetra.sdk.node.Node;
import com.quatetra.sdk.node.ReferenceDefinition;
import com.quatetra.sdk.node.SoftLineBreak;
import com.quatetra.sdk.node.TextNode;
import com.quatetra.sdk.parser.InlineParser;
import com.quatetra.sdk.parser.SourceLines;
import com.quatetra.sdk.scanner.CharStream;
import com.quatetra.sdk.scanner.Position;
import com.quatetra.sdk.sorter.DelimiterProcessor;
import com.quatetra.sdk.text.CharClassifier;
import com.quatetra.sdk.text.EscapeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the inline content of a block: text, backslash escapes, entities, code spans, emphasis
 * (through the document's {@link DelimiterProcessor}s), links and images (inline and by
 * reference), and line breaks.
 */
public class InlineParserImpl implements InlineParser {

    /**
     * An opening '[' or "![" that may start a link or image.
     */
    private static class Bracket {
        /**
         * The '[' or '![' text node; on a match, its following siblings become the link's children
         * and it is unlinked.
         */
        TextNode node;
        /**
         * Where the bracket's content begins; the shortcut and collapsed reference forms read
         * their label from here.
         */
        Position contentPosition;
        Bracket previous;
        /**
         * The last delimiter run before this bracket; emphasis inside the link is resolved only
         * above it.
         */
        DelimiterRun previousDelimiter;
        boolean image;
        /**
         * Cleared for non-image brackets still open when a link closes, since links cannot nest;
         * such a bracket then closes as plain ']'.
         */
        boolean allowed = true;
        /**
         * Set when another bracket opens after this one; an empty or missing label then does not
         * fall back to this bracket's text.
         */
        boolean bracketAfter;
    }

    private final ParsedDocument document;
    /**
     * Maps both the opening and the closing character of each processor to that processor; a later
     * processor with the same character replaces an earlier one.
     */
    private final Map<Character, DelimiterProcessor> processors = new HashMap<>();
    private Block block;
    private CharStream stream;
    /**
     * Spaces dropped before the coming newline; two or more make that newline a hard break.
     */
    private int trailingSpaces;
    /**
     * Tail of the delimiter run list, which links through previous and next.
     */
    private DelimiterRun lastDelimiter;
    /**
     * Top of the bracket stack, linked through previous.
     */
    private Bracket lastBracket;

    public InlineParserImpl(ParsedDocument document) {
        this.document = document;
        for (DelimiterProcessor processor : document.getDelimiterProcessors()) {
            processors.put(processor.getOpeningCharacter(), processor);
            processors.put(processor.getClosingCharacter(), processor);
        }
    }

    @Override
    public void parse(SourceLines lines, Block block) {
        this.block = block;
        // Every parse resets the stream and all the state, so nothing carries over from an earlier
        // block.
        stream = new CharStream(lines.lines, 0, 0);
        trailingSpaces = 0;
        lastDelimiter = null;
        lastBracket = null;
        while (stream.hasNext()) {
            char c = stream.peek();
            switch (c) {
                case '\n':
                    stream.advance();
                    lineBreak(trailingSpaces >= 2);
                    break;
                case '\\':
                    stream.advance();
                    // A backslash before a newline is a hard break, and before an escapable
                    // character it yields that character literally. Otherwise the backslash stays
                    // as text and the next character is read again by the loop.
                    if (stream.peek() == '\n') {
                        stream.advance();
                        lineBreak(true);
                    } else if (CharClassifier.isEscapable(stream.peek())) {
                        text(String.valueOf(stream.peek()));
                        stream.advance();
                    } else {
                        text("\\");
                    }
                    break;
                case '`':
                    codeSpan();
                    break;
                case '&':
                    entity();
                    break;
                case '!':
                    stream.advance();
                    if (stream.peek() == '[') {
                        stream.advance();
                        openBracket("![", true);
                    } else {
                        text("!");
                    }
                    break;
                case '[':
                    stream.advance();
                    openBracket("[", false);
                    break;
                case ']':
                    closeBracket();
                    break;
                default:
                    // Characters handled by a processor become delimiter runs; everything else
                    // gathers into plain text.
                    if (processors.containsKey(c)) {
                        delimiters(c);
                    } else {
                        plainText();
                    }
                    break;
            }
        }
        // A null bottom resolves all emphasis left in the list after every bracket is done.
        processDelimiters(null);
    }

    private TextNode text(String literal) {
        TextNode node = new TextNode(literal);
        block.appendChild(node);
        return node;
    }

    /**
     * The characters that end a stretch of plain text: those with their own case in parse, plus
     * any processor character.
     */
    private boolean isSpecial(char c) {
        return "\n\\`&![]".indexOf(c) >= 0 || processors.containsKey(c);
    }

    /**
     * The do-loop always takes at least one character before stopping at the next special one, so
     * the pass keeps moving.
     */
    private void plainText() {
        Position start = stream.position();
        do {
            stream.advance();
        } while (stream.hasNext() && !isSpecial(stream.peek()));
        String literal = stream.getSource(start, stream.position()).getContent();
        int end = literal.length();
        if (stream.peek() == '\n') {
            // Spaces before a line break are dropped; two or more make it a hard break.
            while (end > 0 && literal.charAt(end - 1) == ' ') {
                end--;
            }
            // For example, 'foo  ' before a newline moves end from 5 to 3 and sets trailingSpaces
            // to 2, so that newline becomes hard.
            trailingSpaces = literal.length() - end;
        } else if (!stream.hasNext()) {
            while (end > 0 && (literal.charAt(end - 1) == ' ' || literal.charAt(end - 1) == '\t')) {
                end--;
            }
        }
        text(literal.substring(0, end));
    }

    private void lineBreak(boolean hard) {
        block.appendChild(hard ? new HardLineBreak() : new SoftLineBreak());
        trailingSpaces = 0;
        // Leading spaces of the next line are skipped.
        while (stream.peek() == ' ') {
            stream.advance();
        }
    }

    /**
     * Reads '&', then up to 32 letters, digits or '#', then ';', and passes that whole text, such
     * as '&amp;', to EscapeUtils.unescape. Any other shape rewinds to just after '&' and emits '&'
     * as text.
     */
    private void entity() {
        Position start = stream.position();
        stream.advance();
        int length = 0;
        while (length < 32 && (Character.isLetterOrDigit(stream.peek()) || stream.peek() == '#')) {
            stream.advance();
            length++;
        }
        if (length > 0 && stream.consume(';')) {
            text(EscapeUtils.unescape(stream.getSource(start, stream.position()).getContent()));
        } else {
            stream.setPosition(start);
            stream.advance();
            text("&");
        }
    }

    /**
     * Reads the opening backtick run and scans for a closing run of exactly the same length. A run
     * of another length is skipped whole, so '``' never closes a single '`'.
     */
    private void codeSpan() {
        Position start = stream.position();
        int opening = stream.consumeRun('`');
        Position afterOpening = stream.position();
        while (stream.hasNext()) {
            if (stream.peek() != '`') {
                stream.advance();
                continue;
            }
            Position beforeClosing = stream.position();
            if (stream.consumeRun('`') == opening) {
                // Newlines inside the span become spaces. For example, '` a `' gives ' a ',
                // stripped to 'a', while a two-space content stays as is because it trims to
                // empty.
                String content = stream.getSource(afterOpening, beforeClosing).getContent().replace('\n', ' ');
                // One space is stripped from both ends when both have one and there is more.
                if (content.length() >= 3 && content.charAt(0) == ' ' && content.charAt(content.length() - 1) == ' '
                        && !content.trim().isEmpty()) {
                    content = content.substring(1, content.length() - 1);
                }
                block.appendChild(new Code(content));
                return;
            }
        }
        // No closing run of the same length: the backticks are text.
        stream.setPosition(afterOpening);
        text(stream.getSource(start, afterOpening).getContent());
    }

    private void delimiters(char c) {
        DelimiterProcessor processor = processors.get(c);
        // The characters before and after the run decide flanking; END, meaning outside the text,
        // counts as both whitespace and punctuation.
        char before = stream.peekPrevious();
        List<TextNode> nodes = new ArrayList<>();
        while (stream.consume(c)) {
            nodes.add(text(String.valueOf(c)));
        }
        // A run shorter than the processor's minimum keeps its text nodes but gets no
        // DelimiterRun, so it can never pair.
        if (nodes.size() < processor.getMinLength()) {
            return;
        }
        char after = stream.peek();
        boolean beforeIsPunctuation = before == CharStream.END || CharClassifier.isPunctuation(before);
        boolean beforeIsWhitespace = before == CharStream.END || CharClassifier.isWhitespace(before);
        boolean afterIsPunctuation = after == CharStream.END || CharClassifier.isPunctuation(after);
        boolean afterIsWhitespace = after == CharStream.END || CharClassifier.isWhitespace(after);
        // Example: in 'a*b' the run is both left- and right-flanking, while in ' *b' it is only
        // left-flanking because whitespace comes before.
        boolean leftFlanking = !afterIsWhitespace
                && (!afterIsPunctuation || beforeIsWhitespace || beforeIsPunctuation);
        boolean rightFlanking = !beforeIsWhitespace
                && (!beforeIsPunctuation || afterIsWhitespace || afterIsPunctuation);
        boolean canOpen;
        boolean canClose;
        if (c == '_') {
            // '_' opens or closes inside a word only next to punctuation.
            canOpen = leftFlanking && (!rightFlanking || beforeIsPunctuation);
            canClose = rightFlanking && (!leftFlanking || afterIsPunctuation);
        } else {
            // A character opens only if it is the processor's opening character and closes only if
            // it is the closing one; when both are the same, flanking alone decides.
            canOpen = leftFlanking && c == processor.getOpeningCharacter();
            canClose = rightFlanking && c == processor.getClosingCharacter();
        }
        // Appends the run at the tail of the list.
        DelimiterRun run = new DelimiterRun(nodes, c, canOpen, canClose, null);
        run.previous = lastDelimiter;
        if (lastDelimiter != null) {
            lastDelimiter.next = run;
        }
        lastDelimiter = run;
    }

    private void openBracket(String literal, boolean image) {
        Bracket bracket = new Bracket();
        bracket.node = text(literal);
        // Content starts after the bracket text; the label fallback reads from here.
        bracket.contentPosition = stream.position();
        bracket.previous = lastBracket;
        bracket.previousDelimiter = lastDelimiter;
        bracket.image = image;
        if (lastBracket != null) {
            // Marks the previous open bracket, so its own closing will not use its raw text as a
            // label.
            lastBracket.bracketAfter = true;
        }
        lastBracket = bracket;
    }

    private void closeBracket() {
        Position beforeClose = stream.position();
        stream.advance();
        Position afterClose = stream.position();
        Bracket opener = lastBracket;
        // With no opener, ']' is text; a disallowed opener is popped and ']' is text as well.
        if (opener == null || !opener.allowed) {
            if (opener != null) {
                lastBracket = opener.previous;
            }
            text("]");
            return;
        }
        String destination = null;
        if (stream.consume('(')) {
            // An inline link: [text](destination "title")
            stream.skipWhitespace();
            destination = destination();
            // The title is scanned only after whitespace that follows the destination; only the
            // destination is used.
            if (destination != null && stream.skipWhitespace() > 0) {
                title();
                stream.skipWhitespace();
            }
            // Any failure rewinds to just after ']' and falls through to the reference forms.
            if (destination == null || !stream.consume(')')) {
                destination = null;
                stream.setPosition(afterClose);
            }
        }
        if (destination == null) {
            // A reference link: [text][label], [text][] or [text]
            String label = label();
            // Without a '[label]', the stream goes back to just after ']'.
            if (label == null) {
                stream.setPosition(afterClose);
            }
            // Example: '[foo][]' and '[foo]' both look up 'foo', unless another bracket opened
            // inside the text.
            if ((label == null || label.isEmpty()) && !opener.bracketAfter) {
                label = stream.getSource(opener.contentPosition, beforeClose).getContent();
            }
            // An unknown label leaves the destination null.
            ReferenceDefinition definition = label == null ? null : document.references.get(label);
            if (definition != null) {
                destination = definition.destination;
            }
        }
        // The opener is popped whether or not a link is made.
        lastBracket = opener.previous;
        if (destination == null) {
            // With no destination, the stream rewinds past any label it read and ']' is emitted as
            // text.
            stream.setPosition(afterClose);
            text("]");
            return;
        }
        Node link = opener.image ? new Image(destination) : new Link(destination);
        // Moves every node after the opener's text node into the link, in order; next is saved
        // first because appendChild relinks the node.
        for (Node node = opener.node.next; node != null; ) {
            Node next = node.next;
            link.appendChild(node);
            node = next;
        }
        // Emphasis inside the link is resolved now, bounded by the runs before the opener, so it
        // cannot pair with delimiters outside.
        processDelimiters(opener.previousDelimiter);
        // The '[' or '![' text itself is dropped.
        opener.node.unlink();
        block.appendChild(link);
        if (!opener.image) {
            // No link inside a link: the brackets before this one can no longer make links.
            for (Bracket bracket = lastBracket; bracket != null; bracket = bracket.previous) {
                if (!bracket.image) {
                    bracket.allowed = false;
                }
            }
        }
    }

    /**
     * Returns null when SdkUtils.scanLinkDestination rejects the text. Otherwise it returns the
     * scanned text unescaped, with its angle brackets removed when it began with '<', so '<a b>'
     * yields 'a b'.
     */
    private String destination() {
        boolean angle = stream.peek() == '<';
        Position start = stream.position();
        if (!SdkUtils.scanLinkDestination(stream)) {
            return null;
        }
        String destination = stream.getSource(start, stream.position()).getContent();
        if (angle) {
            destination = destination.substring(1, destination.length() - 1);
        }
        return EscapeUtils.unescape(destination);
    }

    /**
     * Accepts a title in double quotes, single quotes or parentheses; a '(' title closes with ')'.
     */
    private void title() {
        char c = stream.peek();
        char close = c == '(' ? ')' : c;
        if ((c == '"' || c == '\'' || c == '(') && stream.consume(c)
                && SdkUtils.scanLinkTitleContent(stream, close)) {
            stream.consume(close);
        }
    }

    /**
     * Returns the text between '[' and ']' when SdkUtils accepts it, or null; labels over 999
     * characters are refused.
     */
    private String label() {
        if (!stream.consume('[')) {
            return null;
        }
        Position start = stream.position();
        if (!SdkUtils.scanLinkLabelContent(stream)) {
            return null;
        }
        Position end = stream.position();
        if (!stream.consume(']')) {
            return null;
        }
        String label = stream.getSource(start, end).getContent();
        return label.length() > 999 ? null : label;
    }

    /**
     * Matches the closers above stackBottom with their openers, from first to last, and lets the
     * processor of their character turn each pair into emphasis.
     */
    private void processDelimiters(DelimiterRun stackBottom) {
        // For each closing character, the run at which opener searches stop; later closers of that
        // character skip everything from there down instead of rescanning it.
        Map<Character, DelimiterRun> openersBottom = new HashMap<>();
        // Walks back to the first run above stackBottom.
        DelimiterRun closer = lastDelimiter;
        while (closer != null && closer.previous != stackBottom) {
            closer = closer.previous;
        }
        while (closer != null) {
            DelimiterProcessor processor = processors.get(closer.delimiter);
            if (!closer.canClose || processor == null) {
                closer = closer.next;
                continue;
            }
            int used = 0;
            boolean potentialOpener = false;
            DelimiterRun opener = closer.previous;
            // Searches backward for the nearest run that can open with the processor's opening
            // character and that the processor accepts; process returns how many characters it
            // used, and 0 means no match.
            while (opener != null && opener != stackBottom && opener != openersBottom.get(closer.delimiter)) {
                if (opener.canOpen && opener.delimiter == processor.getOpeningCharacter()) {
                    potentialOpener = true;
                    used = processor.process(opener, closer);
                    if (used > 0) {
                        break;
                    }
                }
                opener = opener.previous;
            }
            if (used == 0) {
                // When no candidate opener existed at all, later closers of this character need
                // not search below here. A closer that also cannot open is dropped from the list.
                if (!potentialOpener) {
                    openersBottom.put(closer.delimiter, closer.previous);
                    if (!closer.canOpen) {
                        removeDelimiter(closer);
                    }
                }
                closer = closer.next;
                continue;
            }
            // Unlinks the used characters from the inner ends: the last nodes of the opener and
            // the first nodes of the closer.
            for (int i = 0; i < used; i++) {
                opener.nodes.remove(opener.nodes.size() - 1).unlink();
                closer.nodes.remove(0).unlink();
            }
            // Delimiters between the pair can no longer match.
            for (DelimiterRun d = closer.previous; d != null && d != opener; d = d.previous) {
                removeDelimiter(d);
            }
            // An exhausted run leaves the list. A closer with characters left stays current and is
            // tried again against earlier openers.
            if (opener.nodes.isEmpty()) {
                removeDelimiter(opener);
            }
            if (closer.nodes.isEmpty()) {
                DelimiterRun next = closer.next;
                removeDelimiter(closer);
                closer = next;
            }
        }
        // Drops every run above stackBottom; their text nodes remain as plain text.
        while (lastDelimiter != null && lastDelimiter != stackBottom) {
            removeDelimiter(lastDelimiter);
        }
    }

    /**
     * Unlinks the run and moves lastDelimiter back when the run was the tail. The run's own
     * previous and next are left unchanged, so processDelimiters can keep walking backward from a
     * removed run.
     */
    private void removeDelimiter(DelimiterRun delimiter) {
        if (delimiter.previous != null) {
            delimiter.previous.next = delimiter.next;
        }
        if (delimiter.next == null) {
            lastDelimiter = delimiter.previous;
        } else {
            delimiter.next.previous = delimiter.previous;
        }
    }
}

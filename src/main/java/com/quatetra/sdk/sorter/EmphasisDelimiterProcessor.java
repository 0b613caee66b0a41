package com.quatetra.sdk.sorter;

import com.quatetra.sdk.markdown.DelimiterRun;
import com.quatetra.sdk.node.Emphasis;
import com.quatetra.sdk.node.Node;
import com.quatetra.sdk.node.StrongEmphasis;
import com.quatetra.sdk.node.TextNode;

/**
 * Emphasis with '*' or '_': one delimiter on each side gives {@link Emphasis}, two give
 * {@link StrongEmphasis}.
 */
public class EmphasisDelimiterProcessor implements DelimiterProcessor {

    private final char delimiter;

    public EmphasisDelimiterProcessor(char delimiter) {
        this.delimiter = delimiter;
    }

    @Override
    public char getOpeningCharacter() {
        return delimiter;
    }

    @Override
    public char getClosingCharacter() {
        return delimiter;
    }

    @Override
    public int getMinLength() {
        return 1;
    }

    /**
     * Wraps the nodes between the pair in emphasis and returns how many delimiters of each side
     * it used, 0 when the pair does not match.
     */
    @Override
    public int process(DelimiterRun opener, DelimiterRun closer) {
        // A run that may both open and close matches only if the sum of the original lengths is
        // not a multiple of 3, unless both are.
        if ((opener.canClose || closer.canOpen) && closer.length % 3 != 0
                && (opener.length + closer.length) % 3 == 0) {
            return 0;
        }
        int used = opener.nodes.size() >= 2 && closer.nodes.size() >= 2 ? 2 : 1;
        Node emphasis = used == 2 ? new StrongEmphasis() : new Emphasis();
        TextNode openerNode = opener.nodes.get(opener.nodes.size() - 1);
        Node end = closer.nodes.get(0);
        for (Node node = openerNode.next; node != null && node != end; ) {
            Node next = node.next;
            emphasis.appendChild(node);
            node = next;
        }
        openerNode.insertAfter(emphasis);
        return used;
    }
}

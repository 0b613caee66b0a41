/*
 * A run of delimiter text nodes, linked into a list through next and previous, with flags for
 * whether it can open or close.
 */
package com.quatetra.sdk.markdown;

import com.quatetra.sdk.node.TextNode;

import java.util.List;

public class DelimiterRun {
    public final List<TextNode> nodes;
    public final char delimiter;
    public final int length;
    public final boolean canOpen;
    public final boolean canClose;
    public DelimiterRun next;
    public DelimiterRun previous;

    public DelimiterRun(List<TextNode> nodes, char delimiter, boolean canOpen, boolean canClose, DelimiterRun next) {
        this.nodes = nodes;
        this.delimiter = delimiter;
        this.canOpen = canOpen;
        this.canClose = canClose;
        this.next = next;
        // length is fixed at the node count when the run is built and does not follow later
        // changes to nodes. previous is left for the caller to set.
        this.length = nodes.size();
    }
}

/*
 * Keeps each node's children as a doubly linked chain of siblings, with firstChild and lastChild
 * on the parent. appendChild and insertAfter unlink the node first, so it never sits in two places
 * at once.
 */
package com.quatetra.sdk.node;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the parsed document, linked to its parent and siblings.
 */
public abstract class Node {

    public Node parent;
    public Node firstChild;
    public Node lastChild;
    public Node prev;
    public Node next;
    public final List<SourceSpan> sourceSpans = new ArrayList<>();

    public void appendChild(Node child) {
        child.unlink();
        child.parent = this;
        if (lastChild != null) {
            lastChild.next = child;
            child.prev = lastChild;
        } else {
            firstChild = child;
        }
        lastChild = child;
    }

    /**
     * Links the sibling directly after this node under the same parent, and makes it lastChild
     * when it lands at the end.
     */
    public void insertAfter(Node sibling) {
        sibling.unlink();
        sibling.next = next;
        if (next != null) {
            next.prev = sibling;
        }
        sibling.prev = this;
        next = sibling;
        sibling.parent = parent;
        if (sibling.next == null && parent != null) {
            parent.lastChild = sibling;
        }
    }

    /**
     * Closes the gap around the node through its siblings or the parent's first and last child; on
     * a node that is already detached it changes nothing.
     */
    public void unlink() {
        if (prev != null) {
            prev.next = next;
        } else if (parent != null) {
            parent.firstChild = next;
        }
        if (next != null) {
            next.prev = prev;
        } else if (parent != null) {
            parent.lastChild = prev;
        }
        parent = null;
        next = null;
        prev = null;
    }

    public void setSourceSpans(List<SourceSpan> spans) {
        sourceSpans.clear();
        sourceSpans.addAll(spans);
    }
}

/*
 * Holds MarkdownBlockParser's progress while it reads link reference definitions. It keeps the
 * current State, the parts read so far of the open definition, the lines not yet consumed and the
 * finished definitions. finishDefinition turns the parts into a ReferenceDefinition and resets
 * them, and toLineBlock passes the remaining lines on.
 */
package com.quatetra.sdk.markdown;

import com.quatetra.sdk.node.ReferenceDefinition;
import com.quatetra.sdk.node.SourceSpan;
import com.quatetra.sdk.source.SourceLine;
import com.quatetra.sdk.parser.SourceLines;
import com.quatetra.sdk.text.EscapeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析引用状态
 */
public class ReferenceState {

    public State state = State.START_DEFINITION;
    /**
     * This list is cleared each time a definition completes, so it holds only lines not used by
     * one.
     */
    public final List<SourceLine> lines = new ArrayList<>();
    public final List<ReferenceDefinition> definitions = new ArrayList<>();
    public final List<SourceSpan> pendingNodes = new ArrayList<>();
    public StringBuilder labelBuilder;
    public StringBuilder titleBuilder;
    public String destination;
    public boolean referenceValid = false;
    public char titleDelimiter;

    /**
     * Acts only when referenceValid is true, which marks a completed definition; otherwise it is
     * a no-op. labelBuilder holds the label text. Title is null when none was read.
     */
    public final void finishDefinition() {
        if (!referenceValid) {
            return;
        }
        String unescapedDestination = EscapeUtils.unescape(destination);
        String title = titleBuilder != null ? EscapeUtils.unescape(titleBuilder.toString()) : null;
        ReferenceDefinition definition = new ReferenceDefinition(labelBuilder.toString(), unescapedDestination, title);
        // Spans gathered since the last definition go to this one, and the list is emptied for the
        // next.
        definition.setSourceSpans(pendingNodes);
        pendingNodes.clear();
        definitions.add(definition);

        labelBuilder = null;
        referenceValid = false;
        destination = null;
        titleBuilder = null;
    }

    public SourceLines toLineBlock() {
        SourceLines block = new SourceLines();
        // The lines are copied into a new list, so later clearing of lines does not change the
        // returned block's list.
        block.lines.addAll(lines);
        return block;
    }

    public enum State {
        START_DEFINITION,
        LABEL,
        DESTINATION,
        START_TITLE,
        TITLE,
        /**
         * No shown code leaves PARAGRAPH, because parseLine returns at once in that state.
         */
        PARAGRAPH
    }
}

/*
 * Collects the lines of a paragraph block and, while reading them, scans link reference
 * definitions from its start using the state machine in ReferenceState. Each line is appended to
 * referenceState.lines, and a completed definition clears that list, so only lines after the last
 * definition remain. Once a line fails to fit a definition, the state becomes PARAGRAPH and later
 * lines are only collected. finalizeBlock and parseInlines then work on what remains: with no
 * lines the paragraph is unlinked, otherwise the lines are parsed inline into it.
 */
package com.quatetra.sdk.markdown;

import com.quatetra.sdk.parser.AbstractBlockParser;
import com.quatetra.sdk.parser.ParserState;
import com.quatetra.sdk.helper.SdkUtils;
import com.quatetra.sdk.node.Block;
import com.quatetra.sdk.node.Paragraph;
import com.quatetra.sdk.node.SourceSpan;
import com.quatetra.sdk.parser.InlineParser;
import com.quatetra.sdk.source.SourceLine;
import com.quatetra.sdk.parser.SourceLines;
import com.quatetra.sdk.scanner.CharStream;
import com.quatetra.sdk.scanner.Position;
import com.quatetra.sdk.text.EscapeUtils;

/**
 * 解析文本行
 */
public class MarkdownBlockParser extends AbstractBlockParser {
    public final ReferenceState referenceState = new ReferenceState();
    public final Paragraph paragraph = new Paragraph();

    @Override
    public void parseLine(SourceLine line) {
        // The line is added before the state check, so every line is kept until a definition
        // clears it.
        referenceState.lines.add(line);
        ReferenceState state = referenceState;
        if (state.state == ReferenceState.State.PARAGRAPH) {
            // 已进入段落状态时不再解析引用定义
            return;
        }
        // Each call scans only this line. Progress across lines lives in state, and labelBuilder
        // and titleBuilder carry partial text.
        SourceLines block = SourceLines.of(line);
        CharStream stream = new CharStream(block.lines, 0, 0);
        // Each case ends with either continue, which dispatches again on the new state at the
        // current stream position, or break out of the switch. A break reaches the break after the
        // switch and turns the block into a paragraph.
        while (true) {
            if (!stream.hasNext()) {
                // 本行已读完，保持当前状态等待下一行
                return;
            }
            switch (state.state) {
                case START_DEFINITION: {
                    stream.skipWhitespace();
                    // A line that, after whitespace, does not start with '[' (for example "text")
                    // breaks out and becomes a paragraph.
                    if (stream.consume('[')) {
                        state.state = ReferenceState.State.LABEL;
                        state.labelBuilder = new StringBuilder();
                        // A label can be multiline
                        if (!stream.hasNext()) {
                            state.labelBuilder.append('\n');
                        }
                        continue;
                    }
                    break;
                }
                case LABEL: {
                    Position from = stream.position();
                    if (!SdkUtils.scanLinkLabelContent(stream)) {
                        break;
                    }
                    String part = stream.getSource(from, stream.position()).getContent();
                    state.labelBuilder.append(part);

                    if (!stream.hasNext()) {
                        state.labelBuilder.append('\n');
                        continue;
                    }
                    // "[foo]: /url" passes, "[foo] /url" fails for lack of a colon, and a label
                    // that normalizes to empty fails. The 999 limit also counts the newlines
                    // appended for multiline labels.
                    if (stream.consume(']')
                            && stream.consume(':')
                            && state.labelBuilder.length() <= 999
                            && !EscapeUtils.normalizeLabel(state.labelBuilder.toString()).isEmpty()) {
                        state.state = ReferenceState.State.DESTINATION;
                        stream.skipWhitespace();
                        continue;
                    }
                    break;
                }
                case DESTINATION: {
                    stream.skipWhitespace();
                    Position from = stream.position();
                    if (!SdkUtils.scanLinkDestination(stream)) {
                        break;
                    }
                    String destination = stream.getSource(from, stream.position()).getContent();
                    // An angle-bracketed destination loses its first and last characters, so "<a
                    // b>" becomes "a b".
                    if (destination.startsWith("<")) {
                        destination = destination.substring(1, destination.length() - 1);
                    }
                    state.destination = destination;
                    // A destination that ends the line is already a complete definition, so its
                    // lines are dropped, though a title may still follow on the next line.
                    int whitespaceCount = stream.skipWhitespace();
                    if (!stream.hasNext()) {
                        // To the next state
                        state.referenceValid = true;
                        state.lines.clear();
                    } else if (whitespaceCount == 0) {
                        // After destination a space is required if title is present
                        break;
                    }
                    // Example "[a]: /u x": a space follows, but referenceValid is still false. So
                    // 'x' is no title delimiter, finishDefinition does nothing, START_DEFINITION
                    // finds no '[', and the line becomes a paragraph.
                    state.state = ReferenceState.State.START_TITLE;
                    continue;
                }
                case START_TITLE: {
                    stream.skipWhitespace();
                    if (stream.hasNext()) {
                        // '(' is closed by ')', while quotes are closed by themselves. 0 means no
                        // title starts here.
                        state.titleDelimiter = 0;
                        char c = stream.peek();
                        if (c == '"' || c == '\'') {
                            state.titleDelimiter = c;
                        } else if (c == '(') {
                            state.titleDelimiter = ')';
                        }

                        if (state.titleDelimiter != 0) {
                            state.state = ReferenceState.State.TITLE;
                            state.titleBuilder = new StringBuilder();
                            stream.advance();
                            if (!stream.hasNext()) {
                                state.titleBuilder.append('\n');
                            }
                            continue;
                        }

                        // No title follows: finish the definition
                        state.finishDefinition();
                    }

                    // If the line is used up, the loop returns next. Otherwise the rest of this
                    // line is tried as the start of another definition.
                    state.state = ReferenceState.State.START_DEFINITION;
                    continue;
                }
                case TITLE: {
                    Position from = stream.position();
                    if (!SdkUtils.scanLinkTitleContent(stream, state.titleDelimiter)) {
                        break;
                    }
                    String part = stream.getSource(from, stream.position()).getContent();
                    state.titleBuilder.append(part);

                    if (!stream.hasNext()) {
                        state.titleBuilder.append('\n');
                        continue;
                    }

                    // This steps over the closing delimiter. Any text left after it, as in "[a]:
                    // /u 't' x", rejects the line as a paragraph.
                    stream.advance();
                    stream.skipWhitespace();
                    if (stream.hasNext()) {
                        break;
                    }

                    state.referenceValid = true;
                    state.finishDefinition();
                    state.lines.clear();
                    state.state = ReferenceState.State.START_DEFINITION;
                    continue;
                }
                default: {
                    // PARAGRAPH returns early above, so only a state with no case reaches here.
                    throw new IllegalStateException("Unknown parsing state: " + state.state);
                }
            }
            break;
        }

        state.state = ReferenceState.State.PARAGRAPH;
    }

    @Override
    public void addNode(SourceSpan node) {
        // Spans build up until finishDefinition hands them to a definition and clears the list.
        // finalizeBlock gives whatever is left to the paragraph.
        referenceState.pendingNodes.add(node);
    }

    @Override
    public void finalizeBlock() {
        SourceLines block = referenceState.toLineBlock();
        // The block is empty when every line was consumed by definitions.
        if (block.lines.isEmpty()) {
            paragraph.unlink();
        } else {
            paragraph.setSourceSpans(referenceState.pendingNodes);
        }
    }

    @Override
    public void parseInlines(InlineParser inlineParser) {
        SourceLines block = referenceState.toLineBlock();

        // Parses nothing when all lines were consumed as definitions.
        if (!block.lines.isEmpty()) {
            inlineParser.parse(block, paragraph);
        }
    }

    @Override
    public Bound tryContinue(ParserState state) {
        // The parser must pass a MarkdownParserState, or this cast throws.
        MarkdownParserState parserState = (MarkdownParserState) state;
        // A non-blank line continues from parserState.index, and a blank line returns null instead
        // of a bound.
        if (!parserState.blank) {
            return Bound.ofStart(parserState.index);
        }
        return null;
    }

    @Override
    public boolean canContinue() {
        return true;
    }

    @Override
    public Block getBlock() {
        return paragraph;
    }
}

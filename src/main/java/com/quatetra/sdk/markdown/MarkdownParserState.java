/*
 * Builds the document tree in two passes: parseLine runs once per line, then every open parser is
 * closed and each parser kept in allParsers parses its inline content. openParsers is the stack of
 * open blocks, deepest last, with the document's own parser at the bottom. Each line first walks
 * that stack to see how deep it continues, then tries the starters on the rest, and finally gives
 * what is left to the deepest parser or to a new paragraph.
 */
package com.quatetra.sdk.markdown;

import com.quatetra.sdk.node.Block;
import com.quatetra.sdk.node.Document;
import com.quatetra.sdk.node.Paragraph;
import com.quatetra.sdk.node.ReferenceDefinition;
import com.quatetra.sdk.parser.AbstractBlockParser;
import com.quatetra.sdk.parser.BlockParser;
import com.quatetra.sdk.parser.BlockParserFactory;
import com.quatetra.sdk.parser.ParserContext;
import com.quatetra.sdk.parser.ParserState;
import com.quatetra.sdk.sorter.DelimiterProcessor;
import com.quatetra.sdk.source.SourceLine;

import java.util.ArrayList;
import java.util.List;

/**
 * The document parser. It feeds the text line by line to the open block parsers and the starters,
 * then has every block's inline content parsed. Its public fields are the state of the current
 * line that the block parsers read.
 */
public class MarkdownParserState implements ParserState {

    /**
     * Tells a starter which parser the current line matched last.
     */
    public static class Context implements ParserContext {
        public BlockParser parser;
    }

    public SourceLine line;
    /** Index of the next non-space character from {@link #column} on. */
    public int index;
    /** Current index into the line. */
    public int column;
    /** Columns of whitespace between {@link #column} and {@link #index} (a tab stops at 4). */
    public int indent;
    /** Nothing but whitespace from {@link #column} on. */
    public boolean blank;

    private final List<BlockParserFactory> starters;
    private final List<DelimiterProcessor> delimiterProcessors;
    private final Document document = new Document();
    private final List<BlockParser> openParsers = new ArrayList<>();
    private final List<BlockParser> allParsers = new ArrayList<>();
    /**
     * Filled as paragraph parsers close and read only by the inline pass, after every block has
     * closed, so the inline pass sees definitions from anywhere in the text.
     */
    private final ReferenceMap references = new ReferenceMap();
    private final Context context = new Context();

    public MarkdownParserState(List<BlockParserFactory> starters, List<DelimiterProcessor> delimiterProcessors) {
        this.starters = starters;
        this.delimiterProcessors = delimiterProcessors;
        // Root parser: it accepts any child, so addChild's closing loop stops here at the latest,
        // and parseLine never calls its tryContinue because matching starts at index 1.
        openParsers.add(new AbstractBlockParser() {
            @Override
            public Block getBlock() {
                return document;
            }

            @Override
            public Bound tryContinue(ParserState state) {
                return Bound.ofStart(column);
            }

            @Override
            public boolean isContainer() {
                return true;
            }

            @Override
            public boolean canContain(Block block) {
                return true;
            }
        });
    }

    public Document parse(String text) {
        // String.split with no limit drops trailing empty strings, so "a\n\n" gives only "a" and
        // blank lines at the very end are never parsed.
        for (String l : text.split("\r\n|\r|\n")) {
            parseLine(l);
        }
        closeParsers(openParsers.size());
        InlineParserImpl inlineParser = new InlineParserImpl(new ParsedDocument(delimiterProcessors, references));
        for (BlockParser parser : allParsers) {
            parser.parseInlines(inlineParser);
        }
        return document;
    }

    private void parseLine(String text) {
        line = new SourceLine(text);
        column = 0;
        int matched = 1;
        for (int i = 1; i < openParsers.size(); i++) {
            findNextNonSpace();
            Bound bound = openParsers.get(i).tryContinue(this);
            // The first parser that does not continue ends the walk; the deeper ones stay open for
            // now and close only when a block starts or lazy continuation does not apply.
            if (bound == null) {
                break;
            }
            if (bound.closesBlock) {
                // The line closes this block (a closing fence) and is used up.
                closeParsers(openParsers.size() - i);
                return;
            }
            move(bound.start, bound.end);
            matched++;
        }
        // Open parsers below the deepest matched one. Example: with the stack root, list, item,
        // paragraph, and only the list continuing, matched is 2 and unmatched is 4 - 2 = 2.
        int unmatched = openParsers.size() - matched;
        BlockParser parser = openParsers.get(matched - 1);
        boolean started = false;
        boolean tryStarts = parser.getBlock() instanceof Paragraph || parser.isContainer();
        while (tryStarts) {
            findNextNonSpace();
            ParserChain chain = null;
            if (!blank) {
                context.parser = parser;
                for (BlockParserFactory starter : starters) {
                    chain = starter.tryStart(this, context);
                    if (chain != null) {
                        break;
                    }
                }
            }
            if (chain == null) {
                column = index;
                break;
            }
            started = true;
            if (unmatched > 0) {
                closeParsers(unmatched);
                unmatched = 0;
            }
            move(chain.start, chain.end);
            if (chain.replaceActiveParser) {
                // A setext underline turns the paragraph that it matched into a heading.
                BlockParser paragraph = openParsers.remove(openParsers.size() - 1);
                // Finalizing before unlinking keeps the paragraph's reference definitions, and
                // taking it out of allParsers keeps it out of the inline pass.
                finalizeParser(paragraph);
                paragraph.getBlock().unlink();
                allParsers.remove(paragraph);
            }
            // A chain can hold several parsers, such as a new list and its first item; each is
            // added under the previous one, and starting goes on only while the newest one is a
            // container.
            for (BlockParser p : chain.matchers) {
                addChild(p);
                parser = p;
                tryStarts = parser.isContainer();
            }
        }
        BlockParser active = openParsers.get(openParsers.size() - 1);
        // Unmatched containers are left open in this case, because the line counts as part of the
        // paragraph they already hold.
        if (!started && !blank && active.canContinue()) {
            // Lazy continuation: the paragraph takes the line although its containers did not go on.
            addLine(active);
            return;
        }
        if (unmatched > 0) {
            closeParsers(unmatched);
        }
        if (!parser.isContainer()) {
            addLine(parser);
        } else if (!blank) {
            MarkdownBlockParser paragraph = new MarkdownBlockParser();
            addChild(paragraph);
            addLine(paragraph);
        }
    }

    /**
     * Measures whitespace from column without moving it. A tab advances to the next multiple of 4,
     * so a space followed by a tab gives indent 4 and index 2.
     */
    private void findNextNonSpace() {
        CharSequence s = line.content;
        int i = column;
        int columns = 0;
        for (; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ' ') {
                columns++;
            } else if (c == '\t') {
                columns += 4 - columns % 4;
            } else {
                break;
            }
        }
        index = i;
        indent = columns;
        blank = i == s.length();
    }

    /**
     * start takes precedence over end, and -1 means unset. Capping at the line length keeps a
     * bound past the end within range for the later substring.
     */
    private void move(int start, int end) {
        int to = start != -1 ? start : end;
        if (to != -1) {
            column = Math.min(to, line.content.length());
        }
    }

    private void addLine(BlockParser parser) {
        parser.parseLine(line.substring(column, line.content.length()));
    }

    /**
     * Closes parsers from the deepest up until one can hold the new block. For example, a
     * paragraph starting while a list is open closes the ListParser, whose canContain accepts only
     * ListItem.
     */
    private void addChild(BlockParser parser) {
        while (!openParsers.get(openParsers.size() - 1).canContain(parser.getBlock())) {
            closeParsers(1);
        }
        openParsers.get(openParsers.size() - 1).getBlock().appendChild(parser.getBlock());
        openParsers.add(parser);
        allParsers.add(parser);
    }

    private void closeParsers(int count) {
        for (int i = 0; i < count; i++) {
            finalizeParser(openParsers.remove(openParsers.size() - 1));
        }
    }

    /**
     * The pending definition of a paragraph parser is completed and copied into references before
     * finalizeBlock runs.
     */
    private void finalizeParser(BlockParser parser) {
        if (parser instanceof MarkdownBlockParser) {
            ReferenceState state = ((MarkdownBlockParser) parser).referenceState;
            state.finishDefinition();
            for (ReferenceDefinition definition : state.definitions) {
                references.add(definition);
            }
        }
        parser.finalizeBlock();
    }
}

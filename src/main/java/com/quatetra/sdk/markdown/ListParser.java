package com.quatetra.sdk.markdown;

import com.quatetra.sdk.node.Block;
import com.quatetra.sdk.node.ListBlock;
import com.quatetra.sdk.node.ListItem;
import com.quatetra.sdk.parser.AbstractBlockParser;
import com.quatetra.sdk.parser.BlockParser;
import com.quatetra.sdk.parser.BlockParserFactory;
import com.quatetra.sdk.parser.ParserContext;
import com.quatetra.sdk.parser.ParserState;

/**
 * A bullet or ordered list; it holds the list items, which hold the blocks.
 */
public class ListParser extends AbstractBlockParser {

    /**
     * Starts a list item at "- ", "+ ", "* ", "1. " or "1) " (up to nine digits), and the list
     * around it unless the matched list has the same kind of marker.
     */
    public static class ListStarter extends BlockParserFactory {

        @Override
        public ParserChain tryStart(ParserState parserState, ParserContext context) {
            MarkdownParserState state = (MarkdownParserState) parserState;
            if (state.indent >= 4) {
                return null;
            }
            CharSequence content = state.line.content;
            int i = state.index;
            ListBlock list = new ListBlock();
            char c = content.charAt(i);
            if (c == '-' || c == '+' || c == '*') {
                list.marker = c;
                i++;
            } else {
                int digits = 0;
                while (i < content.length() && digits < 10 && content.charAt(i) >= '0' && content.charAt(i) <= '9') {
                    list.startNumber = list.startNumber * 10 + content.charAt(i) - '0';
                    digits++;
                    i++;
                }
                if (digits == 0 || digits > 9 || i == content.length()
                        || (content.charAt(i) != '.' && content.charAt(i) != ')')) {
                    return null;
                }
                list.ordered = true;
                list.marker = content.charAt(i);
                i++;
            }
            int contentStart = i;
            while (contentStart < content.length()
                    && (content.charAt(contentStart) == ' ' || content.charAt(contentStart) == '\t')) {
                contentStart++;
            }
            if (contentStart == i && i < content.length()) {
                // The marker needs a space, a tab or the line end after it.
                return null;
            }
            boolean hasContent = contentStart < content.length();
            BlockParser matched = ((MarkdownParserState.Context) context).parser;
            if (matched instanceof MarkdownBlockParser
                    && !((MarkdownBlockParser) matched).referenceState.toLineBlock().lines.isEmpty()
                    && (!hasContent || (list.ordered && list.startNumber != 1))) {
                // Only a non-empty item, and of an ordered list only "1.", interrupts a paragraph.
                return null;
            }
            if (!hasContent || contentStart - i > 4) {
                // Blank or indented content starts one space after the marker.
                contentStart = i + 1;
            }
            ItemParser item = new ItemParser(contentStart - state.column);
            ParserChain chain;
            if (matched instanceof ListParser && ((ListParser) matched).matches(list)) {
                chain = new ParserChain(item);
            } else {
                chain = new ParserChain(new ListParser(list), item);
            }
            chain.start = contentStart;
            return chain;
        }
    }

    /**
     * One list item: later lines belong to it while they are indented to its content or blank.
     */
    public static class ItemParser extends AbstractBlockParser {

        public final ListItem item = new ListItem();
        private final int contentIndent;

        public ItemParser(int contentIndent) {
            this.contentIndent = contentIndent;
        }

        @Override
        public Block getBlock() {
            return item;
        }

        @Override
        public Bound tryContinue(ParserState parserState) {
            MarkdownParserState st = (MarkdownParserState) parserState;
            if (st.blank) {
                // A blank line ends an item that is still empty.
                return item.firstChild == null ? null : Bound.ofStart(st.index);
            }
            if (st.indent >= contentIndent) {
                return Bound.ofStart(Math.min(st.column + contentIndent, st.index));
            }
            return null;
        }

        @Override
        public boolean isContainer() {
            return true;
        }

        @Override
        public boolean canContain(Block block) {
            return true;
        }
    }

    public final ListBlock listBlock;

    public ListParser(ListBlock listBlock) {
        this.listBlock = listBlock;
    }

    boolean matches(ListBlock list) {
        return list.ordered == listBlock.ordered && list.marker == listBlock.marker;
    }

    @Override
    public Block getBlock() {
        return listBlock;
    }

    @Override
    public Bound tryContinue(ParserState state) {
        // The list stays open; a block other than an item closes it through canContain.
        return Bound.ofStart(((MarkdownParserState) state).column);
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public boolean canContain(Block block) {
        return block instanceof ListItem;
    }
}

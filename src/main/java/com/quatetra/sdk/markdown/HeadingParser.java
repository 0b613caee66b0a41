/*
 * Parses ATX headings, marked by one to six leading # characters, and Setext headings, marked by
 * an underline of = or - under text collected by the active MarkdownBlockParser. The nested
 * starter tries the ATX form first and falls back to the underline form. Either way it builds a
 * HeadingParser holding the level and the heading's source lines, and it consumes the whole line.
 * The text reaches the inline parser later through parseInlines, and tryContinue never extends a
 * heading.
 */
package com.quatetra.sdk.markdown;

import com.quatetra.sdk.scanner.CharStream;
import com.quatetra.sdk.scanner.Position;
import com.quatetra.sdk.parser.SourceLines;
import com.quatetra.sdk.parser.InlineParser;
import com.quatetra.sdk.source.SourceLine;
import com.quatetra.sdk.node.Block;
import com.quatetra.sdk.node.Heading;
import com.quatetra.sdk.text.CharClassifier;
import com.quatetra.sdk.parser.AbstractBlockParser;
import com.quatetra.sdk.parser.BlockParser;
import com.quatetra.sdk.parser.BlockParserFactory;
import com.quatetra.sdk.parser.ParserContext;
import com.quatetra.sdk.parser.ParserState;

/**
 * <code>ATX</code> 或者 <code>Setext</code> 标题的解析器
 */
public class HeadingParser extends AbstractBlockParser {

    public static class HeadingStarter extends BlockParserFactory {

        @Override
        public ParserChain tryStart(ParserState state, ParserContext context) {
            final MarkdownParserState markdownParserState = (MarkdownParserState) state;
            //缩进 4 个及以上不能作为标题
            if (markdownParserState.indent >= 4) {
                return null;
            }
            final SourceLine line = markdownParserState.line;
            final int startIndex = markdownParserState.index;
            //首先判断 atx 标题
            final char firstChar = line.content.charAt(startIndex);
            if (firstChar == '#') {
                final SourceLines rowContent = SourceLines.of(line.substring(startIndex, line.content.length()));
                final CharStream stream = new CharStream(rowContent.lines, 0, 0);
                //先计算标题 level 数量，超过 6 个直接看成普通的内联内容
                final int level = stream.consumeRun('#');
                HeadingParser headingParser;
                if (level == 0 || level > 6) {
                    //没有 # || # 数量超过6个
                    headingParser = null;
                } else if (!stream.hasNext()) {
                    //只有 #
                    headingParser = new HeadingParser(level, new SourceLines());
                } else {
                    //# 后必须是空格或制表符才是真正的标题内容
                    if ((stream.peek() == ' '
                            || stream.peek() == '\t')) {
                        stream.skipWhitespace();
                        //标题文本开始的 mark
                        Position textStartMark = stream.position();
                        //标题文本结束的 mark，结尾的 # 序列不算在内
                        Position textEndMark = textStartMark;
                        //只有跟在空白后的 # 才可能是结尾的 # 序列
                        boolean hashCanEnd = true;
                        // Scans to the end, moving textEndMark only past text that must be kept,
                        // so trailing whitespace and a closing # run fall outside it. For '# foo
                        // ##' the end stays after 'foo'. For '# foo #bar' the # run is followed by
                        // more text, so the end moves past it and the text is 'foo #bar'.
                        while (stream.hasNext()) {
                            char c = stream.peek();
                            switch (c) {
                                case ' ':
                                case '\t':
                                    stream.advance();
                                    hashCanEnd = true;
                                    break;
                                case '#':
                                    if (hashCanEnd) {
                                        stream.consumeRun('#');
                                        final int spaceCount = stream.skipWhitespace();
                                        if (stream.hasNext()) {
                                            //后面还有内容，这段 # 属于文本
                                            textEndMark = stream.position();
                                        }
                                        hashCanEnd = spaceCount > 0;
                                    } else {
                                        // A # glued to preceding text, as in 'C#', is ordinary
                                        // text and cannot start the closing run.
                                        stream.advance();
                                        textEndMark = stream.position();
                                    }
                                    break;
                                default:
                                    stream.advance();
                                    textEndMark = stream.position();
                                    hashCanEnd = false;
                                    break;
                            }//switch
                        } // loop

                        SourceLines headingText = stream.getSource(textStartMark, textEndMark);
                        // With only # marks after the opener, as in '# ##', the start and end
                        // marks coincide and an empty heading is made.
                        if (headingText.lines.isEmpty()) {
                            headingParser = new HeadingParser(level, new SourceLines());
                        } else {
                            headingParser = new HeadingParser(level, headingText);
                        }

                    } else {
                        headingParser = null;
                    }
                }
                if (headingParser != null) {
                    ParserChain parserChain = new ParserChain(new BlockParser[]{headingParser});
                    // The heading takes the rest of the line, so parsing resumes at its end.
                    parserChain.start = line.content.length();
                    return parserChain;
                }
            }
            // Setext underline: the first = or - may be followed only by more of the same and then
            // spaces or tabs. So '=== ' gives level 1, '---' gives level 2, and '-- x' gives
            // nothing.
            final int setextStart = startIndex + 1;
            int setextLevel;
            switch (firstChar) {
                case '=':
                    if (isTrailingRun(line.content, setextStart, '=')) {
                        setextLevel = 1;
                    } else {
                        setextLevel = 0;
                    }
                    break;
                case '-':
                    if (isTrailingRun(line.content, setextStart, '-')) {
                        setextLevel = 2;
                    } else {
                        setextLevel = 0;
                    }
                    break;
                default:
                    setextLevel = 0;
                    break;
            }
            if (setextLevel != 0) {
                // The setext heading takes its text from the current parser's collected content.
                // If that parser is not a MarkdownBlockParser, or its content is empty, no
                // heading starts and null is returned.
                final BlockParser blockParser = ((MarkdownParserState.Context) context).parser;
                SourceLines content;
                if (blockParser instanceof MarkdownBlockParser) {
                    content = ((MarkdownBlockParser) blockParser).referenceState.toLineBlock();
                } else {
                    content = new SourceLines();
                }
                if (!content.lines.isEmpty()) {
                    // The new heading is flagged to replace the active parser and uses that
                    // parser's collected lines as its own text.
                    ParserChain parserChain = new ParserChain(new BlockParser[]{new HeadingParser(setextLevel, content)});
                    parserChain.start = line.content.length();
                    parserChain.replaceActiveParser = true;
                    return parserChain;
                }
            }
            return null;
        }

    }


    public final Heading heading = new Heading();
    /**
     * Source text of the heading; it is empty for a line such as '#' with no text, and it is
     * parsed into the heading only when parseInlines runs.
     */
    public final SourceLines content;

    /**
     * 跳过 ch 序列后，剩下的内容是否只有空格或制表符
     */
    public static boolean isTrailingRun(CharSequence content, int startIndex, char ch) {
        // True also when nothing follows the run. For example, '-- ' checked from index 1 skips to
        // index 2, and the trailing space keeps the result true.
        int index = CharClassifier.skipRun(ch, content, startIndex, content.length());
        boolean allSpace = true;
        for (int i = index, len = content.length(); i < len; i++) {
            char c = content.charAt(i);
            if (c != '\t' && c != ' ') {
                allSpace = false;
                break;
            }
        }
        return allSpace;
    }

    public HeadingParser(int level, SourceLines content) {
        this.heading.setLevel(level);
        this.content = content;
    }

    @Override
    public void parseInlines(InlineParser inlineParser) {
        inlineParser.parse(content, heading);
    }

    @Override
    public Block getBlock() {
        return heading;
    }

    @Override
    public Bound tryContinue(ParserState state) {
        return null;
    }
}

/*
 * Recognises and collects fenced code blocks. The nested starter scans the line from the current
 * index for a run of backticks or tildes. When that run opens a fence, it returns a chain whose
 * start lies just past the fence. For each later line, tryContinue either reports a closing fence
 * or strips up to the fence's indent in spaces. Lines given to parseLine are gathered, the first
 * as the info string and the rest as the body, and finalizeBlock copies both into the shared
 * FencedCodeBlock node.
 */
package com.quatetra.sdk.markdown;

import com.quatetra.sdk.source.SourceLine;
import com.quatetra.sdk.node.Block;
import com.quatetra.sdk.node.FencedCodeBlock;
import com.quatetra.sdk.text.CharClassifier;
import com.quatetra.sdk.text.EscapeUtils;
import com.quatetra.sdk.parser.AbstractBlockParser;
import com.quatetra.sdk.parser.BlockParser;
import com.quatetra.sdk.parser.BlockParserFactory;
import com.quatetra.sdk.parser.ParserContext;
import com.quatetra.sdk.parser.ParserState;

/**
 * 围栏代码块的 {@link BlockParser}。管理围栏代码块的开始（开始围栏）、继续（内容）和结束（结束
 * 围栏）。
 */
public class FencedCodeBlockParser extends AbstractBlockParser {

    /**
     * Opens a fence only for a run of at least three of one fence character at an indent below
     * four. Both characters are counted in a single pass, so a mixed run such as ``~ rejects the
     * line.
     */
    public static class FencedCodeBlockStarter extends BlockParserFactory {

        @Override
        public ParserChain tryStart(ParserState state, ParserContext context) {
            MarkdownParserState markdownParserState = (MarkdownParserState) state;
            //缩进 4 个及以上不能作为围栏开始
            if (markdownParserState.indent >= 4) {
                return null;
            }
            SourceLine line = markdownParserState.line;
            int startIndex = markdownParserState.index;
            CharSequence content = line.content;
            int counter = 0;
            int otherCounter = 0;
            int length = content.length();
            FencedCodeBlockParser result;
            loop:
            for (int i = startIndex; i < length; i++) {
                final char c = content.charAt(i);
                switch (c) {
                    case '`':
                        counter++;
                        break;
                    case '~':
                        otherCounter++;
                        break;
                    default:
                        break loop;
                }
            }
            // Backtick fence: for ```x the run is 3 and no backtick follows, so a '`' parser of
            // length 3 is made. For ```a`b the later backtick cancels it.
            if (counter >= 3 && otherCounter == 0) {
                //判断 ```
                result = null;
                int fenceEnd = startIndex + counter;
                for (int i = fenceEnd, e = content.length(); i < e; i++) {
                    if (content.charAt(i) == '`') {
                        //如果开始后同一行内是 ``` 合法但是会被认为是行内 InlineText
                        fenceEnd = -1;
                        break;
                    }
                }
                if (fenceEnd != -1) {
                    result = new FencedCodeBlockParser('`', counter, markdownParserState.indent);
                }
            } else if (otherCounter >= 3 && counter == 0) {
                //判断 ~~~
                result = new FencedCodeBlockParser('~', otherCounter, markdownParserState.indent);
            } else {
                result = null;
            }
            if (result != null) {
                ParserChain parserChain = new ParserChain(new BlockParser[]{result});
                // The chain starts right after the fence run: a run of 3 found at index 2 gives
                // start 5.
                parserChain.start = startIndex + result.codeBlock.fenceLength;
                return parserChain;
            } else {
                return null;
            }
        }
    }

    public final FencedCodeBlock codeBlock = new FencedCodeBlock();
    /**
     * Body text; every appended line ends with a newline, the last one included.
     */
    public StringBuilder contents = new StringBuilder();
    public String info;

    public FencedCodeBlockParser(char fenceChar, int fenceLength, int fenceIndent) {
        codeBlock.setFenceChar(fenceChar);
        codeBlock.setFenceLength(fenceLength);
        codeBlock.setFenceIndent(fenceIndent);
    }

    @Override
    public Block getBlock() {
        return codeBlock;
    }

    @Override
    public void parseLine(SourceLine line) {
        if (info == null) {
            //第一行是 info
            info = line.content.toString();
        } else {
            contents.append(line.content).append('\n');
        }
    }

    @Override
    public void finalizeBlock() {
        String info = this.info.trim();
        this.codeBlock.info = EscapeUtils.unescape(info);
        this.codeBlock.literal = contents.toString();
    }

    @Override
    public Bound tryContinue(ParserState state) {
        MarkdownParserState markdownParserState = (MarkdownParserState) state;
        //需要做围栏检测
        int nextNonSpaceIndex = markdownParserState.index;
        int newColumn = markdownParserState.column;
        CharSequence lineContent = markdownParserState.line.content;
        boolean closingFenceDetected;
        // Lines indented four or more, or with nothing left at the index, skip the fence check and
        // are treated as content.
        if (markdownParserState.indent < 4 && nextNonSpaceIndex < lineContent.length()) {
            char nextNonSpace = lineContent.charAt(nextNonSpaceIndex);
            // A closing fence needs the same character, a run at least as long as the opening one,
            // and only spaces or tabs after it. After a 4-backtick opener, a 3-backtick line stays
            // content while a 5-backtick line closes.
            if (nextNonSpace == this.codeBlock.fenceChar) {
                int newIndex = CharClassifier.skipRun(this.codeBlock.fenceChar, lineContent, nextNonSpaceIndex, lineContent.length());
                int runLength = newIndex - nextNonSpaceIndex;
                if (runLength >= this.codeBlock.fenceLength) {
                    //检测 围栏块后面应该 没有非空内容
                    int nonEmptyIndex = lineContent.length();
                    for (int i = nextNonSpaceIndex + runLength, e = lineContent.length(); i < e; i++) {
                        char c = lineContent.charAt(i);
                        if (c != ' ' && c != '\t') {
                            nonEmptyIndex = i;
                            break;
                        }
                    }
                    closingFenceDetected = (nonEmptyIndex == lineContent.length());
                } else {
                    closingFenceDetected = false;
                }
            } else {
                closingFenceDetected = false;
            }
            if (closingFenceDetected) {
                return new Bound(-1, -1, true);
            }
        }
        //开始位置移动
        //处理缩进--一般适用于非围栏检测部分的内容检测
        int fenceIndent = this.codeBlock.indent;
        int i = 0;
        int length = lineContent.length();
        // Removes at most fenceIndent leading spaces starting from the column, and stops at any
        // other character such as a tab. With a fence indent of 2, the line '    x' at column 0
        // moves to column 2, so the extra two spaces stay in the content.
        while (i < fenceIndent && newColumn < length && lineContent.charAt(newColumn) == ' ') {
            newColumn++;
            i++;
        }
        return Bound.ofStart(newColumn);
    }

}

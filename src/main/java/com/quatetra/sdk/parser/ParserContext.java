package com.quatetra.sdk.parser;

/**
 * What a starter may know besides the line: the matched parser
 * ({@link com.quatetra.sdk.markdown.MarkdownParserState.Context}).
 */
public interface ParserContext {
}

package com.quatetra.sdk.parser;

/**
 * The document parser's state on the current line; block parsers cast it to
 * {@link com.quatetra.sdk.markdown.MarkdownParserState}.
 */
public interface ParserState {
}

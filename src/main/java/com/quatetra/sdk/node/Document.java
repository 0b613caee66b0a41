/*
 * Root block; MarkdownParserState creates one and returns it from parse.
 */
package com.quatetra.sdk.node;

public class Document extends Block {
}

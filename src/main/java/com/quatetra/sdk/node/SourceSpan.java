package com.quatetra.sdk.node;

/**
 * A part of the source that a node came from. The document parser records none.
 */
public class SourceSpan {
}

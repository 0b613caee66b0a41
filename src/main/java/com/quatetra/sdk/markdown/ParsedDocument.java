package com.quatetra.sdk.markdown;

import com.quatetra.sdk.sorter.DelimiterProcessor;

import java.util.List;

/**
 * Bundles the delimiter processors with the reference map. getDelimiterProcessors returns the same
 * list, not a copy.
 */
public class ParsedDocument {
    public final List<DelimiterProcessor> delimiterProcessors;
    public final ReferenceMap references;

    public ParsedDocument(List<DelimiterProcessor> delimiterProcessors, ReferenceMap references) {
        this.delimiterProcessors = delimiterProcessors;
        this.references = references;
    }

    public List<DelimiterProcessor> getDelimiterProcessors() {
        return delimiterProcessors;
    }
}

package com.quatetra.sdk.markdown;

import com.quatetra.sdk.sorter.ItemSorter;

import java.util.List;

/**
 * Bundles the top-level blocks with the reference map. getBlocks returns the same list, not a
 * copy.
 */
public class ParsedDocument {
    public final List<ItemSorter> blocks;
    public final ReferenceMap references;

    public ParsedDocument(List<ItemSorter> blocks, ReferenceMap references) {
        this.blocks = blocks;
        this.references = references;
    }

    public List<ItemSorter> getBlocks() {
        return blocks;
    }
}

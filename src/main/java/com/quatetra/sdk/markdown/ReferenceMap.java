package com.quatetra.sdk.markdown;

import com.quatetra.sdk.node.ReferenceDefinition;
import com.quatetra.sdk.text.EscapeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The document's link reference definitions by normalized label; the first definition of a label
 * wins.
 */
public class ReferenceMap {

    private final Map<String, ReferenceDefinition> definitions = new HashMap<>();

    public void add(ReferenceDefinition definition) {
        definitions.putIfAbsent(EscapeUtils.normalizeLabel(definition.label), definition);
    }

    public ReferenceDefinition get(String label) {
        return definitions.get(EscapeUtils.normalizeLabel(label));
    }
}

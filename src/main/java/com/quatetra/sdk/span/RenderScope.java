package com.quatetra.sdk.span;

import java.util.HashMap;
import java.util.Map;

/**
 * The props of the node being rendered, read through {@link PropKey}.
 */
public class RenderScope {

    final Map<PropKey<?>, Object> values = new HashMap<>();

    public void clear() {
        values.clear();
    }
}

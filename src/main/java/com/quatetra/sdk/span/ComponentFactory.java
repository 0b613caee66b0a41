package com.quatetra.sdk.span;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Makes the span (or an array of spans) for one kind of node, from the renderer's element and the
 * props that the renderer set for the node.
 */
public interface ComponentFactory {

    @Nullable
    Object create(@NonNull Element element, @NonNull RenderScope scope);
}

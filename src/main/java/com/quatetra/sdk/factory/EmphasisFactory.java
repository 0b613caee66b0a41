/*
 * Returns a new EmphasisWidget on every create call; neither the element nor the scope is read, so
 * the result never depends on input.
 */
package com.quatetra.sdk.factory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatetra.sdk.span.ComponentFactory;
import com.quatetra.sdk.span.Element;
import com.quatetra.sdk.span.RenderScope;
import com.quatetra.sdk.widget.EmphasisWidget;

public class EmphasisFactory implements ComponentFactory {

    @Nullable
    @Override
    public Object create(@NonNull Element element, @NonNull RenderScope scope) {
        // No theme is passed here, unlike the code factories.
        return new EmphasisWidget();
    }
}

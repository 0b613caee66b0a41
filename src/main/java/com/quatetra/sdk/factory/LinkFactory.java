/*
 * Builds a LinkWidget from the element's theme and resolver plus a target read from the render
 * scope.
 */
package com.quatetra.sdk.factory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatetra.sdk.attribute.AttributeReader;
import com.quatetra.sdk.span.ComponentFactory;
import com.quatetra.sdk.span.Element;
import com.quatetra.sdk.span.RenderScope;
import com.quatetra.sdk.widget.LinkWidget;

public class LinkFactory implements ComponentFactory {

    @Nullable
    @Override
    public Object create(@NonNull Element element, @NonNull RenderScope scope) {
        // The target is looked up in the scope at call time rather than taken from the element.
        return new LinkWidget(element.theme, AttributeReader.TARGET.get(scope), element.resolver);
    }
}

package com.quatetra.sdk.span;

import com.quatetra.sdk.widget.ListWidget;
import com.quatetra.sdk.widget.Theme;

/**
 * What every factory may use: the theme and the link resolver.
 */
public class Element {

    /**
     * Named by {@link LoginView} only.
     */
    public static class Item {
    }

    public final Theme theme;
    public final ListWidget.Resolver resolver;

    public Element(Theme theme, ListWidget.Resolver resolver) {
        this.theme = theme;
        this.resolver = resolver;
    }
}

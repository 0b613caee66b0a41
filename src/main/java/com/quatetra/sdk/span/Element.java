package com.quatetra.sdk.span;

import com.quatetra.sdk.widget.LinkWidget;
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
    public final LinkWidget.Resolver resolver;

    public Element(Theme theme, LinkWidget.Resolver resolver) {
        this.theme = theme;
        this.resolver = resolver;
    }
}

package com.quatetra.sdk.widget;

import android.text.style.URLSpan;
import android.view.View;

/**
 * A link; a click hands its destination to the resolver.
 */
public class LinkWidget extends URLSpan {

    /**
     * Opens a link.
     */
    public interface Resolver {
        void resolve(View view, String link);
    }

    private final Resolver resolver;

    public LinkWidget(Theme theme, String link, Resolver resolver) {
        super(link);
        this.resolver = resolver;
    }

    @Override
    public void onClick(View widget) {
        resolver.resolve(widget, getURL());
    }
}

/*
 * Chooses a list marker widget by the scope's list style: a BulletWidget carrying the bullet
 * level, or else a NumberWidget labelled with the order number.
 */
package com.quatetra.sdk.factory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatetra.sdk.attribute.AttributeReader;
import com.quatetra.sdk.span.ComponentFactory;
import com.quatetra.sdk.span.Element;
import com.quatetra.sdk.span.RenderScope;
import com.quatetra.sdk.widget.BulletWidget;
import com.quatetra.sdk.widget.NumberWidget;

public class ListItemFactory implements ComponentFactory {

    @Nullable
    @Override
    public Object create(@NonNull Element element, @NonNull RenderScope scope) {
        // Any style other than BULLET falls through to the numbered branch.
        if (AttributeReader.ListStyle.BULLET == AttributeReader.LIST_STYLE.get(scope)) {
            return new BulletWidget(element.theme, AttributeReader.BULLET_LEVEL.get(scope));
        } else {
            // The label is the number, a period and a non-breaking space, so an order number of 3
            // yields "3." followed by U+00A0.
            return new NumberWidget(element.theme, String.valueOf(AttributeReader.ORDER_NUMBER.get(scope)) + ".\u00a0");
        }
    }
}

/*
 * Typed access to a RenderScope's map. Each key instance is its own map key, matched by identity,
 * and get casts the stored value back to T.
 */
package com.quatetra.sdk.span;

/**
 * A typed key of a {@link RenderScope}.
 */
public class PropKey<T> {

    public final String name;

    public PropKey(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public T get(RenderScope scope) {
        return (T) scope.values.get(this);
    }

    public void set(RenderScope scope, T value) {
        scope.values.put(this, value);
    }
}

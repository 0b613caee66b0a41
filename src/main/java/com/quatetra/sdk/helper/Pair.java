/*
 * Immutable two-value holder whose equality and hash code are built from both components, with
 * null allowed in either slot, so pairs can serve as map keys or set members.
 */
package com.quatetra.sdk.helper;

public final class Pair<A, B> {

    /**
     * The first component (may be null).
     */
    public final A first;

    /**
     * The second component (may be null).
     */
    public final B second;

    /**
     * Constructs a new Pair instance with the given values.
     */
    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @SuppressWarnings({"SimplifiableIfStatement"})
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Requires the exact Pair class, then compares each component with its own equals; two
        // null components count as equal.
        if (Pair.class != o.getClass()) return false;
        Pair pair = (Pair)o;
        if (first == null) {
            if (pair.first != null) return false;
        } else if (!first.equals(pair.first)) return false;
        if (second == null) {
            if (pair.second != null) return false;
        } else if (!second.equals(pair.second)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds with multiplier 31 from a start of 1, counting null as 0: (null, null) gives
        // 31*(31*1+0)+0 = 961, which matches equals treating such pairs as equal.
        result = prime * result + (first == null ? 0 : first.hashCode());
        result = prime * result + (second == null ? 0 : second.hashCode());
        return result;
    }

}

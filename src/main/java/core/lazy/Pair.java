/*
 * Immutable holder of two values with value-based equality. equals and hashCode both derive from
 * the two fields, so equal pairs give equal hash codes.
 */
package core.lazy;

import internal.Intrinsics;

import java.io.Serializable;

public final class Pair<A, B>  implements Serializable {
    private final A first;
    private final B second;

    /**
     * Returns first value.
     */
    public final A getFirst() {
        return first;
    }

    /**
     * Returns second value.
     */
    public final B getSecond() {
        return second;
    }

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Returns string representation of the [Pair] including its [first] and [second] values.
     */
    @Override
    public String toString() {
        // Example: a pair of "a" and 1 prints as (a, 1).
        return "(" + first + ", " + second + ')';
    }

    /**
     * Returns 1st value.
     */
    public final A component1() {
        return first;
    }

    /**
     * Returns 2nd value.
     */
    public final B component2() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof ignores type arguments, so pairs with different declared types compare by
        // their values alone.
        if (!(o instanceof Pair)) return false;
        Pair pair = (Pair) o;
        if (!Intrinsics.areEqual(first, pair.first)) return false;
        if (!Intrinsics.areEqual(second, pair.second)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null field counts as 0; with first null and a second whose hash is 5, the result is
        // 31*0+5 = 5.
        int result = first != null ? first.hashCode() : 0;
        result = 31 * result + (second != null ? second.hashCode() : 0);
        return result;
    }
}

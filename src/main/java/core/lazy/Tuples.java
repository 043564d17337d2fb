/*
 * Builds a Pair from two values through a short static call.
 */
package core.lazy;

@SuppressWarnings("ALL")
public final class Tuples {

    public  static final <A, B> Pair<A, B> to(A first, B second) {
        return new Pair<>(first, second);
    }

}

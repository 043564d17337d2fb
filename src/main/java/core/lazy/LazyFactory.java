/*
 * Builds a thread-safe lazy value; mask 2 makes SynchronizedLazy ignore the lock argument and lock
 * on itself.
 */
package core.lazy;

import functions.Initializer;
import internal.Intrinsics;

class LazyFactory {

    public static <T> Lazy<T> create(Initializer<? extends T> initializer) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        return new SynchronizedLazy(initializer, null, 2, null);
    }
}

/*
 * Public, untyped entry point that forwards to the package-private LazyFactory.
 */
package core.lazy;

import functions.Initializer;

public final class LazyUtil extends LazyBase {

    public static Lazy create(Initializer initializer) {
        return LazyFactory.create(initializer);
    }

}

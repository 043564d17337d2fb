/*
 * Holds a value computed on the first request and shared afterwards, guarded by double-checked
 * locking. value starts as a sentinel so that a null result still counts as initialized. The
 * initializer is dropped once it has run.
 */
package core.lazy;

import functions.Initializer;
import internal.DefaultConstructorMarker;
import internal.Intrinsics;

import java.io.Serializable;

final class SynchronizedLazy<T> implements Lazy<T>, Serializable {
    private Initializer<? extends T> initializer;
    private volatile Object value;
    private final Object lock;

    public SynchronizedLazy(Initializer<? extends T> initializer, Object lock) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializer = initializer;
        this.value = UninitializedValue.INSTANCE;
        // With no lock given, the object locks on itself.
        this.lock = lock == null ? this : lock;
    }

    public SynchronizedLazy(Initializer initializer, Object lock, int mask, DefaultConstructorMarker $constructorMarker) {
        this(initializer, (mask & 2) != 0 ? null : lock);
    }


    public boolean isInitialized() {
        return value != UninitializedValue.INSTANCE;
    }

    @Override
    public T getValue() {
        // The fast path reads the volatile field once and returns without locking when it is
        // already set.
        Object _v1 = value;
        if (_v1 != UninitializedValue.INSTANCE) {
            return (T) _v1;
        }
        synchronized (lock) {
            // Re-read under the lock, since another thread may have finished initialization
            // meanwhile.
            Object _v3 = value;
            T _v4;
            if (_v3 != UninitializedValue.INSTANCE) {
                _v4 = (T) _v3;
            } else {
                Intrinsics.checkNotNull(initializer);
                _v4 = (T) (initializer).invoke();
                value = _v4;
                initializer = null;
            }
            return _v4;
        }
    }

    @Override
    public String toString() {
        // Checking first keeps toString from running the initializer.
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }

}

package app.reflect;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.util.Objects;

/**
 * Reflection-based class to wrap and expose a Reflection {@link Field}.
 *
 */
public final class FieldWrapper {

    /**
     * Reflection {@link Field} to wrap.
     */
    private final Field field;

    /**
     * @param field Reflection {@link Field} to wrap
     */
    public FieldWrapper(@NonNull final Field field) {
        // Fails at construction with NullPointerException, so toString never sees a null field.
        Objects.requireNonNull(field);
        this.field = field;
    }

    @NonNull
    @Override
    public String toString() {
        return field.toString();
    }
}

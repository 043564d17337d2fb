/*
 * Singleton marker value; the private constructor keeps INSTANCE as the only one.
 */
package core.lazy;

@SuppressWarnings({"ALL", "ImplicitArrayToString"})
public final class Unit {

    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }

}

/*
 * Models a closed int range with step 1 on top of IntProgression. Equality, hashing and its text
 * form are based on first and last.
 */
package app.range;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Int 区间
 * <p>
 * IntRange 是闭合区间，因此包含上下范围值 。
 *
 * @see IntProgression
 */
public final class IntRange extends IntProgression {

    public static final Companion Companion = new Companion(null);

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            // Any two empty ranges are equal, for example 5..2 and 3..1.
            if (this.isEmpty() && ((IntRange) other).isEmpty()) {
                return true;
            }
            /// 首/尾 相同 IntRange 时，两者也相等
            IntRange intRange = (IntRange) other;
            return this.getFirst() == intRange.getFirst() && this.getLast() == intRange.getLast();
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Empty ranges all hash to -1, while 1..3 hashes to 31*1+3 = 34.
        return this.isEmpty() ? -1 : 31 * this.getFirst() + this.getLast();
    }

    /**
     * 空区间
     */
    private static final IntRange EMPTY;

    @Override
    public boolean isEmpty() {
        return this.getFirst() > this.getLast();
    }

    @Override
    public String toString() {
        return this.getFirst() + ".." + this.getLast();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    static {
        // 1..0 is empty because its first value exceeds its last.
        EMPTY = new IntRange(1, 0);
    }
}

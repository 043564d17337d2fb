package app.range;

/**
 * Int 区间扩展的核心代码集合
 */
class IntRangesCoreKt extends RangeBase {

    /**
     * 区间只要范围内，范围外不要
     *
     * @param source  要限制的值
     * @param maximum 最大值（含）
     */
    public static int coerceAtMost(int source, int maximum) {
        // A source equal to maximum is kept, since the bound is inclusive.
        return (source > maximum) ? maximum : source;
    }

    /**
     * 区间只要范围内，范围外不要
     *
     * @param source  要限制的值
     * @param minimum 最小值（含）
     */
    public static int coerceAtLeast(int source, int minimum) {
        // coerceAtLeast(-2, 0) gives 0; a source already at or above minimum comes back unchanged.
        return (source < minimum) ? minimum : source;
    }

    /**
     * 创建一个从大到小、步长为 -1 的 Int 数列
     *
     * @param from 当前值
     * @param to   结束值（含）
     */
    public static IntProgression downTo(int from, int to) {
        // With from below to, the iterator has nothing to yield, since a negative step needs first
        // to be at least last.
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }
}

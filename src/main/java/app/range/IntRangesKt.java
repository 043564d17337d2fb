package app.range;

/**
 * Int 区间扩展类
 */
public final class IntRangesKt extends IntRangesCoreKt {

    /**
     * 区间只要范围内，范围外不要
     *
     * @param source  要限制的值
     * @param maximum 最大值（含）
     */
    public static int coerceAtMost(int source, int maximum) {
        // Only delegates; coerceAtMost(7, 5) gives 5 and coerceAtMost(3, 5) gives 3.
        return IntRangesCoreKt.coerceAtMost(source, maximum);
    }

    /**
     * 区间只要范围内，范围外不要
     *
     * @param source  要限制的值
     * @param minimum 最小值（含）
     */
    public static int coerceAtLeast(int source, int minimum) {
        return IntRangesCoreKt.coerceAtLeast(source, minimum);
    }

    /**
     * 创建一个从大到小、步长为 -1 的 Int 数列
     *
     * @param from 当前值
     * @param to   结束值（含）
     */
    public static IntProgression downTo(int from, int to) {
        // Step -1, so downTo(5, 2) runs 5, 4, 3, 2.
        return IntRangesCoreKt.downTo(from, to);
    }
}

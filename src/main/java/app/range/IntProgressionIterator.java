/*
 * Steps through an arithmetic sequence of ints from first to last inclusive, moving by a positive
 * or negative step, and uses hasRemaining to mark the end.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
    /**
     * 步长（可正可负）
     */
    private final int step;

    /**
     * 终止值（包含）
     */
    private final int last;

    /**
     * 是否还有元素可迭代
     */
    private boolean hasRemaining;

    /**
     * 下一个要返回的值
     */
    private int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        if (step > 0) {
            this.hasRemaining = first <= last;
        } else {
            this.hasRemaining = first >= last;
        }
        // An empty progression sets next to last, so the first nextInt call reaches the throwing
        // branch.
        this.next = this.hasRemaining ? first : this.last;
    }

    @Override
    public boolean hasNext() {
        return this.hasRemaining;
    }

    @Override
    public int nextInt() {
        // With first 1, last 5 and step 2, this returns 1, then 3, then 5; reaching last clears
        // hasRemaining.
        int value = this.next;
        if (value == this.last) {
            if (!this.hasRemaining) {
                throw new NoSuchElementException();
            }

            this.hasRemaining = false;
        } else {
            this.next += this.step;
        }

        return value;
    }
}

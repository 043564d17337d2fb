/*
 * A single release hook; what it frees and whether repeat calls are allowed is left to
 * implementers.
 */
package fragment;

/**
 * Something holding resources that can be let go with release().
 */
public interface Releasable {

    void release();
}

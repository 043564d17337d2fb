/*
 * Callback pair that DatabaseTask invokes on the UI thread, onStart before the work and onResult
 * after it.
 */
package app.history;

public interface TaskListener<T>
{
	void onResult(T result);

	void onStart();
}

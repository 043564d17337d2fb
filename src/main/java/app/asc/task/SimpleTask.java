/*
 * Adds nothing to TaskBase; subclasses such as DecryptFileTask still supply cancel, getType and
 * start.
 */
package app.asc.task;

public abstract class SimpleTask extends TaskBase {

	protected SimpleTask() { }

}

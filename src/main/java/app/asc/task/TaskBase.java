/*
 * Common contract for every task: a listener that receives success or failure, and an AppContext
 * data source whose item serves as the task's context. Callers set the listener and data source
 * before start.
 */
package app.asc.task;

import app.filemodel.FileError;
import app.filemodel.ItemBase;
import app.filemodel.ObdetorResponse;
import context.AppContext;

public abstract class TaskBase {

	public interface TaskListener {
		void onSuccess(TaskBase inTask, ObdetorResponse data);
		void onFailure(TaskBase inTask, FileError error);
	}

	protected AppContext dataSource;
	protected TaskListener listener;

	protected TaskBase() { }

	public abstract void cancel();

	protected ItemBase getContext() {
		// Returns null when no data source is set, so tasks that cast the context need one set
		// first.
		return dataSource != null ? dataSource.getItem() : null;
	}

	public abstract TaskType getType();

	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	public void setDataSource(AppContext dataSource) {
		this.dataSource = dataSource;
	}

	public abstract void start();

}

/*
 * Runs file deletion through the SyncTask returned by SyncTask.getInstance(), keeping it for
 * cancel.
 */
package app.asc.task;

import android.os.AsyncTask;

import app.async.SyncTask;

public class DeleteFileTask extends TaskBase {
	private SyncTask deleteTask;

	private void clearTask() {
		if (deleteTask != null) {
			deleteTask = null;
		}
	}

	private void runDelete() {
		clearTask();
		deleteTask = SyncTask.getInstance();
		// If that instance is already running, start returns without executing it again.
		if(!(deleteTask.getStatus() == AsyncTask.Status.RUNNING)) {
			deleteTask.execute();
		}
	}

	@Override
	public void cancel() {
		if (deleteTask != null) deleteTask.cancel(true);
		clearTask();
	}

	@Override
	public TaskType getType() {
		return TaskType.FILE_DELETE;
	}

	@Override
	public void start() {
		runDelete();
	}
};

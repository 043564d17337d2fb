/*
 * Runs a DecryptTask over the current data source and stores the key it produces on the FileItem
 * context, then reports success with no response data. Start, success, error and cancel each
 * detach the current DecryptTask, so a finished or cancelled one no longer calls back into this
 * task.
 */
package app.asc.task;

import app.async.DecryptTask;
import app.filemodel.FileError;
import app.filemodel.FileItem;

public class DecryptFileTask extends SimpleTask implements DecryptTask.DecryptCallback {
	private DecryptTask decryptTask;
	
	private void clearTask() {
		if (decryptTask != null) {
			decryptTask.setCallback(null);
			decryptTask = null;
		}
	}

	private void runDecrypt() {
		decryptTask = new DecryptTask();
		decryptTask.setCallback(this);
		decryptTask.setSource(dataSource);
		decryptTask.execute();
	}
	
	@Override
	public void onSuccess(byte[] key) {
		clearTask();
		((FileItem)getContext()).setKey(key);
		if (listener != null) {
			listener.onSuccess(this, null);
		}
	}

	@Override
	public void onError(FileError error) {
		clearTask();
		if (listener != null) {
			listener.onFailure(this, error);
		}
	}
	
	@Override
	public void cancel() {
		if (decryptTask != null) decryptTask.cancel(true);
		clearTask();
	}

	@Override
	public TaskType getType() {
		return TaskType.FILE_DEC;
	}

	@Override
	public void start() {
		clearTask();
		runDecrypt();
	}
}

/*
 * Deletes files and directories on a background thread through FileUtils.deleteRecursive, yielding
 * true only when all of them went. Given a null list, it empties the entries of
 * FileSecureApplication's cache directory instead. onPostExecute is empty, so the Boolean is only
 * reachable through AsyncTask.get.
 */
package app.async;

import android.os.AsyncTask;

import com.obdetor.filesecure.application.FileSecureApplication;

import fragment.SecureFile;

import storage.FileFactory;

import app.files.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class DeleteFilesTask extends AsyncTask<List<File>, Void, Boolean> {

	@Override
	protected Boolean doInBackground(List<File>[] files) {
		// A null list means every entry under the stored token's location is deleted.
		List<File> deleteList = files[0];
		boolean state = false;

		if (deleteList == null) {
			SecureFile secureFile = FileFactory.fileAt(FileSecureApplication.getCacheDirectory());
			deleteList = Arrays.asList(secureFile.listFiles());
		}

		// Returns true only when every entry was deleted; an empty list also yields true.
		int remaining = deleteList.size();
		for (File file : deleteList) {
			// A failed entry does not stop the loop. With three entries and one failure, remaining
			// ends at 1 and the result is false.
			boolean deleted = FileUtils.deleteRecursive(file);
			if (deleted) {
				remaining--;
			}
		}

		if (remaining == 0) {
			state = true;
		}

		return state;
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {

	}
}

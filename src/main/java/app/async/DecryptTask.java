/*
 * Decrypts the file behind a context's FileItem on a background thread and hands the plain bytes
 * or a FileError to a callback on the main thread. setSource and setCallback must be called before
 * execute. doInBackground reads the item's IV, decrypts and unpads the stream, and records an
 * error when something fails. onPostExecute uses the result to choose between onSuccess and
 * onError.
 */
package app.async;

import android.os.AsyncTask;

import com.obdetor.filesecure.crypt.CryptUtil;

import context.AppContext;

import crypto.Algorithm;

import fragment.SecureFile;

import app.filemodel.FileError;
import app.filemodel.FileItem;

import storage.FileAccess;
import storage.FileFactory;

import app.asc.task.TaskType;

import app.files.FileSecureHelper;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class DecryptTask extends AsyncTask<Void, Void, byte[]> {

	private AppContext source;
	private DecryptCallback callback;
	private FileError error;

	public void setSource(AppContext context) {
		source = context;
	}

	public void setCallback(DecryptCallback callback) {
		this.callback = callback;
	}

	@Override
	protected byte[] doInBackground(Void... voids) {
		// The source must be set and must hold a FileItem, or this cast or call fails.
		FileItem fileItem = (FileItem) source.getItem();
		byte[] iv = fileItem.getIv();
		byte[] decrypt = null;

		// Without an IV the file is not read at all and the task reports DECRYPT_ERR.
		if (iv != null) {
			try {
				String filePath = fileItem.resolveFor(TaskType.FILE_DEC);
				SecureFile file = FileFactory.fileAt(filePath);
				try (InputStream inputStream = FileAccess.openSource(file).openStream()) {
					// Encrypted content starts 4096 bytes after the signature offset
					decrypt = CryptUtil.decryptFromStream(new BufferedInputStream(inputStream), FileSecureHelper.findSignatureOffset(filePath) + 4096, iv, Algorithm.AES);
				}
				decrypt = CryptUtil.unpad(decrypt);
				// Clearing the IV after success means a second run on the same item takes the
				// null-IV branch and reports DECRYPT_ERR.
				fileItem.setIv(null);
			} catch (Exception e) {
				error = new FileError(FileError.ErrorCode.DECRYPT_ERR);
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				error = new FileError(FileError.ErrorCode.OUT_OF_MEMORY);
				e.printStackTrace();
			}
		} else {
			error = new FileError(FileError.ErrorCode.DECRYPT_ERR);
		}

		return decrypt;
	}

	@Override
	protected void onPostExecute(byte[] bytes) {
		if (callback != null) {
			if (bytes != null) {
				callback.onSuccess(bytes);
			} else {
				callback.onError(error);
			}
		}
	}

	public interface DecryptCallback {
		void onSuccess(byte[] bytes);

		void onError(FileError error);
	}
}

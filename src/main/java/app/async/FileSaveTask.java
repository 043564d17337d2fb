/*
 * Writes a byte array to a path on a background thread and reports success or a FileError to a
 * listener on the UI thread. setPath, setData and setListener must be called before execute.
 * doInBackground returns true only when the write call completed without throwing, and the error
 * field carries the cause to onPostExecute.
 */
package app.async;

import android.os.AsyncTask;
import android.util.Log;

import fragment.WritableSink;

import storage.AppInitializer;
import storage.FileFactory;

import java.io.FileNotFoundException;
import java.io.IOException;

import app.filemodel.FileError;
import app.filemodel.FileError.ErrorCode;

public class FileSaveTask extends AsyncTask<Void, Void, Boolean> {
	
	public interface FileSaveListener{
		void onSaved();
		void onError(FileError error);
	}

	private String path;	
	private byte[] data;
	
	private FileSaveListener listener;
	
	public byte[] getData() {
		return data;
	}
	
	public String getPath() {
		return path;
	}
	
	private FileError error;
	
	@Override
	protected Boolean doInBackground(Void... params) 
	{
		WritableSink sink = null;
		// A null array makes data.length throw a NullPointerException, which the generic branch
		// catches as SAVE_FILE_ERR.
		byte[] data = getData();
		boolean success = false;
		try 
		{
			sink = AppInitializer.openSink(FileFactory.fileAt(getPath()));
			sink.write(data, 0, data.length);
			
			success = true;
		} catch (FileNotFoundException e) 
		{
			error = new FileError(ErrorCode.FILE_NOT_FOUND);
			Log.e("SaveFileAsyncTask", "Error while Saving File");
		}
		catch (IOException e) 
		{
			error = new FileError(ErrorCode.SAVE_FILE_ERR);
			Log.e("SaveFileAsyncTask", "Error while Saving File");
		} catch (Exception e)
		{
			error = new FileError(ErrorCode.SAVE_FILE_ERR);
			Log.e("SaveFileAsyncTask", "Error while Saving File");
		}finally
		{
			// The sink is closed even after a failed write; a failure to close is only logged and
			// does not change the result already decided.
			if (sink != null) {
				try {
					sink.close();
				} catch (IOException e) {
					Log.e("SaveFileAsyncTask",
							"Error while Closing OutputStream");
				}
			}
		}
		return success;
	}
	
	@Override
	protected void onPostExecute(Boolean result) 
	{
		if (listener!=null) {
			if (result) {
				listener.onSaved();
			} else {
				listener.onError(error);
			}
		}
	}

	public void setData(byte[] data) {
		this.data = data;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public void setListener(FileSaveListener listener) {
		this.listener = listener;
	}
	
}

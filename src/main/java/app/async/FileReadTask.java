/*
 * Reads the whole content of the file referenced by the context's current item on a background
 * thread, then hands the bytes or a FileError to a listener on the UI thread. setContext and
 * setListener must be called before execute. doInBackground records any failure in the error
 * field, and onPostExecute picks the listener callback by whether the returned array is null.
 */
package app.async;

import android.os.AsyncTask;

import fragment.ReadableSource;

import storage.FileAccess;
import storage.FileFactory;

import java.io.FileNotFoundException;
import java.io.IOException;

import app.asc.task.TaskType;

import app.filemodel.FileError;
import app.filemodel.FileError.ErrorCode;
import app.filemodel.FileItem;
import app.filemodel.ItemBase;

import context.AppContext;

public class FileReadTask extends AsyncTask<Void, Void, byte[]>{
	
	public interface FileReadListener{
		void onLoaded(byte[] data);
		void onError(FileError error);
	}

	private AppContext context;
	
	/**
	 * The error
	 */
	FileError error;
	
	private FileReadListener listener;
	public void setListener(FileReadListener listener) {
		this.listener = listener;
	}
	
	public void setContext(AppContext context) 
	{
		this.context = context;
	}
	
	/**
	 * Returns null when no context has been set, so doInBackground then throws a
	 * NullPointerException, which is caught as ErrorCode.ERROR.
	 */
	private ItemBase getConfig()
	{
		return context != null?context.getItem():null;
	}

	
	@Override
	protected byte[] doInBackground(Void... params) 
	{
		ReadableSource source = null;
		byte[] data = null;
		try 
		{
			FileItem item = (FileItem) getConfig();
			source = FileAccess.openSource(FileFactory.fileAt(item.resolveFor(TaskType.FILE_READ)));
			
			// The buffer is sized from the source's reported size, so a very large file may raise
			// OutOfMemoryError; the last catch maps that to OUT_OF_MEMORY.
			byte[] tempBuffer = new byte[source.getSize()];
			source.read(tempBuffer);
			data = tempBuffer;
			
		} catch (FileNotFoundException e) 
		{
			error = new FileError(ErrorCode.FILE_NOT_FOUND);
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			error = new FileError(ErrorCode.FILE_READ_ERR);
			e.printStackTrace();
		} catch (Exception e)
		{
			error = new FileError(ErrorCode.ERROR);
			e.printStackTrace();
		}catch (OutOfMemoryError e)
		{
			error = new FileError(ErrorCode.OUT_OF_MEMORY);
			e.printStackTrace();
		}finally 
		{
			if (source != null) {
				try {
					source.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}
	
	@Override
	protected void onPostExecute(byte[] result) 
	{
		if (listener!=null) {
			if (result != null) {
				listener.onLoaded(result);
			} else {
				listener.onError(error);
			}
		}
	}

	
}

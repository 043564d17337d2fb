package app.history;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.obdetor.filesecure.application.FileSecureApplication;

/**
 * AsyncTask wrapper that opens and releases a single connection to the local database.
 * 
 * @see app.history.TaskListener
 * 
 * @param <A>
 *            Type of the argument provided when instantiating the task.
 * @param <Res>
 *            Type of the result of the background operation.
 */
public abstract class DatabaseTask<A, Res> extends AsyncTask<Void, Void, Res>
{
	/**
	 * May be null; both callbacks check it before notifying.
	 */
	private TaskListener<Res> listener;

	private A argument;

	protected SQLiteDatabase database;

	/**
	 * Constructs an instance wrapping the given data.
	 * 
	 * @param listener
	 *            A listener to notify of the operation. It is notified before the background work starts and after
	 *            its result is available, both times on the UI thread. May be null.
	 * @param argument
	 *            One single argument to supply the task on instantiation, that will later be available through
	 *            {@link #getArgument()}.
	 */
	public DatabaseTask(TaskListener<Res> listener, A argument)
	{
		this.listener = listener;
		this.argument = argument;
	}

	protected void closeDatabase()
	{
		database.close();
	}

	@Override
	protected Res doInBackground(Void... params)
	{
		// perform() runs between openDatabase() and closeDatabase() on the background thread, so
		// subclasses use the database field without opening or closing it.
		openDatabase();
		Res result = perform();
		closeDatabase();
		return result;
	}

	protected A getArgument()
	{
		return argument;
	}

	protected void openDatabase()
	{
		database = FileSecureApplication.getDatabase();
	}

	/**
	 * Runs on a background thread while the database is open. The database is closed afterwards by the
	 * superclass.
	 * 
	 * @return The result of a database interaction.
	 */
	protected abstract Res perform();

	/**
	 * Runs on the UI thread once doInBackground has returned its result.
	 */
	@Override
	protected void onPostExecute(Res result)
	{
		if (listener != null)
		{
			listener.onResult(result);
		}
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		if (listener != null)
		{
			listener.onStart();
		}
	}
}

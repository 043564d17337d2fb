package app.history;

import android.os.AsyncTask;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Maintains a simple queue of database tasks. The tasks are run one after another, and each is removed from the
 * queue once it has finished.
 */
public class TaskQueue
{
	private static TaskQueue instance;

	private Vector<DatabaseTask<?, ?>> queue;

	private DatabaseTask<?, ?> current;

	private TaskQueue()
	{
		queue = new Vector<DatabaseTask<?, ?>>();
	}

	public static TaskQueue getInstance()
	{
		if (instance == null)
		{
			instance = new TaskQueue();
		}
		return instance;
	}

	/**
	 * Prepares and starts a background thread that goes over every task in the queue and sequentially finishes each
	 * one, then clears the current task.
	 * 
	 * @see #enqueue(app.history.DatabaseTask)
	 */
	private synchronized void startNext()
	{
		if (queue.size() > 0 && current == null)
		{
			current = queue.get(0);
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// This thread polls without pausing until the queue is empty. It starts the
					// head task while it is pending and removes it once it has finished.
					while (queue.size() > 0)
					{
						if (current.getStatus() == AsyncTask.Status.PENDING)
						{
							try
							{
								// executeOnExecutor is absent on older platform levels, where
								// NoSuchMethodError falls back to plain execute(). The pool runs this one
								// task, then its thread ends.
								ExecutorService pool = Executors.newFixedThreadPool(1);
								current.executeOnExecutor(pool);
								pool.shutdown();
							}
							catch (NoSuchMethodError e)
							{
								current.execute();
							}
						}
						else if (current.getStatus() == AsyncTask.Status.FINISHED)
						{
							queue.remove(current);
							if (queue.size() > 0)
							{
								current = queue.get(0);
							}
						}
					}
					// Clearing current lets the next enqueue start a new polling thread; a task
					// enqueued while current was still set is started here.
					current = null;
					startNext();
				}
			}).start();
		}
	}

	/**
	 * Adds an item to the database task queue.
	 * 
	 * @param task
	 *            The current task to add.
	 */
	public void enqueue(DatabaseTask<?, ?> task)
	{
		queue.add(task);
		if (current == null)
		{
			startNext();
		}
	}
}

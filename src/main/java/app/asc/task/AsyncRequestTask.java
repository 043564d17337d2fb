/*
 * Base for tasks that send one XML request through an XmlRequestTask and receive its typed result
 * as that task's ResultListener. start and cancel detach any earlier request, and reportFailure
 * and reportSuccess detach the finished request before forwarding the outcome to the TaskBase
 * listener, which may be absent.
 */
package app.asc.task;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;
import com.obdetor.filesecure.model.api.response.Response;

import app.async.XmlRequestTask;
import app.filemodel.FileError;
import cz.msebera.android.httpclient.Header;

public abstract class AsyncRequestTask<IN extends PojoXmlConvertable, OUT extends Response> extends TaskBase implements XmlRequestTask.ResultListener<OUT> {
	protected XmlRequestTask<IN, OUT> requestTask;

	protected AsyncRequestTask() { }

	@Override
	public void cancel() {
		if (requestTask != null) requestTask.cancel(true);
		clearTask();
	}

	@Override
	public void start() {
		clearTask();
	}

	/**
	 * The listener is unhooked before the reference is dropped, so an old request no longer holds
	 * this task as its listener.
	 */
	protected void clearTask() {
		if (requestTask != null) {
			requestTask.setListener(null);
			requestTask = null;
		}
	}

	public void reportFailure(OUT response, FileError error) {
		clearTask();
		if (listener != null) {
			listener.onFailure(this, error);
		}
	}

	public void reportSuccess(Header[] headers, OUT response) {
		clearTask();
		if (listener != null) {
			listener.onSuccess(this, response);
		}
	}
}

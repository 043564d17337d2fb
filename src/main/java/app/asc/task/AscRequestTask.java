package app.asc.task;

import com.obdetor.filesecure.asc.AscInitHandler;
import com.obdetor.filesecure.model.api.request.ASCRequest;
import com.obdetor.filesecure.model.api.response.ASCResponse;

import app.async.XmlRequestTask;
import app.files.RequestUrlHelper;
import app.filemodel.FileError;
import app.filemodel.ProtectedDocument;
import fragment.SessionCache;
import errors.AppException;
import cz.msebera.android.httpclient.Header;

/**
 * AscRequestTask sends an {@link com.obdetor.filesecure.model.api.request.ASCRequest} to the handler url built from the
 * server URL of the resolved account, and receives the answer as an {@link com.obdetor.filesecure.model.api.response.ASCResponse}.
 * If no session key is available yet, the ASC handler is started first and the request is sent once the key is ready.
 */

public abstract class AscRequestTask extends AsyncRequestTask<ASCRequest, ASCResponse> implements AscInitHandler.InitListener {
	/**
	 * May be null. resolveAccountId then falls back to the context's server file id.
	 */
	private String accountId;

	protected AscRequestTask(String accountId) {
		this.accountId = accountId;
	}

	protected AscRequestTask() { }

	/**
	 * Called by the ASC handler once a session key exists after start() deferred the request. It
	 * runs the same steps as start() does when a key is already present.
	 */
	@Override
	public void onSessionKeyReady() {
		super.start();
		try {
			doRequest();
		} catch (AppException se) {
			se.printStackTrace();
			listener.onFailure(this, se.getError());
		}
	}

	@Override
	public void onSessionError(FileError error) {
		listener.onFailure(this, error);
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	@Override
	public void start() {
		// Without a session key, this task registers as the handler's listener and nothing is sent
		// yet. The request goes out in onSessionKeyReady, or onSessionError reports the failure.
		// Without a cached session, the failure is reported at once.
		ProtectedDocument session = SessionCache.getInstance().getFileByName(resolveAccountId());
		if (session == null) {
			super.reportFailure(null, new FileError(FileError.ErrorCode.SESSION_EXP_ERR));
			return;
		}
		AscInitHandler ascHandler = session.getAscHandler();
		if (!ascHandler.hasSessionKey()) {
			ascHandler.setASCInitListener(this);
			ascHandler.setObdetorItemProvider(dataSource);
			ascHandler.start();
		}
		else {
			// super.start() drops any previous request task before doRequest creates a new one.
			super.start();
			try {
				doRequest();
			} catch (AppException se) {
				se.printStackTrace();
				listener.onFailure(this, se.getError());
			}
		}
	}

	protected void sendRequest(ASCRequest request, ASCResponse response) {
		String url = RequestUrlHelper.buildHandlerUrl(SessionCache.getInstance().getFileByName(resolveAccountId()).getServerUrl());
		ProtectedDocument file = SessionCache.getInstance().getFileByName(resolveAccountId());
		// The handler url is built from the same cached document. The mime type is null only when
		// that lookup returns null.
		String sessionId = file != null ? file.getSessionId() : null;
		requestTask = new XmlRequestTask<>(url, response, sessionId);
		requestTask.setListener(this);
		requestTask.setContext(dataSource);
		requestTask.execute(request);
	}

	/**
	 * An explicit account id wins over the context. Returns null when there is neither.
	 */
	protected String resolveAccountId() {
		if(this.accountId != null) {
			return this.accountId;
		} else if(getContext() != null) {
			return getContext().getServerFileId();
		}
		return null;
	}

	protected abstract void doRequest() throws AppException;

	@Override
	public void onRequestFailed(ASCResponse response, FileError error) {
		super.reportFailure(response, error);
	}

	@Override
	public void onRequestSucceeded(Header[] headers, ASCResponse response) {
		super.reportSuccess(headers, response);
	}
}

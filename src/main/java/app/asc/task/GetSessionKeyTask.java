/*
 * Fetches the session key for a protected document and loads it with the server key from the same
 * reply. The document comes from the constructor or, failing that, from the context item via
 * SessionCache; the request goes to the handler URL for its server with its session id. A reply
 * succeeds only if both keys are present and the session key loads; anything else is reported as a
 * failure. It extends AsyncRequestTask directly, so it never waits for a session key as
 * AscRequestTask subclasses do.
 */
package app.asc.task;

import com.obdetor.filesecure.asc.AscServerKey;
import com.obdetor.filesecure.asc.SessionKey;
import com.obdetor.filesecure.model.api.request.GetSessionKeyRequest;
import com.obdetor.filesecure.model.api.response.GetSessionKeyResponse;

import app.async.XmlRequestTask;
import app.filemodel.FileError;
import app.filemodel.ItemBase;
import app.filemodel.ProtectedDocument;
import app.files.RequestUrlHelper;
import fragment.SessionCache;
import errors.AppException;
import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

/**
 * GetSessionKeyTask augments the core {@link AsyncRequestTask} class in order to provide functionality for
 * resolving the file associated with this request, substituting its server URL into the appropriate
 * request URL, and for loading the session key from the response with the server key once the response structure has
 * been unmarshalled.
 */

public class GetSessionKeyTask extends AsyncRequestTask<GetSessionKeyRequest, GetSessionKeyResponse> {
	/**
	 * May be null, in which case resolveAccount falls back to the context item on each call.
	 */
	private ProtectedDocument document;

	public GetSessionKeyTask(ProtectedDocument accountItem) {
		this.document = accountItem;
	}

	private ProtectedDocument resolveAccount() {
		if(this.document != null) {
			return this.document;
		} else {
			ItemBase base = getContext();
			// The server file id is tried first, as a cache name; only without one is the title
			// used, as a cache key. With neither, or with no context, null is returned.
			if (base != null && base.getServerFileId() != null) {
				return SessionCache.getInstance().getFileByName(base.getServerFileId());
			} else if (base != null && base.getTitle() != null) {
				return SessionCache.getInstance().getFileByKey(base.getTitle());
			}
		}
		return null;
	}

	private void sendSessionKeyRequest() {
		ProtectedDocument fileItem = resolveAccount();
		if (fileItem == null) {
			// A missing document is reported as an expired session, and nothing is sent.
			super.reportFailure(null, new FileError(FileError.ErrorCode.SESSION_EXP_ERR));
			return;
		}
		String url = RequestUrlHelper.buildHandlerUrl(fileItem.getServerUrl());
		GetSessionKeyRequest request = new GetSessionKeyRequest();
		GetSessionKeyResponse response = new GetSessionKeyResponse(true);
		String sessionId = fileItem.getSessionId();
		requestTask = new XmlRequestTask<>(url, response, sessionId);
		requestTask.setListener(this);
		requestTask.setContext(dataSource);
		requestTask.execute(request);
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	@Override
	public TaskType getType() {
		return TaskType.GET_SESSION_KEY;
	}

	@Override
	public void start() {
		super.start();
		sendSessionKeyRequest();
	}

	@Override
	public void onRequestFailed(GetSessionKeyResponse response, FileError error) {
		super.reportFailure(response, error);
	}

	@Override
	public void onRequestSucceeded(Header[] headers, GetSessionKeyResponse response) {
		SessionKey sessionKey = response.getSessionKey();
		AscServerKey serverKey = response.getServerKey();
		FileError error = null;
		if (sessionKey != null && serverKey != null) {
			Map<String, Object> environment = new HashMap<>();
			// The server key reaches SessionKey.load through the FS_SERVER_KEY entry of the
			// environment map.
			environment.put("FS_SERVER_KEY", serverKey);
			try {
				sessionKey.load(environment);
				// The early return keeps the shared failure report below from running after
				// success.
				super.reportSuccess(headers, response);
				return;
			} catch (AppException e1) {
				error = e1.getError();
			}
		} else {
			error = new FileError(FileError.ErrorCode.ASC_ERR);
		}
		super.reportFailure(response, error);
	}
}

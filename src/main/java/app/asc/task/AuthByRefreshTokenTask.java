/*
 * Renews an account's session by sending its stored refresh token, encrypted with a new request
 * key, in an ASC auth request. doRequest builds and sends the request once the base class has a
 * session key. The reply's token is decrypted with the same key, and the cached document's
 * read-only flag and expiry date are updated before success is reported. A decryption error
 * becomes a failure instead.
 */
package app.asc.task;

import com.obdetor.filesecure.asc.AscRequestKey;
import com.obdetor.filesecure.model.api.request.AuthByRTRequestDetails;
import com.obdetor.filesecure.model.api.request.AuthByRefreshTokenRequest;
import com.obdetor.filesecure.model.api.response.ASCResponse;
import com.obdetor.filesecure.model.api.response.AuthByRefreshTokenResponse;

import app.filemodel.FileError;
import app.filemodel.ProtectedDocument;
import auth.AuthManager;
import auth.RefreshToken;
import fragment.SessionCache;
import errors.AppException;
import cz.msebera.android.httpclient.Header;

import java.util.Date;

public class AuthByRefreshTokenTask extends AscRequestTask {
	/**
	 * Created for each request in startAuth and kept so the reply can be decrypted with the same
	 * key; it is set before the request is sent, so it exists when onRequestSucceeded runs.
	 */
	AscRequestKey requestKey;

	public AuthByRefreshTokenTask(String accountId) {
		super(accountId);
	}

	private void startAuth() throws AppException {
		AuthByRefreshTokenRequest request = new AuthByRefreshTokenRequest();
		String accountId = resolveAccountId();
		// The document is looked up in SessionCache by account id; start in AscRequestTask has
		// already reported a session error when it is missing.
		requestKey = SessionCache.getInstance().getFileByName(accountId).getAscHandler().createRequestKey();
		RefreshToken refreshToken = AuthManager.getInstance().getTokenFor(accountId);
		refreshToken.encryptToken(requestKey);

		AuthByRTRequestDetails details = new AuthByRTRequestDetails(accountId);
		details.setRequestKey(requestKey);
		details.setRefreshToken(refreshToken);
		request.setRequestDetails(details);
		sendRequest(request, new AuthByRefreshTokenResponse(true));
	}

	@Override
	public TaskType getType() {
		return TaskType.AUTH_BY_RT;
	}

	@Override
	public void onRequestFailed(ASCResponse response, FileError error) {
		super.onRequestFailed(response, error);
	}

	@Override
	public void onRequestSucceeded(Header[] headers, ASCResponse response) {
		AuthByRefreshTokenResponse authResponse = (AuthByRefreshTokenResponse) response;
		RefreshToken refreshToken = authResponse.getRefreshToken();
		try {
			refreshToken.decryptToken(requestKey);
			ProtectedDocument fileItem = SessionCache.getInstance().getFileByName(resolveAccountId());
			// A reply without a login context leaves the document writable; any login context
			// makes it read-only.
			if(authResponse.getLoginContext() == null) {
				fileItem.setReadOnly(false);
			} else {
				fileItem.setReadOnly(true);
			}
			fileItem.setExpiryDate(new Date());
			super.onRequestSucceeded(headers, response);
		} catch (AppException e) {
			super.onRequestFailed(response, e.getError());
		}
	}

	@Override
	protected void doRequest() throws AppException {
		startAuth();
	}
}

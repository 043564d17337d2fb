/*
 * Asks the ASC handler endpoint to expire an account's refresh token. Like AuthByRefreshTokenTask,
 * it creates a request key from the account's ASC handler, encrypts the stored token with it and
 * sends both in the request details. The reply is passed straight to the base class, with no
 * decryption step.
 */
package app.asc.task;

import com.obdetor.filesecure.asc.AscRequestKey;
import com.obdetor.filesecure.model.api.request.ExpireRTRequestDetails;
import com.obdetor.filesecure.model.api.request.ExpireRefreshTokenRequest;
import com.obdetor.filesecure.model.api.response.ASCResponse;
import com.obdetor.filesecure.model.api.response.ExpireRefreshTokenResponse;

import app.filemodel.FileError;
import auth.AuthManager;
import auth.RefreshToken;
import fragment.SessionCache;
import errors.AppException;
import cz.msebera.android.httpclient.Header;

public class ExpireRefreshTokenTask extends AscRequestTask {
	/**
	 * Only read while building the request; the reply is not decrypted with it.
	 */
	private AscRequestKey requestKey;

	public ExpireRefreshTokenTask(String accountId) {
		super(accountId);
	}

	private void startExpire() throws AppException {
		ExpireRefreshTokenRequest request = new ExpireRefreshTokenRequest();
		String accountId = resolveAccountId();
		// The document is looked up in SessionCache by account id; start in AscRequestTask has
		// already reported a session error when it is missing.
		requestKey = SessionCache.getInstance().getFileByName(accountId).getAscHandler().createRequestKey();
		RefreshToken refreshToken = AuthManager.getInstance().getTokenFor(accountId);
		refreshToken.encryptToken(requestKey);

		ExpireRTRequestDetails details = new ExpireRTRequestDetails(accountId);
		details.setRequestKey(requestKey);
		details.setRefreshToken(refreshToken);
		request.setRequestDetails(details);
		sendRequest(request, new ExpireRefreshTokenResponse(true));
	}

	@Override
	public TaskType getType() {
		return TaskType.EXPIRE_RT;
	}

	@Override
	public void onRequestFailed(ASCResponse response, FileError error) {
		super.onRequestFailed(response, error);
	}

	@Override
	public void onRequestSucceeded(Header[] headers, ASCResponse response) {
		super.onRequestSucceeded(headers, response);
	}

	@Override
	protected void doRequest() throws AppException {
		startExpire();
	}
}

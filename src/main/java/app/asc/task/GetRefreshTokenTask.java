/*
 * Obtains a refresh token from the ASC handler endpoint. The request carries only a newly created
 * request key. The reply's token is decrypted in place with that same key before success is
 * reported, and a decryption error is reported as a failure with the reply attached.
 */
package app.asc.task;

import com.obdetor.filesecure.asc.AscRequestKey;
import com.obdetor.filesecure.model.api.request.ASCRequestDetails;
import com.obdetor.filesecure.model.api.request.GetRTRequestDetails;
import com.obdetor.filesecure.model.api.request.GetRefreshTokenRequest;
import com.obdetor.filesecure.model.api.response.ASCResponse;
import com.obdetor.filesecure.model.api.response.GetRefreshTokenResponse;

import app.filemodel.FileError;
import auth.RefreshToken;
import fragment.SessionCache;
import errors.AppException;
import cz.msebera.android.httpclient.Header;

public class GetRefreshTokenTask extends AscRequestTask {
	/**
	 * Kept from doRequest until onRequestSucceeded, because the reply is decrypted with the key
	 * the request was sent with.
	 */
	AscRequestKey requestKey;

	public GetRefreshTokenTask(String accountId) {
		super(accountId);
	}

	private void startGetToken() throws AppException {
		GetRefreshTokenRequest request = new GetRefreshTokenRequest();
		requestKey = SessionCache.getInstance().getFileByName(resolveAccountId()).getAscHandler().createRequestKey();

		// Unlike the auth and expire requests, no account id or token goes into the details.
		ASCRequestDetails details = new GetRTRequestDetails();
		details.setRequestKey(requestKey);
		request.setRequestDetails(details);
		sendRequest(request, new GetRefreshTokenResponse(true));
	}

	@Override
	public TaskType getType() {
		return TaskType.GET_REFRESH_TOKEN;
	}

	@Override
	public void onRequestFailed(ASCResponse response, FileError error) {
		super.onRequestFailed(response, error);
	}

	@Override
	public void onRequestSucceeded(Header[] headers, ASCResponse response) {
		GetRefreshTokenResponse grtResponse = (GetRefreshTokenResponse) response;
		RefreshToken refreshToken = grtResponse.getRefreshToken();
		try {
			// Success goes out only if decryption does not throw.
			refreshToken.decryptToken(requestKey);
			super.onRequestSucceeded(headers, response);
		} catch (AppException e) {
			super.onRequestFailed(response, e.getError());
		}
	}

	@Override
	public void doRequest() throws AppException {
		startGetToken();
	}
}

/*
 * Asks the server gateway for the processing status of the current file with a form-encoded POST,
 * and turns the reply's status code into success or failure. startTask creates an ApiRequestTask
 * with this task as listener and executes a request built from the FileItem context: session
 * cookie, file id, file hash and the check-status request type. onSuccess routes negative codes
 * and missing statuses to onFailure, so callers see success only for a status code of zero or
 * above.
 */
package app.asc.task;

import com.obdetor.filesecure.model.api.request.RequestType;
import com.obdetor.filesecure.model.api.response.CheckStatusResponse;
import com.obdetor.filesecure.model.api.response.ProcessStatus;

import app.async.ApiRequestTask;
import app.filemodel.FileError;
import app.filemodel.FileItem;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The CheckStatus operation asks the server for the status of the current file.
 */

public class CheckStatusTask extends WebConnectTask<HttpPost, CheckStatusResponse> {

	/**
	 * Constructs a checkStatusRequest with appropriate arguments.
	 * @return constructed {@link HttpPost} to be set to entity in order to execute request
	 */
	private HttpPost buildCheckStatusRequest() {
		HttpPost request = null;
		try {
			FileItem item = (FileItem)getContext();
			request = new HttpPost(buildUrl(item));
			// The session is sent as a JSESSIONID cookie whose value is the file item's cached
			// value.
			request.setHeader("Cookie", "JSESSIONID=" + item.findCachedValue());

			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("fileId", item.getHeader().getFileId()));
			// The hash is the second element of the item's server info pair; DownloadTask writes
			// the download path into the first.
			params.add(new BasicNameValuePair("fileHash", item.getServerInfo().getSecond()));
			params.add(new BasicNameValuePair("psp_request_type", String.valueOf(RequestType.REQ_TYPE_CHECK_STATUS)));
			// Parameters are URL-encoded as UTF-8, so a file id with spaces or non-ASCII
			// characters is percent-encoded.
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return request;
	}


	@Override
	public void cancel() {
		super.cancel();
	}

	@Override
	public TaskType getType() {
		return TaskType.CHECK_STATUS;
	}

	@Override
	public void start() {
		super.start();
	}

	@Override
	protected void detachTask() {
		super.detachTask();
	}

	@Override
	protected String getUrlPath() {
		// Same gateway path as DownloadTask; the psp_request_type parameter tells the two
		// operations apart.
		return "/AndroidRequestGateway.do";
	}

	@Override
	protected void startTask() {
		connectTask = new ApiRequestTask<>(new CheckStatusResponse());
		connectTask.setListener(this);
		connectTask.setRequest(dataSource);
		connectTask.execute(buildCheckStatusRequest());
	}

	@Override
	public void onFailure(CheckStatusResponse response, FileError error) {
		super.onFailure(response, error);
	}

	@Override
	public void onSuccess(Header[] headers, CheckStatusResponse response) {
		// A negative code is a failure, and so is a reply without a status.
		ProcessStatus status = response.getProcessStatus();
		if (status != null) {
			if (status.getCode() < 0) {
				String desc = status.getDescription();
				// The description is preferred as the error text; a null or empty description
				// falls back to the status value, so code -3 with description "" becomes
				// FileError(-3, value).
				FileError error = (desc != null && desc.length() > 0) ? new FileError(status.getCode(), status.getDescription()) : new FileError(status.getCode(), status.getValue());
				onFailure(response, error);
			} else {
				super.onSuccess(headers, response);
			}
		} else {
			// A reply that parsed but carried no status counts as an API response error.
			onFailure(response, new FileError(FileError.ErrorCode.API_RESPONSE_ERR));
		}
	}
}

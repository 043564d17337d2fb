package app.asc.task;

import com.obdetor.filesecure.model.api.response.CheckStatusResponse;
import com.obdetor.filesecure.model.api.response.ProcessStatus;

import app.async.ApiRequestTask;
import app.filemodel.FileError;
import app.filemodel.FileItem;
import entity.FormEntity;
import headers.HttpHeader;
import requests.DownloadRequest;
import params.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The CheckStatus operation asks the server for the status of the current file.
 */

public class CheckStatusTask extends WebConnectTask<DownloadRequest, CheckStatusResponse> {

	/**
	 * Constructs a checkStatusRequest with appropriate arguments.
	 * @return constructed {@link DownloadRequest} to be set to entity in order to execute request
	 */
	private DownloadRequest buildCheckStatusRequest() {
		// Any exception while building is only printed and leaves request null. The caller then
		// gets null.
		DownloadRequest request = null;
		try {
			FileItem item = (FileItem)getContext();
			request = new DownloadRequest(buildUrl(item));
			// The server session from the item is sent as the JSESSIONID cookie.
			request.setHeader("Cookie", "JSESSIONID=" + item.getSessionId());

			List<NameValuePair> params = new ArrayList<>();
			params.add(new NameValuePair("fileId", item.getHeader().getFileId()));
			params.add(new NameValuePair("fileHash", item.getServerInfo().getFileHash()));
			// Request type 3 is used here. DownloadTask sends 4 to the same gateway path.
			params.add(new NameValuePair("psp_request_type", String.valueOf(3)));
			request.setEntity(new FormEntity(params, "UTF-8"));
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
		return "/AndroidRequestGateway.do";
	}

	@Override
	protected void startTask() {
		// A new connect task is made on each start, and the request is built only now.
		connectTask = new ApiRequestTask<>(new CheckStatusResponse());
		connectTask.setListener(this);
		connectTask.setRequest(dataSource);
		connectTask.execute(buildCheckStatusRequest());
	}

	@Override
	public void reportFailure(CheckStatusResponse response, FileError error) {
		super.reportFailure(response, error);
	}

	@Override
	public void reportSuccess(HttpHeader[] headers, CheckStatusResponse response) {
		// A negative code is a failure. With no status, neither success nor failure is reported.
		ProcessStatus status = response.getProcessStatus();
		if (status != null) {
			if (status.getCode() < 0) {
				String desc = status.getDescription();
				// The description is used when it is non-empty, otherwise the value. Example: code
				// -5 with description "" gives FileError(-5, value).
				FileError error = (desc != null && desc.length() > 0) ? new FileError(status.getCode(), status.getDescription()) : new FileError(status.getCode(), status.getValue());
				reportFailure(response, error);
			} else {
				super.reportSuccess(headers, response);
			}
		}
	}
}

package app.asc.task;

import com.obdetor.filesecure.model.api.response.DownloadResponse;

import app.filemodel.FileError;
import app.filemodel.FileItem;
import app.files.FileType;
import app.files.FileUtils;
import app.files.StringResources;
import entity.FormEntity;
import headers.HttpHeader;
import requests.DownloadRequest;
import params.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class DownloadTask extends WebConnectTask<DownloadRequest, DownloadResponse> {
	/**
	 * Sent as numberofPages, always together with startIndex 1.
	 */
	private int pageCount; // page count to download

	public DownloadTask(int pageCount) {
		this.pageCount = pageCount;
	}

	/**
	 * Constructs a downLoadRequest with appropriate arguments.
	 * @return constructed {@link DownloadRequest} to be set to entity in order to execute request
	 */
	private DownloadRequest buildDownloadRequest() {
		// Any exception while building is only printed and leaves request null. The caller then
		// gets null.
		DownloadRequest request = null;
		try {
			FileItem item = (FileItem)getContext();
			request = new DownloadRequest(buildUrl(item));
			request.setHeader("Cookie", "JSESSIONID=" + item.getSessionId());

			List<NameValuePair> params = new ArrayList<>();
			// Request type 4 is used here. CheckStatusTask sends 3 to the same path.
			params.add(new NameValuePair("psp_request_type", String.valueOf(4)));
			params.add(new NameValuePair("fileId", item.getHeader().getFileId()));
			params.add(new NameValuePair("fileHash", item.getServerInfo().getFileHash()));
			// The name comes from the item for this task type, gets the PDF type's extension in
			// place of its own, and is then sanitized. For example, a .docx name ends with the PDF
			// extension.
			String cleanName = StringResources.sanitize(FileUtils.replaceExtension(item.resolveFor(getType()), FileType.PDF.toString()));
			params.add(new NameValuePair("fileName", cleanName));
			params.add(new NameValuePair("numberofPages", String.valueOf(pageCount)));
			params.add(new NameValuePair("startIndex", "1"));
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
		return TaskType.DOWNLOAD;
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
		// Fully qualified because this class has the same simple name.
		connectTask = new app.async.DownloadTask();
		connectTask.setListener(this);
		connectTask.setRequest(dataSource);
		connectTask.execute(buildDownloadRequest());
	}

	@Override
	public void reportFailure(DownloadResponse response, FileError error) {
		super.reportFailure(response, error);
	}

	@Override
	public void reportSuccess(HttpHeader[] headers, DownloadResponse response) {
		// The path is stored only when the response has one. Success is reported either way.
		String downloadPath = response.getDownloadPath();
		if (downloadPath != null) {
			((FileItem)getContext()).getServerInfo().setDownloadPath(downloadPath);
		}
		super.reportSuccess(headers, response);
	}
}

/*
 * Downloads the current file from the server gateway as PDF pages through app.async.DownloadTask,
 * posting the file id, hash, a cleaned PDF file name and the page range. The range always starts
 * at page 1 and spans pageCount pages, fixed at construction. On success, the download path from
 * the reply, if present, is stored as the first element of the item's server info before the base
 * class reports success.
 */
package app.asc.task;

import com.obdetor.filesecure.model.api.request.RequestType;
import com.obdetor.filesecure.model.api.response.DownloadResponse;

import app.filemodel.FileError;
import app.filemodel.FileItem;
import app.files.FileType;
import app.files.FileUtils;
import app.files.StringResources;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class DownloadTask extends WebConnectTask<HttpPost, DownloadResponse> {
	/**
	 * Sent as numberofPages; with startIndex fixed at 1, a value of 5 requests pages 1 to 5.
	 */
	private int pageCount; // page count to download

	public DownloadTask(int pageCount) {
		this.pageCount = pageCount;
	}

	/**
	 * Constructs a downLoadRequest with appropriate arguments.
	 * @return constructed {@link HttpPost} to be set to entity in order to execute request
	 */
	private HttpPost buildDownloadRequest() {
		HttpPost request = null;
		try {
			FileItem item = (FileItem)getContext();
			request = new HttpPost(buildUrl(item));
			request.setHeader("Cookie", "JSESSIONID=" + item.findCachedValue());

			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("psp_request_type", String.valueOf(RequestType.REQ_TYPE_DOWNLOAD_FILE)));
			params.add(new BasicNameValuePair("fileId", item.getHeader().getFileId()));
			params.add(new BasicNameValuePair("fileHash", item.getServerInfo().getSecond()));
			// The name resolved for the DOWNLOAD task type gets its extension replaced by the
			// string form of FileType.PDF and is then sanitized before it is sent as fileName.
			String cleanName = StringResources.sanitize(FileUtils.replaceExtension(item.resolveFor(getType()), FileType.PDF.toString()));
			params.add(new BasicNameValuePair("fileName", cleanName));
			params.add(new BasicNameValuePair("numberofPages", String.valueOf(pageCount)));
			params.add(new BasicNameValuePair("startIndex", "1"));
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
		// The fully qualified name refers to the async download worker, not to this class of the
		// same simple name.
		connectTask = new app.async.DownloadTask();
		connectTask.setListener(this);
		connectTask.setRequest(dataSource);
		connectTask.execute(buildDownloadRequest());
	}

	@Override
	public void onFailure(DownloadResponse response, FileError error) {
		super.onFailure(response, error);
	}

	@Override
	public void onSuccess(Header[] headers, DownloadResponse response) {
		String downloadPath = response.getDownloadPath();
		// A reply without a path leaves the earlier server info value in place, and success is
		// still reported.
		if (downloadPath != null) {
			((FileItem)getContext()).getServerInfo().setFirst(downloadPath);
		}
		super.onSuccess(headers, response);
	}
}

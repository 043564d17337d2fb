/*
 * Requests the keys and watermark settings for opening the current file from the ASC handler. The
 * request is built from a new request key and the FileItem context. The reply's data encryption
 * keys are initialized with that key, and the first online key that has a decryption key is stored
 * as the file's IV. Watermark lines and config are then copied to the file, the account document's
 * expiry date is set to the current time, and success is reported.
 */
package app.asc.task;

import com.obdetor.filesecure.asc.AscRequestKey;
import com.obdetor.filesecure.model.api.request.OpenFileASCRequest;
import com.obdetor.filesecure.model.api.response.ASCResponse;
import com.obdetor.filesecure.model.api.response.DataEncKey;
import com.obdetor.filesecure.model.api.response.Keys;
import com.obdetor.filesecure.model.api.response.OpenFileASCResponse;

import app.filemodel.FileError;
import app.filemodel.FileItem;
import app.filemodel.ProtectedDocument;
import fragment.SessionCache;
import errors.AppException;
import cz.msebera.android.httpclient.Header;

import java.util.Date;

public class OpenFileTask extends AscRequestTask {
	/**
	 * Needed again in onRequestSucceeded to initialize the reply's data encryption keys.
	 */
	AscRequestKey requestKey;

	private void startOpenFile() throws AppException {
		requestKey = SessionCache.getInstance().getFileByName(resolveAccountId()).getAscHandler().createRequestKey();
		sendRequest(OpenFileASCRequest.getOpenFileRequest(requestKey, (FileItem)getContext()), new OpenFileASCResponse(true));
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	@Override
	public TaskType getType() {
		return TaskType.OPEN_FILE_REQ;
	}

	@Override
	public void onRequestFailed(ASCResponse response, FileError error) {
		super.onRequestFailed(response, error);
	}

	@Override
	public void onRequestSucceeded(Header[] headers, ASCResponse response) {
		FileItem currentFile = (FileItem)getContext();
		OpenFileASCResponse openFileResponse = (OpenFileASCResponse)response;
		Keys keys = openFileResponse.getEncryptionDetailsX().getKeys();
		try {
			keys.initDataEncKeys(requestKey);
			// Keys are scanned in order; offline keys and online ones without a decryption key are
			// skipped, and with no match the IV is left unchanged.
			for (DataEncKey dEncKey : keys.getDataEncKeys()) {
				if (dEncKey.getOnline()) {
					byte[] key = dEncKey.getDecKey();
					if (key != null) {
						currentFile.setIv(key);
						break;
					}
				}
			}
			currentFile.setTags(openFileResponse.getWatermarkConfig().getLines().getWatermarkLines());
			currentFile.setWatermark(openFileResponse.getWatermarkConfig());
			ProtectedDocument fileItem = SessionCache.getInstance().getFileByName(resolveAccountId());
			if(fileItem != null) {
				fileItem.setExpiryDate(new Date());
			}
			super.onRequestSucceeded(headers, response);

		} catch (AppException e) {
			// An AppException from key setup becomes a failure, and the watermark and expiry
			// updates that follow the throwing call do not happen.
			super.onRequestFailed(response, e.getError());
		}
	}

	@Override
	protected void doRequest() throws AppException {
		startOpenFile();
	}
}

/*
 * Streams an HTTP response body into a newly created local file and reports that file's token in a
 * DownloadResponse. ApiRequestTask drives the request and calls parseResponse with the entity. The
 * copy loop publishes percentage progress as chunks arrive. On failure the partial file is
 * deleted, error is set to a code chosen by exception type, and null is returned.
 */
package app.async;

import com.obdetor.filesecure.application.FileSecureApplication;
import com.obdetor.filesecure.model.api.response.DownloadResponse;

import fragment.SecureFile;

import app.filemodel.FileError;

import cz.msebera.android.httpclient.HttpEntity;

import cz.msebera.android.httpclient.client.methods.HttpPost;

import storage.AppInitializer;
import storage.FileFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadTask extends ApiRequestTask<HttpPost, DownloadResponse> {

	public DownloadTask() {
		super(null);
	}

	@Override
	protected DownloadResponse doInBackground(HttpPost... downloadRequests) {
		return super.doInBackground(downloadRequests);
	}

	@Override
	protected DownloadResponse parseResponse(HttpEntity ws) {

		SecureFile file = null;
		InputStream in = null;
		OutputStream out = null;

		try {
			long len = ws.getContentLength();
			in = ws.getContent();

			byte[] buf = new byte[4096];
			// Reading one byte first detects an empty body, which returns null before any file is
			// created.
			int b = in.read();

			if (b == -1) {
				return null;
			}

			String newFileToken = FileSecureApplication.createPdfFile();
			file = FileFactory.fileAt(newFileToken);
			// The file is created only where it does not exist yet.
			if (!file.exists()) {
				file.createNewFile();
			}

			out = AppInitializer.openSink(file).openStream();
			// The probe byte has already been consumed from the stream, so it is written before
			// the loop or the file would lose its first byte.
			out.write(b);

			float current = 1;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				// Progress is the share of the content length received so far, starting at 1; with
				// len 8193, one 4096-byte chunk adds about 49.99, so 50 is published.
				current += (n * 100f) / len;
				publishProgress((int) current);
			}

			out.flush();

			DownloadResponse response = new DownloadResponse();
			com.obdetor.filesecure.model.api.response.Status status = new com.obdetor.filesecure.model.api.response.Status();
			status.setCode(1);
			response.setStatus(status);
			response.setDownloadPath(newFileToken);

			return response;

		} catch (IOException e) {
			// The partly written file is deleted so a failed download leaves no half file behind
			// under the new token.
			if (file != null) {
				file.delete();
			}
			error = new FileError(FileError.ErrorCode.CONNECTION_ABORT, getPayload().getFormatName());
			e.printStackTrace();
		} catch (IllegalStateException e) {

			if (file != null) {
				file.delete();
			}

			error = new FileError(FileError.ErrorCode.INVALID_URL, getPayload().getFormatName());
			e.printStackTrace();
		} catch (Exception e) {

			if (file != null) {
				file.delete();
			}

			error = new FileError(FileError.ErrorCode.ERROR);
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failure closing the input still lets the
			// output close.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}

package app.asc.task;

import com.obdetor.filesecure.model.api.response.WebConnectApiResponse;

import app.async.ApiRequestTask;
import app.files.FileUtils;
import app.files.StringResources;
import app.filemodel.FileError;
import app.filemodel.FileItem;
import http.HttpHeader;
import httpentity.ContentType;
import httprequest.DownloadRequest;
import multipart.MultipartBuilder;
import multipart.MultipartMode;

import java.io.File;
import java.nio.charset.Charset;

public class UploadFileTask extends WebConnectTask<DownloadRequest, WebConnectApiResponse> {
    /**
     * Build the multipart request for uploading the file.
     * @return upload request with session cookie
     */
    private DownloadRequest buildUploadRequest() {
        DownloadRequest request = null;
        try {
            FileItem context = (FileItem) getContext();
            request = new DownloadRequest(buildUrl(context));
            StringBuilder sbCookie = new StringBuilder();
            // The session cookie is written by hand as JSESSIONID=<session id of the item>.
            sbCookie.append("JSESSIONID");
            sbCookie.append("=");
            sbCookie.append(context.getSessionId());
            request.addHeader("Cookie", sbCookie.toString());
            MultipartBuilder parts = MultipartBuilder.create();
            // Browser-compatible mode with a UTF-8 charset governs how part headers such as the
            // file name are written.
            parts.setMode(MultipartMode.BROWSER_COMPATIBLE);
            parts.setCharset(Charset.forName("UTF-8"));
            parts.addTextPart("fileId", context.getHeader().getFileId());
            parts.addTextPart("fileHash", context.getServerInfo().getHash());
            // The uploaded part is named after the item's original name, passed through
            // toFileName.
            String filename = StringResources.toFileName(context.getOriginalName());
            parts.addBinaryPart("uploadedFile", context.getUploadSource().getData(), ContentType.BINARY, filename);
            request.setEntity(parts.build());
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
        return TaskType.UPLOAD;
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
        // This is appended to the session's server URL by buildUrl.
        return "/AndroidUploadFile.do";
    }

    @Override
    protected void startTask() {
        /* initialize http request */
        connectTask = new ApiRequestTask<DownloadRequest, WebConnectApiResponse>(new WebConnectApiResponse());
        connectTask.setListener(this);
        connectTask.setRequest(context);
        connectTask.execute(buildUploadRequest());
    }

    @Override
    public void onFailure(WebConnectApiResponse result, final FileError error) {
        // The listener is notified before the temp folder is removed, so it can still read
        // temporary files during the callback.
        super.onFailure(result, error);
        File tmpFolder = new File(FileUtils.getTempDirectory());
        FileUtils.deleteRecursive(tmpFolder);
    }

    @Override
    public void onSuccess(final HttpHeader[] headers, WebConnectApiResponse result) {
        super.onSuccess(headers, result);
        // The temp directory is removed after both success and failure.
        File tmpFolder = new File(FileUtils.getTempDirectory());
        FileUtils.deleteRecursive(tmpFolder);
    }
}

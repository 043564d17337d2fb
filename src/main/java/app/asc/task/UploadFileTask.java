/*
 * Uploads the context file to its session's server as a multipart POST, on the base web-connect
 * flow. startTask builds the request and runs it through an ApiRequestTask bound to this task and
 * the data source. The base class then refreshes the session expiry on success and notifies the
 * listener, after which either outcome deletes the temp directory tree.
 */
package app.asc.task;

import com.obdetor.filesecure.model.api.response.WebConnectApiResponse;

import app.async.ApiRequestTask;
import app.files.FileUtils;
import app.files.StringResources;
import app.filemodel.FileError;
import app.filemodel.FileItem;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;

import java.io.File;
import java.nio.charset.Charset;

public class UploadFileTask extends WebConnectTask<HttpPost, WebConnectApiResponse> {
    /**
     * Build the multipart request for uploading the file.
     * @return upload request with session cookie
     */
    private HttpPost buildUploadRequest() {
        HttpPost request = null;
        try {
            FileItem context = (FileItem) getContext();
            // buildUrl takes the server URL of the session cached under the header's server id and
            // appends /AndroidUploadFile.do from getUrlPath.
            request = new HttpPost(buildUrl(context));
            StringBuilder sbCookie = new StringBuilder();
            sbCookie.append("JSESSIONID");
            sbCookie.append("=");
            // The value from findCachedValue is sent as the session cookie, giving a header of the
            // form JSESSIONID=value.
            sbCookie.append(context.findCachedValue());
            request.addHeader("Cookie", sbCookie.toString());
            MultipartEntityBuilder parts = MultipartEntityBuilder.create();
            parts.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            parts.setCharset(Charset.forName("UTF-8"));
            parts.addTextBody("fileId", context.getHeader().getFileId());
            // The hash is the second element of the item's server info.
            parts.addTextBody("fileHash", context.getServerInfo().getSecond());
            String filename = StringResources.toFileName(context.getName());
            // The file body comes from the upload source's absolute path as generic binary, under
            // the name StringResources.toFileName makes from the item's name.
            parts.addBinaryBody("uploadedFile", context.getUploadSource().getAbsoluteFile(), ContentType.DEFAULT_BINARY, filename);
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
        return "/AndroidUploadFile.do";
    }

    @Override
    protected void startTask() {
        /* initialize http request */
        connectTask = new ApiRequestTask<HttpPost, WebConnectApiResponse>(new WebConnectApiResponse());
        connectTask.setListener(this);
        connectTask.setRequest(dataSource);
        // The request is built right before execute, so it uses the context item as it is when the
        // task starts.
        connectTask.execute(buildUploadRequest());
    }

    @Override
    public void onFailure(WebConnectApiResponse result, final FileError error) {
        super.onFailure(result, error);
        // Cleanup runs after the base handler, so the listener is told of the failure before the
        // temp directory is deleted.
        File tmpFolder = new File(FileUtils.getTempDirectory());
        FileUtils.deleteRecursive(tmpFolder);
    }

    @Override
    public void onSuccess(final Header[] headers, WebConnectApiResponse result) {
        super.onSuccess(headers, result);
        File tmpFolder = new File(FileUtils.getTempDirectory());
        FileUtils.deleteRecursive(tmpFolder);
    }
}

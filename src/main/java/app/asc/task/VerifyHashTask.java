/*
 * Asks the server to verify the context file's hash through a form-encoded POST on the web-connect
 * flow. startTask builds the request and hands it to an ApiRequestTask bound to this task and the
 * data source. Success and failure go straight to WebConnectTask, which refreshes the session
 * expiry on success and notifies the listener.
 */
package app.asc.task;

import com.obdetor.filesecure.model.api.request.RequestType;
import com.obdetor.filesecure.model.api.response.VerifyHashResponse;

import app.async.ApiRequestTask;
import app.filemodel.FileError;
import app.filemodel.FileItem;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;

public class VerifyHashTask extends WebConnectTask<HttpPost, VerifyHashResponse> {
    /**
     * Build the form request that verifies the file hash.
     * @return request with session cookie
     */
    private HttpPost buildHashRequest() {
        HttpPost request = null;
        try {
            FileItem context = (FileItem) getContext();
            // The URL is the cached session's server URL followed by /AndroidRequestGateway.do.
            request = new HttpPost(buildUrl(context));
            StringBuilder sbCookie = new StringBuilder();
            sbCookie.append("JSESSIONID");
            sbCookie.append("=");
            // The session cookie is built the same way as for uploads, as JSESSIONID=value.
            sbCookie.append(context.findCachedValue());
            request.addHeader("Cookie", sbCookie.toString());
            ArrayList<NameValuePair> parts = new ArrayList<NameValuePair>();
            // The request type is sent as the decimal string of REQ_TYPE_VERIFY_HASH, beside the
            // file id and the hash taken from the second element of getServerInfo.
            parts.add(new BasicNameValuePair("psp_request_type", String.valueOf(RequestType.REQ_TYPE_VERIFY_HASH)));
            parts.add(new BasicNameValuePair("fileId", context.getHeader().getFileId()));
            parts.add(new BasicNameValuePair("fileHash", context.getServerInfo().getSecond()));
            // Fields are URL-encoded as UTF-8, so a value such as a b is sent as a+b.
            request.setEntity(new UrlEncodedFormEntity(parts, "UTF-8"));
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
        return TaskType.VERIFY_HASH;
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
        /* initialize http request */
        connectTask = new ApiRequestTask<HttpPost, VerifyHashResponse>(new VerifyHashResponse());
        connectTask.setListener(this);
        connectTask.setRequest(dataSource);
        connectTask.execute(buildHashRequest());
    }

    @Override
    public void onFailure(VerifyHashResponse result, final FileError error) {
        super.onFailure(result, error);
    }

    @Override
    public void onSuccess(final Header[] headers, VerifyHashResponse result) {
        // No extra handling: the base refreshes the expiry of the session cached under the
        // context's server file id.
        super.onSuccess(headers, result);
    }
}

/*
 * Runs one HTTP request off the main thread and turns the XML reply into a typed response object,
 * then reports success or a FileError to a callback on the main thread. doInBackground executes
 * the request and checks the status with checkHttpStatus. On a 200 it stores the headers and hands
 * the body to parseResponse, which deserializes it into the class of the template given to the
 * constructor. Failures are stored in the shared error field rather than thrown, and onPostExecute
 * reads that field together with the output to choose between onSuccess and onFailure. setListener
 * and setRequest are meant to be called before execute, since the error paths read the request's
 * item for its format name.
 */
package app.async;

import android.os.AsyncTask;

import com.obdetor.filesecure.application.FileSecureApplication;
import com.obdetor.filesecure.model.api.response.WebConnectApiResponse;

import app.filemodel.FileError;
import app.filemodel.FileError.ErrorCode;
import app.filemodel.ItemBase;

import context.AppContext;

import fragment.SecureHttpClientFactory;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import mapper.XmlMapper;
import mapper.XmlException;
import mapper.XmlSerializerFactory;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;

public class ApiRequestTask<IN,OUT extends WebConnectApiResponse> extends AsyncTask<IN, Integer, OUT>{

    /**
     * Supplies the item whose format name is attached to network and HTTP errors; read only
     * through getPayload.
     */
    protected AppContext request;
    /**
     * Set by the background steps when they fail and read in onPostExecute, which may replace it
     * with an error built from the response status.
     */
    protected FileError error;
    protected ApiCallback<OUT> listener;
    private XmlMapper xmlParser = XmlSerializerFactory.create();

    /**
     * Filled only when the status is 200, so onSuccess receives the headers of that response and
     * stays null otherwise.
     */
    private Header[] headers;

    /**
     * Not filled itself: its runtime class is the target type for deserialization, and it
     * registers aliases on the mapper first.
     */
    private OUT responseTemplate;


    public ApiRequestTask(OUT tmpl){
        this.responseTemplate = tmpl;
    }


    @Override
    protected OUT doInBackground(IN... params) {
        OUT output = null;

        // When isSupported returns false no request is made, the output stays null and the task
        // reports NO_INTERNET_ERR.
        if(FileSecureApplication.isSupported()){
            try {

                SecureHttpClientFactory httpClientFactory = new SecureHttpClientFactory();

                // Only params[0] is used, and it must be an HttpUriRequest; any other type fails the
                // cast and ends with the generic ERROR code.
                HttpResponse response = httpClientFactory.execute((HttpUriRequest) params[0]);
                int statusCode = response.getStatusLine().getStatusCode();

                if(!checkHttpStatus(statusCode)){
                    // A non-200 status leaves the output null; checkHttpStatus has already
                    // recorded the error, so onPostExecute reports it through onFailure.
                    return null;
                }else{
                    headers = response.getAllHeaders();

                    output = parseResponse(response.getEntity());
                }

            } catch (UnknownHostException e) {
                // UnknownHostException and SSLException extend IOException, so their catch blocks
                // must come before the IOException one, or every network failure would become
                // CONNECTION_ABORT.
                error = new FileError(FileError.ErrorCode.SERVER_UNREACHABLE, getPayload().getFormatName());
                e.printStackTrace();
            } catch (SSLException e) {
                error = new FileError(FileError.ErrorCode.SSL_UNVERIFIED, getPayload().getFormatName());
                e.printStackTrace();
            } catch (IOException e) {
                error = new FileError(FileError.ErrorCode.CONNECTION_ABORT, getPayload().getFormatName());
                e.printStackTrace();
            }catch (Exception e) {
                error = new FileError(FileError.ErrorCode.ERROR);
                e.printStackTrace();
            }
        }else{
            error = new FileError(FileError.ErrorCode.NO_INTERNET_ERR);
        }

        return output;
    }

    protected OUT parseResponse(HttpEntity source){
        OUT output = null;
        InputStream in = null;
        String result = null;

        ByteArrayOutputStream bos = null;

        try
        {
            in = source.getContent();

            // Reads the entity in 1 KB chunks until read returns -1, then decodes the whole body
            // at once with the platform default charset.
            byte[] buf = new byte[1024];
            int rc;
            bos = new ByteArrayOutputStream();

            while ((rc = in.read(buf)) != -1) {
                bos.write(buf, 0, rc);
            }

            bos.flush();
            byte[] data = bos.toByteArray();
            result = new String(data);

            // Checked after the body is read and before parsing, so a task cancelled during the
            // download skips deserialization.
            if(isCancelled()){
                return null;

            }

            responseTemplate.registerAliases(xmlParser);
            // The unchecked cast holds because the mapper is asked for exactly the template's
            // runtime class.
            output = (OUT)xmlParser.deserialize(result, responseTemplate.getClass());

        } catch (XmlException e) {
            error = new FileError(FileError.ErrorCode.XML_PARSE);
            e.printStackTrace();
        } catch(IOException e){
            error = new FileError(FileError.ErrorCode.CONNECTION_ABORT, getPayload().getFormatName());
            e.printStackTrace();
        }catch (IllegalStateException e) {
            error = new FileError(FileError.ErrorCode.INVALID_URL, getPayload().getFormatName());
            e.printStackTrace();
        }catch (Exception e) {
            error = new FileError(FileError.ErrorCode.ERROR);
            e.printStackTrace();
        }finally {
            // Both streams are closed in finally, so an early return on cancel or a parse failure
            // still releases the entity content.
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(bos != null){
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return output;
    }

    protected ItemBase getPayload(){
        if(request != null){
            return request.getItem();
        }else{
            return null;
        }
    }

    /**
     * Returns true only for 200; any other code records an error, e.g. 404 gives HTTP_404, 503
     * gives HTTP_5XX, 0 gives NO_INTERNET_ERR, and 301 or 204 fall through to HTTP_ERR.
     */
    protected boolean checkHttpStatus(int statusCode){
        if (statusCode != HttpURLConnection.HTTP_OK) {
            ErrorCode code = null;

            if(statusCode == HttpURLConnection.HTTP_NOT_FOUND){
                code = ErrorCode.HTTP_404;
            }else if(statusCode >= 500 && statusCode <= 599){
                code = ErrorCode.HTTP_5XX;
            }else if(statusCode == 0){
                code = ErrorCode.NO_INTERNET_ERR;
            }else{
                code = ErrorCode.HTTP_ERR;
            }

            error = new FileError(code, getPayload().getFormatName());
            return false;
        }else{
            return true;
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute once the task is cancelled, and leaving it
     * empty means the listener hears nothing about a cancelled request.
     */
    @Override
    protected void onCancelled(OUT orgModResponse) {
    }


    @Override
    protected void onPostExecute(OUT output) {
        super.onPostExecute(output);
        if(listener != null){
            // A response counts as success only when it parsed and its own isError is false; a
            // parsed error reply goes to onFailure with the output still attached.
            if(output != null && !output.isError()) {
                listener.onSuccess(headers, output);
            } else {

                FileError error;
                if(output != null && output.isError()){
                    com.obdetor.filesecure.model.api.response.Status status = output.getStatus();
                    // Prefers a non-empty display message and otherwise uses the error message,
                    // e.g. display "" and error "Bad token" gives "Bad token".
                    String message = status.getDisplayMessage() != null && status.getDisplayMessage().length() > 0 ? status.getDisplayMessage() : status.getErrorMessage();

                    int errCode = output.getStatus().getCode();
                    // The numeric code from the response status replaces any error recorded in the
                    // background.
                    error = new FileError(errCode, message);

                    this.error = error;
                } else{
                    // Keeps any error recorded in the background and otherwise falls back to
                    // API_RESPONSE_ERR, so onFailure always gets a non-null error.
                    if(this.error == null){
                        this.error = new FileError(FileError.ErrorCode.API_RESPONSE_ERR);
                    }
                }

                listener.onFailure(output, this.error);
            }
        }
    }

    /**
     * Without a listener the task still runs, but its result and any error are dropped.
     */
    public void setListener(ApiCallback<OUT> callback){
        listener = callback;
    }


    public void setRequest(AppContext request) {
        this.request = request;
    }


    public interface ApiCallback<Res>{
        void onSuccess(Header[] headers, Res response);
        void onFailure(Res response, FileError err);
    }
}

/*
 * Sends one request object as UTF-16LE XML in an HTTP POST and turns the UTF-16LE XML reply into
 * the response type, reporting the outcome to a ResultListener on the UI thread. doInBackground
 * serializes params[0], posts it with an optional session cookie, checks the status through
 * checkStatus and deserializes the body using aliases registered by the response instance passed
 * to the constructor. Failures of transport, status or parsing are stored in the error field.
 * onPostExecute also treats a parsed reply whose isError() is true as a failure and builds its
 * FileError from the reply's RequestStatus.
 */
package app.async;

import android.os.AsyncTask;

import app.filemodel.FileError;
import app.filemodel.FileError.ErrorCode;
import app.filemodel.ItemBase;

import com.obdetor.filesecure.application.FileSecureApplication;
import com.obdetor.filesecure.model.api.PojoXmlConvertable;
import com.obdetor.filesecure.model.api.RequestStatus;
import com.obdetor.filesecure.model.api.response.Response;

import context.AppContext;

import fragment.SecureHttpClientFactory;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;

import cz.msebera.android.httpclient.client.HttpClient;

import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import cz.msebera.android.httpclient.client.methods.HttpPost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.Locale;

import javax.net.ssl.SSLException;

import mapper.XmlMapper;
import mapper.XmlException;
import mapper.XmlSerializerFactory;

public class XmlRequestTask<IN extends PojoXmlConvertable, OUT extends Response>
		extends AsyncTask<IN, Integer, OUT> {

	public interface ResultListener<Res> {
		public void onRequestFailed(Res response, FileError error);

		public void onRequestSucceeded(Header[] headers, Res response);
	}

	/**
	 * The request and the reply share this mapper: each registers its aliases on it before it is
	 * used.
	 */
	private XmlMapper serializer = XmlSerializerFactory.create();

	private Header[] headers;
	private OUT response;
	private String url;

	private ResultListener<OUT> listener;

	private String sessionId;

	/**
	 * The context
	 */
	protected AppContext context;

	/**
	 * The error
	 */
	protected FileError error;

	/**
	 * The out instance supplies the class and aliases used to parse the reply. Set the context
	 * before executing, because error paths read getConfig().getFormatName().
	 */
	public XmlRequestTask(String url, OUT out, String sessionId) {
		serializer.configure(true);
		this.response = out;
		this.url = url;
		this.sessionId = sessionId;
	}

	/**
	 * Maps a non-200 status to a FileError stored in error and returns false: 404 gives HTTP_404,
	 * 503 falls in 500 to 599 and gives HTTP_5XX, 0 gives NO_INTERNET_ERR, and 302 gives HTTP_ERR.
	 * Only 200 returns true.
	 */
	private boolean checkStatus(int res) 
	{
		boolean status = false;
		if (res != HttpURLConnection.HTTP_OK) {
			ErrorCode errCode;
			switch (res) {
				case HttpURLConnection.HTTP_NOT_FOUND :
					errCode = ErrorCode.HTTP_404;
					break;
				default :
					if (res >= HttpURLConnection.HTTP_INTERNAL_ERROR
							&& res <= 599) {
						errCode = ErrorCode.HTTP_5XX;
					} else if (res == 0){
						errCode = ErrorCode.NO_INTERNET_ERR;
					} else {
						errCode = ErrorCode.HTTP_ERR;
					}
					break;
			}
			error = new FileError(errCode,getConfig().getFormatName());
			status = false;
		} else {
			status = true;
		}
		return status;
	}

	@Override
	protected OUT doInBackground(IN... params) 
	{
		OUT result = null;
		if(FileSecureApplication.isSupported())
		{
			int res = 0;
			InputStream is = null;
			ByteArrayOutputStream baos = null;
			byte buffer[] = null;
			try {
				// Stop if Cancelled
				if (isCancelled()) {
					return null;
				}

				// Only the first parameter is sent; any further ones are ignored.
				IN input = params[0];
				input.registerAliases(serializer);
				String reqXML = serializer.toXml(input);

				HttpClient client = new SecureHttpClientFactory();
				HttpPost req = new HttpPost(this.url);
				req.setHeader("Content-Type", "text/xml");
				if (sessionId != null) {
					req.setHeader("Cookie", "JSESSIONID=" + sessionId);
				}
				// The default locale is sent with its underscore replaced, so en_US becomes en-US.
				req.setHeader("Accept-Language",
						Locale.getDefault().toString().replace("_", "-"));
				byte[] bodyBytes = reqXML.getBytes("UTF-16LE");
				req.setEntity(new ByteArrayEntity(bodyBytes));
				// Cancellation is checked before and after the blocking execute call, so a
				// cancelled task returns null without parsing.
				if (isCancelled()) {
					return null;
				}
				HttpResponse httpRes = client.execute(req);
				if (isCancelled()) {
					return null;
				}
				res = httpRes.getStatusLine().getStatusCode();
				
				if (checkStatus(res)) 
				{
					this.headers  = httpRes.getAllHeaders();
					is = httpRes.getEntity().getContent();
					if (res == HttpURLConnection.HTTP_OK) 
					{
						buffer = new byte[1024];
						baos = new ByteArrayOutputStream();
						int bytesRead = 0;
						String resXML = null;
						while ((bytesRead = is.read(buffer)) != -1) {
							baos.write(buffer, 0, bytesRead);
						}
						baos.flush();
						byte[] resultBuffer = baos.toByteArray();
						// The reply is decoded as UTF-16LE, the same encoding used for the request
						// body.
						resXML = new String(resultBuffer, "UTF-16LE");

						// No exceptions, and not cancelled, try reading model.
						if (!isCancelled()) {
							response.registerAliases(serializer);
							result = (OUT) serializer.deserialize(resXML, response.getClass());
						}
					}
				} else {
					return null;
				}

			}catch (UnknownHostException e)
			{
				error = new FileError(ErrorCode.SERVER_UNREACHABLE,getConfig().getFormatName());
			} 
			catch (XmlException e) 
			{
				// res is still 0 when the request itself failed to serialize, which gives
				// XML_PARSE; a 200 reply that cannot be parsed gives POLICY_SERVER_ERROR.
				if(res == HttpURLConnection.HTTP_OK)
				{
					error =  new FileError(ErrorCode.POLICY_SERVER_ERROR);
				}else
				{
					error =  new FileError(ErrorCode.XML_PARSE);
				}
				e.printStackTrace();
			}catch(SSLException ex)
			{
				error =  new FileError(ErrorCode.SSL_UNVERIFIED,getConfig().getFormatName());
				ex.printStackTrace();
			}catch(IOException e)
			{
				error =  new FileError(ErrorCode.CONNECTION_ABORT,getConfig().getFormatName());
				e.printStackTrace();
			} catch (IllegalStateException e)
			{
				error =  new FileError(ErrorCode.INVALID_URL,getConfig().getFormatName());
				e.printStackTrace();
			} catch (Exception e) 
			{
				error =  new FileError(ErrorCode.ERROR);
				e.printStackTrace();
			}finally 
			{
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else
		{
			// When the application's support check fails, no request is made and the task reports
			// NO_INTERNET_ERR with a null result.
			error = new FileError(ErrorCode.NO_INTERNET_ERR);
		}
		return result;
	}

	@Override
	protected void onCancelled() {
	}

	protected ItemBase getConfig()
	{
		return context != null?context.getItem():null;
	}

	@Override
	protected void onPostExecute(OUT result) {
		if (listener != null) {
			// A null result goes to onRequestFailed with the error set in doInBackground. A
			// non-null result that reports isError gets an error built here from its
			// RequestStatus, replacing any earlier one.
			if (result != null
					&& !result.isError()) {
				listener.onRequestSucceeded(this.headers,result);
			} else {
				if (result != null) {
					RequestStatus status = result.getRequestStatus();
					if (status != null) {
						int returnValue = (int) status.getReturnValue();
						
						// Any return value other than -242026 becomes the FileError code, paired
						// with the display message, or with the error message when the display
						// message is null or empty; -242026 maps to POLICY_SERVER_ERROR.
						if (returnValue != -242026) {
							String errorMessage = "";
							if (status.getDisplayMessage() != null
									&& status.getDisplayMessage().length() > 0) {
								errorMessage = status.getDisplayMessage();
							} else {
								errorMessage = status.getErrorMessage();
							}
							error = new FileError(
									Integer.parseInt(Long.toString(status
											.getReturnValue())), errorMessage);
						} else {
							error = new FileError(ErrorCode.POLICY_SERVER_ERROR);
						}
					}else
					{
						// A reply flagged as an error but lacking a RequestStatus gets
						// API_RESPONSE_ERR.
						error = new FileError(ErrorCode.API_RESPONSE_ERR);
					}
				}
				listener.onRequestFailed(result, error);
			}
		}
	}

	public void setListener(ResultListener<OUT> listener) 
	{
		this.listener = listener;
	}

	public void setContext(AppContext context)
	{
		this.context = context;
	}
}

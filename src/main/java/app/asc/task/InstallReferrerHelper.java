/*
 * Reads the install referrer once through the install referrer client and hands it to a registered
 * callback as a Uri. checkReferrer connects asynchronously; when setup finishes with OK, it reads
 * the referrer and the install-begin time. The referrer is passed on only if a listener is set and
 * the install began within the last day, and the connection is closed after each setup result.
 */
package app.asc.task;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

public class InstallReferrerHelper {
	public interface UriCallback {
		void onUri(Uri uri);
	}

	private UriCallback listener = null;

	public InstallReferrerHelper() { }

	public void clearListener() {
		listener = null;
	}

	public void setListener(UriCallback callback) {
		listener = callback;
	}

	public void checkReferrer(Context context) {
		InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
		referrerClient.startConnection(new InstallReferrerStateListener() {
			@Override
			public void onInstallReferrerSetupFinished(int responseCode) {
				if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
					try {
						ReferrerDetails response = referrerClient.getInstallReferrer();
						String referrerUri = response.getInstallReferrer();
						long referrerDate = response.getInstallBeginTimestampSeconds();
						// only referrers from the last day are passed on
						Instant ttl = Instant.now().minus(1, ChronoUnit.DAYS);
						long expired = ttl.getEpochSecond();
						if (listener != null && referrerDate >= expired) {
							listener.onUri(Uri.parse(referrerUri));
						}
					} catch (Exception e) {
						// Errors while reading the referrer are logged as warnings, and the
						// callback is not called.
						Log.w("InstallReferrerOp", e);
					}
				}
				// The referrer is read once, so the service connection is released here.
				referrerClient.endConnection();
			}

			@Override
			public void onInstallReferrerServiceDisconnected() {
			}
		});
	}
}

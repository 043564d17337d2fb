/*
 * Checks and requests READ_EXTERNAL_STORAGE, using the application context for the check and the
 * calling activity for the request.
 */
package k0;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obdetor.filesecure.application.FileSecureApplication;

/**
 * The storage read permission that OpenDocumentActivity asks for as it starts.
 */
public class PermissionHelper
{
	private static final int REQUEST_CODE = 1;

	public static boolean isGranted()
	{
		return ContextCompat.checkSelfPermission(FileSecureApplication.getAppContext(),
			Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/** The answer is not awaited: the caller goes on whether or not it is granted. */
	public static void request(Activity activity)
	{
		// The activity receives the answer in onRequestPermissionsResult under request code 1;
		// isGranted can be called again later to see the outcome.
		ActivityCompat.requestPermissions(activity,
			new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_CODE);
	}
}

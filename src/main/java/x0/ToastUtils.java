/*
 * Shows a message as a short-duration toast in the given context.
 */
package x0;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for OpenDocumentActivity.
 */
public class ToastUtils
{
	public static void show(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}

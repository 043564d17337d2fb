/*
 * Hooks for application creation, activity readiness and a readiness query.
 */
package fragment;

import android.app.Activity;
import android.app.Application;

public interface LifecycleCallbacks {

	public void onAppCreated(Application application);
	public void onActivityReady(Activity activity);
	public boolean isReady();
}

/*
 * Holds one process-wide LifecycleCallbacks instance, created lazily on first request. Its
 * readiness check returns a flag that starts true and is never changed in this class, and both
 * lifecycle hooks do nothing.
 */
package fragment;

import android.app.Activity;
import android.app.Application;

public class AppLifecycle implements LifecycleCallbacks  {

    private static volatile AppLifecycle instance;
    private boolean enabled = true;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check under the class lock stops two concurrent first callers from
     * each creating one.
     */
    public static AppLifecycle getInstance() {
        if (instance == null) {
            synchronized (AppLifecycle.class) {
                if (instance == null) {
                    instance = new AppLifecycle();
                }
            }
        }
        return instance;
    }

    private AppLifecycle() {
    }

    @Override
    public boolean isReady() {
        return enabled;
    }

    @Override
    public void onActivityReady(Activity activity) {
    }

    @Override
    public void onAppCreated(Application application) {
    }
}

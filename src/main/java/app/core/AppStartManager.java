package app.core;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import app.asc.task.InstallReferrerHelper;

import app.files.PreferenceStore;

/**
 *   This class is responsible for app start related activities:
 *   running the InstallReferrerHelper and tracking the first launch.
 */
public class AppStartManager implements InstallReferrerHelper.UriCallback {

    // Delegate instance for application Uri
    private UriCallback listener = null;

    // InstallReferrerHelper instance for app start
    private InstallReferrerHelper startService = null;

    private static AppStartManager instance;

    /**
     * AppStartManager Constructor
     */
    private AppStartManager() {
        // Empty Constructor
    }

    /**
     * AppStartManager Instance.
     * @return AppStartManager
     */
    public static AppStartManager getInstance() {
        if(instance == null)
            instance = new AppStartManager();
        return instance;
    }

    /**
     *  Interface for AppStartManager Uri.
     *  To be implemented by the caller who needs the Uri information.
     */
    public interface UriCallback {
        public void onUri(@Nullable Uri uri);
    }

    /**
     * Callback method to get the Uri
     * from InstallReferrerHelper and then delegate to UriCallback
     */
    @Override
    public void onUri(@Nullable Uri uri) {
        // A Uri delivered while no listener is set is dropped, not stored; call setListener before
        // start to receive it.
        if(listener != null) {
            listener.onUri(uri);
        }
    }

    /**
     * Clears the listener and the listener of the InstallReferrerHelper.
     */
    public void reset() {
        listener = null;
        if(startService != null) {
            // Detaches this manager from the helper so a late referrer result no longer reaches
            // onUri; startService itself is kept.
            startService.clearListener();
        }
    }

    /**
     * Start InstallReferrerHelper for Android Install Play Store.
     */
    public void start(Context context) {
        // Each call creates a fresh helper registered to this manager, replacing any earlier one.
        startService = new InstallReferrerHelper();
        startService.setListener(this);
        startService.checkReferrer(context);
    }

    /**
     * Check Weather its First Launch of App.
     * If User already started, then it should contains
     * APP_START_STATUS in PreferenceStore
     * @return true if first launch, or else @false
     */
    public boolean isFirstLaunch(Context context) {
        String appStarted = PreferenceStore.getPreference(context, "APP_START_SERVICE", "APP_START_STATUS");
        // A missing or empty value means first launch; any non-empty value counts as started, not
        // only the "true" written by markStarted.
        return (appStarted == null || appStarted.isEmpty());
    }

    /**
     * Set Listener on UriCallback
     */
    public void setListener(@Nullable UriCallback listener) {
        this.listener = listener;
    }

    /**
     * Stores APP_START_STATUS in PreferenceStore.
     */
    public void markStarted(Context context) {
        PreferenceStore.putPreference(context, "APP_START_SERVICE", "APP_START_STATUS", (Boolean.TRUE.toString()));
    }
}

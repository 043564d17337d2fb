package app.files;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferenceStore {

    /**
     * This method will return the stored preference for the passed key
     *
     * @param context          application context
     * @param preferenceKey    = the preference file key
     * @param preferenceValKey = the preference value key
     * @return the string value for the passed key
     */
    public static String getPreference(Context context, String preferenceKey, String preferenceValKey) {

        SharedPreferences prefs = getPreferences(context, preferenceKey);
        // Returns null when no value is stored under preferenceValKey.
        return prefs.getString(preferenceValKey, null);
    }

    /**
     * Method to get the sharedPreferences based on the key
     *
     * @param context       context to be used
     * @param preferenceKey the key
     * @return the preference associated with the key
     */
    private static SharedPreferences getPreferences(Context context, String preferenceKey) {
        // MODE_PRIVATE keeps the preference file readable only by this app.
        return context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
    }

    /**
     * Method to put Preference values and the value associated with it
     *
     * @param context          application context
     * @param preferenceKey    = the preference file key
     * @param preferenceValKey = the preference value key
     * @param val              value to add
     * @return true incase of success or false on failure
     */

    public static boolean putPreference(Context context, String preferenceKey, String preferenceValKey, String val) {
        SharedPreferences prefs = getPreferences(context, preferenceKey);
        Editor prefsEditor = prefs.edit();
        prefsEditor.putString(preferenceValKey, val);
        // commit() writes synchronously, so the result shows whether the value reached storage.
        return prefsEditor.commit();

    }

}

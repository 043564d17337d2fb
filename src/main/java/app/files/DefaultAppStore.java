/*
 * Remembers, for each file extension, which outside activity should open a file, and builds
 * ACTION_VIEW intents that target it. Each choice lives in the private "defaultApplication"
 * SharedPreferences as two strings, "<ext>_package" and "<ext>_class". setDefault writes both
 * entries and removeDefault deletes both. getDefaultApp and pruneDisabledDefaults check the stored
 * package with isPackageEnabled and drop the entries of packages that are not enabled.
 */
package app.files;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.filemodel.UriSchemeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultAppStore {

    /**
     * Targets the given component explicitly and starts it in a new task; only when the URI scheme
     * equals UriSchemeType.CONTENT's string form is read permission on the URI granted to the
     * viewer.
     */
    public static Intent createViewIntent(Context context, Uri uri, String mimeType, ComponentName applicationComponent) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.setPackage(applicationComponent.getPackageName());
        intent.setComponent(applicationComponent);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String scheme = uri.getScheme();
        if (scheme.equals(UriSchemeType.CONTENT.toString())) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    /**
     * Returns activities that match a default ACTION_VIEW for this URI and type, skipping those in
     * this app's own package, so the list can be empty.
     */
    public static ArrayList<ComponentName> queryViewerApps(Context context, Uri uri,
                                                           String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> ril =
                manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        ArrayList<ComponentName> availableComponents = new ArrayList<ComponentName>();
        for (ResolveInfo ri : ril) {
            final String packageName = ri.activityInfo.packageName;
            if (!packageName.equals(context.getPackageName())) {
                String className = ri.activityInfo.name;
                ComponentName componentName = new ComponentName(packageName, className);
                availableComponents.add(componentName);
            }
        }
        return availableComponents;
    }

    private static String classKey(String fileExt) {
        return fileExt + "_class";
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("defaultApplication", Context.MODE_PRIVATE);
    }

    /**
     * Returns null and clears both entries for the extension when the stored package is not
     * reported enabled; otherwise it pairs the stored package with the stored class name.
     */
    public static ComponentName getDefaultApp(Context context, String fileExt) {
        SharedPreferences preferences = getPreferences(context);
        String packageKey = packageKey(fileExt);
        ComponentName componentName = null;
        final String packageName = preferences.getString(packageKey, null);
        if (!isPackageEnabled(context, packageName)) {
            removeDefault(context, fileExt);
        } else {
            String className = preferences.getString(classKey(fileExt), null);
            componentName = new ComponentName(packageName, className);
        }
        return componentName;
    }

    private static String packageKey(String fileExt) {
        return fileExt + "_package";
    }

    /**
     * commit writes synchronously and returns whether the write succeeded, as do removeDefault and
     * setDefault.
     */
    public static boolean clearDefaults(Context context) {
        return getPreferences(context).edit()
                .clear()
                .commit();
    }

    public static boolean pruneDisabledDefaults(Context context) {
        Map<String, ?> defaults = getPreferences(context).getAll();
        Set<? extends Map.Entry<String, ?>> entrySet = defaults.entrySet();
        // Two entries per extension means half the count is the number of stored defaults; with 6
        // entries and one disabled package, remaining ends at 2 and the method returns true.
        int remaining = defaults.size() / 2;
        for (Map.Entry<String, ?> item : entrySet) {
            String key = item.getKey();
            if (key.endsWith("_package") && !isPackageEnabled(context, (String) item.getValue())) {
                // Removing "_package" from the key gives back the extension, so removeDefault
                // deletes both of its entries.
                removeDefault(context, key.replace("_package", ""));
                remaining--;
            }
        }
        return remaining > 0;
    }

    public static boolean removeDefault(Context context, String fileExt) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.remove(packageKey(fileExt));
        editor.remove(classKey(fileExt));
        return editor.commit();
    }

    public static boolean setDefault(Context context, String fileExt, ComponentName component) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(packageKey(fileExt), component.getPackageName());
        editor.putString(classKey(fileExt), component.getClassName());
        return editor.commit();
    }

    /**
     * Returns false when the package is not found (the exception is logged) or when its info
     * carries no application info.
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean isEnabled = false;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null && packageInfo.applicationInfo != null) {
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                isEnabled = applicationInfo.enabled;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isEnabled;
    }

}

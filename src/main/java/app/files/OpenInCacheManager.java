/*
 * Static helpers over one private SharedPreferences file. putEntry writes "count:time" under the
 * path, getEntry and getAllEntries parse it back, and removeExpiredEntries reads everything, picks
 * entries past a day and removes them in one commit. Values that do not parse are skipped, not
 * removed.
 */
package app.files;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdetor.filesecure.model.OpenInDocumentMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the local files handed to other apps (path -> OpenInDocumentMetadata: count and time
 * in epoch ms), in the shared preferences file "OpenInCache" as "count:time". Entries older
 * than EXPIRY_MS are dropped by removeExpiredEntries.
 */
public class OpenInCacheManager {

    private static final String PREFS_NAME = "OpenInCache";

    /** A day. */
    private static final long EXPIRY_MS = 24L * 60 * 60 * 1000;

    /**
     * MODE_PRIVATE keeps the file readable by this app only.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static OpenInDocumentMetadata parse(Object value) {
        if (!(value instanceof String)) {
            return null;
        }
        String text = (String) value;
        // Text "2:5000" gives count 2 and time 5000. With no ':' indexOf returns -1, substring
        // throws, and the entry reads as null, as does a value whose numbers fail to parse.
        int sep = text.indexOf(':');
        try {
            return new OpenInDocumentMetadata(Integer.parseInt(text.substring(0, sep)),
                    Long.parseLong(text.substring(sep + 1)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Stores the entry for the path (replacing one there). False for a null path. */
    public static boolean putEntry(Context context, String path, OpenInDocumentMetadata metadata) {
        if (path == null || metadata == null) {
            return false;
        }
        // commit writes synchronously and returns whether the write succeeded.
        return prefs(context).edit()
                .putString(path, metadata.getOpenInCount() + ":" + metadata.getOpenInTime())
                .commit();
    }

    /** The entry for the path, or null when there is none. */
    public static OpenInDocumentMetadata getEntry(Context context, String path) {
        if (path == null) {
            return null;
        }
        return parse(prefs(context).getString(path, null));
    }

    public static HashMap<String, OpenInDocumentMetadata> getAllEntries(Context context) {
        HashMap<String, OpenInDocumentMetadata> entries = new HashMap<String, OpenInDocumentMetadata>();
        // getAll may hold values of other types; parse drops them.
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            OpenInDocumentMetadata metadata = parse(entry.getValue());
            if (metadata != null) {
                entries.put(entry.getKey(), metadata);
            }
        }
        return entries;
    }

    public static boolean removeEntries(Context context, ArrayList<String> paths) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String path : paths) {
            if (path != null) {
                editor.remove(path);
            }
        }
        // All removals share one editor, so they land in a single commit whose result is returned.
        return editor.commit();
    }

    /** Drops the entries whose time is more than a day ago. */
    public static boolean removeExpiredEntries(Context context) {
        long now = System.currentTimeMillis();
        ArrayList<String> expired = new ArrayList<String>();
        for (Map.Entry<String, OpenInDocumentMetadata> entry : getAllEntries(context).entrySet()) {
            // The limit is 86,400,000 ms. An entry exactly that old stays, and one with a time in
            // the future gives a negative age and stays too.
            if (now - entry.getValue().getOpenInTime() > EXPIRY_MS) {
                expired.add(entry.getKey());
            }
        }
        // With nothing expired, no commit is made and the result is true.
        return expired.isEmpty() || removeEntries(context, expired);
    }

    public static void clearAll(Context context) {
        prefs(context).edit().clear().commit();
    }
}

/*
 * Static helpers for the app's storage location and for telling protected files apart by their
 * signature.
 */
package app.files;

import android.content.Context;

import java.io.File;

/**
 * Where the app stores its files, and whether an encrypted file is saved at a place.
 */
public class StorageUtil {

    /** The app's cache directory (files/AppCache). */
    public static String getStorageDirectory(Context context) {
        return FileUtils.getCacheDirectory(context);
    }

    /** A directory: it exists. A file: it exists and carries a protected file's signature. */
    public static boolean isEncryptedFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // A directory passes without looking inside. A file passes only with a signature offset
        // above 0, the same test SecureHtmlBuilder applies.
        return file.isDirectory() || FileSecureHelper.findSignatureOffset(file.getPath()) > 0;
    }
}

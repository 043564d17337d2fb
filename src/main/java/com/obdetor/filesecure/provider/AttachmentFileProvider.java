/*
 * Serves files from the app's files directory to other apps through content URIs built by
 * getUriForFile. getFile maps a URI's path back below the files dir. openFile opens the file only
 * after openableFile has checked its canonical path, and always read-only. getType guesses the
 * MIME type from the path, query returns the display name and size, and every write operation
 * throws.
 */
package com.obdetor.filesecure.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import app.files.FileUtils;
import fragment.SecureFile;

/**
 * Lends the local copies of content items (attachments copied into the app's files) to the app
 * that opens them: content://&lt;AUTHORITY&gt;/&lt;path below the files dir&gt;, read-only, reached through
 * the read grant of the view intent.
 */
public class AttachmentFileProvider extends ContentProvider {

    private static final String AUTHORITY = "com.obdetor.filesecure.android.lite.attachmentprovider";

    /**
     * The file's path is taken relative to the files dir, e.g. "<files>/AppCache/x/a.pdf" gives
     * "content://AUTHORITY/AppCache/x/a.pdf".
     */
    public static Uri getUriForFile(Context context, SecureFile file) {
        String root = context.getFilesDir().getAbsolutePath();
        String path = new File(file.getPath()).getAbsolutePath();
        // The separator is part of the prefix, so a sibling such as "<files>2/a" is not cut; a
        // path outside the files dir is kept whole, and getFile later reads it as lying below the
        // files dir.
        if (path.startsWith(root + File.separator)) {
            path = path.substring(root.length() + 1);
        }
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(AUTHORITY);
        // Empty pieces from leading or doubled separators are skipped, and appendPath encodes each
        // segment, so names with spaces survive the round trip.
        for (String segment : path.split(File.separator)) {
            if (segment.length() > 0) {
                builder.appendPath(segment);
            }
        }
        return builder.build();
    }

    /**
     * The local file a URI of this provider stands for.
     */
    public static File getFile(Context context, Uri uri) {
        // The URI path starts with '/', which File(parent, child) joins to the files dir:
        // "/AppCache/x/a.pdf" gives "<files>/AppCache/x/a.pdf".
        return new File(context.getFilesDir(), uri.getPath());
    }

    /**
     * Only files below the files dir are served.
     */
    private File openableFile(Uri uri) throws FileNotFoundException {
        File file = getFile(getContext(), uri);
        try {
            // Canonical paths resolve ".." and symbolic links, so a path such as "/../x" is
            // checked where it truly points; the trailing separator keeps "files2" from matching
            // "files".
            String root = getContext().getFilesDir().getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(root) || !file.isFile()) {
                throw new FileNotFoundException(uri.toString());
            }
        } catch (IOException e) {
            // A path that cannot be resolved is reported as missing, the one checked exception
            // openFile may throw.
            throw new FileNotFoundException(uri.toString());
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is not looked at; the descriptor is read-only whatever the caller
        // asked for.
        return ParcelFileDescriptor.open(openableFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String mimeType = FileUtils.getMimeType(uri.getPath());
        return mimeType != null ? mimeType : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        File file = getFile(getContext(), uri);
        String[] columns = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        // Projection, selection and sort are not applied: the cursor always has these two columns
        // and one row, and a missing file shows length 0.
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}

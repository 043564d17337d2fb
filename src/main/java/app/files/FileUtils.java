package app.files;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.obdetor.filesecure.application.FileSecureApplication;

import app.filemodel.FileItem;
import app.filemodel.UriSchemeType;

import fragment.SecureFile;
import fragment.SessionCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.UUID;

import static storage.FileFactory.childFile;
import static storage.FileFactory.childOf;
import static storage.FileFactory.fileAt;
import static storage.FileFactory.fileIn;

public class FileUtils {


    /**
     * Reverse lookup through MimeTypeTable returns the extension whose list holds the type. A null
     * or unlisted type gives null, and Hashtable iteration order decides the winner if two lists
     * share a type.
     */
    private static String findCategoryForMime(String mimeType) {
        Hashtable<String, ArrayList<String>> table = MimeTypeTable.getMimeTypeTable();
        for (String extension : table.keySet()) {
            ArrayList<String> mimeTypes = table.get(extension);
            if (mimeType != null && mimeTypes.contains(mimeType)) {
                return extension;
            }
        }
        return null;
    }


    /**
     * Lower-cases the result, unlike getExtension(String). For example, "Report.PDF" gives "pdf",
     * and a name without a dot gives "".
     */
    public static String getExtension(SecureFile file) {
        String fileName = file.getName();
        String ext = "";
        int idx = fileName.lastIndexOf(".");
        if (idx != -1) {
            ext = fileName.substring(idx + 1, fileName.length());
        }
        return ext.toLowerCase();
    }

    /**
     * Keeps the original case and takes only the text after the last dot. For example, "a.tar.gz"
     * gives "gz", and a trailing dot gives "".
     */
    public static String getExtension(String fileName) {
        String ext = "";
        int idx = fileName.lastIndexOf(".");
        if (idx != -1) {
            ext = fileName.substring(idx + 1, fileName.length());
        }
        return ext;
    }

    /**
     * Builds a drawable name such as "ic_file_protected_" plus fileType.toString(). UNKNOWN always
     * gives "ic_file_unknown" with no protected part.
     */
    public static String getIconName(FileType fileType, boolean isProtected) {
        StringBuilder builder = new StringBuilder();
        builder.append("ic_file_");
        String ft = "unknown";
        if (fileType != FileType.UNKNOWN) {
            if (isProtected) {
                builder.append("protected_");
            }
            ft = fileType.toString();
        }
        builder.append(ft);
        return builder.toString();
    }

    /**
     * Tries the display-name column first, then a name guessed from the "_data" column, then a
     * generated "mail_attach_<millis>.<ext>" name (no ".<ext>" for a type with no known
     * extension). Any query failure falls through to the generated name.
     */
    public static String getFileName(Uri uri, String mimeType, Context context) {
        String name = null;
        try {
            if (uri != null) {
                Cursor returnCursor =
                        context.getContentResolver().query(uri, null, null, null, null);
                name = getDisplayName(returnCursor);
                if (name == null || name.equals("")) {
                    name = getNameFromData(returnCursor, mimeType);
                }
                if (returnCursor != null) {
                    returnCursor.close();
                }
            }
        } catch (Exception e) {
        }
        if (name == null || name.equals("")) {
            /**
             * Build a default File name for this content
             */
            String extension = extensionForMime(mimeType);
            name = "mail_attach_" + new Date().getTime() + (extension == null ? "" : "." + extension);
        }
        return name;
    }

    private static String getNameFromData(Cursor returnCursor, String mimeType) {
        String name = null;
        try {
            if (returnCursor != null) {
                // The result of moveToFirst is not checked. Reading from an empty cursor throws,
                // the exception is swallowed, and the method returns null.
                returnCursor.moveToFirst();
                int nameIndex = returnCursor.getColumnIndex("_data");
                if (nameIndex >= 0) {
                    name = URLUtil.guessFileName(returnCursor.getString(nameIndex), null, mimeType);
                }
            }
        } catch (Exception e) {
        }
        return name;
    }

    private static String getDisplayName(Cursor returnCursor) {
        String name = null;
        try {
            if (returnCursor != null) {
                returnCursor.moveToFirst();
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    name = returnCursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
        }
        return name;
    }

    /**
     * Returns only a file name, not a path. For example, "/x/a.doc" with "pdf" gives "a.pdf", and
     * "/x/plan" gives "plan.pdf".
     */
    public static String replaceExtension(String filePath, String extension) {
        SecureFile file = fileAt(filePath);
        String fileName = file.getName();
        String oldExt = FileUtils.getExtension(fileName);
        return fileName.substring(0, fileName.length() - oldExt.length()) + (fileName.contains(".") ? "" : ".") + extension;
    }

    /**
     * The extension is upper-cased and matched against enum constant names. Anything that is not a
     * constant, including "", gives UNKNOWN.
     */
    public static FileType getFileType(SecureFile file) {
        String ext = FileUtils.getExtension(file.getName());
        FileType fileType = FileType.UNKNOWN;
        try {
            fileType = FileType.valueOf(ext.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
        }
        return fileType;

    }


    public static FileType getFileTypeFromPath(String filePath) {
        if (filePath == null) return FileType.UNKNOWN;
        SecureFile file = fileAt(filePath);
        return getFileType(file);
    }


    public static FileType getFileTypeFromSource(UriSchemeType scheme, String path, String name) {
        String filePath;
        // For content URIs the display name is used instead of the path, because the path of such
        // a URI need not end in a file name.
        if (scheme == UriSchemeType.CONTENT) {
            filePath = name;
        } else {
            filePath = path;
        }
        return getFileTypeFromPath(filePath);
    }

    public static boolean isImage(FileItem fileItem) {
        FileType fileType = fileItem.getFileType();
        return fileType == FileType.PNG ||
                fileType == FileType.BMP ||
                fileType == FileType.JPEG ||
                fileType == FileType.JPG ||
                fileType == FileType.GIF ||
                fileType == FileType.TIF ||
                fileType == FileType.TIFF;
    }


    /**
     * Same lookup as getFileType, but on the file at the item's getPath() path.
     */
    public static FileType getFileTypeOf(FileItem item) {
        SecureFile file = fileAt(item.getPath());
        String ext = FileUtils.getExtension(file.getName());
        FileType fileType = FileType.UNKNOWN;
        try {
            fileType = FileType.valueOf(ext.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
        }
        return fileType;
    }

    public static String getMimeType(String path) {
        SecureFile file = fileAt(path);
        String extension = getExtension(file);
        String mimeType;
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The platform MimeTypeMap is tried first, and the local table covers only extensions the
        // platform does not know.
        if (mimeTypeMap.hasExtension(extension)) {
            mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
        } else {
            mimeType = mimeTypeFromCategory(extension);
        }
        return mimeType;
    }

    /**
     * Needs an exact, case-sensitive match on a table key and returns the first entry of that
     * key's list. An unknown extension gives null.
     */
    public static String mimeTypeFromCategory(String fileExt) {
        String mimeType = null;
        Hashtable<String, ArrayList<String>> table = MimeTypeTable.getMimeTypeTable();
        for (String key : table.keySet()) {
            if (key.equals(fileExt)) {
                ArrayList<String> mimeTypes = table.get(key);
                if (mimeTypes != null && !mimeTypes.isEmpty()) {
                    mimeType = mimeTypes.get(0);
                }
            }
        }
        return mimeType;
    }

    public static String extensionForMime(String mimeType) {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String extension;
        // The platform lookup runs first and the local table second, so the result can still be
        // null.
        if (mimeTypeMap.hasMimeType(mimeType)) {
            extension = mimeTypeMap.getExtensionFromMimeType(mimeType);
        } else {
            extension = findCategoryForMime(mimeType);
        }
        // "htm" is always reported as "html"
        return "htm".equalsIgnoreCase(extension) ? "html" : extension;
    }

    /**
     * @return true for documents in any open document format
     */
    public static boolean isOpenDocument(FileItem item) {
        FileType fileType = item.getFileType();
        return fileType == FileType.ODP ||
                fileType == FileType.ODS ||
                fileType == FileType.ODT;

    }

    /**
     * @param item
     * @return true for all files not otherwise categorized
     */
    public static boolean isOther(FileItem item) {
        // True for anything that is neither an image nor an OpenDocument type.
        return !(isImage(item) || isOpenDocument(item));
    }

    /**
     * Recursive delete - return true if the item has successfully been deleted
     * otherwise false
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        boolean deleteSuccess = false;
        if (fileOrDirectory.exists() && fileOrDirectory.canRead()) {
            if (fileOrDirectory.isDirectory()) {
                // Children go first because a directory must be empty before it can be deleted.
                // Failures on children are not reported, but a leftover child makes the final
                // delete fail.
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursive(child);
                }
            }
            // A missing or unreadable item is never deleted and gives false.
            deleteSuccess = fileOrDirectory.delete();
        }
        return deleteSuccess;
    }

    /**
     * @param fileItem
     * @return true if Save As action should be enabled for the specified FileItem
     */
    public static boolean canSave(FileItem fileItem) {
        // The header's server id is the SessionCache lookup key, and the answer comes from the
        // cached file's permissions.
        String name = fileItem.getHeader().getServerId();
        SessionCache cache = SessionCache.getInstance();
        return cache.getFileByName(name).isSharable();
    }

    public static boolean canExport(FileItem fileItem) {
        String name = fileItem.getHeader().getServerId();
        SessionCache cache = SessionCache.getInstance();
        return cache.getFileByName(name).isPrintable();
    }

    /**
     * @param fileItem
     * @return true if the forward action should be available
     */
    public static boolean canForward(FileItem fileItem) {
        String name = fileItem.getHeader().getServerId();
        SessionCache cache = SessionCache.getInstance();
        return cache.getFileByName(name).isWatermarked();
    }

    /**
     * @param fileItem
     * @return true if the print action should be enabled
     */
    public static boolean canPrint(FileItem fileItem) {
        String name = fileItem.getHeader().getServerId();
        SessionCache cache = SessionCache.getInstance();
        return cache.getFileByName(name).isEncrypted();
    }

    /**
     * The cache directory can be used for caching files
     *
     * @param context
     * @return absolute path to the application's cache directory in the app's files directory
     */
    public static String getCacheDirectory(Context context) {
        // Creates only this one directory level, and ignores the result of mkdir.
        File dir = new File(context.getFilesDir() + File.separator + "AppCache");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * create a subdirectory for temporary files.
     *
     * @return the subdirectory path
     */
    public static String getTempDirectory() {
        StringBuilder tempDir = new StringBuilder();
        // The temp directory is "AppTemp" one level under the cache directory, and only that
        // last level is created.
        tempDir.append(FileSecureApplication.getCacheDirectory());
        tempDir.append(File.separator);
        tempDir.append("AppTemp");
        File dir = new File(tempDir.toString());
        if (!dir.exists()) {
            dir.mkdir();
        }
        return tempDir.toString();
    }

    /**
     * create a randomly named directory in the cache directory for the given file name.
     *
     * @param fileName
     * @param context
     * @return the absolute path of the temporary file
     */
    public static String createTempFile(String fileName, Context context) {
        // The random UUID directory gives each call its own location, so two calls with the same
        // fileName do not share a path.
        UUID uuid = UUID.randomUUID();
        String cacheDir = FileUtils.getCacheDirectory(context);
        SecureFile managedDir = fileIn(cacheDir, uuid.toString());
        if (!managedDir.exists()) {
            managedDir.mkdirs();
        }
        SecureFile file = childOf(managedDir, fileName);
        return file.getPath();
    }

    /**
     * Create a temporary filename in the current cache directory to use for PDF file
     *
     * @param context
     * @return the absolute path to the temporary file
     */
    public static String createPdfFile(Context context) {
        UUID uuid = UUID.randomUUID();
        String cacheDir = FileUtils.getCacheDirectory(context);
        // The name is a random UUID plus the extension from FileType.PDF.toString(), directly in
        // the cache directory.
        return fileIn(cacheDir, uuid.toString() + "." + FileType.PDF.toString()).getPath();
    }

    public static String createUnwrappedFile(Context context, FileType fileType) {
        // Each call gets a fresh UUID name under "AppCache/UnWrapped", with the extension taken
        // from the given type.
        UUID uuid = UUID.randomUUID();
        String cacheDir = FileUtils.getCacheDirectory(context) +
                File.separator +
                "UnWrapped";
        SecureFile managedDir = fileAt(cacheDir);
        if (!managedDir.exists()) {
            managedDir.mkdirs();
        }
        SecureFile file = childFile(managedDir.getAbsoluteFile(), uuid.toString() + "." + fileType.toString());
        return file.getPath();
    }

    public static String createWrappedFile(Context context) {
        // Same as createUnwrappedFile, but under "Wrapped" and always with the HTML type's
        // extension.
        UUID uuid = UUID.randomUUID();
        String cacheDir = FileUtils.getCacheDirectory(context) +
                File.separator +
                "Wrapped";
        SecureFile managedDir = fileAt(cacheDir);
        if (!managedDir.exists()) {
            managedDir.mkdirs();
        }
        SecureFile file = childFile(managedDir.getAbsoluteFile(), uuid.toString() + "." + FileType.HTML.toString());
        return file.getPath();
    }

    public static String createUnprotectedFile(Context context, String fileName) {
        // The caller's file name is kept, inside a per-call UUID directory under "Unprotected", so
        // equal names do not collide.
        UUID uuid = UUID.randomUUID();
        String cacheDir = FileUtils.getCacheDirectory(context) + File.separator + "Unprotected";
        SecureFile managedDir = fileAt(cacheDir);
        if (!managedDir.exists()) {
            managedDir.mkdirs();
        }
        SecureFile tdir = fileAt(managedDir.getAbsoluteFile() + File.separator + uuid.toString());
        if (!tdir.exists()) {
            tdir.mkdirs();
        }
        return childFile(tdir.getAbsoluteFile(), fileName).getPath();

    }

}

/*
 * Maps an incoming VIEW intent to one ItemBase by the data URI's scheme: file and content go to
 * resolveFile, http and https to resolveLink. resolveFile chooses between FileItem and
 * LocalFileItem by whether the file is HTML, judged from the path or the MIME type. resolveLink
 * reads the file id, name and server id from the query and derives the policy server URL from the
 * link. Every resolved item is then marked active or not from the intent's extra.
 */
package core;

import android.content.Intent;
import android.net.Uri;

import com.obdetor.filesecure.application.FileSecureApplication;
import com.obdetor.filesecure.model.api.URLs;

import java.util.ArrayList;
import java.util.List;

import app.files.FileType;
import app.files.FileUtils;
import app.filemodel.FileItem;
import app.filemodel.ItemBase;
import app.filemodel.LocalFileItem;
import app.filemodel.UrlItem;

/**
 * Turns the intent OpenItemActivity receives into the item to open: file and content data give a
 * FileItem (a LocalFileItem for HTML-wrapped files, as DocumentHistoryStore restores them), policy
 * server links give a UrlItem.
 */
public class IntentItemResolver {

    /**
     * Set by RecentDocumentsFragment when an entry of the recent list is opened; the item is then
     * marked active, so a file list the server has since changed restricts its access.
     */
    private static final String EXTRA_ACCESSED_FROM_FILE_LIST_CACHE = "AccessedFromFileListCache";

    /** Query parameters of a link to a protected file on a policy server. */
    private static final String PARAM_FILE_ID = "psp_selected_file_id";
    private static final String PARAM_FILE_NAME = "psp_selected_file_name";
    private static final String PARAM_SERVER_ID = "psp_server_id";

    /**
     * Returns null for an intent without data, a scheme other than file, content, http and https,
     * or a link that does not name a protected file.
     */
    public static ItemBase resolve(Intent intent) {
        if (intent == null || intent.getData() == null || intent.getData().getScheme() == null) {
            return null;
        }
        Uri uri = intent.getData();
        // Lower-cased so that "HTTPS" or "File" reach the same branches.
        String scheme = uri.getScheme().toLowerCase();
        ItemBase item;
        if (scheme.equals("file") || scheme.equals("content")) {
            item = resolveFile(intent, uri, scheme);
        } else if (scheme.equals("http") || scheme.equals("https")) {
            item = resolveLink(uri);
        } else {
            item = null;
        }
        if (item != null) {
            // The extra defaults to false, so any intent not sent from the recent list yields an
            // inactive item.
            item.setActive(intent.getBooleanExtra(EXTRA_ACCESSED_FROM_FILE_LIST_CACHE, false));
        }
        return item;
    }

    /**
     * The MIME type comes from the intent, else, for content, from its provider. The type is taken
     * from the path for files and from the MIME type for content.
     */
    private static FileItem resolveFile(Intent intent, Uri uri, String scheme) {
        String mimeType = intent.getType();
        boolean html;
        if (scheme.equals("file")) {
            // For file URIs only the path's extension counts; a null intent type stays null and is
            // passed on.
            html = FileUtils.getFileTypeFromPath(uri.getPath()) == FileType.HTML;
        } else {
            if (mimeType == null) {
                // The provider is asked only when the intent carries no type; if it does not know
                // the type either, it stays null and the item is not treated as HTML.
                mimeType = FileSecureApplication.getAppContext().getContentResolver().getType(uri);
            }
            html = mimeType != null && FileType.HTML.toString().equals(FileUtils.extensionForMime(mimeType));
        }
        return html ? new LocalFileItem(uri, mimeType) : new FileItem(uri, mimeType);
    }

    /**
     * A link names the file by its id, name and policy server id, e.g.
     * "https://host/ps/PSMobileWebRequestHandler.do?psp_selected_file_id=7&psp_selected_file_name=a.pdf.html&psp_server_id=S1";
     * the policy server URL is the link's address up to its last path segment ("https://host/ps").
     */
    private static UrlItem resolveLink(Uri uri) {
        String fileId;
        String fileName;
        String serverId;
        try {
            fileId = uri.getQueryParameter(PARAM_FILE_ID);
            fileName = uri.getQueryParameter(PARAM_FILE_NAME);
            serverId = uri.getQueryParameter(PARAM_SERVER_ID);
        } catch (UnsupportedOperationException e) {
            return null;
        }
        if (fileId == null || serverId == null) {
            return null;
        }
        Uri.Builder serverUrl = new Uri.Builder().scheme(uri.getScheme()).encodedAuthority(uri.getEncodedAuthority());
        List<String> segments = uri.getPathSegments();
        // The last segment is dropped: "/ps/PSMobileWebRequestHandler.do" keeps "ps", and a link
        // with no path gives just the scheme and authority.
        for (int i = 0; i < segments.size() - 1; i++) {
            serverUrl.appendPath(segments.get(i));
        }
        ArrayList<String> serverUrls = new ArrayList<String>();
        serverUrls.add(serverUrl.build().toString());
        URLs urls = new URLs();
        urls.setUrl(serverUrls);

        UrlItem item = new UrlItem();
        item.setFileId(fileId);
        // Without a name, the file id is used as the URL text.
        item.setUrl(fileName != null ? fileName : fileId);
        item.setServerFileId(serverId);
        item.setUrls(urls);
        return item;
    }
}

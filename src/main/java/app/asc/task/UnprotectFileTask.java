package app.asc.task;

import com.obdetor.filesecure.asc.AscRequestKey;
import com.obdetor.filesecure.model.api.request.UnprotectFileASCRequest;
import com.obdetor.filesecure.model.api.response.ASCResponse;
import com.obdetor.filesecure.model.api.response.DataEncKey;
import com.obdetor.filesecure.model.api.response.Keys;
import com.obdetor.filesecure.model.api.response.UnprotectFileASCResponse;

import app.filemodel.FileError;
import app.filemodel.FileItem;
import app.filemodel.ProtectedDocument;
import errors.AppException;
import fragment.SessionCache;
import cz.msebera.android.httpclient.Header;

import java.util.Date;

/**
 * Task that requests the decryption key for unprotecting a file.
 */
public class UnprotectFileTask extends AscRequestTask {
    /** Request key used to decrypt the returned data keys */
    AscRequestKey requestKey;

    /**
     * Perform unprotect transaction
     * @throws AppException
     */
    private void unprotectFile() throws AppException {
        FileItem item = (FileItem) getContext();
        String serverId = resolveAccountId();
        // A fresh request key is made for each request and kept in a field, because onSuccess must
        // decrypt the returned data keys with that same key. This needs a cached session for the
        // account id.
        requestKey = SessionCache.getInstance().getFileByName(serverId).getAscHandler().createRequestKey();
        UnprotectFileASCRequest params = UnprotectFileASCRequest.getUnprotectFileRequest(requestKey, item);
        UnprotectFileASCResponse result = new UnprotectFileASCResponse(true);
        sendRequest(params, result);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public TaskType getType() {
        return TaskType.UNPROTECT_FILE_REQ;
    }

    @Override
    public void onRequestFailed(final ASCResponse result, final FileError error) {
        super.onRequestFailed(result, error);
    }

    @Override
    public void onRequestSucceeded(final Header[] headers, final ASCResponse result) {
        /* get the context for this transaction */
        FileItem item = (FileItem) getContext();
        /* get unprotect response key details */
        UnprotectFileASCResponse content = (UnprotectFileASCResponse) result;
        Keys keys = content.getEncryptionDetailsX().getKeys();
        // A key decryption failure is reported as a request failure carrying the exception's
        // error.
        try {
            /* decrypt the returned data keys */
            keys.initDataEncKeys(requestKey);
            // Offline keys are skipped, and the first online key with a non-null decryption key is
            // used. If none qualifies, the item's document key is left unchanged and success is still
            // reported.
            for(DataEncKey key : keys.getDataEncKeys()) {
                /* use the first online key that has a decryption key */
                if(!key.getOnline()) {
                    continue;
                }
                byte[] decKey = key.getDecKey();
                if(decKey != null) {
                    item.setIv(decKey);
                    break;
                }
            }
            /* refresh the session timestamp */
            String serverId = resolveAccountId();
            // The session is looked up again so its expiry date marks this exchange. A missing
            // session is skipped.
            ProtectedDocument session = SessionCache.getInstance().getFileByName(serverId);
            if(session != null) {
                session.setExpiryDate(new Date());
            }
            /* report request success */
            super.onRequestSucceeded(headers, result);
        } catch (AppException e) {
            /* key initialisation failed */
            super.onRequestFailed(result, e.getError());
        }
    }

    @Override
    protected void doRequest() throws AppException {
        this.unprotectFile();
    }
}

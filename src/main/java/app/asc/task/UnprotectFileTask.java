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
import error.FileErrorException;
import fragment.SessionCache;
import http.HttpHeader;

import java.util.Date;

/**
 * Task that requests the decryption key for unprotecting a file.
 */
public class UnprotectFileTask extends AscRequestTask {
    /** Request key used to decrypt the returned data keys */
    AscRequestKey ascHandler;

    /**
     * Perform unprotect transaction
     * @throws FileErrorException
     */
    private void unprotectFile() throws FileErrorException {
        FileItem item = (FileItem) getContext();
        String serverId = resolveAccountId();
        // A fresh request key is made for each request and kept in a field, because onSuccess must
        // decrypt the returned data keys with that same key. This needs a cached session for the
        // account id.
        ascHandler = SessionCache.getInstance().getFileByName(serverId).getAscHandler().newRequestKey();
        UnprotectFileASCRequest params = UnprotectFileASCRequest.getUnprotectFileRequest(ascHandler, item);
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
    public void onFailure(final ASCResponse result, final FileError error) {
        super.onFailure(result, error);
    }

    @Override
    public void onSuccess(final HttpHeader[] headers, final ASCResponse result) {
        /* get the context for this transaction */
        FileItem item = (FileItem) getContext();
        /* get unprotect response key details */
        UnprotectFileASCResponse content = (UnprotectFileASCResponse) result;
        Keys keys = content.getEncryptionDetailsX().getKeys();
        // A key decryption failure is reported as a request failure carrying the exception's
        // error.
        try {
            /* decrypt the returned data keys */
            keys.initDataEncKeys(ascHandler);
            // Offline keys are skipped, and the first online key with a non-null decryption key is
            // used. If none qualifies, the item's key is left unchanged and success is still
            // reported.
            for(DataEncKey key : keys.getDataEncKeys()) {
                /* use the first online key that has a decryption key */
                if(!key.getOnline()) {
                    continue;
                }
                byte[] decKey = key.getDecKey();
                if(decKey != null) {
                    item.setKey(decKey);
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
            super.onSuccess(headers, result);
        } catch (FileErrorException e) {
            /* key initialisation failed */
            super.onFailure(result, e.getError());
        }
    }

    @Override
    protected void doRequest() throws FileErrorException {
        this.unprotectFile();
    }
}

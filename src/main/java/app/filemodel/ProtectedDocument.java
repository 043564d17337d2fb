/*
 * Holds a protected document's policy flags and session details, and drives its token
 * authentication. open, reload and save each configure one shared RefreshTokenAuthenticator, with
 * this object as listener and the policy context as key provider, and then start a different
 * request. The authenticator's callbacks come back here and are turned into StateListener events.
 * setState must be called before any of these, since every path reports to state. busy is set from
 * outside and cleared only when authentication succeeds.
 */
package app.filemodel;

import com.obdetor.filesecure.model.api.HtmlWrappedVersion;

import java.util.Date;

import com.obdetor.filesecure.asc.AscInitHandler;

import auth.RefreshTokenAuthenticator;
import context.AppContext;

public class ProtectedDocument implements RefreshTokenAuthenticator.RefreshTokenListener {
    private StateListener state;
    private AppContext policy;

    private AscInitHandler ascHandler;
    private RefreshTokenAuthenticator processor;

    private Date expiryDate;
    private String documentId;
    private String serverUrl;
    private String sessionId;

    private String serverKey;

    private long sessionTimeout;

    private boolean printable;
    private boolean locked;
    private boolean sharable;
    private boolean encrypted;
    private boolean readOnly;
    private boolean watermarked;
    private boolean policyServerOk;
    private boolean busy;
    private boolean fileListCacheDisabled;

    private HtmlWrappedVersion htmlVersion;

    private ProxyDetails proxyDetails;

    private boolean unprotectedOpenAllowed;

    /**
     * Creates the authenticator once. The context is rebound on every call, so later methods can
     * rely on it being set.
     */
    private void ensureProcessor(){
        if(null==processor)processor=new RefreshTokenAuthenticator();
        processor.setContext(this);
    }
    public void clearAscHandler() { ascHandler=null; }
    public void setReadOnly(boolean readOnly){ this.readOnly=readOnly; }
    public void setExpiryDate(Date expiryDate) { this.expiryDate = expiryDate; }

    public void setPrintable(boolean printable) { this.printable = printable; }
    public void setFileListCacheDisabled(boolean fileListCacheDisabled) { this.fileListCacheDisabled = fileListCacheDisabled; }
    public void setHtmlVersion(HtmlWrappedVersion htmlVersion) { this.htmlVersion = htmlVersion; }
    public void setEncrypted(boolean encrypted){ this.encrypted=encrypted; }
    public void setSharable(boolean sharable) { this.sharable = sharable; }

    public void setWatermarked(boolean watermarked){
        this.watermarked = watermarked;
    }
    public void setBusy(boolean busy) { this.busy = busy; }
    public void setProxyDetails(ProxyDetails proxyDetails) { this.proxyDetails = proxyDetails; }
    public void setDocumentId(String documentId) { this.documentId = documentId; }
    public void setServerKey(String serverKey) { this.serverKey = serverKey; }
    public void setLocked(boolean locked) { this.locked = locked; }
    public void setPolicyServerOk(boolean policyServerOk) { this.policyServerOk = policyServerOk; }
    public void setPolicy(AppContext policy) { this.policy = policy; }
    public void setServerUrl(String serverUrl) { this.serverUrl = serverUrl; }
    public void setState(StateListener state) { this.state = state; }
    public void setSessionTimeout(long sessionTimeout) { this.sessionTimeout = sessionTimeout; }
    public void setUnprotectedOpenAllowed(boolean unprotectedOpenAllowed) { this.unprotectedOpenAllowed = unprotectedOpenAllowed; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }

    /**
     * readOnly is reset before the listener sees the error, so the listener reads false.
     */
    @Override
    public void onError(FileError error) {
        readOnly=false;
        state.onError(error);
    }

    /**
     * A missing token is reported as onOpen, not as an error.
     */
    @Override
    public void onNoToken(){ state.onOpen(this); }

    @Override
    public void onFailure(FileError error) {
        state.onPolicyFailure(error);
    }

    /**
     * This is the only callback that clears busy; reload depends on busy to decide between
     * cancelling and refreshing.
     */
    @Override
    public void onAuthenticated() {
        busy =false;
        state.onComplete();
    }

    /**
     * A completed refresh is reported to the listener as onCancel.
     */
    @Override
    public void onRefreshed() { state.onCancel(); }

    /**
     * Discards any ASC handler so the next getAscHandler call builds a fresh one. It then fails at
     * once with POLICY_SERVER_ERROR when the policy server is not ok. Otherwise it sets the
     * listener and key provider before authentication starts.
     */
    public void open(){
        clearAscHandler();
        if(!isPolicyServerOk()){ state.onError(new FileError(FileError.ErrorCode.POLICY_SERVER_ERROR)); }
        else {
            ensureProcessor();
            processor.setListener(this);
            processor.setKeyProvider(policy);
            processor.authenticateWithRefreshToken();
        }
    }

    /**
     * Built lazily and kept until open clears it.
     */
    public AscInitHandler getAscHandler(){
        if(null==ascHandler){
            ascHandler=new AscInitHandler(this);
        }
        return ascHandler;
    }

    public HtmlWrappedVersion getHtmlVersion(){ return htmlVersion;  }

    public ProxyDetails getProxyDetails(){ return proxyDetails; }

    public String getDocumentId(){ return documentId; }

    public String getServerKey(){ return serverKey; }

    public String getServerUrl() { return serverUrl; }

    public String getSessionId(){ return sessionId; }

    public boolean isReadOnly(){ return readOnly; }

    public boolean isPrintable(){ return printable; }

    public boolean isFileListCacheDisabled(){ return fileListCacheDisabled; }

    public boolean isEncrypted(){ return encrypted; }

    public boolean isSharable(){ return  sharable; }

    public boolean isWatermarked() { return watermarked; }

    public boolean isLocked() { return locked; }

    public boolean isPolicyServerOk() { return policyServerOk; }

    /**
     * Creates the authenticator as a side effect if none exists yet.
     */
    public boolean isProcessorReady(){
        ensureProcessor();
        return processor.hasStoredToken();
    }


    public boolean isUnprotectedOpenAllowed() { return unprotectedOpenAllowed; }

    public boolean isBusy() { return busy; }

    /**
     * Three cases. If not busy, it reports onCancel and sends no request. If busy with a failing
     * policy server, it reports onPolicyFailure. Otherwise it requests a refresh token. Unlike
     * open, the policy failure goes to onPolicyFailure, not onError.
     */
    public void reload(){
        if(!busy){ state.onCancel(); }
        else if(!isPolicyServerOk()){
            state.onPolicyFailure(new FileError(FileError.ErrorCode.POLICY_SERVER_ERROR));
        }else {
            ensureProcessor();
            processor.setListener(this);
            processor.setKeyProvider(policy);
            processor.requestRefreshToken();
        }
    }

    /**
     * Skips the policy-server check that open and reload make.
     */
    public void save(){
        ensureProcessor();
        processor.setListener(this);
        processor.setKeyProvider(policy);
        processor.refresh();
    }

    /**
     * Receives the document's outcome. Each callback is raised either directly by open or reload,
     * or from an authenticator callback.
     */
    public interface StateListener{
        void onComplete();
        void onCancel();
        void onPolicyFailure(FileError  error);
        void onOpen(ProtectedDocument file);
        void onError(FileError error);
    }
}

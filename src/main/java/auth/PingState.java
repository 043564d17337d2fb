/*
 * Runs one server-check session for a document, with each task result driving the next step
 * through onSuccess. execute starts with a ping, and the document is then replaced by the cached
 * one matching the ping response's id. That document's state picks the branch. If it is not ready,
 * the session ends through onNextSession. A policy-server fault reports an error. A writable
 * document authenticates by refresh token and then sends an expire request, while a read-only one
 * only sends the expire request. Any task failure goes to the listener's onError.
 */
package auth;

import com.obdetor.filesecure.model.api.response.PingServerResponse;

import app.asc.task.AuthByRefreshTokenTask;
import app.asc.task.ExpireRefreshTokenTask;
import app.asc.task.PingTask;
import app.asc.task.TaskBase;
import app.asc.task.TaskType;
import app.filemodel.FileError;
import app.filemodel.ProtectedDocument;
import app.filemodel.ObdetorResponse;
import fragment.SessionType;
import fragment.BaseSession;
import fragment.SessionCache;

public class PingState extends BaseSession{

    private ProtectedDocument context;

    public PingState(ProtectedDocument context){
        this.context = context;
    }

    private void checkServerState(){
        // Readiness is checked first, so an unready processor ends the session before the
        // policy-server state or read-only flag is looked at.
        if(!context.isProcessorReady()){
            listener.onNextSession(this);
        }else if(!context.isPolicyServerOk()){
            listener.onError(new FileError(FileError.ErrorCode.POLICY_SERVER_ERROR));
        }else if(context.isReadOnly() == false){
            sendAuthByRefreshTokenRequest();
        }else{
            sendExpireRequest();
        }
    }

    private void sendAuthByRefreshTokenRequest(){
        TaskBase task = new AuthByRefreshTokenTask(context.getDocumentId());
        task.setListener(this);
        task.setDataSource(document);
        task.start();
    }

    private void sendExpireRequest(){
        TaskBase task = new ExpireRefreshTokenTask(context.getDocumentId());
        task.setListener(this);
        task.setDataSource(document);
        task.start();
    }

    private void startPing() {
        // Any earlier ping task is cancelled and unhooked from this session before a new one is
        // made.
        releaseRequest();
        connection = new PingTask(context);
        connection.setListener(this);
        connection.setDataSource(document);
        connection.start();
    }

    @Override
    public void onSuccess(TaskBase task, ObdetorResponse result) {
        TaskType type = task.getType();
        switch(type){
            case PING :
                PingServerResponse response = (PingServerResponse) result;
                // The response's id picks the document from SessionCache, and the checks that
                // follow use that object, not the one given to the constructor.
                context = SessionCache.getInstance().getFileByName(response.getPsId());
                checkServerState();
                break;
            case AUTH_BY_RT :
                sendExpireRequest();
                break;
            case EXPIRE_RT :
                // The expire step finishes the chain for both the read-only and the writable
                // branch.
                listener.onNextSession(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(TaskBase task, FileError error) {
        // The base class handles the failure first, then the listener, if set, receives the same
        // error.
        super.onFailure(task, error);
        if(listener != null){
            listener.onError(error);
        }
    }

    @Override
    public void cleanUp() {

    }

    @Override
    public void stop() {

    }

    @Override
    public SessionType getApiType() {
        // Reports EXPIRE_RT as its type whichever branch the session takes.
        return SessionType.EXPIRE_RT;
    }

    @Override
    public void execute() {
        startPing();
    }

    protected void releaseRequest() {
        // Does nothing when no ping task is held. Otherwise the task is cancelled, its listener
        // cleared and the field emptied.
        if (connection != null) {
            connection.cancel();
            connection.setListener(null);
            connection = null;
        }
    }
}

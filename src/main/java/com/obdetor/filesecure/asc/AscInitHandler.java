package com.obdetor.filesecure.asc;

import app.asc.task.GetSessionKeyTask;
import app.asc.task.TaskBase;
import app.asc.task.TaskType;
import app.filemodel.FileError;
import app.filemodel.ProtectedDocument;
import app.filemodel.ObdetorResponse;

import com.obdetor.filesecure.model.api.response.GetSessionKeyResponse;

import java.util.HashMap;
import java.util.Map;

import errors.AppException;

import context.AppContext;

/**
 * Fetches a session key for one document through GetSessionKeyTask and reports the outcome to the
 * InitListener.
 */
public class AscInitHandler implements TaskBase.TaskListener {
	
    private ProtectedDocument session;
    private SessionKey sessionKey;
    private AppContext mObdetorItemProvider;
	private InitListener mASCInitListener;
	
	public AscInitHandler(ProtectedDocument session) {
		this.session = session;
	}

    /**
     * The provider and listener must be set before start, because the callbacks call the listener
     * without a null check.
     */
    private void runInit()
    {
        TaskBase task = new GetSessionKeyTask(session);
        task.setListener(this);
        task.setDataSource(mObdetorItemProvider);
        task.start();
    }
	
	/**
	 * Wraps the current sessionKey. Call it after onSessionKeyReady or setSessionKey, otherwise
	 * the map carries null.
	 */
	public AscRequestKey createRequestKey() throws AppException {
		AscRequestKey reqKey = new AscRequestKey();
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("FS_SESSION_KEY", sessionKey);
        reqKey.initSession(map);
        return reqKey;
	}
	
    @Override
    public void onSuccess(TaskBase requester, ObdetorResponse response)
    {
        // Responses from other task types are ignored.
        if (requester.getType() == TaskType.GET_SESSION_KEY) {
        	// The key is stored before the listener is notified, so the listener can call
        	// createRequestKey straight away.
        	sessionKey = ((GetSessionKeyResponse)response).getSessionKey();
        	mASCInitListener.onSessionKeyReady();
        }
    }

    @Override
    public void onFailure(TaskBase requester, FileError error)
    {
        if (requester.getType() == TaskType.GET_SESSION_KEY) {
        	mASCInitListener.onSessionError(error);
        }
    }
    
    public void start()
    {
        runInit();
    }

    public boolean hasSessionKey() {
        return sessionKey != null;
    }

	public SessionKey getSessionKey() {
		return sessionKey;
	}

	public void setASCInitListener(InitListener listener) {
		this.mASCInitListener = listener;
	}

	public void setObdetorItemProvider(AppContext obdetorItemProvider) {
		this.mObdetorItemProvider = obdetorItemProvider;
	}
	
	public interface InitListener {
		void onSessionKeyReady();
		void onSessionError(FileError error);
	}

    public void setSessionKey(SessionKey sessionKey) {
        this.sessionKey = sessionKey;
    }
}

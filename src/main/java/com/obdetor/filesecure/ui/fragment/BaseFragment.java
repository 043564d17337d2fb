/*
 * Base class for fragments that report events to a host. The host supplies a FragmentListener and
 * an AppContext session through the setters. Subclasses read the current item with getSession, and
 * notifyListener sends a back event tagged with the subclass's getFragmentType.
 */
package com.obdetor.filesecure.ui.fragment;

import androidx.fragment.app.Fragment;

import context.AppContext;
import app.filemodel.ItemBase;

/**
 * Base class of the fragments that report their events to a FragmentListener.
 */
public abstract class BaseFragment extends Fragment {

    FragmentListener listener;

    // session object
    private AppContext userSession;

    /**
     * Returns null until setSession has been given a non-null context, so subclasses that
     * dereference the item need the session set first.
     */
    protected ItemBase getSession() {
        if (userSession != null) {
            return userSession.getItem();
        }
        return null;
    }

    public abstract FragmentType getFragmentType();

    public void notifyListener() {
        if (listener != null) {
            listener.onFragmentBack(getFragmentType());
        }
    }

    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }

    public void setSession(AppContext session) {
        this.userSession = session;
    }
}

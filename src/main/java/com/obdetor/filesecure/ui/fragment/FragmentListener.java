package com.obdetor.filesecure.ui.fragment;

import app.filemodel.FileError;

/**
 * Notifies the caller of fragment events.
 */
public interface FragmentListener {
    /**
     * Sent when a fragment asks to go back, e.g. the login page's home button.
     */
    void onFragmentBack(FragmentType type);

    void onFragmentError(FragmentType type, FileError error);

    void onFragmentComplete(FragmentType type);
}

package com.obdetor.filesecure.ui.fragment;

/**
 * This contains all the fragment types used in this application.
 */
public enum FragmentType {
    /**
     * Returned by getFragmentType so listener callbacks can tell which fragment sent them.
     */
    LOGIN_FRAGMENT,
    READER_FRAGMENT,
    HTML_FRAGMENT,
    RAR_FRAGMENT
}

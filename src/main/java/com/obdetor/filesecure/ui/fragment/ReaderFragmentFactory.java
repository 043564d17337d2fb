/*
 * Chooses the reader fragment for a file type; PDF and every other type alike get a new
 * PdfReaderFragment.
 */
package com.obdetor.filesecure.ui.fragment;

import app.files.FileType;

public class ReaderFragmentFactory
{
    public static WatermarkedFragment createFragment(FileType fileType)
    {
        WatermarkedFragment readerFragment = null;
        switch (fileType)
        {
            case PDF:
            default:
                readerFragment = new PdfReaderFragment();
                break;
        }
        return readerFragment;
    }
}

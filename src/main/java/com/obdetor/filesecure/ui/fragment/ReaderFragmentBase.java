/*
 * Passes onCreate and onActivityCreated straight to WatermarkedFragment and adds no behaviour;
 * PdfReaderFragment builds on it.
 */
package com.obdetor.filesecure.ui.fragment;

import android.os.Bundle;

public class ReaderFragmentBase extends WatermarkedFragment{

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

}

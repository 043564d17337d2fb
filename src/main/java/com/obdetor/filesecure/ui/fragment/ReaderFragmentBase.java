package com.obdetor.filesecure.ui.fragment;

import android.os.Bundle;

/**
 * Both overrides only pass through to WatermarkedFragment; no state is added.
 */
public class ReaderFragmentBase extends WatermarkedFragment{

    @Override
    public void k0(Bundle savedInstanceState)
    {
        super.k0(savedInstanceState);
    }

    @Override
    public void q0(Bundle savedInstanceState)
    {
        super.q0(savedInstanceState);
    }

}

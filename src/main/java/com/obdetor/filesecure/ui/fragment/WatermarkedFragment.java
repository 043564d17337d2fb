package com.obdetor.filesecure.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import app.filemodel.FileItem;
import app.chooser.WatermarkView;

/**
 * Holds the session's FileItem between q0 and v0, and owns at most one watermark overlay.
 */
public class WatermarkedFragment extends BaseFragment{

    private WatermarkView watermarkView;

    protected FileItem fileItem;


    @Override
    public FragmentType getFragmentType()
    {
        return FragmentType.READER_FRAGMENT;
    }


    @Override
    public void N0()
    {
        super.N0();
    }

    protected void attachWatermarkView(ViewGroup viewGroup)
    {
        // Only the first call with a non-null group adds an overlay; later calls do nothing.
        if(viewGroup != null && watermarkView == null)
        {
            watermarkView = new WatermarkView(p());
            watermarkView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)) ;
            viewGroup.addView(watermarkView);
        }
    }

    @Override
    public void k0(Bundle savedInstanceState)
    {
        super.k0(savedInstanceState);
        // The watermark config is applied only if attachWatermarkView has already run.
        if(fileItem != null)
        {
            updateActionBarTitle();
            if (watermarkView != null)
            {
                watermarkView.setWaterMarkConfig(fileItem.getWatermark());
            }
        }
    }

    protected void updateActionBarTitle()
    {
        if(actionBar != null)
            actionBar.C(fileItem.getFileName());
    }

    protected androidx.appcompat.app.a_2 actionBar;


    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    }

    @Override
    public void q0(Bundle savedInstanceState)
    {
        super.q0(savedInstanceState);
        // The cast throws ClassCastException if the session is not a FileItem.
        fileItem = (FileItem) getSession();
    }


    @Override
    public void v0()
    {
        super.v0();
        fileItem = null;
    }

}

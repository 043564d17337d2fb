/*
 * Base reader fragment that takes its FileItem from the session in onCreate and lets a subclass
 * add a full-size WatermarkView over its layout. In onActivityCreated it sets the action bar title
 * and the watermark settings from that item.
 */
package com.obdetor.filesecure.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import app.filemodel.FileItem;
import app.chooser.WatermarkView;

/**
 * Holds the session's FileItem between onCreate and onDestroy, and owns at most one watermark overlay.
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
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Adds the overlay only on the first call with a non-null group; later calls leave the
     * existing overlay in place.
     */
    protected void attachWatermarkView(ViewGroup viewGroup)
    {
        if(viewGroup != null && watermarkView == null)
        {
            watermarkView = new WatermarkView(getActivity());
            watermarkView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)) ;
            viewGroup.addView(watermarkView);
        }
    }

    /**
     * Runs after onCreateView, so an overlay attached there is configured here; without a file
     * item neither the title nor the watermark is set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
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
            actionBar.setTitle(fileItem.getFileName());
    }

    /**
     * updateActionBarTitle does nothing while this is null.
     */
    protected androidx.appcompat.app.ActionBar actionBar;


    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the session object is not a FileItem.
        fileItem = (FileItem) getSession();
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        fileItem = null;
    }

}

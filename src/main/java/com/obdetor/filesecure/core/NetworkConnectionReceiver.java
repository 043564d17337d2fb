package com.obdetor.filesecure.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdetor.filesecure.application.FileSecureApplication;

/***
 * 
 * This class would get called whenever there is a change in a network connection.
 * 
 * 
 */

public class NetworkConnectionReceiver extends BroadcastReceiver {

	/**
	 * The intent contents are ignored. Any broadcast delivered here triggers a network state
	 * refresh.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		FileSecureApplication.updateNetworkState();
	}
}

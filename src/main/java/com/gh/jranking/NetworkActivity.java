package com.gh.jranking;

import android.app.ActivityGroup;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class NetworkActivity extends ActivityGroup {

	public NetworkActivity()
	{
		super();		
	}
	
	/**
	 * Returns false when the connectivity service is unavailable or there is no active network;
	 * otherwise reports whether that network is connected.
	 */
	public boolean isNetworkAvailable() {
        ConnectivityManager iConnectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if (iConnectivityManager == null)
                return false;

        NetworkInfo iNet = iConnectivityManager.getActiveNetworkInfo();

        if (iNet == null) {
                return false;
        } else {
                return iNet.isConnected();
        }
}
	
}

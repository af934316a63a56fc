/*
 * ActivityGroup base that lets SocketClient check connectivity before it opens a socket.
 */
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
	 * Returns true only when the connectivity service exists and reports an active network that is
	 * connected; a missing service or no active network gives false.
	 */
	public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
                return false;

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo == null) {
                return false;
        } else {
                return networkInfo.isConnected();
        }
}
	
}

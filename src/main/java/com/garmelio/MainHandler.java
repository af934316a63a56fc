/*
 * Routes handler messages by what: 0 shows msg.obj, which must be a String, as a toast, while 1
 * and 2 launch the image picker with that code. Other codes are only logged.
 */
package com.garmelio;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class MainHandler extends Handler {
	
    final MainGame activity;
    
    MainHandler(MainGame g)
    {
    	this.activity = g;
    }

    @Override
    public void handleMessage(Message msg) {
    	switch( msg.what)
    	{
    	case 0:
    		activity.showToast(activity.getApplicationContext() , (String)msg.obj);
    		break;
    	case 1:
    		activity.launchImagePicker(1);
    		break;
    	case 2:
    		activity.launchImagePicker(2);
    		break;
    	}
    	
        Log.d("act", "handle msg = " + msg.toString());
        super.handleMessage(msg);
    }
}

/*
 * Starts the lock service with the lock action whenever this receiver gets a broadcast. On Android
 * 8.0 and later it uses startForegroundService, where background starts of plain services are
 * restricted.
 */
package com.ixreto.lockblock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class BroadCastRBoot extends BroadcastReceiver {
	String lockAction = "com.applock.intent.action.start_lock_service";
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent myIntent = new Intent(context, ServiceApp.class); 
		myIntent.setAction(lockAction);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(myIntent);
        }else {
            context.startService(myIntent);
        }
	}
}

package com.ixreto.lockblock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Offers a newly installed app for blocking. An update of an installed app (EXTRA_REPLACING) is
 * not new.
 */
public class BroadCastRNewApp extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
			return;
		}
		String packageName = intent.getData().getSchemeSpecificPart();
		PackageManager packageManager = context.getPackageManager();
		try {
			Intent myIntent = new Intent(context, DialogDetectNewApp.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myIntent.putExtra("appName", packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager).toString());
			myIntent.putExtra("packageName", packageName);
			context.startActivity(myIntent);
		} catch (PackageManager.NameNotFoundException e) {
			// Already removed again: there is nothing to offer.
		}
	}
}

/*
 * Lets the user pick which of four launcher aliases represents the app, then ends the process so
 * the launcher picks up the change. Each button enables its own alias and lists the other three
 * for disabling, passes them to switchLauncherAlias, and then calls restartAfterDelay, which
 * disables every button and kills the process three seconds later. A banner ad loads at creation
 * and an interstitial a second later, and onDestroy releases both. onStop finishes the activity
 * unless keepOnStop was set after the last onResume.
 */
package com.ixreto.lockblock;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import launcher.icon.switcher.IconSwitcher;

public class ChangeIcon extends AppCompatActivity {
	/**
	 * Filled by the button handlers and never cleared; because restartAfterDelay disables all
	 * buttons, the entries from one click are normally the only ones.
	 */
	List<String> disabledAliases= new ArrayList<String>();
	String selectedActivity;
	Button settingsButton, messageButton, cameraButton, defaultButton;
	 AdView bannerAd;
	 InterstitialAd interstitialAd;
	/**
	 * onResume resets this to 0, so onStop finishes the activity unless an interstitial has set it
	 * to 1 since.
	 */
	static int keepOnStop;
	
	@Override
	public void onBackPressed() {
	
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_icon);
		bannerAd = AppBlockHelper.loadBannerAd(this);

		// Interstitial creation waits one second after onCreate; until then interstitialAd stays
		// null, which onDestroy checks.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				interstitialAd = AppBlockHelper
						.createInterstitialAd(ChangeIcon.this, 1);
			}
		}, 1000);
		
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		settingsButton = findViewById(R.id.btSettings);
		messageButton = findViewById(R.id.btMessage);
		cameraButton = findViewById(R.id.btCamera);
		defaultButton = findViewById(R.id.btDefault);
		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectedActivity="com.ixreto.lockblock.Page_Splashsettings";
				disabledAliases.add("com.ixreto.lockblock.Page_Splashmessage");
				
				disabledAliases.add("com.ixreto.lockblock.Page_Splashcamera");
				disabledAliases.add("com.ixreto.lockblock.Page_Splashdefau");
			
				switchLauncherAlias(selectedActivity, disabledAliases);
				restartAfterDelay();
			}
		});
		messageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedActivity="com.ixreto.lockblock.Page_Splashmessage";
				disabledAliases.add("com.ixreto.lockblock.Page_Splashcamera");
				
				disabledAliases.add("com.ixreto.lockblock.Page_Splashsettings");
				disabledAliases.add("com.ixreto.lockblock.Page_Splashdefau");
			
				switchLauncherAlias(selectedActivity, disabledAliases);
				restartAfterDelay();
			}
		});
		cameraButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedActivity="com.ixreto.lockblock.Page_Splashcamera";
				disabledAliases.add("com.ixreto.lockblock.Page_Splashmessage");
				
				disabledAliases.add("com.ixreto.lockblock.Page_Splashsettings");
				disabledAliases.add("com.ixreto.lockblock.Page_Splashdefau");
			
				switchLauncherAlias(selectedActivity, disabledAliases);
				restartAfterDelay();
			}
		});
		defaultButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedActivity="com.ixreto.lockblock.Page_Splashdefau";
				disabledAliases.add("com.ixreto.lockblock.Page_Splashmessage");
				
				disabledAliases.add("com.ixreto.lockblock.Page_Splashsettings");
				disabledAliases.add("com.ixreto.lockblock.Page_Splashcamera");
			
				switchLauncherAlias(selectedActivity, disabledAliases);
				restartAfterDelay();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both ads are null-checked because either may not have been created yet.
		if (interstitialAd != null)
			interstitialAd.destroy();

		if (bannerAd != null)
			bannerAd.destroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar's up button closes this screen.
			finish();//back to home
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	

	@Override
	public void onResume() {
		super.onResume();

		keepOnStop = 0;
	}

	@Override
	public void onStop() {
		super.onStop();

		if (keepOnStop == 0)
			finish();
	}
	/**
	 * Enables the chosen alias first, then disables each listed one, and DONT_KILL_APP keeps the
	 * process alive through the changes. A failure on one disabled alias is printed and skipped,
	 * so the remaining aliases are still processed.
	 */
	public void switchLauncherAlias(String enableActivity,List<String> disableActivity){
		IconSwitcher.Builder builder = new IconSwitcher.Builder(ChangeIcon.this);
	      	    builder.enabledClassName = enableActivity;
	      	    builder.disabledClassNames = disableActivity;
	      	    builder.packageName = "com.ixreto.lockblock";
	  
	      	    IconSwitcher iconSwitcher = new IconSwitcher(builder);
	      	        //enable launchable-activity.
	      	    iconSwitcher.context.getPackageManager().setComponentEnabledSetting(new ComponentName(iconSwitcher.packageName,
	      	            iconSwitcher.enabledClassName),		            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
	      	for (int i = 0; i < iconSwitcher.disabledClassNames.size(); i++) {
	      	        try {
	      	        	iconSwitcher.context.getPackageManager().setComponentEnabledSetting(new ComponentName(
	      	                iconSwitcher.packageName, iconSwitcher.disabledClassNames.get(i)),	     PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 	                    PackageManager.DONT_KILL_APP);
	      	        } catch (Exception e) {
	      	            e.printStackTrace();
	      	        }
	      	    }
	}
	/**
	 * Disabling all four buttons blocks a second selection during the wait. After 3000 ms every
	 * activity in the task is finished and System.exit(0) ends the process, so the next launch
	 * comes up under the new alias.
	 */
	public void restartAfterDelay(){
		Toast.makeText(getApplication(), "Wait 10 Seconds to change icon and name", Toast.LENGTH_SHORT).show();
	    defaultButton.setEnabled(false);
	    settingsButton.setEnabled(false);
	    messageButton.setEnabled(false);
	    cameraButton.setEnabled(false);
	    new Handler().postDelayed(new Runnable() {
	        @Override
	        public void run() {
	        	ChangeIcon.this.finishAffinity();//finish all activities of this task
	        	System.exit(0);
	        }
	    },3000);
	    
	    }


	

}

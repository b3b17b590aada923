/*
 * Covers a blocked app with a dialog that cannot be cancelled, whose message combines string
 * resources with the packName extra. Both buttons are created with null listeners and rewired once
 * the dialog is shown. OK and a tap on Report each send the user to the home screen and close,
 * while a long press on Report closes without going home. Like DialogDetectNewApp, it shows the
 * splash alias a second after each resume and hides it on stop when shared_hide_app is set.
 */
package com.ixreto.lockblock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class DialogJustBlock extends AppCompatActivity {
    SharedPreferences prefs;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Log.w("kkkk", "lockkkakiddddddd");




        getSupportActionBar().hide();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
       
        // Null listeners still make the buttons appear; the real handlers are set in onShow
        // because getButton returns null before the dialog is shown.
        builder.setPositiveButton(getString(R.string.text_ok), null);
        builder.setNegativeButton(getString(R.string.text_report), null);
        final AlertDialog dialog = builder.create();
        
        dialog.setCancelable(false); 
        dialog.setCanceledOnTouchOutside(false); 
    
        
        
        
        
       
        dialog.setMessage(
        		getString(R.string.text_unfortunately)+ ", " +getIntent().getExtras().getString("packName")+"\n"+ getString(R.string.text_stoped)
        		
        		
        		);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
        	   
        	@Override
        	public void onShow(DialogInterface dialogInterface) {

        		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        		// A listener set on the Button itself replaces the default dismiss, so this
        		// handler dismisses explicitly.
        		button.setOnClickListener(new View.OnClickListener() {

        			@Override
        			public void onClick(View view) {
        				// go to the home screen
        				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        				homeIntent.addCategory(Intent.CATEGORY_HOME);
        				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	            startActivity(homeIntent);

        				dialog.dismiss();
        				DialogJustBlock.this.finish();
        			}
        		});
        		Button buttonReport = dialog.getButton(
        				DialogInterface.BUTTON_NEGATIVE);
        		buttonReport.setOnClickListener(new View.OnClickListener() {

        		@Override
        		public void onClick(View view) {
        		dialog.dismiss();
        		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        		homeIntent.addCategory(Intent.CATEGORY_HOME);
        		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(homeIntent);

        	
        		finish();
        		}
        		});
        		// Returning true consumes the long press so the tap handler does not also fire;
        		// this path closes the activity without launching the home screen.
        		buttonReport.setOnLongClickListener(new View.OnLongClickListener(){


					@Override
					public boolean onLongClick(View v) {
						DialogJustBlock.this.finish();
						dialog.dismiss();
						return true;
					}});

    
        	
        	}
        });
        dialog.show();

    }


    @Override
    public void onResume() {
        super.onResume();

        // Loaded here for onStop, which reads it.
        prefs =getSharedPreferences("shared_App", MODE_PRIVATE);
         AppBlockHelper.aliasHandler.postAtTime(new Runnable(){
 		    public void run() {
 		        
 		        AppBlockHelper.showSplashAlias(DialogJustBlock.this); 
 		        Log.w("ssss", "create");
 		    }
 		}, DialogJustBlock.this, SystemClock.uptimeMillis() + 1000);


    }

    @Override
    public void onStop() {
        super.onStop();
        if (prefs.getBoolean("shared_hide_app", false)) 
            AppBlockHelper.hideSplashAlias(this); 
    }
}

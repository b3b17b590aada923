/*
 * Launch screen that restarts ServiceApp when shared_on_off is set and checks both the package
 * name and the app label against a value derived through AppBlockHelper. It then forwards to the
 * next screen and finishes. The target is PageIntroCustom while shared_tuto is true, or while
 * usage access or overlay permission is missing. Otherwise it goes to ConfirmPatternActivity when
 * a pattern is saved, and to SetPatternActivity when none is.
 */
package com.ixreto.lockblock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.ixreto.lockblock.lockpater.ConfirmPatternActivity;
import com.ixreto.lockblock.lockpater.PatternPrefs;
import com.ixreto.lockblock.lockpater.SetPatternActivity;
import com.ixreto.lockblock.tut.PageIntroCustom;

public class Page_Splash extends AppCompatActivity {

    SharedPreferences prefs;
    /**
     * Set as the action of the intent that starts ServiceApp.
     */
    String serviceAction = "com.applock.intent.action.start_lock_service";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //CHECK ACTIVATE RUNNING SERVICE
        prefs = Page_Splash.this.getSharedPreferences("shared_App", MODE_PRIVATE);
        // Defaults to true, so a first run always opens the tutorial.
        boolean checkTuto = prefs.getBoolean("shared_tuto", true);
        boolean checkOnOff = prefs.getBoolean("shared_on_off", false);

        // The service is started only when the switch was left on. Its polling loop would stop at
        // once otherwise.
        if (checkOnOff) {
            Intent serviceIntent = new Intent(Page_Splash.this, ServiceApp.class);
            serviceIntent.setAction(serviceAction);
            startService(serviceIntent);
        }

        if (!getPackageName().equals(AppBlockHelper.decryptString(AppBlockHelper.decryptString("nk+KaQB20QBXjrEqQFVhgHytRA3/Dz3UFT1RD4+T65El8wBsv8xm7U++gFbKqsUd")))) {
            AppBlockHelper.closeActivity(Page_Splash.this);
        }
        AppBlockHelper.goToHomeScreen(Page_Splash.this);

        // As with the package-name check above, closeActivity does not stop the rest of onCreate
        // from running.
        if (!DialogDetectNewApp.getAppLabel(Page_Splash.this).equals(AppBlockHelper.decryptString(AppBlockHelper.decryptString("nk+KaQB20QBXjrEqQFVhgHytRA3/Dz3UFT1RD4+T65El8wBsv8xm7U++gFbKqsUd")))) {
            AppBlockHelper.closeActivity(Page_Splash.this);
        }

        Intent intent;
        if (checkTuto) {
            intent = new Intent(this, PageIntroCustom.class);
        } else {
            // Both usage access and overlay permission are needed to skip the tutorial. If either
            // one is missing, the user goes back to PageIntroCustom.
            if (AppBlockHelper.hasUsageStatsPermission(this) && Settings.canDrawOverlays(this)) {
                boolean hasPass = PatternPrefs.hasPattern(this);
                if (hasPass) {
                    intent = new Intent(this, ConfirmPatternActivity.class);
                } else {
                    intent = new Intent(this, SetPatternActivity.class);
                }
            } else {
                intent = new Intent(this, PageIntroCustom.class);
            }
        }

        startActivity(intent);
        // Finishing here keeps the splash screen out of the back stack.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses a fresh main-thread Handler without a token, unlike the other screens, which post
        // through aliasHandler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppBlockHelper.showSplashAlias(Page_Splash.this);
            }
        }, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // prefs is assigned in onCreate, so it is set before onStop runs.
        if (prefs.getBoolean("shared_hide_app", false)) {
            AppBlockHelper.hideSplashAlias(this);
        }
    }
}

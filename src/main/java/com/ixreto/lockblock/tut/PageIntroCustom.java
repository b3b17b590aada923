/*
 * Shows three buttons: two open system settings screens and return here without checking whether
 * access was granted, and Done records the intro as seen and restarts the splash routing.
 */
package com.ixreto.lockblock.tut;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixreto.lockblock.Page_Splash;
import com.ixreto.lockblock.R;

/**
 * First-run intro: says what usage access and the overlay permission are for and opens their
 * settings screens. Done stores shared_tuto=false and hands back to Page_Splash, which routes on.
 */
public class PageIntroCustom extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.btUsageAccess).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            }
        });
        findViewById(R.id.btOverlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package URI opens the overlay setting for this app itself rather than the
                // list of all apps.
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            }
        });
        findViewById(R.id.btDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shared_tuto set to false marks the intro as done; commit makes sure it is stored
                // before Page_Splash starts.
                getSharedPreferences("shared_App", MODE_PRIVATE).edit().putBoolean("shared_tuto", false).commit();
                startActivity(new Intent(PageIntroCustom.this, Page_Splash.class));
                // Finishing removes the intro from the back stack, so Back from later screens does
                // not return to it.
                finish();
            }
        });
    }
}

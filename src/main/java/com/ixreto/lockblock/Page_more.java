/*
 * Builds the screen, loads a banner at once and an interstitial a second later, and writes the
 * hide-app switch straight into the shared_App preferences. onResume resets keepOnStop, so onStop
 * finishes the page whenever it is left, and onDestroy releases whichever ads exist by then.
 */
package com.ixreto.lockblock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

/**
 * The "more" page of both lists. Its one setting, shared_hide_app, makes every screen hide the
 * launcher entry when it stops.
 */
public class Page_more extends AppCompatActivity {
    /**
     * 0 from onResume on, so leaving the page finishes it; AppBlockHelper sets 1 while an
     * interstitial covers it, so it stays.
     */
    static int keepOnStop;
    AdView bannerAd;
    InterstitialAd interstitialAd;

    /**
     * Uses the package name itself as the title; no string resource is looked up.
     */
    static String getPageTitle(Context context) {
        return context.getPackageName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        bannerAd = AppBlockHelper.loadBannerAd(this);
        // The interstitial is created one second after onCreate, so interstitialAd stays null
        // until then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd = AppBlockHelper.createInterstitialAd(Page_more.this, 2);
            }
        }, 1000);

        final SharedPreferences prefs = getSharedPreferences("shared_App", MODE_PRIVATE);
        Switch hideSwitch = findViewById(R.id.switch_hide_app);
        // An absent key reads as false, so the switch starts off on first use.
        hideSwitch.setChecked(prefs.getBoolean("shared_hide_app", false));
        hideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so the new value is stored before the listener
                // returns.
                prefs.edit().putBoolean("shared_hide_app", isChecked).commit();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        keepOnStop = 0;
    }

    @Override
    public void onStop() {
        super.onStop();
        // keepOnStop is static, so the value set from AppBlockHelper is read here whichever
        // instance is stopping.
        if (keepOnStop == 0) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both fields can still be null here, for example when the page closes before the delayed
        // creation ran.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }
}

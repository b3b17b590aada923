/*
 * Main screen with two tabs, for user apps and system apps, backed by a ViewPager and
 * TabPagerAdapter. An action-bar switch stores shared_on_off in the shared_App preferences and
 * starts or stops ServiceApp. On creation the activity loads ads, compares the package name with a
 * value derived through AppBlockHelper, asks for runtime permissions, and shows a dialog leading
 * to Usage Access settings when that access is missing. The tab bar and the pager are kept in step
 * by the tab listener and a page-change listener. Resume and stop pair up to show the alias and,
 * when shared_hide_app is set, hide it through AppBlockHelper.
 */
package com.ixreto.lockblock;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity implements ActionBar.TabListener {

    ViewPager pager;
    TabPagerAdapter pagerAdapter;
    /**
     * Static, so every new MainActivity overwrites it in onCreate.
     */
    static AppDatabaseHelper dbHelper;
    /**
     * Static. It is set each time the options menu is built, and the switch's own listener may
     * uncheck it.
     */
    static Switch actionBarSwitch;
    /**
     * Tracks the page index the pager last reported as selected.
     */
    int currentPage = 0;
    ActionBar actionBar;
    /**
     * The order must match TabPagerAdapter, where position 0 is the user-app list and position 1
     * the system-app list.
     */
    String[] tabTitles = {"APP", "System App"};
    /**
     * Static. It is assigned in onCreate and onCreateOptionsMenu, and onStop reads it.
     */
    static SharedPreferences prefs;
    AdView bannerAd;
    InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dbHelper = new AppDatabaseHelper(MainActivity.this);

        //Initailize Banner Ad
        bannerAd = AppBlockHelper.loadBannerAd(MainActivity.this);
        //Initailize Interstitial Ad
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Created a second after onCreate on the main thread. onDestroy checks for null
                // because the activity can be destroyed before this runs.
                interstitialAd = AppBlockHelper.createInterstitialAd(MainActivity.this, 0);
            }
        }, 1000);


        // Decrypts the constant twice and compares the result with the package name. On mismatch
        // closeActivity is called, and onCreate carries on after that call.
        if (!getPackageName().equals(AppBlockHelper.decryptString(AppBlockHelper.decryptString("nk+KaQB20QBXjrEqQFVhgHytRA3/Dz3UFT1RD4+T65El8wBsv8xm7U++gFbKqsUd")))) {
            AppBlockHelper.closeActivity(MainActivity.this);
        }

        pager = findViewById(R.id.pager);
        // Must be assigned before onStop runs, since onStop reads this static field.
        prefs = MainActivity.this.getSharedPreferences("shared_App", MODE_PRIVATE);
        // Check If permission is not enabled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // True if any one of the three permissions is not granted. In that case all three are
            // requested together under request code 34.
            boolean missingPermission = (checkSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED)
                    != PackageManager.PERMISSION_GRANTED)
                    || (checkSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW)
                    != PackageManager.PERMISSION_GRANTED)
                    || (checkSelfPermission(Manifest.permission.GET_TASKS)
                    != PackageManager.PERMISSION_GRANTED);
            if (missingPermission) {
                requestPermissions(
                        new String[]{Manifest.permission.RECEIVE_BOOT_COMPLETED,
                                Manifest.permission.SYSTEM_ALERT_WINDOW,
                                Manifest.permission.GET_TASKS},
                        34);
            }
        }


        // Runs on every creation, so the dialog reappears on each launch until usage access is
        // granted.
        if (!hasUsageStatsPermission()) {
            showUsageAccessDialog();
        }
        actionBar = getSupportActionBar();
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // In tab mode, picking a tab calls onTabSelected, which moves the pager to that tab's
        // index.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        for (String tab_name : tabTitles) {
            actionBar.addTab(actionBar.newTab().setText(tab_name).setTabListener(this));
        }

        // Swiping the pager selects the matching tab, which calls onTabSelected with the same
        // position. The pager is already on that page, so the two listeners settle without
        // looping.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
                currentPage = position;
            }
        });
        AppBlockHelper.goToHomeScreen(MainActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the activity is destroyed before the delayed creation ran.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemSelected = item.getItemId();
        switch (itemSelected) {
            // Opens ChangeIcon and sets AppListFragment.keepOnStop to 1 after starting it.
            case R.id.change_icon:
                Intent intent = new Intent(this, ChangeIcon.class);
                startActivity(intent);
                AppListFragment.keepOnStop = 1;
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Explains usage access and offers the system Usage Access settings screen. Both buttons, and
     * opening the dialog itself, set AppListFragment.keepOnStop to 1.
     */
    public final void showUsageAccessDialog() {
        // Set before the dialog appears.
        AppListFragment.keepOnStop = 1;
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.title_dialog_access)).setMessage(getString(R.string.text_dialog_access)).setCancelable(false)
                .setPositiveButton(getString(R.string.button_pos_dialog_access), new DialogInterface.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            public void onClick(DialogInterface dialog, int which) {

                // Tagged with this activity as its token, the same token onResume uses for its
                // delayed show.
                AppBlockHelper.aliasHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        AppBlockHelper.showSplashAlias(MainActivity.this);
                    }
                }, MainActivity.this, SystemClock.uptimeMillis() + 1000);

                Intent intent = new Intent();
                // Opens the system screen where the user grants usage access to this app.
                intent.setAction(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                startActivity(intent);
                AppListFragment.keepOnStop = 1;
            }
        }).setNegativeButton(getString(R.string.button_neg_dialog_access), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppListFragment.keepOnStop = 1;
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 102) {
            hasUsageStatsPermission();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume shows the alias one second later; onStop hides it again, dropping a show
        // that has not run yet, when shared_hide_app is set.
        AppBlockHelper.aliasHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                AppBlockHelper.showSplashAlias(MainActivity.this);
            }
        }, MainActivity.this, SystemClock.uptimeMillis() + 1000);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The switch lives in the action view of the myswitch menu item.
        getMenuInflater().inflate(R.menu.activity_tab, menu);
        MenuItem item = menu.findItem(R.id.myswitch);
        View actionV = item.getActionView();
        actionBarSwitch = actionV.findViewById(R.id.actionbar_Switch);

        prefs = MainActivity.this.getSharedPreferences("shared_App", MODE_PRIVATE);

        // Defaults to false, so the switch starts off until it has been turned on once.
        boolean checkOnOff = prefs.getBoolean("shared_on_off", false);

        if (checkOnOff) {
            actionBarSwitch.setChecked(true);
        } else {
            actionBarSwitch.setChecked(false);
        }

        // The listener is attached after setChecked, so restoring the saved state does not start
        // or stop the service.
        actionBarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Context context = MainActivity.this;
                Vibrator v = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);

                if (isChecked) {
                    // start the lock service
                    if (!MainActivity.this.hasUsageStatsPermission()) {
                        // Unchecking here fires this listener again with isChecked false. The else
                        // branch then vibrates, writes false, shows "App is stop", stops
                        // ServiceApp and cancels notifications, before the dialog opens.
                        actionBarSwitch.setChecked(false);
                        showUsageAccessDialog();
                    } else {
                        prefs = MainActivity.this.getSharedPreferences("shared_App", MODE_PRIVATE);
                        // commit writes synchronously, so ServiceApp's first pass already reads
                        // true and its polling loop starts.
                        prefs.edit().putBoolean("shared_on_off", true).commit();
                        Toast.makeText(getApplication(), "App is running", Toast.LENGTH_SHORT).show();
                        startService(new Intent(MainActivity.this, ServiceApp.class));
                        v.vibrate(50);
                    }
                } else {
                    // stop the lock service
                    v.vibrate(50);
                    prefs = MainActivity.this.getSharedPreferences("shared_App", MODE_PRIVATE);
                    // Once false is saved, ServiceApp's loop ends at its next check of the
                    // preference. cancelAll then removes every notification this app has posted.
                    prefs.edit().putBoolean("shared_on_off", false).commit();
                    Toast.makeText(getApplication(), "App is stop", Toast.LENGTH_SHORT).show();
                    stopService(new Intent(MainActivity.this, ServiceApp.class));
                    ((NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE)).cancelAll();
                }
            }
        });
        return true;
    }

    @Override
    public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }


    /**
     * Before Lollipop this always returns true. From Lollipop on it checks OPSTR_GET_USAGE_STATS
     * for this app's own uid, and only MODE_ALLOWED counts as granted. If this package cannot be
     * found, it returns false.
     */
    public final boolean hasUsageStatsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                int mode = 0;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    mode = appOpsManager.checkOpNoThrow(
                            AppOpsManager.OPSTR_GET_USAGE_STATS,
                            applicationInfo.uid, applicationInfo.packageName);
                }
                return (mode == AppOpsManager.MODE_ALLOWED);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Relies on the static prefs assigned in onCreate.
        if (prefs.getBoolean("shared_hide_app", false)) {
            AppBlockHelper.hideSplashAlias(this);
        }
    }

}

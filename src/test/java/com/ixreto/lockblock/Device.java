package com.ixreto.lockblock;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The device the tests run on: installed apps, the two permissions, and the app's background work. */
final class Device {
    /** AsyncTask work waits here until runTasks(), so a test sees the screen while a scan runs. */
    static final List<Runnable> tasks = new ArrayList<>();

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Usage access and overlay as given, background work held back, caches emptied. */
    static void setUp(boolean usageAccess, boolean overlay) {
        tasks.clear();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        AppBlockHelper.blockedApps = new ArrayList<>();
        AppBlockHelper.lockedApps = new ArrayList<>();
        MainActivity.actionBarSwitch = null;
        usageAccess(usageAccess);
        ShadowSettings.setCanDrawOverlays(overlay);
    }

    /** Both permissions granted, two user apps and a system app installed. */
    static void setUpWithApps() {
        setUp(true, true);
        install("com.example.zebra", "Zebra", false);
        install("com.example.apple", "Apple", false);
        install("com.android.clock", "Clock", true);
    }

    static void usageAccess(boolean granted) {
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, app().getApplicationInfo().uid, app().getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
    }

    /** Installs a launchable app; the package manager gives it the default icon. */
    static void install(String packageName, String label, boolean system) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageInfo.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app().getPackageManager()).installPackage(packageInfo);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Runs the held AsyncTask work, then what it posted to the main thread. */
    static void runTasks() {
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
        }
        idle();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("shared_App", 0);
    }

    /** Starts MainActivity as the pattern screens do and lets its first scan run. */
    static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runTasks();
        return activity;
    }

    /** Builds the screen's options menu as the action bar does, and chooses one of its items. */
    static void chooseMenuItem(AppCompatActivity activity, int id) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem item = menu.findItem(id);
        assertNotNull(item);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    /** The newest activity start for this class name or action, dropping the newer ones; or null. */
    static Intent started(String classNameOrAction) {
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (classNameOrAction.equals(intent.getAction())
                    || intent.getComponent() != null && classNameOrAction.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** The shown dialog whose message is the given string resource. */
    static Dialog dialog(int message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (text != null && app().getString(message).equals(text.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    /** Waits for work that the app runs on a thread of its own. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(10);
            idle();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

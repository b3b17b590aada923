/*
 * Static helpers shared by the app's screens. They write and delete rows in the block and lock
 * tables through AppDatabaseHelper, and each write then reloads the package-name lists that
 * isAppBlocked and isAppLocked search. Other helpers start the block, just-block and pattern-lock
 * screens as new tasks, enable or disable the Page_Splash launcher component, check usage-stats
 * access and ask for the overlay permission. The ad helpers build interstitial and banner ads
 * whose placement IDs are passed through decryptString twice. Because aliasHandler ties each
 * delayed alias enable to the screen that posted it, hideSplashAlias can cancel the ones still
 * pending.
 */
package com.ixreto.lockblock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreto.lockblock.lockpater.ConfirmPatternAppActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers for the block and lock features. blockedApps and lockedApps are in-memory
 * copies of database rows that the refresh methods replace as a whole.
 */
public final class AppBlockHelper {
    /**
     * Holds no names until refreshBlockList runs, so isAppBlocked returns false for every package
     * before the first refresh. The adapter's switch threads reach refreshBlockList, so this
     * reference is also replaced off the main thread.
     */
    static ArrayList<String> blockedApps = new ArrayList<>();
    /**
     * Empty until refreshLockList runs; isAppLocked reads only this cached copy and never reads
     * the database.
     */
    static ArrayList<String> lockedApps = new ArrayList<>();
    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws. It accepts null as an
     * element, so contains(null) on it returns true.
     */
    static List<String> ignoredPackages = Arrays.asList("com.ixreto.lockblock", "", null, " ");
    /**
     * Request code for the overlay settings screen; the activity that started it gets the result
     * in onActivityResult under this code.
     */
    static int overlayRequestCode=12;
    /**
     * Runs the delayed shows of the launcher alias on the main thread, each under the screen that
     * posted it, so that hiding the alias for that screen drops them.
     */
    static Handler aliasHandler = new Handler(Looper.getMainLooper());

    // Modes 0, 1 and 2 get a listener that shows the ad once loaded; any other mode is not loaded.
    public static InterstitialAd createInterstitialAd(Activity activity,int ads) {
      // The screens call this a second after onCreate; one destroyed by then gets none, since its
      // onDestroy can no longer release it.
      if (activity.isDestroyed()) {
          return null;
      }
      // The inner decryptString call yields another Base64 ciphertext, which the outer call
      // decrypts into the placement ID. If either step fails, decryptString returns null and that
      // null is what the constructor receives.
      final   InterstitialAd interstitialAd = new InterstitialAd(activity, AppBlockHelper.decryptString(AppBlockHelper.decryptString("hWbK3sT/bAn3NedgBHUJLEAJp4JZOXeTJZrN9erDq+5wU388yXX/E1/MgZbji40cnYI9xL4XH3UJN9r71akSHaGd/VIu/xRts92mSSNbJY8=")));
        // Each listed mode flags a different screen's keepOnStop when the ad loads: 0 sets
        // AppListFragment, 1 sets ChangeIcon and 2 sets Page_more.
        if (ads==0){
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {showInterstitialAd(interstitialAd); AppListFragment.keepOnStop = 1;}
                // Load errors and dismissals are ignored, so a failed load simply shows nothing.
                public void onAdClicked(Ad ad) {}
                public void onError(Ad ad, AdError adError) {}
                public void onInterstitialDisplayed(Ad ad) {}
                public void onInterstitialDismissed(Ad ad) {}
                public void onLoggingImpression(Ad ad) {}
            });}
       else if (ads==1){ interstitialAd.setAdListener(new InterstitialAdListener() {
           @Override
           public void onAdLoaded(Ad ad) {
               showInterstitialAd(interstitialAd);ChangeIcon.keepOnStop = 1;
            }
           public void onAdClicked(Ad ad) {}
           public void onError(Ad ad, AdError adError) {}
           public void onInterstitialDisplayed(Ad ad) {}
           public void onInterstitialDismissed(Ad ad) {}
           public void onLoggingImpression(Ad ad) {}
       });}

        else if (ads==2){ interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                showInterstitialAd(interstitialAd);Page_more.keepOnStop = 1;
            }
            public void onAdClicked(Ad ad) {}
            public void onError(Ad ad, AdError adError) {}
            public void onInterstitialDisplayed(Ad ad) {}
            public void onInterstitialDismissed(Ad ad) {}
            public void onLoggingImpression(Ad ad) {}
        });}
        else {
            // This ad has no listener and loadAd is not called, so it stays unloaded unless the
            // caller loads it.
            return interstitialAd;
        }

        // The listener is already set at this point, so the onAdLoaded callback that shows the ad
        // cannot be missed.
        interstitialAd.loadAd();
        return interstitialAd;
    }
    // Decodes a Base64 value and decrypts it with AES/CBC using the built-in key and IV.
    public static String decryptString(String valueToDecrypt) {
        // Any failure, such as bad Base64, a wrong key or IV size, or bad padding, is caught
        // below; the method then returns null, so callers must expect null.
        try {
            // APIKEY and IVKEY are built by appending the decimal char codes of each letter of the
            // literal words, one code after another.
            String APIKEY = "";
            String IVKEY = "";
            String salt = "Ran";
            for (int i = 0; i < salt.length(); i++) {
                char c = "Ran".charAt(i);
                APIKEY = APIKEY.concat(Integer.toString(c));
            }
            String salt1 = "domI";
            for (int i = 0; i < salt1.length(); i++) {
                char c = "domI".charAt(i);
                APIKEY = APIKEY.concat(Integer.toString(c));
            }
            String salt2 = "nitV";
            for (int i = 0; i < salt2.length(); i++) {
                char c = "nitV".charAt(i);
                IVKEY = IVKEY.concat(Integer.toString(c));
            } String salt3 = "ector";
            for (int i = 0; i < salt3.length(); i++) {
                char c = "ector".charAt(i);
                IVKEY = IVKEY.concat(Integer.toString(c));
            }
            // seed is the sum of the char values of the digit characters in APIKEY.
            int seed = 0;
            int i = 0;
            while (i < APIKEY.length()) {
                seed += APIKEY.charAt(i);
                i++;
            }
            // Splitting on "~" gives six pieces. The IV is made from pieces 0, 1, 3 and 5, which
            // are the four literal words, and it replaces the IVKEY built above.
            String[] vls = TextUtils.split("Ran~domI~" + APIKEY + "~nitV~" + Integer.toString(seed) + "~ector", "~");
            IVKEY = vls[0] + vls[1] + vls[3] + vls[5];
            byte[] raw = IVKEY.getBytes("UTF-8");
            // cipher.init requires the IV to be 16 bytes, the AES block size; any other length
            // throws and is caught.
            IvParameterSpec iv = new IvParameterSpec(raw);
            // The key H is built from three characters and two decimal codes and then doubled. AES
            // accepts only 16, 24 or 32 byte keys, so any other UTF-8 length makes init throw.
            int seed1 = ("-123".substring(0)).charAt(0);
            int seed2 = ((char) Integer.parseInt(("-123".substring(1, 4)))) ;
            int seed3 = ("{".charAt(0));
            char c1 = ((char) 33);
            char c2 = ((char) 88);
            char c3 = ((char) seed2);
            int c4 = ((char) seed3);
            int c5 = ((char) seed1);
            String H = Character.toString(c1) + Character.toString(c2) + Character.toString(c3) + Integer.toString(c4) + Integer.toString(c5);
            H = H + H;
            byte[] key = H.getBytes("UTF-8");
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            // Base64.DEFAULT tolerates line breaks in the input. The plaintext becomes a String
            // through the platform default charset, which is UTF-8 on Android.
            byte[] decodedValue = Base64.decode(valueToDecrypt, Base64.DEFAULT);
            // doFinal strips the PKCS5 padding; a wrong key or corrupted input raises
            // BadPaddingException, which the catch turns into null.
            byte[] decryptedVal = cipher.doFinal(decodedValue);
            return new String(decryptedVal);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
  /**
   * The dialog cannot be cancelled by back or an outside tap, so the user has to pick one of its
   * two buttons.
   */
  public static void showOverlayPermissionDialog(final Activity activity) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity); builder.setMessage(activity.getString(R.string.text_dialog_ovelay_app)).setCancelable(false);
        builder.setPositiveButton(activity.getString(R.string.button_pos_dialog_access), new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            public void onClick(DialogInterface dialog, int id) {
                // MainActivity starts as a new task and this screen finishes before the permission
                // check runs.
                Intent intent = new Intent(activity, MainActivity.class); intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent); activity.finish();
                if (!Settings.canDrawOverlays(activity)) {
                    // The launcher alias is re-enabled after 1000 ms, unless this screen hides it
                    // first.
                    aliasHandler.postAtTime(new Runnable() {public void run() { AppBlockHelper.showSplashAlias(activity);                                        Log.w("ssss","create");}}, activity, SystemClock.uptimeMillis() + 1000);
                    // The "package:" URI opens the overlay setting for this app alone rather than
                    // the full list.
                    Intent intent2 = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivityForResult(intent2, overlayRequestCode);}
            }});
        // Exit only finishes the activity; no permission screen is opened.
        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {activity.finish();}

        }).show();
    }

    /**
     * Disabling Page_Splash removes that launcher entry. DONT_KILL_APP keeps the running process
     * alive. A show that this screen posted and that has not run yet is dropped first.
     */
    public static void hideSplashAlias(Context context) {
        aliasHandler.removeCallbacksAndMessages(context);
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(new ComponentName(context, Page_Splash.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * places == 2 writes to TableAppBlock; any other value writes to TableSysAppBlock.
     */
    public static void insertBlockedApp(Context context, AppEntry appEntry,int places) {
        // A new helper is made for each call, and the database is opened and closed around the
        // single insert.
        AppDatabaseHelper appDatabaseHelper = new AppDatabaseHelper(context);
        if (places==2) {
            String appName = appEntry.name;
            String packageName = appEntry.packageName;
            byte[] imgBytes = appEntry.icon;
            SQLiteDatabase database = appDatabaseHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("app_name", appName);
            contentValues.put("package_name", packageName);
            contentValues.put("app_image", imgBytes);
            // SQLiteDatabase.insert returns -1 instead of throwing when the row is rejected. That
            // result is ignored here, and the refresh below runs either way.
            database.insert("TableAppBlock", null, contentValues);
            database.close();
        }else { String appName = appEntry.name;String packageName = appEntry.packageName;
            byte[] imgBytes = appEntry.icon;
            SQLiteDatabase database = appDatabaseHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("app_name", appName);
            contentValues.put("package_name", packageName);
            contentValues.put("app_image", imgBytes);
            database.insert("TableSysAppBlock", null, contentValues);
            database.close();
        }
        // The reload runs after close, so blockedApps and isAppBlocked reflect this insert.
        refreshBlockList(context);
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen. CLEAR_TOP reuses an
     * existing PageDialog in the task and drops the screens above it. The package goes in the
     * "pack" extra and the label in "packName".
     */
    public static void showBlockPage(final Context context, final String packageName, final String label) {
        Log.w("kkkk", "blockAndCLock");
        Intent intent = new Intent(context, PageDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pack", packageName);
        intent.putExtra("packName", label);
        context.startActivity(intent);}
    /**
     * Any exception from show() is swallowed, so a failed show leaves the ad unshown without
     * breaking the load callback that calls this.
     */
    public static void showInterstitialAd(InterstitialAd interstitialAd) {
        try {
            interstitialAd.show();
        } catch (Exception e) {
        }
    }
    public static void closeActivity(Activity activity) {
        activity.finish();
    }
    /**
     * Enables Page_Splash, which restores its launcher entry. It runs from aliasHandler after a
     * delay, when the posting screen may already be finished, and any exception is ignored.
     */
    public static void showSplashAlias(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.setComponentEnabledSetting(new ComponentName(context, Page_Splash.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception ignored) {
        }}
    /**
     * mode 2 deletes from TableAppBlock and any other value deletes from TableSysAppBlock, the
     * same rule insertBlockedApp uses. Every row with the package name is removed, and matching
     * zero rows is not an error.
     */
    public static void removeBlockedApp(Context context, AppEntry appEntry,int mode) {
        AppDatabaseHelper appDatabaseHelper = new AppDatabaseHelper(context);
        SQLiteDatabase database;
        if (mode==2){
            String packageName = appEntry.packageName;
            database = appDatabaseHelper.getWritableDatabase();
            database.delete("TableAppBlock", " package_name= ?", new String[]{packageName});
        }else { String packageName = appEntry.packageName;
            database = appDatabaseHelper.getWritableDatabase();
            database.delete("TableSysAppBlock", " package_name= ?", new String[]{packageName});}
        // A single close covers whichever branch opened the database.
        database.close();
        refreshBlockList(context);
    }

    /**
     * Uses the same flags and extras as showBlockPage but opens DialogJustBlock.
     */
    public static void showJustBlockDialog(final Context context, final String packageName, final String label) {
        Log.w("kkkk","blockkk");
        Intent intent = new Intent(context, DialogJustBlock.class);intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pack", packageName); intent.putExtra("packName", label);
        context.startActivity(intent);
    }
    /**
     * Checks only the cached list, which is current as of the last refreshBlockList.
     */
    public static boolean isAppBlocked(String packageName) {
        return blockedApps.contains(packageName);
    }
    public static void goToHomeScreen(Activity activity) {
        String HomePack = DialogDetectNewApp.getAppLabel(activity);
   // The home intent is sent only when the label differs from the doubly decrypted constant. If
   // decryption fails, equals(null) is false, so the home screen is launched.
   if (!HomePack.equals(decryptString(decryptString("nk+KaQB20QBXjrEqQFVhgHytRA3/Dz3UFT1RD4+T65El8wBsv8xm7U++gFbKqsUd")))) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(startMain);}
    }
    /**
     * Sends no extras, so the pattern screen is not told which package triggered it.
     */
    public static void showLockScreen(final Context context) {
        Log.w("kkkk","lockkk");
        Intent intent = new Intent(context, ConfirmPatternAppActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    /**
     * places 2 writes to TableApplock and any other value writes to TableSysApplock; the lock list
     * is then reloaded.
     */
    public static void insertAppLock(Context mContext, AppEntry appEntry,int places) {
        AppDatabaseHelper appDatabaseHelper = new AppDatabaseHelper(mContext);
        if (places==2) {
            String appName = appEntry.name;
            String packageName = appEntry.packageName;
            byte[] imgBytes = appEntry.icon;
            SQLiteDatabase database = appDatabaseHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("app_name", appName);
            contentValues.put("package_name", packageName);
            contentValues.put("app_image", imgBytes);
            database.insert("TableApplock", null, contentValues);
            database.close();
        }else {String appName = appEntry.name;String packageName = appEntry.packageName;
            byte[] imgBytes = appEntry.icon;
            SQLiteDatabase database = appDatabaseHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("app_name", appName);
            contentValues.put("package_name", packageName);
            contentValues.put("app_image", imgBytes);
            database.insert("TableSysApplock", null, contentValues);
            database.close();
        }
        refreshLockList(mContext);}
    /**
     * Below Lollipop it returns true without checking anything.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = 0;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    // checkOpNoThrow reports the op mode for this app's uid. Only MODE_ALLOWED
                    // counts, so MODE_DEFAULT or MODE_IGNORED return false.
                    mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                            applicationInfo.uid, applicationInfo.packageName);
                }
                if (mode == AppOpsManager.MODE_ALLOWED) {return true;}
            } catch (PackageManager.NameNotFoundException e) {return false;}
            return false;
        } else { return true; }
    }
    public static boolean isAppLocked(String packageName) {
        return lockedApps.contains(packageName);
    }
    /**
     * The activity's layout must contain R.id.text_ad and R.id.banner_container. The placeholder
     * text is hidden once a banner loads, and the AdView is returned to the caller.
     */
    public static AdView loadBannerAd(Activity activity) {
        final TextView textAd = activity.findViewById(R.id.text_ad);
        AdView adView = new AdView(activity, AppBlockHelper.decryptString(AppBlockHelper.decryptString("hWbK3sT/bAn3NedgBHUJLGMK1GV27NahYTiWqdNaRJM8tPQBFdplveC6CUHO4Iu2SwSBHS0kfqe8cIs6AJbyRj7RrcW2M22q2R5QbTQNJk4=")), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = activity.findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
        adView.setAdListener(new AdListener() {
            public void onError(Ad ad, AdError adError) {
            }
            @Override
            public void onAdLoaded(Ad ad) {
                textAd.setVisibility(View.GONE);
            }
            public void onAdClicked(Ad ad) {
            }
            public void onLoggingImpression(Ad ad) {
            }
        });
        return adView;
    }
    public static void refreshBlockList(Context context) {
        // Replaces the list reference with a fresh result instead of changing the old list, so
        // anyone already holding the old list keeps an unchanged snapshot.
        AppDatabaseHelper appData = new AppDatabaseHelper(context);
        blockedApps = appData.getBlockedPackageNames();
    }


    /**
     * places 2 deletes from TableApplock and any other value deletes from TableSysApplock; every
     * row with the package name is removed.
     */
    public static void removeAppLock(final Context mContext, final AppEntry appEntry,int places) {
        AppDatabaseHelper appDatabaseHelper = new AppDatabaseHelper(mContext);
        SQLiteDatabase database;
        if (places==2) {
            String packageName = appEntry.packageName;
            database = appDatabaseHelper.getWritableDatabase();
            database.delete("TableApplock", " package_name= ?", new String[]{packageName});
        }else {String packageName = appEntry.packageName;
            database = appDatabaseHelper.getWritableDatabase();
            database.delete("TableSysApplock", " package_name= ?", new String[]{packageName});}
        database.close();
        refreshLockList(mContext);
    }
    /**
     * A new helper is created for each refresh; isAppLocked sees the result once this reference is
     * assigned.
     */
    public static void refreshLockList(Context context) {
        AppDatabaseHelper appData = new AppDatabaseHelper(context);
        lockedApps = appData.getLockedPackageNames();
    }
}

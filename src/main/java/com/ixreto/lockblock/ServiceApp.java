/*
 * Background service that, while shared_on_off is true, checks the foreground app once a second.
 * When that app changes, it asks AppBlockHelper to show a block page, a block-only dialog or the
 * lock screen. Each start request is posted to a ServiceHandler on a dedicated HandlerThread,
 * whose handleMessage runs the polling loop until the preference turns false and then stops the
 * service. The blocked and locked lists live in AppBlockHelper and are reloaded whenever they are
 * null or empty. On API 26 and above the service goes into the foreground with a notification, but
 * only if the switch is on when it is created.
 */
package com.ixreto.lockblock;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ServiceApp extends Service {

    private ServiceHandler handler;
    private Looper looper;
    private ActivityManager activityManager;
    Handler uiHandler = new Handler(); // Handler of the UI thread
    /**
     * The package last treated as the foreground app. It starts empty, so the first poll always
     * checks the app it finds.
     */
    private String lastPackage = "";
    private boolean stopped = false;
    HandlerThread workerThread;
    Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = this.getSharedPreferences("shared_App", Context.MODE_PRIVATE);
        boolean checkOnOff = prefs.getBoolean("shared_on_off", false);

        // A foreground notification is posted only on API 26+ and only when the switch is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && checkOnOff) {
            String channelId = "my_channel_01";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "channel2", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(false);
            Notification notifynew = new NotificationCompat.Builder(this, "my_channel_01")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("App is running...")
                    .setContentText("")
                    .build();
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(notificationChannel);
            // Notification id 1 is the one MainActivity's cancelAll removes when the switch is
            // turned off.
            startForeground(1, notifynew);
        }

        // Start up the thread running the service. Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.
        workerThread = new HandlerThread("MyThread",
                Process.THREAD_PRIORITY_DEFAULT);
        workerThread.start();
        // Get the HandlerThread's Looper and use it for our Handler

        looper = workerThread.getLooper();
        // Bound to the worker thread's looper, so the blocking polling loop runs off the main
        // thread.
        handler = new ServiceHandler(looper);
        appContext = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("AppLockService", "running");

        // Hand the start request to the worker thread
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        handler.sendMessage(msg);
        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the worker thread once its current message, the polling loop, has returned.
        workerThread.quit();
    }

    // Handler that receives messages from the thread
    final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // All start messages queue on one looper. A second startService while the loop runs
            // waits until the loop ends, then rereads shared_on_off as false, skips the loop and
            // stops the service again.
            synchronized (ServiceHandler.this) {
                SharedPreferences prefs = ServiceApp.this.getSharedPreferences("shared_App", Context.MODE_PRIVATE);
                boolean checkOnOff = prefs.getBoolean("shared_on_off", false);
                String packageName = null;
                // Poll the foreground app once a second while locking is switched on
                while (checkOnOff) {
                    try {
                        // An empty list counts the same as a missing one. An empty blocked list is
                        // therefore reloaded on every pass.
                        if (null == AppBlockHelper.blockedApps || 0 == AppBlockHelper.blockedApps.size()) {
                            AppBlockHelper.refreshBlockList(appContext);
                        }
                        if (null == AppBlockHelper.lockedApps || 0 == AppBlockHelper.lockedApps.size()) {
                            AppBlockHelper.refreshLockList(appContext);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            UsageStatsManager mUsageStatsManager = (UsageStatsManager) ServiceApp.this.getSystemService(Context.USAGE_STATS_SERVICE);
                            long timeNow = System.currentTimeMillis();
                            // Queries daily buckets for the last 1,000 × 1000 ms, which is
                            // 1,000,000 ms or about 16.7 minutes.
                            List<UsageStats> statsList = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, timeNow - 1000 * 1000, timeNow);
                            if (statsList != null && statsList.size() > 0) {
                                // Keyed by last-used time, so lastKey gives the most recently used
                                // package. Entries with the same timestamp overwrite one another,
                                // and the one iterated last is kept.
                                SortedMap<Long, UsageStats> sortedMap = new TreeMap<Long, UsageStats>();
                                for (UsageStats usageStats : statsList) {
                                    sortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                                }
                                if (!sortedMap.isEmpty()) {
                                    packageName = sortedMap.get(sortedMap.lastKey()).getPackageName();
                                } else {
                                    if (null == activityManager) {
                                        activityManager = (ActivityManager) ServiceApp.this.getSystemService(ACTIVITY_SERVICE);
                                    }
                                    // With no usage stats, it falls back to the package of the top
                                    // activity of the first running task.
                                    packageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
                                }
                            } else {
                                if (null == activityManager) {
                                    activityManager = (ActivityManager) ServiceApp.this.getSystemService(ACTIVITY_SERVICE);
                                }
                                packageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
                            }
                        } else {
                            if (null == activityManager) {
                                activityManager = (ActivityManager) ServiceApp.this.getSystemService(ACTIVITY_SERVICE);
                            }
                            packageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
                        }

                        Log.d("AppLockService", "Package: " + packageName + "::::::" + lastPackage);
                        // The check runs only when the foreground package differs from
                        // lastPackage, ignoring case. Staying in one app therefore triggers it
                        // once, not every second.
                        if (!packageName.equalsIgnoreCase(lastPackage)) {
                            Log.d("hhhhhhhnnnnn", "Allpackage: " + AppBlockHelper.isAppBlocked(packageName));
                            // Blocked and locked shows the block page, blocked only shows the
                            // block dialog, and locked only shows the lock screen. The app name
                            // for the first two comes from the database. A package that is neither
                            // gets nothing.
                            if (AppBlockHelper.isAppBlocked(packageName) && AppBlockHelper.isAppLocked(packageName)) {
                                AppBlockHelper.showBlockPage(appContext, packageName, new AppDatabaseHelper(ServiceApp.this).findAppName(packageName));
                                Log.d("hhhhhhhnnnnn", "show lockkkkkk");
                            } else if (AppBlockHelper.isAppBlocked(packageName) && !AppBlockHelper.isAppLocked(packageName)) {
                                AppBlockHelper.showJustBlockDialog(appContext, packageName, new AppDatabaseHelper(ServiceApp.this).findAppName(packageName));
                            } else if (!AppBlockHelper.isAppBlocked(packageName) && AppBlockHelper.isAppLocked(packageName)) {
                                AppBlockHelper.showLockScreen(appContext);
                            }
                        }
                        // Ignored packages leave lastPackage alone. Going from A to an ignored
                        // package and back to A keeps lastPackage at A, so A is not checked again.
                        if (!AppBlockHelper.ignoredPackages.contains(packageName)) {
                            lastPackage = packageName;
                        }
                        // An exception thrown before this line skips the sleep, so the next pass
                        // starts at once.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        // Any exception, including a null packageName reaching equalsIgnoreCase,
                        // is logged and the loop continues.
                        Log.i("jj", String.valueOf(e.getMessage()));
                    }
                    // Reread on every pass, which is how turning the switch off ends the loop
                    // within about a second.
                    checkOnOff = prefs.getBoolean("shared_on_off", false);
                }
                // Stops this service through stopService on its own class, then through stopSelf.
                ServiceApp.this.stopService(new Intent(ServiceApp.this,
                        ServiceApp.class).setAction("com.applock.intent.action.stop_lock_service"));
                stopSelf();
            }
        }
    }
}

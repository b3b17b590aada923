/*
 * Robolectric tests for what a user meets when a listed app comes to the front: the watch service
 * choosing a screen, the two block dialogs and their buttons, and the offer to block a newly
 * installed app. Each test starts from Device.setUp with both permissions granted, and work on the
 * app's own threads is polled through Device.await.
 */
package com.ixreto.lockblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Button;

import com.ixreto.lockblock.lockpater.ConfirmPatternAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class BlockScreensTest {

    @Before
    public void setUp() {
        // Before every test, both permissions are granted, AsyncTask work is held back and the
        // block lists are emptied, so no state carries over.
        Device.setUp(true, true);
    }

    /** Puts an app in front, as UsageStatsManager reports it. */
    static void inFront(String packageName, long order) {
        // Callers pass a rising order, so each new package has a later last-used time than the
        // ones set before it.
        shadowOf((UsageStatsManager) Device.app().getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2).setLastTimeUsed(order).build());
    }

    static Intent nextScreen() throws InterruptedException {
        // The one-element array lets the lambda keep the intent it found; polling gives the
        // service's own thread time to start the screen.
        Intent[] started = new Intent[1];
        Device.await(() -> (started[0] = shadowOf(Device.app()).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void watchServiceShowsTheScreenThatTheAppInFrontNeeds() throws Exception {
        AppBlockHelper.insertBlockedApp(Device.app(), new AppEntry("Both", "com.both", null), 2);
        AppBlockHelper.insertAppLock(Device.app(), new AppEntry("Both", "com.both", null), 2);
        AppBlockHelper.insertBlockedApp(Device.app(), new AppEntry("Blocked", "com.blocked", null), 1);
        AppBlockHelper.insertAppLock(Device.app(), new AppEntry("Locked", "com.locked", null), 1);
        // Empties the in-memory lists after the inserts, so the screens asserted below must come
        // from the stored rows alone.
        AppBlockHelper.blockedApps.clear();
        AppBlockHelper.lockedApps.clear();
        Device.prefs().edit().putBoolean("shared_on_off", true).commit();
        ServiceController<ServiceApp> service = Robolectric.buildService(ServiceApp.class).create();
        // create alone must already put the service in the foreground with a notification.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        inFront("com.both", 1);
        // Only one start command is sent; each later inFront call alone must bring the next
        // screen.
        service.startCommand(0, 1);
        Intent screen = nextScreen();
        // An app that is both blocked and locked gets PageDialog, and packName carries its label,
        // not its package.
        assertEquals(PageDialog.class.getName(), screen.getComponent().getClassName());
        assertEquals("Both", screen.getStringExtra("packName"));
        inFront("com.blocked", 2);
        screen = nextScreen();
        assertEquals(DialogJustBlock.class.getName(), screen.getComponent().getClassName());
        assertEquals("Blocked", screen.getStringExtra("packName"));
        inFront("com.locked", 3);
        assertEquals(ConfirmPatternAppActivity.class.getName(), nextScreen().getComponent().getClassName());
        inFront("com.free", 4);
        // With an unlisted app in front, 1.5 seconds of real time with no start shows that the
        // service leaves it alone.
        Thread.sleep(1500);
        assertNull(shadowOf(Device.app()).getNextStartedActivity());

        Device.prefs().edit().putBoolean("shared_on_off", false).commit();
        // Turning shared_on_off off must make the service stop itself.
        Device.await(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    /** Opens a block screen for "Both", checks its message and presses one of its buttons. */
    static Activity press(Class<? extends Activity> screen, int which, boolean longPress) {
        // pack holds the package and packName the label that the message shows.
        Intent intent = new Intent(Device.app(), screen).putExtra("pack", "com.both").putExtra("packName", "Both");
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The expected message is the label placed between the two string resources, joined by a
        // comma and space before it and a newline after it.
        assertEquals(activity.getString(R.string.text_unfortunately) + ", Both\n" + activity.getString(R.string.text_stoped),
                shadowOf(dialog).getMessage().toString());
        Button button = dialog.getButton(which);
        // Long and short presses are sent separately, since the negative button's long press has
        // its own action.
        if (longPress) {
            button.performLongClick();
        } else {
            button.performClick();
        }
        // Every press, whichever button or kind, must finish the screen.
        assertTrue(activity.isFinishing());
        return activity;
    }

    static void assertWentHome(Activity activity) {
        // Checks only the next started activity, so the home intent must be the first start after
        // the press.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void pageDialogGoesHomeAndItsLongPressAsksForThePattern() {
        assertWentHome(press(PageDialog.class, DialogInterface.BUTTON_POSITIVE, false));
        assertWentHome(press(PageDialog.class, DialogInterface.BUTTON_NEGATIVE, false));
        // Only a long press on the negative button asks for the pattern instead of going home.
        Activity activity = press(PageDialog.class, DialogInterface.BUTTON_NEGATIVE, true);
        assertEquals(ConfirmPatternAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void justBlockDialogGoesHomeAndItsLongPressOnlyFinishes() {
        assertWentHome(press(DialogJustBlock.class, DialogInterface.BUTTON_POSITIVE, false));
        assertWentHome(press(DialogJustBlock.class, DialogInterface.BUTTON_NEGATIVE, false));
        // Here the long press finishes without starting any screen at all.
        assertNull(shadowOf(press(DialogJustBlock.class, DialogInterface.BUTTON_NEGATIVE, true)).getNextStartedActivity());
    }

    /**
     * Robolectric registers manifest receivers without their data filters, so the broadcast is
     * handed to each receiver that the package manager resolves for it, as the system would.
     */
    static void broadcast(Intent intent) throws Exception {
        // Each matching receiver is built by reflection through its no-argument constructor and
        // called on the test thread.
        for (ResolveInfo receiver : Device.app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(Device.app(), intent);
        }
    }

    @Test
    public void newAppIsOfferedAndYesBlocksIt() throws Exception {
        // The app is installed first, since BroadCastRNewApp looks up its label and offers nothing
        // for an unknown package.
        Device.install("com.example.fresh", "Fresh", false);
        // One other app is already stored, so the row count shows whether the offer added a row.
        AppBlockHelper.insertBlockedApp(Device.app(), new AppEntry("Other", "com.other", null), 2);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fresh"));
        // An add marked as replacing is an update, so no offer may be started.
        broadcast(new Intent(added).putExtra(Intent.EXTRA_REPLACING, true));
        assertNull(Device.started(DialogDetectNewApp.class.getName()));
        broadcast(added);
        Intent offer = Device.started(DialogDetectNewApp.class.getName());
        assertEquals("Fresh", offer.getStringExtra("appName"));
        assertEquals("com.example.fresh", offer.getStringExtra("packageName"));

        AppDatabaseHelper db = new AppDatabaseHelper(Device.app());
        // No comes first and must leave the count at 1; yes must then raise it to 2. Device.idle
        // lets posted main-thread work finish before counting.
        for (int which : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            Activity activity = Robolectric.buildActivity(DialogDetectNewApp.class, offer).setup().get();
            ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
            Device.idle();
            assertTrue(activity.isFinishing());
            assertEquals(which == DialogInterface.BUTTON_POSITIVE ? 2 : 1, db.getAppBlocks().size());
        }
        // The new app must also count as blocked through AppBlockHelper, not only appear in the
        // table.
        assertTrue(AppBlockHelper.isAppBlocked("com.example.fresh"));
    }
}

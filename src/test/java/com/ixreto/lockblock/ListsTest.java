/*
 * Robolectric tests of the two app lists in MainActivity's pager. They cover the first scan behind
 * a wait dialog, lists read from stored tables, pull-to-refresh rescans, a scan whose result is
 * dropped when the activity goes, and the per-row block and lock switches. Every test starts from
 * Device.setUpWithApps(). Pending scans show up in Device.tasks and run when Device.runTasks() is
 * called, so a test can check the screen while a scan is still waiting. MainScreenTest reuses
 * names and appList. toggle polls with Device.await because the switch state is stored off the
 * test thread.
 */
package com.ixreto.lockblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import androidx.viewpager.widget.ViewPager;

import com.baoyz.widget.PullRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void setUp() {
        Device.setUpWithApps();
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Reads the adapter rather than the visible children, so rows that are out of view count
        // too. Every item must be an AppEntry.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((AppEntry) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    static ListView appList(MainActivity activity) {
        // Takes the app page's fragment as the first in the fragment manager. Its view must
        // already exist.
        return activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listview1);
    }

    @Test
    public void firstScanFillsBothTablesAndListsBehindAWaitDialog() {
        // The last assertion relies on this call: after it, the overlay dialog follows the scan.
        Device.setUp(true, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();
        // The scan has not run yet, so the latest dialog must be the wait dialog. Running the
        // queued tasks completes the scan and dismisses it.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        Device.runTasks();
        assertFalse(wait.isShowing());

        AppDatabaseHelper db = new AppDatabaseHelper(activity);
        // The scan stores two user apps and the clock as the only system app. Icons are stored as
        // byte arrays, and the first one's two leading bytes are checked against a fixed header.
        assertEquals(2, db.getApps().size());
        assertEquals("com.android.clock", db.getSysApps().get(0).packageName);
        byte[] icon = db.getApps().get(0).icon;
        assertTrue(icon[0] == (byte) 0xFF && icon[1] == (byte) 0xD8);
        ListView list = appList(activity);
        // Names come out sorted, with Apple before Zebra. A row built by the adapter gets its icon
        // drawable.
        assertEquals(List.of("Apple", "Zebra"), names(list));
        View row = list.getAdapter().getView(0, null, list);
        assertNotNull(((ImageView) row.findViewById(R.id.imageView)).getDrawable());
        assertEquals(List.of("Clock"), names(SystemAppListFragment.listView));
        // Overlay is not granted: its dialog follows the scan.
        assertTrue(Device.dialog(R.string.text_dialog_ovelay_app).isShowing());
    }

    @Test
    public void storedTablesAreShownWithoutAScan() {
        SQLiteDatabase db = new AppDatabaseHelper(Device.app()).getWritableDatabase();
        // Rows are inserted straight into the tables with only app_name and package_name. TableApp
        // feeds the app list and TableAppSys feeds the system list.
        for (String[] row : new String[][] {{"TableApp", "Mail", "com.mail"}, {"TableAppSys", "Phone", "com.phone"}, {"TableAppSys", "Camera", "com.camera"}}) {
            ContentValues values = new ContentValues();
            values.put("app_name", row[1]);
            values.put("package_name", row[2]);
            db.insert(row[0], null, values);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();
        // Because the tables already hold rows, no scan is queued.
        assertTrue(Device.tasks.isEmpty());
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        Device.idle();
        // The rows come back sorted by name, not in the order they were inserted.
        assertEquals(List.of("Camera", "Phone"), names(SystemAppListFragment.listView));
        assertEquals(List.of("Mail"), names(appList(activity)));
    }

    /** Drags the list of the given page down by the given distance with real touch events. */
    static void pull(MainActivity activity, int page, int distance) {
        PullRefreshLayout layout = activity.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.swipeRefreshLayout);
        // Every event shares one down time. y starts at 20 and moves in steps of 10. For a
        // distance of 200, that gives a DOWN at y 20, twenty MOVEs up to y 220, then an UP at y
        // 220.
        long down = SystemClock.uptimeMillis();
        for (int y = 0; y <= distance; y += 10) {
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + y, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, 20 + y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + distance, MotionEvent.ACTION_UP, 100, 20 + distance, 0));
    }

    @Test
    public void pullPastTheFinalOffsetRescansBothLists() {
        MainActivity activity = Device.startMain();
        // The stub's final offset is 64 dp, so a 40-pixel pull does not pass it. On release the
        // list springs back and no scan is queued.
        pull(activity, 0, 40);
        assertTrue(Device.tasks.isEmpty());

        // Package changes appear only after a refresh. One user app and one system app are added
        // and Zebra is removed before the 200-pixel pull, which passes the final offset and queues
        // a single rescan.
        Device.install("com.example.mango", "Mango", false);
        Device.install("com.android.notes", "Notes", true);
        shadowOf(activity.getPackageManager()).deletePackage("com.example.zebra");
        pull(activity, 0, 200);
        assertEquals(1, Device.tasks.size());
        Device.runTasks();
        assertEquals(List.of("Apple", "Mango"), names(appList(activity)));
        assertEquals(List.of("Clock", "Notes"), names(SystemAppListFragment.listView));
        // The stub lays out its child at the current offset, so a top of 0 shows the layout was
        // released back to 0 after the rescan.
        assertEquals(0, appList(activity).getTop());
    }

    @Test
    public void leavingWhileAScanRunsDropsItsResult() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Device.idle();
        // A pull on the system page queues two tasks. The activity is destroyed before they run,
        // and the test passes only if running them afterwards throws nothing.
        pull(main.get(), 1, 200);
        assertEquals(2, Device.tasks.size());
        main.pause().stop().destroy();
        Device.runTasks();
    }

    static int count(String table) {
        // The table name is joined into the SQL, so it must be one of the app's own table names.
        return new AppDatabaseHelper(Device.app()).getReadableDatabase().rawQuery("select * from " + table, null).getCount();
    }

    /** Clicks a row's switch on; then, once the app's thread has stored it, clicks it off. */
    static void toggle(ListView list, int switchId, String table) throws InterruptedException {
        // Always works on the first row. getView gets no convertView, so each call builds a fresh
        // row from the adapter's current state.
        String packageName = ((AppEntry) list.getAdapter().getItem(0)).packageName;
        Switch row = list.getAdapter().getView(0, null, list).findViewById(switchId);
        row.performClick();
        boolean block = switchId == R.id.Switch_block;
        // Storing happens off the test thread, so the flag is polled. Once it is stored, the table
        // holds exactly one row, and turning an app on has also turned the action-bar switch on.
        Device.await(() -> block ? AppBlockHelper.isAppBlocked(packageName) : AppBlockHelper.isAppLocked(packageName));
        assertEquals(1, count(table));
        assertTrue(MainActivity.actionBarSwitch.isChecked());
        // A row made again, as when it scrolls back, shows the stored state.
        Device.await(() -> ((Switch) list.getAdapter().getView(0, null, list).findViewById(switchId)).isChecked());

        // A second click on the same row view turns the app off, and the table must then be empty
        // again.
        row.performClick();
        Device.await(() -> !(block ? AppBlockHelper.isAppBlocked(packageName) : AppBlockHelper.isAppLocked(packageName)));
        assertEquals(0, count(table));
        Device.await(() -> !((Switch) list.getAdapter().getView(0, null, list).findViewById(switchId)).isChecked());
    }

    /** A row's switch stores its app in its own list's table, and without usage access reverts. */
    static void switchStoresInItsListsTable(int switchId, String appTable, String systemTable) throws InterruptedException {
        MainActivity activity = Device.startMain();
        // The same switch id is toggled in both lists, and each list fills its own table, before
        // usage access is removed.
        toggle(appList(activity), switchId, appTable);
        toggle(SystemAppListFragment.listView, switchId, systemTable);

        Device.usageAccess(false);
        // Without usage access, the click is undone at once, nothing is stored and the access
        // dialog shows.
        Switch row = appList(activity).getAdapter().getView(0, null, appList(activity)).findViewById(switchId);
        row.performClick();
        assertFalse(row.isChecked());
        assertEquals(0, count(appTable));
        assertTrue(Device.dialog(R.string.text_dialog_access).isShowing());
    }

    @Test
    public void blockSwitchStoresTheAppInItsListsBlockTable() throws Exception {
        switchStoresInItsListsTable(R.id.Switch_block, "TableAppBlock", "TableSysAppBlock");
    }

    @Test
    public void lockSwitchStoresTheAppInItsListsLockTable() throws Exception {
        switchStoresInItsListsTable(R.id.Switch_lock, "TableApplock", "TableSysApplock");
    }
}

/*
 * Robolectric tests of MainActivity's screen. They cover the tabs and pager, search over both
 * lists, the action-bar on/off switch that starts and stops ServiceApp, the usage-access and
 * overlay dialogs, the boot broadcast, and the launcher aliases chosen in ChangeIcon. Every test
 * starts from Device.setUpWithApps(), and most open the screen through Device.startMain(). The
 * lists are read with ListsTest's helpers. search() polls with Device.await, because filtering
 * completes after setText returns.
 */
package com.ixreto.lockblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        Device.setUpWithApps();
    }

    @Test
    public void tabsAndPagerFollowEachOther() {
        MainActivity activity = Device.startMain();
        ActionBar bar = activity.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        assertEquals("APP", bar.getTabAt(0).getText());
        assertEquals("System App", bar.getTabAt(1).getText());
        ViewPager pager = activity.findViewById(R.id.pager);

        // Selecting a tab moves the pager, and moving the pager selects the tab. Device.idle()
        // runs the posted work in between.
        bar.selectTab(bar.getTabAt(1));
        Device.idle();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        Device.idle();
        assertEquals(0, bar.getSelectedNavigationIndex());
        // The static actionBarSwitch must be set once the screen is up.
        assertNotNull(MainActivity.actionBarSwitch);
        // The ad stand-in loads no banner, so its placeholder stays and the lists keep the room.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_ad).getVisibility());
        Device.idle();
        // After idling, the app list has laid out at least one row.
        assertTrue(ListsTest.appList(activity).getChildCount() > 0);
    }

    /** Types into the search view of the page in front and waits for its list to be filtered. */
    static ListView search(MainActivity activity, ListView list, String query, int expected) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.search_src_text)).setText(query);
        // Waits until the adapter's count equals expected, so the caller must pass the exact count
        // the query leaves.
        Device.await(() -> list.getAdapter().getCount() == expected);
        return list;
    }

    @Test
    public void searchFiltersEitherListByNameOrPackage() throws Exception {
        MainActivity activity = Device.startMain();
        ListView apps = ListsTest.appList(activity);
        // Matching ignores case and also checks package names: "ZEB" finds Zebra, and
        // "example.app" finds Apple through its package.
        assertEquals(List.of("Zebra"), ListsTest.names(search(activity, apps, "ZEB", 1)));
        assertEquals(List.of("Apple"), ListsTest.names(search(activity, apps, "example.app", 1)));
        search(activity, apps, "zeb", 1);
        Spanned title = (Spanned) ((TextView) apps.getAdapter().getView(0, null, apps).findViewById(R.id.textView)).getText();
        // A matched row's title is a Spanned that carries a StyleSpan over the matched characters.
        assertEquals(1, title.getSpans(0, 3, StyleSpan.class).length);
        // An empty query brings both apps back.
        search(activity, apps, "", 2);

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        Device.idle();
        // Once the system page is in front, the same search field filters the system list. A query
        // with no match leaves its adapter empty.
        search(activity, SystemAppListFragment.listView, "nothing", 0);
        search(activity, SystemAppListFragment.listView, "CLOCK", 1);
    }

    @Test
    public void actionBarSwitchStartsAndStopsTheService() {
        MainActivity activity = Device.startMain();
        Switch onOff = MainActivity.actionBarSwitch;
        // setChecked fires the switch's listener, which writes shared_on_off and starts
        // ServiceApp.
        onOff.setChecked(true);
        assertTrue(Device.prefs().getBoolean("shared_on_off", false));
        assertEquals(ServiceApp.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted first, so the check after switching off shows that stopping the
        // service also removes it.
        notifications.notify(1, new NotificationCompat.Builder(activity, "c").setSmallIcon(R.mipmap.ic_launcher).build());
        onOff.setChecked(false);
        assertFalse(Device.prefs().getBoolean("shared_on_off", true));
        assertEquals(ServiceApp.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, shadowOf(notifications).size());

        Device.usageAccess(false);
        // Without usage access, turning the switch on is refused: it flips back, the preference
        // stays false and the access dialog shows.
        onOff.setChecked(true);
        assertFalse(onOff.isChecked());
        assertFalse(Device.prefs().getBoolean("shared_on_off", true));
        assertTrue(Device.dialog(R.string.text_dialog_access).isShowing());
    }

    @Test
    public void dialogsOpenTheUsageAccessAndOverlaySettings() {
        // With Device.setUp(false, false), both dialogs appear. The access dialog is answered
        // first, then the overlay one.
        Device.setUp(false, false);
        MainActivity activity = Device.startMain();
        ((AlertDialog) Device.dialog(R.string.text_dialog_access)).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertNotNull(Device.started(Settings.ACTION_USAGE_ACCESS_SETTINGS));

        Dialog overlay = Device.dialog(R.string.text_dialog_ovelay_app);
        ((AlertDialog) overlay).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        // Accepting the overlay dialog opens the overlay settings for this package, starts
        // MainActivity again and finishes the current screen.
        assertEquals("package:com.ixreto.lockblock", Device.started(Settings.ACTION_MANAGE_OVERLAY_PERMISSION).getDataString());
        assertNotNull(Device.started(MainActivity.class.getName()));
        assertTrue(activity.isFinishing());

        activity = Device.startMain();
        ((AlertDialog) Device.dialog(R.string.text_dialog_ovelay_app)).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        Device.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bootStartsTheWatchService() {
        Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.idle();
        // Idling delivers the boot broadcast, which starts ServiceApp.
        assertEquals(ServiceApp.class.getName(), shadowOf(Device.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void eachIconButtonEnablesItsAliasOnly() {
        MainActivity main = Device.startMain();
        Device.chooseMenuItem(main, R.id.change_icon);
        assertNotNull(Device.started(ChangeIcon.class.getName()));

        int[] buttons = {R.id.btDefault, R.id.btSettings, R.id.btMessage, R.id.btCamera};
        // buttons[i] pairs with the alias "Page_Splash" + aliases[i], so both arrays must stay in
        // the same order.
        String[] aliases = {"defau", "settings", "message", "camera"};
        PackageManager packageManager = main.getPackageManager();
        for (int chosen = 0; chosen < 4; chosen++) {
            // A new ChangeIcon is built for each choice, since one click disables all four
            // buttons.
            ChangeIcon activity = Robolectric.buildActivity(ChangeIcon.class).setup().get();
            activity.findViewById(buttons[chosen]).performClick();
            for (int i = 0; i < 4; i++) {
                // Only the chosen alias is enabled, and the other three are disabled.
                assertEquals(i == chosen ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        packageManager.getComponentEnabledSetting(new ComponentName(main, "com.ixreto.lockblock.Page_Splash" + aliases[i])));
                assertFalse(activity.findViewById(buttons[i]).isEnabled());
            }
            // The exit is due 3 s later; the test does not let it run.
            assertEquals(SystemClock.uptimeMillis() + 3000, shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis());
        }
    }
}

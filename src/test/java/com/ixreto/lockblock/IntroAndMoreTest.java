/*
 * Robolectric tests of how the splash screen routes, what the intro page's buttons start, the more
 * page's hide-app switch, and how the Page_Splash component is disabled and enabled again. Every
 * test starts from Device.setUp(true, true). Several tests then change the shared preferences, or
 * call Device.usageAccess or Device.setUp again, to reach other cases. route() builds a fresh
 * splash on each call, so one test can check several routes in turn as the preferences change. The
 * hide-app test moves the main looper's clock forward by a second so that delayed work can run.
 */
package com.ixreto.lockblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.ixreto.lockblock.lockpater.ConfirmPatternActivity;
import com.ixreto.lockblock.lockpater.SetPatternActivity;
import com.ixreto.lockblock.tut.PageIntroCustom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntroAndMoreTest {

    @Before
    public void setUp() {
        Device.setUp(true, true);
    }

    /** Opens Page_Splash and gives the screen it routes to. */
    static String route() {
        // The splash must already be finishing once setup returns. Started intents without a
        // component are skipped. The first one that names a class gives the route, and null is
        // returned when none does.
        Activity splash = Robolectric.buildActivity(Page_Splash.class).setup().get();
        assertTrue(splash.isFinishing());
        for (Intent intent; (intent = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                return intent.getComponent().getClassName();
            }
        }
        return null;
    }

    @Test
    public void splashRoutesByIntroPermissionsAndPattern() {
        // While shared_tuto is still unset, the splash goes to the intro and starts no service.
        assertEquals(PageIntroCustom.class.getName(), route());
        assertNull(shadowOf(Device.app()).getNextStartedService());

        // Clearing shared_tuto and setting shared_on_off makes the splash route to pattern setup
        // and also start ServiceApp. commit() writes synchronously, so the next route() already
        // sees the change.
        Device.prefs().edit().putBoolean("shared_tuto", false).putBoolean("shared_on_off", true).commit();
        assertEquals(SetPatternActivity.class.getName(), route());
        assertEquals(ServiceApp.class.getName(), shadowOf(Device.app()).getNextStartedService().getComponent().getClassName());
        // Once any value is stored under shared_pattern, the splash asks to confirm a pattern
        // instead of setting one.
        Device.prefs().edit().putString("shared_pattern", "stored").commit();
        assertEquals(ConfirmPatternActivity.class.getName(), route());

        // Losing usage access, or calling Device.setUp(true, false), sends the splash back to the
        // intro, even though the intro is done and a pattern is stored.
        Device.usageAccess(false);
        assertEquals(PageIntroCustom.class.getName(), route());
        Device.setUp(true, false);
        assertEquals(PageIntroCustom.class.getName(), route());
    }

    @Test
    public void introOpensBothSettingsAndRoutesOnWhenDone() {
        Activity intro = Robolectric.buildActivity(PageIntroCustom.class).setup().get();
        // Each intro button starts a settings screen. The overlay one carries this package's URI
        // as its data.
        intro.findViewById(R.id.btUsageAccess).performClick();
        assertNotNull(Device.started(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        intro.findViewById(R.id.btOverlay).performClick();
        assertEquals("package:com.ixreto.lockblock", Device.started(Settings.ACTION_MANAGE_OVERLAY_PERMISSION).getDataString());

        // Done clears shared_tuto, finishes the intro and starts the splash again. With no pattern
        // stored yet, the splash then routes to pattern setup.
        intro.findViewById(R.id.btDone).performClick();
        assertFalse(Device.prefs().getBoolean("shared_tuto", true));
        assertTrue(intro.isFinishing());
        assertNotNull(Device.started(Page_Splash.class.getName()));
        assertEquals(SetPatternActivity.class.getName(), route());
    }

    @Test
    public void moreItemOpensThePageWhoseSwitchStoresHideApp() {
        // The menu item only has to start Page_more. The switch is then tested on a separately
        // built Page_more.
        MainActivity main = Device.startMain();
        Device.chooseMenuItem(main, R.id.more);
        assertNotNull(Device.started(Page_more.class.getName()));

        Page_more more = Robolectric.buildActivity(Page_more.class).setup().get();
        Switch hide = more.findViewById(R.id.switch_hide_app);
        // The switch starts off while shared_hide_app is unset, and each click writes its new
        // state straight to the preferences.
        assertFalse(hide.isChecked());
        hide.performClick();
        assertTrue(Device.prefs().getBoolean("shared_hide_app", false));
        hide.performClick();
        assertFalse(Device.prefs().getBoolean("shared_hide_app", true));
    }

    @Test
    public void hideAppDisablesTheSplashOnStopAndResumeEnablesItLater() {
        // With shared_hide_app set, stopping MainActivity disables the Page_Splash component.
        Device.prefs().edit().putBoolean("shared_hide_app", true).commit();
        ComponentName splash = new ComponentName(Device.app(), Page_Splash.class);
        PackageManager packageManager = Device.app().getPackageManager();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(splash));

        // After the return, the component is still disabled following Device.idle(). It is enabled
        // only once the clock moves on by a second, so the re-enable is posted with a delay of no
        // more than a second.
        main.restart().resume();
        Device.idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(splash));

        // Leaving for the usage-access settings hides it too, and it stays hidden.
        Device.usageAccess(false);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((AlertDialog) Device.dialog(R.string.text_dialog_access)).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(splash));
    }
}

/*
 * Resolves the launcher intent to its entry, then walks through at most five screens, building
 * each one with the explicit intent the screen before it started.
 */
package com.ixreto.lockblock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * README's start command: opens the app from its launcher entry as a launcher would, follows each
 * activity it starts and prints the screens it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.ixreto.lockblock");
        // get(0) takes the first launcher entry and throws if none resolves. The code relies on
        // that entry being an activity-alias: its targetActivity, which is null for a plain
        // activity, names the class that is built.
        ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        System.out.println("launcher entry: " + entry.activityInfo.name + " -> " + entry.activityInfo.targetActivity);
        Intent intent = launcher.setClassName("com.ixreto.lockblock", entry.activityInfo.targetActivity);
        // The limit of five ends the walk if screens keep starting one another.
        for (int screens = 0; intent != null && screens < 5; screens++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("screen: " + screen.getSimpleName() + " \"" + activity.getTitle() + "\"");
            intent = null;
            // Every started intent is drained. Implicit ones, such as settings screens, are only
            // printed. The first explicit one becomes the next screen, and any later explicit ones
            // are dropped.
            for (Intent next; (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() == null) {
                    System.out.println("  starts " + next.getAction() + " " + next.getCategories());
                } else if (intent == null) {
                    intent = next;
                }
            }
        }
    }
}

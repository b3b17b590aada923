/*
 * Robolectric tests of the three pattern screens. They cover setting a pattern by drawing it
 * twice, confirming it to open MainActivity, and the app lock screen that finishes on the right
 * pattern and goes home on cancel. draw() sends a real touch gesture through the screen's
 * PatternView. start() stores a fixed pattern through PatternPrefs before building the screen that
 * checks against it. RIGHT draws the same cells that start() stores, and WRONG draws a different
 * path.
 */
package com.ixreto.lockblock.lockpater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixreto.lockblock.MainActivity;
import com.ixreto.lockblock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import me.zhanghai.android.patternlock.PatternView;
import me.zhanghai.android.patternlock.PatternView.Cell;

@RunWith(RobolectricTestRunner.class)
public class PatternTest {
    /**
     * Cell n is row n / 3, column n % 3. RIGHT is (0,0), (0,1), (0,2), (1,2), the path start()
     * stores. WRONG is (0,0), (1,0), (2,0), (2,1).
     */
    static final int[] RIGHT = {0, 1, 2, 5};
    static final int[] WRONG = {0, 3, 6, 7};

    /** Drags a finger through the given cells (row * 3 + column) of the screen's PatternView. */
    static void draw(Activity activity, int... cells) {
        PatternView view = activity.findViewById(R.id.pl_pattern);
        // Each cell is a third of the padded area, and the touch lands at its centre. For cell 5,
        // that is column 2 and row 1, so x = left padding + 2.5 * width and y = top padding + 1.5
        // * height.
        float width = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float height = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long down = SystemClock.uptimeMillis();
        // Sends cells.length + 1 events, 50 ms apart. There is a DOWN on the first cell, a MOVE on
        // each later cell, then an UP on the last cell again through the clamped index. An empty
        // cell list throws here.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, action,
                    view.getPaddingLeft() + (cell % 3 + 0.5f) * width, view.getPaddingTop() + (cell / 3 + 0.5f) * height, 0));
        }
    }

    static Activity start(Class<? extends Activity> screen) {
        PatternPrefs.setPattern(RuntimeEnvironment.getApplication(),
                Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 2)));
        return Robolectric.buildActivity(screen).setup().get();
    }

    @Test
    public void patternDrawnTwiceIsStoredAndMainOpens() {
        Activity activity = Robolectric.buildActivity(SetPatternActivity.class).setup().get();
        draw(activity, RIGHT);
        // The first drawing plus the right button leads to the confirm step. After the second
        // drawing, nothing is stored until the right button is pressed again.
        activity.findViewById(R.id.pl_right_button).performClick();
        draw(activity, RIGHT);
        assertFalse(PatternPrefs.hasPattern(activity));
        activity.findViewById(R.id.pl_right_button).performClick();

        assertTrue(PatternPrefs.hasPattern(activity));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmOpensMainOnlyForTheStoredPattern() {
        Activity activity = start(ConfirmPatternActivity.class);
        // A wrong drawing leaves the screen open, shows the wrong-pattern message and puts the
        // view in Wrong mode. The right drawing on the same screen then opens MainActivity.
        draw(activity, WRONG);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.pl_wrong_pattern), ((TextView) activity.findViewById(R.id.pl_message_text)).getText().toString());
        assertEquals(PatternView.DisplayMode.Wrong, ((PatternView) activity.findViewById(R.id.pl_pattern)).getDisplayMode());

        draw(activity, RIGHT);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockScreenFinishesOnTheRightPatternAndGoesHomeOnCancel() {
        Activity activity = start(ConfirmPatternAppActivity.class);
        draw(activity, WRONG);
        assertFalse(activity.isFinishing());
        draw(activity, RIGHT);
        // On success, the lock screen starts nothing and only finishes.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Both ways to cancel, the left button and back, are tried on fresh screens. Each must
        // start a home intent and finish the screen.
        for (int cancel = 0; cancel < 2; cancel++) {
            activity = start(ConfirmPatternAppActivity.class);
            if (cancel == 0) {
                activity.findViewById(R.id.pl_left_button).performClick();
            } else {
                activity.onBackPressed();
            }
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
            assertTrue(activity.isFinishing());
        }
    }
}

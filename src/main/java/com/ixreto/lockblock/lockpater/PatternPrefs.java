/*
 * Saves, tests and checks the lock pattern as a hash string in the shared_App preferences.
 */
package com.ixreto.lockblock.lockpater;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

/**
 * Keeps the pattern in the "shared_App" preferences as its SHA-1 string, never the pattern itself.
 */
public final class PatternPrefs {
    static final String KEY_PATTERN = "shared_pattern";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("shared_App", Context.MODE_PRIVATE);
    }

    public static boolean hasPattern(Context context) {
        return prefs(context).contains(KEY_PATTERN);
    }

    static void setPattern(Context context, List<PatternView.Cell> pattern) {
        // commit is synchronous, so the hash is stored before the next screen opens.
        prefs(context).edit().putString(KEY_PATTERN, PatternUtils.patternToSha1String(pattern)).commit();
    }

    static boolean isPatternCorrect(Context context, List<PatternView.Cell> pattern) {
        // Calling equals on the fresh hash means an unset pattern compares against null and yields
        // false rather than throwing.
        return PatternUtils.patternToSha1String(pattern).equals(prefs(context).getString(KEY_PATTERN, null));
    }
}

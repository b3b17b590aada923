package com.ixreto.lockblock.lockpater;

import android.content.Intent;

import com.ixreto.lockblock.MainActivity;

import java.util.List;

import me.zhanghai.android.patternlock.PatternView;

/**
 * The library asks for the pattern twice; once confirmed it is stored, MainActivity opens and the
 * library finishes this screen.
 */
public class SetPatternActivity extends me.zhanghai.android.patternlock.SetPatternActivity {

    @Override
    protected void onSetPattern(List<PatternView.Cell> pattern) {
        PatternPrefs.setPattern(this, pattern);
        startActivity(new Intent(this, MainActivity.class));
    }
}

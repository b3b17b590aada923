package com.ixreto.lockblock.lockpater;

import android.content.Intent;

import com.ixreto.lockblock.MainActivity;

import java.util.List;

import me.zhanghai.android.patternlock.PatternView;

/**
 * Asks for the stored pattern before MainActivity opens. A wrong one keeps the library's error
 * state for another try.
 */
public class ConfirmPatternActivity extends me.zhanghai.android.patternlock.ConfirmPatternActivity {

    @Override
    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        return PatternPrefs.isPatternCorrect(this, pattern);
    }

    @Override
    protected void onConfirmed() {
        startActivity(new Intent(this, MainActivity.class));
        super.onConfirmed();
    }
}

package com.ixreto.lockblock.lockpater;

import android.content.Intent;

import java.util.List;

import me.zhanghai.android.patternlock.PatternView;

/**
 * The lock screen over a locked app: the right pattern finishes it, so the app underneath shows;
 * cancel or Back opens the home screen instead.
 */
public class ConfirmPatternAppActivity extends me.zhanghai.android.patternlock.ConfirmPatternActivity {

    @Override
    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        return PatternPrefs.isPatternCorrect(this, pattern);
    }

    @Override
    protected void onCancel() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        super.onCancel();
    }

    @Override
    public void onBackPressed() {
        onCancel();
    }
}

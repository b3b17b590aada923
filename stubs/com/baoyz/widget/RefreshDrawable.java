/*
 * Stand-in for the pull-to-refresh library (not served): the base of its refresh drawables, with
 * the members that SmartisanDrawable and WaterDropDrawable use.
 */
package com.baoyz.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

abstract class RefreshDrawable extends Drawable implements Animatable {
    private final PullRefreshLayout refreshLayout;

    RefreshDrawable(PullRefreshLayout layout) {
        refreshLayout = layout;
    }

    final PullRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    final Context getContext() {
        return refreshLayout.getContext();
    }

    /** The pull's progress, 0 to 1 of the final offset. */
    public abstract void setPercent(float percent);

    /** The change of the pull's offset, in pixels. */
    public abstract void offsetTopAndBottom(int offset);

    public abstract void setColorSchemeColors(int[] colors);

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

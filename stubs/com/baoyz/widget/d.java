/*
 * Stand-in for the pull-to-refresh library (not served): the base of its refresh drawables, with
 * the members that f and g use.
 */
package com.baoyz.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

abstract class d extends Drawable implements Animatable {
    final PullRefreshLayout a;

    d(PullRefreshLayout layout) {
        a = layout;
    }

    final Context c() {
        return a.getContext();
    }

    /** The pull's progress, 0 to 1 of the final offset. */
    public abstract void a(float percent);

    /** The change of the pull's offset, in pixels. */
    public abstract void a(int offset);

    public abstract void a(int[] colors);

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

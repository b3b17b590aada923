/*
 * Draws a filled drop under the pull area as one cubic curve whose span and depth follow the pull
 * distance, and cycles the fill through a four-color scheme while refreshing. setColorSchemeColors
 * must supply at least four colors before setPercent or start is called, since both read them.
 * offsetTopAndBottom and onBoundsChange recompute the four curve points through updateBounds, and
 * draw shifts the curve down once the pull passes the final offset. While running, run reposts
 * itself every 20 ms and advances a level from 0 to 10000 that picks which pair of colors to
 * blend.
 */
package com.baoyz.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;

import java.security.InvalidParameterException;

final class WaterDropDrawable extends RefreshDrawable implements Runnable {

    static final class ProgressStates {
        public static final int ONE = 1;
        public static final int TWO = 2;
        public static final int THREE = 3;
        public static final int FOUR = 4;
        private static final int[] e = new int[] {
            ONE, TWO, THREE, FOUR
        };

        /**
         * Returns a copy of the color indices.
         */
        public static int[] values() {
            return e.clone();
        }

        protected ProgressStates() {
        }
    }

    private static final float CIRCLE_COUNT = ProgressStates.values().length;
    /**
     * With four states, each color owns 2500 of the 10000 levels.
     */
    private static final float MAX_LEVEL_PER_CIRCLE = 10000.0F / CIRCLE_COUNT;

    private int d;
    private int o;
    private boolean q;
    private Handler p = new Handler();
    private int l;
    private Point e, f, g_3, h;
    private Paint i;
    private int[] n;
    private Path j;

    private int k;
    private int m;

    /**
     * Blend to color, alpha included.
     *
     * @param ratio The relative proportion of from and to colors
     * @param from The from color
     * @param to The to color
     * @return the blended color
     */
    private static int evaluate(float ratio, int from, int to) {
        // Blends each 8-bit channel linearly and truncates the result, so ratio 0.5 from alpha 0
        // to 255 gives 127.
        int fromAlpha = (from >> 24) & 0xff;
        int fromRed = (from >> 16) & 0xff;
        int fromGreen = (from >> 8) & 0xff;
        int fromBlue = from & 0xff;
        return (fromAlpha + (int) ((((to >> 24) & 0xff) - fromAlpha) * ratio)) << 24
                | (fromRed + (int) ((((to >> 16) & 0xff) - fromRed) * ratio)) << 16
                | (fromGreen + (int) ((((to >> 8) & 0xff) - fromGreen) * ratio)) << 8
                | (fromBlue + (int) (ratio * ((to & 0xff) - fromBlue)));
    }

    private void updateBounds() {
        int visibleWidth = l;
        int visibleHeight = k;
        int finalHeight = getRefreshLayout().getFinalOffset();

        // Clamping keeps percent at most 1, so the drop stops widening once the pull reaches the
        // final offset.
        if (visibleHeight > finalHeight) {
            visibleHeight = getRefreshLayout().getFinalOffset();
        }

        float percent = (float)visibleHeight / getRefreshLayout().getFinalOffset();

        // Example: width 1000, final offset 200 and pull 100 give percent 0.5, endpoints (250, 0)
        // and (750, 0), and control points (400, 100) and (600, 100).
        int startX = (int)((visibleWidth / 2) * percent);
        e.set(startX, 0);
        f.set(visibleWidth - startX, 0);

        int minX = visibleWidth / 2 - visibleHeight;
        int maxX = visibleWidth / 2 + visibleHeight;
        g_3.set(minX, visibleHeight);
        h.set(maxX, visibleHeight);
    }

    public WaterDropDrawable(PullRefreshLayout layout) {
        super(layout);
        i = new Paint();
        i.setColor(Color.BLUE);
        i.setStyle(Paint.Style.FILL);
        i.setAntiAlias(true);
        j = new Path();

        e = new Point();
        f = new Point();
        g_3 = new Point();
        h = new Point();
    }

    @Override
    public final void setPercent(float percent) {
        // n must already be set by setColorSchemeColors.
        i.setColor(evaluate(percent, n[0], n[1]));
    }

    @Override
    public final void offsetTopAndBottom(int offset) {
        this.k += offset;
        // Overshoot past the final offset; draw uses it only when it is positive.
        this.m = k - getRefreshLayout().getFinalOffset();
        updateBounds();
        invalidateSelf();
    }

    @Override
    public final void setColorSchemeColors(int[] colors) {
        // Fewer than four colors are rejected because run indexes n up to 3.
        if (colors == null || colors.length < 4) {
            throw new InvalidParameterException("The color scheme length must be 4");
        }

        i.setColor(colors[0]);
        this.n = colors;
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(0, m > 0 ? m : 0);

        j.reset();
        j.moveTo(e.x, e.y);
        j.cubicTo(g_3.x, g_3.y, h.x, h.y,
                     f.x, f.y);

        canvas.drawPath(j, i);

        canvas.restore();
    }

    @Override
    public final boolean isRunning() {
        return q;
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        // l must be set before updateBounds() reads it.
        this.l = bounds.width();
        updateBounds();
        super.onBoundsChange(bounds);
    }

    @Override
    public final void run() {
        // The level advances 60 per 20 ms tick and wraps to 0 once it passes 10000.
        d += 60;

        if (d > 10000.0F) {
            d = 0;
        }

        if (q) {
            p.postDelayed(this, 20);

            // Calculate the current Color index
            int index = (int)(d != 10000.0F ? d / MAX_LEVEL_PER_CIRCLE : 0);
            o = ProgressStates.values()[index];

            // Position within the current color's 2500 levels. For example, level 3100 gives index
            // 1, dt 600 and ratio 0.24, which blends 24% from n[1] toward n[2]. Index 3 blends
            // back toward n[0].
            int dt = d % (int) MAX_LEVEL_PER_CIRCLE;
            float ratio = dt / MAX_LEVEL_PER_CIRCLE;

            int from = n[index];
            int to = n[(index + 1) % (ProgressStates.values().length)];
            i.setColor(evaluate(ratio, from, to));

            invalidateSelf();
        }
    }

    @Override
    public final void start() {
        // Starts on the boundary of the second color, so the first tick blends from n[1].
        d = 2500;
        q = true;
        p.postDelayed(this, 20);
    }

    @Override
    public final void stop() {
        q = false;
        p.removeCallbacks(this);
    }
}

/*
 * Draws a pull-to-refresh indicator as two vertical strokes with angled tips that slide toward the
 * center and then curl into arcs as the pull percent rises. The layout feeds pull distance through
 * offsetTopAndBottom and progress through setPercent. onBoundsChange must run before draw, since
 * it builds the clip square b and its center (e, f). After start sets the running flag, each draw
 * turns the icon 10 more degrees and requests another frame until stop clears it.
 */
package com.baoyz.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;

public final class SmartisanDrawable extends RefreshDrawable {
    /**
     * Widest arc sweep in degrees, 0.85 * 180 = 153, reached when the pull percent is 1.
     */
    final float h = (float) (0.85 * 180);
    final float i = b(12);
    final float j = (float) (i * 2.670353755551324);
    final float k = b(3);
    final float l = (int) (j * 0.15);
    final float m = (float) (25.0f * Math.PI / 180.0f);
    final float n = (int) (l * Math.sin(m));
    final float o = (int) (l * Math.cos(m));
    final Paint p;
    RectF b;
    float g;
    boolean r;
    float s;

    float d;
    float e;
    float f;
    float c;

    int q;

    public SmartisanDrawable(PullRefreshLayout layout) {
        super(layout);
        p = new Paint();
        p.setAntiAlias(true);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(k);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.GRAY);
    }

    private int b(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext()
                .getResources().getDisplayMetrics());
    }

    @Override
    public final void setPercent(float rate) {
        this.g = rate;
        invalidateSelf();
    }

    @Override
    public final void offsetTopAndBottom(int offset) {
        q += offset;
        invalidateSelf();
    }

    @Override
    public final void setColorSchemeColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            p.setColor(colors[0]);
        }
    }

    @Override
    public final void draw(Canvas c) {
        c.save();
        c.translate(0, q / 2);
        c.clipRect(b);
        // Past the final offset the icon spins with the extra pull: q = 1.5 * d gives (0.5d / d) *
        // 360 = 180 degrees.
        if (q > d && !isRunning()) {
            c.rotate((q - d) / d * 360, e, f);
        }
        if (isRunning()) {
            c.rotate(s, e, f);
            // Steps 10 degrees per frame and wraps to 0 after reaching 360; the invalidate keeps
            // frames coming only while running.
            s = s < 360 ? s + 10 : 0;
            invalidateSelf();
        }

        // First half: percent runs from 0 to 1 as each stroke slides along its own line, the left
        // one rising until it starts at f and the right one falling until it ends at f.
        if (g <= 0.5f) {
            final float percent = g / 0.5f;
            final float startX = e - i;
            final float startY = f + j - j * percent;
            c.drawLine(startX, startY, startX, startY + j, p);
            c.drawLine(startX, startY, startX - n, startY + o, p);

            final float stopX = e + i;
            final float stopY = f - j + j * percent;
            c.drawLine(stopX, stopY, stopX, stopY - j, p);
            c.drawLine(stopX, stopY, stopX + n, stopY - o, p);
        } else {
            // Second half: the strokes shorten toward the center while both arcs grow from 180 and
            // 0 degrees, and the tips rotate by the same sweep so they stay on the arc ends.
            final float percent = (g - 0.5f) / 0.5f;
            final float startX = e - i;
            final float startY = f;
            final float endY = f + j - j * percent;
            c.drawLine(startX, startY, startX, endY, p);

            final float stopX = e + i;
            final float stopY = f;
            final float stopEndY = f - +j + j * percent;

            RectF oval = new RectF(e - i, f - i, e + i,
                    f + i);

            c.drawArc(oval, 180, h * percent, false, p);

            c.drawLine(stopX, stopY, stopX, stopEndY, p);

            c.drawArc(oval, 0, h * percent, false, p);

            c.save();
            c.rotate(h * percent, e, f);
            c.drawLine(startX, startY, startX - n, startY + o, p);
            c.drawLine(stopX, stopY, stopX + n, stopY - o, p);
            c.restore();
        }
        c.restore();
    }

    @Override
    public final boolean isRunning() {
        return r;
    }

    @Override
    protected final void onBoundsChange(Rect r) {
        super.onBoundsChange(r);
        d = getRefreshLayout().getFinalOffset();
        c = d;
        b = new RectF(r.width() / 2 - c / 2, r.top - d / 2, r.width() / 2
                + c / 2, r.top + d / 2);
        e = b.centerX();
        f = b.centerY();
    }

    @Override
    public final void start() {
        r = true;
        s = 0;
        invalidateSelf();
    }

    @Override
    public final void stop() {
        r = false;
    }
}

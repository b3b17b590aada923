/*
 * Stand-in for the pull-to-refresh library (not served): a layout around one child that a
 * downward drag pulls down, drawing its refresh drawable in the space above the child.
 */
package com.baoyz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class PullRefreshLayout extends ViewGroup {
    public static final int STYLE_SMARTISAN = 4;

    private final int finalOffset;
    private final int touchSlop;
    private RefreshDrawable refreshDrawable;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private int offset;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        finalOffset = (int) (64 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Only the Smartisan style, drawn by SmartisanDrawable, is here. */
    public void setRefreshStyle(int type) {
        // The type is ignored and the Smartisan drawable is always made. The library itself
        // chooses among several drawables by this value.
        refreshDrawable = new SmartisanDrawable(this);
        refreshDrawable.setCallback(this);
        refreshDrawable.setBounds(0, 0, getWidth(), finalOffset);
    }

    public int getFinalOffset() {
        return finalOffset;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            moveTo(finalOffset);
            refreshDrawable.start();
            // Every call with true, whether from code or from a release past the final offset,
            // calls onRefresh in this stub. In the library, a call from code does not notify the
            // listener, and the offset changes through an animation rather than at once.
            listener.onRefresh();
        } else {
            refreshDrawable.stop();
            moveTo(0);
        }
    }

    private View target() {
        return getChildAt(0);
    }

    private void moveTo(int newOffset) {
        refreshDrawable.setPercent(Math.min(1f, newOffset / (float) finalOffset));
        refreshDrawable.offsetTopAndBottom(newOffset - offset);
        offset = newOffset;
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && event.getY() - downY > touchSlop && !target().canScrollVertically(-1)) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return !refreshing;
            case MotionEvent.ACTION_MOVE:
                moveTo((int) Math.max(0, event.getY() - downY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset > finalOffset) {
                    setRefreshing(true);
                } else {
                    moveTo(0);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        target().measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        target().layout(0, offset, r - l, offset + b - t);
        if (changed) {
            refreshDrawable.setBounds(0, 0, r - l, finalOffset);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset > 0) {
            refreshDrawable.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == refreshDrawable || super.verifyDrawable(who);
    }
}

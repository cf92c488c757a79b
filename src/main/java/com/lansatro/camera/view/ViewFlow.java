/*
 * Each adapter item becomes one child, laid out a full view width to the right of the previous
 * one. Paging works purely by scrolling this view: current is the page index, scrollX equals
 * current times the width at rest, and the Scroller animates between pages. Adapter changes reach
 * reset() through the DataSetObserver, which rebuilds all children and keeps current in range.
 * Scroll changes are forwarded to the optional CircleFlowIndicator.
 */
package com.lansaTro.camera.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Shows the adapter's views side by side as full-size pages that are swiped horizontally and snap
 * to a page on release. A tap calls the OnItemClickListener for the page shown.
 */
public class ViewFlow extends AdapterView<Adapter> {

    private Adapter adapter;
    private CircleFlowIndicator indicator;
    private int current = 0;
    private final Scroller scroller;
    /**
     * Created on the first touch event and recycled at the end of each gesture.
     */
    private VelocityTracker velocity;
    private float downX, lastX;
    private boolean dragging;
    private final int touchSlop;
    /**
     * Any change or invalidation of the data rebuilds every page, since reset() discards all
     * children.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reset();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering first stops a replaced adapter from resetting this view later.
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        current = 0;
        reset();
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        // Brings a newly attached indicator in line with the pages already built and the present
        // scroll.
        indicator.setCount(getChildCount());
        indicator.onScrolled(getScrollX(), getWidth());
    }

    @Override
    public View getSelectedView() {
        return getChildAt(current);
    }

    @Override
    public void setSelection(int position) {
        // Jumps without animation. Before layout the width is 0, so onLayout later scrolls to the
        // chosen page.
        snapTo(position, false);
    }

    /** Rebuilds one child per adapter item. */
    private void reset() {
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Views are built without a convertView, so nothing is reused between resets.
            View v = adapter.getView(i, null, this);
            LayoutParams lp = v.getLayoutParams();
            addViewInLayout(v, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
        }
        // Keeps the old page if it still exists. With a count of 0 the result is 0.
        current = Math.max(0, Math.min(current, count - 1));
        if (indicator != null)
            indicator.setCount(count);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes this view's own size first, then forces every page to exactly that size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).layout(i * w, 0, (i + 1) * w, h);
        // Skipped while an animation runs, so a layout pass does not cut a snap short.
        if (scroller.isFinished())
            scrollTo(current * w, 0);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // Each frame schedules the next one until the Scroller reports that it is finished.
            postInvalidate();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (indicator != null)
            indicator.onScrolled(l, getWidth());
    }

    private void snapTo(int page, boolean animate) {
        // Clamps to a real page, so out-of-range requests land on the first or last page.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        current = page;
        int dx = current * getWidth() - getScrollX();
        scroller.forceFinished(true);
        // The duration is two ms per pixel, capped at 600: a 200px move takes 400ms, and a 360px
        // page takes 600ms.
        if (animate && dx != 0)
            scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx) * 2));
        else
            scrollTo(current * getWidth(), 0);
        invalidate();
    }

    // the pages get no touches: every gesture is a swipe or a tap of the flow
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0)
            return false;
        if (velocity == null)
            velocity = VelocityTracker.obtain();
        velocity.addMovement(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            scroller.forceFinished(true);
            downX = lastX = x;
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Movements below the touch slop do not count as a drag, so they still end as a tap.
            if (!dragging && Math.abs(x - downX) > touchSlop)
                dragging = true;
            if (dragging) {
                int max = (getChildCount() - 1) * getWidth();
                // Moving the finger left raises scrollX. The clamp stops the content at the first
                // and last page.
                int nx = (int) (getScrollX() + lastX - x);
                scrollTo(Math.max(0, Math.min(max, nx)), 0);
            }
            lastX = x;
            break;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                velocity.computeCurrentVelocity(1000);
                float vx = velocity.getXVelocity();
                // Without a fling the nearest page wins, so a scrollX of 1.4 widths rounds to page
                // 1.
                int page = Math.round((float) getScrollX() / getWidth());
                // Above 1000px per second the page turns no matter how far it was dragged. A
                // positive velocity means the finger moved right, which selects the previous page.
                if (vx > 1000)
                    page = current - 1;
                else if (vx < -1000)
                    page = current + 1;
                snapTo(page, true);
            } else {
                snapTo(current, true);
                // A tap without a drag reports the page under it through AdapterView's item click
                // listener.
                performItemClick(getChildAt(current), current, adapter.getItemId(current));
            }
            velocity.recycle();
            velocity = null;
            break;
        case MotionEvent.ACTION_CANCEL:
            snapTo(current, true);
            velocity.recycle();
            velocity = null;
            break;
        }
        return true;
    }
}

/*
 * Adds pull-to-refresh to a vertical layout whose second child is the scrolling content. The
 * constructor inserts the header as child 0 and hides it with a negative top margin the size of
 * its height. onInterceptTouchEvent takes over a downward drag only once it passes the touch slop,
 * and only while no refresh runs and the content cannot scroll further up. onTouchEvent then moves
 * the header's margin through setHeaderTop, which clamps it. A release with the header fully shown
 * sets refreshing and calls the listener, and every touch is ignored until onHeaderRefreshFinish
 * clears the flag and hides the header.
 */
package com.lansaTro.pullfresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that puts a hidden header above its child (the list). When the list is
 * at its top, a pull down drags the header into view; released once fully shown, the header stays
 * with its ProgressBar and onHeaderRefresh is called, until onHeaderRefreshFinish hides it again.
 * The header is hidden by a negative top margin of its own height.
 */
public class AbPullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(AbPullToRefreshView view);
    }

    private final AbListViewHeader headerView;
    private final int headerHeight;
    private final int touchSlop;
    private OnHeaderRefreshListener listener;
    private boolean refreshing = false;
    /**
     * downY anchors the slop test for the whole gesture; lastY is the point each move's delta is
     * measured from.
     */
    private float downY, lastY;

    public AbPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header is 60 dp in pixels, e.g. 120 px at density 2.0, which then starts at top
        // margin -120.
        headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerView = new AbListViewHeader(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        lp.topMargin = -headerHeight;
        // added before the inflater adds the layout's children, so it stays first
        addView(headerView, lp);
    }

    public AbListViewHeader getHeaderView() {
        return headerView;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        this.listener = listener;
    }

    public void onHeaderRefreshFinish() {
        refreshing = false;
        setHeaderTop(-headerHeight);
    }

    private void setHeaderTop(int top) {
        LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
        // Clamps the margin to [-headerHeight, 0]; with a 120 px header a request of -150 becomes
        // -120 and 30 becomes 0, so the header neither slides off nor overshoots.
        lp.topMargin = Math.max(-headerHeight, Math.min(0, top));
        // The progress shows as soon as any part of the header is visible and hides only when it
        // is fully hidden again.
        headerView.setProgressVisible(lp.topMargin > -headerHeight);
        headerView.setLayoutParams(lp);
    }

    /** True when the content below the header is scrolled to its top. */
    private boolean contentAtTop() {
        // Index 1 because the header always sits at index 0; with no content the layout counts as
        // being at its top.
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Both are reset on every new gesture so an earlier drag's positions never leak into
            // this one.
            downY = lastY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Only downward travel counts; e.g. with a 16 px slop a move from y=100 to 120 is
            // taken, but 100 to 110 or any upward move is left to the child. lastY is reset on
            // take-over so the first header step starts from here, not from the down point.
            if (!refreshing && ev.getY() - downY > touchSlop && contentAtTop()) {
                lastY = ev.getY();
                return true;
            }
            break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // During a refresh, returning false leaves gestures to others and keeps the header pinned
        // at margin 0.
        if (refreshing)
            return false;
        LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Claiming DOWN keeps the rest of the gesture coming here when no child consumed it.
            return true;
        case MotionEvent.ACTION_MOVE:
            // the header follows half of the finger's travel
            setHeaderTop(lp.topMargin + (int) ((ev.getY() - lastY) / 2));
            lastY = ev.getY();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Refresh happens only on UP with the header fully shown; because the header moves
            // half the finger's travel, a 120 px header needs 240 px of drag after the take-over.
            // CANCEL, or a shorter pull, snaps the header back.
            if (lp.topMargin >= 0 && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                refreshing = true;
                setHeaderTop(0);
                if (listener != null)
                    listener.onHeaderRefresh(this);
            } else {
                setHeaderTop(-headerHeight);
            }
            return true;
        }
        return false;
    }
}

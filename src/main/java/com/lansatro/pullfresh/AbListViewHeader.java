/*
 * Holds only an indeterminate spinner that its owner shows or hides through setProgressVisible.
 * The spinner's drawable can be swapped.
 */
package com.lansaTro.pullfresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * The header of AbPullToRefreshView: a centred ProgressBar, visible while the header is pulled
 * into view or refreshing.
 */
public class AbListViewHeader extends LinearLayout {

    private final ProgressBar progressBar;

    public AbListViewHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // INVISIBLE rather than GONE keeps the 36dp space reserved, so the header's height does
        // not change when the spinner appears.
        progressBar.setVisibility(View.INVISIBLE);
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(size, size));
    }

    public void setHeaderProgressBarDrawable(Drawable drawable) {
        progressBar.setIndeterminateDrawable(drawable);
    }

    void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}

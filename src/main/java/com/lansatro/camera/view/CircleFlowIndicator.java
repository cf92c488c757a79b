/*
 * ViewFlow pushes the page count through setCount and its scroll offset through onScrolled. Both
 * only store the value and request a redraw, and onDraw turns the values into positions. Each dot
 * slot is four radii wide, so the row's width grows with the count, and the filled dot slides
 * continuously between slots while a page is dragged.
 */
package com.lansaTro.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The page dots under a ViewFlow: one hollow circle per page and a filled one that follows the
 * scroll position.
 */
public class CircleFlowIndicator extends View {

    private int count = 0;
    private float position = 0; // current page, fractional while scrolling
    private final float radius;
    private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dot radius is 4dp in pixels, so at density 2 it is 8px and each slot is 32px.
        radius = 4 * context.getResources().getDisplayMetrics().density;
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(Color.WHITE);
        fill.setColor(Color.WHITE);
    }

    void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    void onScrolled(int scrollX, int pageWidth) {
        // A zero width, as before the first layout, maps to the first page instead of dividing by
        // zero. A scrollX of 540 with a pageWidth of 360 gives 1.5, half way between the second
        // and third dots.
        position = pageWidth > 0 ? (float) scrollX / pageWidth : 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (count * radius * 4) + getPaddingLeft() + getPaddingRight();
        // The two extra pixels leave room for the hollow circles' stroke beyond the diameter.
        int h = (int) (radius * 2 + 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = radius * 4;
        // Centres the whole row, then moves half a slot in, so left is the centre of the first
        // dot.
        float left = (getWidth() - count * step) / 2 + step / 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++)
            canvas.drawCircle(left + i * step, cy, radius, stroke);
        if (count > 0)
            canvas.drawCircle(left + position * step, cy, radius, fill);
    }
}

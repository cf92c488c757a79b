/*
 * Keeps an index into the string list plus a pixel offset for the middle row, and onDraw places
 * every row from those two values. onTouchEvent turns finger movement into offset and shifts the
 * index by one row each time the offset passes half a row. On release the offset returns to 0, and
 * the listener fires only if the index differs from the one at touch-down.
 */
package com.lansaTro.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A vertical scroll wheel of strings. The selected entry is drawn large in the middle and its
 * neighbours smaller and fainter above and below. Dragging moves the selection one row per item
 * height; the listener is told on release when the selection changed.
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    /**
     * The list is stored as given, so later changes to it appear at the next draw.
     */
    private ArrayList<String> data = new ArrayList<String>();
    private int selected = 0;
    private float offset = 0; // drag offset of the middle row, in pixels
    private float lastY;
    /**
     * Holds the selection at touch-down, which release compares against to decide whether to
     * notify.
     */
    private int downSelected;
    private onSelectListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
        selected = 0;
        offset = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    /** The selected entry; the first one until something else is chosen. */
    public String getSelectItem() {
        // Returns null for an empty list instead of throwing.
        return data.isEmpty() ? null : data.get(selected);
    }

    public void setSelected(int index) {
        // Out-of-range indices are ignored, and the current selection stays.
        if (index < 0 || index >= data.size())
            return;
        selected = index;
        offset = 0;
        invalidate();
    }

    private float itemHeight() {
        // Five rows fill the height, for example 100px each in a 500px view. Before layout, when
        // the height is 0, a 40dp row is used instead.
        return getHeight() > 0 ? getHeight() / 5f : 40 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (80 * density), widthMeasureSpec),
                resolveSize((int) (200 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Draws the selected row and up to three rows on each side. This covers the two and a half
        // rows visible above and below the middle.
        for (int i = Math.max(0, selected - 3); i < Math.min(data.size(), selected + 4); i++) {
            float y = cy + (i - selected) * h + offset;
            // scale 1 in the middle, falling off with the distance
            float scale = Math.max(0f, 1f - Math.abs(y - cy) / (2.5f * h));
            // At the centre the scale is 1, giving text 0.7 of a row tall at full opacity. One row
            // away the scale is 0.6 and the text is 0.58 of a row. From 2.5 rows out the scale is
            // 0, giving 0.4 of a row and alpha 60.
            paint.setTextSize(h * (0.4f + 0.3f * scale));
            paint.setColor(Color.argb((int) (60 + 195 * scale), 0x33, 0x33, 0x33));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting half of ascent plus descent centres the glyphs vertically on y instead
            // of putting the baseline there.
            canvas.drawText(data.get(i), cx, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty())
            return false;
        float h = itemHeight();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            downSelected = selected;
            // Stops enclosing scroll views from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            // With 100px rows, dragging down 130px from rest makes the offset 130. The loop below
            // then moves the selection up one row and leaves an offset of 30.
            offset += event.getY() - lastY;
            lastY = event.getY();
            // dragging down shows earlier entries
            while (offset > h / 2 && selected > 0) {
                selected--;
                offset -= h;
            }
            while (offset < -h / 2 && selected < data.size() - 1) {
                selected++;
                offset += h;
            }
            // At either end of the list the loops stop, so this clamp keeps the wheel from moving
            // more than half a row past the first or last entry.
            offset = Math.max(-h / 2, Math.min(h / 2, offset));
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // The wheel settles on the row already selected, without animation.
            offset = 0;
            invalidate();
            if (selected != downSelected && listener != null)
                listener.onSelect(data.get(selected));
            break;
        }
        return true;
    }
}

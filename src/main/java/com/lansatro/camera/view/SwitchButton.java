/*
 * Only performClick changes state and notifies the listener; setState just stores the value and
 * redraws. onDraw reads state for both the track colour and the side the knob sits on.
 */
package com.lansaTro.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob. A user click toggles it and calls
 * the listener; setState changes it silently.
 */
public class SwitchButton extends View {

    public interface OnChangeListener {
        void onChange(SwitchButton sb, boolean state);
    }

    // read by worker threads
    private volatile boolean state = false;
    private OnChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable makes View send taps to performClick.
        setClickable(true);
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
        // postInvalidate may be called from any thread, unlike invalidate.
        postInvalidate();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // the new state is in place before the listener runs
        state = !state;
        invalidate();
        if (listener != null)
            listener.onChange(this, state);
        // super.performClick still runs any OnClickListener after the change listener has run.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Defaults to 52x30dp, which is 104x60px at density 2.
        setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec),
                resolveSize((int) (30 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float r = h / 2;
        paint.setColor(state ? Color.rgb(76, 217, 100) : Color.rgb(200, 200, 200));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // When on, the knob's centre sits one radius from the right edge; when off, one radius
        // from the left. At 104x60px that is x 74 or x 30. The knob is drawn 3px smaller than the
        // track's half-height.
        float cx = state ? w - r : r;
        canvas.drawCircle(cx, r, r - 3, paint);
    }
}

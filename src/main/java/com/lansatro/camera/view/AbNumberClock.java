/*
 * Builds a clock face entirely from caller-supplied Drawables and keeps it current by reposting a
 * one-second redraw for as long as the view is attached. Measuring and drawing share one width
 * rule, contentWidth(), so the digits, colon and optional AM/PM image are centred as a single
 * block. Every digit is taken to be as wide and as tall as the image of 0.
 */
package com.lansaTro.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Calendar;
import java.util.List;

/**
 * A digital clock drawn from images: the background, then HH, the colon and MM centred on it.
 * With two AM/PM images it shows 12-hour time followed by the AM or PM image; with none it shows
 * 24-hour time. It redraws every second while attached.
 */
public class AbNumberClock extends View {

    private final Drawable bg;
    private final Drawable colon;
    /**
     * Must hold ten images indexed by digit value. onMeasure, contentWidth and onDraw all read
     * index 0, so an empty list cannot be measured or drawn.
     */
    private final List<Drawable> digits; // images of 0 to 9
    /**
     * Index 0 is drawn before noon and index 1 after, matching Calendar.AM_PM. Fewer than two
     * entries switches the clock to 24-hour mode.
     */
    private final List<Drawable> ampm;   // AM, PM or empty

    /**
     * Redraws, then queues itself again one second later, so a single post() starts a loop that
     * only removeCallbacks ends.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            postDelayed(this, 1000);
        }
    };

    public AbNumberClock(Context context, Drawable bg, Drawable colon,
            List<Drawable> digits, List<Drawable> ampm) {
        super(context);
        this.bg = bg;
        this.colon = colon;
        this.digits = digits;
        this.ampm = ampm;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the callback before detaching ends the loop. Without it the runnable would keep
        // reposting for a view that is no longer shown.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = bg != null ? bg.getIntrinsicWidth() : 0;
        int h = bg != null ? bg.getIntrinsicHeight() : 0;
        // Asks for at least the background's natural size, the width of the whole time row and the
        // height of a digit, then lets resolveSize apply the parent's limits.
        setMeasuredDimension(resolveSize(Math.max(w, contentWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, digits.get(0).getIntrinsicHeight()), heightMeasureSpec));
    }

    private boolean twelveHour() {
        return ampm != null && ampm.size() >= 2;
    }

    private int contentWidth() {
        // Four digits and one colon, with every digit as wide as digit 0. In 12-hour mode the AM
        // image's width stands for the suffix.
        int w = 4 * digits.get(0).getIntrinsicWidth() + colon.getIntrinsicWidth();
        return twelveHour() ? w + ampm.get(0).getIntrinsicWidth() : w;
    }

    /** Draws d at its own size with its top left at (x, y) and returns the x after it. */
    private int put(Canvas canvas, Drawable d, int x, int y) {
        d.setBounds(x, y, x + d.getIntrinsicWidth(), y + d.getIntrinsicHeight());
        d.draw(canvas);
        return x + d.getIntrinsicWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bg != null) {
            bg.setBounds(0, 0, getWidth(), getHeight());
            bg.draw(canvas);
        }
        Calendar now = Calendar.getInstance();
        // Calendar.HOUR runs from 0 to 11, so noon and midnight arrive as 0 and are shown as 12.
        // At 13:05 in 12-hour mode, hour is 1 and the row reads 01:05 followed by the PM image.
        int hour = twelveHour() ? now.get(Calendar.HOUR) : now.get(Calendar.HOUR_OF_DAY);
        if (twelveHour() && hour == 0)
            hour = 12;
        int minute = now.get(Calendar.MINUTE);
        // Centres the row horizontally. The same contentWidth used in onMeasure keeps the centring
        // consistent with the measured size.
        int x = (getWidth() - contentWidth()) / 2;
        int y = (getHeight() - digits.get(0).getIntrinsicHeight()) / 2;
        x = put(canvas, digits.get(hour / 10), x, y);
        x = put(canvas, digits.get(hour % 10), x, y);
        // The colon is centred by its own height, so it may be shorter than the digits. The digits
        // after it keep the shared y.
        x = put(canvas, colon, x, (getHeight() - colon.getIntrinsicHeight()) / 2);
        x = put(canvas, digits.get(minute / 10), x, y);
        x = put(canvas, digits.get(minute % 10), x, y);
        if (twelveHour())
            put(canvas, ampm.get(now.get(Calendar.AM_PM)), x, y);
    }
}

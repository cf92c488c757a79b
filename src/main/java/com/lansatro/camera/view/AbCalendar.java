/*
 * Each draw reads the current time and places images with put. put draws one image at its own size
 * and returns its right edge, so the digits of one number sit side by side. The view measures
 * itself from the background, and the lists are indexed directly by calendar values.
 */
package com.lansaTro.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Calendar;
import java.util.List;

/**
 * A desk calendar drawn from images over a background: today's year (four digit images), month
 * (one of twelve images), day (two digit images) and, given seven images, the weekday (Sunday
 * first). Each part starts at its Point, in pixels from the background's top left. The dot, when
 * given, is drawn right after the year.
 */
public class AbCalendar extends View {

    private final Drawable bg, dot;
    private final Point posYear, posMonth, posDate, posWeek;
    /**
     * years and dates are indexed by digit, so each needs ten images for 0 to 9; months needs
     * twelve.
     */
    private final List<Drawable> years, months, dates, weeks;

    public AbCalendar(Context context, Drawable bg, Drawable dot,
            Point posYear, List<Drawable> years, Point posMonth, List<Drawable> months,
            Point posDate, List<Drawable> dates, Point posWeek, List<Drawable> weeks) {
        super(context);
        this.bg = bg;
        this.dot = dot;
        this.posYear = posYear;
        this.years = years;
        this.posMonth = posMonth;
        this.months = months;
        this.posDate = posDate;
        this.dates = dates;
        this.posWeek = posWeek;
        this.weeks = weeks;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(bg.getIntrinsicWidth(), widthMeasureSpec),
                resolveSize(bg.getIntrinsicHeight(), heightMeasureSpec));
    }

    private int put(Canvas canvas, Drawable d, int x, int y) {
        d.setBounds(x, y, x + d.getIntrinsicWidth(), y + d.getIntrinsicHeight());
        d.draw(canvas);
        return x + d.getIntrinsicWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is stretched to the view while positions stay in pixels, so they line up
        // only when the view keeps the background's size.
        bg.setBounds(0, 0, getWidth(), getHeight());
        bg.draw(canvas);
        Calendar now = Calendar.getInstance();
        String year = String.valueOf(now.get(Calendar.YEAR));
        int x = posYear.x;
        for (int i = 0; i < year.length(); i++)
            x = put(canvas, years.get(year.charAt(i) - '0'), x, posYear.y);
        if (dot != null)
            put(canvas, dot, x, posYear.y);
        // Calendar.MONTH counts from 0, so January uses months.get(0).
        put(canvas, months.get(now.get(Calendar.MONTH)), posMonth.x, posMonth.y);
        int day = now.get(Calendar.DAY_OF_MONTH);
        // Always two images: day 7 draws dates[0] then dates[7], and day 23 draws dates[2] then
        // dates[3].
        x = put(canvas, dates.get(day / 10), posDate.x, posDate.y);
        put(canvas, dates.get(day % 10), x, posDate.y);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives index 0
        // to 6.
        if (weeks != null && weeks.size() == 7)
            put(canvas, weeks.get(now.get(Calendar.DAY_OF_WEEK) - 1), posWeek.x, posWeek.y);
    }
}

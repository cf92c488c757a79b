/*
 * Wraps a dialog with date and time tabs whose pickers keep the public strings years, month, day,
 * hour and min zero-padded and current as the user changes them. The constructor builds everything
 * through init(), seeding those fields from the current date and time, and show() opens the
 * dialog. The ensure button runs the caller's listener, which can read getString() or the fields
 * and close the dialog through getmDateDialog(), while cancel only dismisses it.
 */
package com.lansaTro.camera.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TabHost;
import android.widget.TimePicker;

import com.lansaTro.camera.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateAndTimePicker {

    /**
     * These defaults last only until init() overwrites years, month, day, hour and min with the
     * current time; sec is not updated anywhere in this class.
     */
    public String years = "2016";
    public String month = "01";
    public String day = "01";
    public String hour = "00";
    public String min = "00";
    public String sec = "01";
    private SimpleDateFormat mFormatter = new SimpleDateFormat("MM-dd-yyyy HH:mm ");
    Dialog mDateDialog;
    Calendar calendar;
    String str_date;
    Context context;
    View.OnClickListener onclicklistener;

    public DateAndTimePicker(Context c, View.OnClickListener onensureclicklistener) {
        context = c;
        onclicklistener = onensureclicklistener;
        init();
    }

    public void init() {
        calendar = Calendar.getInstance();
        mDateDialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        mDateDialog.setContentView(R.layout.time_dialog);
        TabHost tab = (TabHost) mDateDialog.findViewById(R.id.tabhost);
        tab.setup();
        TabHost.TabSpec dateTab = tab.newTabSpec("tab1").setIndicator(
                context.getResources().getString(R.string.text_date)).setContent(R.id.date);
        tab.addTab(dateTab);
        TabHost.TabSpec timeTab = tab.newTabSpec("tab2").setIndicator(
                context.getResources().getString(R.string.text_time)).setContent(R.id.time);
        tab.addTab(timeTab);
        tab.setCurrentTab(0);
        mDateDialog.setCancelable(true);
        DatePicker datePicker = (DatePicker) mDateDialog.findViewById(R.id.datePicker);
        TimePicker timePicker = (TimePicker) mDateDialog.findViewById(R.id.timePicker);
        Button ensure = (Button) mDateDialog.findViewById(R.id.ensure);
        Button cancel = (Button) mDateDialog.findViewById(R.id.cancel);
        // Seeds the fields before any picker event, so getString() is valid even if the user
        // confirms without touching the pickers; Calendar months are zero-based, hence +1.
        getDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        getTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        // DatePicker.init also takes the zero-based month, and its listener converts back with +1
        // before storing.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        getDate(year, monthOfYear + 1, dayOfMonth);
                    }
                });

        // 24-hour mode keeps hourOfDay in 0..23, matching the HH part of getString().
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                getTime(hourOfDay, minute);
            }
        });
        // The dialog does not close itself on ensure; the caller's listener is expected to dismiss
        // it through getmDateDialog().
        ensure.setOnClickListener(onclicklistener);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDateDialog.dismiss();
            }
        });
    }

    public void show() {
        mDateDialog.show();
    }

    /**
     * Joins the stored padded fields as MM-dd-yyyy HH:mm, e.g. month "03" and day "07" give a
     * string starting "03-07-"; there is no seconds part.
     */
    public String getString() {
        return month + "-" + day + "-" + years + " " + hour + ":" + min;
    }

    public Dialog getmDateDialog() {
        return mDateDialog;
    }

    /**
     * Pads month and day to two digits by prefixing "0" below 10 and stores them with the year;
     * e.g. month 3, day 7 give month "03", day "07", a return value ending "0307" and a matching
     * str_date.
     */
    private String getDate(int year, int month, int day) {
        String data;
        if (month > 9) {
            if (day > 9) {
                data = year + "" + month + "" + day;
                str_date = year + "年" + month + "月" + day + "日";
                years = year + "";
                this.month = month + "";
                this.day = day + "";
            } else {
                data = year + "" + month + "" + "0" + day;
                str_date = year + "年" + month + "月" + "0" + day + "日";
                years = year + "";
                this.month = month + "";
                this.day = "0" + day;
            }
        } else {
            if (day > 9) {
                data = year + "" + "0" + month + "" + day;
                str_date = year + "年" + "0" + month + "月" + day + "日";
                years = year + "";
                this.month = "0" + month;
                this.day = day + "";
            } else {
                data = year + "" + "0" + month + "" + "0" + day;
                str_date = year + "年" + "0" + month + "月" + "0" + day + "日";
                years = year + "";
                this.month = "0" + month;
                this.day = "0" + day;
            }
        }
        return data;
    }

    /**
     * Same padding for the time: hour 9 and minute 5 are stored as "09" and "05" and returned as
     * "09:05".
     */
    private String getTime(int hour, int minute) {

        if (hour > 9) {
            this.hour = hour + "";
        } else {
            this.hour = "0" + hour;
        }

        if (minute > 9) {
            this.min = minute + "";
        } else {
            this.min = "0" + minute;
        }
        return this.hour + ":" + this.min;
    }

}

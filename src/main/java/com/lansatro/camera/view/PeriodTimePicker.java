/*
 * Shows a dialog with start-time and end-time tabs, each holding an hour picker and a minute
 * picker filled with zero-padded strings, and keeps the public fields hour1 and minute1 (start)
 * and hour2 and minute2 (end) in step with them. Every selection change calls getPeriod(), which
 * copies all four selections into those fields. setPeriod() writes given values into the fields
 * and moves each picker when the value exists in its list. The ensure button runs the caller's
 * listener; cancel logs the start selection and dismisses.
 */
package com.lansaTro.camera.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.lansaTro.camera.R;
import com.lansaTro.camera.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class PeriodTimePicker {

    Context context;

    Dialog mDateDialog;
    Calendar calendar;
    /**
     * pickerView1 and pickerView2 hold the start hour and minute, pickerView3 and pickerView4 the
     * end hour and minute, which is why periodhour2 feeds pickerView3.
     */
    PickerView pickerView1;
    PickerView pickerView2;
    PickerView pickerView3;
    PickerView pickerView4;
    /**
     * One list per picker with the same content, used again in setPeriod to turn a value into a
     * picker index.
     */
    ArrayList<String> periodhour1;
    ArrayList<String> periodhour2;
    ArrayList<String> periodminute1;
    ArrayList<String> periodminute2;
    String str_date;
    public String hour1 = "00";
    public String hour2 = "00";
    public String minute1 = "00";
    public String minute2 = "00";

    View.OnClickListener onclicklistener;
    Boolean init = false;

    public PeriodTimePicker(Context c, View.OnClickListener onensureclicklistener) {
        context = c;
        onclicklistener = onensureclicklistener;
        init();
    }

    public void init() {
        mDateDialog = new Dialog(context, R.style.mydialog);
        mDateDialog.setContentView(R.layout.period_dialog);
        TabHost tab = (TabHost) mDateDialog.findViewById(R.id.tabhost);
        tab.setup();

        TabHost.TabSpec startTab = tab.newTabSpec("tab1").setIndicator(
                context.getResources().getString(R.string.text_starttime)).setContent(R.id.period1);
        tab.addTab(startTab);
        TabHost.TabSpec endTab = tab.newTabSpec("tab2").setIndicator(
                context.getResources().getString(R.string.text_endtime)).setContent(R.id.period2);
        tab.addTab(endTab);
        tab.setCurrentTab(0);
        mDateDialog.setCancelable(true);
        pickerView1 = (PickerView) mDateDialog.findViewById(R.id.pickerView1);
        pickerView2 = (PickerView) mDateDialog.findViewById(R.id.pickerView2);
        pickerView3 = (PickerView) mDateDialog.findViewById(R.id.pickerView3);
        pickerView4 = (PickerView) mDateDialog.findViewById(R.id.pickerView4);
        periodhour1 = new ArrayList<>();
        periodhour2 = new ArrayList<>();
        periodminute1 = new ArrayList<>();
        periodminute2 = new ArrayList<>();
        // i <= 24 gives 25 entries, "00" through "24", so a period can end at 24:00.
        for (int i = 0; i <= 24; i++) {
            if (i < 10) {
                periodhour1.add("0" + i);
                periodhour2.add("0" + i);
            } else {
                periodhour1.add(i + "");
                periodhour2.add(i + "");
            }
        }
        // Minutes step by 15, giving only 00, 15, 30 and 45; only 0 takes the padding branch.
        for (int i = 0; i < 60; i += 15) {
            if (i < 10) {
                periodminute1.add("0" + i);
                periodminute2.add("0" + i);
            } else {
                periodminute1.add(i + "");
                periodminute2.add(i + "");
            }
        }
        pickerView1.setData(periodhour1);
        pickerView3.setData(periodhour2);
        pickerView2.setData(periodminute1);
        pickerView4.setData(periodminute2);
        Button ensure = (Button) mDateDialog.findViewById(R.id.ensure);
        Button cancel = (Button) mDateDialog.findViewById(R.id.cancel);
        // Every picker calls getPeriod on select, so after any change the four fields match all
        // four pickers.
        pickerView1.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                getPeriod();
            }
        });
        pickerView2.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                getPeriod();
            }
        });
        pickerView3.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                getPeriod();
            }
        });
        pickerView4.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                getPeriod();
            }
        });
        // Ensure does not dismiss; the caller's listener reads getPeriod() or the fields and can
        // close the dialog through getmDateDialog().
        ensure.setOnClickListener(onclicklistener);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the start hour and minute at debug level, e.g. "08-15".
                Utils.log(1, "Picker", pickerView1.getSelectItem() + "-"
                        + pickerView2.getSelectItem());
                mDateDialog.dismiss();
            }
        });
    }

    public void show() {
        mDateDialog.show();
    }


    public Dialog getmDateDialog() {
        return mDateDialog;
    }

    /**
     * Reads all four pickers into the fields and returns start~end, e.g. start 08 and 15 with end
     * 17 and 45 gives "08:15~17:45".
     */
    public String getPeriod() {
        hour1 = pickerView1.getSelectItem();
        hour2 = pickerView3.getSelectItem();
        minute1 = pickerView2.getSelectItem();
        minute2 = pickerView4.getSelectItem();
        return hour1 + ":" + minute1 + "~" + hour2 + ":" + minute2;
    }

    /**
     * Fields take the given strings as they are, but a picker moves only if its list holds the
     * value; e.g. m1 "10" is not in the 15-minute list, so pickerView2 keeps its selection while
     * minute1 holds "10" until the next getPeriod overwrites it.
     */
    public void setPeriod(String h1, String h2, String m1, String m2) {
        hour1 = h1;
        hour2 = h2;
        minute1 = m1;
        minute2 = m2;
        init = true;
        if (init) {
            if (periodhour1.contains(h1))
                pickerView1.setSelected(periodhour1.indexOf(h1));
            if (periodminute1.contains(m1))
                pickerView2.setSelected(periodminute1.indexOf(m1));
            if (periodhour2.contains(h2))
                pickerView3.setSelected(periodhour2.indexOf(h2));
            if (periodminute2.contains(m2))
                pickerView4.setSelected(periodminute2.indexOf(m2));
        }
    }

}

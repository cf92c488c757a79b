/*
 * Shows one list row per entry of a label array, each row holding a checkbox and three start/end
 * time periods, and mirrors what the user picks into a seven-entry list of WeekDay objects indexed
 * by row position. Rows are inflated once per position and cached, so every listener stays bound
 * to a fixed holder and position. Tapping a period opens a PeriodTimePicker whose confirm button
 * writes the chosen hours and minutes into the row's text views. The end-minute edit and any
 * checkbox change then call timeSet, which parses all twelve fields into that day's WeekDay, and
 * callers read the result through getWeekday.
 */
package com.lansaTro.camera.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.WeekDay;
import com.lansaTro.camera.utils.FilterPopupWindowTools;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.PeriodTimePicker;

import java.util.ArrayList;

public  class WeekAdapter extends BaseAdapter{

    /**
     * Minute strings from R.array.minutes, filled once in the constructor in resource order; hours
     * below is filled the same way from R.array.hours.
     */
    private ArrayList<String> period;
    private FilterPopupWindowTools tools;
    private LayoutInflater layoutInflater;
    private String[] list;
    private Context context;
    /**
     * Holds seven WeekDay entries with indexes 0 to 6, and timeSet writes into the entry at the
     * row's position, so any position used must be below this list's size.
     */
    private ArrayList<WeekDay> weekday;
    private View[] rows;    // one row view per day, so the reply can fill rows not on screen

    /**
     * Shared by every row. Each period tap replaces it with a new picker, and the confirm
     * listeners read this field when pressed, so they act on the picker from the latest tap.
     */
    PeriodTimePicker pk;

    private ArrayList<String> hours;

    public WeekAdapter(Context context, String[] list, FilterPopupWindowTools tools) {
        this.context = context;
        this.list=list;
        this.tools=tools;
        // Sized to the label count so each position gets its own cached row.
        rows = new View[list.length];
        hours = new ArrayList<String>();
        period = new ArrayList<String>();
        weekday = new ArrayList<>();
        layoutInflater = LayoutInflater.from(context);
        String[] hour = context.getResources().getStringArray(R.array.hours);
        String[] minute = context.getResources().getStringArray(R.array.minutes);
        int i = 0;
        for (i = 0; i < hour.length; i++) {
            hours.add(hour[i]);
        }
        for (i = 0; i < minute.length; i++) {
            period.add(minute[i]);
        }
        // Always seven entries, whatever the label count; WeekDay(i) receives its own index.
        for (i = 0; i < 7; i++) {
            WeekDay wk = new WeekDay(i);
            weekday.add(i, wk);
        }

    }

    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public Object getItem(int position) {
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // The recycled view passed in by the list is discarded in favour of this position's cached
        // row, so a row built for one day is never reused for another and the position captured by
        // its listeners stays correct.
        convertView = rows[position];
        if(convertView==null){
            holder=new ViewHolder();
            convertView=layoutInflater.inflate(R.layout.time_period, null);
            holder.cb_week = (CheckBox) convertView.findViewById(R.id.cb_week);
            holder.img_drop_down = (ImageView) convertView.findViewById(R.id.img_drop_down);
            holder.down_time_period_layout=(LinearLayout) convertView.findViewById(R.id.down_time_period_layout);
            holder.tv_starthour1 = (TextView) convertView.findViewById(R.id.tv_starthour1);
            holder.tv_starthour2 = (TextView) convertView.findViewById(R.id.tv_starthour2);
            holder.tv_starthour3 =(TextView) convertView.findViewById(R.id.tv_starthour3);
            holder.tv_startperiod1= (TextView) convertView.findViewById(R.id.tv_startperiod1);
            holder.tv_startperiod2= (TextView) convertView.findViewById(R.id.tv_startperiod2);
            holder.tv_startperiod3= (TextView) convertView.findViewById(R.id.tv_startperiod3);
            holder.tv_tohour1=(TextView) convertView.findViewById(R.id.tv_tohour1);
            holder.tv_tohour2=(TextView) convertView.findViewById(R.id.tv_tohour2);
            holder.tv_tohour3=(TextView) convertView.findViewById(R.id.tv_tohour3);
            holder.tv_toperiod1 = (TextView) convertView.findViewById(R.id.tv_toperiod1);
            holder.tv_toperiod2 = (TextView) convertView.findViewById(R.id.tv_toperiod2);
            holder.tv_toperiod3 = (TextView) convertView.findViewById(R.id.tv_toperiod3);
            // The listener keeps this position for the life of the row, which holds only because
            // rows are cached per position.
            holder.cb_week.setOnCheckedChangeListener(new myCheckboxChangen(holder,position));
            holder.img_drop_down.setOnClickListener(new myonimgclick(holder));
            holder.linearlayout1 = (LinearLayout) convertView.findViewById(R.id.linearlayout1);
            holder.linearlayout2 = (LinearLayout) convertView.findViewById(R.id.linearlayout2);
            holder.linearlayout3 = (LinearLayout) convertView.findViewById(R.id.linearlayout3);
            //construct layout on click listener by params
            holder.linearlayout1.setOnClickListener(new mylayoutonclick(context, holder.tv_starthour1,holder.tv_tohour1,holder.tv_startperiod1,holder.tv_toperiod1));
            holder.linearlayout2.setOnClickListener(new mylayoutonclick(context, holder.tv_starthour2,holder.tv_tohour2,holder.tv_startperiod2,holder.tv_toperiod2));
            holder.linearlayout3.setOnClickListener(new mylayoutonclick(context, holder.tv_starthour3,holder.tv_tohour3,holder.tv_startperiod3,holder.tv_toperiod3));
            // The picker writes the end minute last; that edit stores the day's times.
            holder.tv_toperiod1.addTextChangedListener(new myTextWatcher(holder, position));
            holder.tv_toperiod2.addTextChangedListener(new myTextWatcher(holder, position));
            holder.tv_toperiod3.addTextChangedListener(new myTextWatcher(holder, position));
            convertView.setTag(holder);
            // Cached before returning, so later calls for this position only reset the checkbox
            // label.
            rows[position] = convertView;
        }else{
            holder= (ViewHolder) convertView.getTag();
        }

        holder.cb_week.setText(list[position]);
        return convertView;
    }

    /**
     * Reacts to edits of a row's end-minute view. The holder-only constructor is the one used
     * here. The four-argument form also links two views: when selfTextview reads exactly "24", the
     * other is set to "0" and made unclickable, and otherwise it is made clickable again.
     */
    class myTextWatcher implements TextWatcher
    {
        TextView selfTextview;
        TextView influentialTextview;
        ViewHolder holder;
        int position;
        boolean holderOnly=true;
        public myTextWatcher(TextView selfTextview,TextView influentialTextview,ViewHolder holder,int position) {
            this.selfTextview=selfTextview;
            this.influentialTextview=influentialTextview;
            this.holder=holder;
            this.position=position;
            holderOnly=false;
        }
        public myTextWatcher(ViewHolder holder, int position) {
            selfTextview=null;
            influentialTextview=null;
            this.holder=holder;
            this.position=position;
            holderOnly=true;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Utils.log(1,"tag2", "beforeTextChanged");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Utils.log(1,"tag2", "onTextChanged");
        }

        /**
         * Runs after each edit of the watched view; the before and during callbacks only log.
         */
        @Override
        public void afterTextChanged(Editable s) {
            Utils.log(1,"tag2", "afterTextChanged");
            if (holderOnly==false) {
                if (("" + selfTextview.getText()).equals("24")) {
                    influentialTextview.setText("0");
                    influentialTextview.setClickable(false);
                }else{
                    influentialTextview.setClickable(true);
                }
            }
            // Ticks the day once a time is entered. If the box was unticked, this also fires
            // myCheckboxChangen, which runs timeSet before the call below does.
            holder.cb_week.setChecked(true);
            timeSet(holder,position);
        }

    }
    /**
     * Copies the row's three periods into the WeekDay at position as integers (start hour, start
     * minute, end hour, end minute), then stores the checkbox state. All twelve text views must
     * hold integer text, since Integer.parseInt throws NumberFormatException on empty or
     * non-numeric text; "08" is stored as 8.
     */
    public void timeSet(final ViewHolder holder,final int position) {
        weekday.get(position).setPeriod1(Integer.parseInt(""+holder.tv_starthour1.getText()),Integer.parseInt(""+holder.tv_startperiod1.getText()),Integer.parseInt(""+holder.tv_tohour1.getText()),Integer.parseInt(""+holder.tv_toperiod1.getText()));
        weekday.get(position).setPeriod2(Integer.parseInt(""+holder.tv_starthour2.getText()),Integer.parseInt(""+holder.tv_startperiod2.getText()),Integer.parseInt(""+holder.tv_tohour2.getText()),Integer.parseInt(""+holder.tv_toperiod2.getText()));
        weekday.get(position).setPeriod3(Integer.parseInt(""+holder.tv_starthour3.getText()),Integer.parseInt(""+holder.tv_startperiod3.getText()),Integer.parseInt(""+holder.tv_tohour3.getText()),Integer.parseInt(""+holder.tv_toperiod3.getText()));
        boolean checked = holder.cb_week.isChecked();
        weekday.get(position).setChecked(checked);

    }
    /**
     * Toggles the row's extra period panel: GONE becomes VISIBLE, and any other state, INVISIBLE
     * included, becomes GONE.
     */
    class myonimgclick implements View.OnClickListener
    {
        ViewHolder holder;

        public myonimgclick(ViewHolder holder) {
            this.holder=holder;
        }

        @Override
        public void onClick(View v) {
            if(holder.down_time_period_layout.getVisibility()==View.GONE){
                holder.down_time_period_layout.setVisibility(View.VISIBLE);

            }else{
                holder.down_time_period_layout.setVisibility(View.GONE);
            }

        }
    }
    /**
     * Opens a PeriodTimePicker whose confirm button only dismisses the dialog, writing nothing
     * back to any view.
     */
    class myonclick implements View.OnClickListener
    {
        Context context;
        public myonclick(Context context,ArrayList<String> list) {
            super();
            this.context=context;
            this.list=list;
        }
        ArrayList<String> list;
        @Override
        public void onClick(View v) {
            Utils.log(1,"tag2", "onClick");
            pk=new PeriodTimePicker(context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pk.getmDateDialog().dismiss();
                }
            });
            pk.show();
        }

    }
    class mylayoutonclick implements View.OnClickListener
    {
        Context context;
        TextView minute1,minute2,hour1,hour2;


        /**
         * Parameter order is start hour, end hour, start minute, end minute; getView passes
         * tv_starthour, tv_tohour, tv_startperiod and tv_toperiod in that order.
         */
        public mylayoutonclick(Context context,TextView hour1,TextView hour2,TextView minute1,TextView minute2) {
            super();
            this.context=context;
            this.hour1=hour1;
            this.hour2=hour2;
            this.minute1=minute1;
            this.minute2=minute2;
        }
        @Override
        public void onClick(View v) {
            pk=new PeriodTimePicker(context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pk.getmDateDialog().dismiss();
                    // An hour ending in "24" forces its minute to "00", so a pick of 24:30 is
                    // written as 24:00; the check runs on the picker's strings before anything
                    // reaches the views.
                    if(pk.hour1.endsWith("24")&&!pk.minute1.equals("00"))
                        pk.minute1="00";
                    if(pk.hour2.endsWith("24")&&!pk.minute2.equals("00"))
                        pk.minute2="00";
                    // Only the end-minute view has a text watcher, so these first three writes
                    // store nothing by themselves.
                    hour1.setText(pk.hour1);
                    hour2.setText(pk.hour2);
                    minute1.setText(pk.minute1);
                    minute2.setText(pk.minute2);
                    Utils.log(1,"picker", pk.getPeriod());
                }

            });
            // The dialog is shown first and then loaded with the row's current four values, in the
            // same start hour, end hour, start minute, end minute order.
            pk.show();
            pk.setPeriod(hour1.getText().toString(), hour2.getText().toString(), minute1.getText().toString(), minute2.getText().toString());
        }

    }

    /**
     * Any tick or untick stores the whole row through timeSet, so the period fields must already
     * hold integer text when the checkbox changes.
     */
    class myCheckboxChangen implements CompoundButton.OnCheckedChangeListener {
        ViewHolder holder;
        int position;

        public myCheckboxChangen(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            timeSet(holder, position);
        }
    }

    /**
     * Per-row view references, looked up once when the row is inflated and kept as the row's tag.
     */
    class ViewHolder{
        CheckBox cb_week;
        ImageView img_drop_down;
        TextView tv_starthour1, tv_startperiod1, tv_tohour1, tv_toperiod1;
        TextView tv_starthour2, tv_startperiod2, tv_tohour2, tv_toperiod2;
        TextView tv_starthour3, tv_startperiod3, tv_tohour3, tv_toperiod3;
        LinearLayout down_time_period_layout;
        Button btn_save;
        LinearLayout linearlayout1, linearlayout2, linearlayout3;
    }

    /**
     * Returns the adapter's own list rather than a copy, so later edits in the rows show up in it.
     */
    public ArrayList<WeekDay> getWeekday() {
        return weekday;
    }

    /**
     * Replaces the list that timeSet writes to; the new list needs an entry at every row position.
     */
    public void setWeekday(ArrayList<WeekDay> weekday) {
        this.weekday = weekday;
    }
}

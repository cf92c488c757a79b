/*
 * Shows a month calendar and a 24-hour strip for one camera and marks which days and hours hold
 * recordings. onCreate builds the grid, takes the device from MainActivity.list at the "position"
 * extra, registers m_handler with it and lets CmdThread request the history for today. fresh sends
 * later requests when a day or month changes. Each reply reaches m_handler, which paints day cells
 * through drawAlertDay, paints hour cells through drawAlertHour and keeps the hour flags in
 * chsday. HourClickListener checks chsday to decide whether tapping an hour opens
 * PlayRecordActivity.
 */
package com.lansaTro.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.NetCore;

import java.util.Calendar;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class PlaybackActivity extends Activity implements View.OnClickListener{
	private DisplayMetrics outMetrics;
	private int screenWidth;
	private ImageView preBtn, nextBtn, preHourBtn, nextHourBtn;
	private TextView dateText;
	private LinearLayout dateLayout;
	private DayClickListener dayClickListener;
	private HourClickListener hourClickListener;
	private LinearLayout hourLayout;
	private HorizontalScrollView scroll;
	/**
	 * The 42 day cells of a six-row, seven-column grid in row order, so index = row * 7 + column;
	 * drawDayWidget fills it.
	 */
	private TextView[] dayText;
	/**
	 * Day number per cell for the shown month, null for cells outside it; drawDayNumber rebuilds
	 * it.
	 */
	private String[] dayName;
	/**
	 * Previous-month and next-month numbers for the cells at the grid edges, null elsewhere.
	 */
	private String[] outDayName;
	private int year;
	/**
	 * Zero-based like Calendar.MONTH, so 0 is January; it is shown and sent as month + 1.
	 */
	private int month;
	/**
	 * Selected day of the month; init replaces the default 1 with today's date, and the value is
	 * kept when the month changes.
	 */
	private int date = 1;
	private Calendar cal;
	private TextView[] hourText;
	/**
	 * Meaning of one reply character: '0' is ALERT_TYPE_NULL, '1' is NORMAL and '2' is EVENT.
	 */
	public static final int ALERT_TYPE_NULL = 0;
	public static final int ALERT_TYPE_NORMAL = 1;
	public static final int ALERT_TYPE_EVENT = 2;
	private DeviceInfo ipcInfo;
	private String TAG = "PlaybackActivity";
	private int position;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback_activity_layout);
        init();
        position = getIntent().getIntExtra("position", 0);
        ipcInfo =MainActivity.list.get(position);
        // Registered before CmdThread sends, so the first reply is delivered to this handler.
        ipcInfo.setHandlerActivity(m_handler);
        new CmdThread(this).start();
    }

    private void init() {
    	outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics); 
        screenWidth = outMetrics.widthPixels;
        dateText = (TextView) findViewById(R.id.date_text);
        preBtn = (ImageView) findViewById(R.id.pre_btn);
        nextBtn = (ImageView) findViewById(R.id.next_btn);
        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        preHourBtn = (ImageView) findViewById(R.id.pre_hour_btn);
        nextHourBtn = (ImageView) findViewById(R.id.next_hour_btn);
        preHourBtn.setOnClickListener(this);
        nextHourBtn.setOnClickListener(this);
        dayClickListener = new DayClickListener();
        hourClickListener = new HourClickListener();
        dateLayout = (LinearLayout) findViewById(R.id.date_layout);
        hourLayout = (LinearLayout) findViewById(R.id.hour_layout);
        scroll = (HorizontalScrollView) findViewById(R.id.hour_scroll);
        // 6 weeks x 7 days is enough for any month starting on any weekday.
        dayText = new TextView[42];
        dayName = new String[42];
        outDayName = new String[42];
        hourText = new TextView[24];
        // The header row is added first so it sits above the six rows that drawDayWidget appends
        // to the same layout. drawDayWidget must run before drawDayNumber, which writes into
        // dayText.
        drawDayName();
        drawDayWidget();
        cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        date = cal.get(Calendar.DATE);
        dateText.setText(year + "-" + (month + 1));
        drawDayNumber(year, month);
        drawHour();
    }
    
    private void drawDayName() {
    	String[] dayName = getResources().getStringArray(R.array.day_name);
    	LinearLayout dayNameLayout = new LinearLayout(this);
    	LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	dayNameLayout.setLayoutParams(layoutParams);
    	dayNameLayout.setOrientation(LinearLayout.HORIZONTAL);
    	// Weight 1 on each label splits the row equally, so the labels line up with the seven day
    	// columns.
    	for (int i = 0; i < dayName.length; i++) {
    		TextView dayNameTxt = new TextView(this);
    		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		params.weight = 1;
    		dayNameTxt.setLayoutParams(params);
    		dayNameTxt.setTextColor(getResources().getColor(R.color.day_name));
    		dayNameTxt.setText(dayName[i]);
    		dayNameTxt.setGravity(Gravity.CENTER);
    		dayNameLayout.addView(dayNameTxt);
    	}
		dateLayout.addView(dayNameLayout);
    }
    
    private void drawDayWidget() {
    	int n = 0;
		for (int i = 0; i < 6; i++) {
			LinearLayout line = new LinearLayout(this);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			line.setLayoutParams(layoutParams);
			line.setOrientation(LinearLayout.HORIZONTAL);
			for (int j = 0; j < 7; j++) {
				TextView dayTxt = new TextView(this);
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				dayTxt.setLayoutParams(params);
				dayTxt.setBackgroundResource(R.drawable.in_day);
				dayTxt.setGravity(Gravity.CENTER);
				line.addView(dayTxt);
				dayText[n++] = dayTxt;
			}
			dateLayout.addView(line);
		}
    }
    
    private void drawDayNumber(int year, int month) {
    	Calendar cal = Calendar.getInstance();
    	cal.set(year, month, 1);
    	// Column of the 1st with Sunday as 0: a month starting on Wednesday gives DAY_OF_WEEK 4,
    	// so week is 3.
    	int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
    	int day = cal.getActualMaximum(Calendar.DATE);
    	Calendar preMonth = Calendar.getInstance();
    	// For January, month - 1 is -1, and a lenient Calendar rolls that into December of the
    	// year before.
    	preMonth.set(year, month - 1, 1);
    	int preDay = preMonth.getActualMaximum(Calendar.DATE);
    	// Clears both arrays so no number from the previously shown month remains.
    	for (int i = 0; i < dayName.length; i++) {
    		dayName[i] = null;
    		outDayName[i] = null;
    	}
    	// With week 3 and a 31-day month, cells 3..33 get "1".."31".
    	for (int i = week, n = 1; i< week+day; i++) {
    		dayName[i] = String.valueOf(n++);
    	}
    	// Fills cells 0..week-1 with the last days of the previous month. With week 3 and a 30-day
    	// previous month, cells 0..2 get "28", "29", "30". When week is 0 the loop does not run.
    	for (int i = preDay - week + 1, j = 0; i <= preDay ; i++) {
    		outDayName[j++] = String.valueOf(i);
    	}
    	// The cells after the last day count up from 1, so in the example cells 34..41 get
    	// "1".."8".
    	for (int i = week + day, j = 1; i < 42; i++) {
    		outDayName[i] = String.valueOf(j++);
    	}
    	for (int i = 0; i < dayText.length; i++) {
    		String dn = dayName[i];
    		if (dn != null) {
    			// Pads a one-digit day to two digits ("7" becomes "07"). DayClickListener parses
    			// this text back with Integer.parseInt.
    			if (dn.length() == 1) {
    				dn = "0" + dn;
    			}
    			dayText[i].setText(dn);
    			dayText[i].setBackgroundResource(R.drawable.in_day);
    			dayText[i].setTextColor(getResources().getColor(R.color.in_day_name));
    			dayText[i].setOnClickListener(dayClickListener);
    		} else {
    			dayText[i].setText("");
    			// Cells outside the month get no listener, so tapping a neighbouring month's date
    			// does nothing.
    			dayText[i].setOnClickListener(null);
    		}
    	}
    	// This second pass gives the cells blanked in the first pass their number and out-of-month
    	// styling. In-month cells stay untouched because the two arrays never hold a value at the
    	// same index.
    	for (int i = 0; i < dayText.length; i++) {
    		String dn = outDayName[i];
    		if (dn != null) {
    			if (dn.length() == 1) {
    				dn = "0" + dn;
    			}
    			dayText[i].setText(dn);
    			dayText[i].setBackgroundResource(R.drawable.out_day);
    			dayText[i].setTextColor(getResources().getColor(R.color.out_day_name));
    		}
    	}
    }
    
    private void drawHour() {
    	for (int i = 0; i < 24; i++) {
			TextView hourTxt = new TextView(this);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 10, 0);
			hourTxt.setLayoutParams(params);
			hourTxt.setBackgroundResource(R.drawable.hour);
			hourTxt.setTextColor(getResources().getColor(R.color.in_day_name));
			hourTxt.setGravity(Gravity.CENTER);
			hourTxt.setOnClickListener(hourClickListener);
			// Hour text is always two digits, "00" to "23", and HourClickListener parses it back
			// to the hour index.
			if (i < 10) {
				hourTxt.setText("0" + i);
			} else {
				hourTxt.setText(i + "");
			}
			hourLayout.addView(hourTxt);
			hourText[i] = hourTxt;
		}
    }
    
    class DayClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Marks the tapped cell at once; the reply to fresh then repaints every day cell
			// through drawAlertDay.
			v.setBackgroundResource(R.drawable.alert_day_select);
			TextView tv = (TextView) v;
			date = Integer.parseInt((String) tv.getText());
			fresh(date);
		}
    	
    }
    
    class HourClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			TextView hourTxt = (TextView) v;
			int hour = Integer.parseInt(hourTxt.getText()+"");
			// Does nothing before a reply has set chsday, when the hour lies past the end of the
			// reply, or when its flag is '0'. Any other character opens playback.
			if (chsday == null || hour >= chsday.length || chsday[hour] == '0') {
			} else {
				Intent intent = new Intent(PlaybackActivity.this, PlayRecordActivity.class);
				// hour is passed as the cell text, such as "07"; year, month and day are passed as
				// strings, with the month one-based.
				intent.putExtra("hour", hourTxt.getText());
				intent.putExtra("year", Integer.toString(year));
				intent.putExtra("month", Integer.toString(month+1));
				intent.putExtra("day", Integer.toString(date));
				intent.putExtra("position", position);
				startActivity(intent);
			}
		}
    	
    }
    
	@Override
	public void onClick(View v) {
		try{
		switch (v.getId()) {
		case R.id.pre_btn:
			// Wraps from January to December of the previous year; next_btn wraps the other way.
			if (month == 0) {
				year--;
				month = 11;
			} else {
				month --;
			}
			dateText.setText(year + "-" + (month + 1));
			drawDayNumber(year, month);
			// The grid was redrawn without marks, so the history request for the new month with
			// the kept day lets the reply repaint it.
			fresh(date);
			break;

		case R.id.next_btn:
			if (month == 11) {
				year++;
				month = 0;
			} else {
				month ++;
			}
			dateText.setText(year + "-" + (month + 1));
			drawDayNumber(year, month);
			fresh(date);
			break;

		case R.id.pre_hour_btn:
			// Scrolls the hour strip by half the screen width in either direction.
			scroll.smoothScrollBy(-screenWidth / 2, 0);
			break;

		case R.id.next_hour_btn:
			scroll.smoothScrollBy(screenWidth / 2, 0);
			break;
		
		}
		} catch (Exception ex){}
	}


	/**
	 * Flag characters from the last reply: chsmonth is indexed by day - 1 and chsday by hour.
	 * resultday and resultmonth hold the same text as strings.
	 */
	char [] chsday;
	char [] chsmonth;
	String resultday;
	String resultmonth;
	/**
	 * Runs on the main thread, so it may touch views directly. Worker threads only send requests,
	 * and the replies arrive here.
	 */
	Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Commond.GET_REC_HISTORY:
				String reply = (String)msg.obj;
				Utils.log(1, "TAG", reply);
				// The reply is parsed into a map holding a "month" flag string and a "day" flag
				// string.
				HashMap<String, String> resultmap = Commond.GET_REC_HISTORY_CMD_RESULT(reply, reply.length());
				String result = resultmap.get("month");
				char [] chs = result.toCharArray();
				resultmonth = result;
				chsmonth = chs;
				// Character i describes day i + 1 of the shown month. Any character other than
				// '0', '1' or '2' leaves its cell unchanged.
				for (int i = 0; i < result.length(); i++) {
					if ('1' == chs[i]) {
						drawAlertDay(i, ALERT_TYPE_NORMAL);
					} else if ('2' == chs[i]) {
						drawAlertDay(i, ALERT_TYPE_EVENT);
					} else if ('0' == chs[i]) {
						drawAlertDay(i, ALERT_TYPE_NULL);
					}
				}
				result = resultmap.get("day");
				chs = result.toCharArray();
				resultday = result;
				chsday = chs;
				// Character i describes hour i of the selected day; drawAlertHour drops any index
				// past 23.
				for (int i = 0; i < result.length(); i++) {
					if ('1' == chs[i]) {
						drawAlertHour(i, ALERT_TYPE_NORMAL);
					} else if ('2' == chs[i]) {
						drawAlertHour(i, ALERT_TYPE_EVENT);
					} else if ('0' == chs[i]) {
						drawAlertHour(i, ALERT_TYPE_NULL);
					}
				}
				break;
			case Commond.NET_DISCONNECT:
				Toast.makeText(PlaybackActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Sends the 856 request on the calling thread for the shown year and month and the given day.
	 * A negative status means the send failed, and the device is then given setCmd(Commond.DISCONNECT).
	 */
	private void fresh(int date) {
		final int index=ipcInfo.getIndex();
		String strRecHis = Commond.GET_REC_HISTORY_CMD_BODY(Integer.toString(year),Integer.toString(month+1),Integer.toString(date));
		int status = NetCore.NMSendCmd(index, Commond.GET_REC_HISTORY,strRecHis, strRecHis.length());
		if(status<0)
		{
			ipcInfo.setCmd(Commond.DISCONNECT);	
		}
	}

	private void drawAlertDay(int alertDay, int alertType) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, 1);
		// Recomputes the column of the 1st so that day index alertDay lands on cell week +
		// alertDay; with week 3, alertDay 0 (day 1) goes to cell 3.
		int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
		int day = week + alertDay;
		if (day < 0 || day >= dayText.length) {
			return;
		}
		if (alertType == ALERT_TYPE_NORMAL) {
			dayText[day].setBackgroundResource(R.drawable.alert_normal_day);
		} else if (alertType == ALERT_TYPE_EVENT) {
			dayText[day].setBackgroundResource(R.drawable.alert_event_day);
		} else if (alertType == ALERT_TYPE_NULL) {
			dayText[day].setBackgroundResource(R.drawable.alert_null_day);
		}
		// The selected day, at cell date + week - 1, gets the selected variant of its flag, so the
		// highlight survives each repaint.
		if (day == (date + week - 1)) {
			switch (alertType) {
			case ALERT_TYPE_NULL:
				dayText[date + week - 1].setBackgroundResource(R.drawable.alert_null_day_select);
				break;
			case ALERT_TYPE_NORMAL:
				dayText[date + week - 1].setBackgroundResource(R.drawable.alert_normal_day_select);
				break;
			case ALERT_TYPE_EVENT:
				dayText[date + week - 1].setBackgroundResource(R.drawable.alert_event_day_select);
				break;
			}
			
		}
	}

	private void drawAlertHour(int alertHour, int alertType) {
		if (alertHour < 0 || alertHour >= hourText.length) {
			return;
		}
		if (alertType == ALERT_TYPE_NORMAL) {
			hourText[alertHour].setBackgroundResource(R.drawable.alert_normal_hour);
		} else if (alertType == ALERT_TYPE_EVENT) {
			hourText[alertHour].setBackgroundResource(R.drawable.alert_event_hour);
		} else if (alertType == ALERT_TYPE_NULL) {
			hourText[alertHour].setBackgroundResource(R.drawable.alert_null_hour);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers again each time the screen comes back to the front, so device replies return
		// to this handler.
		ipcInfo.setHandlerActivity(m_handler);
		// The screen stays open only while the device is logged in as admin or guest.
		if((ipcInfo.getStatus()!=Commond.LOGIN_STATUS_ADMIN)&&(ipcInfo.getStatus()!=Commond.LOGIN_STATUS_GUEST))
		{
			finish();
		}
		else
		{	
			Utils.startHeartThread();
			Utils.log(1, TAG, "onResume()");
		}
	}
	/**
	 * Sends the first history request off the main thread, using the year, month and date that
	 * init set to today.
	 */
	class CmdThread extends Thread {
		
		public CmdThread(PlaybackActivity playbackActivity) {
		}

		@Override
		public void run() {
			final int index = ipcInfo.getIndex();
			String strRecHis = Commond.GET_REC_HISTORY_CMD_BODY(Integer.toString(year),Integer.toString(month+1),Integer.toString(date));
			int status=NetCore.NMSendCmd(index, Commond.GET_REC_HISTORY, strRecHis, strRecHis.length());
			if(status<0)
			{
				ipcInfo.setCmd(Commond.DISCONNECT);	
			}
		}
	}
}

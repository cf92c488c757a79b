/*
 * Shows a screen for setting a connected device's clock and time zone, sending the choice over the
 * network and closing once the device replies. onCreate builds a digit-clock view and the form,
 * then looks up the device by the intent's position and registers handler so device messages
 * arrive here. The quick button sends the phone's current local time. The set button sends the
 * picker's date and the spinner's time zone. Either way, onClick writes the shared time and
 * timezone fields first, then starts a setThread that reads them and sends the command off the
 * main thread.
 */
package com.lansaTro.camera.activity;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.AbCalendar;
import com.lansaTro.camera.view.AbNumberClock;
import com.lansaTro.camera.view.DateAndTimePicker;
import com.seldeto.api.NetCore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeSetActivity extends FragmentActivity implements View.OnClickListener{
	
	private SimpleDateFormat mFormatter = new SimpleDateFormat("MM-dd-yyyy HH:mm "); //时间提示格式
	Button time_set_quick_btn;
	Button time_set_btn;
	Spinner spinner;
	EditText date_editText;
	DateAndTimePicker dateAndTimePicker;
	/**
	 * Time string sent to the device as year.month.day.hour.minute.second, dot separated. onClick
	 * overwrites it before each send and setThread reads it.
	 */
	String time = "2016.01.01.00.00.00";
	/**
	 * Time-zone value sent with time; each button press replaces it before the send thread starts.
	 */
	String timezone = "Asia/FHong_Kong";
	DeviceInfo device;
	/**
	 * Index into MainActivity.list taken from the launching intent; index below is the device's
	 * own index passed to every NetCore call.
	 */
	int position;
	int index;
	String[] timezone_text;
	String[] timezone_item;
	/**
	 * Created as a field while the activity is constructed on the main thread, so the toasts and
	 * finish() run on the UI thread even though the device posts from elsewhere.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case Commond.NET_DISCONNECT: {
					Toast.makeText(TimeSetActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
					TimeSetActivity.this.finish();
					break;
				}
				// Any message other than NET_DISCONNECT shows the success toast and closes the
				// screen, so the device's reply to the set command ends this activity.
				default: {
					Toast.makeText(TimeSetActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
					TimeSetActivity.this.finish();
					break;
				}
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_set);


		// The views are built before the device lookup because neither addTime nor init reads
		// device or index.
		addTime();
		init();
		// Defaults to 0 when the intent carries no position; MainActivity.list must hold an entry
		// at that index or get() throws.
		position = this.getIntent().getIntExtra("position", 0);
		device = MainActivity.list.get(position);
		// Routes this device's messages to handler; onResume repeats it on every return to the
		// screen.
		device.setHandlerActivity(handler);
		index = device.getIndex();
	}
	
	void init(){
		time_set_quick_btn = (Button) this.findViewById(R.id.time_set_quick_btn);
		time_set_quick_btn.setOnClickListener(this);
		
		time_set_btn = (Button) this.findViewById(R.id.time_set_btn);
		time_set_btn.setOnClickListener(this);
		
		date_editText = (EditText) this.findViewById(R.id.date_editText);
		date_editText.setText("01-01-2016"+" "+"00:00");
		date_editText.setOnClickListener(this);
		
		spinner = (Spinner) this.findViewById(R.id.spinner);
		timezone_text = this.getResources().getStringArray(R.array.timezone_text);
		timezone_item = this.getResources().getStringArray(R.array.timezone_item);
		MySpinnerAdapter adapter = new MySpinnerAdapter(this,timezone_text);
		spinner.setAdapter(adapter);
		// The picker's confirm listener closes its dialog and copies its formatted text into the
		// edit box. The set button reads the picker's fields directly, not this text.
		dateAndTimePicker = new DateAndTimePicker(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dateAndTimePicker.getmDateDialog().dismiss();
				date_editText.setText(dateAndTimePicker.getString());
			}
		});
	}
	
	void addTaili(){
		//表盘的背景图
		Drawable caleBg = getResources().getDrawable(R.drawable.desk_calendar);
		//中间的点
	  	Drawable caleDot = null;
	  	//年文字的位置
	    Point posYear = new Point(60,90); 
	    //年的图片数组
	    List<Drawable> dYearArray = new ArrayList<Drawable>();
	    dYearArray.add(getResources().getDrawable(R.drawable.year0));
	    dYearArray.add(getResources().getDrawable(R.drawable.year1));
	    dYearArray.add(getResources().getDrawable(R.drawable.year2));
	    dYearArray.add(getResources().getDrawable(R.drawable.year3));
	    dYearArray.add(getResources().getDrawable(R.drawable.year4));
	    dYearArray.add(getResources().getDrawable(R.drawable.year5));
	    dYearArray.add(getResources().getDrawable(R.drawable.year6));
	    dYearArray.add(getResources().getDrawable(R.drawable.year7));
	    dYearArray.add(getResources().getDrawable(R.drawable.year8));
	    dYearArray.add(getResources().getDrawable(R.drawable.year9));
	    //月的位置
	    Point posMonth = new Point(400,90);
	    //月文字的图片数组
	    List<Drawable> dMonthArray = new ArrayList<Drawable>();
	    dMonthArray.add(getResources().getDrawable(R.drawable.month1));
	    dMonthArray.add(getResources().getDrawable(R.drawable.month2));
	    dMonthArray.add(getResources().getDrawable(R.drawable.month3));
	    dMonthArray.add(getResources().getDrawable(R.drawable.month4));
	    dMonthArray.add(getResources().getDrawable(R.drawable.month5));
	    dMonthArray.add(getResources().getDrawable(R.drawable.month6));
	    dMonthArray.add(getResources().getDrawable(R.drawable.month7));
	    dMonthArray.add(getResources().getDrawable(R.drawable.month8));
	    dMonthArray.add(getResources().getDrawable(R.drawable.month9));
	    dMonthArray.add(getResources().getDrawable(R.drawable.month10));
	    dMonthArray.add(getResources().getDrawable(R.drawable.month11));
	    dMonthArray.add(getResources().getDrawable(R.drawable.month12));
	    
	    //日的位置
	    Point posDate = new Point(120,220);
	    //日文字的图片数组
	    List<Drawable> dDateArray = new ArrayList<Drawable>();
	    dDateArray.add(getResources().getDrawable(R.drawable.date0));
	    dDateArray.add(getResources().getDrawable(R.drawable.date1));
	    dDateArray.add(getResources().getDrawable(R.drawable.date2));
	    dDateArray.add(getResources().getDrawable(R.drawable.date3));
	    dDateArray.add(getResources().getDrawable(R.drawable.date4));
	    dDateArray.add(getResources().getDrawable(R.drawable.date5));
	    dDateArray.add(getResources().getDrawable(R.drawable.date6));
	    dDateArray.add(getResources().getDrawable(R.drawable.date7));
	    dDateArray.add(getResources().getDrawable(R.drawable.date8));
	    dDateArray.add(getResources().getDrawable(R.drawable.date9));
	  //周的位置
	    Point posWeek = new Point(322,235);
	    //周的图片数组
	    List<Drawable> dWeekArray = new ArrayList<Drawable>();
	    
	    AbCalendar view = new AbCalendar(TimeSetActivity.this, caleBg, caleDot, posYear, dYearArray, posMonth, dMonthArray, posDate, dDateArray,posWeek, dWeekArray);
	    LinearLayout contentLayout = (LinearLayout)findViewById(R.id.tailicontentLayout);
	    contentLayout.addView(view);
	}
	
	/**
	 * Builds the digit clock and appends it to timecontentLayout; the am/pm image list is passed
	 * empty.
	 */
	void addTime(){
		
			
		//表盘的背景图
		Drawable timeBg = getResources().getDrawable(R.drawable.timer_bg);
		  //中间的点
		Drawable timeColon = getResources().getDrawable(R.drawable.timer_colon);
		  
		List<Drawable> dTimeArray = new ArrayList<Drawable>();
		List<Drawable> dApmArray = new ArrayList<Drawable>();
		// Order matters: the drawable at list index i is meant to draw digit i, so time0 through
		// time9 must stay in this sequence.
		dTimeArray.add(getResources().getDrawable(R.drawable.time0));
		dTimeArray.add(getResources().getDrawable(R.drawable.time1));
		dTimeArray.add(getResources().getDrawable(R.drawable.time2));
		dTimeArray.add(getResources().getDrawable(R.drawable.time3));
		dTimeArray.add(getResources().getDrawable(R.drawable.time4));
		dTimeArray.add(getResources().getDrawable(R.drawable.time5));
		dTimeArray.add(getResources().getDrawable(R.drawable.time6));
		dTimeArray.add(getResources().getDrawable(R.drawable.time7));
		dTimeArray.add(getResources().getDrawable(R.drawable.time8));
		dTimeArray.add(getResources().getDrawable(R.drawable.time9));

		 AbNumberClock view = new AbNumberClock(TimeSetActivity.this, timeBg,timeColon,dTimeArray,dApmArray);
		    LinearLayout contentLayout = (LinearLayout)findViewById(R.id.timecontentLayout);
		    contentLayout.addView(view);
			

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.time_set_quick_btn :{
		    // Uses the phone's current local time in the default time zone.
		    Calendar c = Calendar.getInstance();
		    String year = c.get(Calendar.YEAR) + "";
			String month = "";
		    // Calendar.MONTH counts from 0, hence the +1 before padding. For example MONTH 8 gives
		    // 9, which is not above 9, so month becomes "09"; MONTH 10 gives "11" unpadded.
		    if ((c.get(Calendar.MONTH) + 1) > 9) {
		    	month = (c.get(Calendar.MONTH) + 1) + "";
			}else {
				month = "0" + (c.get(Calendar.MONTH) + 1);
			}
		    String date = "";
		    String hours = "";
		    String min = "";
		    String sec = "";
		    // Day, hour and minute get the same two-digit padding, so day 3 becomes "03" and
		    // minute 45 stays "45".
		    if (c.get(Calendar.DATE) > 9) {
		    	date = (c.get(Calendar.DATE)) + "";
			}else {
				date = "0" + (c.get(Calendar.DATE));
			}
		    if (c.get(Calendar.HOUR_OF_DAY) > 9) {
		    	hours = (c.get(Calendar.HOUR_OF_DAY)) + "";
			}else {
				hours = "0" + (c.get(Calendar.HOUR_OF_DAY));
			}
		    if (c.get(Calendar.MINUTE) > 9) {
		    	min = (c.get(Calendar.MINUTE)) + "";
			}else {
				min = "0" + (c.get(Calendar.MINUTE));
			}
		    if (c.get(Calendar.SECOND) > 9) {
		    	sec = (c.get(Calendar.SECOND)) + "";
			}else {
				sec = "0" + (c.get(Calendar.SECOND));
			}
		    // The seconds slot of the sent string is always "00", whatever the phone's clock
		    // shows.
		    time = year + "." + month + "." + date + "." + hours + "." + min + "." + "00";
		    // This fixed token goes out in place of a spinner entry whenever the quick button is
		    // used.
		    timezone = "current/set";
			// The network call runs on a new thread; the outcome comes back only through handler.
			new setThread(TimeSetActivity.this).start();
		} break;
		case R.id.date_editText :{
			dateAndTimePicker.show();
		} break;
		case R.id.time_set_btn :{
		    // The picker's strings are joined as they are; no padding is applied here, unlike the
		    // quick path.
		    String year = dateAndTimePicker.years;
		    String month = dateAndTimePicker.month;
		    String date = dateAndTimePicker.day;
		    String hours = dateAndTimePicker.hour;
		    String min = dateAndTimePicker.min;
		    time = year + "." + month + "." + date + "." + hours + "." + min + "." + "00";
		    // getItemId returns the position itself, so this is the selected row. timezone_item
		    // must be at least as long as timezone_text, entry for entry, or the lookup throws.
		    int position = (int) spinner.getSelectedItemId();
		    timezone = timezone_item[position];
			new setThread(TimeSetActivity.this).start();
		} break ;
	}
				
	}

	/**
	 * One thread is started per button press. It reads time, timezone and index from the outer
	 * activity at send time rather than copying them.
	 */
	class setThread extends Thread{
		private TimeSetActivity timesetActivity;
		public setThread (TimeSetActivity timesetActivity){
			this.timesetActivity = timesetActivity;
		}
		@Override
		public void run(){
			Utils.log(1, "Tag", "into TimeSetActivity.setThread.run");
			// The body string is built twice from the same fields, once as the payload and once
			// for its length. Any change to time or timezone between the two calls would make them
			// differ.
			int ret = NetCore.NMSendCmd(index, Commond.SET_DEV_TIME_CMD, Commond.SET_DEV_TIME_CMD_BODY(time,timezone),Commond.SET_DEV_TIME_CMD_BODY(time,timezone).length());
			// A negative return tears down the connection for this index. No message is posted
			// from here, so any reaction comes through the device's own handler messages.
			if( ret < 0 ){
				NetCore.NMDisConnect(index);
				Utils.log(1, "Tag", "send set md cmd fail");
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		device.setHandlerActivity(handler);
		// The screen stays open only while the device is logged in as admin or guest. In that case
		// the heartbeat thread is started; any other status closes the screen.
		if ((device.getStatus() == Commond.LOGIN_STATUS_ADMIN) || (device.getStatus() == Commond.LOGIN_STATUS_GUEST)) {
			Utils.startHeartThread();
		}else {
			this.finish();
		}
	}

	/**
	 * Spinner adapter over the visible time-zone labels; its row positions line up with
	 * timezone_item entries.
	 */
	class MySpinnerAdapter extends BaseAdapter{
		String[] list;
		Context context;
		public MySpinnerAdapter(Context context,String [] list){
			this.list = list;
			this.context = context;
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
			// The id equals the position, which the set button relies on to index timezone_item.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is made on every call and convertView is never reused.
			TextView tv = new TextView(context);
			tv.setText(list[position]);
			return tv;
		}
		
	}
}

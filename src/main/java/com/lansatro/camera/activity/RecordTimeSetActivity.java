/*
 * Shows and edits a weekly schedule of up to three periods per day for a device taken from
 * MainActivity.list, for recording plans or alert times depending on the "activity" extra.
 * onCreate gives the handler to the device and starts getThread, which sends a query. The reply
 * reaches the handler, which hands the parsed list to getTime to fill the rows and the adapter's
 * WeekDay objects. On confirm, setTime copies each day's command string into time0–time6 and
 * setThread sends them. The handler closes the screen on a set acknowledgment or a disconnect, and
 * schedule values are quarter-hour slot numbers from 0 to 95.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.adapter.WeekAdapter;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.WeekDay;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.FilterPopupWindowTools;
import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.NetCore;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecordTimeSetActivity extends Activity implements View.OnClickListener {
	ListView week_list;
	Button ensureBtn, cancelBtn;
	String[] dayNames;
	WeekAdapter weekAdapter;
	private FilterPopupWindowTools tools;
	ArrayList<WeekDay> getweekdayList;
	ArrayList<WeekDay> setweekdayList;
	/**
	 * Carry each day's command string, in adapter order, from setTime on the UI thread to
	 * setThread.
	 */
	String time0, time1, time2, time3, time4, time5, time6;
	private DeviceInfo device;
	/**
	 * Index into MainActivity.list; index below is the device's own value, passed to every NetCore
	 * call.
	 */
	private int position;
	private int index;
	/**
	 * onCreate overwrites this default with the "activity" extra, and both threads compare it with
	 * fromCameraSet and fromAlertSet to choose their commands.
	 */
	String activity = "CameraSetActivity";
	String fromCameraSet = "CameraSetActivity";
	String fromAlertSet = "AlertSetActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.record_time_set_activity_layout);
		dayNames = getResources().getStringArray(R.array.day_text);
		init();
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		activity = intent.getStringExtra("activity");
		device = MainActivity.list.get(position);
		// The handler is given to the device before getThread starts, so it is in place ahead of
		// any reply to the query.
		device.setHandlerActivity(handler);
		index = device.getIndex();
		new Thread(new getThread(this)).start();

	}

	protected void init() {
		week_list = (ListView) this.findViewById(R.id.week_list);
		weekAdapter = new WeekAdapter(this, dayNames, tools);
		week_list.setAdapter(weekAdapter);
		ensureBtn = (Button) this.findViewById(R.id.ensureBtn);
		cancelBtn = (Button) this.findViewById(R.id.cancelBtn);
		ensureBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ensureBtn:
			setTime();
			break;
		case R.id.cancelBtn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The adapter's WeekDay list must hold at least seven entries or get throws. Thread.start
	 * makes these field writes visible to setThread.
	 */
	private void setTime() {
		time0 = weekAdapter.getWeekday().get(0).getCmd();
		time1 = weekAdapter.getWeekday().get(1).getCmd();
		time2 = weekAdapter.getWeekday().get(2).getCmd();
		time3 = weekAdapter.getWeekday().get(3).getCmd();
		time4 = weekAdapter.getWeekday().get(4).getCmd();
		time5 = weekAdapter.getWeekday().get(5).getCmd();
		time6 = weekAdapter.getWeekday().get(6).getCmd();
		new setThread(this).start();
	}

	/**
	 * Entry 0 of the list is a quoted mode flag. With "0", the entries are used as they stand.
	 * With "1", the list's entry 1 fills rows 1–5 and entry 2 fills rows 0 and 6. With "2", every
	 * row gets the whole day "0~95,". The loop reads dayEntries up to getCount(), so it needs
	 * getCount()+1 entries; any other flag leaves it empty and the first get throws.
	 */
	private void getTime(ArrayList<String> list) {
		ArrayList<String> dayEntries = new ArrayList<String>();
		if (list.get(0).equals("\"0\"")) {
			dayEntries = list;
		} else if (list.get(0).equals("\"1\"")) {
			dayEntries.add("");
			dayEntries.add(list.get(2));
			dayEntries.add(list.get(1));
			dayEntries.add(list.get(1));
			dayEntries.add(list.get(1));
			dayEntries.add(list.get(1));
			dayEntries.add(list.get(1));
			dayEntries.add(list.get(2));
		} else if (list.get(0).equals("\"2\"")) {
			dayEntries.add("");
			dayEntries.add("0~95,");
			dayEntries.add("0~95,");
			dayEntries.add("0~95,");
			dayEntries.add("0~95,");
			dayEntries.add("0~95,");
			dayEntries.add("0~95,");
			dayEntries.add("0~95,");
		}
		getweekdayList = new ArrayList<WeekDay>();
		String[] starts = new String[100];
		String[] ends = new String[100];
		// Row i of the list maps to entry i of dayEntries, because entry 0 holds the mode flag.
		for (int i = 1; i < weekAdapter.getCount() + 1; i++) {
			String string = dayEntries.get(i);
			int count = 0;
			String[] ranges = new String[100];
			// 利用正则表达式也可以截取时间段中的数字
			Pattern p1 = Pattern.compile("([0-9]{1,2}~[0-9]{1,2})|[0-9]{1,2}");
			Matcher m1 = p1.matcher(string);
			while (m1.find()) {
				ranges[count++] = m1.group();
			}

			for (int j = 0; j < count; j++) {
				if (ranges[j].contains("~")) {
					int boundCount = 0;
					Pattern p2 = Pattern.compile("[0-9]{1,2}");

					Matcher m2 = p2.matcher(ranges[j]);
					String[] bounds = new String[3];
					while (m2.find()) {
						bounds[boundCount++] = m2.group();
					}
					// Only a well-formed pair fills the slot. Because starts and ends are not
					// cleared, a malformed range keeps whatever the previous row left in that
					// slot.
					if (boundCount == 2) {
						starts[j] = bounds[0];
						ends[j] = bounds[1];
					}
				} else {
					// A lone slot is a period one slot long, so start and end hold the same
					// number; the parseInt round trip drops a leading zero from the end.
					starts[j] = ranges[j];
					ends[j] = Integer.parseInt(ranges[j]) + "";
				}
			}
			// The TextViews are looked up on the view that getView returns for row i - 1, and the
			// same times are stored in wk for that row.
			View item = weekAdapter.getView(i - 1, null, week_list);
			TextView tv_starthour1, tv_starthour2, tv_starthour3;
			TextView tv_tohour1, tv_tohour2, tv_tohour3;
			TextView tv_starperiod1, tv_starperiod2, tv_starperiod3;
			TextView tv_toperiod1, tv_toperiod2, tv_toperiod3;
			tv_starthour1 = (TextView) item.findViewById(R.id.tv_starthour1);
			tv_starthour2 = (TextView) item.findViewById(R.id.tv_starthour2);
			tv_starthour3 = (TextView) item.findViewById(R.id.tv_starthour3);
			tv_tohour1 = (TextView) item.findViewById(R.id.tv_tohour1);
			tv_tohour2 = (TextView) item.findViewById(R.id.tv_tohour2);
			tv_tohour3 = (TextView) item.findViewById(R.id.tv_tohour3);
			tv_starperiod1 = (TextView) item.findViewById(R.id.tv_startperiod1);
			tv_starperiod2 = (TextView) item.findViewById(R.id.tv_startperiod2);
			tv_starperiod3 = (TextView) item.findViewById(R.id.tv_startperiod3);
			tv_toperiod1 = (TextView) item.findViewById(R.id.tv_toperiod1);
			tv_toperiod2 = (TextView) item.findViewById(R.id.tv_toperiod2);
			tv_toperiod3 = (TextView) item.findViewById(R.id.tv_toperiod3);
			CheckBox cb_week = (CheckBox) item.findViewById(R.id.cb_week);
			WeekDay wk = new WeekDay(i - 1);
			int starthour1, starthour2, starthour3;
				int tohour1, tohour2, tohour3;
				int starperiod1, starperiod2, starperiod3;
				int toperiod1, toperiod2, toperiod3;
			// Only the first three parsed periods are shown; any further ones are parsed and then
			// ignored. Slot s becomes hour s/4 and minute (s%4)*15. The end uses the slot after
			// ends[j], so it marks when the period stops: "8~11" gives 02:00 to 03:00, and "0~95"
			// gives 00:00 to 24:00.
			if (count > 0) {
				int start = Integer.parseInt(starts[0]);
				int to = Integer.parseInt(ends[0]) + 1;

				starthour1 = start / 4;
				starperiod1 = (start % 4) * 15;
				tohour1 = to / 4;
				toperiod1 = (to % 4) * 15;
				// The row counts as enabled only when at least one period was parsed; a day with
				// no numbers keeps wk unchecked.
				cb_week.setChecked(true);
				// Single digits get a leading zero, so hour 2 shows as "02".
				if (starthour1 < 10) {
					tv_starthour1.setText("0" + starthour1);
				} else {
					tv_starthour1.setText(starthour1 + "");
				}
				if (starperiod1 < 10) {
					tv_starperiod1.setText("0" + starperiod1);
				} else {
					tv_starperiod1.setText(starperiod1 + "");
				}
				if (tohour1 < 10) {
					tv_tohour1.setText("0" + tohour1);
				} else {
					tv_tohour1.setText(tohour1 + "");
				}
				if (toperiod1 < 10) {
					tv_toperiod1.setText("0" + toperiod1);
				} else {
					tv_toperiod1.setText(toperiod1 + "");
				}
				wk.setPeriod1(starthour1, starperiod1, tohour1, toperiod1);
				wk.setChecked(true);
			}
			// Uses the same slot arithmetic as the first period, but leaves the checkbox alone
			// because the first period has already set it.
			if (count > 1) {
				int start = Integer.parseInt(starts[1]);
				int to = Integer.parseInt(ends[1]) + 1;
				starthour2 = start / 4;
				starperiod2 = (start % 4) * 15;
				tohour2 = to / 4;
				toperiod2 = (to % 4) * 15;
				if (starthour2 < 10) {
					tv_starthour2.setText("0" + starthour2);
				} else {
					tv_starthour2.setText(starthour2 + "");
				}
				if (starperiod2 < 10) {
					tv_starperiod2.setText("0" + starperiod2);
				} else {
					tv_starperiod2.setText(starperiod2 + "");
				}
				if (tohour2 < 10) {
					tv_tohour2.setText("0" + tohour2);
				} else {
					tv_tohour2.setText(tohour2 + "");
				}
				if (toperiod2 < 10) {
					tv_toperiod2.setText("0" + toperiod2);
				} else {
					tv_toperiod2.setText(toperiod2 + "");
				}
				wk.setPeriod2(starthour2, starperiod2, tohour2, toperiod2);
			}
			if (count > 2) {
				int start = Integer.parseInt(starts[2]);
				int to = Integer.parseInt(ends[2]) + 1;
				starthour3 = start / 4;
				starperiod3 = (start % 4) * 15;
				tohour3 = to / 4;
				toperiod3 = (to % 4) * 15;
				if (starthour3 < 10) {
					tv_starthour3.setText("0" + starthour3);
				} else {
					tv_starthour3.setText(starthour3 + "");
				}
				if (starperiod3 < 10) {
					tv_starperiod3.setText("0" + starperiod3);
				} else {
					tv_starperiod3.setText(starperiod3 + "");
				}
				if (tohour3 < 10) {
					tv_tohour3.setText("0" + tohour3);
				} else {
					tv_tohour3.setText(tohour3 + "");
				}
				if (toperiod3 < 10) {
					tv_toperiod3.setText("0" + toperiod3);
				} else {
					tv_toperiod3.setText(toperiod3 + "");
				}
				wk.setPeriod3(starthour3, starperiod3, tohour3, toperiod3);
			}

			// Rows are handled in order, so adding at i - 1 keeps the list position equal to the
			// WeekDay index and the row.
			getweekdayList.add(i - 1, wk);

		}
		// Replaces the adapter's WeekDay list; setTime later reads the command strings back from
		// it.
		weekAdapter.setWeekday(getweekdayList);
		Toast.makeText(RecordTimeSetActivity.this, R.string.record_get_success,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Created on the main thread, so the view and Toast work in getTime and the cases below run
	 * there. msg.what selects the reply type and msg.obj carries the reply text.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Utils.log(1, "Tag", "into RecordTimeSetActivity.Handler");
			String result = (String) msg.obj;
			switch (msg.what) {
			case Commond.GET_REC_PLAN_CMD:
				ArrayList<String> list = Commond.GET_REC_PLAN_CMD_RESULT(result,
						result.length());
				getTime(list);
				Utils.log(1, "Tag", "views have been refreshed");
				break;
			case Commond.SET_REC_PLAN_CMD:
				Toast.makeText(RecordTimeSetActivity.this, R.string.record_set_success,
						Toast.LENGTH_SHORT).show();
				Utils.log(1, "Tag", "record set success");
				finish();
				break;
			case Commond.NET_DISCONNECT:
				Toast.makeText(RecordTimeSetActivity.this, R.string.network_disconnect,
						Toast.LENGTH_LONG).show();
				finish();
				break;
			// Command 854 carries both the alert-time query and the alert-time set, and the reply
			// length tells them apart. A reply of 20 characters or fewer is taken as the set
			// acknowledgment and closes the screen; a longer one is parsed as a schedule.
			case 854:
				Utils.log(1, "Tag", "AreaTime set success");
				ArrayList<String> entries = Commond.GET_REC_PLAN_CMD_RESULT(result,
						result.length());
				if (result.length() <= 20) {
					Toast.makeText(RecordTimeSetActivity.this, R.string.record_set_success,
							Toast.LENGTH_SHORT).show();
					Utils.log(1, "Tag", "record set success");
					finish();
					break;
				}
				// With flag "0", the two entries right after the flag are dropped so that entries
				// 1 to 7 line up with the day rows as getTime reads them.
				if (entries.get(0).equals("\"0\"")) {
					entries.remove(1);
					entries.remove(1);
				} else if (entries.get(0).equals("\"1\"")) {

				} else if (entries.get(0).equals("\"2\"")) {

				}
				getTime(entries);
				Utils.log(1, "Tag", "views have been refreshed");
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Gives the handler back to the device each time the screen returns to the foreground, and
		// closes the screen unless the device status is admin or guest login.
		device.setHandlerActivity(handler);
		if ((device.getStatus() == Commond.LOGIN_STATUS_ADMIN)
				|| (device.getStatus() == Commond.LOGIN_STATUS_GUEST))
			Utils.startHeartThread();
		else
			RecordTimeSetActivity.this.finish();
	}

	/**
	 * @ClassName: getThread
	 * @Description:获取开启时间设置线程
	 * 
	 */
	class getThread extends Thread {
		private RecordTimeSetActivity recordTimeSetActivity;

		public getThread(RecordTimeSetActivity recordTimeSetActivity) {
			this.recordTimeSetActivity = recordTimeSetActivity;
		}

		@Override
		public void run() {
			// The query follows where the screen was opened from: the recording plan for the
			// camera-settings path, or command 854 with the alert-time body for the alert-settings
			// path. Any other value sends nothing. A negative return counts as a failed send and
			// drops the connection.
			if (activity.equals(fromCameraSet)) {
				int ret = NetCore.NMSendCmd(index, Commond.GET_REC_PLAN_CMD,
						Commond.GET_REC_PLAN_CMD_BODY(),
						Commond.GET_REC_PLAN_CMD_BODY().length());
				if (ret < 0) {
					NetCore.NMDisConnect(index);
					Utils.log(1, "Tag", "send get rec_plan cmd fail");
				}
			} else if (activity.equals(fromAlertSet)) {
				int ret = NetCore.NMSendCmd(index, 854,
						Commond.GET_ALERT_TIME_CMD_BODY(),
						Commond.GET_ALERT_TIME_CMD_BODY().length());
				if (ret < 0) {
					NetCore.NMDisConnect(index);
					Utils.log(1, "Tag", "send get rec_plan cmd fail");
				}
			}

		}
	}

	/**
	 * @ClassName: setThread
	 * @Description:设置开启时间线程
	 * 
	 */
	class setThread extends Thread {
		private RecordTimeSetActivity recordTimeSetActivity;

		public setThread(RecordTimeSetActivity recordTimeSetActivity) {
			this.recordTimeSetActivity = recordTimeSetActivity;
		}

		@Override
		public void run() {
			// The camera path sends two commands in order, the recording parameters and then the
			// plan built from time0–time6. The plan goes out only if the first send returned a
			// non-negative value, and either failure drops the connection.
			if (activity.equals(fromCameraSet)) {
				int ret = NetCore.NMSendCmd(index, Commond.SET_REC_PARA_CMD,
						Commond.SET_REC_PARA_CMD_BODY(),
						Commond.SET_REC_PARA_CMD_BODY().length());
				Utils.log(1, "Tag", "send set rec_open cmd");
				if (ret < 0) {
					NetCore.NMDisConnect(index);
					Utils.log(1, "Tag", "send set rec_open cmd fail");
				} else {
					String s = "840==" + Commond.SET_REC_PARA_CMD_BODY();
					ret = NetCore
							.NMSendCmd(
									index,
									Commond.SET_REC_PLAN_CMD,
									Commond.SET_REC_PLAN_CMD_BODY(time0, time1, time2,
											time3, time4, time5, time6),
									Commond.SET_REC_PLAN_CMD_BODY(time0, time1, time2,
											time3, time4, time5, time6).length());

					Utils.log(1, "Tag", "send set rec_plan cmd");
					if (ret < 0) {
						NetCore.NMDisConnect(index);
						Utils.log(1, "Tag", "send set rec_plan cmd fail");
					}
				}
			} else if (activity.equals(fromAlertSet)) {
				// The alert path sends all seven day strings in one command 854. The handler's 854
				// case takes a short reply to it as the set acknowledgment.
				int ret = NetCore.NMSendCmd(index, 854,
						Commond.SET_ALERT_TIME_CMD_BODY(time0, time1, time2, time3,
								time4, time5, time6), Commond.SET_ALERT_TIME_CMD_BODY(
								time0, time1, time2, time3, time4, time5, time6)
								.length());
				Commond.SET_ALERT_TIME_CMD_BODY(time0, time1, time2, time3, time4,
						time5, time6);
				Utils.log(1, "Tag", "send set ALERT_TIME cmd ");
				if (ret < 0) {
					NetCore.NMDisConnect(index);
					Utils.log(1, "Tag", "send set rec_plan cmd fail");
				}
			}

		}
	}

}

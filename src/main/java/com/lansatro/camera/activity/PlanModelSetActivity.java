/*
 * On creation the screen takes the device at "position" in MainActivity.list and registers its
 * handler on that DeviceInfo. It then asks the camera for the current plan on a worker thread, and
 * the reply checks the matching radio button. On confirm, the all-day mode sends two commands from
 * another worker thread and closes when the SET reply arrives; the other modes hand over to the
 * editor at once.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.WeekDay;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.NetCore;

/**
 * Chooses the record plan mode: 0 per day, 1 weekday/weekend, 2 all day. The current mode is read
 * from the 834 reply. The camera's plan (836) holds one schedule per weekday, so modes 0 and 1 open
 * the week editor (RecordTimeSetActivity) and mode 2 sends 00:00-24:00 for every day.
 */
public class PlanModelSetActivity extends Activity implements View.OnClickListener {
	String TAG = "PlanModelSetActivity";
	RadioGroup modeGroup;
	Button ensureBtn;
	private DeviceInfo device;
	private int position;
	private int index;

	/**
	 * Built on the main thread, so replies are handled there; msg.what is the command code and
	 * msg.obj the reply text.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			switch (msg.what) {
			case Commond.GET_REC_PLAN_CMD:
				// [0] is the quoted mode flag "0", "1" or "2"
				try {
					// A short or malformed reply throws here and is only logged, leaving the group
					// as the layout set it.
					String mode = Commond.GET_REC_PLAN_CMD_RESULT(result, result.length()).get(0);
					if (mode.equals("\"0\""))
						modeGroup.check(R.id.plan_mode_day);
					else if (mode.equals("\"1\""))
						modeGroup.check(R.id.plan_mode_week);
					else if (mode.equals("\"2\""))
						modeGroup.check(R.id.plan_mode_all);
				} catch (Exception e) {
					Utils.log(4, TAG, "rec_plan reply error: " + result);
				}
				break;
			case Commond.SET_REC_PLAN_CMD:
				Toast.makeText(PlanModelSetActivity.this, R.string.record_set_success, Toast.LENGTH_SHORT).show();
				// Only the all-day path below sends the SET command, so this closes the screen
				// once that plan was accepted.
				finish();
				break;
			case Commond.NET_DISCONNECT:
				Toast.makeText(PlanModelSetActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_model_set_layout);
		modeGroup = (RadioGroup) findViewById(R.id.plan_mode_group);
		ensureBtn = (Button) findViewById(R.id.plan_mode_ok_btn);
		ensureBtn.setOnClickListener(this);
		position = getIntent().getIntExtra("position", 0);
		device = MainActivity.list.get(position);
		// Registered before the request below is sent, so its reply has a handler to reach.
		device.setHandlerActivity(handler);
		index = device.getIndex();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sent off the main thread. A negative return counts as failure, and the
				// connection for this index is dropped.
				int ret = NetCore.NMSendCmd(index, Commond.GET_REC_PLAN_CMD, Commond.GET_REC_PLAN_CMD_BODY(),
						Commond.GET_REC_PLAN_CMD_BODY().length());
				if (ret < 0) {
					NetCore.NMDisConnect(index);
					Utils.log(1, TAG, "send get rec_plan cmd fail");
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering again on each resume points replies back at this screen whenever it returns
		// to the front.
		device.setHandlerActivity(handler);
		if ((device.getStatus() == Commond.LOGIN_STATUS_ADMIN) || (device.getStatus() == Commond.LOGIN_STATUS_GUEST))
			Utils.startHeartThread();
		else
			finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.plan_mode_ok_btn)
			return;
		if (modeGroup.getCheckedRadioButtonId() == R.id.plan_mode_all) {
			// Disabled so that a second tap cannot send the plan twice; nothing here enables it
			// again.
			ensureBtn.setEnabled(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// as RecordTimeSetActivity: 840 first, then the plan, every day 0~96
					String[] dayCmds = new String[7];
					for (int i = 0; i < 7; i++) {
						WeekDay wk = new WeekDay(i);
						wk.setPeriod1(0, 0, 24, 0);
						wk.setChecked(true);
						dayCmds[i] = wk.getCmd();
					}
					int ret = NetCore.NMSendCmd(index, Commond.SET_REC_PARA_CMD, Commond.SET_REC_PARA_CMD_BODY(),
							Commond.SET_REC_PARA_CMD_BODY().length());
					// The plan is sent only if the 840 command went out, so ret holds the result
					// of whichever send ran last.
					if (ret >= 0) {
						String body = Commond.SET_REC_PLAN_CMD_BODY(dayCmds[0], dayCmds[1], dayCmds[2], dayCmds[3], dayCmds[4], dayCmds[5], dayCmds[6]);
						ret = NetCore.NMSendCmd(index, Commond.SET_REC_PLAN_CMD, body, body.length());
					}
					if (ret < 0) {
						NetCore.NMDisConnect(index);
						Utils.log(1, TAG, "send set rec_plan cmd fail");
					}
				}
			}).start();
		} else {
			// Modes 0 and 1 both open the editor with the same position and send nothing from
			// here; this screen then closes, so Back skips it.
			Intent intent = new Intent(this, RecordTimeSetActivity.class);
			intent.putExtra("position", position);
			intent.putExtra("activity", "CameraSetActivity");
			startActivity(intent);
			finish();
		}
	}
}

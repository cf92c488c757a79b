/*
 * Shows the SD card state of one camera and lets the user format the card. onCreate picks the
 * device from MainActivity.list, registers handler with it and sends the SD info query from a
 * background thread. The device's replies come back through handler: the info reply fills the
 * views and enables the format button, and the format reply closes the screen. Formatting needs a
 * yes in the confirmation dialog and a debounce check on lastClickTime before the format command
 * is sent. onResume registers handler again and closes the screen unless the device is logged in
 * as admin or guest.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.MyAlertDialog;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.NetCore;

import java.util.ArrayList;
import java.util.Calendar;

public class StorageSetActivity extends Activity implements OnClickListener {
	/**
	 * Entry of MainActivity.list chosen by the position extra; its index is the handle passed to
	 * every NetCore call on this screen.
	 */
	private DeviceInfo device;
	private int position;
	private int index;
	LinearLayout sdcard_layout;
	TextView storage_capacity_text;
	TextView storage_rest_capacity_text;
	TextView sdcard_status_text;
	Button format_sdcart_btn;
	MyAlertDialog al;
	/**
	 * Time in milliseconds of the last accepted format confirmation; starting at 0 lets the first
	 * confirmation through.
	 */
	private long lastClickTime = 0;
	private long currentTime = 30001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storage_set_activity_layout);
		init();
		position = this.getIntent().getIntExtra("position", 0);
		// A missing position extra falls back to 0; a position outside MainActivity.list throws
		// here.
		device = MainActivity.list.get(position);
		// The replies are handled in handler, so it is registered before the query thread starts.
		device.setHandlerActivity(handler);
		index = device.getIndex();
		// getThread is used only as a Runnable here, so its run executes on the new thread.
		Thread get = new Thread(new getThread(this));
		get.start();
	}

	private void init() {
		sdcard_layout = (LinearLayout) findViewById(R.id.sdcard_layout);
		storage_capacity_text = (TextView) findViewById(R.id.storage_capacity_text);
		storage_rest_capacity_text = (TextView) findViewById(R.id.storage_rest_capacity_text);
		sdcard_status_text = (TextView) findViewById(R.id.sdcard_status_text);
		format_sdcart_btn = (Button) findViewById(R.id.format_sdcart_btn);
		format_sdcart_btn.setOnClickListener(this);
		// Stays unclickable until the SD info reply arrives in handler, so a format can't be
		// requested before the card state has been shown.
		format_sdcart_btn.setClickable(false);
	}

	class getThread extends Thread {
		private StorageSetActivity storageSetActivity;

		public getThread(StorageSetActivity storageSetActivity) {
			this.storageSetActivity = storageSetActivity;
		}

		public void run() {
			int ret = NetCore.NMSendCmd(index, Commond.GET_SD_INFO_CMD, Commond.GET_SD_INFO_CMD_BODY(),
					Commond.GET_SD_INFO_CMD_BODY().length());
			// A negative return means the send failed, and the connection to the device is then
			// dropped.
			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, "Tag", "send get sdinfo cmd fail");
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Utils.log(1, "Tag", "into StorageSetActivity.Handler");
			String result = (String) msg.obj;
			switch (msg.what) {
			case Commond.NET_DISCONNECT:
				Toast.makeText(StorageSetActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
				finish();
				break;
			case Commond.GET_SD_INFO_CMD:
				format_sdcart_btn.setClickable(true);
				format_sdcart_btn.setText(R.string.format_sdcard_text);
				// Field 0 of the parsed reply is the card status, field 1 the free space and field
				// 2 the total space; a reply with fewer than three fields throws.
				ArrayList<String> list = Commond.GET_CMD_RESULT(result, result.length());
				String sdstatus = list.get(0) + "";
				String sdfreespace = list.get(1) + "";
				String sdtotalspace = list.get(2) + "";
				// "out" hides the capacity block, and "Readonly" hides the format button and
				// leaves the capacities unset. Any other status fills in both capacities, but only
				// "Ready" and "mount" change the status text.
				if (sdstatus.equals("out")) {
					sdcard_status_text.setText(R.string.sdcard_out_text);
					sdcard_layout.setVisibility(View.GONE);
				} else if (sdstatus.equals("Readonly")) {
					sdcard_status_text.setText(R.string.sdcard_readonly_text);
					format_sdcart_btn.setVisibility(View.GONE);
				} else {
					if (sdstatus.equals("Ready")) {
						sdcard_status_text.setText(R.string.sdcard_ready_text);
					}
					if (sdstatus.equals("mount")) {
						sdcard_status_text.setText(R.string.sdcard_mount_text);
					}
					// Dividing three times by 1024 gives the value as a float with a GB suffix.
					// For example, a reported 8589934592 is shown as 8.0GB, and a non-numeric
					// value throws NumberFormatException.
					storage_capacity_text.setText((Float.parseFloat(sdtotalspace) / 1024 / 1024 / 1024) + "GB");
					storage_rest_capacity_text.setText((Float.parseFloat(sdfreespace) / 1024 / 1024 / 1024) + "GB");
				}
				Utils.log(1, "Tag", "views have been refreshed");
				break;
			case Commond.SET_SD_FORMAT_CMD:
				Toast.makeText(StorageSetActivity.this, R.string.success_format_sdcard_text, Toast.LENGTH_SHORT).show();
				Utils.log(1, "Tag", "sdcard format success");
				// The screen closes as soon as the device confirms the format.
				finish();
				break;
			default:
				break;
			}

		}
	};

	class setThread extends Thread {
		private StorageSetActivity storageSetActivity;

		public setThread(StorageSetActivity storageSetActivity) {
			this.storageSetActivity = storageSetActivity;
		}

		public void run() {
			// Uses the same send-and-disconnect-on-failure pattern as getThread, but with the
			// format command.
			int ret = NetCore.NMSendCmd(index, Commond.SET_SD_FORMAT_CMD, Commond.SET_SD_FORMAT_CMD_BODY(),
					Commond.SET_SD_FORMAT_CMD_BODY().length());
			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, "Tag", "send set sdformat cmd fail");
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.format_sdcart_btn:
			al = new MyAlertDialog(StorageSetActivity.this, getResources().getString(R.string.ensure_format_sdcard_text), getResources().getString(R.string.yes), getResources().getString(R.string.no));
			al.setYesClickListener(new myOncick(this));
			al.show();
			break;
		}
	}

	class myOncick implements OnClickListener {
		StorageSetActivity storageSetActivity;

		public myOncick(StorageSetActivity storageSetActivity) {
			this.storageSetActivity = storageSetActivity;
		}

		@Override
		public void onClick(View v) {
			currentTime = Calendar.getInstance().getTimeInMillis();
			// A confirmation within Utils.MAX_CLICK_DELAY_TIME of the last accepted one only shows
			// a warning toast, and no second format command is sent.
			if ((currentTime - lastClickTime) > Utils.MAX_CLICK_DELAY_TIME) {
				lastClickTime = currentTime;
				Thread set = new Thread(new setThread(storageSetActivity));
				set.start();
				format_sdcart_btn.setText(R.string.format_sdcard_busy);
			} else {
				Toast.makeText(StorageSetActivity.this, R.string.repeatalert, Toast.LENGTH_SHORT).show();
			}
			// The dialog closes whether or not the command was sent.
			al.getDialog().dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate as well, so on first start the handler is set twice; when the user
		// returns to this screen, this call alone registers it again.
		device.setHandlerActivity(handler);
		// Only an admin or guest login keeps the screen open, and the heartbeat is started again
		// on every resume.
		if (device.getStatus() == Commond.LOGIN_STATUS_ADMIN || device.getStatus() == Commond.LOGIN_STATUS_GUEST) {
			Utils.startHeartThread();
		} else {
			finish();
		}
	}
}

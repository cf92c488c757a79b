/*
 * Shows and changes a camera's video mode and picture flip. onCreate takes the device at the
 * intent's "position" in MainActivity.list, hands it this screen's handler and starts getThread,
 * which sends the mode and flip queries through NetCore. The handler turns GET_VIDEOMODE_CMD and
 * GET_VIDEOFLIP_CMD messages into the checked radio button and the switch state. The ensure button
 * starts setThread, which reads those same widgets and sends mode, second mode body and flip in a
 * chain. The SET_VIDEOFLIP_CMD message shows a success toast and closes the screen; NET_DISCONNECT
 * closes it too.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.SwitchButton;
import com.seldeto.api.NetCore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频设置
 */
public class MediaSetActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private SeekBar volumeSeek;
	private TextView volumeSeekText;
	RadioGroup mode_group;
	RadioButton mode_rh, mode_bz, mode_xy;
	SwitchButton inversion_picture_switch;

	Button btn_cancel;
	Button btn_ensure;

	private int position;

	private DeviceInfo device;
	/**
	 * index is the device's connection index, read once in onCreate and passed to every NMSendCmd
	 * call in both threads.
	 */
	int index, index2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_set_activity_layout);
		init();
		position = getIntent().getIntExtra("position", 0);
		// With no "position" extra this falls back to the first device in MainActivity.list.
		device = MainActivity.list.get(position);

		// The handler is given to the device before getThread starts, so it is in place when the
		// queries go out.
		device.setHandlerActivity(handler);
		index = device.getIndex();
		new getThread().start();
	}

	private void init() {
		volumeSeek = (SeekBar) findViewById(R.id.volume_seek);
		volumeSeekText = (TextView) findViewById(R.id.volume_seek_text);
		volumeSeek.setOnSeekBarChangeListener(this);
		mode_group = (RadioGroup) findViewById(R.id.mode_group);
		mode_rh = (RadioButton) findViewById(R.id.mode_rh);
		mode_bz = (RadioButton) findViewById(R.id.mode_bz);
		mode_xy = (RadioButton) findViewById(R.id.mode_xy);
		btn_ensure = (Button) findViewById(R.id.ensureBtn);
		btn_cancel = (Button) findViewById(R.id.cancelBtn);
		btn_ensure.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		inversion_picture_switch = (SwitchButton) findViewById(R.id.inversion_picture_switch);
		// The switch starts off and only changes when a GET_VIDEOFLIP_CMD message reports "on" or
		// "off".
		inversion_picture_switch.setState(false);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The label mirrors the bar's current progress on every change, whether from the user or
		// from code.
		volumeSeekText.setText(seekBar.getProgress() + "");
		Utils.log(1, "111", "onProgressChanged()");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Utils.log(1, "111", "onStartTrackingTouch()");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Utils.log(1, "111", "onStopTrackingTouch()");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			finish();
			break;
		case R.id.ensureBtn:
			// Network sends run off the UI thread; each tap starts a new setThread.
			new setThread(this).start();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The handler is given to the device again each time this screen comes back to the front.
		device.setHandlerActivity(handler);
		// Only an admin or guest login keeps the screen open and starts the heartbeat; any other
		// status closes it at once.
		if (device.getStatus() == Commond.LOGIN_STATUS_ADMIN || device.getStatus() == Commond.LOGIN_STATUS_GUEST) {
			Utils.startHeartThread();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class getThread extends Thread {

		public getThread() {
		}

		@Override
		public void run() {
			// Both queries are sent even if the first fails. A negative return queues a disconnect
			// on the device and logs.
			int n = NetCore.NMSendCmd(index, Commond.GET_VIDEOMODE_CMD,
					Commond.GET_VIDEOMODE_CMD_BODY(),
					Commond.GET_VIDEOMODE_CMD_BODY().length());
			if (n < 0) {
				device.setCmd(Commond.DISCONNECT);

				Utils.log(1, "Tag", "get videoMode fail");

			}
			n = NetCore.NMSendCmd(index, Commond.GET_VIDEOFLIP_CMD,
					Commond.GET_VIDEOFLIP_CMD_BODY(),
					Commond.GET_VIDEOFLIP_CMD_BODY().length());
			if (n < 0) {
				device.setCmd(Commond.DISCONNECT);
				Utils.log(1, "Tag", "get videoFlip fail");

			}

		}

	}

	class setThread extends Thread {
		private MediaSetActivity mediaSetActivity;

		public setThread(MediaSetActivity mediaSetActivity) {
			this.mediaSetActivity = mediaSetActivity;
		}

		@Override
		public void run() {
			// Radio ids map to mode numbers 0, 1 and 2, the same numbering the handler reads back;
			// with nothing checked, 0 is sent.
			int videoMode = 0;
			switch (mode_group.getCheckedRadioButtonId()) {
			case R.id.mode_rh:
				videoMode = 0;
				break;

			case R.id.mode_bz:
				videoMode = 1;
				break;

			case R.id.mode_xy:
				videoMode = 2;
				break;

			default:
				videoMode = 0;
				break;
			}

			// Each later send happens only if the one before returned n >= 0; for example, if this
			// returns -1 the second mode body and the flip are never sent.
			int n = NetCore.NMSendCmd(index, Commond.SET_VIDEOMODE_CMD,
					Commond.SET_VIDEOMODE_CMD_BODY(videoMode),
					Commond.SET_VIDEOMODE_CMD_BODY(videoMode).length());
			if (n < 0) {
				device.setCmd(Commond.DISCONNECT);
				Utils.log(1, "Tag", "NMConnect send "
						+ Commond.SET_VIDEOMODE_CMD_BODY(videoMode) + " fail");
			}else {
				int n2 = NetCore.NMSendCmd(index, Commond.SET_VIDEOMODE_CMD,
						Commond.SET_VIDEOMODE_CMD_BODY2(videoMode),
						Commond.SET_VIDEOMODE_CMD_BODY2(videoMode).length());
				if (n2 < 0) {
					device.setCmd(Commond.DISCONNECT);
					Utils.log(1, "Tag", "NMConnect send SET_VIDEOMODE_CMD_BODY2 fail");
				}
				
				else {
					// The switch state is read from this background thread at send time, so it
					// reflects what the user left it at.
					boolean swich = inversion_picture_switch.getState();

					int n1 = NetCore.NMSendCmd(index,
							Commond.SET_VIDEOFLIP_CMD,
							Commond.SET_VIDEOFLIP_CMD_BODY(swich),
							Commond.SET_VIDEOFLIP_CMD_BODY(swich).length());
					if (n1 < 0) {
						device.setCmd(Commond.DISCONNECT);
						Utils.log(1, "Tag", "NMConnect send "
								+ Commond.SET_VIDEOFLIP_CMD_BODY(swich)
								+ " fail");
					}
				}
				
			}
		}

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Utils.log(1, "Tag", "into MediaSetActivity.Handler");
			// msg.obj is taken as the reply text and handed to the parsers below.
			String string = (String) msg.obj;
			switch (msg.what) {
			case Commond.NET_DISCONNECT:
				Toast.makeText(MediaSetActivity.this,
						R.string.network_disconnect, Toast.LENGTH_LONG).show();
				finish();
				break;

			// The flip reply is the last step of setThread's chain, so it alone shows the success
			// toast and closes the screen.
			case Commond.SET_VIDEOFLIP_CMD:
				Toast.makeText(MediaSetActivity.this,
						R.string.success_modify_toast, Toast.LENGTH_SHORT)
						.show();
				finish();
				break;
			case Commond.GET_VIDEOFLIP_CMD:
				ArrayList<String> flipResult = Commond.GET_CMD_RESULT(string,
						string.length());
				// Only the first parsed value is used; "on" turns the switch on, "off" turns it
				// off, and anything else leaves it as it was.
				String videoFlip = flipResult.get(0);
				Utils.log(1, "Tag", "flip:" + videoFlip); // flip:on
				if (videoFlip.equals("on") || videoFlip.equals("off")) {
					switch (videoFlip.equals("on") ? 0 : 1) {
					case 0:
						inversion_picture_switch.setState(true);
						break;
					case 1:
						inversion_picture_switch.setState(false);
						break;
					}
					Utils.log(1, "Tag", "inversion_picture_switch has changed ");
				}
				break;
			case Commond.GET_VIDEOMODE_CMD:
				HashMap<String, String> modeResult = Commond
						.GET_VIDEOMODE_CMD_RESULT(string, string.length());
				// Appending "" turns a missing key into the text "null", which fails the check
				// below, so the radio group is left unchanged.
				String videoMode = modeResult.get("videomode") + "";
				Utils.log(1, "Tag", "videomode:" + videoMode); // videomode:0
				if (videoMode.equals("0") || videoMode.equals("1")
						|| videoMode.equals("2")) {
					switch (Integer.parseInt(videoMode)) {
					case 0:
						mode_rh.setChecked(true);

						break;
					case 1:
						mode_bz.setChecked(true);

						break;
					case 2:
						mode_xy.setChecked(true);

						break;
					}
					Utils.log(1, "Tag", "mode_group has changed ");
				}
				break;
			default:
				break;
			}
		};
	};

}

/*
 * Lets the user read and change two PTZ settings of one camera: an on/off switch and an interval
 * chosen in a spinner. onCreate binds to the device from MainActivity.list and registers handler.
 * It shows the device picture when that file exists and is not empty, then starts getThread to
 * request the current values. The reply fills the switch and the spinner. ensureBtn starts
 * setThread to send them back, and the device's answer closes the screen with a success toast. A
 * failed send in either thread disconnects the device.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.BitmapUtil;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.SwitchButton;
import com.seldeto.api.NetCore;

import java.io.File;
import java.util.ArrayList;

public class PtzSetActivity extends Activity implements View.OnClickListener {

	Button ensureBtn;
	Button cancelBtn;
	SwitchButton Switch_attentionpoint;
	LinearLayout layout_attentionpoint_now;
	ImageView img_attentionpoint;
	Spinner spinner_adjusttime;
	/**
	 * Holds the switch state as last read by setThread.
	 */
	boolean swich = true;
	private DeviceInfo device;
	private int index;
	private String devicePic;
	private File file;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ptz_set);
		init();
		position = getIntent().getIntExtra("position", 0);
		device = MainActivity.list.get(position);
		device.setHandlerActivity(handler);
		index = device.getIndex();
		devicePic = device.getDevicePic();
		file = new File(Utils.Path_pic + File.separator + devicePic);
		if (file.exists() && file.length() > 0) {
			img_attentionpoint.setImageBitmap(BitmapUtil.decodeBitmap(PtzSetActivity.this,Utils.Path_pic + File.separator + devicePic,225,170));
		}
		new getThread().start();
	}

	void init() {
		Switch_attentionpoint = (SwitchButton) findViewById(R.id.Switch_attentionpoint);
		layout_attentionpoint_now = (LinearLayout) findViewById(R.id.layout_attentionpoint_now);
		img_attentionpoint = (ImageView) findViewById(R.id.img_attentionpoint);
		spinner_adjusttime = (Spinner) findViewById(R.id.spinner_adjusttime);
		ensureBtn = (Button) findViewById(R.id.ensureBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		ensureBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		Switch_attentionpoint.setOnChangeListener(new SwitchButton.OnChangeListener() {

			@Override
			public void onChange(SwitchButton sb, boolean state) {
				if (state) {
					layout_attentionpoint_now.setVisibility(View.VISIBLE);
				} else {
					layout_attentionpoint_now.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ensureBtn:
			new setThread().start();
			break;
		case R.id.cancelBtn:
			finish();
			break;
		}
	}
	

	/**
	 * Receives device replies to both commands on the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Utils.log(1, "Tag", "into PtzSetActivity.Handler");
			String resp = (String) msg.obj;
			switch (msg.what) {
			case Commond.GETPARA_PTZ_CMD:
				// A reply shorter than 20 characters counts as a failure and closes the screen.
				if (resp.length() < 20) {
					Toast.makeText(PtzSetActivity.this, R.string.fail_getmsg, Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
				ArrayList<String> list = Commond.GET_CMD_RESULT(resp, resp.length());// 解析Json
				boolean on;
				// Element 6 of the parsed list is the switch flag, element 4 says whether an
				// interval is set, and element 5 is that interval in seconds.
				if (list.get(6).equals("1")) {
					on = true;
				} else {
					on = false;
				}
				Switch_attentionpoint.setState(on);
				if (on) {
					layout_attentionpoint_now.setVisibility(View.VISIBLE);
				} else {
					layout_attentionpoint_now.setVisibility(View.GONE);
				}
				if (list.get(4).equals("1")) {
					on = true;
				} else {
					on = false;
				}
				if (on) {
					String value = list.get(5);
					int time = Integer.parseInt(value);
					// A value above 604800 falls back to position 0. Any other value missing from
					// the switch below leaves the spinner where it is.
					if (time > 604800) {
						time = 0;
					}
					// Maps seconds to spinner positions: 0 to 0, 3600 to 1, 21600 to 2, 86400 to 3
					// and 604800 to 4.
					switch (time) {
					case 0:
						spinner_adjusttime.setSelection(0);
						break;
					case 3600:
						spinner_adjusttime.setSelection(1);
						break;
					case 21600:
						spinner_adjusttime.setSelection(2);
						break;
					case 86400:
						spinner_adjusttime.setSelection(3);
						break;
					case 604800:
						spinner_adjusttime.setSelection(4);
						break;
					}
				} else {
					spinner_adjusttime.setSelection(0);
				}
				break;
			case Commond.SETPARA_PTZ_CMD:
				// Any SETPARA reply is taken as success.
				Toast.makeText(PtzSetActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};

	class getThread extends Thread {

		@Override
		public void run() {
			int ret = NetCore.NMSendCmd(index, Commond.GETPARA_PTZ_CMD, Commond.GETPARA_PTZ_CMD_BODY(), Commond.GETPARA_PTZ_CMD_BODY().length());
			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, "Tag", "get ptz cmd fail");
			}
		}
	}

	class setThread extends Thread {

		@Override
		public void run() {
			swich = Switch_attentionpoint.getState();
			// The spinner position is sent as time, not a count of seconds.
			int time = spinner_adjusttime.getSelectedItemPosition();
			int ret = NetCore.NMSendCmd(index, Commond.SETPARA_PTZ_CMD, Commond.SETPARA_PTZ_CMD_BODY(time, swich), Commond.SETPARA_PTZ_CMD_BODY(time, swich).length());
			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, "Tag", "send set ptz cmd fail");
			}
		}
	}
	
}

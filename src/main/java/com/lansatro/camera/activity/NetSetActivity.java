/*
 * Lets the user pick a Wi-Fi network for the camera to join. init lists the phone's own scan
 * results through NetAdapter, marking the phone's connected SSID, and scanReceiver refreshes that
 * list when a scan completes. getThread asks the camera for its current Wi-Fi, and the handler
 * shows the returned name. Tapping a network opens a dialog whose OK button stores password and
 * encryption in fields and starts setThread, which sends SET_WIFI_CMD from the fields ssid,
 * pwd_wifi and encrypt_wifi. The SET_WIFI_CMD message shows a toast, displays wifiname and closes
 * the screen.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.adapter.NetAdapter;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.NetCore;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络设置
 */
public class NetSetActivity extends Activity {

	private ListView netList;
	private List<ScanResult> netData;
	private WifiInfo wifiInfo;
	private String connectedSSID;
	private NetAdapter netAdapter;
	private WifiManager wifiMgr;
	TextView device_wifi_text;

	/**
	 * These fields carry the chosen network from the dialog listeners to setThread and to the
	 * handler.
	 */
	String ssid, pwd_wifi, wifiname;
	int encrypt_wifi;
	private DeviceInfo device;
	private int position;

	AlertDialog alertdialog;

	/**
	 * Counts down in openWifi so that enabling Wi-Fi is attempted at most once per activity
	 * instance.
	 */
	int wifialert = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_set_activity_layout);
		position = getIntent().getIntExtra("position", 0);
		// With no "position" extra this falls back to the first device in MainActivity.list.
		device = MainActivity.list.get(position);

		// The handler is given to the device before getThread starts, so it is in place when the
		// Wi-Fi query goes out.
		device.setHandlerActivity(handler);
		init();

		new getThread().start();
	}

	private void init() {
		device_wifi_text = (TextView) findViewById(R.id.device_wifi_text);

		wifiMgr = (WifiManager) NetSetActivity.this
				.getSystemService(Context.WIFI_SERVICE);

		openWifi();
		// The scan runs asynchronously. getScanResults returns whatever results the system already
		// holds; scanReceiver shows this scan's results when it ends.
		registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		wifiMgr.startScan();

		netData = wifiMgr.getScanResults();
		wifiInfo = wifiMgr.getConnectionInfo();
		if (wifiInfo != null) {
			connectedSSID = wifiInfo.getSSID();
			System.out.println("connectedSSID:" + connectedSSID);
		}
		netList = (ListView) findViewById(R.id.net_list);

		netList.setOnItemClickListener(new myOnItemClickListener(
				NetSetActivity.this));

		// With no scan results a toast is shown and netAdapter stays null until scanReceiver
		// builds one.
		if (netData == null) {
			Toast.makeText(
					NetSetActivity.this,
					NetSetActivity.this.getResources().getString(
							R.string.wifi_not_open_toast), Toast.LENGTH_SHORT)
					.show();
		} else {
			netAdapter = new NetAdapter(NetSetActivity.this, netData,
					connectedSSID);
		}
		netList.setAdapter(netAdapter);

	}

	private void openWifi() {
		if (wifialert >= 1) {
			wifialert--;
			if (!wifiMgr.isWifiEnabled()) {
				wifiMgr.setWifiEnabled(true);
			}
		}

	}

	private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each completed scan replaces both the data list and the adapter, keeping the same
			// connected SSID mark.
			netData = wifiMgr.getScanResults();
			if (netData != null) {
				netAdapter = new NetAdapter(NetSetActivity.this, netData, connectedSSID);
				netList.setAdapter(netAdapter);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregistering pairs with the registerReceiver call in init.
		unregisterReceiver(scanReceiver);
		super.onDestroy();
	}

	class getThread extends Thread {

		@Override
		public void run() {

			Utils.log(1, "Tag", "into NetSetActivity.getThread.run");

			int index;
			index = device.getIndex();
			int n = NetCore.NMSendCmd(index, Commond.GET_WIFI_CMD,
					Commond.GET_WIFI_CMD_BODY(),
					Commond.GET_WIFI_CMD_BODY().length());
			if (n < 0) {
				// On a failed send this screen drops the connection directly through NMDisConnect
				// rather than queueing a command on the device.
				NetCore.NMDisConnect(index);
				Utils.log(1, "Tag", "send wifi get fail");
			}
		}
	}

	class setThread extends Thread {
		private NetSetActivity netSetActivity;

		public setThread(NetSetActivity netSetActivity) {
			this.netSetActivity = netSetActivity;
		}

		@Override
		public void run() {

			Utils.log(1, "Tag", "into NetSetActivity.setThread.run");
			int index;
			index = device.getIndex();
			int n = NetCore
					.NMSendCmd(index, Commond.SET_WIFI_CMD,
							Commond.SET_WIFI_CMD_BODY(encrypt_wifi, ssid,
									pwd_wifi),
							Commond.SET_WIFI_CMD_BODY(encrypt_wifi, ssid,
									pwd_wifi).length());
			if (n < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, "Tag", "send wifi set fail");
			}
		}
	}

	class myOnItemClickListener implements AdapterView.OnItemClickListener {
		Context context;

		public myOnItemClickListener(Context context) {
			this.context = context;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The SSID comes from the tapped row of netData as it stands at click time.
			ssid = netData.get(position).SSID;
			LinearLayout layout = (LinearLayout) NetSetActivity.this
					.getLayoutInflater().inflate(R.layout.builder_wifi_layout,
							null);

			Spinner encrypt_spinner = (Spinner) layout
					.findViewById(R.id.builder_encrypt_spinner);
			final EditText et = (EditText) layout
					.findViewById(R.id.builder_psw);
			Button builder_ok = (Button) layout.findViewById(R.id.builder_ok);
			TextView title = (TextView) layout.findViewById(R.id.title);

			builder_ok.setOnClickListener(new myOnClick(et, encrypt_spinner));
			title.setText("WifiName:" + "\n" + ssid);
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context,
					android.R.style.Theme_DeviceDefault_Light_Panel);

			builder.setView(layout);

			// The shown dialog is kept in a field so the OK button's listener can dismiss it.
			alertdialog = builder.show();
		}
	}

	class myOnClick implements View.OnClickListener {
		EditText editText;
		Spinner spinner;

		public myOnClick(EditText editText, Spinner spinner) {
			this.editText = editText;
			this.spinner = spinner;
		}

		@Override
		public void onClick(View v) {

			pwd_wifi = editText.getText().toString();
			String encryption = spinner.getSelectedItem().toString();
			Utils.log(1, "Tag", "pwd_wifi length:" + pwd_wifi.length());
			// "WAP/WAP2" gives 3, "WEP" 2 and "None" 1; any other spinner text leaves encrypt_wifi
			// at its previous value, 0 on first use.
			if (encryption.equals("WAP/WAP2")) {
				encrypt_wifi = 3;
			} else if (encryption.equals("WEP")) {
				encrypt_wifi = 2;
			} else if (encryption.equals("None")) {
				encrypt_wifi = 1;
			}

			// setThread reads ssid, pwd_wifi and encrypt_wifi as set just above; wifiname is set
			// so the success message can show the chosen network.
			new setThread(NetSetActivity.this).start();
			wifiname = ssid;

			alertdialog.dismiss();

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		device.setHandlerActivity(handler);
		// Only an admin or guest login keeps the screen open and starts the heartbeat; any other
		// status closes it.
		if (device.getStatus() == Commond.LOGIN_STATUS_ADMIN || device.getStatus() == Commond.LOGIN_STATUS_GUEST) {
			Utils.startHeartThread();
		} else {
			finish();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Utils.log(1, "Tag", "into NetSetActivity.Handler");
			String string = (String) msg.obj;
			switch (msg.what) {
			case Commond.NET_DISCONNECT:
				Toast.makeText(NetSetActivity.this,
						R.string.network_disconnect, Toast.LENGTH_LONG).show();
				finish();
				break;

			case Commond.SET_WIFI_CMD:
				Toast.makeText(NetSetActivity.this,
						R.string.wifi_config_success, Toast.LENGTH_SHORT)
						.show();

				// wifiname here is the SSID the user confirmed in the dialog.
				device_wifi_text.setText(wifiname + "");
				Utils.log(1, "Tag", "wifi config success");
				finish();
				break;

			case Commond.GET_WIFI_CMD:
				ArrayList<String> list = Commond.GET_CMD_RESULT(string,
						string.length());
				// The first parsed value is the camera's current network; an empty value keeps
				// whatever the label already shows.
				wifiname = list.get(0);
				if (!wifiname.equals("")) {
					device_wifi_text.setText(wifiname + "");
				}

				Utils.log(1, "Tag", "wifi get success");
				break;

			default:
				break;
			}
		};
	};

}

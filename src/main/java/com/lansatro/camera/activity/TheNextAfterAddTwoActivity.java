/*
 * Collects the home Wi-Fi name and password for a new camera and prefills the name with the
 * phone's current network. It then forwards them, with the device id and password, to
 * TheNextAfterAddActivity and closes itself.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lansaTro.camera.R;

public class TheNextAfterAddTwoActivity extends Activity implements View.OnClickListener {
	EditText wifiName_text,wifiPwd_text;
	Button nextstep_btn;
	WifiManager wifiMgr;
	String DeviceId,DevicePwd,ssid;//ssid为当前连接的wifi名称
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_the_next_after_add_two);
		DeviceId=getIntent().getStringExtra("DeviceId");
		DevicePwd=getIntent().getStringExtra("DevicePwd");
		wifiName_text=(EditText) findViewById(R.id.wifiName_text);
		wifiPwd_text=(EditText) findViewById(R.id.wifiPwd_text);
		nextstep_btn=(Button) findViewById(R.id.nextstep_btn);
		nextstep_btn.setOnClickListener(this);
		wifiMgr=(WifiManager) getSystemService(WIFI_SERVICE);
		ssid=wifiMgr.getConnectionInfo().getSSID();
		// getSSID returns the name wrapped in double quotes, so every quote is stripped before it
		// is shown; whatever ends up in the field is sent as typed.
		ssid=ssid.replaceAll("\"", "");
		wifiName_text.setText(ssid);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextstep_btn:
			// The extra keys must match the names TheNextAfterAddActivity reads in onCreate, and
			// finish removes this screen from the back stack.
			Intent intent=new Intent(this, TheNextAfterAddActivity.class);
			intent.putExtra("DeviceId", DeviceId);
			intent.putExtra("DevicePwd", DevicePwd);
			intent.putExtra("WifiName", wifiName_text.getText().toString());
			intent.putExtra("WifiPwd", wifiPwd_text.getText().toString());
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
		
	}
}

/*
 * Reads the device id and password from its start intent. The next button starts the second wizard
 * step with both extras and then closes this one.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lansaTro.camera.R;

/**
 * First step of the AP wizard: a hint that the camera's hotspot was found, and a next button
 * that passes "DeviceId" and "DevicePwd" on to TheNextAfterAddTwoActivity.
 */
public class TheNextAfterAddOneActivity extends Activity implements View.OnClickListener {
	Button nextBtn;
	String DeviceId, DevicePwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.the_next_after_add_one_layout);
		// Absent extras come back as null and are passed on unchanged.
		DeviceId = getIntent().getStringExtra("DeviceId");
		DevicePwd = getIntent().getStringExtra("DevicePwd");
		nextBtn = (Button) findViewById(R.id.add_one_next_btn);
		nextBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_one_next_btn:
			Intent intent = new Intent(this, TheNextAfterAddTwoActivity.class);
			intent.putExtra("DeviceId", DeviceId);
			intent.putExtra("DevicePwd", DevicePwd);
			startActivity(intent);
			// Finishing removes this step from the back stack, so Back from step two does not
			// return here.
			finish();
			break;
		default:
			break;
		}
	}
}

/*
 * Only shows alter_phone_activity_layout; no input is read or handled here.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lansaTro.camera.R;

public class AlterPhoneActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_phone_activity_layout);
	}

}

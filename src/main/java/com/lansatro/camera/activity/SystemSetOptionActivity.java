/*
 * Shows the system options layout and adds no behaviour beyond inflating it.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lansaTro.camera.R;

public class SystemSetOptionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_set_option_activity_layout);
	}

}

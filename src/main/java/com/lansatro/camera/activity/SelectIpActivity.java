/*
 * Shows the stored server address for editing. Confirming a non-blank entry saves it and closes
 * the screen, while a blank entry only shows a toast and keeps the screen open.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lansaTro.camera.R;

/**
 * Asks for the server address and stores it through CameraApplication, then returns RESULT_OK.
 * Back leaves the default result, RESULT_CANCELED, and stores nothing.
 */
public class SelectIpActivity extends Activity implements View.OnClickListener {
	private EditText ipEdit;
	private Button okBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_ip_activity_layout);
		ipEdit = (EditText) findViewById(R.id.select_ip_edit);
		okBtn = (Button) findViewById(R.id.select_ip_ok_btn);
		okBtn.setOnClickListener(this);
		String ip = CameraApplication.instance.getServerIp(this);
		if (ip != null)
			ipEdit.setText(ip);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_ip_ok_btn:
			// Surrounding spaces are trimmed before the check, so an entry of only spaces counts
			// as blank.
			String ip = ipEdit.getText().toString().trim();
			if (ip.length() == 0) {
				Toast.makeText(this, getString(R.string.server_address) + getString(R.string.nothing), Toast.LENGTH_SHORT).show();
				break;
			}
			// Saved before setResult and finish. Mqtt keeps its old link point until updata is
			// called again.
			CameraApplication.instance.setServerIp(this, ip);
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
}

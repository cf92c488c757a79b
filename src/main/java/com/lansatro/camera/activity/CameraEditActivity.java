/*
 * Edits the stored name and password of one camera, chosen by the "position" extra. onCreate fills
 * the two fields from MainActivity.list. onClick checks that the password is non-empty and that
 * Utils.dbhelper still finds the device before it writes both values to the database and the
 * in-memory list.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;

public class CameraEditActivity extends Activity implements View.OnClickListener {
	
	
	EditText camera_name,camera_pwd;
	Button camera_edt_btn;
	int position;
	private DeviceInfo device;
	/**
	 * Values copied at start; devicePass is later compared with the new input to detect a password
	 * change.
	 */
	String deviceId,deviceName,devicePass;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_edit_activity_layout);
		
		camera_name = (EditText)findViewById(R.id.camera_edt);
		camera_pwd = (EditText)findViewById(R.id.camera_pwd);
		camera_edt_btn = (Button)findViewById(R.id.camera_edt_btn);
		
		// The default of -1 makes list.get throw when the extra is missing.
		position = getIntent().getIntExtra("position", -1);
		device = MainActivity.list.get(position);
		deviceId = MainActivity.list.get(position).getDeviceId();
		deviceName = MainActivity.list.get(position).getDeviceName();
		devicePass = MainActivity.list.get(position).getDevicePass();
        camera_name.setText(deviceName);
        camera_pwd.setText(devicePass);
        camera_edt_btn.setOnClickListener(this);
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onClick(View v) {
		// 保存摄像机设备密码
		if (camera_pwd.getText().length() == 0) {
			Toast.makeText(CameraEditActivity.this,
					this.getResources().getString(
							R.string.device_info_input_toast),
					Toast.LENGTH_SHORT).show();
			camera_pwd.requestFocus();
		} else  {
			// If the database no longer has the device, the screen closes and nothing is saved.
			if(!Utils.dbhelper.DeviceIsFind(deviceId)){
				Toast.makeText(CameraEditActivity.this,
						R.string.device_nofind_toast,
						Toast.LENGTH_SHORT).show();
				finish();
			}else{
				// Prefixing with "" turns each Editable into a String. The name in memory is
				// always updated; the password only when it changed.
				Utils.dbhelper.DeviceUpdate(deviceId,""+camera_pwd.getText(),""+camera_name.getText());
				MainActivity.list.get(position).setDeviceName(""+camera_name.getText());
				Toast.makeText(CameraEditActivity.this,
						this.getResources().getString(
								R.string.success_modify_toast),
						Toast.LENGTH_SHORT).show();
				// Only a changed password updates the in-memory entry and queues a disconnect.
				if(!(""+camera_pwd.getText()).equals(devicePass+"")){
					MainActivity.list.get(position).setDevicePass(""+camera_pwd.getText());
					device.setCmd(Commond.DISCONNECT);
				}
				
			finish();
			}
		
			
		}
	}


}

/*
 * Collects a device ID, password and name, checks them, and stores a new device in the database
 * and in the shared MainActivity.list. It then looks for a Wi-Fi network named after the device
 * before moving on to the next setup screen. init opens the database that onDestroy closes, and a
 * scanned ID can replace the default ID through the scanResult launch extra. The scan button hands
 * off to the capture screen and closes this one.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DBHelper;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.zxing.activity.CaptureActivity;

import java.util.List;

public class AddDeviceActivity extends Activity implements OnClickListener {

	private EditText deviceIdEdt;
	private EditText devicePassEdt;
	private EditText deviceNameEdt;

	private Button scanBtn;
	private Button ensureBtn;
	/**
	 * Opened in init and closed in onDestroy, so it can be used for the whole life of the
	 * activity.
	 */
	DBHelper dbHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_activity_layout);
		init();
	}

	private void init() {
		deviceIdEdt = (EditText) findViewById(R.id.deviceId_text); // 默认显示ID的路由提前设在这里
		devicePassEdt = (EditText) findViewById(R.id.devicePass_text);
		deviceNameEdt = (EditText) findViewById(R.id.deviceName_text);
		deviceIdEdt.setText("INEW-000010-NUZZM");
		scanBtn = (Button) findViewById(R.id.scanBtn);
		ensureBtn = (Button) findViewById(R.id.ensureBtn);

		scanBtn.setOnClickListener(this);
		ensureBtn.setOnClickListener(this);
		
		// 当ID不为空时不再重新配置ID和密码
		Intent intent = getIntent();  		
    	// A missing or empty scanResult extra keeps the default ID set just above.
    	String Id = intent.getStringExtra("scanResult"); 
    	if(Id != null && !Id.isEmpty()){
    		deviceIdEdt.setText(Id);
    	} 
    	
    	dbHelper = new DBHelper(this);
		dbHelper.openDatabase();
	}

	/**
	 * Starts at 1 and only counts down, so Wi-Fi is switched on at most once per instance of this
	 * activity.
	 */
	int wifialert = 1;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * 当得到设备ID和密码准备确认时，检测输入是不是符合要求，符合要求的话跳转到下一个页面
		 * */
		case R.id.ensureBtn:
			String deviceID = deviceIdEdt.getText().toString(); // 得到的设备ID
			String devicePass = devicePassEdt.getText().toString(); // 得到的设备密码
			DeviceInfo deviceInfo = null;
			String deviceName = deviceNameEdt.getText().toString(); // 得到的设备名称
			// Checks run in order and stop at the first failure: empty ID, then an ID not matching
			// Utils.DEVICEIDSYNTAX, then an empty password. The name may be left empty, and the
			// failing field gets focus.
			if (deviceID.length() == 0) {
				Toast.makeText(this,
						getResources().getString(R.string.device_id_input_toast),
						Toast.LENGTH_SHORT).show();
				deviceIdEdt.requestFocus();
			} else if (!deviceID.matches(Utils.DEVICEIDSYNTAX)) {
				Toast.makeText(this,
						getResources().getString(R.string.new_deviceID_invalid),
						Toast.LENGTH_SHORT).show();
				deviceIdEdt.requestFocus();
			} else if (devicePass.length() == 0) {
				Toast.makeText(this,
						getResources().getString(R.string.device_password_input_toast),
						Toast.LENGTH_SHORT).show();
				devicePassEdt.requestFocus();
			} else {
				// An ID already in the database only shows a toast and leaves the screen open.
				if (!dbHelper.DeviceIsFind(deviceID)) {					
					dbHelper.DeviceInsert("111", deviceID, devicePass, deviceName);	
					// 生成一个设备对象 并写进列表
					try {
						// The picture file is named after the ID, so an ID X gives X.jpg, and the
						// status starts at -1.
						deviceInfo = new DeviceInfo(deviceID, devicePass,
								deviceID + ".jpg", deviceName, -1,null);					
						MainActivity.list.add(deviceInfo);						
					} catch (Exception e) {						
						e.printStackTrace();
					}
					
			    	WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			        if (wifialert >= 1) {		            	             
		            	wifialert--;		
		            	if(!wifiMgr.isWifiEnabled()) {		                
						    wifiMgr.setWifiEnabled(true);
		            	}
			        }
			        List<ScanResult> netData;
			    	String HotName = null;
					boolean checkResult = false;								
					netData = wifiMgr.getScanResults();									
					// checkResult is overwritten on every pass, so it ends true only when the loop
					// broke on a matching SSID. An empty scan list leaves it false.
					for (int i = 0; i < netData.size(); i++) {	
						HotName = netData.get(i).SSID;		
						checkResult = HotName.equals(Utils.WIFIHEAD + deviceID);			
						if(checkResult == true){
							break;
						}		
					}			
					// With no matching network the activity still finishes below, having saved the
					// device without opening the next step.
					if (checkResult == true) {					
						Intent intent = new Intent(AddDeviceActivity.this, TheNextAfterAddOneActivity.class);
						intent.putExtra("DeviceId",deviceIdEdt.getText().toString());
						intent.putExtra("DevicePwd",devicePassEdt.getText().toString());
						startActivity(intent);
					}			
					finish();		
				} else {
					Toast.makeText(this, R.string.device_has_been_added, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.scanBtn:
			Intent startScan = new Intent(this, CaptureActivity.class);
			startActivity(startScan);
			finish();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbHelper.closeDatabase();
	}

	
}

/*
 * Lets the user set a device's guest password: the two entries must match and meet the password
 * rules, then a worker thread sends a set-user-info command to the device. The device comes from
 * MainActivity.list at the position passed in the intent, and this activity's handler is
 * registered on it so replies reach the UI thread. The handler closes the screen on success or on
 * a network disconnect, and onResume closes it when the device is not logged in as admin or guest.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.NetCore;

/**
 * 来访密码设置活动界面
 */
public class GuestPasswordActivity extends Activity implements android.view.View.OnClickListener {

	//设备ID
	String deviceId; 

	String devicePass;
	//输入密码Edittext
	EditText enter_password_edt;
	//输入密码字符
	String enter_password;
	//确定密码Edittext
	EditText ensure_password_edt;
	//确定密码字符
	String ensure_password;
	//提交按钮
	Button guest_password_btn;
	
	private int position;
	private DeviceInfo device;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guest_password_activity_layout);
		init();
		// With no position extra, index 0 is used, so the first device in MainActivity.list is
		// edited.
		position = getIntent().getIntExtra("position", 0);
		device = MainActivity.list.get(position);
		device.setHandlerActivity(handler);
	}
	
	private void init(){
		
		enter_password_edt = (EditText) findViewById(R.id.enter_password_edt);
		ensure_password_edt = (EditText) findViewById(R.id.ensure_password_edt);
		guest_password_btn = (Button) findViewById(R.id.guest_password_btn);
		guest_password_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		enter_password = new String(enter_password_edt.getText() + "");
		ensure_password = new String(ensure_password_edt.getText() + "");
		
		// Checks run in order: both fields non-empty, then equal, then matching Utils.PWDSYNTAX
		// with at least Utils.PWDMINLENGTH characters; e.g. "abc" and "abd" stop at the mismatch
		// toast.
		if(!enter_password.equals("")&&!ensure_password.equals("")){
			if (!enter_password.equals(ensure_password)) {
				//两次密码应该一样
				Toast.makeText(GuestPasswordActivity.this, R.string.new_password_fail_toast, Toast.LENGTH_SHORT).show();
			}else{
				//严格的密码验证
				if (!enter_password.matches(Utils.PWDSYNTAX)||enter_password.length()<Utils.PWDMINLENGTH) {
					//新密码不符合规范
					Toast.makeText(GuestPasswordActivity.this, R.string.new_password_invalid, Toast.LENGTH_SHORT).show();
				}else{
					//发送设置密码的信息
					new setThread(GuestPasswordActivity.this).start();
				}
				
			}
		}else{
			Toast.makeText(GuestPasswordActivity.this, R.string.device_info_input_toast, Toast.LENGTH_SHORT).show();
		}
	}

	//获得消息后做出的处理
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Utils.log(1, "Tag", "into GuestPasswordActivity.Handler");
			switch (msg.what) {
				// The reply to the set command; the screen closes after the success toast.
				case Commond.SET_USRINFO_CMD:
					Toast.makeText(GuestPasswordActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
					GuestPasswordActivity.this.finish();
					break;
				case Commond.NET_DISCONNECT://network_disconnect
					Toast.makeText(GuestPasswordActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
					GuestPasswordActivity.this.finish();
					break;
				default:
					break;
			}
		}
		
	};
	
	
	class setThread extends Thread{
		private GuestPasswordActivity guestPasswordActivity;
		public setThread(GuestPasswordActivity guestPasswordActivity){
			this.guestPasswordActivity = guestPasswordActivity;
		}
		@Override
		public void run() {
			int index = device.getIndex();
			// The body is built twice with the same arguments, one copy sent and one only
			// measured; the length passed is its char count.
			int ret = NetCore.NMSendCmd(index , Commond.SET_USRINFO_CMD, 
					Commond.SET_USRINFO_CMD_BODY(1, null, enter_password), 
					Commond.SET_USRINFO_CMD_BODY(1, null, enter_password).length());
			// A negative return counts as a send failure, so the connection at this index is
			// dropped.
			if(ret<0){
				NetCore.NMDisConnect(index);
				Utils.log(1, "Tag", "send set usrinfo cmd fail");
			}
			
		}
		
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers the handler each time the screen returns to the front.
		device.setHandlerActivity(handler);
		// The heartbeat thread starts only for a device logged in as admin or guest; otherwise the
		// screen closes at once.
		if(device.getStatus()!=Commond.LOGIN_STATUS_ADMIN&&device.getStatus()!=Commond.LOGIN_STATUS_GUEST){
			this.finish();
		}else
			Utils.startHeartThread();
	}
}

/*
 * Lets the user change the admin password of one camera from the shared MainActivity list. The
 * device is picked by the "position" extra. This screen becomes the device's message handler, so
 * replies to the command arrive here. onResume closes the screen unless the device is logged in as
 * admin or guest. A click checks the inputs locally and, if they pass, setThread sends the change
 * command. The handler stores the new password only after a success reply, then sends the device
 * DISCONNECT.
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

import java.util.ArrayList;

public class ManagerPasswordActivity extends Activity implements View.OnClickListener{

	private DeviceInfo device;
	private int position;
	String deviceId,devicePass,new_password,old_password,password_again;
	EditText old_password_edt,new_password_edt,password_again_edt;
	Button manager_password_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_password_activity_layout);
		
		init();
		
		// A missing extra defaults to position 0, the first device.
		position=getIntent().getIntExtra("position", 0);
		device=MainActivity.list.get(position);
		devicePass=device.getDevicePass();
		
		// Registered again in onResume, since other screens may have taken over the device's
		// handler in between.
		device.setHandlerActivity(handler);
	}

	private void init() {
		old_password_edt=(EditText)findViewById(R.id.old_password_edt);
		new_password_edt=(EditText)findViewById(R.id.new_password_edt);
		password_again_edt=(EditText)findViewById(R.id.password_again_edt);
		
		manager_password_btn=(Button)findViewById(R.id.manager_password_btn);
		manager_password_btn.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		// Concatenating with "" turns the field's text into a String; an empty field gives "".
		old_password=new String(old_password_edt.getText()+"");
		new_password=new String(new_password_edt.getText()+"");
		password_again=new String(password_again_edt.getText()+"");
		
		// Checks run in order: all fields filled, old password equals the stored one, both new
		// entries match, and the new one fits Utils.PWDSYNTAX and is at least Utils.PWDMINLENGTH
		// long. Only the first failing check shows its toast.
		if(old_password.equals("")||new_password.equals("")||password_again.equals(""))
			Toast.makeText(this, R.string.device_info_input_toast, Toast.LENGTH_SHORT).show();
		else if(!old_password.equals(devicePass))
			Toast.makeText(this, R.string.password_fail_toast, Toast.LENGTH_SHORT).show();
		else if(!new_password.equals(password_again))
			Toast.makeText(this, R.string.new_password_fail_toast, Toast.LENGTH_SHORT).show();
		else if(!new_password.matches(Utils.PWDSYNTAX)||new_password.length()<Utils.PWDMINLENGTH)
			Toast.makeText(this, R.string.new_password_invalid, Toast.LENGTH_SHORT).show();
		else
			new setThread(this).start();     //修改密码
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		device.setHandlerActivity(handler);
		// Without an admin or guest login the command cannot be sent, so the screen closes.
		if(device.getStatus()==Commond.LOGIN_STATUS_ADMIN||device.getStatus()==Commond.LOGIN_STATUS_GUEST)
			 Utils.startHeartThread();
		else{
				this.finish();
			}
	}
	
	
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Utils.log(1, "Tag", "into GuestPasswordActivity.Handler");
			String result=(String)msg.obj;
			switch(msg.what){
			case Commond.NET_DISCONNECT:
				Toast.makeText(ManagerPasswordActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
				finish();
				break;
			// Reply to command 712 sent by setThread; a first field of "0" means the password was
			// changed, and only then is the new one stored and the camera logged in again.
			case Commond.SET_USRINFO_CMD:
				// The reply string is split into fields; field 0 holds the result code.
				ArrayList<String> fields=Commond.GET_CMD_RESULT(result, result.length());
				
				
				// On "0", the database row and the in-memory device both get the new password. The
				// name is passed again unchanged.
				if(fields.get(0).equals("0")){
					Utils.dbhelper.DeviceUpdate(device.getDeviceId(),new_password,device.getDeviceName());
					device.setDevicePass(new_password);
					Toast.makeText(ManagerPasswordActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(ManagerPasswordActivity.this, R.string.failure_modify_toast, Toast.LENGTH_SHORT).show();
					break;
				}
				
				// Reached only on success, because the failure branch breaks out first. The device
				// is then sent DISCONNECT, and finish() is called again.
				device.setCmd(Commond.DISCONNECT);
				Toast.makeText(ManagerPasswordActivity.this, R.string.success_restart, Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}	
	};
	
	class setThread extends Thread{
		
		private ManagerPasswordActivity managerPasswordActivity;
		
		public setThread(ManagerPasswordActivity managerPasswordActivity) {
			this.managerPasswordActivity = managerPasswordActivity;
		}

		@Override
		public void run() {
			Utils.log(1, "Tag", "into ManagerPasswordActivity.setThread.run");
			// The new password is stored by the handler once the camera's reply says it changed.
			int index = device.getIndex();
			// Sends the change with 0 as the first argument of the body builder. The body is built
			// twice: once as the payload and once just to get its length.
			int ret = NetCore.NMSendCmd(index, Commond.SET_USRINFO_CMD, Commond.SET_USRINFO_CMD_BODY(0, old_password, new_password), Commond.SET_USRINFO_CMD_BODY( 0, old_password, new_password).length());
			// A negative return means the command was not sent, so the device is disconnected and
			// no reply is expected. On success nothing more happens here; the handler receives the
			// reply.
			if (ret < 0) {
				device.setCmd(Commond.DISCONNECT);
				Utils.log(1, "Tag", "admin set psw fail");
				return;
			}
		}
	
	}
}

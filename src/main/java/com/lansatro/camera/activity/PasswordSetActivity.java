/*
 * Menu screen with two entries that open the manager password screen or the guest password screen,
 * each given this screen's "position" so it works on the same device from MainActivity.list. The
 * device is looked up once in init and used only to check login status on resume.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.view.MenuItemWidget;

/**
 * 密码修改界面
 */
public class PasswordSetActivity extends Activity implements
		MenuItemWidget.OnMenuClickListener {

	private MenuItemWidget passwordMgrBtn;
	private MenuItemWidget gustMgrBtn;
	private DeviceInfo ipcInfo;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_set_activity_layout);
		init();
	}

	private void init() {
		passwordMgrBtn = (MenuItemWidget) findViewById(R.id.passwordMgrBtn);
		gustMgrBtn = (MenuItemWidget) findViewById(R.id.gustMgrBtn);
		passwordMgrBtn.setOnMenuClickListener(this);
		gustMgrBtn.setOnMenuClickListener(this);

		// With no "position" extra this falls back to the first device in MainActivity.list.
		position = getIntent().getIntExtra("position", 0);
		ipcInfo = MainActivity.list.get(position);
	}

	@Override
	public void onMenuClick(View view) {
		switch (view.getId()) {
		case R.id.passwordMgrBtn:
			Intent intent = new Intent(this, ManagerPasswordActivity.class);
			intent.putExtra("position", position);
			startActivity(intent);
			break;

		case R.id.gustMgrBtn:
			Intent intent2 = new Intent(this, GuestPasswordActivity.class);
			intent2.putExtra("position", position);
			startActivity(intent2);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any status other than an admin or guest login closes the screen; unlike the other
		// settings screens, no heartbeat is started here.
		if(ipcInfo.getStatus() != Commond.LOGIN_STATUS_ADMIN && ipcInfo.getStatus() != Commond.LOGIN_STATUS_GUEST){
			finish();
		}
	}

}

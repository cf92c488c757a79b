/*
 * Builds an account screen of four menu rows, three of which show fixed text on their right side,
 * and sends row clicks to separate edit screens. init must run after setContentView so that
 * findViewById can find the rows, and every row reports its clicks back to onMenuClick on this
 * activity.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lansaTro.camera.R;
import com.lansaTro.camera.view.MenuItemWidget;

public class AccountInfoActivity extends Activity implements MenuItemWidget.OnMenuClickListener {

	private MenuItemWidget accountInfo;
	private MenuItemWidget alterPasswordBtn;
	private MenuItemWidget emailInfo;
	private MenuItemWidget phoneInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_info_activity_layout);
		init();
	}

	private void init() {
		accountInfo = (MenuItemWidget) findViewById(R.id.accountInfoBtn);
		accountInfo.setRightText("54321");
		
		emailInfo = (MenuItemWidget) findViewById(R.id.emailInfoBtn);
		emailInfo.setRightText("54321@qq.com");
		
		phoneInfo = (MenuItemWidget) findViewById(R.id.phoneInfoBtn);
		phoneInfo.setRightText("13888888888");
		
		alterPasswordBtn = (MenuItemWidget) findViewById(R.id.alterPasswordBtn);

		accountInfo.setOnMenuClickListener(this);
		emailInfo.setOnMenuClickListener(this);
		phoneInfo.setOnMenuClickListener(this);
		alterPasswordBtn.setOnMenuClickListener(this);
	}

	@Override
	public void onMenuClick(View view) {
		// Rows are told apart by view ID. The email, phone and password rows each open their own
		// activity, while the account row falls through to default and does nothing.
		switch (view.getId()) {
		case R.id.emailInfoBtn:
			Intent intent = new Intent(this, AlterEmailActivity.class);
			startActivity(intent);
			break;
		case R.id.phoneInfoBtn:
			Intent intent1 = new Intent(this, AlterPhoneActivity.class);
			startActivity(intent1);
			break;
		case R.id.alterPasswordBtn:
			Intent intent2 = new Intent(this, AlterPasswordActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}

	}

}

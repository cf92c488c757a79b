/*
 * Shows the encrypt card settings menu and sends each of its three menu-item widgets to its own
 * screen: login password, info record query, or reset. init binds the widgets after the layout is
 * set, and onMenuClick picks the target activity by the clicked view's id.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lansaTro.camera.R;
import com.lansaTro.camera.view.MenuItemWidget;

/**
 * 加密卡设置活动界面
 */
public class EncryptCardSetActivity extends Activity implements MenuItemWidget.OnMenuClickListener{

	//定义的登录密码设置按钮
	private MenuItemWidget passwordSetBtn;
	//定义的信息记录查询按钮
	private MenuItemWidget infoBtn;
	//定义的设备重置按钮
	private MenuItemWidget resetBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.encrypt_card_set_activity_layout);
		// init needs the layout from setContentView in place, or findViewById returns null and the
		// listener calls fail.
		init();
	}
	
	/**
	 * 属性初始化及监听器绑定
	 */
	private void init(){

		passwordSetBtn = (MenuItemWidget) findViewById(R.id.passwordSetBtn);
		infoBtn = (MenuItemWidget) findViewById(R.id.infoBtn);
		resetBtn = (MenuItemWidget) findViewById(R.id.resetBtn);
		
		passwordSetBtn.setOnMenuClickListener(this);
		infoBtn.setOnMenuClickListener(this);
		resetBtn.setOnMenuClickListener(this);
		
	}

	@Override
	public void onMenuClick(View view) {
		
		// Each case starts a new activity on top of this one without finishing it, so back returns
		// to this menu.
		switch (view.getId()) {
			case R.id.passwordSetBtn:
				//修改登录密码的活动界面
				Intent intent = new Intent(EncryptCardSetActivity.this, EncryptCardPasswordActivity.class);
				startActivity(intent);
				break;
				
			case R.id.infoBtn:
				//信息记录查询的活动界面
				Intent intent1 = new Intent(EncryptCardSetActivity.this, EncryptCardInfoActivity.class);
				startActivity(intent1);
				break;
				
			case R.id.resetBtn:
				//操作重置的活动界面
				Intent intent2 = new Intent(EncryptCardSetActivity.this, EncryptCardResetActivity.class);
				startActivity(intent2);
				break;
		
			default:
				break;
		}
	}
}

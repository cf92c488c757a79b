/*
 * Shows the encrypt card pairing menu with two menu-item widgets and routes their clicks through
 * onMenuClick; only the pair button opens another screen, the pair-code input activity.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lansaTro.camera.R;
import com.lansaTro.camera.view.MenuItemWidget;

/**
 * 加密卡配对活动界面
 */
public class EncryptCardPairActivity extends Activity implements MenuItemWidget.OnMenuClickListener{

	//自定义的配对按钮
	private MenuItemWidget pairBtn;
	//自定义的自配对按钮
	private MenuItemWidget orderPairBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.encrypt_card_pair_activity_layout);
		// init must run after setContentView, since findViewById looks up the two widgets in the
		// inflated layout.
		init();
	}
	
	/**
	 * 属性初始化及监听器绑定
	 */
	private void init(){
		
		pairBtn = (MenuItemWidget) findViewById(R.id.pairBtn);
		orderPairBtn = (MenuItemWidget) findViewById(R.id.orderPairBtn);
		
		pairBtn.setOnMenuClickListener(this);
		orderPairBtn.setOnMenuClickListener(this);
	}

	@Override
	public void onMenuClick(View view) {
		
		// Only the pair button id has a case; a click on the other widget falls to default and
		// does nothing.
		switch (view.getId()) {
			case R.id.pairBtn:
				//进入录入配对码活动页面
				Intent intent = new Intent(EncryptCardPairActivity.this, EncryptCardInputActivity.class);
				startActivity(intent);
	
				break;
	
			default:
				break;
		}
	}
}

/*
 * Shows the encrypt card login password screen by inflating its layout, with no listeners or logic
 * attached.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lansaTro.camera.R;

/**
 * 加密卡登录密码设置页面
 */
public class EncryptCardPasswordActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.encrypt_card_password_activity_layout);
	}
}

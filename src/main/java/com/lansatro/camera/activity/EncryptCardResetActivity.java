/*
 * Shows the encrypt card reset screen by inflating its layout, with no further setup or event
 * handling.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lansaTro.camera.R;

/**
 * 加密卡重置操作页面
 */
public class EncryptCardResetActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.encrypt_card_reset_activity_layout);
	}
}

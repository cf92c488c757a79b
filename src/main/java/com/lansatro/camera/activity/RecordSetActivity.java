/*
 * Shows the recording settings menu, where the plan record item opens PlanModelSetActivity and any
 * other menu click does nothing.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lansaTro.camera.R;
import com.lansaTro.camera.view.MenuItemWidget;

public class RecordSetActivity extends Activity implements MenuItemWidget.OnMenuClickListener{
	private MenuItemWidget planRecordBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_set_activity_layout);
		init();
	}
	
	private void init() {
		planRecordBtn = (MenuItemWidget) findViewById(R.id.plan_record_btn);
		// Menu clicks arrive through onMenuClick rather than a plain View listener.
		planRecordBtn.setOnMenuClickListener(this);
	}

	@Override
	public void onMenuClick(View view) {
		switch (view.getId()) {
		case R.id.plan_record_btn:
			Intent intent = new Intent(this, PlanModelSetActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}

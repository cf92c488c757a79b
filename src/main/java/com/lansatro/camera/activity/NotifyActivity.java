/*
 * Shows a notification list built in init from a fixed sample entry and displayed through
 * NotifyAdapter; nothing is loaded from a device.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.lansaTro.camera.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通知界面
 */
public class NotifyActivity extends Activity {

	private ListView notifyList;

	private ArrayList<HashMap<String, String>> notifyData;

	private NotifyAdapter notifyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_activity_layout);

		init();
	}

	/**
	 * 初始化资源
	 */
	private void init() {
		notifyList = (ListView) findViewById(R.id.notify_list);
		notifyData = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("title", "摄像头报警通知");
		map.put("content", "在前两期的专辑中为您介绍了什么人可以做贷款买车和贷款买车需要准备哪些材料");
		map.put("date", "2015-10-25");

		// The same map object is added twice, so the list shows two identical rows that share one
		// map.
		notifyData.add(map);
		notifyData.add(map);

		notifyAdapter = new NotifyAdapter(this, notifyData);
		notifyList.setAdapter(notifyAdapter);
	}
}

/*
 * Shows a fixed list of three sample devices in a ListView through AvailableDeviceAdapter. init
 * builds each row as a map with an "id" key and an "image" key, then hands the whole list to the
 * adapter. Nothing here is read from a device or the network.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.lansaTro.camera.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AvailableDeviceActivity extends Activity{

	private ListView availableList;
	/**
	 * One map per list row, in display order.
	 */
	private ArrayList<HashMap<String, String>> data;
	private AvailableDeviceAdapter availableAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.available_device_activity_layout);
		
		init();
	}
	
	private void init() {
		availableList = (ListView)findViewById(R.id.available_list);
		data = new ArrayList<HashMap<String,String>>();
		
		// "image" holds drawable resource ids as strings
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", "123123"); 
		map.put("image", String.valueOf(R.drawable.sample_device_1)); 
		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("id", "234234");
		map1.put("image", String.valueOf(R.drawable.sample_device_2)); 
		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("id", "234234"); 
		map2.put("image", String.valueOf(R.drawable.sample_device_3)); 
		
		data.add(map);
		data.add(map1);
		data.add(map2);
		
		// The adapter gets the same list object, so the rows appear in the order they were added.
		availableAdapter = new AvailableDeviceAdapter(AvailableDeviceActivity.this, data);
		
		availableList.setAdapter(availableAdapter);
		
	}

}

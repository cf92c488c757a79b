/*
 * Each row inflates available_device_list once and keeps its two views in a ViewHolder stored as
 * the row's tag. A reused row only has its image and "ID " text rebound from the map at its
 * position. The adapter reads the caller's list directly, so the list view must be told of any
 * change to it.
 */
package com.lansaTro.camera.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansaTro.camera.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per map: "image" is a drawable id as decimal text, "id" the device id.
 */
public class AvailableDeviceAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, String>> data;

	public AvailableDeviceAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.data = data;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is free for reuse, so one is inflated and its children
		// are looked up once; later calls reach them through the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.available_device_list, null);
			holder = new ViewHolder();
			holder.deviceImg = (ImageView) convertView.findViewById(R.id.device_img);
			holder.deviceTxt = (TextView) convertView.findViewById(R.id.device_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = data.get(position);
		// Integer.parseInt throws NumberFormatException when "image" is missing or not a decimal
		// number.
		holder.deviceImg.setImageResource(Integer.parseInt(map.get("image")));
		holder.deviceTxt.setText("ID " + map.get("id"));
		return convertView;
	}

	class ViewHolder {
		ImageView deviceImg;
		TextView deviceTxt;
	}
}

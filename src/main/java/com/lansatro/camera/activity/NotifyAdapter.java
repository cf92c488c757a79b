/*
 * Each row inflates notify_list_item_layout once and keeps its three TextViews in a ViewHolder set
 * as the row's tag. A recycled row only has its texts replaced from the map at its position. The
 * adapter holds the caller's list itself, not a copy, so changes show once the list view is told
 * of them.
 */
package com.lansaTro.camera.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansaTro.camera.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the notification list: "title", "content" and "date" of each map.
 */
public class NotifyAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, String>> data;

	public NotifyAdapter(Context context, ArrayList<HashMap<String, String>> data) {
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
		// With no row to reuse, one is inflated and its children are looked up once; recycled rows
		// skip findViewById.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.notify_list_item_layout, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.notify_item_title);
			holder.content = (TextView) convertView.findViewById(R.id.notify_item_content);
			holder.date = (TextView) convertView.findViewById(R.id.notify_item_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = data.get(position);
		// A missing key gives null, which TextView.setText shows as empty text.
		holder.title.setText(map.get("title"));
		holder.content.setText(map.get("content"));
		holder.date.setText(map.get("date"));
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView content;
		TextView date;
	}
}

/*
 * Each call builds or reuses a plain ImageView and sets its resource from the map at that
 * position. No holder is needed, since the page is the image itself.
 */
package com.lansaTro.camera.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Banner pages for ViewFlow: one image per map, "image" being a drawable id as decimal text. Each
 * page is screenWidth wide and fills the banner's height.
 */
public class ViewFlowAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> data;
	private int screenWidth;

	public ViewFlowAdapter(Context context, ArrayList<HashMap<String, String>> data, int screenWidth) {
		this.context = context;
		this.data = data;
		this.screenWidth = screenWidth;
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
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			// FIT_XY stretches the image to the page size, so its aspect ratio is not kept.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			// A recycled page keeps its scale type and size; only its image is replaced below.
			imageView = (ImageView) convertView;
		}
		// parseInt throws NumberFormatException when "image" is absent or not numeric.
		imageView.setImageResource(Integer.parseInt(data.get(position).get("image")));
		return imageView;
	}
}

/*
 * Shows a grid of on/off cells, one per entry of an int array, and lets cells be toggled. The
 * array starts as 240 zeros; getView draws grid for 0 and grid1 for any other value, sizing each
 * cell to size by size pixels. getList returns the array itself, so toggles written by the inner
 * listeners are seen by the caller, and setList swaps in a new array whose length becomes the cell
 * count.
 */
package com.lansaTro.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lansaTro.camera.R;

public class GridAdapter extends BaseAdapter{
	
	Context context;
	int size;
	private int[] list=new int[240];//0:静止区域 ,1：检测区域 
	
	public GridAdapter(Context context,int size){
		this.context=context;
		this.size=size;
	}
	
	public int[] getList() {
		return list;
	}

	public void setList(int[] list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView= LayoutInflater.from(context).inflate(R.layout.grid_layout, null);
			holder.img=(ImageView) convertView.findViewById(R.id.imageView1);
			// The cell size is applied once, when the cell view is first inflated; recycled cells
			// keep it.
			holder.img.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
				
		// Only 0 counts as static; any non-zero value is drawn as a detection cell.
		if(list[position]==0){
			holder.img.setImageResource(R.drawable.grid);
		}else {
			holder.img.setImageResource(R.drawable.grid1);
		}
		
		return convertView;
	}
	
	class onMytouch implements View.OnTouchListener{
		int position;
		ViewHolder holder;
		
		public onMytouch(int position,ViewHolder viewholder){
			this.position=position;
			holder=viewholder;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The cell flips on every touch event delivered, and returning false leaves the event
			// for other handlers.
			if(list[position]==0){
				list[position]=1;
				holder.img.setImageResource(R.drawable.grid1);
			}else {
				list[position]=0;
				holder.img.setImageResource(R.drawable.grid);
			}
			return false;
		}
	}
	
	class onMyclick implements View.OnClickListener{
		int position;
		ViewHolder holder;
		
		public onMyclick(int position,ViewHolder viewholder){
			this.position=position;
			holder=viewholder;
		}

		@Override
		public void onClick(View v) {
			// Flips the stored value between 0 and 1 and redraws the cell to match, without
			// waiting for a rebind.
			if(list[position]==0){
				list[position]=1;
				holder.img.setImageResource(R.drawable.grid1);
			}else {
				list[position]=0;
				holder.img.setImageResource(R.drawable.grid);
			}		
		}
	}
	
	class ViewHolder{		
		ImageView img;
	}
}

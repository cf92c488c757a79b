/*
 * Lists Wi-Fi scan results as rows showing the SSID, a lock icon for secured networks and a
 * connected or not-connected label. The SSID of the current connection is given once to the
 * constructor and compared with each result while binding.
 */
package com.lansaTro.camera.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansaTro.camera.R;

import java.util.List;

public class NetAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater layoutInflater;
	private List<ScanResult> netData;
	private String connectedSSID;
	
	public NetAdapter(Context context,List<ScanResult> data,String ssid){
		this.context=context;
		this.netData=data;
		this.connectedSSID=ssid;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return netData.size();
	}

	@Override
	public Object getItem(int position) {
		return netData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		
		if(convertView==null){
			convertView= layoutInflater.inflate(R.layout.net_list_layout,null);
			holder=new ViewHolder();
			holder.netName=(TextView)convertView.findViewById(R.id.net_name);
			holder.netState=(TextView)convertView.findViewById(R.id.net_state);
			holder.lock=(ImageView)convertView.findViewById(R.id.lock);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		ScanResult info=netData.get(position);
		String capabilities=info.capabilities;

		// Any capabilities string containing WPA (which also matches WPA2), WEP or WPS counts as
		// secured; anything else hides the lock.
		if(capabilities.contains("WPA")||capabilities.contains("WEP")||capabilities.contains("WPS")){
			holder.lock.setVisibility(View.VISIBLE);
		}else{
			holder.lock.setVisibility(View.GONE);
		}


		holder.netName.setText(info.SSID);

		if(connectedSSID!=null){
			// connectedSSID is expected in double-quoted form, so a scan result named Home matches
			// only the string "Home" wrapped in quotes.
			if(connectedSSID.equals("\""+info.SSID+"\"")){
				holder.netState.setText(context.getResources().getString(R.string.wifi_connect_text));
			}else{
				holder.netState.setText(context.getResources().getString(R.string.wifi_no_connect_text));
			}
		}else{
			// With no current SSID given, every row shows as not connected.
			holder.netState.setText(context.getResources().getString(R.string.wifi_no_connect_text));
		}


		return convertView;
	}
	
	class ViewHolder{		

		TextView netName;
		TextView netState;
		ImageView lock;
	}
}

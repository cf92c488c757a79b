/*
 * Lets the user mark which of 240 grid cells over the device's stored picture form the motion
 * alert area. It reads the current mask from the device and writes the edited one back. onCreate
 * runs init first so the cell size exists before the background picture is decoded, then registers
 * the handler with the device and starts getThread to request the mask. Touches and buttons edit
 * the shared list array that the adapter draws; the handler fills it from a reply, and setThread
 * packs it into 30 bytes for the set command.
 */
package com.lansaTro.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.adapter.GridAdapter;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.BitmapUtil;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.NoScrollGridView;
import com.seldeto.api.NetCore;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class AlertAreaSetActivity extends Activity implements OnClickListener {
	GridAdapter GA;
	private DeviceInfo device;
	private int position;
	private int index;
	TextView allselect, noselect, set_save;
	ImageView backBtn;
	int width, height; // 屏幕宽高
	int gridwidth, gridheigh; // 不裁切背景图片适配的gridview宽高
	int size;
	NoScrollGridView gv;
	/**
	 * One entry per cell, 1 for selected and 0 for not; 240 cells match 30 mask bytes of 8 bits
	 * each.
	 */
	int[] list = new int[240];
	int[] location19 = new int[2];
	int[] location220 = new int[2];
	int viewWidth = 0;
	int viewHeight = 0;
	/**
	 * The cell under the finger at the last down or move event, or -1 when no gesture is in
	 * progress.
	 */
	int lastCell=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_area_set);
		init();	
		
		position = getIntent().getIntExtra("position", 0);
		// position defaults to 0, so a launch without the extra edits the first device in the
		// list.
		device = MainActivity.list.get(position);
		String devicePic = device.getDevicePic();
		device.setHandlerActivity(handler);
		index = device.getIndex();
		
        File file = new File(Utils.Path_pic + File.separator + devicePic);
        if ((file.exists()) && (file.length() > 0)) {
        	Bitmap bitmap = BitmapUtil.decodeBitmap(this, Utils.Path_pic + File.separator + devicePic, size * 20, size * 12);
    		gv.setBackground(new BitmapDrawable(bitmap));
        }
		
		new Thread(new getThread(AlertAreaSetActivity.this)).start();
	}


	void init() {  
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; 
		height = metric.heightPixels; 
		// The cell side is the smaller of width/20 and height/15. For example, a 1080x1920 screen
		// gives 54 and 128, so size is 54 and the grid is 1080 by 648 pixels (size/2*24 with
		// integer division).
		gridwidth = width/20;
		gridheigh = height /15;
		if (gridwidth > gridheigh) {
			size = gridheigh;
		} else {
			size = gridwidth;
		}

		gv = (NoScrollGridView) findViewById(R.id.gridView1);
		allselect = (TextView) findViewById(R.id.allselect);
		noselect = (TextView) findViewById(R.id.noselect);
		set_save = (TextView) findViewById(R.id.set_save);
		backBtn = (ImageView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		allselect.setOnClickListener(this);
		noselect.setOnClickListener(this);
		set_save.setOnClickListener(this);
		
		gv.setLayoutParams(new LinearLayout.LayoutParams(size * 20, size / 2 * 24));

		GA = new GridAdapter(AlertAreaSetActivity.this, size);
		GA.setList(list);
		gv.setAdapter(GA);
 
		gv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// pointToPosition returns -1 off the cells, which the checks below treat as no
					// cell.
					lastCell = gv.pointToPosition((int) event.getX(),(int) event.getY());
					Utils.log(1, "tag", " MotionEvent.ACTION_DOWN:" + lastCell);							
					break;
				case MotionEvent.ACTION_UP:
					// 手指松开时候当前位置，与手指按下时候位置比较如果位置相同执行点击操作，从新刷新
					int p = gv.pointToPosition((int) event.getX(),(int) event.getY());
					// A tap that stays on one cell toggles it here. After a drag, lastCell holds
					// the cell last moved onto, so releasing on it toggles that final cell too.
					if (p == lastCell && lastCell >= 0) {			
						if (list[lastCell] == 1) {
							list[lastCell] = 0;
						} else {
							list[lastCell] = 1;
						}					
						GA.notifyDataSetChanged();					
					}
					lastCell = -1;
					Utils.log(1, "tag", "MotionEvent.ACTION_UP");
					break;
				case MotionEvent.ACTION_MOVE:
					// 拖动手指时的坐标
					p = gv.pointToPosition((int) event.getX(),(int) event.getY());
					if (p >= 0 && p < 240) {			
						// Moving onto a different cell toggles the cell just left, then tracks the
						// new one. Dragging across cells 3, 4 and 5 toggles 3 and 4 here and 5 on
						// release.
						if (lastCell >= 0 && Math.abs(p - lastCell) >= 1) {
							if (list[lastCell] == 1) {
								list[lastCell] = 0;
							} else {
								list[lastCell] = 1;
							}
							GA.notifyDataSetChanged();
						}
						lastCell = p;						
					}
					Utils.log(1, "tag", "p[" + p + "]");
					break;				
				}
				return false;
			}
			
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		device.setHandlerActivity(handler);
		// Only an admin or guest login keeps this screen open and the heartbeat running; any other
		// status closes it.
		if (device.getStatus() == Commond.LOGIN_STATUS_ADMIN
				|| device.getStatus() == Commond.LOGIN_STATUS_GUEST) {
			Utils.startHeartThread();
		} else {
			finish();
		}
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {		
		case R.id.backBtn:
			finish();
			break;
		
		case R.id.allselect:
			for (int i = 0; i < list.length; i++) {
				list[i] = 1;
			}	
			GA.setList(list);
			GA.notifyDataSetChanged();
			break;
		case R.id.noselect:
			for (int i = 0; i < list.length; i++) {
				list[i] = 0;
			}	
			GA.setList(list);
			GA.notifyDataSetChanged();
			break;
		case R.id.set_save:
			new setThread(AlertAreaSetActivity.this).start();
			break;
		}	
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Utils.log(1, "Tag", "into AlertAreaSetActivity.Handler");
			String resp = (String) msg.obj;
			switch (msg.what) {	
			case Commond.NET_DISCONNECT:
				Toast.makeText(AlertAreaSetActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
				finish();
				break;
			case Commond.GET_MD_CMD:
				// Fields 3 to 32 of the reply are the 30 mask bytes. The local index here is
				// separate from the device index field.
				ArrayList<String> stringlist = Commond.GET_CMD_RESULT(resp, resp.length());
				int[] maskBytes = new int[30];
				int[] cells = new int[240];	
				int k=0,index = 3;
				for (int i = 3; i < 33; i++) {
					index = i;
					maskBytes[index-3] = Integer.parseInt(stringlist.get(i));
				}
				// 每个字节拆成8位，低位在前
				for (int i = 0; i < 30; i++) {
					int maskByte = maskBytes[i];
					for (int j = 0; j < 8; j++) {				
						// Bit j of byte i lands in cell i*8+j, so a byte of 5 yields cells
						// 1,0,1,0,0,0,0,0.
						int bit =maskByte >> j & 1;  
						cells[k]=bit;
						k++;
					}
				}
				// The array is replaced rather than filled in place, so the adapter is handed the
				// new one through setList.
				list = cells;
				GA.setList(list);
				GA.notifyDataSetChanged();  
				break;	
			case -5:
				Toast.makeText(AlertAreaSetActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
				finish();
				break;	
			}
		}
	};
	
	class getThread extends Thread {
		private AlertAreaSetActivity alertareaSetActivity;
		public getThread(AlertAreaSetActivity alertAreaSetActivity) {
			alertareaSetActivity = alertareaSetActivity;
		}
		@Override
		public void run() {
			// A failed send drops the connection for this device index, and no message goes to the
			// handler.
			int ret = NetCore.NMSendCmd(index, Commond.GET_MD_CMD, Commond.GET_AREA_CMD_MDREC(),
					Commond.GET_AREA_CMD_MDREC().length());
			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, "Tag", "get md cmd fail");
			} 
		}		
	}
	
	class setThread extends Thread {
		private AlertAreaSetActivity alertareaSetActivity;
		public setThread(AlertAreaSetActivity alertareaSetActivity) {
			this.alertareaSetActivity = alertareaSetActivity;
		}
		@Override
		public void run() {
			Utils.log(1, "Tag", "into AlertAreaSetActivity.setThread.run");
			list = GA.getList();
			int pos = 0;
			int[] maskBytes = new int[30];
			int len = 30;
			int k=0;
			// 每8个格子合成一个字节，低位在前
			for (int i = 0; i < len; i++) {
			    int maskByte=0;
			    for (int j = 0; j < 8; j++) {
			    	if((list[pos] & 1) == 1){
			    		k = 1;
			    	} else {
			    		k = 0;
			    	}
			        k <<= j;
			        maskByte |= k;
			        pos++;
			    }
			    maskBytes[i] = maskByte;
			}
			int ret = NetCore.NMSendCmd(index, Commond.SET_MD_CMD, Commond.SET_AREA_CMD_MDREC(maskBytes),
					Commond.SET_AREA_CMD_MDREC(maskBytes).length());
			Commond.SET_AREA_CMD_MDREC(maskBytes);
			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, "Tag", "send set md cmd fail");
			} else {
				// -5 tells the handler the mask was sent, so it shows the success toast and closes
				// the screen.
				Message msg = new Message();
				msg.what = -5;
				handler.sendMessage(msg);
			}

		}
	}
}

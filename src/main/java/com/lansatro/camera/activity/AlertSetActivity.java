/*
 * Lets the user read and change a camera's motion-detection alarm settings. onCreate picks the
 * device from MainActivity.list by the "position" extra, gives it handler, and starts getThread.
 * getThread sends read requests, and the replies reach handler, which sets the switches, the
 * sensitivity bar and the preview picture. The ensure button starts setThread, which sends the
 * chosen settings as a chain of commands, each one only if the previous send returned a
 * non-negative size. The detectionOn flag written by setThread decides in handler whether the
 * SET_MD_CMD reply closes the screen.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.BitmapUtil;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.SwitchButton;
import com.seldeto.api.NetCore;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as its own listener for the sensitivity bar and for every clickable view wired in init.
 */
public class AlertSetActivity extends Activity implements SeekBar.OnSeekBarChangeListener,View.OnClickListener{

//-------------------------------声明相关控件-------------------------------------------------------------------//
	private LinearLayout motion_detection_layout;
	
	/**
	 * Sensitivity bar; onProgressChanged labels values 0 to 3, and setThread sends 3 minus its
	 * value.
	 */
	private SeekBar motion_detection_seek;
	/**
	 * Shows the device's saved picture; tapping it opens AlertAreaSetActivity for the same list
	 * position.
	 */
	private ImageView Alert_area;
	private TextView motion_detection_seek_text;
	private SwitchButton motion_detection_Switch,motion_detection_triggerphoto_Switch,motion_detection_triggervideo_Switch;
	private SwitchButton motion_detection_triggerwhistle_Switch,motion_detectionfollow_Switch,alert_sentEmail_Switch;
	private RelativeLayout motion_detection_timeset;
	
	private Button ensureBtn,cancelBtn;
	private DeviceInfo device;
	/**
	 * Connection index of the device, passed to every NetCore call.
	 */
	private int index;
	private ImageView motion_detection_seek_left_text;
	private ImageView motion_detection_seek_right_text;
	
    /**
     * Picture path, rebuilt from Utils.Path_pic and devicePic in onCreate and on every
     * CURRENTPIC_TRNS message.
     */
    private File file;
	private String devicePic;
	/**
	 * List position from the launching intent, passed on to the child screens so they work on the
	 * same device.
	 */
	private int position;

	// Last states sent to the device by setThread
	boolean detectionOn = true;
	boolean emailOn = true;
	boolean snapOn = true;
	boolean recordOn = true;
	boolean alarmSoundOn = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_set_activity_layout);
		init();
		
		// A missing "position" extra falls back to 0, the first device; a position outside
		// MainActivity.list throws.
		position = getIntent().getIntExtra("position", 0);
		device = MainActivity.list.get(position);
		// Hands handler to the device object before getThread starts, so the replies to its
		// requests can reach this screen.
		device.setHandlerActivity(handler);
		index = device.getIndex();
		devicePic = device.getDevicePic();
		file = new File(Utils.Path_pic + File.separator +devicePic);
		// The picture is decoded only when the file exists and is non-empty; otherwise the
		// layout's own image stays.
		if(file.exists()&&file.length()>0){
			Alert_area.setImageBitmap(BitmapUtil.decodeBitmap(AlertSetActivity.this,
					Utils.Path_pic + File.separator + devicePic,
					225, 170));
		}
		new getThread(AlertSetActivity.this).start();
	}
	
	private void init() {
		motion_detection_layout = (LinearLayout)findViewById(R.id.motion_detection_layout);
		motion_detection_seek = (SeekBar)findViewById(R.id.motion_detection_seek);
		motion_detection_seek_text = (TextView)findViewById(R.id.motion_detection_seek_text);
		
		motion_detection_seek_left_text = (ImageView)findViewById(R.id.motion_detection_seek_left_text);
		motion_detection_seek_right_text = (ImageView)findViewById(R.id.motion_detection_seek_right_text);
		
		motion_detection_seek_right_text.setOnClickListener(this);
		motion_detection_seek_left_text.setOnClickListener(this);
		
		motion_detection_Switch = (SwitchButton)findViewById(R.id.motion_detection_Switch);
		alert_sentEmail_Switch = (SwitchButton)findViewById(R.id.alert_sentEmail_Switch);
		motion_detection_triggerphoto_Switch = (SwitchButton)findViewById(R.id.motion_detection_triggerphoto_Switch);
		motion_detection_triggervideo_Switch = (SwitchButton)findViewById(R.id.motion_detection_triggervideo_Switch);
		motion_detection_triggerwhistle_Switch = (SwitchButton)findViewById(R.id.motion_detection_triggerwhistle_Switch);
		motion_detectionfollow_Switch = (SwitchButton)findViewById(R.id.motion_detectionfollow_Switch);
		motion_detection_timeset = (RelativeLayout)findViewById(R.id.motion_detection_timeset);
		motion_detection_timeset.setOnClickListener(this);
		ensureBtn = (Button)findViewById(R.id.ensureBtn);
		cancelBtn = (Button)findViewById(R.id.cancelBtn);
		Alert_area=(ImageView) findViewById(R.id.Alert_area);
		Alert_area.setOnClickListener(this);
		
		motion_detection_seek.setOnSeekBarChangeListener(this);
		ensureBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		// Turning detection off hides the detailed options; handler does the same when it applies
		// the state the device reports.
		motion_detection_Switch.setOnChangeListener(new SwitchButton.OnChangeListener() {
			
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				if(state)
					motion_detection_layout.setVisibility(View.VISIBLE);
				else 
					motion_detection_layout.setVisibility(View.GONE);
				
			}
		});
		
	}

	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Values other than 0 to 3 leave the label unchanged.
		switch (progress) {
		case 0:
			motion_detection_seek_text.setText(R.string.sensitivity_common);
			break;
		case 1:
			motion_detection_seek_text.setText(R.string.sensitivity_fine);
			break;
		case 2:
			motion_detection_seek_text.setText(R.string.sensitivity_excellent);
			break;
		case 3:
			motion_detection_seek_text.setText(R.string.sensitivity_best);
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ensureBtn:
			// 确定调事中加入网络调用接口(用于跟Devices通信，进行信息更新)
			new setThread(AlertSetActivity.this).start();
			break;
		case R.id.cancelBtn:
			finish();
			break;
		case R.id.Alert_area:
			Intent state_intent = new Intent(AlertSetActivity.this,AlertAreaSetActivity.class);
			state_intent.putExtra("position", position);
			startActivity(state_intent);
			break;
		// SeekBar clamps setProgress to its range, so pressing at either end changes nothing; a
		// real change still calls onProgressChanged and updates the label.
		case R.id.motion_detection_seek_left_text:
			int progress1=motion_detection_seek.getProgress();
			motion_detection_seek.setProgress(progress1-1);
			break;
		case R.id.motion_detection_seek_right_text:
			int progress2=motion_detection_seek.getProgress();
			motion_detection_seek.setProgress(progress2+1);
			break;
			
		case R.id.motion_detection_timeset:
			Intent intent = new Intent(AlertSetActivity.this, RecordTimeSetActivity.class);
			intent.putExtra("position", position);
			// Tells RecordTimeSetActivity which screen opened it.
			intent.putExtra("activity", "AlertSetActivity");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
    /**
     * Writes the on-screen settings to the device in a fixed order: detection, sensitivity,
     * follow, then the four alarm actions.
     */
    class setThread extends Thread{
    	private AlertSetActivity alertSetActivity;
    	public setThread(AlertSetActivity alertSetActivity){
    		this.alertSetActivity = alertSetActivity;
    	}
    	@Override
    	public void run() {
    		Utils.log(1,"Tag","into AlertSetActivity.setThread.run");
    		int cmd_size = 0;
    		// Switch states are read on this worker thread at send time; detectionOn is kept so
    		// handler can read it when the reply comes.
    		detectionOn = motion_detection_Switch.getState();
    		cmd_size = NetCore.NMSendCmd(index,
    				Commond.SET_MD_CMD,
    				Commond.SET_MD_CMD_BODY(detectionOn),
    				Commond.SET_MD_CMD_BODY(detectionOn).length());
    		// On a failed send the connection is closed and no further command follows; the screen
    		// stays open.
    		if(cmd_size<0){
    			cmd_size = NetCore.NMDisConnect(index);
    			Utils.log(1,"Tag","send set md cmd fail");
    		}
    		else{
    			// With detection off only SET_MD_CMD is sent, and its reply closes the screen;
    			// with it on, that reply is ignored and the SET_MD_SCENE_CMD reply closes it
    			// instead.
    			if(detectionOn){
    				// The bar value is reversed before sending: bar 3 sends 0, and bar 1 sends 2.
    				int Progress=3-motion_detection_seek.getProgress();
					cmd_size = NetCore.NMSendCmd(index,
			    			Commond.SET_MD_SCENE_CMD,
			    			Commond.SET_MD_SCENE_CMD_BODY(Progress),
			    			Commond.SET_MD_SCENE_CMD_BODY(Progress).length());
    				if(cmd_size<0){
    					cmd_size = NetCore.NMDisConnect(index);
    					Utils.log(1,"Tag","send set md scene cmd fail");
    				}
    				else{
    					// Follow also uses command 580. Its reply does not close the screen,
    					// because detectionOn is true here.
    					boolean followOn = motion_detectionfollow_Switch.getState();
    					cmd_size = NetCore.NMSendCmd(index,
    		    				Commond.SET_MF_CMD,
    		    				Commond.SET_MF_CMD_BODY(followOn),
    		    				Commond.SET_MF_CMD_BODY(followOn).length());
    					// A failed follow send disconnects without writing a log line.
    					if(cmd_size<0){
    						cmd_size = NetCore.NMDisConnect(index);
    					}
    					else{
							emailOn = alert_sentEmail_Switch.getState();
							// Command 854 sets one alarm action per call: 1 email, 2 snap, 3
							// record and 4 alarm sound, each sent only after the previous one
							// succeeded.
							cmd_size = NetCore.NMSendCmd(index,
					    			854,
					    			Commond.SET_REC_MDREC_CMD_BODY(1,emailOn),
					    			Commond.SET_REC_MDREC_CMD_BODY(1,emailOn).length());
							if(cmd_size<0){
		    					cmd_size = NetCore.NMDisConnect(index);
		    				}
		    				else{
		    					snapOn = motion_detection_triggerphoto_Switch.getState();
		    					cmd_size = NetCore.NMSendCmd(index,
		    			    			854,
		    			    			Commond.SET_REC_MDREC_CMD_BODY(2,snapOn),
		    			    			Commond.SET_REC_MDREC_CMD_BODY(2,snapOn).length());
		    					Utils.log(1,"tag", "--snap---"+Commond.SET_REC_MDREC_CMD_BODY(2,snapOn));
		    					if(cmd_size<0){
			    					cmd_size = NetCore.NMDisConnect(index);
			    				}
			    				else{
			    					recordOn = motion_detection_triggervideo_Switch.getState();
			    					cmd_size = NetCore.NMSendCmd(index,
			    			    			854,
			    			    			Commond.SET_REC_MDREC_CMD_BODY(3,recordOn),
			    			    			Commond.SET_REC_MDREC_CMD_BODY(3,recordOn).length());
			    					if(cmd_size<0){
				    					cmd_size = NetCore.NMDisConnect(index);
				    				}
				    				else{
				    					Utils.log(1,"tag",recordOn+"");
				    					alarmSoundOn = motion_detection_triggerwhistle_Switch.getState();
				    					cmd_size = NetCore.NMSendCmd(index,
				    			    			854,
				    			    			Commond.SET_REC_MDREC_CMD_BODY(4,alarmSoundOn),
				    			    			Commond.SET_REC_MDREC_CMD_BODY(4,alarmSoundOn).length());
				    					if(cmd_size<0){
					    					cmd_size = NetCore.NMDisConnect(index);
					    				}
				    				}
			    				}
		    				}
    					}
    				}
    			}
    		}

    	}
    }
	// 处理从网络上收到的数据
	Handler handler = new Handler() {
		// The handler is created along with the activity, so it runs on the main thread and may
		// update views; msg.what carries the command code and msg.obj the reply text.
		@Override
		public void handleMessage(Message msg) {
			Utils.log(1,"Tag","into AlertSetActivity.Handler");
			String resp = (String) msg.obj;
			switch (msg.what) {
			case Commond.SET_MD_CMD:
				if(!detectionOn){
					Toast.makeText(AlertSetActivity.this,
							R.string.success_modify_toast,
							Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			case Commond.GET_MD_CMD:
			    // resp must be non-null here because its length is read. A reply of 20 characters
			    // or fewer is read as the follow setting, where field 0 equal to "1" means on. A
			    // longer reply is read as the detection config, with field 0 as the on/off flag
			    // and field 6 as a sensitivity number.
			    ArrayList<String> MD_array = Commond.GET_CMD_RESULT(resp,resp.length());
				int md_size = resp.length();
				if(md_size<=20){
					boolean motionfollow = MD_array.get(0).equals("1")?
							true:false;
					motion_detectionfollow_Switch.setState(motionfollow);
				}
				else{
					String detectionSwitch = MD_array.get(0);
					String sPno = MD_array.get(6);
					// A non-numeric field 6 makes parseInt throw.
					int pno = Integer.parseInt(sPno);
					if(detectionSwitch.equals("1")){
						motion_detection_Switch.setState(true);
						motion_detection_layout.setVisibility(View.VISIBLE);
						// Maps the number to bar steps: 90 and up gives 3, 80 to 89 gives 2, 70 to
						// 79 gives 1, and below 70 gives 0. For example, 85 shows step 2.
						if(pno>=90){
							pno = 3;
						}
						else if(pno>=80){
							pno = 2;
						}
						else if(pno>=70){
							pno = 1;
						}
						else{
							pno = 0;
						}
						motion_detection_seek.setProgress(pno);
					}
					else{
						// When detection is off the bar keeps its current value.
						motion_detection_Switch.setState(false);
						motion_detection_layout.setVisibility(View.GONE);
					}
					Utils.log(1,"Tag","motion_detection_layout has changed ");
				}
				break;
			case 854:
				// Field 0 names the action and field 1 its state; any state other than "on" counts
				// as off, and unknown names change nothing.
				ArrayList<String> recod_array = Commond.GET_REC_MDREC_CMD_RESULT(resp,resp.length());
				String trigger = recod_array.get(0);
				String onOff = recod_array.get(1);
				if(trigger.equals("email")){
					boolean state = onOff.equals("on")?true:false;
					alert_sentEmail_Switch.setState(state);
				}
				if(trigger.equals("snap")){
					boolean state = onOff.equals("on")?true:false;
					motion_detection_triggerphoto_Switch.setState(state);
				}
				if(trigger.equals("record")){
					boolean state = onOff.equals("on")?true:false;
					motion_detection_triggervideo_Switch.setState(state);
				}
				if(trigger.equals("playaudio")){
					boolean state = onOff.equals("on")?true:false;
					motion_detection_triggerwhistle_Switch.setState(state);
				}
				break;
			case Commond.NET_DISCONNECT:// 设备已断开网络,返回设备列表
				Toast.makeText(AlertSetActivity.this, R.string.network_disconnect,Toast.LENGTH_LONG).show();
				finish();
				break;
			// The screen closes on this reply, which setThread only causes when detection is on.
			case Commond.SET_MD_SCENE_CMD:
				Toast.makeText(AlertSetActivity.this,
						R.string.success_modify_toast,
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Reloads, from the same path, the picture that getThread's last request asked for.
			case Commond.CURRENTPIC_TRNS:
				file = new File(Utils.Path_pic + File.separator +devicePic);
				if(file.exists()&&file.length()>0){
					Alert_area.setImageBitmap(BitmapUtil.decodeBitmap(AlertSetActivity.this,
							Utils.Path_pic + File.separator + devicePic,
							225, 170));
				}
				break;
				
			default:
				break;
			}
		}
	};
    /**
     * Reads the current settings once at start: the detection config, the follow setting, the
     * alarm actions 1 to 4, then a current picture. Unlike setThread, it sends each request even
     * if an earlier one failed and disconnected. The results reach the screen only through
     * handler.
     */
    class getThread extends Thread{
    	private AlertSetActivity alertSetActivity;
    	public getThread(AlertSetActivity alertSetActivity){
    		this.alertSetActivity = alertSetActivity;
    	}
    	@Override
    	public void run() {
    		int cmd_size;
			
    		
    		cmd_size = NetCore.NMSendCmd(index,
		    		Commond.GET_MD_CMD,
    				Commond.GET_MD_CMD_BODY(),
    				Commond.GET_MD_CMD_BODY().length());
	    	if(cmd_size<0){
	    		cmd_size = NetCore.NMDisConnect(index);
	    		Utils.log(1,"Tag","get md cmd fail");
	    	}
	    	
	    	cmd_size = NetCore.NMSendCmd(index,
		    		Commond.GET_MF_CMD,
    				Commond.GET_MF_CMD_BODY(),
    				Commond.GET_MF_CMD_BODY().length());
	    	if(cmd_size<0){
	    		cmd_size = NetCore.NMDisConnect(index);
	    		Utils.log(1,"Tag","get mf cmd fail");
	    	}
	    	
	    	cmd_size = NetCore.NMSendCmd(index,
		    		854,
    				Commond.GET_REC_MDREC_CMD_BODY(1),
    				Commond.GET_REC_MDREC_CMD_BODY(1).length());
	    	if(cmd_size<0){
	    		cmd_size = NetCore.NMDisConnect(index);
	    		Utils.log(1,"Tag","get md cmd fail");
	    	}
	    	
	    	cmd_size = NetCore.NMSendCmd(index,
		    		854,
    				Commond.GET_REC_MDREC_CMD_BODY(2),
    				Commond.GET_REC_MDREC_CMD_BODY(2).length());
	    	if(cmd_size<0){
	    		cmd_size = NetCore.NMDisConnect(index);
	    		Utils.log(1,"Tag","get md cmd fail");
	    	}
	    	
	    	cmd_size = NetCore.NMSendCmd(index,
		    		854,
    				Commond.GET_REC_MDREC_CMD_BODY(3),
    				Commond.GET_REC_MDREC_CMD_BODY(3).length());
	    	if(cmd_size<0){
	    		cmd_size = NetCore.NMDisConnect(index);
	    		Utils.log(1,"Tag","get md cmd fail");
	    	}
	    	
	    	cmd_size = NetCore.NMSendCmd(index,
		    		854,
    				Commond.GET_REC_MDREC_CMD_BODY(4),
    				Commond.GET_REC_MDREC_CMD_BODY(4).length());
	    	if(cmd_size<0){
	    		cmd_size = NetCore.NMDisConnect(index);
	    		Utils.log(1,"Tag","get md cmd fail");
	    	}
	    	
	    	// The body is built once and reused for its length.
	    	String strSnapcfg = Commond.GET_CURRENTPIC2_CMD_BODY();
	    	cmd_size = NetCore.NMSendCmd(index,
		    		Commond.GET_CURRENTPIC_CMD,
    				strSnapcfg,
    				strSnapcfg.length());
	    	if(cmd_size<0){
	    		cmd_size = NetCore.NMDisConnect(index);
	    		Utils.log(1,"Tag","get pic cmd fail");
	    	}
    	}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.log(1,"tag1","onDestroy()");
	}

	/**
	 * Gives the device handler again on every resume, so replies come here again after the child
	 * screens opened by onClick close.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		device.setHandlerActivity(handler);
		device.setHandlerActivity(handler);
		// Only guest or admin login status keeps the screen open and starts
		// Utils.startHeartThread; any other status closes it.
		if(device.getStatus()==Commond.LOGIN_STATUS_GUEST||device.getStatus()==Commond.LOGIN_STATUS_ADMIN){
			Utils.startHeartThread();
			
		}else {
			finish();
		}
	}

}

/*
 * Runs the last step of adding a camera: it joins the camera's own open hotspot, logs in to the
 * device, sends it the home Wi-Fi name and password, and then returns to MainActivity. Stage
 * changes go through one Handler keyed by message codes: 1 runs the on-screen countdown, 2 polls
 * the joined SSID and starts the login thread, -6 acts on the device's login status, SET_WIFI_CMD
 * marks the settings as accepted, -7 finishes and -1 shows the failure screen. The flags isconnect
 * and isset end the two polling loops once a later stage is reached. Network calls run on small
 * worker threads against the last entry of MainActivity.list.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.MyWifiManager;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.NetCore;

public class TheNextAfterAddActivity extends Activity implements View.OnClickListener {
	LinearLayout connecting_layout,toconnect_layout;
	ImageView centerimg,process_wait;
	Button nextstep_btn,skip_btn;
	TextView tv_wait;
	AnimationDrawable rotateAnimation,frameAnimation;
	Animation loadingAnimation;
	WifiManager wifiMgr;
	/**
	 * isconnect keeps the message-2 polling loop alive until a -6 message clears it; isset keeps
	 * the admin resend loop in -6 alive until SET_WIFI_CMD clears it.
	 */
	Boolean isconnect=true,isset=true;
	int connectSeconds=180;//连接倒计时秒数
	int wifiSetMillis=60000;//到时android设置完所需加载时间
	int height=0;
	int wait=connectSeconds;//计时时间
	String DeviceId,DevicePwd,WifiName,WifiPwd,formerwifi;//cam device id 
	
	DeviceInfo ondoIpc;
	/**
	 * The Handler is created during construction on the main thread, so its messages run on the
	 * main looper, where the views may be updated.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Ticks once a second from connectSeconds (180). At zero it posts -1 and resets wait,
				// so a retry counts down from 180 again.
				if(wait>=1){
					tv_wait.setText(wait+"");
					wait--;
					Message msg2=new Message();
					msg2.what=1;
					handler.sendMessageDelayed(msg2, 1000);
				}else{
					Message msg1=new Message();
					msg1.what=-1;
					handler.sendMessage(msg1);
					wait=connectSeconds;
					tv_wait.setText(wait+"");
				}
				break;
			//setwifi返回成功
			case Commond.SET_WIFI_CMD:
				isset=false;
				Utils.log(1, "TheNextAfterAddActivity","设置wifi成功");
				//设置wifi成功后等待num2毫秒再返回首页
				if(wait>=wifiSetMillis/1000){
					Message msg1=new Message();
					msg1.what=-7;
					handler.sendMessageDelayed(msg1, wifiSetMillis);
				}else{
					wait=wait+(wifiSetMillis/1000-wait);
					handler.sendEmptyMessageDelayed(-7, wifiSetMillis);
				}
				break;
			//设置完成，返回首页
			case -7:
				Toast.makeText(TheNextAfterAddActivity.this, R.string.success_wifiset_wait, Toast.LENGTH_LONG).show();
				frameAnimation.stop();
				// scanIPC starts a Wi-Fi scan and, only on its first call, turns Wi-Fi on if it is
				// off.
				scanIPC();
				centerimg.setBackgroundResource(R.drawable.connect_success);
				startActivity(new Intent(TheNextAfterAddActivity.this, MainActivity.class));
				finish();
				break;
				
			//根据设备状态处理
			case -6:
				// Clearing isconnect ends the message-2 loop, because case 2 reposts itself only
				// while this flag is true.
				isconnect=false;
				// Each failure status rejoins the network saved in formerwifi, shows a message and
				// returns to MainActivity; only admin goes on to the Wi-Fi settings step.
				switch(ondoIpc.getStatus()){
				case Commond.LOGIN_STATUS_PSWERR://设备无效
					new MyWifiManager(TheNextAfterAddActivity.this).connectWifi(formerwifi);//重新连接原来的wifi
					Toast.makeText(TheNextAfterAddActivity.this, R.string.main_invalid_text, Toast.LENGTH_SHORT).show();
					startActivity(new Intent(TheNextAfterAddActivity.this, MainActivity.class));
					finish();
					break;
				case Commond.LOGIN_STATUS_BUSY://设备忙
					new MyWifiManager(TheNextAfterAddActivity.this).connectWifi(formerwifi);//重新连接原来的wifi
					Toast.makeText(TheNextAfterAddActivity.this, R.string.main_busy_text, Toast.LENGTH_SHORT).show();
					startActivity(new Intent(TheNextAfterAddActivity.this, MainActivity.class));
					finish();
					break;
				case Commond.LOGIN_STATUS_ADMIN:
					if(isset){//尚未收到设置wifi回应时发送设置命令，10秒后再次检查
						// This repeats every 10 seconds until SET_WIFI_CMD sets isset to false; a
						// status that falls to default posts nothing, so the loop stops.
						new setThread().start();
						Message msg1=new Message();
						msg1.what=-6;
						handler.sendMessageDelayed(msg1, 10000);
					}
					break;
				case Commond.LOGIN_STATUS_GUEST://访客
					new MyWifiManager(TheNextAfterAddActivity.this).connectWifi(formerwifi);//重新连接原来的wifi
					Toast.makeText(TheNextAfterAddActivity.this, R.string.visitor, Toast.LENGTH_SHORT).show();
					startActivity(new Intent(TheNextAfterAddActivity.this, MainActivity.class));
					finish();
					break;
				default:
					break;
				}
				break;
			//计时结束，连接失败
			case -1:
				// Reached when the countdown hits zero; it swaps back to the start layout so the
				// same button, relabelled, calls nextstep for a retry.
				frameAnimation.stop();
				centerimg.setBackgroundResource(R.drawable.connect_failed);
				loadingAnimation.cancel();
				toconnect_layout.setVisibility(View.VISIBLE);
				connecting_layout.setVisibility(View.GONE);
				nextstep_btn.setText(R.string.device_connect_again);
				break;
			case 2:
				if(isconnect){
					wifiMgr=(WifiManager) getSystemService(WIFI_SERVICE);
					// The camera's hotspot SSID is WIFIHEAD plus the device id, wrapped in double
					// quotes, because getSSID and WifiConfiguration.SSID use the quoted form.
					String wifi="\""+Utils.WIFIHEAD+DeviceId+"\"";
					boolean connected=wifiMgr.getConnectionInfo().getSSID().equals(wifi);
					// While not on the camera network it asks to join again and checks in 3
					// seconds; once joined it starts the login thread and checks again every 10
					// seconds.
					if(!connected){
						wificonnect(wifi);
						Message msg1=new Message();
						msg1.what=2;
						handler.sendMessageDelayed(msg1, 3000);
						
					}else{
						new connThread().start();
						Message msg2=new Message();
						msg2.what=2;
						handler.sendMessageDelayed(msg2, 10000);//10秒后再次检查连接
					}
				}
				
				
				break;

			default:
				break;
			}
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_the_next_after_add);
		DeviceId=getIntent().getStringExtra("DeviceId");
		DevicePwd=getIntent().getStringExtra("DevicePwd");
		WifiName=getIntent().getStringExtra("WifiName");
		WifiPwd=getIntent().getStringExtra("WifiPwd");
		init();
		nextstep();
	}
	public void init(){
		connecting_layout=(LinearLayout) findViewById(R.id.connecting_layout);
		toconnect_layout=(LinearLayout) findViewById(R.id.toconnect_layout);
		centerimg=(ImageView) findViewById(R.id.centerimage);
		process_wait=(ImageView) findViewById(R.id.process_wait);
		nextstep_btn=(Button) findViewById(R.id.nextstep_btn);
		skip_btn=(Button) findViewById(R.id.skip_btn);
		tv_wait=(TextView) findViewById(R.id.tv_wait);
		nextstep_btn.setOnClickListener(this);
		skip_btn.setOnClickListener(this);
		centerimg.setBackgroundResource(R.drawable.connect_failed);
		toconnect_layout.setVisibility(View.VISIBLE);
		connecting_layout.setVisibility(View.GONE);
		tv_wait.setText(wait+"");
		wifiMgr=(WifiManager) getSystemService(WIFI_SERVICE);
		// This is saved before nextstep switches networks so that the failure paths can rejoin it,
		// which relies on onCreate calling init before nextstep.
		formerwifi=wifiMgr.getConnectionInfo().getSSID();
		// The last entry of MainActivity.list is taken as the device being set up, so the list
		// must not be empty here or the index becomes -1.
		ondoIpc=MainActivity.list.get(MainActivity.list.size()-1);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextstep_btn:
			nextstep();
			break;
		case R.id.skip_btn:
			startActivity(new Intent(TheNextAfterAddActivity.this, MainActivity.class));
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Starts or restarts an attempt: it shows the connecting layout, starts both animations and
	 * the countdown, asks the system to join the camera hotspot and schedules the first SSID check
	 * 3 seconds later.
	 */
	public void nextstep(){
		centerimg.setBackgroundResource(R.anim.connectwait);
		frameAnimation=(AnimationDrawable) centerimg.getBackground();
		frameAnimation.start();
		
		loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
		process_wait.startAnimation(loadingAnimation);
		Message msg1=new Message();
		msg1.what=1;
		handler.sendMessage(msg1);
		toconnect_layout.setVisibility(View.GONE);
		connecting_layout.setVisibility(View.VISIBLE);
		
		String wifi="\""+Utils.WIFIHEAD+DeviceId+"\"";
		wificonnect(wifi);
		
		// Any pending message 2 is dropped first so a retry does not leave two polling loops
		// running.
		handler.removeMessages(2);
		Message msg2=new Message();
		msg2.what=2;
		handler.sendMessageDelayed(msg2, 3000);
	}
	@Override
	protected void onDestroy() {
		// Dropping every pending message keeps a queued countdown tick, poll or -7 step from
		// running against this finished activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	/**
	 * @param wifi
	 * wifi连接
	 */
	public void wificonnect(String wifi) {
		// Builds an open, hidden-network profile (key management NONE, no pre-shared key), adds it
		// and enables it with disableOthers true; the wifi argument must already be quoted.
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = wifi;
		config.preSharedKey = null;
		config.hiddenSSID = true;
		config.status = WifiConfiguration.Status.ENABLED;
		config.allowedGroupCiphers
				.set(WifiConfiguration.GroupCipher.TKIP);
		config.allowedGroupCiphers
				.set(WifiConfiguration.GroupCipher.CCMP);
		config.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.TKIP);
		config.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.CCMP);
		config.allowedKeyManagement
				.set(WifiConfiguration.KeyMgmt.NONE);
		config.allowedProtocols
				.set(WifiConfiguration.Protocol.WPA);
		int wcgId = wifiManager.addNetwork(config);
		wifiManager.enableNetwork(wcgId, true);
	}
	
	public void scanIPC(){
		WifiManager wifiMgr=(WifiManager) getSystemService(WIFI_SERVICE);
		wifiMgr.startScan();
		// wifialert starts at 1, so Wi-Fi is switched on at most once per activity instance; later
		// calls only scan.
		if(wifialert>=1){
			wifialert--;
			if (!wifiMgr.isWifiEnabled()) {
				wifiMgr.setWifiEnabled(true);
			}
		}
	}
	int wifialert=1;//只提示一次打开wifi
	
	/**
	 * @category 连接选中的视频监控设备
	 */
	class connThread extends Thread{
		@Override
		public void run() {
			try{
			// Gives the device object this activity's handler before logging in. Admin or guest
			// status starts the heartbeat thread, and any other status requests a CONNECT command
			// instead. Exceptions are swallowed, and the 10-second poll in case 2 starts another
			// try.
			ondoIpc.setHandlerActivity(handler);
				if(ondoIpc.getStatus() == Commond.LOGIN_STATUS_ADMIN||
						ondoIpc.getStatus() == Commond.LOGIN_STATUS_GUEST){
					ondoIpc.startHeartThread();//登陆连接IPC  
				}else{
					ondoIpc.setCmd(Commond.CONNECT);
				}
			}catch(Exception e){
			}
		}
	}
	//向设备发送设置wifi命令，失败时断开连接
	class setThread extends Thread{
		@Override
		public void run() {
			int index=ondoIpc.getIndex();
			int ret = NetCore.NMSendCmd(index, Commond.SET_WIFI_CMD, Commond.SET_WIFI_CMD_BODY(3, WifiName, WifiPwd), Commond.SET_WIFI_CMD_BODY(3, WifiName, WifiPwd).length());
			// After a negative return the admin loop in -6 sends again 10 seconds later while
			// isset is still true.
			if(ret<0){
				NetCore.NMDisConnect(index);
				Utils.log(1, "Tag", "send wifi set fail");
			}
		}
	}
}

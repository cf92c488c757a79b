/*
 * Shows the saved cameras and keeps their connections up, and is the app's entry point. onCreate
 * opens the database, shows the gesture lock if a pattern is saved, and starts a background check
 * for a newer APK. It then calls init, which loads the static device list once, wires the UI and
 * three broadcast receivers, and starts network-core setup on a worker thread. Worker threads
 * report back only through statushandler, by message code: 0 and 1 for the update, -1 and -5 for
 * network init, and -6 for the end of a refresh. A -5 message or a resume starts updateRunable,
 * which gives each device its own thread that either keeps a login alive or sends CONNECT.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.adapter.DeviceAdapter;
import com.lansaTro.camera.db.DBHelper;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.MyWifiManager;
import com.lansaTro.camera.db.UpDateApk;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.gusturelock.LockActivity;
import com.lansaTro.pullfresh.AbPullToRefreshView;
import com.seldeto.api.NetCore;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener {
	
	/**
	 * Static, so it outlives this instance and other screens can reach a device by its list
	 * position. It is read from the DeviceList table only while it is still null.
	 */
	public static ArrayList<DeviceInfo> list = null;
	private RelativeLayout addDeviceBtn;
	private RelativeLayout netSearchBtn;
	
	/**
	 * 刷新控件
	 */
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private DeviceAdapter deviceAdapter;                       //定义适配器
	private ListView devicesListView;                       //摄像机列表

	private String TAG = "MainActivity";
	public ArrayList<String> devicesData;

	/**
	 * Loop condition for the timer thread; onDestroy clears it.
	 */
	boolean timerRunning=true;

	/**
	 * Set by the first Back press and cleared 2000 ms later by a TimerTask, so Back only leaves
	 * the screen when pressed twice within that window.
	 */
	private boolean isExit;   //是否退出标志

	private ImageButton systemSetBtn;// 系统设置
	MyWifiManager wifiManager;
	Handler handler;
	public static String initWIFI;                            //记录本机之前的无线网SSID
	int heigh=240;
	/**
	 * Result of NetCore.NMInit; -1 means the network core failed to start.
	 */
	int initResult=-1;
	/**
	 * Starts at 1, so openWifi runs for whichever of onResume or updateRunable gets there first,
	 * and every later call skips it.
	 */
	int wifialert=1;
	private UpDateApk updateapk;
	private AlertDialog mDialog;
	/**
	 * While timerRunning is true, posts an empty message to getHandler() and then sleeps 10000 ms.
	 * The flag is checked only between sleeps, so the loop can run up to one more pass after it is
	 * cleared.
	 */
	Thread timer = new Thread(new Runnable(){
		public void run() {
			Utils.log(1, TAG, "timer is start");
			while(timerRunning){
				Message message = Message.obtain();
				getHandler().sendMessage(message);
				try {
					Thread.sleep(10000);      //每10秒发送一次
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_layout);
		
		/****************** 创建数据库 ***********************************/
		Utils.dbhelper=new DBHelper(this);
		// The shared database must be open before init, because init reads the DeviceList table
		// through Utils.db.
		Utils.db=Utils.dbhelper.openDatabase();
		
		/*********************手势轨迹密码***************************/
		SharedPreferences preferences = getSharedPreferences(Utils.LOCK, Context.MODE_PRIVATE);
		// A non-null pattern means the user set a gesture lock, so LockActivity is opened on top
		// of this screen.
		String pattern_key = preferences.getString(Utils.LOCK_KEY, null);
		if(pattern_key != null){
			Intent intent = new Intent(MainActivity.this, LockActivity.class);
			intent.putExtra("FromActivity", "MainActivity");
			startActivity(intent);
		}

		/****************运行开始自动更新更新apk*********************/
		updateapk = new UpDateApk(MainActivity.this, Utils.Url_version, Utils.Path_apk);
		// The update check does network I/O, so it runs off the UI thread and reports as message
		// 0.
		new Thread(new Runnable() {		
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				try {
						// If connectForInfo throws, arg1 keeps its default of 0, so the handler
						// treats the result as no update.
						msg.arg1 = updateapk.connectForInfo() ? 1:0;
				} catch (Exception e) {
					e.printStackTrace();
				}
				statushandler.sendMessage(msg);
			}
		}).start();

		// A failure anywhere in init is only printed, so later steps still run even if some views
		// or receivers were never set up.
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Created after init, yet onResume and updateRunable both use it.
		wifiManager=new MyWifiManager(MainActivity.this);
		
		/*************记录本机之前的无线网SSID*******************/
		initWIFI = wifiManager.getCurrentWifi().getSSID();
		
		/**************信息打印**************************/
		Utils.log(1, TAG, "onCreate()..:"+getApplication().getPackageName());
	}

	public void init() throws Exception{

		Utils.log(1, "tag", "init()");
		
		/**************在子线程中初始化ndk的jni接口*****************/
		new Thread(new JNIinit()).start();
		

		devicesData = new ArrayList<String>();
		
		addDeviceBtn=(RelativeLayout)findViewById(R.id.addDeviceBtn);
		addDeviceBtn.setOnClickListener(this);
		netSearchBtn=(RelativeLayout)findViewById(R.id.netSearchBtn);
		netSearchBtn.setOnClickListener(this);
		systemSetBtn=(ImageButton)findViewById(R.id.system_set_btn);
		systemSetBtn.setOnClickListener(this);
		
		
		/****************摄像机列表**************************/
		/**
		 * 刷新控件
		 */
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		//设置头部的进度条图标
     	mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		
		// Column 1 is read as the device ID, 2 as its password and 3 as its name.
		if (list==null){
			list=new ArrayList<DeviceInfo>();
			Utils.cs = Utils.db.query("DeviceList", null, null, null, null, null, null);
			Utils.cs.moveToFirst();                                      //DB游标，第一行
			
			while (Utils.cs.isAfterLast()==false){
				
				String deviceId=Utils.cs.getString(1);          //摄像机ID
				String devicePass=Utils.cs.getString(2);        //摄像机密码
				String deviceName=Utils.cs.getString(3);
				// The image name is derived from the ID, so a device "A1" gets "A1.jpg". The
				// status starts at -1, which is neither admin nor guest login, so MyRunable sends
				// CONNECT for it.
				DeviceInfo t=new DeviceInfo(deviceId,devicePass,deviceId+".jpg",deviceName,-1,null);
				list.add(t);

				Utils.cs.moveToNext();
			}
			Utils.log(1, TAG, "init do");
		}
		
		devicesListView = (ListView) findViewById(R.id.devicesListView); //列表
		// statushandler is passed to the adapter so that row actions report to the same handler as
		// the worker threads.
		deviceAdapter = new DeviceAdapter(MainActivity.this, list, devicesListView, statushandler);
		devicesListView.setAdapter(deviceAdapter);
	
		
		/***********各种监听广播*******************/
		 IntentFilter iFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
       	 // The Home-key and screen-off receivers stop device heartbeats; the network receiver
       	 // disconnects devices. All three are unregistered in onDestroy.
       	 registerReceiver(mHomeKeyEventReceiver, iFilter);        //Home键监听广播
       	 iFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
       	 registerReceiver(mScreenEventReceiver, iFilter);         //手机息屏广播监听。
       	 iFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
       	 registerReceiver(mNetChangeEventReceiver, iFilter);      //网络变化广播
	
       	Utils.log(1, "tag", "init()finish");
	}
	
	public Handler getHandler(){

		return this.handler;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Utils.log(1, "tag", "onResume()");
     
		// Marks that no device is open for work while this list screen is showing.
		Utils.workDev = Utils.NO_DEV;                                //当前页面没有工作设备
		
			if (wifialert>=1){
				wifialert--;
				wifiManager.openWifi();
			}
			wifiManager.getWifiList(devicesData,Utils.IPCWIFISYNTAX,Utils.WIFIHEAD, "", false);

		// Runs on every resume, so returning from another screen reconnects devices and rechecks
		// AP mode.
		new Thread(new updateRunable()).start();          //这才是开始初始化更新device
		// A new adapter is built so the rows show any changes other screens made to the shared
		// list.
		devicesListView.setAdapter(new DeviceAdapter(MainActivity.this,list,devicesListView,statushandler));       
		Utils.log(1, "tag", "onResume()finish");
	}

	//启动
	@Override
	protected void onStart() {
		super.onStart();

		Utils.log(1, TAG, "onStart()");
	}

	//停止
	@Override
	protected void onStop() {
		super.onStop();

		Utils.log(1, TAG, "onStop()");
	}  

	@Override
	protected void onPause() {
		super.onPause();

		Utils.log(1, TAG, "onPause()");
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.system_set_btn:
			intent=new Intent(MainActivity.this, SystemSetActivity.class);
			startActivity(intent);
			break;
		case R.id.addDeviceBtn:
			addDevice();
			break;
		case R.id.netSearchBtn:
			netSearch();
			break;
		}
	}
	
	//========添加设备==============
	private void addDevice(){
		Intent intent = new Intent(MainActivity.this, AddDeviceActivity.class);
		intent.putExtra("scanResult", "");
		startActivity(intent);
	}
	
	//======搜索========
	private void netSearch(){
		Intent intent = new Intent(MainActivity.this, FindDeviceWifiActivity.class);
		startActivity(intent);
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Any key other than Back, and the first Back press, return false without passing the key
        // on.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(!isExit){  
                isExit = true;  
                Toast.makeText(this, R.string.toast_press_again_to_exit, Toast.LENGTH_SHORT).show();

               Timer timer = new Timer();
               timer.schedule(new TimerTask() {	
    				@Override
    				public void run() {
    					isExit = false; // 取消退出
    				}
    			}, 2000); // 2秒后取消退出状态
            }else{
            	 // Second Back within 2 s: the default handling finishes the activity.
            	 return super.onKeyDown(keyCode, event);
            }	
        }
        return false;
    } 
	
	//============程序退出===========================
	protected void onDestroy() {
		Utils.log(1, TAG, "onDestroy()");
		
		// Each device is told to interrupt its own threads before the network core is shut down.
		for(int i=0;i<list.size();i++)
			list.get(i).setThreadInterrupt();

		NetCore.NMDeInit();
		
		unregisterReceiver(mHomeKeyEventReceiver);                   //销毁广播
		unregisterReceiver(mScreenEventReceiver);
		unregisterReceiver(mNetChangeEventReceiver);

		// Ends the timer thread's loop after its current sleep.
		timerRunning=false;
		Utils.cs.close();
		super.onDestroy();

		// Ends the whole process, not just this activity, so the static list is loaded again on
		// the next launch.
		System.exit(0); 
	}

	//下拉刷新：更新列表，15秒后结束刷新状态
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// The refresh reconnects devices right away. A second thread clears the spinner after a
		// fixed 15000 ms, whether or not the devices have answered by then.
		new Thread(new updateRunable()).start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = -6;
				statushandler.sendMessage(msg);
			}
		}).start();
	}

	
	/*************************************Handler跟广播接收机，线程&线程函数*********************************************************************/
	
	/****************JNI接口初始化**********************************/
	class JNIinit  implements Runnable{

		@Override
		public void run() {
			
			// NMInit can block, which is why it runs in this thread. Message -1 shows an error and
			// finishes the activity; -5 starts the first list update.
			initResult=NetCore.NMInit();
			if (initResult==-1)
				statushandler.sendEmptyMessage(-1);
			else{
				statushandler.sendEmptyMessage(-5);
				
				Utils.log(1, "tag", "JNIinitfinish--"+initResult);
			}
		}
		
	}
	//==============摄像机列表更新线程=======================
	class updateRunable implements Runnable{

		public void run() {
			Utils.log(1, TAG, "thread_updatelist is start");
			
			// Same one-time Wi-Fi enable and list refresh as in onResume, repeated because this
			// runnable also starts from message -5 and from pull-to-refresh.
			if (wifialert>=1){
				wifialert--;
				wifiManager.openWifi();
				
			}

			wifiManager.getWifiList(devicesData,Utils.IPCWIFISYNTAX,Utils.WIFIHEAD, "", false);
			
			// Starts one MyRunable thread per device without waiting for it. A device whose ID
			// appears in devicesData is flagged as being in AP mode.
			for(int i=0;i<list.size();i++){
				
				MyRunable tmp=new MyRunable(i,list);
				new Thread(tmp).start();
				// Locks devicesData while checking it, since scans can refill it from other
				// threads.
				synchronized (devicesData) {
				if (devicesData.contains(list.get(i).getDeviceId()))
					list.get(i).isapmode=true;
				else list.get(i).isapmode=false;
				}
				Utils.log(1, "tag", "th"+i+" is start");
			}
			Utils.log(1, TAG, "thread_updatelist is over");
		}		
	}
	//================摄像机列表更新初始化线程=============
	class MyRunable implements Runnable{
	
		int index;
		DeviceInfo ondoIpc;
		ArrayList<DeviceInfo> list;
	
		public MyRunable(int index,ArrayList<DeviceInfo> list){
			this.index=index;
			this.list=list;
			ondoIpc=list.get(index);
		}
		
		/**
		 * Points the device's callbacks at statushandler first, so replies to the commands below
		 * come back to this screen. Exceptions are swallowed, so one failing device does not stop
		 * the others.
		 */
		public void run() {
			
			try {
				ondoIpc.setHandlerActivity(statushandler);
				// A device that is already logged in (admin or guest) only needs its heartbeat
				// started; any other status gets a CONNECT command.
				if(ondoIpc.getStatus()==Commond.LOGIN_STATUS_ADMIN||ondoIpc.getStatus()==Commond.LOGIN_STATUS_GUEST)
					ondoIpc.startHeartThread();
				else ondoIpc.setCmd(Commond.CONNECT);
			} catch (Exception e) {
			}
		}
	}
	
	//状态消息
	Handler statushandler = new Handler() {
		public void handleMessage(Message msg) {

			// Every message, whatever its code, rebuilds the adapter so the list shows the latest
			// device states.
			devicesListView.setAdapter(new DeviceAdapter(MainActivity.this, list, devicesListView, statushandler));
			
			switch (msg.what) {
			case 0:

				try{
					// The dialog appears only when the check succeeded (arg1 1) and versionIsOld()
					// also holds.
					if(msg.arg1 == 1 && updateapk.versionIsOld()){                  //新版本存在且版本较新
						
						View contentView = LayoutInflater.from(MainActivity.this).inflate(R.layout.update_dialog, null);
						((TextView)contentView.findViewById(R.id.versionname)).setText(updateapk.getVersionName());
						((TextView)contentView.findViewById(R.id.time_update)).setText(updateapk.getTime_update());
						((TextView)contentView.findViewById(R.id.size_apk)).setText(updateapk.getSize_apk());
						TextView tv = (TextView)contentView.findViewById(R.id.description_tv);
						tv.setText(updateapk.getDescription());
						tv.setMovementMethod(ScrollingMovementMethod.getInstance());
						
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						// The content view is set after show(), so it replaces the dialog's
						// default layout.
						mDialog = builder.create();
						mDialog.show();
						mDialog.setContentView(contentView);
						contentView.findViewById(R.id.download_no).setOnClickListener(new View.OnClickListener() {	
							@Override
							public void onClick(View arg0) {
								mDialog.dismiss();
							}
						});
						contentView.findViewById(R.id.download_yes).setOnClickListener(new View.OnClickListener() {		
							public void onClick(View arg0) {    //在新线程中下载APK
								new Thread(new Runnable() {
									@Override
									public void run() {
										Message msg = new Message();
										msg.what = 1;
										try {
											// The download runs off the UI thread; its result
											// comes back as message 1, where arg1 1 installs the
											// APK and 0 shows a failure toast.
											msg.arg1 = updateapk.connectForAPKDownload() ? 1:0;
										} catch (Exception e) {
											msg.arg1 = 0;
											e.printStackTrace();
										}
										statushandler.sendMessage(msg);
									}
								}).start();
								mDialog.dismiss();
							}
						});
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}

				
				break;
			case 1:
				if(msg.arg1 == 1)
					updateapk.installApk();
				else Toast.makeText(MainActivity.this, R.string.download_fail,Toast.LENGTH_SHORT).show();
				break;
			case -1:
				// Shown when network-core init returns -1; the activity then finishes.
				Toast.makeText(MainActivity.this, "\u7db2\u7d61\u521d\u59cb\u5316\u5931\u8d25", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case -5:

				// Network core is ready, so the first connect pass over all devices can start.
				new Thread(new updateRunable()).start();
				break;

			case -6:
				// Sent 15 s after a pull-to-refresh to stop the header spinner.
				mAbPullToRefreshView.onHeaderRefreshFinish();
				break;
			}
		}
	};
	
	
	/**************监听事件广播****************************************************************/
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {

    	String SYSTEM_REASON = "reason"; 
    	String SYSTEM_HOME_KEY = "homekey"; 
    	String SYSTEM_HOME_KEY_LONG = "recentapps"; 

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            	//表示按了home键或者长按了home键
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // Only the "homekey" reason stops heartbeats; "recentapps" is matched but does
                // nothing.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                	for(int i = 0; i < list.size(); i++){
						list.get(i).stopHeartThread();
                	}
                	Utils.log(1, TAG, "doHomeKey");
                }
                else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                	;
                }
            }
        }
    };
    
    private BroadcastReceiver mScreenEventReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Turning the screen off stops every device heartbeat; onResume later reconnects.
			if(Intent.ACTION_SCREEN_OFF.equals(action)){ 
				for(int i = 0; i < list.size(); i++){
					list.get(i).stopHeartThread();
				}
				Utils.log(1, TAG, "screen_off");
            }
		}
    	
    };
    
    private BroadcastReceiver mNetChangeEventReceiver = new BroadcastReceiver(){

    	@Override
        public void onReceive(Context context, Intent intent) {
        	ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        	//wifi  
        	NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); 
        	
        	TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
        	// With no telephony (PHONE_TYPE_NONE), mobile is treated as DISCONNECTED instead of
        	// being queried.
        	int phoneType = telephonyManager.getPhoneType();
        	
        	//mobile 3G Data Network  
        	NetworkInfo.State mobile = phoneType == TelephonyManager.PHONE_TYPE_NONE ? NetworkInfo.State.DISCONNECTED : conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        	//wifi和移动网络都断开时，通知所有设备
        	if(wifi != null && mobile != null && NetworkInfo.State.CONNECTED == wifi){ 
        		;
            }else if(wifi != null && mobile != null && NetworkInfo.State.CONNECTED == mobile){ 
            	;                                                             
        	} else if(wifi != null && mobile != null 
        			&& NetworkInfo.State.CONNECTED != wifi 
        			&& NetworkInfo.State.CONNECTED != mobile){ 
        		// Reached only when both Wi-Fi and mobile are not CONNECTED; every device is then
        		// sent DISCONNECT. The other branches do nothing.
        		for(int i = 0; i < list.size(); i++){
        			list.get(i).setCmd(Commond.DISCONNECT);                                
        		}
        	} else if(wifi != null){ 
            	; 
        	}           	  
        }
    };
    
    
}

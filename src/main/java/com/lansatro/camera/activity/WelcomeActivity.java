/*
 * Runs the app's opening screen. On first launch it shows a privacy agreement and stores the
 * user's consent in the "alarm" preferences. It then either asks for a server address through
 * SelectIpActivity, or starts MQTT work on a background thread and schedules two handler messages:
 * one starts permission checks after 2 s, the other lets a tap on the layout open MainActivity
 * after 5 s. Push data from the launch intent, a new intent or a broadcast sets isPush, and toHome
 * passes that on as an extra. next() and init() must run after setContentView, because init looks
 * up views from that layout.
 */
package com.lansaTro.camera.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.MyAlertDialog;
import com.lansatro.camera.mqtt.Mqtt;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.PermissionUtils;
import com.lansaTro.camera.utils.Utils;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

public class WelcomeActivity extends Activity implements View.OnClickListener {
	private ImageView startBtn;
	private DisplayMetrics displayMetrics;
	private int screenWidth;
	private int screenHeight;
	private RelativeLayout whole_layout; // 全局布局
	private ImageView img_wait;
	LinearLayout center_text;
	/**
	 * Cleared by a tap. The default branch of welHandler only calls toHome while this is still
	 * true.
	 */
	boolean autoHome=true;
	String TAG="WelcomeActivity";

	private Context context;


	Animation anim;
	/**
	 * Set by the first onCreate that passes the check below, and never reset in this class.
	 */
	static boolean isLunched = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		// The flag is static, so it lasts as long as the process: a later instance opened above
		// another screen of this app closes at once; one that starts a task again goes on.
		if(isLunched && !isTaskRoot()){
			finish();
			return;
		}
		isLunched = true;
		// Push extras are read before anything else, so isPush is already known by the time toHome
		// builds its intent.
		getIntentData(getIntent());
		Log.i("==>", "==启动=WelcomeActivity");
		setContentView(R.layout.welcome_activity_layout);
		// The consent flag is the "privacy" key in the "alarm" preferences and is false on first
		// run. In that case next() is held back until the user taps Yes.
		if (!getSharedPreferences("alarm",Activity.MODE_PRIVATE).getBoolean("privacy",false)){
			//弹出用户协议
            final MyAlertDialog al=new MyAlertDialog(this,getResources().getString(R.string.url_privacy_agreement),getResources().getString(R.string.agree),getResources().getString(R.string.refuse));
            al.setYesClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					try {
						al.getDialog().dismiss();
						// commit() writes synchronously, so consent is stored before next() goes
						// on, and the dialog is skipped on later launches.
						getSharedPreferences("alarm",Activity.MODE_PRIVATE).edit().putBoolean("privacy",true).commit();
						next();
					} catch (Exception e) {
						Utils.log(Log.INFO, TAG, " " + e.getMessage());
					}
                }
            });
            al.setNoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    al.getDialog().dismiss();
                    finish();
                    // On refusal the activity is finished first, then the whole process is ended
                    // one second later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            System.exit(0);
                        }
                    },1000);
                }
            });
            al.show();
		}else{
			next();
		}
	}

	private void next(){
		// A null or empty server address opens SelectIpActivity with request code 1.
		// onActivityResult then carries out the same startup steps as the else branch.
		if (TextUtils.isEmpty(CameraApplication.instance.getServerIp(context))){
			Intent intent = new Intent(context, SelectIpActivity.class);
            this.startActivityForResult(intent, 1);
		}else{
			getlinkpointlist();
			init();
			Utils.refreshlogfile();
			//默认打开wifi初始状态wifi报警资源
			getSharedPreferences("alarm",Activity.MODE_PRIVATE).edit().putBoolean("alarm_wifi",true).commit();

		}
		//华为启动
		receiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CODELABS_ACTION2);
		registerReceiver(receiver, intentFilter);
	}


	private MyReceiver receiver;
	private static final String CODELABS_ACTION2 = "com.huawei.codelabpush.action2";

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	private boolean isPush = false;
	/**
	 * Logs each extra of the intent. isPush becomes true only when "_push_cmd_type" equals "cosa",
	 * and nothing here sets it back to false.
	 */
	private void getIntentData(Intent intent) {
		String msgId = "";

		String cmd = "";

		int notifyID = -1;

		if (intent != null) {
			msgId = intent.getStringExtra("_push_msgid");

			cmd = intent.getStringExtra("_push_cmd_type");
			notifyID = intent.getIntExtra("_push_notifyid", -1);
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				for (String key : bundle.keySet()) {
					String content = bundle.get(key).toString();
					Log.i(TAG,"receive data from push, key = " + key + ", content = " + content);
					if("_push_cmd_type".equals(key) && "cosa".equals(content)){
						isPush = true;
					}
				}
			}
			Log.i(TAG,"receive data from push, msgId = " + msgId + ", cmd = " + cmd +", notifyId = " + notifyID);
		} else {
			Log.i(TAG,"intent = null");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getIntentData(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled. If the address screen is cancelled, only a toast is
		// shown: init() is not called, so no handler messages are queued and the screen stays
		// until back is pressed.
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					getlinkpointlist();
					init();
					Utils.refreshlogfile();
					//默认打开wifi初始状态wifi报警资源
					getSharedPreferences("alarm",Activity.MODE_PRIVATE).edit().putBoolean("alarm_wifi",true).commit();
				} else if(resultCode == RESULT_CANCELED){
					Toast.makeText(WelcomeActivity.this,getString(R.string.server_address)+getString(R.string.nothing),Toast.LENGTH_SHORT).show();
				}
				break;
		}
		Log.i(TAG,String.valueOf(requestCode));
		Log.i(TAG,String.valueOf(resultCode));
	}




	/**
	 * Mqtt.updata and Mqtt.init(1) run on a new thread so that they do not block the main thread
	 * during startup.
	 */
	private void getlinkpointlist() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Mqtt.updata();
				Mqtt.init(1);
			}
		}).start();
		test();
	}


	/**
	 * Reads the display size, hides the centre text when Manager.customMade is set, and queues the
	 * two timed welHandler messages.
	 */
	protected void init() {

		displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		whole_layout = (RelativeLayout) findViewById(R.id.whole_layout);
		center_text = (LinearLayout) findViewById(R.id.center_text);
		if (Manager.customMade)
			center_text.setVisibility(View.GONE);
		img_wait = (ImageView) findViewById(R.id.img_wait);

		anim = AnimationUtils.loadAnimation(this, R.anim.rotate_welcome_bdw);

		// Clicks are accepted after 5 s, permissions are requested after 2 s
		welHandler.sendEmptyMessageDelayed(1, 5000);
		welHandler.sendEmptyMessageDelayed(2, 2000);

	}

	private void initLogger() {
		final PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
				.showThreadInfo(false)  // Whether to show thread info or not
				.methodCount(2)         // How many method lines to show
				.methodOffset(7)        // Hides internal method calls up to offset
				.tag("POWER")   // Global tag for every log
				.build();
		Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));

	}

	@SuppressLint("HandlerLeak")
	private Handler welHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					whole_layout.setOnClickListener(WelcomeActivity.this);
					break;
				case 2:
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
						getPermission();
					else
						welHandler.postDelayed(null,1000);
					break;
				default:
					if (autoHome)
						toHome();
					break;
			}
			super.handleMessage(msg);
		}

	};


	@Override
	public void onClick(View v) {
		autoHome=false;
		toHome();
	}

	private void toHome() {

		// Drops all queued messages so that none reach handleMessage after this activity finishes.
		welHandler.removeCallbacksAndMessages(null);
		Intent intent = new Intent(this, MainActivity.class);
		if (isPush)
			intent.putExtra("from","DPS_Service");
		startActivity(intent);
		finish();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the process. Every key, back included, returns false without calling super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			System.exit(0);
		}
		return false;
	}

	/**
	 * The full list, always passed with request code 2. Code 2 is what onRequestPermissionsResult
	 * uses to decide that a storage denial simply finishes the activity.
	 */
	private String[] permissionArray={Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,Manifest.permission.MODIFY_AUDIO_SETTINGS,Manifest.permission.CHANGE_NETWORK_STATE
			,Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,Manifest.permission.CAPTURE_AUDIO_OUTPUT,Manifest.permission.VIBRATE,Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.CHANGE_WIFI_STATE
			,Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.INTERNET,Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,Manifest.permission.RECEIVE_BOOT_COMPLETED,Manifest.permission.WAKE_LOCK
			,Manifest.permission.WRITE_SETTINGS, Manifest.permission.DISABLE_KEYGUARD, Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION};
	@RequiresApi(api = Build.VERSION_CODES.M)
	private void getPermission(){
		if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED
				||checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
			if(shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
					&&shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
				PermissionUtils.checkPermissionArray(this,permissionArray,2);
			else {
				Utils.log(1, TAG, "requestPermissions---１");
				PermissionUtils.checkPermissionArray(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
			}
			PermissionUtils.checkPermissionArray(this,permissionArray,2);
		}else {
			storage = true;
			PermissionUtils.checkPermissionArray(this,permissionArray,2);
		}
	}

	/**
	 * True once both storage permissions are known to be granted. Together with a result longer
	 * than two entries, it gates the final step of onRequestPermissionsResult.
	 */
	boolean storage=false;

	@Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        Utils.log(1, TAG, "shouldShowRequestPermissionRationale==" + permission);
		return super.shouldShowRequestPermissionRationale(permission);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Utils.log(1,TAG,"onRequestPermissionsResult=="+requestCode+"----count:"+permissions.length);
		for(int i=0;i<permissions.length;i++) {
			Utils.log(1, TAG, "requestPermissions---:" + permissions[i] + " -- " + grantResults[i]);
			switch (permissions[i]) {
				case Manifest.permission.WRITE_EXTERNAL_STORAGE:
				case Manifest.permission.READ_EXTERNAL_STORAGE:
					// grantResults can be shorter than permissions. A storage entry with no
					// matching result finishes the activity.
					if(i<grantResults.length){
						Utils.log(1,TAG,"onRequestPermissionsResult==EXTERNAL_STORAGE=grantResults[i]:"+grantResults[i]);
						if(grantResults[i]!=PackageManager.PERMISSION_GRANTED) {
							Utils.log(1, TAG, "onRequestPermissionsResult==EXTERNAL_STORAGE=finish:" + requestCode);
							switch (requestCode) {
								case 1:
									try {

											Utils.log(1, TAG, "无法正常运行，请开启应用权限！==should get Permission");
											//跳走

											Uri packageURL = Uri.parse("package:" + getPackageName());
											Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURL);
											// FLAG_ACTIVITY_NEW_TASK lets the settings screen
											// outlive this activity, which is finished right
											// after.
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
											finish();

									} catch (Exception e) {
										// If the settings screen cannot be opened, the user is
										// told to set the permission by hand and the activity
										// still finishes.
										Utils.log(1,TAG,"跳转失败，请手动跳转进行权限设置..go to set error");
										Toast.makeText(WelcomeActivity.this, R.string.text_gotopermissionset_fail, Toast.LENGTH_LONG).show();
										finish();
									}
									break;
								case 2:
									finish();
									break;
							}
						}else {
							storage = true;
							PermissionUtils.checkPermissionArray(this,permissionArray,2);
						}
					}else{
						finish();
					}
					break;
			}
		}
		Utils.log(1,TAG,"onRequestPermissionsResult=="+requestCode+"--finished");
		// More than two entries means this result came from the full list rather than the
		// two-entry storage request.
		if(permissions.length>2&&storage){
			welHandler.postDelayed(null,100);
		}
	}


    private void test() {
    }


	/**
	 * Listens for the action in CODELABS_ACTION2. A "msg" extra equal to "1" sets isPush, so the
	 * next toHome adds the "from" extra.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			Log.i("==>","华为 MyReceiver");
			if (bundle != null && bundle.getString("msg") != null) {
				String content = bundle.getString("msg");
				Log.i("==>","华为 MyReceiver =content =  "+content);
				if(content.equals("1")){
					isPush = true;
				}
			}
		}
	}
}

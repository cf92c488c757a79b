/*
 * Plays one camera's live video on a SurfaceView and exposes its controls: picture quality,
 * screenshot, recording, two-way audio, swipe-driven pan/tilt, video mode and picture flip. Every
 * command goes out through NetCore.NMSendCmd with the device's connection index, and a negative
 * return marks the device DISCONNECT. The network broadcast, surfaceCreated, onResume and each
 * quality change start an RtspPalyThread. That thread stops the camera stream, replaces the
 * PlayThread drawing into the surface and requests the stream again. Replies and events arrive as
 * messages on handler, which updates the UI, feeds received audio to TalkLoud and enables the
 * buttons. DisappearThread counts idle half-seconds and has the handler hide the toolbars.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.MyAlertDialog;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.PlayThread;
import com.lansaTro.camera.view.SwitchButton;
import com.lansaTro.camera.view.TalkLoud;
import com.lansaTro.camera.view.TalkMic;
import com.seldeto.api.NetCore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class PlayActivity extends Activity implements OnClickListener,
		SurfaceHolder.Callback {
	TextView spinnerquality;
	ImageView playset,backBtn,ScreenShotBtn;
	TextView image_quality_hd, image_quality_nd, image_quality_gd;
	LinearLayout layout_right;
	DeviceInfo device;
	RadioButton mode_rh, mode_bz, mode_xy;
	RadioGroup mode_group;
	private SoundPool soundPool;
	ProgressBar pb;
	TextView btn_set_attention;
	PopupWindow pwleft, pwright;
	GestureDetector detector;
	ImageView image_up, image_down, image_left, image_right;
	ImageView img;
	SwitchButton inversion_picture_switch;
	CheckBox play_cameraBtn;
	ImageButton play_speekBtn;
	CheckBox play_voiceBtn;
	ImageView play_camera_image, play_speek_image;
	private TalkLoud talk_loud;
	private TalkMic talk_mic;
	/**
	 * Connection index in NetCore, copied from the device in init and again by each
	 * RtspPalyThread; -1 disables the fling commands.
	 */
	private int index = -1;
	ConnectivityManager cm;
	View layoutbottom , layouttop;
	/**
	 * While any of these three locks is true, the -5 message leaves the toolbars shown; lockleft
	 * is true while the quality popup is open.
	 */
	Boolean layoutlock = false ;
	Boolean lockleft = false ;
	Boolean lockright = false ;
	private boolean bSurfaceOk = false;// 是否初始化
	private PlayThread mPlayer = null;
	private SurfaceView sfv_video;
	private SurfaceHolder holder;
	private WakeLock mWakeLock = null;
	NetStateReceiver receiver;
	String TAG = "PlayActivity";
	/**
	 * Idle counter: DisappearThread adds one every 500 ms and any button click or single tap
	 * resets it to 0.
	 */
	int count = 0;
	/**
	 * Keeps DisappearThread looping; onDestroy clears it to end the loop.
	 */
	boolean disappearstatus = true;
	/**
	 * Set by the network receiver once video may play (Wi-Fi, or Yes in the dialog);
	 * surfaceCreated starts a stream only when it is true.
	 */
	boolean videoopen = false;
	/** Between onResume and onPause. */
	private boolean resumed = false;
	/**
	 * Video mode 0, 1 or 2, matching the radios mode_rh, mode_bz and mode_xy; it is filled from
	 * the camera's GET_VIDEOMODE reply or from the radio group.
	 */
	int playmode = 0;
	/**
	 * 0 means the flip switch is on and 1 means it is off, both for the camera's "on"/"off" reply
	 * and for the switch.
	 */
	int playflip = 0;
	public static final int CHANGE_VIDEO = 1;
	/**
	 * True while the talk microphone is sending; the speak button toggles between start and stop
	 * on this flag.
	 */
	boolean radiolock = false ;
	long lastClickTime = 0;//上次按钮点击的时间
	long currentTime = 3001;//这次按钮点击的时间

	/**
	 * Only logs when the screen turns off; any other action is ignored.
	 */
	private BroadcastReceiver mScreenEventReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				Utils.log(1, TAG, "-----&&&&&&&&&&&&&&&&&&&&&&&&&-------");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_activity_layout);
		init();
		// One stream on the system volume; the ID that load returns is not kept, and later play
		// calls pass 1.
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
		soundPool.load(this, R.raw.fw, 1);
		receiver = new NetStateReceiver();
		// The connectivity receiver decides whether and when video starts (see NetStateReceiver).
		registerReceiver(receiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Asks the camera for its current video mode and flip state; the replies come back to
		// handler and fill playmode and playflip.
		new getThread().start() ;
	}

	@SuppressWarnings("deprecation")
	private void init() {
		Intent intent = getIntent();
		// The device is picked from MainActivity.list by the "position" extra, which defaults to 0
		// when absent.
		device = MainActivity.list.get(intent.getIntExtra("position", 0));
		// Lets the device post its events and replies (disconnect, audio, command results) to this
		// screen's handler.
		device.setHandlerActivity(handler);
		index = device.getIndex();
		pb = (ProgressBar) findViewById(R.id.progressBar);
		layoutbottom = findViewById(R.id.play_layoutbottom);
		layouttop = findViewById(R.id.play_layouttop);
		ScreenShotBtn = (ImageView) findViewById(R.id.play_shotBtn);
		backBtn = (ImageView) findViewById(R.id.play_back);
		play_cameraBtn = (CheckBox) findViewById(R.id.play_cameraBtn);
		play_voiceBtn = (CheckBox) findViewById(R.id.play_voiceBtn);
		play_camera_image = (ImageView) findViewById(R.id.play_camera_image);
		play_speek_image = (ImageView) findViewById(R.id.play_speek_image);
		play_cameraBtn.setOnClickListener(this);
		talk_loud = new TalkLoud(device);
		play_voiceBtn.setOnClickListener(this);
		play_speekBtn = (ImageButton) findViewById(R.id.play_speekBtn);
		play_speekBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				event.getAction();
				return false;
			}
		});
		play_speekBtn.setOnClickListener(this);
		ScreenShotBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		spinnerquality = (TextView) findViewById(R.id.image_quality);
		View qualityView = LayoutInflater.from(this).inflate(
				R.layout.image_quality_layout, null);
		pwleft = new PopupWindow(qualityView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pwleft.setContentView(qualityView);
		// With a background drawable set as well, a touch outside the quality popup dismisses it.
		pwleft.setOutsideTouchable(true);// 设置允许在外点击消失
		pwleft.setFocusable(false);
		pwleft.setBackgroundDrawable(new BitmapDrawable());
		// An unknown live type leaves the label with its layout text.
		switch (device.getImageLiveType()) {
		case Commond.VIDEO_HD:
			spinnerquality.setText(R.string.image_quality_HD);
			break;
		case Commond.VIDEO_ND:
			spinnerquality.setText(R.string.image_quality_ND);
			break;
		case Commond.VIDEO_GD:
			spinnerquality.setText(R.string.image_quality_GD);
			break;
		default:
			break;
		}
		spinnerquality.setOnClickListener(this);
		image_quality_hd = (TextView) qualityView.findViewById(R.id.image_quality_hd);
		image_quality_nd = (TextView) qualityView.findViewById(R.id.image_quality_nd);
		image_quality_gd = (TextView) qualityView.findViewById(R.id.image_quality_gd);
		image_quality_hd.setOnClickListener(this);
		image_quality_nd.setOnClickListener(this);
		image_quality_gd.setOnClickListener(this);

		playset = (ImageView) findViewById(R.id.play_setBtn);
		playset.setOnClickListener(this);
		// Guests get no settings panel.
		if(device.getStatus()==Commond.LOGIN_STATUS_GUEST){
			playset.setVisibility(View.GONE);
		}
		layout_right = (LinearLayout) findViewById(R.id.layout_right);
		mode_group = (RadioGroup) findViewById(R.id.mode_group);
		mode_rh = (RadioButton) findViewById(R.id.mode_rh);
		mode_bz = (RadioButton) findViewById(R.id.mode_bz);
		mode_xy = (RadioButton) findViewById(R.id.mode_xy);
		btn_set_attention = (TextView) findViewById(R.id.btn_set_attention);
		btn_set_attention.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				 // Sends the PTZ setting and, only if that send succeeds, a snapshot request; a
				 // reply with SETPARA_PTZ_CMD makes the handler show the success toast.
				 int ret = NetCore.NMSendCmd(index, Commond.SETPARA_PTZ_CMD,
						 Commond.SETPARA_PTZ_CMD_BODY(),
						 Commond.SETPARA_PTZ_CMD_BODY().length()) ;
					
					if (ret < 0) { // 失败
						device.setCmd(Commond.DISCONNECT);
						Utils.log(1, TAG, "NMConnect send SETPARA_PTZ_CMD_BODY fail") ;
					}else{
						String ssnapcfg = Commond.GET_CURRENTPIC2_CMD_BODY();
						ret = NetCore.NMSendCmd(index, Commond.GET_CURRENTPIC_CMD, ssnapcfg, ssnapcfg.length());
						if (ret < 0) {// 失败
							device.setCmd(Commond.DISCONNECT);
						}
					}
			}
		});
		mode_group.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the checked id from the group, not the checkedId argument; an unknown id
				// falls back to mode 0.
				switch (mode_group.getCheckedRadioButtonId()) {
				case R.id.mode_rh:
					playmode = 0;
					break;
				case R.id.mode_bz:
					playmode = 1;
					break;
				case R.id.mode_xy:
					playmode = 2;
					break;
				default:
					playmode = 0;
					break;
				}
				// The mode goes out in two commands, and the second is sent only if the first was
				// sent; either failure marks the device disconnected.
				int ret = NetCore.NMSendCmd(index, Commond.SET_VIDEOMODE_CMD,
						Commond.SET_VIDEOMODE_CMD_BODY(playmode), Commond.SET_VIDEOMODE_CMD_BODY(playmode).length()) ;
				
				if (ret < 0) { // 失败
					device.setCmd(Commond.DISCONNECT);
					Utils.log(1, TAG, "NMConnect send SET_VIDEOMODE_CMD_BODY fail") ;
				}else{
					ret = NetCore.NMSendCmd(index, Commond.SET_VIDEOMODE_CMD,
							Commond.SET_VIDEOMODE_CMD_BODY2(playmode), Commond.SET_VIDEOMODE_CMD_BODY2(playmode).length()) ;
					if (ret < 0) { // 失败
						device.setCmd(Commond.DISCONNECT);
						Utils.log(1, TAG, "NMConnect send SET_VIDEOMODE_CMD_BODY2 fail") ;
					}
				}
			}
		});
		inversion_picture_switch = (SwitchButton) findViewById(R.id.inversion_picture_switch);
		inversion_picture_switch.setState(false);
		inversion_picture_switch
		.setOnChangeListener(new SwitchButton.OnChangeListener() {

			@Override
			public void onChange(SwitchButton sb, boolean state) {
				// Takes the switch's own state rather than the state argument, and playflip
				// changes only when the send succeeds, so the panel keeps showing the last value
				// the camera accepted.
				boolean swich = inversion_picture_switch.getState() ;
				int ret = NetCore.NMSendCmd(index,
						Commond.SET_VIDEOFLIP_CMD,
						Commond.SET_VIDEOFLIP_CMD_BODY(swich),
						Commond.SET_VIDEOFLIP_CMD_BODY(swich).length());
				
				if (ret < 0) { // 失败
					device.setCmd(Commond.DISCONNECT);
					Utils.log(1, TAG, "NMConnect send SET_VIDEOFLIP_CMD_BODY fail") ;
				}else{
					playflip = swich ? 0 : 1 ;
				}
			}
		});

		image_up = (ImageView) findViewById(R.id.play_up);
		image_down = (ImageView) findViewById(R.id.play_down);
		image_left = (ImageView) findViewById(R.id.play_left);
		image_right = (ImageView) findViewById(R.id.play_right);
		detector = new GestureDetector(this,
				new GestureDetector.OnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {

					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						// A tap clears the popup and panel locks, shows both toolbars, hides the
						// settings panel and restarts the idle count.
						lockleft = false ;
						lockright = false ;
						count++ ;
						layoutbottom.setVisibility(View.VISIBLE);
						layouttop.setVisibility(View.VISIBLE);
						layout_right.setVisibility(View.GONE);
						count = 0 ;
						return false;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// The horizontal and vertical pairs each need their axis to dominate, so
						// at most one direction fires per fling. For example, from (500,300) to
						// (300,320) at velocityX -800: dx 200 > 10, signed dy -20 < 200, 200 > 20
						// and 800 > 100, so the left branch sends speed 800.
						if(index != -1){
							if (e1.getX() - e2.getX() > 10
									&& e1.getY() - e2.getY() < 200
									&& Math.abs(e1.getX() - e2.getX()) > Math.abs(e1
											.getY() - e2.getY())
									&& Math.abs(velocityX) > 100) {
								NetCore.NMSendCmd(index,
										Commond.SET_MOTION_CMD,
										Commond.SET_MOTION_CMD_BODY(4,
												Math.abs(velocityX)),
										Commond.SET_MOTION_CMD_BODY(4,
												Math.abs(velocityX)).length());
								image_left.setVisibility(View.VISIBLE);
								// runnablePTZ hides every arrow 500 ms after the swipe.
								handlerPTZ.postDelayed(runnablePTZ, 500);
							} else if (e2.getX() - e1.getX() > 10
									&& e2.getY() - e1.getY() < 200
									&& Math.abs(e1.getX() - e2.getX()) > Math.abs(e1
											.getY() - e2.getY())
									&& Math.abs(velocityX) > 100) {
								NetCore.NMSendCmd(index,
										Commond.SET_MOTION_CMD,
										Commond.SET_MOTION_CMD_BODY(6,
												Math.abs(velocityX)),
										Commond.SET_MOTION_CMD_BODY(6,
												Math.abs(velocityX)).length());
								image_right.setVisibility(View.VISIBLE);
								handlerPTZ.postDelayed(runnablePTZ, 500);
							}

							// Vertical swipes follow the same thresholds with the axes swapped;
							// the speed sent is the absolute vertical velocity.
							if (e1.getY() - e2.getY() > 10
									&& e1.getX() - e2.getX() < 200
									&& Math.abs(e1.getY() - e2.getY()) > Math.abs(e1
											.getX() - e2.getX())
									&& Math.abs(velocityY) > 100) {
								NetCore.NMSendCmd(index,
										Commond.SET_MOTION_CMD,
										Commond.SET_MOTION_CMD_BODY(8,
												Math.abs(velocityY)),
										Commond.SET_MOTION_CMD_BODY(8,
												Math.abs(velocityY)).length());
								image_up.setVisibility(View.VISIBLE);
								handlerPTZ.postDelayed(runnablePTZ, 500);
							} else if (e2.getY() - e1.getY() > 10
									&& e2.getX() - e1.getX() < 200
									&& Math.abs(e1.getY() - e2.getY()) > Math.abs(e1
											.getX() - e2.getX())
									&& Math.abs(velocityY) > 100) {
								NetCore.NMSendCmd(index,
										Commond.SET_MOTION_CMD,
										Commond.SET_MOTION_CMD_BODY(2,
												Math.abs(velocityY)),
										Commond.SET_MOTION_CMD_BODY(2,
												Math.abs(velocityY)).length());
								image_down.setVisibility(View.VISIBLE);
								handlerPTZ.postDelayed(runnablePTZ, 500);
							}
						}
						return false;
					}
				});
		sfv_video = (SurfaceView) findViewById(R.id.playerView);
		holder = sfv_video.getHolder();
		holder.addCallback(this);
		new DisappearThread().start();
		
		// Controls stay disabled until the handler receives a message it has no case for, which
		// hides the progress bar and enables them.
		play_cameraBtn.setClickable(false);
		spinnerquality.setClickable(false);
		playset.setClickable(false);
		ScreenShotBtn.setClickable(false);
		play_voiceBtn.setClickable(false);
		play_speekBtn.setClickable(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches the views don't take are handed to the gesture detector for taps and flings.
		return detector.onTouchEvent(event);
	}

	Handler handlerPTZ = new Handler();

	/**
	 * Clears every direction arrow at once, whichever one the fling showed.
	 */
	Runnable runnablePTZ = new Runnable() {

		@Override
		public void run() {
			image_up.setVisibility(View.GONE);
			image_down.setVisibility(View.GONE);
			image_left.setVisibility(View.GONE);
			image_right.setVisibility(View.GONE);
		}
	};

	/** 截图 **/
	private void getScreenHot() {
		// Once the request is sent, ScreenOpen is called and the toast and sound fire; a failed
		// send drops the connection instead.
			String ssnapcfg = Commond.GET_CURRENTPIC2_CMD_BODY();
			int ret = NetCore.NMSendCmd(index, Commond.GET_CURRENTPIC_CMD, ssnapcfg, ssnapcfg.length());
			if (ret < 0) {// 失败
				device.setCmd(Commond.DISCONNECT);
			}else{//成功 
				device.ScreenOpen();
				Toast.makeText(this, 
						getResources().getString(R.string.success_screenshot_toast)+ Utils.Path_ScreenShotpic, Toast.LENGTH_SHORT).show();
				soundPool.play(1, 1, 1, 0, 0, 1);
			}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen; onPause then stops the player and sends the stream stop command.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void back() {
		finish();
	}

	/**
	 * 监听广播事件
	 */
	class NetStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent arg1) {
			// With no active or connecting network nothing happens and the current stream keeps
			// its state. A broadcast on Wi-Fi starts another RtspPalyThread while the screen is
			// resumed on its surface; else surfaceCreated or onResume starts it.
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.isConnectedOrConnecting()) {
				switch (ni.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					ni.getSubtype();
					// On mobile data the user must confirm; Yes starts the stream at once, No
					// closes the screen.
					final MyAlertDialog al = new MyAlertDialog(context,
							context.getResources().getString(R.string.net_alert), context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no));
					al.setYesClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							new RtspPalyThread(PlayActivity.this).start();
							if(play_voiceBtn.isChecked()){
								talk_loud.startPlay();
							}
							videoopen = true ;
							al.getDialog().dismiss();
						}
					});
					al.setNoClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							videoopen = false ;
							back();
							al.getDialog().dismiss();
						}
					});
					al.show();
					break;
				case ConnectivityManager.TYPE_WIFI:
					// videoopen is set even when nothing starts yet, so surfaceCreated can start
					// the stream later.
					if (bSurfaceOk && resumed) {
					new RtspPalyThread(PlayActivity.this).start();
					if(play_voiceBtn.isChecked()){
						talk_loud.startPlay();
					}
					}
					videoopen = true ;
					break;
				// Any network type other than mobile or Wi-Fi gets the same confirmation dialog as
				// mobile data.
				default:
					final MyAlertDialog al2 = new MyAlertDialog(context,
							context.getResources().getString(R.string.net_alert), context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no));
					al2.setYesClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							new RtspPalyThread(PlayActivity.this).start();
							if(play_voiceBtn.isChecked()){
								talk_loud.startPlay();
							}
							videoopen = true ;
							al2.getDialog().dismiss();
						}
					});
					al2.setNoClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							videoopen = false ;
							back();
							al2.getDialog().dismiss();
						}
					});
					al2.show();
					break;
				}
			}
		}

		/**
		 * Dialog listener that closes the screen whichever button was pressed.
		 */
		class myonlick implements DialogInterface.OnClickListener {
			Context context;

			public myonlick(Context context) {
				this.context = context;
			}

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				back();
			}

		}

	}

	@Override
	public void onClick(View v) {
		// Any click restarts the toolbar idle timer.
		count = 0 ;
		switch (v.getId()) {
		case R.id.play_back:
			finish();
			break;
		case R.id.image_quality:
			lockleft = true ;
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(
					dm);
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			
			int[] location1 = new int[2];
			spinnerquality.getLocationOnScreen(location1);
			// Places the popup 3.5 label heights above the label: with the label at y 900 and 40
			// px tall, y = 900 - 140 = 760.
			pwleft.showAtLocation(sfv_video, Gravity.NO_GRAVITY,
					location1[0], location1[1]
							+ (int) (-1 * 3.5 * spinnerquality
									.getHeight()));
			break;
		case R.id.play_shotBtn :
			getScreenHot();
			break;
		case R.id.play_cameraBtn:
			// Clicks within 3000 ms of the last accepted one are refused; lastClickTime starts at
			// 0, so the first click always passes. For example, clicks at t and t+2000 leave t as
			// the last accepted time, and t+3500 passes.
			currentTime = Calendar.getInstance().getTimeInMillis();
			if(currentTime-lastClickTime>3000){
				lastClickTime = currentTime;
			}else{
				// The CheckBox has already toggled itself on the click, so toggling back undoes
				// the refused click.
				play_cameraBtn.setChecked(!play_cameraBtn.isChecked());
				break;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {// 当前Android版本号不低于18，才可以录像
				// Recording runs inside the current PlayThread and is named by the current time;
				// with no player the icon shows but nothing is recorded.
				if (play_cameraBtn.isChecked()) {
					play_camera_image.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.play_camera_on_btn);
					if (mPlayer != null) {
						mPlayer.startRecord(Utils.getCurrentTime());
						Toast.makeText(this, 
								getResources().getString(R.string.success_record_toast)+ Utils.Path_record_video, Toast.LENGTH_SHORT).show();
					}
				} else {
					v.setBackgroundResource(R.drawable.play_camera_btn);
					play_camera_image.setVisibility(View.GONE);
					if (mPlayer != null) {
						mPlayer.stopRecord();
					}
				}
			} else {// 当前Android版本号低于18
				Toast.makeText(this, R.string.system_version_low, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.play_setBtn:
			// Toggles the settings panel; opening it hides both toolbars and copies playmode and
			// playflip into its controls.
			if(layout_right.getVisibility()==View.VISIBLE){
				layout_right.setVisibility(View.GONE);
				lockright = false ;
			}else{
				layoutbottom.setVisibility(View.GONE);
				layouttop.setVisibility(View.GONE);
				layout_right.setVisibility(View.VISIBLE);
				// Checking a radio that is not checked yet fires the group's listener, which sends
				// the mode to the camera again.
				switch (playmode) {
				case 0:
					mode_rh.setChecked(true);
					break;
				case 1:
					mode_bz.setChecked(true);
					break;
				case 2:
					mode_xy.setChecked(true);
					break;
				default:
					break;
				}
				switch (playflip) {
				case 0:
					inversion_picture_switch.setState(true);
					break;
				case 1:
					inversion_picture_switch.setState(false);

					break;
				default:
					break;
				}
			}
			break;
		case R.id.image_quality_hd:
			pwleft.dismiss();
			lockleft = false ;
			spinnerquality.setText(R.string.image_quality_HD);
			// The stream restarts only when the type actually changes; a restart ends talk, and
			// RtspPalyThread's CHANGE_VIDEO resets the talk and record buttons.
			if(device.getImageLiveType()!=1){
				device.setImageLiveType(Commond.VIDEO_HD);
				new RtspPalyThread(this).start();
				if(talk_mic!=null){talk_mic.stopRecord();}
			}
			break;
		case R.id.image_quality_nd:
			pwleft.dismiss();
			lockleft = false ;
			spinnerquality.setText(R.string.image_quality_ND);
			if(device.getImageLiveType()!=2){
				device.setImageLiveType(Commond.VIDEO_ND);
				new RtspPalyThread(this).start();
				if(talk_mic!=null){talk_mic.stopRecord();}
			}
			break;
		case R.id.image_quality_gd:
			pwleft.dismiss();
			lockleft = false ;
			spinnerquality.setText(R.string.image_quality_GD);
			if(device.getImageLiveType()!=3){
				device.setImageLiveType(Commond.VIDEO_GD);
				new RtspPalyThread(this).start();
				if(talk_mic!=null){talk_mic.stopRecord();}
			}
			break;
		case R.id.play_speekBtn:
			// The talk request with 1 goes out before the mic starts; the button turns on only if
			// startRecord returns true.
			if(!radiolock){
				String talkReq = Commond.TALK_REQ_CMD_BODY(device.getImageLiveType(), 1) ;
				//audiorequest
				NetCore.NMSendCmd(device.getIndex(), Commond.TALK_REQ, talkReq, talkReq.length()) ;
				talk_mic = new TalkMic(device.getIndex()) ;
				if(talk_mic.startRecord()){
					radiolock = true ;
					v.setBackgroundResource(R.drawable.speek_open);
					play_speek_image.setVisibility(View.VISIBLE);
				}else{
					Toast.makeText(this, R.string.speeker_close , Toast.LENGTH_SHORT).show();
				}
			}else{
				// Stopping ends the mic first, then sends the talk request with 0.
				radiolock = false ;
				v.setBackgroundResource(R.drawable.speek_close);
				play_speek_image.setVisibility(View.GONE);
				talk_mic.stopRecord();
				String talkReq = Commond.TALK_REQ_CMD_BODY(device.getImageLiveType(), 0) ;
				//audiorequest
				NetCore.NMSendCmd(device.getIndex(), Commond.TALK_REQ, talkReq, talkReq.length()) ;
			}
			break;
		case R.id.play_voiceBtn:
			// The speaker plays the packets that AUDIO_TRNS messages hand over from the device's
			// audio queue.
			if(play_voiceBtn.isChecked()){
				talk_loud.startPlay();
			}else{
				talk_loud.stopPlay();
			}
			break;
			default:
				break;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Utils.log(1, TAG,"----------surfaceChanged-------------");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// bSurfaceOk is set after this check, so onResume and the receiver can start a stream only
		// once the surface exists.
		if (videoopen){
			new RtspPalyThread(this).start() ;
			if (play_voiceBtn.isChecked()) {
				talk_loud.startPlay() ;
			}
		}
		bSurfaceOk = true;
		Utils.log(1, TAG,"----------surfaceCreated-------------");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player draws into this surface, so it is stopped and joined before the surface goes
		// away.
		if (mPlayer != null) {
			mPlayer.stopRecord();
			mPlayer.setThreadLive(false);
			try {
				mPlayer.join();
			} catch (InterruptedException e1) {
				Utils.log(1, TAG,"----------InterruptedException-------------");
				e1.printStackTrace();
			}
			mPlayer = null;
		}
		bSurfaceOk = false;
		Utils.log(1, TAG,"----------surfaceDestroyed-------------");
	}

	@Override
	protected void onDestroy() {
		// Ends DisappearThread's loop and drops the network receiver.
		disappearstatus = false ;
		unregisterReceiver(receiver);
		// The talk mic ends with the screen.
		if(talk_mic!=null){talk_mic.stopRecord();}
		soundPool.release();
		Utils.log(1, TAG,"-----onDestroy-------");
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.log(1, TAG,"-----onResume-------");
		// A device that is neither admin nor guest logged in closes the screen without starting
		// anything.
		if (device.getStatus() != Commond.LOGIN_STATUS_ADMIN && device.getStatus() != Commond.LOGIN_STATUS_GUEST) {
			finish();
		} else {
			new DisappearThread().start();
			if (bSurfaceOk) {
				new RtspPalyThread(this).start() ;
				if (play_voiceBtn.isChecked()) {
					talk_loud.startPlay() ;
				}
			}
			PowerManager pManager = (PowerManager) getSystemService(POWER_SERVICE);
			// Keeps the screen bright while the video is in front; onPause releases it.
			mWakeLock = pManager
					.newWakeLock(
							(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE),
							TAG);

			mWakeLock.acquire();
			// The Wi-Fi branch of the receiver starts a stream only while this is true.
			resumed = true;
			Utils.startHeartThread();
		}
	}

	@Override
	protected void onPause() {
		Utils.log(1, TAG,"-----onPause-------");
		super.onPause();
		// Cleared first, so a network change during pause no longer starts a stream.
		resumed = false;
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		
		// Stops recording and joins the player before the stop command goes out.
		if (mPlayer != null) {
			mPlayer.stopRecord();
			mPlayer.setThreadLive(false);
			try {
				mPlayer.join();
			} catch (InterruptedException e1) {
				Utils.log(1, TAG,"----------InterruptedException-------------");
				e1.printStackTrace();
			}
			mPlayer = null;
		}
		if(play_voiceBtn.isChecked()){
			talk_loud.stopPlay() ;
		}
		
		// The local index shadows the field and is read fresh from the device; -1 means there is
		// no connection to send on.
		int index = device.getIndex() ;
		if (index != -1) {
			String strReplayStop = Commond.VIDEO_STOP();
			int iResult = NetCore.NMSendCmd(index, Commond.VIDEO_STOP_CMD,
					strReplayStop, strReplayStop.length());
			if (iResult < 0) {
				device.setCmd(Commond.DISCONNECT);
				Utils.log(1, "" + TAG, "ipc " + device.getDeviceId()
						+ " send stop live wrong");
			}
		}
	}

	@Override
	protected void onStop() {
		Utils.log(1, TAG,"-----onStop-------");
		super.onStop();
	}


	/**
	 * Restarts the live stream: stop the camera's stream, replace the player and request the
	 * stream again; the constructor argument is not used.
	 */
	class RtspPalyThread extends Thread {
		public RtspPalyThread(PlayActivity _context) {
		}

		@Override
		public void run() {
			// The receiver and surfaceCreated may both start one; they run in turn, so the second
			// stops the first one's player instead of leaving it running beside its own.
			synchronized (PlayActivity.this) {
			index = device.getIndex();
			String strStop = Commond.VIDEO_STOP();
			int iResult = NetCore.NMSendCmd(index, Commond.VIDEO_STOP_CMD,
					strStop, strStop.length());
			// If the stop can't be sent, the device is marked disconnected and the old player
			// keeps running.
			if (iResult < 0) {
				device.setCmd(Commond.DISCONNECT);
				Utils.log(1, "" + TAG, "NMConnect send strStop fail");
			} else {
				// The old player's recording is stopped and the thread joined before its field is
				// reused.
				if (mPlayer != null) {
					mPlayer.stopRecord();
					mPlayer.setThreadLive(false);
					try {
						mPlayer.join();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					mPlayer = null;
				}
				// Has the UI thread reset the record and talk controls, since recording ended with
				// the old player.
				Message msg = new Message();
				msg.what = CHANGE_VIDEO;
				handler.sendMessage(msg);
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The new player draws into the holder's surface with live play type and reports
				// to this handler.
				mPlayer = new PlayThread(holder.getSurface(), device, Commond.PLAY_TYPE_LIVE,
						handler);
				mPlayer.start();
				int type = device.getImageLiveType();
				// Requests the stream at the device's current quality type; the quality items set
				// that type before starting this thread.
				String strPlay = Commond.VIDEO_REQ_CMD_BODY(type, 1);
				iResult = NetCore.NMSendCmd(index,
						Commond.VIDEO_REQ_CMD, strPlay,
						strPlay.length());
				Utils.log(1, "" + TAG, device.getDeviceId()
						+ "-----------startPlayreq " + type);
				if (iResult < 0) {
					device.setCmd(Commond.DISCONNECT);
					Utils.log(1, "" + TAG, "NMConnect send strPlay fail");
				}
			}
			}
		}
	}

	/**
	 * Runs on the main thread and is the single place where replies and events from the device,
	 * PlayThread and the helper threads touch the UI.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -5:// 隐藏上下工具栏
				// Sent by DisappearThread; while a lock holds, count keeps rising and the message
				// repeats every 500 ms until the lock clears.
				if (!layoutlock && !lockleft && !lockright) {
					count = 0 ;
					layoutbottom.setVisibility(View.GONE);
					layouttop.setVisibility(View.GONE);
				}
				break;
			case Commond.NET_DISCONNECT:
				Toast.makeText(PlayActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG)
						.show();
				back();
				break;
			case Commond.AUDIO_TRNS:
				// Each AUDIO_TRNS message plays at most one packet from the queue; an empty queue
				// plays nothing.
				byte[] data = device.audio.poll();
				if (data != null) {
					talk_loud.writePlay(data);
				}
				break;
			case -4:// 截图完成
				Toast.makeText(PlayActivity.this, 
						getResources().getString(R.string.success_screenshot_toast)+ Utils.Path_ScreenShotpic, Toast.LENGTH_SHORT).show();
					soundPool.play(1, 1, 1, 0, 0, 1);
				break;
			case Commond.SETPARA_PTZ_CMD:
				Toast.makeText(PlayActivity.this, R.string.success_modify_toast,
						Toast.LENGTH_SHORT).show();
				break;
			// Resets the record checkbox and the talk flag and icons to off.
			case CHANGE_VIDEO:
				play_cameraBtn.setChecked(false);
				play_cameraBtn.setBackgroundResource(R.drawable.play_camera_btn);
				play_camera_image.setVisibility(View.GONE);
				radiolock = false ;
				play_speekBtn.setBackgroundResource(R.drawable.speek_close);
				play_speek_image.setVisibility(View.GONE);
				break;
			// Unchecks recording and shows the low version toast.
			case 4:
				play_cameraBtn.setChecked(false);
				play_camera_image.setVisibility(View.GONE);
				Toast.makeText(PlayActivity.this, R.string.system_version_low, Toast.LENGTH_LONG).show();
				break;
			case Commond.GET_VIDEOFLIP_CMD:// 画面翻转状态
				String changeds = (String) msg.obj ;
				// Only the first result field counts; anything other than "on" or "off" leaves
				// playflip as it was.
				ArrayList<String> changelist = Commond.GET_CMD_RESULT(changeds, changeds.length()) ;
				String onoff = changelist.get(0) ;
    			if(onoff.equals("on") || onoff.equals("off")){
    				playflip = onoff.equals("on") ? 0 : 1;
    				
    			}
    			break ;
			case Commond.GET_VIDEOMODE_CMD:// 视频模式
    			String resp = (String) msg.obj ;
    			// A missing key becomes the text "null" and fails the check, so playmode stays;
    			// "1", for example, sets playmode 1 and the mode_bz radio.
    			HashMap<String, String> mode = Commond.GET_VIDEOMODE_CMD_RESULT(resp, resp.length()) ;
    			String videomode = mode.get("videomode") + "" ;
    			Utils.log(1, "Tag", "videomode:" + videomode);
    			if(videomode.equals("0") || videomode.equals("1") || videomode.equals("2")){
    				playmode = Integer.parseInt(videomode) ; 
    			}
    			break ;
			default:
				// Any other message code counts as the stream being ready: the progress bar goes
				// and every control becomes clickable.
				pb.setVisibility(View.GONE);
				play_cameraBtn.setClickable(true);
				spinnerquality.setClickable(true);
				playset.setClickable(true);
				ScreenShotBtn.setClickable(true);
				play_voiceBtn.setClickable(true);
				play_speekBtn.setClickable(true);
				break;
			}
		};
	};
	/**
	 * Idle timer: about every 500 ms it checks the counter, then adds one.
	 */
	class DisappearThread extends Thread{
		
		@Override
		public void run() {
			disappearstatus = true ;
			while(disappearstatus){
				// Starting from 0 the check first sees 11 after eleven ticks, about 5.5 s without
				// a click or tap.
				if(count>10 && !layoutlock){
					Message msg = new Message() ;
					msg.what = -5 ;
					handler.sendMessage(msg) ;
				}
				try {
					Thread.sleep(500) ;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				count++ ;
			}
		}
	}
	/**
	 * Sends both queries even when the first fails; each failure marks the device disconnected.
	 */
	class getThread extends Thread{
		public getThread(){}
		public void run(){
			int index = device.getIndex() ;
			int ret = NetCore.NMSendCmd(index, Commond.GET_VIDEOMODE_CMD,
					Commond.GET_VIDEOMODE_CMD_BODY(), Commond.GET_VIDEOMODE_CMD_BODY().length());
			
			if (ret < 0) {// 失败
				device.setCmd(Commond.DISCONNECT);
				Utils.log(1, TAG, "get videoMode fail");
			}
			ret = NetCore.NMSendCmd(index, Commond.GET_VIDEOFLIP_CMD,
					Commond.GET_VIDEOFLIP_CMD_BODY(), Commond.GET_VIDEOFLIP_CMD_BODY().length());

			if (ret < 0) {// 失败
				device.setCmd(Commond.DISCONNECT);
				Utils.log(1, TAG, "get videoFlip fail");
			}
		}
	}
}

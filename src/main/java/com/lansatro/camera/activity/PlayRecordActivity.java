/*
 * Plays back one hour of recorded video from the device entry chosen in MainActivity's list. Each
 * action is sent with NetCore.NMSendCmd: pause, continue, seek, stop, history and snapshot.
 * Replies and frame timestamps come back as messages to m_handler, which moves the seek bar,
 * recolours it from the recording history and unlocks the controls. Playback is started by the
 * connectivity receiver: it starts CmdThread and a PlayThread that draws onto the SurfaceView. The
 * surface callbacks tear the player down and rebuild it. A background DisappearThread hides the
 * bottom controls after a period with no interaction.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.MyAlertDialog;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.PlayThread;
import com.seldeto.api.NetCore;

import java.util.Calendar;
import java.util.HashMap;

public class PlayRecordActivity extends Activity implements
		OnSeekBarChangeListener, Callback, OnClickListener {

	private DisplayMetrics outMetrics;
	private SeekBar seekBar;
	ImageView ScreenShotBtn, PlayStopBtn, backBtn, PlayStopBtnLarge;
	private DeviceInfo ipcInfo;
	private SoundPool soundPool;
	/**
	 * Holds colour resource IDs, not colour values, one per segment; draw resolves each one
	 * through getColor.
	 */
	private int[] colors;
	private int screenWidth, bitmapWidth, unitProgress, unitWidth, pauseTime;
	View layoutbottom;
	private String day, month, year, hour;
	/**
	 * 0 means playing and 1 means paused; the play/stop button chooses between pause and resume by
	 * this value.
	 */
	private int play = 0, index;
	CheckBox play_cameraBtn;
	ImageView play_camera_image;
	private SurfaceHolder holder;
	/**
	 * The seek bar is split into 20 segments. The touch check allows 180 seconds per segment, so
	 * 20 segments span 3600 seconds, one hour.
	 */
	int partNum = 20;
	private PlayThread mPlayer = null;
	/**
	 * lockpb and videolock are set together when the user seeks, and are cleared together by the
	 * REC_PAUSE and REC_STOP replies.
	 */
	boolean lockpb = false;
	/**
	 * The number of VIDEO_TRNS_HEAD messages to skip before frame times are shown; it is reset to
	 * 20 after each pause or stop reply.
	 */
	int ignore = 20;
	/**
	 * Counts 500 ms ticks of DisappearThread since the last tap; a tap on the surface or a hide
	 * message resets it.
	 */
	int count = 0;
	boolean disappearstatus = true, layoutlock = false;
	ProgressBar pb;
	TextView time_text;
	private int position;
	ConnectivityManager cm;
	NetStateReceiver receiver;
	/**
	 * videoopen becomes true once playback has been allowed, so that surfaceCreated may rebuild
	 * the player after the surface returns.
	 */
	boolean videolock = false, videoopen = false;
	/**
	 * The number of segments up to and including the last one that holds a recording; seeks beyond
	 * progressend * 180 seconds are refused.
	 */
	int progressend = partNum;
	private long lastClickTime = 0;
	private long currentTime = 3001;
	/**
	 * Set when the surface and player are destroyed, so that the next resume re-requests playback
	 * at the seek bar position instead of sending continue.
	 */
	private boolean bNeedSpecialPause = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_record_activity_layout);
		init();
		// A one-stream pool for the sound played after a successful screenshot.
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
		soundPool.load(this, R.raw.fw, 1);

		// Playback is not started here; it starts when this receiver sees a connected network.
		receiver = new NetStateReceiver();// 注册网络状态监听广播接收器
		// 注册获取网络状态的广播
		registerReceiver(receiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private void init() {
		outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		seekBar = (SeekBar) findViewById(R.id.play_record_seek);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setOnTouchListener(seekbartouch);

		colors = new int[partNum];
		// All twenty characters are '0', so every segment is grey and num reaches 20, giving
		// progressend = 0. Until the history reply arrives, any seek past 0 seconds is refused.
		updateSeekBarColor("00000000000000000000");
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);

		// The device entry is shared with MainActivity's list; registering m_handler routes its
		// messages to this screen.
		ipcInfo = MainActivity.list.get(position);
		ipcInfo.setHandlerActivity(m_handler);
		index = ipcInfo.getIndex();
		// Concatenating with "" turns a missing extra into the text "null" rather than a Java
		// null.
		hour = intent.getStringExtra("hour") + "";// 精确到小时
		year = intent.getStringExtra("year") + "";
		month = intent.getStringExtra("month") + "";
		day = intent.getStringExtra("day") + "";
		draw();
		pb = (ProgressBar) findViewById(R.id.progressBar1);
		time_text = (TextView) findViewById(R.id.time_text);
		ScreenShotBtn = (ImageView) findViewById(R.id.play_record_shotBtn);
		ScreenShotBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getScreenHot();
			}
		});
		PlayStopBtn = (ImageView) findViewById(R.id.play_record_playBtn);
		PlayStopBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playing, so pause: send REC_PAUSE, then show the large play overlay.
				if (play == 0) {
					String strReplayPause = Commond.REC_PAUSE();
					int status = NetCore.NMSendCmd(index, Commond.REC_PAUSE,
							strReplayPause, strReplayPause.length());
					// A negative send result is passed to the device entry as a disconnect. Every send
					// in this class follows the same rule.
					if (status < 0) {
						ipcInfo.setCmd(Commond.DISCONNECT);
					}
					PlayStopBtnLarge.setVisibility(View.VISIBLE);
					PlayStopBtn.setImageResource(R.drawable.play_btn);
					play = 1;
				} else {
					// After the surface was destroyed the player is gone, so the device is asked
					// to play again from the seek bar position.
					if (!bNeedSpecialPause) {
						pb.setVisibility(View.VISIBLE);
						String strReplayCont = Commond.REC_CONTINUE();
						int status = NetCore.NMSendCmd(index,
								Commond.REC_CONTINUE, strReplayCont,
								strReplayCont.length());
						if (status < 0) {
							ipcInfo.setCmd(Commond.DISCONNECT);
						}
					} else {
						// Progress is in seconds; for example 754 becomes min 12 and sec 34.
						int min = (seekBar.getProgress() / 60);
						int sec = seekBar.getProgress() % 60;
						String strReplay = Commond.REC_REQ_CMD_BODY(year, month,
								day, hour, min + "", sec + "");
						int status = NetCore.NMSendCmd(index,
								Commond.REC_REQ, strReplay,
								strReplay.length());
						if (status < 0) {
							ipcInfo.setCmd(Commond.DISCONNECT);
						}
						bNeedSpecialPause = false;
					}

					PlayStopBtnLarge.setVisibility(View.GONE);
					PlayStopBtn.setImageResource(R.drawable.stop_btn);
					play = 0;
				}
			}
		});

		PlayStopBtnLarge = (ImageView) findViewById(R.id.play_pause_img);
		PlayStopBtnLarge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overlay click resumes the same way the small button does, without checking
				// play.
				if (!bNeedSpecialPause) {
					String strReplayCont = Commond.REC_CONTINUE();
					int status = NetCore.NMSendCmd(index,
							Commond.REC_CONTINUE, strReplayCont,
							strReplayCont.length());
					if (status < 0) {
						ipcInfo.setCmd(Commond.DISCONNECT);
					}
				} else {
					int min = (seekBar.getProgress() / 60);
					int sec = seekBar.getProgress() % 60;
					String strReplay = Commond.REC_REQ_CMD_BODY(year, month,
							day, hour, min + "", sec + "");
					int status = NetCore.NMSendCmd(index,
							Commond.REC_REQ, strReplay,
							strReplay.length());
					if (status < 0) {
						ipcInfo.setCmd(Commond.DISCONNECT);
					}
					bNeedSpecialPause = false;
				}
				PlayStopBtnLarge.setVisibility(View.GONE);
				play = 0;
				PlayStopBtn.setImageResource(R.drawable.stop_btn);
			}
		});
		play_cameraBtn = (CheckBox) findViewById(R.id.play_cameraBtn);
		play_camera_image = (ImageView) findViewById(R.id.record_camera_image);
		play_cameraBtn.setOnClickListener(this);

		backBtn = (ImageView) findViewById(R.id.play_record_back);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		layoutbottom = findViewById(R.id.play_record_layoutbottom);
		layoutbottom.setVisibility(View.VISIBLE);
		SurfaceView sfv_video = (SurfaceView) findViewById(R.id.surfaceView1);
		// Tapping the video shows the controls and restarts the hide countdown.
		sfv_video.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutbottom.setVisibility(View.VISIBLE);
				count = 0;
			}
		});
		holder = sfv_video.getHolder();
		holder.addCallback(this);

		new DisappearThread().start();

		// 在视频没准备好之前button不可点
		ScreenShotBtn.setClickable(false);
		PlayStopBtn.setClickable(false);
		play_cameraBtn.setClickable(false);
	}

	/**
	 * 截图
	 * */
	private void getScreenHot() {
		// Asks the device for a snapshot; on a successful send the entry is told a screenshot is
		// expected, and a toast shows the save path.
		String strSnapcfg = Commond.GET_CURRENTPIC2_CMD_BODY();
		int ret = NetCore.NMSendCmd(index, Commond.GET_CURRENTPIC_CMD, strSnapcfg,
				strSnapcfg.length());
		if (ret < 0) {
			ipcInfo.setCmd(Commond.DISCONNECT);
		}else{
			ipcInfo.ScreenOpen();
			Toast.makeText(
					PlayRecordActivity.this,
					getResources().getString(R.string.success_screenshot_toast)
							+ Utils.Path_ScreenShotpic, Toast.LENGTH_SHORT).show();
			// Plays the shutter sample, the only sound loaded in onCreate, at full volume with no
			// loop.
			soundPool.play(1, 1, 1, 0, 0, 1);
		}
	}

	private void draw() {
		// Height is 1 dp and side padding is 20 dp, rounded to pixels. For example, at 1080 px
		// width and density 3: padding 60, bitmapWidth 1020, unitWidth 51.
		int bitmapHeight = (int) (1 * outMetrics.density + 0.5f);
		int paddingWidth = (int) (20 * outMetrics.density + 0.5f);
		bitmapWidth = screenWidth - paddingWidth;
		// Integer division; any remainder pixels at the right edge are left unpainted.
		unitWidth = bitmapWidth / partNum;

		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
				Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < partNum; i++) {
			paint.setColor(getResources().getColor(colors[i]));
			canvas.drawRect(unitWidth * i, 0, unitWidth * (i + 1), bitmapHeight,
					paint);
		}
		Drawable drawable = new BitmapDrawable(getResources(), bitmap);
		// The painted strip replaces the seek bar's progress drawable, so segment colours show
		// where recordings exist.
		seekBar.setProgressDrawable(drawable);
		seekBar.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb));

	}

	/**
	 * The last position the user dragged to; the touch listener sends it as the seek target.
	 */
	int min, sec;

	// 进度改变
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags update min and sec; updates from frame times leave them alone.
		if (fromUser) {
			min = progress / 60;
			sec = progress % 60;
			// Zero-padded mm:ss; for example, progress 65 shows 01:05.
			time_text.setText((min > 9 ? min : "0" + min) + ":"
					+ (sec > 9 ? sec : "0" + sec));

			time_text.setVisibility(View.VISIBLE);
		}
	}

	// 拖动开始
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	// 拖动结束
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * 搜索进度条上面颜色
	 * */
	private void updateSeekBarColor(String alert) {
		// '1' is green and '2' is red, and both reset num; any other character is grey and adds to
		// num. num is therefore the length of the trailing grey run. For example,
		// "11111000000000000000" gives num 15 and progressend 5, allowing seeks up to 900 seconds.
		// Any exception is swallowed; progressend then keeps its previous value.
		try {
			int i;
			char[] chs = alert.toCharArray();
			int num = 0;
			for (i = 0; i < alert.length(); i++) {
				if (('1' == chs[i])) {
					colors[i] = R.color.play_green;
					num = 0;
				} else if ('2' == chs[i]) {
					colors[i] = R.color.play_red;
					num = 0;
				} else {
					colors[i] = R.color.play_gay;
					num++;
				}
			}
			progressend = partNum - num;
			return;
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home both go through back(), so the device is always sent a stop before the
		// screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends REC_STOP, stops the hide thread and closes the screen; the screen closes whatever the
	 * send result.
	 */
	public void back() {
		Utils.log(1, TAG, "back()");
		int index = ipcInfo.getIndex();
		String strReplayStop = Commond.REC_STOP();
		int status = NetCore.NMSendCmd(index, Commond.REC_STOP,
				strReplayStop, strReplayStop.length());
		if (status < 0) {
			ipcInfo.setCmd(Commond.DISCONNECT);
		} else {
			Utils.log(1, TAG, "ipc " + ipcInfo.getDeviceId()
					+ " send stop success");
		}
		disappearstatus = false;
		this.finish();
	}

	private String TAG = "PlayRecordActivity";

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Utils.log(1, TAG, "----------surfaceChanged-------------");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Rebuilds the player only if playback was already allowed and no player exists, as when
		// the surface comes back after a pause.
		if (videoopen && mPlayer == null) {
			mPlayer = new PlayThread(holder.getSurface(), ipcInfo,
					Commond.PLAY_TYPE_REC, m_handler);
			mPlayer.start();
		}

		Utils.log(1, TAG, "----------surfaceCreated-------------");
	}

	/**
	 * Created on the UI thread, so every case below runs there and may touch views.
	 */
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by DisappearThread; the controls are hidden unless a seek-bar drag holds
			// layoutlock.
			case -5:
				count = 0;
				if (!layoutlock) {
					layoutbottom.setVisibility(View.GONE);
				}
				break;
			case Commond.NET_DISCONNECT:
				Toast.makeText(PlayRecordActivity.this, R.string.network_disconnect,
						Toast.LENGTH_SHORT).show();
				back();
				break;
			// Recording is not available, so the record box is unchecked and its indicator hidden.
			case 4:
				play_cameraBtn.setChecked(false);
				play_camera_image.setVisibility(View.GONE);
				Toast.makeText(PlayRecordActivity.this, R.string.system_version_low,
						Toast.LENGTH_LONG).show();
				break;
			// A stop or pause reply ends any pending seek: the locks are released, queued frames
			// are dropped and the skip counter is reset.
			case Commond.REC_STOP:
				lockpb = false;
				videolock = false;
				ipcInfo.frames.clear();
				ignore = 20;
				Utils.log(1, TAG, "REC_STOP");
				break;
			case Commond.REC_PAUSE:
				lockpb = false;
				videolock = false;
				ipcInfo.frames.clear();
				ignore = 20;
				Utils.log(1, TAG, "REC_PAUSE");
				break;
			case Commond.VIDEO_TRNS_HEAD:
				// 开始的若干帧时间不处理
				if (ignore > 0) {
					ignore--;
					break;
				}
				Utils.log(1, "tag", "VIDEO_TRNS_HEAD");
				// During a seek, frame times are not shown, so the bar does not jump back before
				// the new position arrives.
				if (!videolock) {
					time_text.setVisibility(View.GONE);
					String resTime = (String) msg.obj;
					HashMap<String, String> frameTime = Commond.GET_REC_FTS(resTime,
							resTime.length());

					int curMin = Integer.parseInt(frameTime.get("min"));
					int curSec = Integer.parseInt(frameTime.get("sec"));
					// Converts the frame's minute and second into seek bar seconds; for example
					// 3:20 becomes 200.
					int curCount = curMin * 60 + curSec;
					seekBar.setProgress(curCount);
					// The first accepted frame time hides the spinner and enables the controls.
					if (!lockpb) {
						pb.setVisibility(View.GONE);
						ScreenShotBtn.setClickable(true);
						PlayStopBtn.setClickable(true);
						play_cameraBtn.setClickable(true);
					}
				}
				break;
			// The device refused the replay request; arg1 0 and 1 choose the message, and the
			// screen closes in every case.
			case Commond.REC_REQ:
				int mint = msg.arg1;
				switch (mint) {
				case 0:
					Toast.makeText(PlayRecordActivity.this,
							R.string.playrecord_max, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(PlayRecordActivity.this,
							R.string.playrecord_SDcard_exception,
							Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
				finish();
				break;
			// The history reply's "month" field is the per-segment status string, recoloured and
			// redrawn here.
			case Commond.GET_REC_HISTORY:
				String res = (String) msg.obj;
				Utils.log(1, "TAG", res);
				HashMap<String, String> map = Commond.GET_REC_HISTORY_CMD_RESULT(
						res, res.length());
				updateSeekBarColor(map.get("month"));
				draw();
				Utils.log(1, "tag",
						"map.get(month):" + map.get("month"));
				break;
			default:
				break;
			}
		}
	};

	// layoutbottom显示消失线程
	class DisappearThread extends Thread {
		/**
		 * Ticks every 500 ms while disappearstatus is true, and sets the flag true itself when it
		 * starts. Once count passes 20, about ten seconds without a tap, it sends a hide message.
		 */
		@Override
		public void run() {
			disappearstatus = true;
			while (disappearstatus) {
				if (count > 20) {
					Message msg = new Message();
					msg.what = -5;
					m_handler.sendMessage(msg);
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				count++;
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops any recording, asks the player thread to end and waits for it on the UI thread
		// before dropping it.
		if (mPlayer != null) {
			mPlayer.stopRecord();
			mPlayer.setThreadLive(false);
			try {
				mPlayer.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mPlayer = null;
		}
		// Marks that the next resume must re-request playback at the current position.
		bNeedSpecialPause = true;
		pauseTime = seekBar.getProgress();
		Utils.log(1, TAG, "----------surfaceDestroyed-------------");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a logged-in entry (admin or guest) may stay on this screen; otherwise it closes.
		if (ipcInfo.getStatus() == Commond.LOGIN_STATUS_ADMIN
				|| ipcInfo.getStatus() == Commond.LOGIN_STATUS_GUEST) {
			Utils.startHeartThread();
			Utils.log(1, TAG, "onResume()");
			new DisappearThread().start();
		} else {
			this.finish();
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen always pauses playback on the device and shows the paused state.
		String strReplayPause = Commond.REC_PAUSE();
		int status = NetCore.NMSendCmd(index, Commond.REC_PAUSE,
				strReplayPause, strReplayPause.length());
		if (status < 0) {
			ipcInfo.setCmd(Commond.DISCONNECT);
		}
		PlayStopBtnLarge.setVisibility(View.VISIBLE);
		PlayStopBtn.setImageResource(R.drawable.play_btn);
		play = 1;
		super.onPause();
		Utils.log(1, TAG, "onPause()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.log(1, TAG, "onStop()");
	}

	@Override
	protected void onDestroy() {
		// Ends the hide thread's loop and frees the sound pool along with the receiver.
		unregisterReceiver(receiver);// 取消注册网络监听广播接收器
		disappearstatus = false;
		soundPool.release();
		super.onDestroy();
	}

	/**
	 * Runs the two sends off the UI thread: first the history request for the hour, then replay
	 * from 0:00; the replies arrive at m_handler.
	 */
	class CmdThread extends Thread {
		@Override
		public void run() {
			int index = ipcInfo.getIndex();
			String strRecHis = Commond.GET_REC_HISTORY_CMD_BODY(year, month,
					day, hour);
			int status = NetCore.NMSendCmd(index,
					Commond.GET_REC_HISTORY, strRecHis,
					strRecHis.length());
			if (status < 0) {
				ipcInfo.setCmd(Commond.DISCONNECT);
			}
			String strReplay = Commond.REC_REQ_CMD_BODY(year, month, day, hour,
					"0", "0");
			status = NetCore.NMSendCmd(index, Commond.REC_REQ, strReplay,
					strReplay.length());
			if (status < 0) {
				ipcInfo.setCmd(Commond.DISCONNECT);
			}
		}
	}

	/**
	 * Returns false so the SeekBar still handles the touch and reports onProgressChanged.
	 */
	OnTouchListener seekbartouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {

			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				// Holding the bar keeps the controls visible and shows the playing state.
				layoutlock = true;
				PlayStopBtnLarge.setVisibility(View.GONE);
				PlayStopBtn.setImageResource(R.drawable.stop_btn);
				play = 0;
			}
			if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				layoutlock = false;
				// For example, with progressend 5 the limit is 900 seconds; a release at 950 only
				// shows a toast.
				int max = progressend * 180;
				if (seekBar.getProgress() > max) {
					Toast.makeText(PlayRecordActivity.this,
							R.string.alert_norecordvideo, Toast.LENGTH_SHORT)
							.show();
				} else {
					PlayStopBtnLarge.setVisibility(View.GONE);
					PlayStopBtn.setImageResource(R.drawable.stop_btn);
					play = 0;
					String strReplayPause = Commond.REC_PAUSE();
					int status = NetCore.NMSendCmd(index,
							Commond.REC_PAUSE, strReplayPause,
							strReplayPause.length());
					if (status < 0) {
						ipcInfo.setCmd(Commond.DISCONNECT);
					}
					// Blocks frame-time updates and spinner hiding until the pause reply clears
					// these flags.
					videolock = true;
					lockpb = true;
					pb.setVisibility(View.VISIBLE);
					// Seeks to the min and sec last set by onProgressChanged.
					String strReplay = Commond.REC_REQ_CMD_BODY(year, month,
							day, hour, min + "", sec + "");
					if (NetCore.NMSendCmd(index, Commond.REC_REQ,
							strReplay, strReplay.length()) < 0) {
						ipcInfo.setCmd(Commond.DISCONNECT);
					}
				}
			}
			return false;
		}
	};

	/**
	 * Handles each connectivity broadcast. On Wi-Fi it starts playback at once; on mobile and
	 * other networks it first asks the user. When no network is active nothing happens here.
	 */
	class NetStateReceiver extends BroadcastReceiver {// 网络变化广播接收器
		@Override
		public void onReceive(final Context context, Intent intent) {
			// 获取联网状态的NetWorkInfo对象
			NetworkInfo activenetwork = cm.getActiveNetworkInfo();
			if (activenetwork != null) {
				if (activenetwork.isConnectedOrConnecting()) {
					switch (activenetwork.getType()) {
					// On mobile data, Yes starts playback and No leaves the screen.
					case ConnectivityManager.TYPE_MOBILE: {
						final MyAlertDialog al = new MyAlertDialog(context,
								context.getResources().getString(
										R.string.net_alert), context
										.getResources()
										.getString(R.string.yes), context
										.getResources()
										.getString(R.string.no));
						al.setYesClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Every accepted broadcast sends the history and replay requests
								// again, but the null check keeps a single player.
								new CmdThread().start();
								if (mPlayer == null) {
									mPlayer = new PlayThread(
											holder.getSurface(), ipcInfo,
											Commond.PLAY_TYPE_REC,
											m_handler);
									mPlayer.start();
								}
								videoopen = true;
								al.getDialog().dismiss();
							}
						});
						al.setNoClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								videoopen = false;
								back();
								al.getDialog().dismiss();
							}

						});
						al.show();
						break;
					}
					case ConnectivityManager.TYPE_WIFI:
						new CmdThread().start();
						if (mPlayer == null) {
							mPlayer = new PlayThread(holder.getSurface(),
									ipcInfo, Commond.PLAY_TYPE_REC,
									m_handler);
							mPlayer.start();
						}
						videoopen = true;
						break;
					// Same prompt as the mobile case, for any other network type.
					default: {
						final MyAlertDialog al = new MyAlertDialog(context,
								context.getResources().getString(
										R.string.net_alert), context
										.getResources().getString(R.string.yes),
								context.getResources().getString(R.string.no));
						al.setYesClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								new CmdThread().start();
								if (mPlayer == null) {
									mPlayer = new PlayThread(
											holder.getSurface(), ipcInfo,
											Commond.PLAY_TYPE_REC,
											m_handler);
									mPlayer.start();
								}
								videoopen = true;
								al.getDialog().dismiss();
							}
						});
						al.setNoClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								videoopen = false;
								back();
								al.getDialog().dismiss();
							}

						});
						al.show();
						break;
					}
					}
				}
			}
		}

		/**
		 * A dialog-button listener that leaves the screen through back(); the context is only
		 * stored.
		 */
		class myonlick implements android.content.DialogInterface.OnClickListener {
			Context context;

			public myonlick(Context context) {
				this.context = context;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				back();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_cameraBtn:
			currentTime = Calendar.getInstance().getTimeInMillis();
			// Clicks within 3 seconds of the last accepted one are ignored. The initial values (0
			// and 3001) let the first click through.
			if (currentTime - lastClickTime > 3000) {
				lastClickTime = currentTime;
				// Recording needs API level 18 or higher; on older systems only a toast is shown.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					if (play_cameraBtn.isChecked()) {
						play_camera_image.setVisibility(View.VISIBLE);
						v.setBackgroundResource(R.drawable.play_camera_on_btn);
						// The toggle and indicator change even with no player; recording only
						// starts if a player exists.
						if (null != mPlayer) {
							mPlayer.startRecord(Utils.getCurrentTime());
							Toast.makeText(
									PlayRecordActivity.this,
									getResources().getString(
											R.string.success_record_toast)
											+ Utils.Path_record_video,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						v.setBackgroundResource(R.drawable.play_camera_btn);
						play_camera_image.setVisibility(View.GONE);
						if (null != mPlayer) {
							mPlayer.stopRecord();
						}
					} 
				} else {
					Toast.makeText(PlayRecordActivity.this,
							R.string.system_version_low, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// The CheckBox has already toggled itself before onClick, so an ignored click
				// flips it back.
				play_cameraBtn.setChecked(!play_cameraBtn.isChecked());
			}
			break;
		default:
			break;
		}
	}
}

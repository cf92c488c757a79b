/*
 * Runs the settings menu screen: a swipeable banner on top and menu items below. Most items start
 * another activity. The gesture-cancel item clears the lock preferences after a confirmation. The
 * update check runs UpDateApk.connectForInfo on a background thread and posts the result to
 * handler as what 0. If the version is old, handler shows a dialog with the new version's details.
 * Choosing download there runs the download on another thread, posts what 1, and handler then
 * installs the package. updateapk is the shared state across these steps: each check replaces it,
 * and the handler and the download thread read the same instance.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.MyAlertDialog;
import com.lansaTro.camera.db.UpDateApk;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.utils.ViewManager;
import com.lansaTro.camera.view.CircleFlowIndicator;
import com.lansaTro.camera.view.MenuItemWidget;
import com.lansaTro.camera.view.MenuItemWidget.OnMenuClickListener;
import com.lansaTro.camera.view.ViewFlow;
import com.lansaTro.gusturelock.LockSetupActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SystemSetActivity extends Activity implements OnTouchListener,
		OnClickListener, OnItemClickListener, OnMenuClickListener {

	private ViewFlow viewFlow;
	private CircleFlowIndicator indicator;
	/**
	 * Banner entries for the adapter; each map's "image" key holds a drawable resource id as text.
	 */
	private ArrayList<HashMap<String, String>> viewFlowdata;
	private ViewFlowAdapter adapter;
	private DisplayMetrics outMetrics;
	private int screenWidth;
	private int screenHeight;

	private MenuItemWidget accountSetBtn;
	private MenuItemWidget systemSetBtn;
	private MenuItemWidget encryptCardSetBtn;
	private MenuItemWidget guestureLockSetBtn;
	private MenuItemWidget guestureCancelBtn;
	private MenuItemWidget checkUpdateBtn;
	private MenuItemWidget systemNotifyBtn;
	private MenuItemWidget aboutBtn;
	private MenuItemWidget exitBtn;

	private String GuesturePwd;
	AlertDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_set_activity_layout);
		init();
	}

	private void init() {
		outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		// The banner keeps a fixed ratio of the screen width, e.g. a 1080-pixel-wide screen gives
		// (int)658.8 = 658 pixels of height.
		int viewFlowHeight = (int) (screenWidth * 0.61);
		ViewManager.setFrameLayoutParams(viewFlow, screenWidth, viewFlowHeight);
		viewFlow.setOnTouchListener(this);
		viewFlow.setOnItemClickListener(this);
		indicator = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlowdata = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> data = new HashMap<String, String>();
		HashMap<String, String> data1 = new HashMap<String, String>();
		// drawable resource ids stored as strings
		data.put("image", String.valueOf(R.drawable.banner));
		data1.put("image", String.valueOf(R.drawable.banner2));
		viewFlowdata.add(data);
		// Only one banner entry is added to the list, and the page indicator is hidden.
		indicator.setVisibility(View.GONE);
		adapter = new ViewFlowAdapter(this, viewFlowdata, screenWidth);
		viewFlow.setAdapter(adapter);
		viewFlow.setFlowIndicator(indicator);

		accountSetBtn = (MenuItemWidget) findViewById(R.id.accountSetBtn);
		systemSetBtn = (MenuItemWidget) findViewById(R.id.systemSetBtn);
		encryptCardSetBtn = (MenuItemWidget) findViewById(R.id.encryptCardSetBtn);
		checkUpdateBtn = (MenuItemWidget) findViewById(R.id.checkUpdateBtn);
		systemNotifyBtn = (MenuItemWidget) findViewById(R.id.systemNotifyBtn);
		aboutBtn = (MenuItemWidget) findViewById(R.id.aboutBtn);
		exitBtn = (MenuItemWidget) findViewById(R.id.exitBtn);
		guestureLockSetBtn = (MenuItemWidget) findViewById(R.id.guestureLockSetBtn);
		guestureCancelBtn = (MenuItemWidget) findViewById(R.id.guestureCancelBtn);

		accountSetBtn.setOnMenuClickListener(this);
		systemSetBtn.setOnMenuClickListener(this);
		encryptCardSetBtn.setOnMenuClickListener(this);
		checkUpdateBtn.setOnMenuClickListener(this);
		systemNotifyBtn.setOnMenuClickListener(this);
		aboutBtn.setOnMenuClickListener(this);
		exitBtn.setOnMenuClickListener(this);
		guestureLockSetBtn.setOnMenuClickListener(this);
		guestureCancelBtn.setOnMenuClickListener(this);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position,
			long id) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// This listener is registered only on viewFlow, so the cast holds.
		ViewFlow vf = (ViewFlow) v;
		// While a gesture is in progress, parent views are asked not to take the touch events, so
		// a horizontal swipe stays with the banner. On ACTION_UP they are allowed to intercept
		// again.
		if (event.getAction() == MotionEvent.ACTION_UP)
			vf.requestDisallowInterceptTouchEvent(false);
		else
			vf.requestDisallowInterceptTouchEvent(true);
		// Returning false leaves the event unconsumed, so ViewFlow still processes it itself.
		return false;
	}

	@Override
	public void onMenuClick(View view) {
		switch (view.getId()) {
		case R.id.accountSetBtn:
			Intent intent1 = new Intent(SystemSetActivity.this,
					AccountInfoActivity.class);
			startActivity(intent1);
			break;
		case R.id.systemSetBtn:
			Intent intent2 = new Intent(SystemSetActivity.this,
					SystemSetOptionActivity.class);
			startActivity(intent2);
			break;
		case R.id.encryptCardSetBtn:
			Intent intent3 = new Intent(SystemSetActivity.this,
					EncryptCardSetActivity.class);
			startActivity(intent3);
			break;

		case R.id.guestureLockSetBtn:
			Intent intent4 = new Intent(SystemSetActivity.this,
					LockSetupActivity.class);
			// Passes the caller's name to LockSetupActivity under the key "FromActivity".
			intent4.putExtra("FromActivity", "SystemSetActivity");
			startActivity(intent4);
			break;
		case R.id.guestureCancelBtn:
			final MyAlertDialog al = new MyAlertDialog(SystemSetActivity.this,
					getResources().getString(R.string.ensure_guesture_cancel),
					getResources().getString(R.string.yes), getResources()
							.getString(R.string.no));
			al.setYesClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes every entry in the Utils.LOCK preferences file. commit writes
					// synchronously before the dialog closes and the toast appears.
					SharedPreferences settings = getSharedPreferences(Utils.LOCK,
							MODE_PRIVATE);
					settings.edit().clear().commit();
					al.getDialog().dismiss();
					Toast.makeText(SystemSetActivity.this,
							R.string.success_modify_toast, Toast.LENGTH_SHORT)
							.show();
				}
			});
			al.show();
			break;
		case R.id.checkUpdateBtn:
			// A new UpDateApk is made on every check, and handler later reads this same instance
			// for the version details, the download and the install.
			updateapk = new UpDateApk(this, Utils.Url_version, Utils.Path_apk);
			Toast.makeText(this, R.string.pleasewaitfordetecting,
					Toast.LENGTH_SHORT).show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// what 0 marks an info-check result; arg1 is 1 only when connectForInfo
					// returned true, and an exception counts as a failure.
					Message msg = new Message();
					msg.what = 0;
					try {
						if (updateapk.connectForInfo()) {
							msg.arg1 = 1;
						} else {
							msg.arg1 = 0;
						}
					} catch (Exception e) {
						msg.arg1 = 0;
						e.printStackTrace();
					}
					// handler was created on the UI thread when the activity was built, so the
					// result is processed on the UI thread.
					handler.sendMessage(msg);
				}
			}).start();
			break;
		case R.id.systemNotifyBtn:
			Intent intent5 = new Intent(SystemSetActivity.this,
					NotifyActivity.class);
			startActivity(intent5);
			break;
		case R.id.aboutBtn:
			Intent intent6 = new Intent(SystemSetActivity.this,
					AboutActivity.class);
			startActivity(intent6);
			break;
		case R.id.exitBtn:
			break;
		}
	}

	/**
	 * Written on the UI thread before each worker thread starts, and read by those threads and by
	 * handler afterwards.
	 */
	UpDateApk updateapk;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Result of the version check. arg1 1 leads either to the update dialog or to a "no
			// update needed" toast, and arg1 0 shows the failure toast.
			case 0:
				try {
					if (msg.arg1 == 1) {
						if (updateapk.versionIsOld()) {// 版本不一致时提示更新下载
							View convertView = LayoutInflater.from(
									SystemSetActivity.this).inflate(
									R.layout.update_dialog, null);
							((TextView) convertView
									.findViewById(R.id.versionname))
									.setText(updateapk.getVersionName());
							((TextView) convertView
									.findViewById(R.id.time_update))
									.setText(updateapk.getTime_update());
							((TextView) convertView.findViewById(R.id.size_apk))
									.setText(updateapk.getSize_apk());
							TextView tv = ((TextView) convertView
									.findViewById(R.id.description_tv));
							tv.setText(updateapk.getDescription());
							tv.setMovementMethod(ScrollingMovementMethod
									.getInstance());
							Builder builder = new AlertDialog.Builder(
									SystemSetActivity.this);
							// The dialog is shown first and then given the inflated layout as its
							// window content, so the buttons are wired on convertView after show.
							mDialog = builder.create();
							mDialog.show();
							mDialog.setContentView(convertView);
							convertView.findViewById(R.id.download_no)
									.setOnClickListener(
											new View.OnClickListener() {

												@Override
												public void onClick(View arg0) {
													mDialog.dismiss();
												}
											});

							convertView.findViewById(R.id.download_yes)
									.setOnClickListener(
											new View.OnClickListener() {

												@Override
												public void onClick(View arg0) {
													// The download runs off the UI thread and reports
													// back as what 1, using the same arg1 convention as
													// the version check.
													new Thread(new Runnable() {
														@Override
														public void run() {
															Message msg = new Message();
															msg.what = 1;
															try {
																if (updateapk
																		.connectForAPKDownload()) {
																	msg.arg1 = 1;
																} else {
																	msg.arg1 = 0;
																}
															} catch (Exception e) {
																msg.arg1 = 0;
																e.printStackTrace();
															}
															handler.sendMessage(msg);
														}
													}).start();
													// The dialog closes right away; the outcome of the
													// download only appears later through handler.
													mDialog.dismiss();
												}
											});
						} else {
							Toast.makeText(SystemSetActivity.this,
									R.string.update_no_need,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(SystemSetActivity.this,
								R.string.update_fail, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Result of the download: on success the downloaded package is handed to installApk,
			// otherwise a failure toast is shown.
			case 1:
				if (msg.arg1 == 1) {
					updateapk.installApk();
				} else {
					Toast.makeText(SystemSetActivity.this,
							R.string.download_fail, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
}

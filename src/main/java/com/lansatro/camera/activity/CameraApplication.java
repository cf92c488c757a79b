/*
 * Every screen and helper reaches app state through the static instance. The server address lives
 * in the "server" preferences file under "server_ip". The database handle is created on the first
 * request and then reused.
 */
package com.lansaTro.camera.activity;

import android.app.Application;
import android.content.Context;

import com.wangli.FinalDb;

/**
 * App-wide state: the server address chosen in SelectIpActivity (the MQTT broker Mqtt connects
 * to), kept in SharedPreferences, and the FinalDb opened on first use.
 */
public class CameraApplication extends Application {
	/**
	 * Set in onCreate, so it stays null until the Application itself has been created.
	 */
	public static CameraApplication instance;
	private static final String PREFS = "server";
	private static final String KEY_SERVER_IP = "server_ip";
	private FinalDb finalDb;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/** The stored server address, host or host:port; null when none has been chosen. */
	public String getServerIp(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SERVER_IP, null);
	}

	public void setServerIp(Context context, String ip) {
		// commit() writes at once, so the caller may read it back right after.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_SERVER_IP, ip).commit();
	}

	/**
	 * Synchronized so that two threads asking at the same time still share one FinalDb.
	 */
	public synchronized FinalDb getFinalDb() {
		if (finalDb == null)
			finalDb = FinalDb.create(this);
		return finalDb;
	}
}

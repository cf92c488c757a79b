/*
 * Each start command starts a new thread that calls Mqtt.init(1) unless Mqtt already reports a
 * connection, keeping the connect off the main thread; START_STICKY asks the system to recreate
 * the service after it is killed, and binding is refused.
 */
package com.torbemex.ppcs_api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lansatro.camera.mqtt.Mqtt;

/**
 * Background push listener started by Alarm_Receiver: keeps the app's MQTT session (alarm pushes)
 * open. The connect runs on a worker thread; the service is restarted if the system stops it.
 */
public class DPS_Service extends Service {

	public DPS_Service() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new Runnable() {
			public void run() {
				if (!Mqtt.isConnected())
					Mqtt.init(1);
			}
		}).start();
		return START_STICKY;
	}
}

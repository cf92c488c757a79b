/*
 * Starts DPS_Service whenever a broadcast with a non-null action arrives. onReceive hands the
 * context and intent to myRunnable on a new thread. A null action starts nothing, and any
 * exception is logged instead of thrown.
 */
package com.torbemex.ppcs_api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

@SuppressWarnings("deprecation")
public class Alarm_Receiver extends BroadcastReceiver {

	public Alarm_Receiver() {

	}

	class myRunnable implements Runnable {
		Context context;
		Intent intent;

		public myRunnable(Context context, Intent intent) {

			this.context = context;
			this.intent = intent;
		}

		public void run() {
			try {

				String action = intent.getAction();
				writeToFile("Alarm_Receiver action:" + action);
				if (action != null) {
					// Both branches take the same steps, so any non-null action, listed here or
					// not, logs the same text and starts DPS_Service.
					if (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_BATTERY_CHANGED) || action.equals(Intent.ACTION_LOCALE_CHANGED)
							|| action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_SCREEN_ON)) {
						writeToFile("Timer - " + action);
						Intent bootintent = new Intent(context, DPS_Service.class);
						context.startService(bootintent);
					} else {

					// Runs for every other non-null action.
					writeToFile("Timer - " + action);
					Intent bootintent = new Intent(context, DPS_Service.class);
					context.startService(bootintent);
					}
				}
			} catch (Exception e) {
				Log.e("Alarm_Receiver", "error:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns at once; the action check and startService run on a new thread for each broadcast.
	 */
	public void onReceive(Context context, Intent intent) {
		new Thread(new myRunnable(context, intent)).start();
	}

	public static void writeToFile(String text) {
	}

}

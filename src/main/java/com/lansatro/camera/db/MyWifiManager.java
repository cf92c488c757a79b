/*
 * Every call goes straight to the system WifiManager obtained from the application context. The
 * only other state read is MainActivity.list, used to skip devices already stored. getWifiList
 * fills a list that the caller owns, while connectWifi and isNowConnecting work with SSIDs in
 * their quoted form.
 */
package com.lansaTro.camera.db;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps WifiManager: turns Wi-Fi on, lists the camera APs of the last scan as device ids, and
 * joins or checks a network by its quoted SSID.
 */
public class MyWifiManager {

	private WifiManager wifiManager;

	public MyWifiManager(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Returns true when Wi-Fi is already on; otherwise it returns what setWifiEnabled reports for
	 * the request.
	 */
	public boolean openWifi() {
		if (!wifiManager.isWifiEnabled())
			return wifiManager.setWifiEnabled(true);
		return true;
	}

	/**
	 * Refills out with the SSIDs of the scan that match regex, head replaced by repl. With
	 * skipStored, ids already in MainActivity.list are left out.
	 */
	public boolean getWifiList(ArrayList<String> out, String regex, String head,
			String repl, boolean skipStored) {
		wifiManager.startScan();
		// startScan only starts a scan, so these are the results of the last finished one, which
		// may predate this call.
		List<ScanResult> results = wifiManager.getScanResults();
		ArrayList<String> ids = new ArrayList<String>();
		if (results != null) {
			for (ScanResult result : results) {
				String ssid = result.SSID;
				if (ssid == null || !ssid.matches(regex))
					continue;
				// With head "AB" and repl "CD", SSID "AB12" becomes "CD12". An SSID that matches
				// regex but does not start with head is kept whole.
				String id = ssid.startsWith(head) ? repl + ssid.substring(head.length()) : ssid;
				// Duplicates are dropped because one network can appear in several scan results.
				if (ids.contains(id) || (skipStored && isStored(id)))
					continue;
				ids.add(id);
			}
		}
		// out is shared by the UI and worker threads, so it is swapped in one step.
		synchronized (out) {
			out.clear();
			out.addAll(ids);
		}
		return !ids.isEmpty();
	}

	private boolean isStored(String id) {
		ArrayList<DeviceInfo> list = MainActivity.list;
		if (list == null)
			return false;
		for (int i = 0; i < list.size(); i++) {
			if (id.equals(list.get(i).getDeviceId()))
				return true;
		}
		return false;
	}

	public WifiInfo getCurrentWifi() {
		return wifiManager.getConnectionInfo();
	}

	// ssid is in the quoted form that WifiInfo.getSSID returns.
	public boolean isNowConnecting(String ssid) {
		WifiInfo info = wifiManager.getConnectionInfo();
		return ssid != null && info != null && ssid.equals(info.getSSID());
	}

	/**
	 * Joins a saved network by SSID. A camera AP (IPCAM-...) is open, so when not saved it gets a
	 * new open config; any other SSID must be saved, since no password is known here.
	 */
	public boolean connectWifi(String ssid) {
		if (ssid == null)
			return false;
		int netId = -1;
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				// Saved configs hold the SSID with its quotes, so ssid must be quoted too for a
				// match.
				if (ssid.equals(config.SSID)) {
					netId = config.networkId;
					break;
				}
			}
		}
		if (netId == -1 && ssid.startsWith("\"" + Utils.WIFIHEAD)) {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = ssid;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			// addNetwork returns -1 on failure, which falls through to false below.
			netId = wifiManager.addNetwork(config);
		}
		// enableNetwork with true disables the other saved networks, so the device joins this one.
		return netId != -1 && wifiManager.enableNetwork(netId, true);
	}
}

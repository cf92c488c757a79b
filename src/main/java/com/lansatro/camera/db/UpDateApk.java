/*
 * The caller runs the steps in order. connectForInfo fills the fields from the XML, and
 * versionIsOld and the getters read them. connectForAPKDownload then fetches the apkUrl found
 * there, and installApk hands the saved file to the installer. The network steps block and throw
 * on I/O or parse errors.
 */
package com.lansaTro.camera.db;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Xml;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * App update: reads the version info XML at infoUrl (tags versionCode, versionName, time, size,
 * description, url), compares it with the installed version, downloads the APK to apkPath and
 * starts its install. A relative url is taken from infoUrl's folder.
 */
public class UpDateApk {

	/**
	 * Ten seconds, in milliseconds, used for both connecting and reading.
	 */
	private static final int TIMEOUT = 10000;
	Context context;
	String infoUrl;
	String apkPath;
	/**
	 * Stays -1 until a versionCode tag is read, and connectForInfo reports false while it is
	 * negative.
	 */
	private int versionCode = -1;
	private String versionName = "";
	private String time_update = "";
	private String size_apk = "";
	private String description = "";
	private String apkUrl;

	public UpDateApk(Context context, String infoUrl, String apkPath) {
		this.context = context;
		this.infoUrl = infoUrl;
		this.apkPath = apkPath;
	}

	/**
	 * Worker thread. True when the info file was read and names a version and an APK.
	 */
	public boolean connectForInfo() throws Exception {
		HttpURLConnection conn = open(infoUrl);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			InputStream in = conn.getInputStream();
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, null);
				// Walks the pull events and acts only on start tags; unknown tags and the text
				// between tags are skipped.
				for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					if (type != XmlPullParser.START_TAG)
						continue;
					String name = parser.getName();
					if ("versionCode".equals(name)) {
						// A non-numeric versionCode throws NumberFormatException out of
						// connectForInfo, after the finally blocks have closed the stream and the
						// connection.
						versionCode = Integer.parseInt(parser.nextText().trim());
					} else if ("versionName".equals(name)) {
						versionName = parser.nextText().trim();
					} else if ("time".equals(name)) {
						time_update = parser.nextText().trim();
					} else if ("size".equals(name)) {
						size_apk = parser.nextText().trim();
					} else if ("description".equals(name)) {
						description = parser.nextText().trim();
					} else if ("url".equals(name)) {
						// Resolved against infoUrl: a value of "app.apk" beside an info file in
						// folder /a/ becomes /a/app.apk on the same host, while an absolute URL
						// stays as it is.
						apkUrl = new URL(new URL(infoUrl), parser.nextText().trim()).toString();
					}
				}
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		return versionCode >= 0 && apkUrl != null;
	}

	// True when the fetched version is newer than the installed one.
	public boolean versionIsOld() throws PackageManager.NameNotFoundException {
		// Before connectForInfo has set versionCode it is -1, so this returns false.
		int installed = context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0).versionCode;
		return versionCode > installed;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getTime_update() {
		return time_update;
	}

	public String getSize_apk() {
		return size_apk;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Worker thread. Writes the APK to apkPath; true when a non-empty file arrived.
	 */
	public boolean connectForAPKDownload() throws Exception {
		File file = new File(apkPath);
		File dir = file.getParentFile();
		if (dir != null)
			dir.mkdirs();
		// apkUrl is set only by connectForInfo, so that call must have succeeded first.
		HttpURLConnection conn = open(apkUrl);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			InputStream in = conn.getInputStream();
			// Opened only after a 200 reply, so a failed request leaves any earlier file
			// untouched; otherwise the file is overwritten.
			OutputStream out = new FileOutputStream(file);
			try {
				IOUtils.copy(in, out);
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		return file.length() > 0;
	}

	public void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// From Android 7 a file:// address may not leave the app: the APK goes through FileProvider.
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath));
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK lets a non-activity context start the installer, and the grant lets the
		// installer read the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	private HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}
}

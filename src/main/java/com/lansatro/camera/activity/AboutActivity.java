/*
 * Fills the about screen once, when it is created. The name is the application label loaded
 * through the PackageManager, and the version is this package's own version name placed into the
 * about_app_version_text format string.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.lansaTro.camera.R;

/**
 * Shows the app's name and its version name as PackageManager reports them.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_app_activity_layout);
		TextView nameText = (TextView) findViewById(R.id.about_app_name);
		TextView versionText = (TextView) findViewById(R.id.about_app_version);
		PackageManager pm = getPackageManager();
		nameText.setText(getApplicationInfo().loadLabel(pm));
		String versionName = "";
		try {
			// If the lookup throws, the exception is only printed and versionName keeps its
			// initial value, so the version line is still formatted.
			versionName = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionText.setText(getString(R.string.about_app_version_text, versionName));
	}
}

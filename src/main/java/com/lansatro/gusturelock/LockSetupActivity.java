/*
 * firstPattern keeps the first valid drawing between calls. Each onPattern either rejects a short
 * drawing, records the first one, or compares the new drawing with it.
 */
package com.lansaTro.gusturelock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.utils.Utils;

/**
 * Records a gesture pattern: drawn twice, and when both match it is stored as Utils.LOCK_KEY in
 * prefs Utils.LOCK, which makes MainActivity open LockActivity at start.
 */
public class LockSetupActivity extends Activity implements LockPatternView.OnPatternListener {

	/**
	 * Patterns with fewer than four dots are refused without changing firstPattern.
	 */
	private static final int MIN_CELLS = 4;
	private LockPatternView patternView;
	private TextView tipText;
	private String firstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_setup_activity_layout);
		tipText = (TextView) findViewById(R.id.lock_tip_text);
		patternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
		patternView.setOnPatternListener(this);
		tipText.setText(R.string.lock_setup_draw_tip);
	}

	@Override
	public void onPattern(String pattern) {
		patternView.clearPattern();
		if (pattern.length() < MIN_CELLS) {
			tipText.setText(R.string.lock_setup_short_tip);
		} else if (firstPattern == null) {
			firstPattern = pattern;
			tipText.setText(R.string.lock_setup_again_tip);
		} else if (firstPattern.equals(pattern)) {
			SharedPreferences preferences = getSharedPreferences(Utils.LOCK, MODE_PRIVATE);
			// Storing also zeroes the failure counter that LockActivity keeps, so a new pattern
			// starts with the full number of tries.
			preferences.edit().putString(Utils.LOCK_KEY, pattern).putInt(Utils.LOCK_COUNT, 0).commit();
			Toast.makeText(this, R.string.lock_setup_done, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// A mismatch starts over from the first drawing.
			firstPattern = null;
			tipText.setText(R.string.lock_setup_mismatch_tip);
		}
	}
}

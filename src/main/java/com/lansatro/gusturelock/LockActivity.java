/*
 * Compares each drawn pattern with the one held in the Utils.LOCK preferences. The failure counter
 * lives in the same preferences and is written with commit(), so it survives the activity being
 * recreated.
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
 * Shown over MainActivity while a pattern is stored. The right pattern finishes it; each wrong one
 * is counted in Utils.LOCK_COUNT, and at Utils.LOCK_MAX_COUNT the count restarts and the app goes
 * to the background with the lock still on top. Back does the same, so it never unlocks.
 */
public class LockActivity extends Activity implements LockPatternView.OnPatternListener {

	private LockPatternView patternView;
	private TextView tipText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_activity_layout);
		tipText = (TextView) findViewById(R.id.lock_tip_text);
		patternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
		patternView.setOnPatternListener(this);
		tipText.setText(R.string.lock_draw_tip);
	}

	@Override
	public void onPattern(String pattern) {
		// The drawing is cleared at once, so the view is ready for the next try whatever the
		// outcome.
		patternView.clearPattern();
		SharedPreferences preferences = getSharedPreferences(Utils.LOCK, MODE_PRIVATE);
		// When no pattern is stored, getString returns null and no drawing can match.
		if (pattern.equals(preferences.getString(Utils.LOCK_KEY, null))) {
			preferences.edit().putInt(Utils.LOCK_COUNT, 0).commit();
			finish();
			return;
		}
		int count = preferences.getInt(Utils.LOCK_COUNT, 0) + 1;
		// Reaching the limit resets the counter, so when the user comes back they get the full
		// number of tries again.
		if (count >= Utils.LOCK_MAX_COUNT) {
			preferences.edit().putInt(Utils.LOCK_COUNT, 0).commit();
			tipText.setText(R.string.lock_draw_tip);
			Toast.makeText(this, R.string.lock_too_many, Toast.LENGTH_SHORT).show();
			// Passing true moves the whole task back even when this activity is not the task's
			// root.
			moveTaskToBack(true);
		} else {
			preferences.edit().putInt(Utils.LOCK_COUNT, count).commit();
			// After the second wrong try, for example, the tip shows LOCK_MAX_COUNT - 2 tries
			// left.
			tipText.setText(getString(R.string.lock_wrong_tip, Utils.LOCK_MAX_COUNT - count));
		}
	}

	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
	}
}

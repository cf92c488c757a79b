/*
 * The pattern StringBuilder is the only selection state. hit() appends digits to it during
 * touches, onDraw reads it to join and highlight the chosen dots in order, and clearPattern
 * empties it. All geometry comes from cell(), a third of the shorter side, so the grid stays
 * square and centred at any view size.
 */
package com.lansaTro.gusturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3x3 grid of dots. A stroke selects the dots it passes over; the pattern is the string of their
 * cell indices (0-8, row by row), handed to the listener when the finger lifts.
 */
public class LockPatternView extends View {

	public interface OnPatternListener {
		void onPattern(String pattern);
	}

	private OnPatternListener listener;
	/**
	 * Holds the digits 0 to 8 in the order the dots were reached, each at most once.
	 */
	private final StringBuilder pattern = new StringBuilder();
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float touchX, touchY;
	private boolean drawing;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dotPaint.setColor(Color.GRAY);
		// This colour is also used for selected dots in onDraw.
		linePaint.setColor(0xff2b8de3);
		linePaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void clearPattern() {
		pattern.setLength(0);
		invalidate();
	}

	private float cell() {
		// For a 600x800 view this gives 200px cells. centerX and centerY add the margin that
		// centres the 600px grid, so cell 4 sits at (300, 400).
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int i) {
		return (getWidth() - 3 * cell()) / 2 + (i % 3 + 0.5f) * cell();
	}

	private float centerY(int i) {
		return (getHeight() - 3 * cell()) / 2 + (i / 3 + 0.5f) * cell();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int n = 1; n < pattern.length(); n++) {
			int from = pattern.charAt(n - 1) - '0', to = pattern.charAt(n) - '0';
			canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), linePaint);
		}
		// While the finger is down, a line follows it from the last chosen dot.
		if (drawing && pattern.length() > 0) {
			int last = pattern.charAt(pattern.length() - 1) - '0';
			canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
		}
		for (int i = 0; i < 9; i++) {
			boolean on = pattern.indexOf(String.valueOf(i)) >= 0;
			dotPaint.setColor(on ? linePaint.getColor() : Color.GRAY);
			// Chosen dots grow from 0.1 to 0.15 of a cell.
			canvas.drawCircle(centerX(i), centerY(i), cell() * (on ? 0.15f : 0.1f), dotPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new touch starts a fresh pattern.
			pattern.setLength(0);
			drawing = true;
			hit();
			break;
		case MotionEvent.ACTION_MOVE:
			hit();
			break;
		case MotionEvent.ACTION_UP:
			hit();
			drawing = false;
			// The pattern stays drawn after release until the listener or a new touch clears it.
			if (pattern.length() > 0 && listener != null)
				listener.onPattern(pattern.toString());
			break;
		case MotionEvent.ACTION_CANCEL:
			drawing = false;
			pattern.setLength(0);
			break;
		}
		invalidate();
		return true;
	}

	// Adds the dot under the finger, once per stroke.
	private void hit() {
		for (int i = 0; i < 9; i++) {
			float dx = touchX - centerX(i), dy = touchY - centerY(i);
			// A hit is a squared distance under 0.1 cell squared, which is about 0.32 of a cell,
			// or 63px for 200px cells. Dots the finger passes without entering that circle are not
			// added.
			if (dx * dx + dy * dy < cell() * cell() * 0.1f
					&& pattern.indexOf(String.valueOf(i)) < 0) {
				pattern.append(i);
			}
		}
	}
}

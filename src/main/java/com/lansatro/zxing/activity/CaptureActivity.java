/*
 * Scans QR codes from the back camera's live preview. onResume opens camera 0, turns on continuous
 * focus where it is supported, records the preview size and registers for frames. The preview
 * itself starts on whichever comes second, onResume or surfaceCreated, with hasSurface recording
 * which has happened. Each frame's luminance plane is decoded whole; the first result releases the
 * camera and passes the text on as an intent extra. onPause always releases the camera, so every
 * resume opens it again.
 */
package com.lansaTro.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.AddDeviceActivity;

import java.io.IOException;
import java.util.List;

/**
 * QR scanner: camera 0 previews on a SurfaceView and each NV21 preview frame is decoded with
 * zxing. The first code read opens AddDeviceActivity with "scanResult" and this screen finishes.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Non-null only between a successful open in onResume and closeCamera; onPreviewFrame checks
	 * it so it ignores frames that arrive after release.
	 */
	private Camera camera;
	private boolean hasSurface;
	private int previewWidth, previewHeight;
	/**
	 * One reader serves every frame and is reset after each attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preview is turned 90 degrees for the back camera, so the screen stays portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.capture_activity_layout);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	/**
	 * The camera is opened here and gets the frame callback at once; the preview starts when the
	 * surface exists.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open(0);
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// getSupportedFocusModes can return null, hence the check; when the mode is missing
			// the camera keeps its default focus.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// Read back after setParameters so the stored size matches the frames the camera will
			// deliver; onPreviewFrame relies on it.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			camera.setPreviewCallback(this);
		} catch (RuntimeException e) {
			// Any failure in opening or configuring ends the screen with a toast, and closeCamera
			// releases a camera that was only partly set up.
			e.printStackTrace();
			closeCamera();
			Toast.makeText(this, R.string.capture_camera_fail, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// When the surface already exists, e.g. on returning from a pause, the preview starts
		// here; otherwise surfaceCreated starts it.
		if (hasSurface)
			startPreview(((SurfaceView) findViewById(R.id.capture_preview)).getHolder());
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared first so no frame is delivered for a camera that is being
			// released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview(SurfaceHolder holder) {
		// surfaceCreated can arrive after a failed open, and then there is nothing to preview.
		if (camera == null)
			return;
		try {
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(90);
			camera.startPreview();
		} catch (IOException e) {
			// A failed display binding is only logged; the screen stays open without a preview.
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is not stopped here; onPause does that.
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// A frame shorter than width*height cannot hold the luminance plane; e.g. a 640x480
		// preview needs at least 307200 bytes, while a full NV21 frame is 460800.
		if (camera == null || data == null || data.length < previewWidth * previewHeight)
			return;
		// The crop is the whole frame, unmirrored, so only the first width*height bytes (the Y
		// plane) are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth,
				previewHeight, 0, 0, previewWidth, previewHeight, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// No code in this frame; wait for the next one.
			return;
		} finally {
			// reset runs after both success and failure so nothing from one frame's attempt
			// carries into the next.
			reader.reset();
		}
		// Releasing the camera first stops further frames, so only the first result ever starts
		// the next screen.
		closeCamera();
		Intent intent = new Intent(this, AddDeviceActivity.class);
		intent.putExtra("scanResult", result.getText());
		startActivity(intent);
		finish();
	}
}

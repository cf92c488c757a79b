/*
 * Decoding runs only while status is true, the surface exists and a device is set. play() checks
 * all of these and is called again from surfaceCreated, so calling it early just defers the start.
 * Turning status off and losing the surface both go through stopThread, which clears playThread so
 * a later play() can create a fresh thread. The view's size is displayWidth by displayHeight
 * passed through matrix, and each setter for these requests a new layout.
 */
package com.lansaTro.camera.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Commond;

/**
 * Live picture of one device. play() hands this view's surface to a PlayThread, which decodes the
 * H.264 frames of device.frame_all onto it while the status is true. The decoder scales the
 * picture to the surface; with wrap_content the view takes the display size mapped by the Matrix.
 */
public class PlayerView extends SurfaceView implements SurfaceHolder.Callback {

    private Context context;
    private int displayWidth = 640;
    /**
     * The default display size until the setters are called is 640x360.
     */
    private int displayHeight = 360;
    private DeviceInfo device;
    private Matrix matrix = new Matrix();
    /**
     * Read and written without locking. volatile makes each write visible to other threads at
     * once.
     */
    private volatile boolean status = false;
    private boolean surfaceReady = false;
    private PlayThread playThread;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        getHolder().addCallback(this);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
        requestLayout();
    }

    public void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
        requestLayout();
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
        requestLayout();
    }

    public boolean getStatus() {
        return status;
    }

    /** false stops the decoding thread; play() starts it again. */
    public void setStatus(boolean status) {
        this.status = status;
        // Setting this to true does not start decoding on its own; play() must follow.
        if (!status)
            stopThread();
    }

    /** Starts decoding now, or as soon as the surface exists. */
    public void play() {
        // The playThread == null check prevents a second thread for the same surface when play()
        // runs both from the caller and from surfaceCreated.
        if (status && surfaceReady && playThread == null && device != null) {
            // live frames are type 0; no recording here, so no handler is needed
            playThread = new PlayThread(getHolder().getSurface(), device, Commond.PLAY_TYPE_LIVE, null);
            playThread.start();
        }
    }

    private void stopThread() {
        if (playThread != null) {
            // The thread is told to end and its reference is dropped. Nothing here waits for it to
            // finish.
            playThread.setThreadLive(false);
            playThread = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        RectF r = new RectF(0, 0, displayWidth, displayHeight);
        // mapRect replaces r with the bounds of the transformed rectangle. A scale of 2 asks for
        // 1280x720, and a 90-degree rotation swaps width and height.
        matrix.mapRect(r);
        setMeasuredDimension(resolveSize((int) r.width(), widthMeasureSpec),
                resolveSize((int) r.height(), heightMeasureSpec));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag is set before play() so that play()'s check can pass.
        surfaceReady = true;
        play();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // nothing to do: the decoder scales its output to whatever size the surface has
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // the decoder must not outlive its surface; a new surface restarts it while status holds
        surfaceReady = false;
        stopThread();
    }
}

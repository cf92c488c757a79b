/*
 * A first decode reads only the image bounds, and a sample size is picked from them. The second
 * decode loads the reduced pixels, and a final scale gives the exact size asked for.
 */
package com.lansaTro.camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes snapshot files for display.
 */
public class BitmapUtil {

    /**
     * Decodes the image at path scaled to width x height. The file is read at the largest
     * power-of-two reduction that still covers that size, then scaled. Null if it cannot be decoded.
     */
    public static Bitmap decodeBitmap(Context context, String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // For a 4000x3000 file and 1000x750: sample 2 gives 2000x1500, 4 gives 1000x750, and 8
        // would give only 500 wide, so sample stays 4.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can return the same bitmap when the size already fits, and that one
        // must not be recycled.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}

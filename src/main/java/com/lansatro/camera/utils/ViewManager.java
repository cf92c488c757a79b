/*
 * Replaces a view's layout params with new FrameLayout params of the given width and height, which
 * drops any earlier gravity or margins.
 */
package com.lansaTro.camera.utils;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Sizes views placed in a FrameLayout.
 */
public class ViewManager {

    public static void setFrameLayoutParams(View view, int width, int height) {
        view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }
}

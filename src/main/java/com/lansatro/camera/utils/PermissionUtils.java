/*
 * Logs each permission not yet granted, then requests the whole array on Android 6 and later.
 */
package com.lansaTro.camera.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permission requests.
 */
public class PermissionUtils {

    /**
     * Requests perms. The system asks the user only for the ungranted ones and reports every
     * entry to onRequestPermissionsResult (at once when all are granted), which the caller
     * counts on to go on, so the whole array is always passed.
     */
    public static void checkPermissionArray(Activity activity, String[] perms, int requestCode) {
        // Before Android 6 permissions are granted at install, so the method returns without
        // requesting anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        for (String perm : perms) {
            // Only logged; perms itself is passed on unchanged.
            if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                Utils.log(1, "PermissionUtils", "not granted: " + perm);
            }
        }
        activity.requestPermissions(perms, requestCode);
    }
}

/*
 * Holds app-wide static state and helpers for the camera app: storage paths under external
 * storage, input-checking regular expressions, lock and click-timing constants, and shared
 * database handles that start as null. It also starts heartbeat threads for logged-in devices
 * listed in MainActivity, and routes leveled log calls to android.util.Log. A logcat child process
 * can be restarted to copy those log lines into a file, and a blocking wait dialog can be built
 * for any activity. Every member is static, so the fields are shared by all callers with no
 * synchronization.
 */
package com.lansaTro.camera.utils;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;

import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.db.DBHelper;
import com.lansaTro.camera.db.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class Utils {

    public static String packageName = "lansaTro";
    /**
     * All paths are built from the external storage root plus packageName once, at class load, so
     * changing packageName moves the picture, screenshot, video, log and apk locations together.
     */
    public static String Path_sdcard_app = Environment.getExternalStorageDirectory() + File.separator + packageName ;
    public static String Path_pic = Environment.getExternalStorageDirectory() + File.separator + packageName + File.separator + "picture";
    public static String Path_ScreenShotpic = Environment.getExternalStorageDirectory() + File.separator + packageName + File.separator + "screenshot";
    public static String Path_record_video = Environment.getExternalStorageDirectory() + File.separator + packageName + File.separator + "recordvideo";
    public static String Url_version = "http://www.camvendor.example/soft/Android/brand/info.xml";
    /**
     * Resolves to the app folder plus "lansaTro.apk", that is <storage>/lansaTro/lansaTro.apk.
     */
    public static String Path_apk = Path_sdcard_app + File.separator + packageName + ".apk";
    /**
     * Accepts letters and digits only; the star also matches an empty string, so this pattern
     * alone does not enforce any minimum length.
     */
    public static String PWDSYNTAX = "^[0-9a-zA-Z]*$";
    /**
     * Matches INEW-, exactly six digits, a dash and exactly five uppercase letters, e.g.
     * INEW-123456-ABCDE.
     */
    public static String DEVICEIDSYNTAX = "^INEW-[0-9]{6,6}-[A-Z]{5,5}$";
    /**
     * Same shape behind an IPCAM- prefix; group 1 is the prefix, group 2 the six digits and group
     * 3 the five letters.
     */
    public static String IPCWIFISYNTAX = "^(IPCAM-INEW-)([0-9]{6})-([A-Z]{5})$";
    public static final String LOCK = "lock";
    public static final String LOCK_COUNT = "lock_count";
    public static final String LOCK_KEY = "lock_key";
    public static int PWDMINLENGTH = 3;
    public static String WIFIHEAD = "IPCAM-";
    public static final String netAction = android.net.ConnectivityManager.CONNECTIVITY_ACTION;
    /**
     * Shared helper, database and cursor handles; all start as null and nothing in this class
     * assigns them.
     */
    public static DBHelper dbhelper = null;
    public static SQLiteDatabase db = null;
    public static Cursor cs = null;
    /**
     * Index of the device being worked on, with NO_DEV (-1) meaning none; the qualified
     * Utils.NO_DEV is what lets this initializer use a constant declared on the next line.
     */
    public static int workDev = Utils.NO_DEV;
    public static final int NO_DEV = -1;
    public static final int LOCK_MAX_COUNT = 5;
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    public static final int MID_CLICK_DELAY_TIME = 10000;
    public static final int MAX_CLICK_DELAY_TIME = 30000;
    public static final int MIN_SLIP_DELAY_TIME = 1000;

    /**
     * Joins the calendar fields with underscores and no zero padding, so minute 5 appears as "5",
     * not "05"; Calendar.MONTH is zero-based, hence the +1 (month index 2 becomes 3).
     */
    public static String getCurrentTime() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        String time = year + "_" + month + "_" + day
                + "_" + hour + "_" + minute + "_" + second;
        return time;
    }

    /**
     * Only devices whose status is the admin or guest login status get their heartbeat thread
     * started; devices in any other status are skipped.
     */
    public static void startHeartThread() {//心跳事件线程开启
        ArrayList<DeviceInfo> list = MainActivity.list;
        for (int i = 0; i < list.size(); i++) {
            DeviceInfo ondoIpc = list.get(i);
            if (ondoIpc.getStatus() == Commond.LOGIN_STATUS_ADMIN
                    || ondoIpc.getStatus() == Commond.LOGIN_STATUS_GUEST) {
                ondoIpc.startHeartThread();
            }
        }
    }

    public static final boolean DEBUG_STATE = true;
    public static final int DEBUG_LEVEL = 5;

    //调试函数代码（带异常）
    public static void log(int level, String tag, String msg, Throwable tr) {
        // With DEBUG_LEVEL at 5 this early return drops only levels 6 and up; negative levels pass
        // it but match no case below, so they log nothing.
        if (level > DEBUG_LEVEL) {
            return;
        }

        // Levels map 0 verbose, 1 debug, 2 info, 3 warn, 4 error, 5 wtf, and each call passes the
        // throwable so its stack trace is written too.
        switch (level) {
            case 0:
                if (DEBUG_STATE) {
                    Log.v(tag, msg, tr);
                }
                break;
            case 1:
                if (DEBUG_STATE) {
                    Log.d(tag, msg, tr);
                }
                break;
            case 2:
                if (DEBUG_STATE) {
                    Log.i(tag, msg, tr);
                }
                break;
            case 3:
                if (DEBUG_STATE) {
                    Log.w(tag, msg, tr);
                }
                break;
            case 4:
                if (DEBUG_STATE) {
                    Log.e(tag, msg, tr);
                }
                break;
            case 5:
                if (DEBUG_STATE) {
                    Log.wtf(tag, msg, tr);
                }
                break;

        }
    }

    //调试函数代码（不带异常）
    public static void log(int level, String tag, String msg) {
        // Same level filter and level-to-method mapping as the overload above, just without a
        // throwable.
        if (level > DEBUG_LEVEL) {
            return;
        }

        switch (level) {

            case 0:
                if (DEBUG_STATE) {
                    Log.v(tag, msg);
                }
                break;
            case 1:
                if (DEBUG_STATE) {
                    Log.d(tag, msg);
                }
                break;
            case 2:
                if (DEBUG_STATE) {
                    Log.i(tag, msg);
                }
                break;
            case 3:
                if (DEBUG_STATE) {
                    Log.w(tag, msg);
                }
                break;
            case 4:
                if (DEBUG_STATE) {
                    Log.e(tag, msg);
                }
                break;
            case 5:
                if (DEBUG_STATE) {
                    Log.wtf(tag, msg);
                }
                break;

        }
    }

    /**
     * Handle of the running logcat child process, kept so the next refresh can stop it.
     */
    private static Process logProcess;

    /**
     * (Re)starts the app's log file: a logcat dump of this process's log (what log() writes)
     * into Path_sdcard_app/log/app.log, rotated by logcat at 1 MB with 2 old files kept.
     */
    public static void refreshlogfile() {
        try {
            // Stopping the previous process first keeps two logcat writers from feeding the same
            // file.
            if (logProcess != null) {
                logProcess.destroy();
            }
            File dir = new File(Path_sdcard_app, "log");
            dir.mkdirs();
            // Passing an argument array runs logcat directly without a shell, so a path containing
            // spaces needs no quoting.
            logProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time",
                    "-f", new File(dir, "app.log").getAbsolutePath(), "-r", "1024", "-n", "2"});
        } catch (Exception e) {
            // Any failure, such as exec throwing an IOException, is logged at error level and
            // leaves logProcess unchanged, which may still refer to the process destroyed above.
            log(4, "Utils", "refreshlogfile: " + e.getMessage());
        }
    }

    /**
     * A modal wait dialog (spinner, not cancelable), returned already showing; the caller
     * dismisses it.
     */
    public static Dialog showWaitPopupWindow(Activity activity) {
        Dialog dialog = new Dialog(activity);
        // requestWindowFeature has to run before setContentView, or Android throws at runtime.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

}

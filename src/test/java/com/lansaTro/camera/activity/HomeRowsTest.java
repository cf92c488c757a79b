/*
 * Tests the home screen's rows against cameras described line by line in the file that
 * Stage.cameras returns; rewriting that file mid-test changes how a camera answers (online=0,
 * heartbeat=0). Rows are found by laying out the ListView and matching the cameraID text, and
 * their state is read from stateTxt, so checks see what is on screen rather than DeviceInfo fields
 * alone. Network changes go through Robolectric's shadow WifiManager and ConnectivityManager,
 * followed by the broadcast the app listens for, and the @After hook interrupts every session so
 * no thread outlives its test.
 */
package com.lansaTro.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.Stage;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The home list: login statuses, thumbnails, heartbeat and row actions against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class HomeRowsTest {

    /** Ends the sessions of this test's cameras, as MainActivity.onDestroy does (without its exit). */
    @After
    public void endSessions() {
        // MainActivity.list is static, so sessions left running would carry on into the next test;
        // the null check lets this run when the list was never filled.
        if (MainActivity.list != null)
            for (DeviceInfo device : MainActivity.list)
                device.setThreadInterrupt();
    }

    /** The row of camera id on the home screen, or null while it is not shown. */
    static View row(MainActivity main, String id) {
        ListView list = (ListView) main.findViewById(R.id.devicesListView);
        // laid out at its own width and tall enough for every row
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), 0);
        // A height spec of 0 is UNSPECIFIED mode with size 0. The 4000 px layout height gives
        // every row a child view, since ListView only builds views for rows that fit.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 4000);
        // Only child views are scanned, so a row removed from the adapter yields null once the
        // list is laid out again.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (id.equals(((TextView) row.findViewById(R.id.cameraID)).getText().toString()))
                return row;
        }
        return null;
    }

    /**
     * Returns null while the row is not laid out, so a Stage.await on this string keeps polling
     * instead of throwing while the list fills.
     */
    static String state(MainActivity main, String id) {
        View row = row(main, id);
        return row == null ? null : ((TextView) row.findViewById(R.id.stateTxt)).getText().toString();
    }

    @Test
    public void rowsShowLoginStatusesAndThumbnails() throws Exception {
        // One line per camera: busy=1 makes the fourth report Busy, and guest=gst gives the second
        // a guest password that its row logs in with.
        Stage.cameras("id=INEW-000001-AAAAA admin=adm", "id=INEW-000002-BBBBB admin=adm guest=gst",
                "id=INEW-000003-CCCCC admin=adm", "id=INEW-000004-DDDDD admin=adm busy=1");
        // Rows for the admin password, the guest password, a wrong password and a busy camera,
        // plus an id no configured camera answers for, which stays Offline.
        final MainActivity main = Stage.home("INEW-000001-AAAAA,adm,Admin", "INEW-000002-BBBBB,gst,Guest",
                "INEW-000003-CCCCC,bad,Wrong", "INEW-000004-DDDDD,adm,Busy", "INEW-000005-EEEEE,adm,Gone").get();
        assertTrue(Stage.await(() -> "Online".equals(state(main, "INEW-000001-AAAAA"))
                && "Online".equals(state(main, "INEW-000002-BBBBB"))
                && "Wrong password".equals(state(main, "INEW-000003-CCCCC"))
                && "Busy".equals(state(main, "INEW-000004-DDDDD")), 5000));
        Stage.show("home-statuses", main);
        assertEquals("Offline", state(main, "INEW-000005-EEEEE"));
        // The admin login leaves status 3 and the guest login status 4, even though both rows show
        // Online.
        assertEquals(3, MainActivity.list.get(0).getStatus());
        assertEquals(4, MainActivity.list.get(1).getStatus());
        // A successful login also saves a thumbnail named after the camera id under
        // Utils.Path_pic.
        assertTrue(new File(Utils.Path_pic, "INEW-000001-AAAAA.jpg").length() > 0);
        assertEquals(View.GONE, row(main, "INEW-000005-EEEEE").findViewById(R.id.aplayout).getVisibility());

        // the camera's own Wi-Fi in the phone's scan shows the AP badge at the next refresh
        WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The SSID is IPCAM- followed by the offline camera's id; only that row's badge is
        // expected to appear.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("IPCAM-INEW-000005-EEEEE", "02:00:00:00:00:05", "[ESS]", -50, 2412)));
        // The badge is checked after a pull, because the scan results are read when the list
        // refreshes.
        pull(main);
        assertTrue(Stage.await(() -> row(main, "INEW-000005-EEEEE").findViewById(R.id.aplayout).getVisibility() == View.VISIBLE, 3000));

        // home key: heartbeats stop, sessions stay; both networks lost: every camera disconnects
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // Waits up to 10 s for the first camera's heartThread to end; the next line shows that its
        // login survived the home key.
        assertTrue(Stage.await(() -> !MainActivity.list.get(0).heartThread.isAlive(), 10000));
        assertEquals("Online", state(main, "INEW-000001-AAAAA"));
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the active network and each typed network read as disconnected, so whichever one
        // the app checks on the broadcast finds no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Both devices must drop to status 0, and the first device's index must return to -1,
        // within 3 s.
        assertTrue(Stage.await(() -> MainActivity.list.get(0).getStatus() == 0 && MainActivity.list.get(1).getStatus() == 0
                && MainActivity.list.get(0).getIndex() == -1, 3000));
    }

    /** Drags the list down past the refresh header, as a finger does. */
    static void pull(MainActivity main) {
        // Events go to the pull-refresh container, not the list, since the container decides when
        // a drag becomes a refresh.
        View view = main.findViewById(R.id.mPullRefreshView);
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // From y=10 the finger moves in 50 px steps (60, 110, ... 960) and lifts at 1000, far past
        // the header; every event carries the same time stamp.
        for (int y = 60; y <= 1000; y += 50)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
    }

    @Test
    public void heartbeatLossOrDisconnectTurnsRowOffline() throws Exception {
        // heartbeat=0 keeps the first camera from answering heartbeats while it still logs in; the
        // returned file is rewritten below.
        File cams = Stage.cameras("id=INEW-000001-AAAAA admin=adm heartbeat=0", "id=INEW-000002-BBBBB admin=adm");
        final MainActivity main = Stage.home("INEW-000001-AAAAA,adm,Silent", "INEW-000002-BBBBB,adm,Dropped").get();
        assertTrue(Stage.await(() -> "Online".equals(state(main, "INEW-000001-AAAAA"))
                && "Online".equals(state(main, "INEW-000002-BBBBB")), 5000));
        // Rewriting the file takes the second camera offline and keeps the first as it was,
        // without restarting either.
        Files.write(cams.toPath(), "id=INEW-000001-AAAAA admin=adm heartbeat=0\nid=INEW-000002-BBBBB admin=adm online=0\n".getBytes());
        // A disconnect shows within 4 s, while the missing heartbeat takes up to 15 s, so the
        // first row still reads Online right after.
        assertTrue(Stage.await(() -> "Offline".equals(state(main, "INEW-000002-BBBBB")), 4000));
        assertEquals("Online", state(main, "INEW-000001-AAAAA"));
        assertTrue(Stage.await(() -> "Offline".equals(state(main, "INEW-000001-AAAAA")), 15000));
        // pull to refresh logs in again
        pull(main);
        // The heartbeat=0 camera logs in again on the pull, but the camera with online=0 does not,
        // so the second row stays Offline.
        assertTrue(Stage.await(() -> "Online".equals(state(main, "INEW-000001-AAAAA")), 3000));
        assertEquals("Offline", state(main, "INEW-000002-BBBBB"));
    }

    @Test
    public void editAndDeleteChangeDeviceListAndTheList() throws Exception {
        Stage.cameras("id=INEW-000001-AAAAA admin=newpw", "id=INEW-000002-BBBBB admin=adm");
        // The stored password oldpw differs from the camera's newpw, so the first row starts as
        // Wrong password.
        ActivityController<MainActivity> home = Stage.home("INEW-000001-AAAAA,oldpw,Door", "INEW-000002-BBBBB,adm,Yard");
        final MainActivity main = home.get();
        assertTrue(Stage.await(() -> "Wrong password".equals(state(main, "INEW-000001-AAAAA")), 5000));

        // edit: new name and the camera's password; the row logs in again with it
        View door = row(main, "INEW-000001-AAAAA");
        // The menu button is clicked before the row's edit and delete buttons, which are pressed
        // next.
        door.findViewById(R.id.menu).performClick();
        door.findViewById(R.id.editBtn).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        // Home is paused while the editor runs, as the system would do; the new login is only
        // expected after resume.
        home.pause();
        CameraEditActivity editor = Robolectric.buildActivity(CameraEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.camera_edt)).setText("Front door");
        ((EditText) editor.findViewById(R.id.camera_pwd)).setText("newpw");
        editor.findViewById(R.id.camera_edt_btn).performClick();
        assertTrue(editor.isFinishing());
        // Saving the edit resets the edited device's index to -1 while home is still paused.
        assertTrue(Stage.await(() -> MainActivity.list.get(0).getIndex() == -1, 2000));
        home.resume();
        assertTrue(Stage.await(() -> "Online".equals(state(main, "INEW-000001-AAAAA")), 5000));
        assertEquals("Front door", ((TextView) row(main, "INEW-000001-AAAAA").findViewById(R.id.cameraTxt)).getText().toString());
        // Reads DeviceList through Utils.db directly, so the new password and name are checked in
        // the table and not only on screen.
        Cursor c = Utils.db.rawQuery("select devicePass, deviceName from DeviceList where deviceId=?", new String[] {"INEW-000001-AAAAA"});
        assertTrue(c.moveToFirst());
        assertEquals("newpw", c.getString(0));
        assertEquals("Front door", c.getString(1));
        c.close();

        // delete: asks first, then the row, the list entry and the DeviceList row are gone
        View yard = row(main, "INEW-000002-BBBBB");
        yard.findViewById(R.id.menu).performClick();
        yard.findViewById(R.id.deleteBtn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog alone removes nothing; the list still holds both devices until yes is
        // pressed.
        assertEquals(2, MainActivity.list.size());
        confirm.findViewById(R.id.btn_yes).performClick();
        assertTrue(Stage.await(() -> row(main, "INEW-000002-BBBBB") == null, 2000));
        assertEquals(1, MainActivity.list.size());
        // DeviceIsFind reads the DeviceList table, so false means the row is gone from storage as
        // well as from the list.
        assertFalse(Utils.dbhelper.DeviceIsFind("INEW-000002-BBBBB"));
    }

    @Test
    public void apAndRejoinTapsJoinTheWifiThenLogIn() throws Exception {
        // Both cameras start unreachable; only the first appears in the Wi-Fi scan as its own
        // access point.
        File cams = Stage.cameras("id=INEW-000001-AAAAA admin=adm online=0", "id=INEW-000002-BBBBB admin=adm online=0");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("IPCAM-INEW-000001-AAAAA", "02:00:00:00:00:01", "[ESS]", -50, 2412)));
        // The phone starts on HomeNet, which is also saved as a configured network, so the rejoin
        // tap later has a former network to return to.
        AddCameraTest.connect(wifi, "HomeNet");
        WifiConfiguration home = new WifiConfiguration();
        // Configured SSIDs carry double quotes, the same quoted form the SSID check at the end
        // expects.
        home.SSID = "\"HomeNet\"";
        wifi.addNetwork(home);
        final MainActivity main = Stage.home("INEW-000001-AAAAA,adm,Hotspot", "INEW-000002-BBBBB,adm,Far").get();
        assertTrue(Stage.await(() -> row(main, "INEW-000001-AAAAA").findViewById(R.id.aplayout).getVisibility() == View.VISIBLE, 3000));
        assertEquals("Offline", state(main, "INEW-000001-AAAAA"));

        // AP tap: the phone joins the camera's own Wi-Fi, where the camera answers, and logs in
        row(main, "INEW-000001-AAAAA").findViewById(R.id.cameraImg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // The file is rewritten after the confirm, so both cameras start answering only once the
        // phone has begun switching networks.
        Files.write(cams.toPath(), "id=INEW-000001-AAAAA admin=adm\nid=INEW-000002-BBBBB admin=adm\n".getBytes());
        assertTrue(AddCameraTest.fast(() -> "Online".equals(state(main, "INEW-000001-AAAAA")), wifi, 100, 500));
        // The shadow WifiManager's connection info shows the phone joined the camera's own
        // network.
        assertEquals("\"IPCAM-INEW-000001-AAAAA\"", wifi.getConnectionInfo().getSSID());

        // rejoin tap on a camera still offline: back to the former Wi-Fi, then every camera logs in again
        Thread.sleep(1100);
        row(main, "INEW-000002-BBBBB").findViewById(R.id.cameraImg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(AddCameraTest.fast(() -> "Online".equals(state(main, "INEW-000002-BBBBB")), wifi, 100, 500));
        // After the rejoin tap the phone is back on HomeNet, and the offline camera logs in there.
        assertEquals("\"HomeNet\"", wifi.getConnectionInfo().getSSID());
    }
}

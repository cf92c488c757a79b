/*
 * Robolectric tests for each way of adding a camera: typing an id, scanning a QR code, choosing a
 * search result, and the wizard that goes through the camera's own access point. openAdd and enter
 * drive AddDeviceActivity the way a user would. ap, connect, radio and fast act as the phone's
 * Wi-Fi: they supply scan results, join whatever network the app last enabled, and push the looper
 * clock forward in large steps. Each test checks the screens that get started, the DeviceList
 * table, MainActivity.list and the camera's own replies.
 */
package com.lansaTro.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lansaTro.camera.R;
import com.lansaTro.camera.Stage;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.zxing.activity.CaptureActivity;
import com.seldeto.api.NetCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Adding cameras from the home screen: typed id, QR scan, search, the camera-AP wizard. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {

    @After
    public void endSessions() {
        // A fresh HomeRowsTest is created only to run its teardown after each test here.
        new HomeRowsTest().endSessions();
    }

    /** Opens AddDeviceActivity as the home screen's add button does. */
    static Activity openAdd(MainActivity main, ScanResult... scan) {
        // The scan results are set before the click so the add screen finds them when it starts;
        // with no arguments the scan is empty.
        shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(scan));
        main.findViewById(R.id.addDeviceBtn).performClick();
        // The add screen is built separately from the captured intent; the home activity stays in
        // whatever lifecycle state the test left it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddDeviceActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume and makes the activity visible.
        return Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
    }

    static void enter(Activity add, String id, String pwd, String name) {
        ((EditText) add.findViewById(R.id.deviceId_text)).setText(id);
        ((EditText) add.findViewById(R.id.devicePass_text)).setText(pwd);
        ((EditText) add.findViewById(R.id.deviceName_text)).setText(name);
        add.findViewById(R.id.ensureBtn).performClick();
    }

    @Test
    public void typedIdIsStoredListedAndLogsIn() throws Exception {
        // Two cameras answer, but only the first is stored, so the second is the one added here.
        Stage.cameras("id=INEW-000010-NUZZM admin=admin123", "id=INEW-000020-ABCDE admin=adm");
        ActivityController<MainActivity> home = Stage.home("INEW-000010-NUZZM,admin123,Door");
        final MainActivity main = home.get();
        // Home is paused as a real switch of screens would do, so its later resume has to pick up
        // the new row.
        home.pause();
        Activity add = openAdd(main);
        enter(add, "INEW-000020-ABCDE", "adm", "Garage");
        // With an empty scan the add screen just finishes and starts nothing; compare the wizard
        // test, where the camera's access point is in the scan.
        assertTrue(add.isFinishing());
        assertNull(shadowOf(add).getNextStartedActivity());
        assertTrue(Utils.dbhelper.DeviceIsFind("INEW-000020-ABCDE"));
        // The shared list now holds the stored camera and the new one.
        assertEquals(2, MainActivity.list.size());
        home.resume();
        // Waits up to 5 s of real time for the new row to read Online.
        assertTrue(Stage.await(() -> "Online".equals(HomeRowsTest.state(main, "INEW-000020-ABCDE")), 5000));
        Stage.show("home-added", main);
    }

    @Test
    public void qrCodeInThePreviewOpensAddWithTheId() throws Exception {
        Stage.cameras("id=INEW-000030-QWERT admin=adm");
        MainActivity main = Stage.home().get();
        Activity add = openAdd(main);
        add.findViewById(R.id.scanBtn).performClick();
        assertTrue(add.isFinishing());
        Intent scan = shadowOf(add).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Robolectric has no cameras until one is registered; id 0 matches the Camera.open(0) in
        // CaptureActivity.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // Reads the private field to reach the Camera the activity opened, along with its actual
        // preview size.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // a frame without a code is passed over, the frame holding one is read
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // A uniform grey frame holds no code, so decoding fails and the screen stays open.
        Arrays.fill(frame, (byte) 128);
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(capture.isFinishing());
        // The code is drawn at the full preview size, filling the frame.
        BitMatrix code = new QRCodeWriter().encode("INEW-000030-QWERT", BarcodeFormat.QR_CODE, size.width, size.height);
        // Only the luminance plane is overwritten, row by row at y*width + x, with dark modules as
        // 0 and light as 255; the chroma half stays grey.
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        // The result arrives as the scanResult extra, and add2 must show it prefilled in the id
        // field.
        Intent back2 = shadowOf(capture).getNextStartedActivity();
        assertEquals("INEW-000030-QWERT", back2.getStringExtra("scanResult"));
        Activity add2 = Robolectric.buildActivity(AddDeviceActivity.class, back2).setup().get();
        assertEquals("INEW-000030-QWERT", ((EditText) add2.findViewById(R.id.deviceId_text)).getText().toString());
    }

    static ScanResult ap(String ssid) {
        // An open 2.4 GHz network (2412 MHz, -50 dBm) with a fixed BSSID; only the SSID differs
        // between calls.
        return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "[ESS]", -50, 2412);
    }

    @Test
    public void searchListsCameraApsAndLanCamerasNotStored() throws Exception {
        Stage.cameras("id=INEW-000010-NUZZM admin=adm lan=1", "id=INEW-000040-LANAA admin=adm lan=1",
                "id=INEW-000050-APAAA admin=adm");
        final MainActivity main = Stage.home("INEW-000010-NUZZM,adm,Door").get();
        // The scan holds the access point of a new camera, the access point of the stored camera
        // NUZZM, and one ordinary network.
        shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setScanResults(
                Arrays.asList(ap("IPCAM-INEW-000050-APAAA"), ap("IPCAM-INEW-000010-NUZZM"), ap("HomeNet")));
        main.findViewById(R.id.netSearchBtn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        final FindDeviceWifiActivity search = Robolectric.buildActivity(FindDeviceWifiActivity.class, intent).setup().get();
        final ListView list = (ListView) search.findViewById(R.id.net_list);
        // The test waits for exactly two rows and for the progress bar to be gone, so the search
        // has finished rather than only begun.
        assertTrue(Stage.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
                && search.findViewById(R.id.progressBar1).getVisibility() == View.GONE, 3000));
        String shown = Stage.show("search", search);
        assertTrue(shown, shown.contains("ID INEW-000050-APAAA") && shown.contains("ID INEW-000040-LANAA"));
        // The stored camera is left out even though it appears both as an access point and in the
        // camera list.
        assertFalse(shown, shown.contains("NUZZM"));
        // A manual layout creates the row views, so getChildAt has one to click.
        list.layout(0, 0, 480, 800);
        // Row 1 is expected to be the LAN camera, so it is listed after the access point result.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent add = shadowOf(search).getNextStartedActivity();
        assertEquals(AddDeviceActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("INEW-000040-LANAA", add.getStringExtra("scanResult"));
        assertTrue(search.isFinishing());
    }

    /** The phone's radio: joins the network the app last enabled. */
    static void radio(WifiManager wifi) {
        // The pair is (network id, flag), and only the id is used; the stored SSID is quoted, so
        // the quotes are stripped before joining.
        Pair<Integer, Boolean> last = shadowOf(wifi).getLastEnabledNetwork();
        if (last != null && shadowOf(wifi).getWifiConfiguration(last.first) != null)
            connect(wifi, shadowOf(wifi).getWifiConfiguration(last.first).SSID.replace("\"", ""));
    }

    static void connect(WifiManager wifi, String ssid) {
        // Only the SSID is set; everything else is the shadow's default.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Steps the main looper by step ms at a time (the wizard counts in minutes) until cond holds. */
    static boolean fast(Callable<Boolean> cond, WifiManager wifi, long step, int steps) throws Exception {
        // The condition is checked before each step, so one that is already true costs no time;
        // e.g. 100 steps of 500 ms allow 50 s of looper time.
        for (int i = 0; i < steps && !cond.call(); i++) {
            // The radio joins whatever the app enabled before time moves on, so the app's next
            // check sees the network it switched to.
            radio(wifi);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            // The real pause lets the app's worker threads run between steps.
            Thread.sleep(20);
        }
        return cond.call();
    }

    @Test
    public void wizardJoinsTheCameraApAndSendsTheHomeWifi() throws Exception {
        Stage.cameras("id=INEW-000060-WIZAR admin=adm");
        ActivityController<MainActivity> home = Stage.home();
        final MainActivity main = home.get();
        WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The phone starts on HomeNet, which step two must then offer as the Wi-Fi name.
        connect(wifi, "HomeNet");
        home.pause();
        Activity add = openAdd(main, ap("IPCAM-INEW-000060-WIZAR"));
        enter(add, "INEW-000060-WIZAR", "adm", "Porch");
        // Because the camera's access point is in the scan, the add screen starts the wizard's
        // first step instead of just finishing.
        Intent one = shadowOf(add).getNextStartedActivity();
        assertEquals(TheNextAfterAddOneActivity.class.getName(), one.getComponent().getClassName());
        Activity first = Robolectric.buildActivity(TheNextAfterAddOneActivity.class, one).setup().get();
        first.findViewById(R.id.add_one_next_btn).performClick();
        Activity two = Robolectric.buildActivity(TheNextAfterAddTwoActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        assertEquals("HomeNet", ((EditText) two.findViewById(R.id.wifiName_text)).getText().toString());
        ((EditText) two.findViewById(R.id.wifiPwd_text)).setText("homepass");
        two.findViewById(R.id.nextstep_btn).performClick();
        final Activity wizard = Robolectric.buildActivity(TheNextAfterAddActivity.class, shadowOf(two).getNextStartedActivity()).setup().get();
        // Home was opened with no stored cameras, so index 0 is the one just added.
        final DeviceInfo camera = MainActivity.list.get(0);
        // Waits for status 3; the check after it shows the phone had by then joined the camera's
        // access point.
        assertTrue(fast(() -> camera.getStatus() == 3, wifi, 500, 100));
        // getSSID returns the name in quotes.
        assertEquals("\"IPCAM-INEW-000060-WIZAR\"", wifi.getConnectionInfo().getSSID());
        // Steps of 1 s, with at most 100 s of looper time.
        assertTrue(fast(() -> wizard.isFinishing(), wifi, 1000, 100));
        assertEquals(MainActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        home.resume();
        assertTrue(Stage.await(() -> "Online".equals(HomeRowsTest.state(main, "INEW-000060-WIZAR")), 3000));
        // the camera now holds the home Wi-Fi: its own reply to 646 says so
        final String[] reply = {null};
        // The camera's handler is replaced so that its answer to command 646 is captured on the
        // main looper.
        camera.setHandlerActivity(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == 646)
                    reply[0] = (String) msg.obj;
            }
        });
        // 17 is the length of "wificfg -act list".
        NetCore.NMSendCmd(camera.getIndex(), 646, "wificfg -act list", 17);
        assertTrue(Stage.await(() -> reply[0] != null, 2000));
        // The home network's name appears quoted in the camera's reply.
        assertTrue(reply[0], reply[0].contains("\"HomeNet\""));
    }

    /** Adds the camera on the add screen, its AP in the scan, then opens the wizard's last step as step two does. */
    static ActivityController<TheNextAfterAddActivity> wizard(MainActivity main, String id, String pwd) {
        Activity add = openAdd(main, ap("IPCAM-" + id));
        // The name is left empty.
        enter(add, id, pwd, "");
        // Builds the last step's intent directly, with the extras step two would send, skipping
        // the first two screens.
        Intent last = new Intent(main, TheNextAfterAddActivity.class).putExtra("DeviceId", id).putExtra("DevicePwd", pwd)
                .putExtra("WifiName", "HomeNet").putExtra("WifiPwd", "homepass");
        return Robolectric.buildActivity(TheNextAfterAddActivity.class, last).setup();
    }

    @Test
    public void wizardEndsOnAWrongPasswordOrWhenTheApNeverComes() throws Exception {
        Stage.cameras("id=INEW-000070-WRONG admin=adm", "id=INEW-000080-NOAPX admin=adm");
        MainActivity main = Stage.home().get();
        WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connect(wifi, "HomeNet");
        // HomeNet is also saved with its key, so the wizard has a configured network to return to;
        // home keeps its network id for the check below.
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"HomeNet\"";
        saved.preSharedKey = "\"homepass\"";
        int home = wifi.addNetwork(saved);
        // wrong camera password: back to the former Wi-Fi as saved, with its key, and home with a toast
        final Activity wrong = wizard(main, "INEW-000070-WRONG", "bad").get();
        // "bad" does not match the camera's admin=adm, so the wizard must give up.
        assertTrue(fast(() -> wrong.isFinishing(), wifi, 500, 100));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // The last network enabled is HomeNet's saved id, so the saved entry was reused rather
        // than a new one added.
        assertEquals(home, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        assertEquals(MainActivity.class.getName(), shadowOf(wrong).getNextStartedActivity().getComponent().getClassName());
        // the camera's AP never joins: after the 180 s countdown the screen offers to connect again
        connect(wifi, "HomeNet");
        ActivityController<TheNextAfterAddActivity> wizard = wizard(main, "INEW-000080-NOAPX", "adm");
        final TheNextAfterAddActivity noAp = wizard.get();
        // Up to 181 one-second steps: the 180 s countdown plus one tick for the layout to appear.
        for (int i = 0; i < 181 && noAp.findViewById(R.id.toconnect_layout).getVisibility() != View.VISIBLE; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, noAp.findViewById(R.id.toconnect_layout).getVisibility());
        assertEquals("Connect again", ((TextView) noAp.findViewById(R.id.nextstep_btn)).getText().toString());
        assertFalse(noAp.isFinishing());
        // The second stored camera never came online, so its status stays 0.
        assertEquals(0, MainActivity.list.get(1).getStatus());
        // connect again: one loop tries the camera's AP every 3 s, not the old one beside it
        int tried = wifi.getConfiguredNetworks().size();
        noAp.findViewById(R.id.nextstep_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // 11 new entries in 30 s fits one try every 3 s, at 0, 3, and so on up to 30 s.
        assertEquals(tried + 11, wifi.getConfiguredNetworks().size());
        // the camera's 648 reply with 20 s left: the countdown rises to 60 and home comes before it ends
        noAp.wait = 20;
        noAp.handler.sendEmptyMessage(648);
        // 65 steps cover the countdown raised to 60 s, with slack.
        for (int i = 0; i < 65 && !noAp.isFinishing(); i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(noAp.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(noAp).getNextStartedActivity().getComponent().getClassName());
        // once the screen is gone nothing switches the Wi-Fi any more
        wizard.destroy();
        // After destroy, 30 s of looper time must add no configured networks.
        tried = wifi.getConfiguredNetworks().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(tried, wifi.getConfiguredNetworks().size());
    }

    @Test
    public void addRefusesBadIdEmptyPasswordAndAStoredId() throws Exception {
        Stage.cameras("id=INEW-000010-NUZZM admin=adm");
        MainActivity main = Stage.home("INEW-000010-NUZZM,adm,Door").get();
        Activity add = openAdd(main);
        // Each case is id, password and expected toast. The second id has five digits in its
        // middle group, the third is lowercase, the fourth lacks a password, and the last id is
        // already stored.
        String[][] cases = {{"", "adm", "Please enter the device ID"}, {"INEW-12345-ABCDE", "adm", "The device ID is not valid"},
                {"inew-123456-abcde", "adm", "The device ID is not valid"}, {"INEW-123456-ABCDE", "", "Please enter the device password"},
                {"INEW-000010-NUZZM", "adm", "This camera has already been added"}};
        for (String[] c : cases) {
            // The same screen is reused for every case, and each refused entry must leave it open.
            enter(add, c[0], c[1], "x");
            assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(add.isFinishing());
        }
        // Nothing was added: the list still holds only Door, and the well-formed new id was not
        // stored.
        assertEquals(1, MainActivity.list.size());
        assertFalse(Utils.dbhelper.DeviceIsFind("INEW-123456-ABCDE"));
    }

    @Test
    public void availableDevicesShowsItsThreeRows() throws Exception {
        // Opened directly, without cameras or home; the three rows come from the screen alone.
        Activity available = Robolectric.buildActivity(AvailableDeviceActivity.class).setup().get();
        ListView list = (ListView) available.findViewById(R.id.available_list);
        assertEquals(3, list.getAdapter().getCount());
        // A manual layout creates the row views that are read below.
        list.layout(0, 0, 480, 800);
        assertEquals("ID 123123", ((TextView) list.getChildAt(0).findViewById(R.id.device_text)).getText().toString());
        // Checks the resource the third row's image was created from against a fixed resource id.
        assertEquals(2130837574, shadowOf(((ImageView) list.getChildAt(2).findViewById(R.id.device_img)).getDrawable()).getCreatedFromResId());
        Stage.show("available", available);
    }
}

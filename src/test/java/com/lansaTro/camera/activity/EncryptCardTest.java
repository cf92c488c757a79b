/*
 * Walks the encrypt-card pairing screens and runs EncryptCardConnectingActivity against one camera
 * that setUp defines through Stage.cameras. The first test moves from screen to screen by clicks
 * and reads each next started intent. The others start the connecting screen directly with
 * deviceId and devicePass extras and judge it by its latest toast, its success dialog, the picture
 * file under external storage and the DeviceInfo rows in the application's FinalDb. The second run
 * in newCardIsSavedAndThenKnown depends on the row the first run saved.
 */
package com.lansaTro.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.lansaTro.camera.R;
import com.lansaTro.camera.Stage;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Encrypt-card pairing: pair, input, connecting (login, picture, FinalDb table device_info). */
@RunWith(RobolectricTestRunner.class)
public class EncryptCardTest {

    /**
     * Must match the id that setUp gives Stage.cameras, or the connecting screen finds no camera
     * to log in to.
     */
    static final String ID = "INEW-000010-NUZZM";

    @Before
    public void setUp() throws Exception {
        Stage.cameras("id=" + ID + " admin=admin123");
        // Utils.workDev is static, so a value left by an earlier test would otherwise carry into
        // this one.
        Utils.workDev = -1;
    }

    /**
     * Starts the connecting screen the way the input screen does, with the id and password as
     * extras. setup() runs create, start and resume, so the connection work is already under way
     * when this returns.
     */
    static Activity connecting(String id, String password) {
        Intent intent = new Intent().putExtra("deviceId", id).putExtra("devicePass", password);
        return Robolectric.buildActivity(EncryptCardConnectingActivity.class, intent).setup().get();
    }

    /**
     * Only the most recent toast counts, so a matching toast followed by any other one fails this
     * check.
     */
    static boolean toast(Activity screen, int text) {
        return screen.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pairingScreensAsTheCodeReachesThem() throws Exception {
        MainActivity main = Stage.home(ID + ",admin123,Door").get();
        DeviceInfo device = MainActivity.list.get(0);
        // The flag comes from the DeviceInfo that the home list built for this camera, and the
        // test expects the settings screen to hide its encrypt button for it.
        Intent set = new Intent(main, CameraSetActivity.class).putExtra("position", 0)
                .putExtra("encryptCardable", device.isEncryptCardable());
        Activity cameraSet = Robolectric.buildActivity(CameraSetActivity.class, set).setup().get();
        assertEquals(View.GONE, cameraSet.findViewById(R.id.encryptSetBtn).getVisibility());

        Activity pair = Robolectric.buildActivity(EncryptCardPairActivity.class).setup().get();
        // Order pairing must start no screen; only pairBtn on the next line leads on to the input
        // screen.
        pair.findViewById(R.id.orderPairBtn).performClick();
        assertNull(shadowOf(pair).getNextStartedActivity());
        Activity input = SystemSetTest.click(pair, R.id.pairBtn);
        assertTrue(input instanceof EncryptCardInputActivity);
        input.findViewById(R.id.scanBtn).performClick();
        // Only the started intent is checked; the capture screen itself is never built.
        assertEquals(CaptureActivity.class.getName(), shadowOf(input).getNextStartedActivity().getComponent().getClassName());

        // ensure starts the connecting screen without an id: "null" is no camera, so it closes.
        Activity connecting = SystemSetTest.click(input, R.id.ensureBtn);
        assertNull(connecting.getIntent().getStringExtra("deviceId"));
        // The fail toast together with finishing shows the screen gave up at once rather than
        // waiting on a connection.
        assertTrue(toast(connecting, R.string.connect_device_fail_toast));
        assertTrue(connecting.isFinishing());
    }

    @Test
    public void newCardIsSavedAndThenKnown() throws Exception {
        // The picture is written under external storage, so the state must read mounted before the
        // screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity first = connecting(ID, "admin123");
        // Waits up to 5000 ms for the success dialog; by the time it shows, the picture and the
        // database row checked next have been written.
        assertTrue(Stage.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        File[] pictures = new File(Environment.getExternalStorageDirectory(), "camera").listFiles();
        assertEquals(1, pictures.length);
        byte[] jpeg = Files.readAllBytes(pictures[0].toPath());
        // JPEG files begin with the bytes 0xFF 0xD8, so the name and the first two bytes together
        // show the saved file is a JPEG picture.
        assertTrue(pictures[0].getName().endsWith(".jpg") && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
        // Exactly one row for this id; a duplicate save would make the count 2.
        assertEquals(1, CameraApplication.instance.getFinalDb()
                .findAllByWhere(DeviceInfo.class, "deviceId = \"" + ID + "\"").size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Stage.await(() -> first.isFinishing(), 2000));

        // Same id and password again: the row saved above makes the screen report the device as
        // already stored and close.
        Activity second = connecting(ID, "admin123");
        assertTrue(Stage.await(() -> toast(second, R.string.device_exist_toast), 5000));
        assertTrue(second.isFinishing());
    }

    @Test
    public void wrongPasswordShowsThePasswordToast() throws Exception {
        Activity connecting = connecting(ID, "wrong");
        assertTrue(Stage.await(() -> toast(connecting, R.string.password_fail_toast), 5000));
        assertTrue(connecting.isFinishing());
        // An empty where clause matches every DeviceInfo row, so a rejected password must have
        // saved nothing at all.
        assertEquals(0, CameraApplication.instance.getFinalDb().findAllByWhere(DeviceInfo.class, "").size());
    }
}

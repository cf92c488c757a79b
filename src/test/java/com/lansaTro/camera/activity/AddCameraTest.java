package com.lansaTro.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.lansaTro.camera.R;
import com.lansaTro.camera.Stage;
import com.lansaTro.camera.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Adding cameras from the home screen: typed id, QR scan, search, the camera-AP wizard. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {

    /** Opens AddDeviceActivity as the home screen's add button does. */
    static Activity openAdd(MainActivity main, ScanResult... scan) {
        shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(scan));
        main.findViewById(R.id.addDeviceBtn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddDeviceActivity.class.getName(), intent.getComponent().getClassName());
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
        Stage.cameras("id=INEW-000010-NUZZM admin=admin123", "id=INEW-000020-ABCDE admin=adm");
        ActivityController<MainActivity> home = Stage.home("INEW-000010-NUZZM,admin123,Door");
        final MainActivity main = home.get();
        home.pause();
        Activity add = openAdd(main);
        enter(add, "INEW-000020-ABCDE", "adm", "Garage");
        assertTrue(add.isFinishing());
        assertTrue(Utils.dbhelper.DeviceIsFind("INEW-000020-ABCDE"));
        assertEquals(2, MainActivity.list.size());
        home.resume();
        assertTrue(Stage.await(() -> "Online".equals(HomeRowsTest.state(main, "INEW-000020-ABCDE")), 5000));
        Stage.show("home-added", main);
    }
}

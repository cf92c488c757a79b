/*
 * Checks that MainActivity shows one row per camera stored through Stage.home, with the row's id
 * and name. It also checks that a DeviceInfo with no screen, given a main-thread handler and a
 * login request through setCmd(1), still reaches status 3.
 */
package com.lansaTro.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.Stage;
import com.lansaTro.camera.db.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MainActivity lists the cameras stored in table DeviceList, each logged in by its session thread. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

    @Test
    public void listsTheStoredCameras() throws Exception {
        // Each camera's admin password matches the one Stage.home stores for it next, so both rows
        // can log in.
        Stage.cameras("id=INEW-000010-NUZZM admin=admin123", "id=INEW-123456-ABCDE admin=abc");
        MainActivity main = Stage.home("INEW-000010-NUZZM,admin123,Door", "INEW-123456-ABCDE,abc,Garden").get();
        // Gives the session threads 500 ms to log in and the list to refresh before the rows are
        // read.
        Stage.run(500);
        ListView rows = (ListView) main.findViewById(R.id.devicesListView);
        assertEquals(2, rows.getAdapter().getCount());
        String shown = Stage.show("home-list", main);
        assertTrue(shown, shown.contains("INEW-000010-NUZZM") && shown.contains("Door"));
        assertTrue(shown, shown.contains("INEW-123456-ABCDE") && shown.contains("Garden"));
        // MainActivity.list is static, so the count is checked there as well as on the adapter.
        assertEquals(2, MainActivity.list.size());
    }

    @Test
    public void loginAskedBeforeTheSessionThreadWaitsIsNotLost() throws Exception {
        Stage.cameras("id=INEW-000010-NUZZM admin=admin123");
        DeviceInfo device = new DeviceInfo("INEW-000010-NUZZM", "admin123", "INEW-000010-NUZZM.jpg", "Door", -1, null);
        device.setHandlerActivity(new Handler(Looper.getMainLooper()));
        // setCmd comes right after the handler is set, possibly before the session thread waits
        // for a command; the test passes only if that early request is kept and acted on.
        device.setCmd(1);
        assertTrue(Stage.await(() -> device.getStatus() == 3, 5000));
        // No activity exists here to end the session on destroy, so the test ends the device's
        // threads itself.
        device.setThreadInterrupt();
    }
}

/*
 * Runs one whole first start under Robolectric with native graphics. Before any activity is built,
 * it starts a broker process on a free port and seeds the camera list and the stored camera row
 * through Stage. WelcomeActivity is built from the package's own launcher intent. Every later
 * screen is built by hand from the intent the screen before it started, because Robolectric only
 * records started activities and does not run them. For the same reason the SelectIpActivity
 * result is handed back with receiveResult. Every wait is polled through Stage.await with a 10 s
 * limit.
 */
package com.lansaTro.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.Stage;
import com.lansaTro.camera.utils.Utils;
import com.lansatro.camera.mqtt.Mqtt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The start as a person goes through it (README's start command runs this class): the launcher,
 * the privacy agreement, the server address, the permissions, then the home screen with the MQTT
 * session to the chosen server and the camera stored by an earlier run logged in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherReachesHomeWithMqttSession() throws Exception {
        // The broker listens on this port, and the same port is typed into the server field
        // further down; that is how the MQTT session reaches this broker and no other.
        int port = Stage.freePort();
        Process broker = Stage.broker(port);
        try {
            // The camera id seeded here must match the stored row on the next line and the row
            // looked up on the home screen at the end.
            Stage.cameras("id=INEW-000010-NUZZM admin=admin123");
            Stage.store("INEW-000010-NUZZM,admin123,Door");
            // This test serves nothing on this second free port, so any update request made during
            // the start gets no answer from a server.
            Utils.Url_version = "http://127.0.0.1:" + Stage.freePort() + "/info.xml";
            Application app = RuntimeEnvironment.getApplication();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
            // Proves that the manifest's launcher entry is WelcomeActivity, not merely that the
            // test asked for it.
            assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());

            Dialog privacy = ShadowDialog.getLatestDialog();
            assertTrue(privacy.isShowing());
            Stage.show("privacy", privacy.getWindow().getDecorView());
            privacy.findViewById(R.id.btn_yes).performClick();
            assertTrue(app.getSharedPreferences("alarm", 0).getBoolean("privacy", false));

            // WelcomeActivity started the address screen for a result; this intent is kept so the
            // same one can be given back through receiveResult.
            Intent select = shadowOf(welcome).getNextStartedActivityForResult().intent;
            assertEquals(SelectIpActivity.class.getName(), select.getComponent().getClassName());
            Activity selectIp = Robolectric.buildActivity(SelectIpActivity.class, select).setup().get();
            ((EditText) selectIp.findViewById(R.id.select_ip_edit)).setText("127.0.0.1:" + port);
            Stage.show("server-address", selectIp);
            selectIp.findViewById(R.id.select_ip_ok_btn).performClick();
            assertTrue(selectIp.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(selectIp).getResultCode());
            shadowOf(welcome).receiveResult(select, Activity.RESULT_OK, null);

            // Permissions are asked for 2 s later; the system's answer grants them all.
            shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            assertTrue(Stage.await(() -> shadowOf(welcome).getLastRequestedPermission() != null, 10000));
            String[] asked = shadowOf(welcome).getLastRequestedPermission().requestedPermissions;
            assertTrue(asked.length > 2);
            // Request code 2 with an all-zero int array reports every asked permission as granted,
            // since PERMISSION_GRANTED is 0; for example, three asked names give {0, 0, 0}.
            welcome.onRequestPermissionsResult(2, asked, new int[asked.length]);
            assertTrue(Stage.await(() -> Mqtt.isConnected(), 10000));
            Stage.run(300);

            // getNextStartedActivity consumes the recorded intent, so asking again would give
            // null.
            Intent home = shadowOf(welcome).getNextStartedActivity();
            assertNotNull(home);
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            assertTrue(welcome.isFinishing());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
            assertNotNull(main.findViewById(R.id.devicesListView));
            // the stored camera logs in and its thumbnail is drawn in its row
            assertTrue(Stage.await(() -> "Online".equals(HomeRowsTest.state(main, "INEW-000010-NUZZM"))
                    && new File(Utils.Path_pic, "INEW-000010-NUZZM.jpg").length() > 0, 10000));
            Stage.run(300);
            ImageView thumbnail = (ImageView) HomeRowsTest.row(main, "INEW-000010-NUZZM").findViewById(R.id.cameraImg);
            assertEquals(200, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
            Stage.show("home", main);
        } finally {
            // Destroyed in finally, so the broker process is gone even when an assertion above
            // fails.
            broker.destroy();
        }
    }
}

/*
 * Tests WelcomeActivity's two refusal paths. The agreement test installs a SecurityManager whose
 * checkExit records the status and throws, so the app's exit call leaves the JVM running, and the
 * previous manager is put back in finally. The storage test stores privacy as accepted so the
 * screen goes straight to the permission request, then feeds a denial and checks both the settings
 * intent and a fresh launch.
 */
package com.lansaTro.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import com.lansaTro.camera.R;
import com.lansaTro.camera.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Refusing the privacy agreement or storage: the app ends, or opens its settings and starts again when launched. */
@RunWith(RobolectricTestRunner.class)
public class RefuseTest {

    @SuppressWarnings("removal")
    @Test
    public void refusingTheAgreementEndsTheApp() throws Exception {
        // The value is held in an array so the anonymous class can write it; -1 means no exit was
        // seen.
        final int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        // Keeps System.exit from ending the test JVM: the exit is recorded and refused.
        System.setSecurityManager(new SecurityManager() {
            // Permitting every other permission lets the test, among other things, restore the
            // previous manager in finally.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            Dialog privacy = ShadowDialog.getLatestDialog();
            privacy.findViewById(R.id.btn_no).performClick();
            assertFalse(privacy.isShowing());
            assertTrue(welcome.isFinishing());
            try {
                // Stepping 1500 ms runs the delayed exit, and the SecurityException thrown by
                // checkExit surfaces here as expected.
                Stage.run(1500);
            } catch (SecurityException expected) {
            }
            assertEquals(0, exitStatus[0]);
            // After a refusal, the privacy flag in the alarm preferences stays false.
            assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("alarm", 0).getBoolean("privacy", false));
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void refusedStorageOpensSettingsAndALaunchStartsAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is stored before the activity reads it.
        app.getSharedPreferences("alarm", 0).edit().putBoolean("privacy", true).commit();
        CameraApplication.instance.setServerIp(app, "127.0.0.1:" + Stage.freePort());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(Stage.await(() -> shadowOf(welcome).getLastRequestedPermission() != null, 10000));
        String[] storage = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 1 comes back with both permissions at -1, PackageManager.PERMISSION_DENIED.
        welcome.onRequestPermissionsResult(1, storage, new int[] {-1, -1});
        Intent settings = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertTrue(welcome.isFinishing());
        // launched again while the process lives: the welcome screen starts its task anew
        Activity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The second launch must not finish at once and must ask for storage again.
        assertFalse(again.isFinishing());
        assertTrue(Stage.await(() -> shadowOf(again).getLastRequestedPermission() != null, 10000));
    }
}

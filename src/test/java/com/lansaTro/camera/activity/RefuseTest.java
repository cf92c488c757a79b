package com.lansaTro.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.lansaTro.camera.R;
import com.lansaTro.camera.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Refusing the privacy agreement closes the screen and ends the app. */
@RunWith(RobolectricTestRunner.class)
public class RefuseTest {

    @SuppressWarnings("removal")
    @Test
    public void refusingTheAgreementEndsTheApp() throws Exception {
        final int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        // Keeps System.exit from ending the test JVM: the exit is recorded and refused.
        System.setSecurityManager(new SecurityManager() {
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
                Stage.run(1500);
            } catch (SecurityException expected) {
            }
            assertEquals(0, exitStatus[0]);
            assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("alarm", 0).getBoolean("privacy", false));
        } finally {
            System.setSecurityManager(previous);
        }
    }
}

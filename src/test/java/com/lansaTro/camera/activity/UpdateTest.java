/*
 * Each test writes an info file and an APK into a temporary folder with serve, serves that folder
 * over loopback HTTP and points Utils.Url_version at it. It then starts a check, either by
 * building the home screen or by clicking the settings button. acceptUpdate waits for the update
 * dialog and accepts it. assertInstallStarted waits for the install intent and compares both the
 * saved APK and the bytes behind the intent's URI with what was served. The failure test reuses
 * one settings screen across three server states and stops the server between them.
 */
package com.lansaTro.camera.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.Stage;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.stub.UpdateServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** App update through the update server stand-in: from the home screen's start and from settings. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Held so that tearDown can stop whichever server was started last; set to null once a test
     * has already stopped it itself.
     */
    private HttpServer server;

    /** Serves an info file naming versionCode and apk (the installed versionCode is 1) and the APK. */
    private byte[] serve(int versionCode, String apk) throws Exception {
        File dir = Files.createTempDirectory("update").toFile();
        // The versionCode written here is compared with the installed 1: a value of 2 offers the
        // update, and 1 gets the no-update toast.
        Files.write(new File(dir, "info.xml").toPath(), ("<update><versionCode>" + versionCode
                + "</versionCode><versionName>1.1</versionName><time>2024-06-01</time><size>1.2 MB</size>"
                + "<description>Fixes</description><url>" + apk + "</url></update>").getBytes(StandardCharsets.UTF_8));
        // The path is relative to the working directory, so the tests must run from the project
        // root.
        byte[] body = Files.readAllBytes(new File("stubs/update-server/lansaTro.apk").toPath());
        Files.write(new File(dir, "lansaTro.apk").toPath(), body);
        // Port 0 lets the system pick a free port, which is then read back to build the info URL.
        server = UpdateServer.start(0, dir);
        Utils.Url_version = "http://127.0.0.1:" + server.getAddress().getPort() + "/info.xml";
        // A download left over from an earlier test is removed, so the byte comparisons and the
        // final existence check only ever see this test's file.
        new File(Utils.Path_apk).delete();
        return body;
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop(0);
    }

    /** Waits for the update dialog, checks what it shows and presses yes. */
    private static void acceptUpdate() throws Exception {
        // The wait is for a dialog that has the download button, not just for any latest dialog,
        // since another dialog may have been shown before it.
        assertTrue(Stage.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.download_yes) != null, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1.1", ((TextView) dialog.findViewById(R.id.versionname)).getText().toString());
        assertEquals("2024-06-01", ((TextView) dialog.findViewById(R.id.time_update)).getText().toString());
        assertEquals("1.2 MB", ((TextView) dialog.findViewById(R.id.size_apk)).getText().toString());
        assertEquals("Fixes", ((TextView) dialog.findViewById(R.id.description_tv)).getText().toString());
        Stage.show("update-dialog", dialog.getWindow().getDecorView());
        dialog.findViewById(R.id.download_yes).performClick();
        assertFalse(dialog.isShowing());
    }

    private static void assertInstallStarted(Activity from, byte[] body) throws Exception {
        // The wait uses peek so that it does not consume the intent, which the next line takes.
        assertTrue(Stage.await(() -> shadowOf(from).peekNextStartedActivity() != null, 5000));
        Intent install = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(body, Files.readAllBytes(new File(Utils.Path_apk).toPath()));
        // Reading through the content resolver proves the intent's data URI opens to the
        // downloaded APK, not only that the file exists on disk.
        assertArrayEquals(body, IOUtils.toByteArray(from.getContentResolver().openInputStream(install.getData())));
    }

    @Test
    public void newerVersionAtHomeStartIsDownloadedAndInstalled() throws Exception {
        byte[] body = serve(2, "lansaTro.apk");
        MainActivity main = Stage.home().get();
        acceptUpdate();
        assertInstallStarted(main, body);
    }

    @Test
    public void newerVersionFromSettingsIsDownloadedAndInstalled() throws Exception {
        byte[] body = serve(2, "lansaTro.apk");
        Activity set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
        set.findViewById(R.id.checkUpdateBtn).performClick();
        // The waiting toast shows right after the click, before any answer from the server.
        assertEquals(set.getString(R.string.pleasewaitfordetecting), ShadowToast.getTextOfLatestToast());
        acceptUpdate();
        assertInstallStarted(set, body);
    }

    @Test
    public void settingsShowTheToastsOfNoUpdateAndOfFailures() throws Exception {
        serve(1, "lansaTro.apk");
        Activity set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
        set.findViewById(R.id.checkUpdateBtn).performClick();
        String noNeed = set.getString(R.string.update_no_need);
        assertTrue(Stage.await(() -> noNeed.equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Stopped before serve starts a new server and replaces the field, which would otherwise
        // leave this one running.
        server.stop(0);

        // A newer version whose APK is missing: the download fails.
        serve(2, "missing.apk");
        set.findViewById(R.id.checkUpdateBtn).performClick();
        // The result is not asserted here; if the dialog never appears, the click below fails
        // instead.
        Stage.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.download_yes) != null, 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.download_yes).performClick();
        String downloadFail = set.getString(R.string.download_fail);
        assertTrue(Stage.await(() -> downloadFail.equals(ShadowToast.getTextOfLatestToast()), 5000));
        server.stop(0);
        // Nulled so that tearDown does not stop the same server a second time.
        server = null;

        // The server is down.
        set.findViewById(R.id.checkUpdateBtn).performClick();
        String fail = set.getString(R.string.update_fail);
        assertTrue(Stage.await(() -> fail.equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Neither failure leaves a partial APK behind at Path_apk.
        assertFalse(new File(Utils.Path_apk).exists());
    }
}

/*
 * Tests AWSSetActivity, the boot receiver and service, and three cloud helpers under Robolectric,
 * using cameras configured through Stage.cameras. Every successful save finishes AWSSetActivity,
 * so the AWS test reopens it with aws() before each later step and reads the fields back to show
 * the camera kept the values. The helpers aws, text, set and save share only the toast shadow,
 * which save resets before it clicks. The receiver test runs a broker process and points the app
 * at it before the boot broadcast. The remaining tests call CloudUtils, BlobGettingStartedTask and
 * VideoFileUtil directly and check their return values or log lines.
 */
package com.lansaTro.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.widget.EditText;

import com.lansaTro.camera.R;
import com.lansaTro.camera.Stage;
import com.lansaTro.camera.utils.Utils;
import com.lansatro.camera.microcloud.blob.BlobGettingStartedTask;
import com.lansatro.camera.microcloud.util.CloudUtils;
import com.lansatro.camera.microcloud.util.VideoFileUtil;
import com.lansatro.camera.mqtt.Mqtt;
import com.torbemex.ppcs_api.Alarm_Receiver;
import com.torbemex.ppcs_api.DPS_Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

/** Other-version parts: AWSSetActivity, Alarm_Receiver and DPS_Service, the cloud helpers. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionTest {

    /**
     * The same id goes into both the Stage.cameras settings line and the home row, so the row the
     * test adds matches the configured camera.
     */
    static final String ID = "INEW-000010-NUZZM";

    /** Opens AWSSetActivity by intent for camera 0 and waits for its three gets. */
    static Activity aws() throws Exception {
        // Position 0 is the first and only row the AWS test puts on the home screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AWSSetActivity.class).putExtra("position", 0);
        Activity aws = Robolectric.buildActivity(AWSSetActivity.class, intent).setup().get();
        // Returns only after all three groups have arrived, within 5000 ms, so later edits and
        // asserts never race a late reply that would overwrite them.
        assertTrue(Stage.await(() -> text(aws, R.id.et_ip_address).length() > 0 && text(aws, R.id.servaddr).length() > 0
                && text(aws, R.id.alarmtime).length() > 0, 5000));
        return aws;
    }

    static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    static void set(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /** Presses a save button and waits for the success toast, which closes the screen. */
    static void save(Activity aws, int button) throws Exception {
        // A success toast left over from an earlier save would otherwise satisfy the wait below at
        // once.
        ShadowToast.reset();
        aws.findViewById(button).performClick();
        String ok = aws.getString(R.string.success_modify_toast);
        assertTrue(Stage.await(() -> ok.equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A save that succeeds must also end the screen, which is why callers reopen it before
        // their next step.
        assertTrue(aws.isFinishing());
    }

    @Test
    public void awsSettingsAreReadAndWrittenOnTheCamera() throws Exception {
        // The returned settings file is kept so the test can rewrite it later to take the camera
        // offline.
        File cams = Stage.cameras("id=" + ID + " admin=admin123 accesskey=AK1 accesskeyid=KID1 nodename=node1 region=eu-west"
                + " servaddr=mqtt.example topic=cam/alarm alarmtime=30");
        Stage.home(ID + ",admin123,Door");
        // Waits for status 3 on the only row before the settings screen is opened.
        assertTrue(Stage.await(() -> MainActivity.list.get(0).getStatus() == 3, 5000));

        Activity aws = aws();
        // Field ids do not match their contents: et_subnet_mask shows accesskeyid, et_gateway
        // shows nodename, et_pdns shows region and et_ip_address shows accesskey.
        assertEquals("KID1", text(aws, R.id.et_subnet_mask));
        assertEquals("node1", text(aws, R.id.et_gateway));
        assertEquals("eu-west", text(aws, R.id.et_pdns));
        // No port appears in the settings line, so 1883 is what the screen shows when none is set.
        assertEquals("1883", text(aws, R.id.port));
        assertEquals("cam/alarm", text(aws, R.id.topic));
        assertEquals("30", text(aws, R.id.alarmtime));
        Stage.show("aws", aws);
        // The cloud set needs all four fields.
        set(aws, R.id.et_pdns, "");
        // With region blank, the click only raises the empty-field toast and the screen stays
        // open.
        aws.findViewById(R.id.ensureBtn).performClick();
        assertEquals(aws.getString(R.string.alert_inputnotnulltext), ShadowToast.getTextOfLatestToast());
        assertFalse(aws.isFinishing());
        set(aws, R.id.et_pdns, "us-east");
        set(aws, R.id.et_ip_address, "AK2");
        save(aws, R.id.ensureBtn);

        aws = aws();
        assertEquals("AK2", text(aws, R.id.et_ip_address));
        assertEquals("us-east", text(aws, R.id.et_pdns));
        set(aws, R.id.servaddr, "broker.example");
        set(aws, R.id.keepAlive, "90");
        // The second button saves the broker group (server address and keep-alive), which the
        // reopened screen shows below.
        save(aws, R.id.ensureBtn2);

        aws = aws();
        assertEquals("broker.example", text(aws, R.id.servaddr));
        assertEquals("90", text(aws, R.id.keepAlive));
        set(aws, R.id.alarmtime, "45");
        // The third button saves only the alarm time, and a fresh screen reads 45 back.
        save(aws, R.id.ensureBtn3);
        assertEquals("45", text(aws(), R.id.alarmtime));
        // the camera drops while the screen still waits for its first replies: the wait goes with the screen
        Files.write(cams.toPath(), ("id=" + ID + " admin=admin123 online=0\n").getBytes());
        // Moves the file time 2000 ms forward so the rewrite has a newer timestamp than the
        // settings written at the start.
        cams.setLastModified(cams.lastModified() + 2000);
        // Unlike aws(), this intent carries no position extra.
        AWSSetActivity dropped = Robolectric.buildActivity(AWSSetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AWSSetActivity.class)).setup().get();
        // The private wait dialog is captured right after setup so it can still be checked after
        // the screen has finished.
        Dialog wait = ReflectionHelpers.getField(dropped, "wait");
        assertTrue(Stage.await(dropped::isFinishing, 5000));
        assertEquals(dropped.getString(R.string.network_disconnect), ShadowToast.getTextOfLatestToast());
        // The dialog must be dismissed when the screen ends after the disconnect.
        assertFalse(wait.isShowing());
    }

    @Test
    public void alarmReceiverStartsTheServiceThatOpensTheMqttSession() throws Exception {
        int port = Stage.freePort();
        Process broker = Stage.broker(port);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The server address is set to the local broker on a free port before anything starts,
            // so the service's MQTT session has somewhere to connect.
            CameraApplication.instance.setServerIp(app, "127.0.0.1:" + port);
            new Alarm_Receiver().onReceive(app, new Intent());
            Stage.run(300);
            // Called directly with an empty intent, the receiver starts no service within 300 ms;
            // only the boot broadcast below does.
            assertNull(shadowOf(app).getNextStartedService());

            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            assertTrue(Stage.await(() -> shadowOf(app).peekNextStartedService() != null, 3000));
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(DPS_Service.class.getName(), start.getComponent().getClassName());
            DPS_Service service = Robolectric.buildService(DPS_Service.class, start).create().get();
            assertNull(service.onBind(start));
            // The service refuses binding and returns START_STICKY, which asks the system to
            // restart it if it is killed.
            assertEquals(Service.START_STICKY, service.onStartCommand(start, 0, 1));
            assertTrue(Stage.await(() -> Mqtt.isConnected(), 10000));
        } finally {
            // The broker is destroyed in finally so its process never outlives a failed assertion.
            broker.destroy();
        }
    }

    @Test
    public void blobTaskBuildsAClientFromAConnectionString() throws Exception {
        // A connection string of this form makes the task log time3p:, while
        // CloudUtils.CLOUDKEYSTRING logs time1: and never time3p:.
        new BlobGettingStartedTask("DefaultEndpointsProtocol=https;AccountName=exampleaccount;"
                + "AccountKey=a2V5;EndpointSuffix=core.windows.net").execute().get();
        assertTrue(logs().contains("time3p:"));
        // Clearing the log between the two runs means the second run's checks see only its own
        // lines.
        ShadowLog.clear();
        new BlobGettingStartedTask(CloudUtils.CLOUDKEYSTRING).execute().get();
        assertTrue(logs().contains("time1:"));
        assertFalse(logs().contains("time3p:"));
    }

    /**
     * Joins every message logged under tag aaa, one per line, so a single contains check covers
     * all of them.
     */
    static String logs() {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("aaa"))
            all.append(item.msg).append('\n');
        return all.toString();
    }

    @Test
    public void monthStatusMarksTheDaysAndHoursOfTheRecordings() {
        CloudUtils cloud = new CloudUtils();
        // Names carry day and hour as rec-DD-HHh. With offset 0, day 1 is index 0 and hours are
        // unchanged, so rec-31-23h sets month[30].hour[23]; days with no name stay null.
        CloudUtils.CloudMDayStatus[] month = cloud.getMonthStatus(
                new ArrayList<>(Arrays.asList("rec-01-05h", "rec-31-23h", "rec-15-22h", "rec-01-02h")), 0);
        assertEquals(1, month[0].hour[5]);
        assertEquals(1, month[0].hour[2]);
        assertEquals(1, month[30].hour[23]);
        assertEquals(1, month[14].status);
        assertNull(month[1]);
        // An offset moves hours across one day, and never out of the month.
        month = cloud.getMonthStatus(new ArrayList<>(Arrays.asList("rec-31-22h", "rec-15-22h", "rec-01-02h")), 3);
        // With offset 3, rec-15-22h becomes 22 + 3 = 25, which is hour 1 of day 16 (index 15).
        // rec-31-22h would pass the 31st and is dropped, leaving two days.
        assertEquals(1, month[15].hour[1]);
        assertEquals(1, month[0].hour[5]);
        assertEquals(2, nonNull(month));
        month = cloud.getMonthStatus(new ArrayList<>(Arrays.asList("rec-01-02h", "rec-15-02h")), -5);
        // With offset -5, rec-15-02h becomes hour 21 of day 14 (index 13), and rec-01-02h would
        // fall before day 1, so only one day remains.
        assertEquals(1, month[13].hour[21]);
        assertEquals(1, nonNull(month));

        // The boolean overload depends on the default zone, so the zone is pinned to GMT+8 and
        // restored in finally for the other tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
            ArrayList<String> names = new ArrayList<>(Arrays.asList("cam2024-05-31-23x", "cam2024-05-10-02x"));
            month = cloud.getMonthStatus(names, true);
            assertEquals(1, month[30].hour[23]);
            assertEquals(1, month[9].hour[2]);
            // With true, hours stay as named. With false they move by 8: hour 02 on the 10th
            // becomes 10, and day 31 ends up with status 0.
            month = cloud.getMonthStatus(names, false);
            assertEquals(0, month[30].status);
            assertEquals(1, month[9].hour[10]);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Counts the days that have an entry, which lets the offset cases show that dropped names add
     * no day.
     */
    static int nonNull(Object[] days) {
        int n = 0;
        for (Object day : days)
            n += day != null ? 1 : 0;
        return n;
    }

    @Test
    public void aviFileIsCompleteWhenItsHeaderLengthMatches() throws Exception {
        // Returns -2 for a null or empty path and -1 when no file exists at the path.
        assertEquals(-2, VideoFileUtil.aviFileComplete(null));
        assertEquals(-2, VideoFileUtil.aviFileComplete(""));
        File file = File.createTempFile("video", ".avi");
        assertEquals(-1, VideoFileUtil.aviFileComplete(file.getPath() + ".none"));
        Files.write(file.toPath(), new byte[] {'R', 'I', 'F', 'F', 16});
        // A five-byte file is too short to count as complete and gives 0.
        assertEquals(0, VideoFileUtil.aviFileComplete(file.getPath()));
        byte[] avi = new byte[24];
        avi[4] = 16;
        Files.write(file.toPath(), avi);
        // 24 bytes with 16 at offset 4 count as complete (1). One extra byte, or a second non-zero
        // length byte at offset 5, makes the size disagree and gives 0.
        assertEquals(1, VideoFileUtil.aviFileComplete(file.getPath()));
        Files.write(file.toPath(), new byte[25]);
        assertEquals(0, VideoFileUtil.aviFileComplete(file.getPath()));
        avi[5] = 1;
        Files.write(file.toPath(), avi);
        assertEquals(0, VideoFileUtil.aviFileComplete(file.getPath()));
        file.delete();
    }
}

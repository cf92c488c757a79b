/*
 * Opens live view screens from a logged-in home row and checks two things: the access units the
 * decoder received and the command lines the camera wrote to the trace file. Each test builds the
 * screen from the intent the row tap records, then replays the system's broadcast and surface
 * callbacks through startedBySystem. It then waits in real time with Stage.await, since the stream
 * is decoded on background threads. The static lists collect the decoder's work across those
 * threads. tearDown must interrupt the sessions, then join every running RtspPalyThread, and only
 * then stop each PlayThread, or a late start would leave a player decoding into the next test.
 */
package com.lansaTro.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.Stage;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.PlayThread;
import com.lansaTro.camera.view.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Live view (PlayActivity, PlayThread, TalkMic, TalkLoud, PlayLivingActivity) opened from a row of
 * the home screen, with the stand-in camera streaming. Robolectric's MediaCodec is the decoder; the
 * stand-in's trace (system property standin.log) shows the commands that reached the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    /**
     * Camera id and admin password, matching the row that openLive stores in the home list.
     */
    static final String CAM = "id=INEW-000010-NUZZM admin=admin123";
    /**
     * Filled from the codec callbacks on other threads while the test thread reads them, hence
     * copy-on-write lists; static, so setUp clears them for each test.
     */
    static final List<byte[]> decoded = new CopyOnWriteArrayList<>();
    static final List<MediaFormat> configured = new CopyOnWriteArrayList<>();
    File trace;
    MainActivity main;
    long tapped; // the row's image takes a tap only 1 s after the one before (real time)

    @Before
    public void setUp() throws Exception {
        decoded.clear();
        configured.clear();
        // Clearing first drops any decoder an earlier test added, so only this one serves
        // video/avc; 1 << 16 gives 65536-byte input and output buffers.
        ShadowMediaCodec.clearCodecs();
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        // Copies the remaining bytes of each input buffer, one queued unit per
                        // call, so decoded.get(0) is the first unit the player sent.
                        byte[] au = new byte[in.remaining()];
                        in.get(au);
                        decoded.add(au);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, android.view.Surface s, android.media.MediaCrypto c, int f) {
                        // Formats are kept in order, so configured.get(n) is the format of the
                        // (n+1)-th configure since setUp.
                        configured.add(format);
                    }
                }));
        wifi();
        // A new temp file per test gives commands() only this test's traffic; the property is set
        // before any test code starts a camera.
        trace = File.createTempFile("standin", ".log");
        trace.deleteOnExit();
        System.setProperty("standin.log", trace.getPath());
    }

    @After
    public void tearDown() throws Exception {
        // ends each camera's session (SendCmd, heartbeat, channel) as MainActivity.onDestroy would
        if (MainActivity.list != null)
            for (DeviceInfo d : MainActivity.list)
                d.setThreadInterrupt();
        // and stops the players a screen left running (once the starts under way have made theirs),
        // so they decode nothing into the next test
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (starter(t))
                t.join(5000);
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof PlayThread) {
                ((PlayThread) t).setThreadLive(false);
                t.join(2000);
            }
    }

    /** The phone is on Wi-Fi, so the screens start playing on the connectivity broadcast. */
    static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // One connected Wi-Fi NetworkInfo serves as both the active network and the TYPE_WIFI
        // entry, so either lookup finds Wi-Fi connected.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    /**
     * The system's part of a screen start, in Android's order: the sticky connectivity broadcast
     * reaches the receiver registered in onCreate, then the first layout creates the surface.
     */
    static void startedBySystem(Activity screen, int surfaceId) {
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast before the surface callbacks run, keeping
        // the order described above.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(surfaceId))
                .getFakeSurfaceHolder();
        // Robolectric creates no real surface, so every registered surfaceCreated callback is
        // called by hand with the fake holder.
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
    }

    /** A screen's stream start (RtspPalyThread: stop 134, new player, 130) still under way. */
    static boolean starter(Thread t) {
        // Matched by simple class name, spelled as the class is, not by an instanceof test as used
        // for PlayThread.
        return t.getClass().getSimpleName().equals("RtspPalyThread");
    }

    static boolean starting() {
        // Scans all live threads on each call, so waits on !starting() proceed only when no stream
        // start is still running.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(LiveViewTest::starter);
    }

    static long players() {
        // Counts every live PlayThread, so tests compare it with the count taken before a screen
        // opened rather than with a fixed number.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof PlayThread).count();
    }

    String commands() throws Exception {
        // Reads the whole trace each time: endsWith checks look at the latest command, contains
        // checks at all of them.
        return new String(Files.readAllBytes(trace.toPath()));
    }

    /** Home with the camera logged in, then a tap on the row's image: PlayActivity playing. */
    ActivityController<PlayActivity> openLive(String camera) throws Exception {
        Stage.cameras(camera);
        main = Stage.home("INEW-000010-NUZZM,admin123,Door").get();
        // The tap waits until the row reports status 3, the value a logged-in admin row reaches.
        assertTrue(Stage.await(() -> MainActivity.list.get(0).getStatus() == 3, 5000));
        return tapImage();
    }

    ActivityController<PlayActivity> tapImage() throws Exception {
        ListView rows = (ListView) main.findViewById(R.id.devicesListView);
        // Sleeps until 1100 ms after the previous tap; on the first tap tapped is 0, so the
        // difference is negative and the sleep is 0.
        Thread.sleep(Math.max(0, tapped + 1100 - Calendar.getInstance().getTimeInMillis()));
        rows.getChildAt(0).findViewById(R.id.cameraImg).performClick();
        tapped = Calendar.getInstance().getTimeInMillis();
        // The row tap only records an intent; the screen is built from it here and the system's
        // steps are replayed after setup.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PlayActivity> live = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        startedBySystem(live.get(), R.id.playerView);
        // More than 5 decoded units shows the stream is flowing before any test acts on the
        // screen.
        assertTrue(Stage.await(() -> decoded.size() > 5, 5000));
        return live;
    }

    static boolean startsWithSps(byte[] au) {
        // The Annex B start code 00 00 00 01 followed by NAL type 7 in the low five bits marks an
        // H.264 SPS; for example 0x67 & 0x1f is 7.
        return au.length > 4 && au[0] == 0 && au[1] == 0 && au[2] == 0 && au[3] == 1 && (au[4] & 0x1f) == 7;
    }

    @Test
    public void streamIsDecodedUntilTheScreenIsLeft() throws Exception {
        long before = players();
        ActivityController<PlayActivity> live = openLive(CAM);
        assertTrue(commands().contains("130 vlive -act set -speed 2 -audio 1"));
        // Both the connectivity receiver and the surface start a stream, so the player count is
        // read only after no start is left.
        assertTrue(Stage.await(() -> !starting(), 10000));
        assertEquals("the receiver's and the surface's starts leave one player", before + 1, players());
        assertEquals(640, configured.get(0).getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(360, configured.get(0).getInteger(MediaFormat.KEY_HEIGHT));
        assertTrue("decoding starts at a key frame with its SPS", startsWithSps(decoded.get(0)));
        Stage.show("live", live.get());

        live.pause();
        // Pausing must leave the stop command last in the trace and end the player, bringing the
        // count back to its earlier value.
        assertTrue(commands().trim().endsWith("134 vlive -act set -speed 0 -audio 0"));
        assertEquals(before, players());
        // Wi-Fi news while paused starts no stream
        live.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Counts decoded units for 800 ms after the broadcast; an unchanged count shows the paused
        // screen started nothing.
        int seen = decoded.size();
        Stage.run(800);
        assertEquals(seen, decoded.size());
        assertEquals(before, players());
    }

    @Test
    public void qualityChangeRestartsTheStreamAtThatSize() throws Exception {
        PlayActivity live = openLive(CAM).get();
        assertTrue(Stage.await(() -> !starting(), 10000));
        // Width and height pairs: index 2*i and 2*i+1 give 1280x720 after the first button and
        // 320x180 after the second.
        int[] sizes = {1280, 720, 320, 180};
        int[] buttons = {R.id.image_quality_hd, R.id.image_quality_gd};
        for (int i = 0; i < 2; i++) {
            int n = configured.size();
            live.findViewById(R.id.image_quality).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(buttons[i]).performClick();
            // Each change adds exactly one configure, so configured.get(n) is the format of the
            // restarted stream.
            assertTrue(Stage.await(() -> configured.size() == n + 1 && !starting(), 10000));
            assertEquals(sizes[2 * i], configured.get(n).getInteger(MediaFormat.KEY_WIDTH));
            assertEquals(sizes[2 * i + 1], configured.get(n).getInteger(MediaFormat.KEY_HEIGHT));
            String sent = commands();
            // Trace lines start with the camera id; the stop must come just before a start with
            // speed 1 + 2*i, which is 1 for the first button and 3 for the second.
            assertTrue(sent, sent.trim().endsWith("134 vlive -act set -speed 0 -audio 0\nINEW-000010-NUZZM 130 vlive -act set -speed "
                    + (1 + 2 * i) + " -audio 1"));
        }
        assertEquals(live.getString(R.string.image_quality_GD), ((TextView) live.findViewById(R.id.image_quality)).getText().toString());
        int seen = decoded.size();
        // Decoding must go on for more than 10 further units after the change, not just
        // reconfigure.
        assertTrue(Stage.await(() -> decoded.size() > seen + 10, 10000));
    }

    @Test
    public void snapshotSavesTheNextPictureWithTheShutterSound() throws Exception {
        PlayActivity live = openLive(CAM).get();
        File shots = new File(Utils.Path_ScreenShotpic);
        live.findViewById(R.id.play_shotBtn).performClick();
        assertTrue(commands().contains("386 snapcfg -act snap -qval 50"));
        // File.list returns null until the folder exists, so the null check keeps the wait polling
        // until the picture is written.
        assertTrue(Stage.await(() -> shots.list() != null && shots.list().length == 1, 3000));
        byte[] jpeg = Files.readAllBytes(shots.listFiles()[0].toPath());
        assertEquals((byte) 0xff, jpeg[0]);
        assertEquals((byte) 0xd8, jpeg[1]);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(Utils.Path_ScreenShotpic));
        // soundPool is a private field of the screen, read by reflection to check that the shutter
        // sound R.raw.fw was played.
        SoundPool sound = ReflectionHelpers.getField(live, "soundPool");
        assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.fw));
    }

    @Test
    public void recordButtonWritesAnMp4() throws Exception {
        PlayActivity live = openLive(CAM).get();
        live.findViewById(R.id.play_cameraBtn).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(Utils.Path_record_video));
        Stage.run(3100); // the button takes a second click only after 3 s
        live.findViewById(R.id.play_cameraBtn).performClick();
        // After the second click exactly one file exists, so the first click's toast belonged to
        // the started recording.
        File[] videos = new File(Utils.Path_record_video).listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4"));
        byte[] mp4 = Files.readAllBytes(videos[0].toPath());
        // startsWithSps is applied to the file's first bytes, so the recording must have the SPS
        // start code at offset 0.
        assertTrue("the file begins with a key frame", mp4.length > 1000 && startsWithSps(mp4));
        // a second recording in the same playback begins at a key frame too
        Stage.run(3100);
        live.findViewById(R.id.play_cameraBtn).performClick();
        Stage.run(3100);
        live.findViewById(R.id.play_cameraBtn).performClick();
        videos = new File(Utils.Path_record_video).listFiles();
        // The second start and stop adds exactly one more file, and every file must begin at a key
        // frame.
        assertEquals(2, videos.length);
        for (File video : videos)
            assertTrue(video.getName(), startsWithSps(Files.readAllBytes(video.toPath())));
    }

    @Test
    public void pictureSettingsChangeTheCameraAndAreReadOnOpen() throws Exception {
        ActivityController<PlayActivity> controller = openLive(CAM);
        PlayActivity live = controller.get();
        live.findViewById(R.id.play_setBtn).performClick();
        live.findViewById(R.id.mode_xy).performClick();
        live.findViewById(R.id.inversion_picture_switch).performClick();
        live.findViewById(R.id.btn_set_attention).performClick();
        // The success toast within 10 s shows the attention button saved every change made above.
        assertTrue(Stage.await(() -> live.getString(R.string.success_modify_toast).equals(ShadowToast.getTextOfLatestToast()), 10000));
        String sent = commands();
        assertTrue(sent, sent.contains("520 ispcfg -act set -videomode 2\n"
                + "INEW-000010-NUZZM 520 ispcfg -chn 0 -act set  -hue 70 -brightness 70 -saturation 65 -contrast 60"));
        assertTrue(sent, sent.contains("516 vicfg -act set -flip on -mirror on"));
        // The preset command must be followed directly by a snapshot command.
        assertTrue(sent, sent.contains("776 ptzctrl -act set -preset 1\nINEW-000010-NUZZM 386 snapcfg -act snap -qval 50"));

        // the camera keeps them: the next live view reads them with 518 and 514
        controller.pause().stop().destroy();
        Utils.workDev = -1;
        PlayActivity again = tapImage().get();
        Stage.run(300); // the 518 and 514 replies reach the screen before its panel opens
        again.findViewById(R.id.play_setBtn).performClick();
        // The mode and flip values shown when the panel opens come from the replies read on
        // opening, not from the earlier screen.
        assertTrue(((RadioButton) again.findViewById(R.id.mode_xy)).isChecked());
        assertTrue(((SwitchButton) again.findViewById(R.id.inversion_picture_switch)).getState());
    }

    static void fling(Activity screen, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Four moves at quarter steps 10 ms apart, then the lift at t+40; for 300 to 100 on x the
        // moves land at 250, 200, 150 and 100.
        for (int i = 1; i <= 4; i++)
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    @Test
    public void flingTurnsTheCameraInFourDirections() throws Exception {
        PlayActivity live = openLive(CAM).get();
        fling(live, 300, 300, 100, 300);
        // A leftward fling shows the left arrow at once; the arrow is hidden again after 700 ms.
        assertTrue(live.findViewById(R.id.play_left).isShown());
        fling(live, 100, 300, 300, 300);
        fling(live, 200, 400, 200, 200);
        fling(live, 200, 200, 200, 400);
        String sent = commands();
        for (String way : new String[] {"left", "right", "up", "down"})
            assertTrue(sent, sent.contains("772 ptzctrl -act " + way + " -step "));
        Stage.run(700);
        assertFalse(live.findViewById(R.id.play_left).isShown());
    }

    @Test
    public void talkSendsTheMicrophoneToTheCamera() throws Exception {
        final int[] reads = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
                // Every read fills the buffer with the byte 7 and reports the full length, and the
                // reads are counted to see when the microphone stops.
                reads[0]++;
                Arrays.fill(buf, off, off + len, (byte) 7);
                return len;
            }
        });
        ActivityController<PlayActivity> screen = openLive(CAM);
        PlayActivity live = screen.get();
        live.findViewById(R.id.play_speekBtn).performClick();
        assertTrue(live.findViewById(R.id.play_speek_image).isShown());
        Stage.run(1000);
        live.findViewById(R.id.play_speekBtn).performClick();
        String sent = commands();
        assertTrue(sent, sent.contains("258 talkcfg -act set -speed 2 -speech 1\n"));
        assertTrue(sent, sent.contains("258 talkcfg -act set -speed 2 -speech 0\n"));
        // 23 is the length of the camera id (17 characters) plus " talk ", so the rest of the
        // trace is the packet count.
        String count = sent.substring(sent.indexOf("INEW-000010-NUZZM talk ") + 23).trim();
        assertTrue(sent, Integer.parseInt(count) >= 10); // about 50 packets of 320 B a second
        // leaving the screen while talking ends the microphone
        live.findViewById(R.id.play_speekBtn).performClick();
        Stage.run(300);
        screen.pause().stop().destroy();
        Stage.run(200);
        // Reads the counter after a short settle and checks that it does not move over the next
        // 500 ms.
        int read = reads[0];
        Stage.run(500);
        assertEquals(read, reads[0]);
    }

    @Test
    public void listenPlaysTheCameraAudio() throws Exception {
        final int[] written = {0};
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written[0] += data.length);
        PlayActivity live = openLive(CAM).get();
        live.findViewById(R.id.play_voiceBtn).performClick();
        // 8000 bytes is half a second of audio at 16000 B a second.
        assertTrue(Stage.await(() -> written[0] > 8000, 3000)); // 8 kHz, 16 bit: 16000 B a second
        live.findViewById(R.id.play_voiceBtn).performClick();
        int played = written[0];
        Stage.run(500);
        // After the second click no more audio reaches the track.
        assertEquals(played, written[0]);
    }

    @Test
    public void disconnectClosesTheScreen() throws Exception {
        PlayActivity live = openLive(CAM).get();
        // The standin.cameras property names the file that Stage.cameras wrote; rewriting it with
        // online=0 takes the camera offline while the screen plays.
        Files.write(new File(System.getProperty("standin.cameras")).toPath(), (CAM + " online=0\n").getBytes());
        assertTrue(Stage.await(live::isFinishing, 5000));
        assertEquals(live.getString(R.string.network_disconnect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void livingScreenPlaysOnItsPlayerView() throws Exception {
        Stage.cameras(CAM);
        main = Stage.home("INEW-000010-NUZZM,admin123,Door").get();
        assertTrue(Stage.await(() -> MainActivity.list.get(0).getStatus() == 3, 5000));
        // This screen takes the device's position in the list, not an intent recorded from a row
        // tap.
        Intent intent = new Intent(main, PlayLivingActivity.class).putExtra("position", 0);
        PlayLivingActivity living = Robolectric.buildActivity(PlayLivingActivity.class, intent).setup().get();
        startedBySystem(living, R.id.playerView);
        assertTrue(Stage.await(() -> decoded.size() > 5, 5000));
        assertTrue(startsWithSps(decoded.get(0)));
        // This screen starts the stream with audio 0, where the row-tap screen asks for audio 1.
        assertTrue(commands().contains("130 vlive -act set -speed 2 -audio 0"));
        assertTrue(Stage.await(() -> !starting(), 10000));

        living.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // A volume key leaves the screen open; only back finishes it and sends the stop command.
        assertFalse(living.isFinishing());
        living.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(living.isFinishing());
        assertTrue(commands().trim().endsWith("134 vlive -act set -speed 0 -audio 0"));
    }
}

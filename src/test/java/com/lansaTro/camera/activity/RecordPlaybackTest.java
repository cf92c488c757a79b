/*
 * Tests the record calendar (PlaybackActivity) and the one-hour replay (PlayRecordActivity) under
 * Robolectric, with cameras configured through Stage.cameras and recordings set by rec=. setUp
 * registers an avc decoder whose callback copies each submitted access unit into decoded, and
 * sends the camera command trace to a temp file that commands() reads. The helpers chain together:
 * home adds rows and waits for them, calendar opens the calendar from a row's play button, replay
 * taps an hour and builds the replay from the started intent, and playing waits until the replay
 * buttons respond. tearDown stops the device threads and any PlayThread still running.
 */
package com.lansaTro.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.Stage;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.PlayThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Recorded playback from a row's play button: the record calendar (PlaybackActivity) and one hour's
 * replay (PlayRecordActivity) from the stand-in camera's recordings (its rec= setting).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordPlaybackTest {

    /** Today: hour 7 recorded whole, hour 9 an event recording of 5 segments (15 minutes). */
    static final String CAM = "id=INEW-000010-NUZZM admin=admin123 rec=today:7,9e/5";
    /**
     * A CopyOnWriteArrayList lets the test read sizes and elements while appends arrive from other
     * threads; setUp empties it before each test.
     */
    static final List<byte[]> decoded = new CopyOnWriteArrayList<>();
    /**
     * Captured when the test instance is built and used for the year, month and day that the
     * commands are expected to carry.
     */
    final Calendar today = Calendar.getInstance();
    File trace;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        decoded.clear();
        ShadowMediaCodec.clearCodecs();
        // Input and output buffers are 1 << 16 = 65536 bytes. The callback drains each input and
        // writes no output, so only what was submitted gets recorded.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> {
            byte[] au = new byte[in.remaining()];
            in.get(au);
            decoded.add(au);
        }));
        LiveViewTest.wifi();
        trace = File.createTempFile("standin", ".log");
        trace.deleteOnExit();
        // Each test gets a fresh trace file, named by the standin.log property.
        System.setProperty("standin.log", trace.getPath());
    }

    @After
    public void tearDown() throws Exception {
        // Guarded because the list can be null when a test never built a home screen.
        if (MainActivity.list != null)
            for (DeviceInfo d : MainActivity.list)
                d.setThreadInterrupt();
        // and stops the players a screen left running, so they decode nothing into the next test
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof PlayThread) {
                ((PlayThread) t).setThreadLive(false);
                // The join is capped at 2000 ms, so a player that won't stop cannot hang teardown.
                t.join(2000);
            }
    }

    /**
     * Returns the whole trace so far. Tests use contains to find a command anywhere and endsWith
     * to check the last one sent.
     */
    String commands() throws Exception {
        return new String(Files.readAllBytes(trace.toPath()));
    }

    void home(String... cameras) throws Exception {
        Stage.cameras(cameras);
        String[] rows = new String[cameras.length];
        for (int i = 0; i < rows.length; i++)
            rows[i] = cameras[i].substring(3, 20) + ",admin123,Cam" + i;
        main = Stage.home(rows).get();
        // Every row must reach status 3 before a play button is pressed.
        assertTrue(Stage.await(() -> MainActivity.list.stream().allMatch(d -> d.getStatus() == 3), 5000));
    }

    /** The row's play button: the calendar, once the camera's 856 reply is drawn (each camera here recorded hour 7 today). */
    PlaybackActivity calendar(int row) throws Exception {
        Utils.workDev = -1; // as MainActivity.onResume leaves it
        ((ListView) main.findViewById(R.id.devicesListView)).getChildAt(row).findViewById(R.id.playBtn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), intent.getComponent().getClassName());
        PlaybackActivity calendar = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get();
        // Each camera here records hour 7 today, so that cell turning normal shows the list reply
        // has been drawn; the wait is capped at 10 s.
        assertTrue(Stage.await(() -> drawable(hourCell(calendar, 7)) == R.drawable.alert_normal_hour, 10000));
        return calendar;
    }

    static View hourCell(PlaybackActivity calendar, int hour) {
        return ((LinearLayout) calendar.findViewById(R.id.hour_layout)).getChildAt(hour);
    }

    /** Cell of day d (1-based) of the month shown, which begins in column week. */
    static TextView dayCell(PlaybackActivity calendar, int week, int d) {
        // Day d sits at index week + d - 1, in child 1 + i / 7 of date_layout (child 0 is
        // skipped), at column i % 7. For example, week 3 and day 5 give i = 7, which is row 2,
        // column 0.
        int i = week + d - 1;
        LinearLayout line = (LinearLayout) ((LinearLayout) calendar.findViewById(R.id.date_layout)).getChildAt(1 + i / 7);
        return (TextView) line.getChildAt(i % 7);
    }

    static int drawable(View v) {
        // Reads the resource id the background was created from, which can be compared with the
        // R.drawable constants.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** The calendar's tap on an hour, then the replay screen as the system starts it. */
    ActivityController<PlayRecordActivity> replay(int row, int hour) throws Exception {
        PlaybackActivity calendar = calendar(row);
        hourCell(calendar, hour).performClick();
        Intent intent = shadowOf(calendar).getNextStartedActivity();
        ActivityController<PlayRecordActivity> replay = Robolectric.buildActivity(PlayRecordActivity.class, intent).setup();
        LiveViewTest.startedBySystem(replay.get(), R.id.surfaceView1);
        return replay;
    }

    /** Replay running: the first progress texts have been shown and the buttons work. */
    PlayRecordActivity playing(int hour) throws Exception {
        home(CAM);
        PlayRecordActivity replay = replay(0, hour).get();
        // Tests treat the snapshot button becoming clickable as the sign that replay has started.
        assertTrue(Stage.await(() -> replay.findViewById(R.id.play_record_shotBtn).isClickable(), 5000));
        return replay;
    }

    /** The frames the camera sent before a stop or pause have left the queue for the decoder. */
    static void drained() throws Exception {
        // Tests wait for row 0's frame queue to empty before they count decoded, so frames sent
        // before a stop or pause are not counted as new ones.
        assertTrue(Stage.await(() -> MainActivity.list.get(0).frame_all.isEmpty(), 10000));
    }

    static int progress(PlayRecordActivity replay) {
        return ((SeekBar) replay.findViewById(R.id.play_record_seek)).getProgress();
    }

    @Test
    public void calendarMarksRecordedDaysAndHoursAndOpensAnHour() throws Exception {
        Calendar before = (Calendar) today.clone();
        before.add(Calendar.MONTH, -1);
        String y = "" + today.get(Calendar.YEAR), m = "" + (today.get(Calendar.MONTH) + 1), d = "" + today.get(Calendar.DATE);
        int fifth = d.equals("5") ? 6 : 5; // a day other than the one selected (today's number)
        // A second rec= entry is added for day fifth, hour 3, of the previous month; the calendar
        // later shows both it and today's recordings.
        home(CAM + " rec=" + before.get(Calendar.YEAR) + "-" + (before.get(Calendar.MONTH) + 1) + "-" + fifth + ":3");
        PlaybackActivity calendar = calendar(0);
        // Month and day are sent without zero padding, taken from the same Calendar fields.
        assertTrue(commands().contains("856 replay -act list -year " + y + " -month " + m + " -day " + d + "\n"));
        assertEquals(R.drawable.alert_normal_hour, drawable(hourCell(calendar, 7)));
        assertEquals(R.drawable.alert_event_hour, drawable(hourCell(calendar, 9)));
        assertEquals(R.drawable.alert_null_hour, drawable(hourCell(calendar, 8)));
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DATE, 1);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the column of the month's
        // first day. Today's cell carries the selected event style.
        assertEquals(R.drawable.alert_event_day_select, drawable(dayCell(calendar, first.get(Calendar.DAY_OF_WEEK) - 1, today.get(Calendar.DATE))));
        Stage.show("record-calendar", calendar);

        calendar.findViewById(R.id.pre_btn).performClick();
        // The previous-month button sends a list request for that month.
        assertTrue(commands().contains("856 replay -act list -year " + before.get(Calendar.YEAR) + " -month " + (before.get(Calendar.MONTH) + 1) + " -day "));
        before.set(Calendar.DATE, 1);
        TextView cell = dayCell(calendar, before.get(Calendar.DAY_OF_WEEK) - 1, fifth);
        // Day cells are zero-padded, so day 5 reads "05".
        assertEquals("0" + fifth, cell.getText().toString());
        assertTrue(Stage.await(() -> drawable(cell) == R.drawable.alert_normal_day, 10000));
        calendar.findViewById(R.id.next_btn).performClick(); // today's reply draws hour 7 again
        assertTrue(Stage.await(() -> drawable(hourCell(calendar, 7)) == R.drawable.alert_normal_hour, 10000));

        hourCell(calendar, 8).performClick(); // no recording at 8: nothing opens
        assertNull(shadowOf(calendar).getNextStartedActivity());
        hourCell(calendar, 7).performClick();
        Intent hour = shadowOf(calendar).getNextStartedActivity();
        assertEquals(PlayRecordActivity.class.getName(), hour.getComponent().getClassName());
        // The hour extra is zero-padded ("07"), while year, month and day stay unpadded strings;
        // position is the row index.
        assertEquals("07", hour.getStringExtra("hour"));
        assertEquals(y, hour.getStringExtra("year"));
        assertEquals(m, hour.getStringExtra("month"));
        assertEquals(d, hour.getStringExtra("day"));
        assertEquals(0, hour.getIntExtra("position", -1));
    }

    @Test
    public void replayPlaysTheHourWithProgressUntilBack() throws Exception {
        PlayRecordActivity replay = playing(7);
        String sent = commands();
        // The play command, with two spaces after play, is expected right after a line ending in
        // -hour 07.
        assertTrue(sent, sent.contains(" -hour 07\nINEW-000010-NUZZM 842 replay -act play  -year "));
        assertTrue(sent, sent.contains(" -hour 07 -min 0 -sec 0 -buffmode 0 -duration 0"));
        assertTrue(Stage.await(() -> !decoded.isEmpty(), 10000));
        assertTrue(LiveViewTest.startsWithSps(decoded.get(0)));
        int at = progress(replay);
        // Progress must move on by at least 1 within 3 s while frames arrive.
        assertTrue(Stage.await(() -> progress(replay) >= at + 1, 3000));
        Stage.show("replay", replay);

        replay.findViewById(R.id.play_record_back).performClick();
        assertTrue(replay.isFinishing());
        // Back sends the 846 stop as the last command.
        assertTrue(commands().trim().endsWith("846 replay -act stop"));
        drained();
        int seen = decoded.size();
        Stage.run(500);
        // One frame that was already in flight may still be decoded after the queue drained.
        assertTrue(decoded.size() <= seen + 1);
    }

    @Test
    public void pauseStopsAndContinueResumesTheReplay() throws Exception {
        PlayRecordActivity replay = playing(7);
        replay.findViewById(R.id.play_record_playBtn).performClick();
        assertTrue(commands().trim().endsWith("848 replay -act pause"));
        assertTrue(replay.findViewById(R.id.play_pause_img).isShown());
        drained();
        // After the queue drains and 300 ms pass, a further 700 ms must add no decoded frame while
        // paused.
        Stage.run(300);
        int seen = decoded.size();
        Stage.run(700);
        assertEquals(seen, decoded.size());

        replay.findViewById(R.id.play_record_playBtn).performClick();
        assertTrue(commands().trim().endsWith("850 replay -act cont"));
        assertFalse(replay.findViewById(R.id.play_pause_img).isShown());
        // After 850 cont, more than 10 new frames must reach the decoder within 3 s.
        assertTrue(Stage.await(() -> decoded.size() > seen + 10, 3000));
    }

    static void drag(SeekBar bar, float fraction) {
        long t = android.os.SystemClock.uptimeMillis();
        // Maps the fraction onto the track inside the padding. For width 1000 and padding 20 on
        // each side, 0.1 gives 20 + 0.1 * 960 = 116.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The 1-pixel move makes the gesture count as a drag before the release.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 1, y, 0));
    }

    @Test
    public void seekReplaysFromTheNewPlaceWithinTheRecording() throws Exception {
        PlayRecordActivity replay = playing(9); // 5 segments: 15 minutes can be reached
        SeekBar bar = (SeekBar) replay.findViewById(R.id.play_record_seek);
        drag(bar, 0.1f);
        int target = bar.getProgress();
        // The target must be more than a minute in and below 900 s, the 15 minutes that 5 segments
        // cover.
        assertTrue(target > 60 && target < 900);
        String sent = commands();
        // Seek sends pause, then play with min = target / 60 and sec = target % 60; for example,
        // 125 gives -min 2 -sec 5.
        assertTrue(sent, sent.trim().endsWith("848 replay -act pause\nINEW-000010-NUZZM 842 replay -act play  -year "
                + today.get(Calendar.YEAR) + " -month " + (today.get(Calendar.MONTH) + 1) + " -day " + today.get(Calendar.DATE)
                + " -hour 09 -min " + target / 60 + " -sec " + target % 60 + " -buffmode 0 -duration 0"));
        // the progress of the new place moves the bar on once the 848 reply re-armed the count
        assertTrue(Stage.await(() -> progress(replay) > target, 4000));
        // Staying under target + 10 shows that counting restarted at the target instead of
        // carrying on from the old place.
        assertTrue(progress(replay) < target + 10);

        drag(bar, 0.6f); // past the last recorded segment
        assertEquals(replay.getString(R.string.alert_norecordvideo), ShadowToast.getTextOfLatestToast());
        // A seek past the recording only raises a toast, and the trace gains no command.
        assertEquals(sent, commands());
    }

    @Test
    public void snapshotSavesTheReplayPicture() throws Exception {
        PlayRecordActivity replay = playing(7);
        File shots = new File(Utils.Path_ScreenShotpic);
        replay.findViewById(R.id.play_record_shotBtn).performClick();
        assertTrue(commands().trim().endsWith("386 snapcfg -act snap -qval 50"));
        // Exactly one picture must appear in the screenshot folder within 3 s.
        assertTrue(Stage.await(() -> shots.list() != null && shots.list().length == 1, 3000));
        assertTrue(shots.listFiles()[0].length() > 100);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(Utils.Path_ScreenShotpic));
    }

    @Test
    public void recordButtonWritesTheReplayToAnMp4() throws Exception {
        PlayRecordActivity replay = playing(7);
        replay.findViewById(R.id.play_cameraBtn).performClick();
        assertTrue(replay.findViewById(R.id.record_camera_image).isShown());
        // The clock steps 3100 ms between starting and stopping the recording.
        Stage.run(3100);
        replay.findViewById(R.id.play_cameraBtn).performClick();
        File[] videos = new File(Utils.Path_record_video).listFiles();
        assertEquals(1, videos.length);
        byte[] mp4 = Files.readAllBytes(videos[0].toPath());
        // The saved file must exceed 4000 bytes and start with an SPS, the same check applied to
        // the first decoded unit.
        assertTrue("the file begins with a key frame", mp4.length > 4000 && LiveViewTest.startsWithSps(mp4));
    }

    @Test
    public void tooManyViewersAndSdCardErrorCloseTheReplay() throws Exception {
        // Row 0 answers replay with busy and row 1 with sderr; both still record hour 7 so the
        // calendar opens.
        home(CAM.replace("000010-NUZZM", "000011-BUSYA") + " replay=busy", CAM.replace("000010-NUZZM", "000012-SDERR") + " replay=sderr");
        ActivityController<PlayRecordActivity> closed = replay(0, 7);
        PlayRecordActivity busy = closed.get();
        assertTrue(Stage.await(busy::isFinishing, 3000));
        assertEquals(busy.getString(R.string.playrecord_max), ShadowToast.getTextOfLatestToast());
        // the system ends the finished screen, so its network receiver does not ask the busy camera again
        closed.pause().stop().destroy();

        PlayRecordActivity sd = replay(1, 7).get();
        assertTrue(Stage.await(sd::isFinishing, 3000));
        assertEquals(sd.getString(R.string.playrecord_SDcard_exception), ShadowToast.getTextOfLatestToast());
        // Neither refused replay fed anything to the decoder.
        assertTrue(decoded.isEmpty());
    }
}

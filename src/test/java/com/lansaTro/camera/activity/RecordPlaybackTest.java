package com.lansaTro.camera.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.Stage;
import com.lansaTro.camera.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecordPlaybackTest {
    static final List<byte[]> decoded = new CopyOnWriteArrayList<>();

    @Test
    public void explore() throws Exception {
        File log = File.createTempFile("standin", ".log");
        System.setProperty("standin.log", log.getPath());
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16,
                (in, out) -> { byte[] b = new byte[in.remaining()]; in.get(b); decoded.add(b); }));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        Stage.cameras("id=INEW-000010-NUZZM admin=admin123 rec=today:7,9e/5 rec=today-40:3");
        MainActivity main = Stage.home("INEW-000010-NUZZM,admin123,Door").get();
        assertTrue(Stage.await(() -> MainActivity.list.get(0).getStatus() == 3, 5000));
        ListView rows = (ListView) main.findViewById(R.id.devicesListView);
        rows.getChildAt(0).findViewById(R.id.playBtn).performClick();
        Intent pb = shadowOf(main).getNextStartedActivity();
        System.out.println("intent " + pb + " " + pb.getExtras());
        ActivityController<PlaybackActivity> c = Robolectric.buildActivity(PlaybackActivity.class, pb).setup();
        PlaybackActivity p = c.get();
        Stage.run(800);
        Stage.show("calendar", p);
        LinearLayout hours = (LinearLayout) p.findViewById(R.id.hour_layout);
        for (int i = 0; i < 24; i++) System.out.print(shadowOf(hours.getChildAt(i).getBackground()).getCreatedFromResId() + " ");
        System.out.println();
        p.findViewById(R.id.pre_btn).performClick();
        Stage.run(500);
        Stage.show("calendar-prev", p);
        p.findViewById(R.id.next_btn).performClick();
        Stage.run(500);
        hours.getChildAt(7).performClick();
        Intent rec = shadowOf(p).getNextStartedActivity();
        System.out.println("intent " + rec + " " + rec.getExtras());
        ActivityController<PlayRecordActivity> rc = Robolectric.buildActivity(PlayRecordActivity.class, rec).setup();
        PlayRecordActivity r = rc.get();
        SurfaceView sv = (SurfaceView) r.findViewById(R.id.surfaceView1);
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(sv).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceCreated(h);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        Stage.run(2500);
        SeekBar seek = (SeekBar) r.findViewById(R.id.play_record_seek);
        System.out.println("decoded " + decoded.size() + " progress " + seek.getProgress() + " width " + seek.getWidth());
        Stage.show("replay", r);
        r.findViewById(R.id.play_record_playBtn).performClick();
        Stage.run(1000);
        int p1 = seek.getProgress();
        Stage.run(1000);
        System.out.println("paused progress " + p1 + " -> " + seek.getProgress());
        r.findViewById(R.id.play_record_playBtn).performClick();
        Stage.run(1000);
        System.out.println("cont progress " + seek.getProgress());
        long t = android.os.SystemClock.uptimeMillis();
        float x = seek.getWidth() / 2f, y = seek.getHeight() / 2f;
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 5, y, 0));
        System.out.println("frame_all at seek " + MainActivity.list.get(0).frame_all.size());
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 5, y, 0));
        Stage.run(2500);
        System.out.println("after seek progress " + seek.getProgress());
        r.findViewById(R.id.play_record_shotBtn).performClick();
        Stage.run(500);
        System.out.println("shots " + java.util.Arrays.toString(new File(Utils.Path_ScreenShotpic).list()));
        r.findViewById(R.id.play_cameraBtn).performClick();
        Stage.run(1500);
        r.findViewById(R.id.play_cameraBtn).performClick();
        Stage.run(3200);
        r.findViewById(R.id.play_cameraBtn).performClick();
        for (File f : new File(Utils.Path_record_video).listFiles()) System.out.println(f + " " + f.length());
        r.findViewById(R.id.play_record_back).performClick();
        System.out.println("finishing " + r.isFinishing());
        Stage.run(300);
        System.out.println(new String(Files.readAllBytes(log.toPath())));
    }

    @Test
    public void explore2() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        for (String mode : new String[] {"busy", "sderr"}) {
            Stage.cameras("id=INEW-000010-NUZZM admin=admin123 rec=today:7 replay=" + mode);
            MainActivity main = Stage.home("INEW-000010-NUZZM,admin123,Door").get();
            assertTrue(Stage.await(() -> MainActivity.list.get(0).getStatus() == 3, 5000));
            java.util.Calendar cal = java.util.Calendar.getInstance();
            Intent rec = new Intent(main, PlayRecordActivity.class).putExtra("hour", "07").putExtra("year", "" + cal.get(1))
                .putExtra("month", "" + (cal.get(2) + 1)).putExtra("day", "" + cal.get(5)).putExtra("position", 0);
            ActivityController<PlayRecordActivity> rc = Robolectric.buildActivity(PlayRecordActivity.class, rec).setup();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            Stage.run(1000);
            System.out.println(mode + " toast " + ShadowToast.getTextOfLatestToast() + " finishing " + rc.get().isFinishing());
        }
    }
}

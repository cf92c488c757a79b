/*
 * Shared setup for the Robolectric tests: it writes the camera list file and records its path in a
 * system property, starts a mosquitto broker, seeds the DeviceList table, opens MainActivity, and
 * dumps screens as text and PNG. Because the main looper is paused, await and run advance its
 * clock in steps while real time passes, so the app's background threads can also work. Cameras
 * and stored rows must be set up before home is called, so that the activity sees them when it is
 * created.
 */
package com.lansaTro.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.db.DBHelper;
import com.lansaTro.camera.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test helper: sets up the stand-ins a run needs (the cameras of stubs/native/netcore.c, a
 * mosquitto broker on 127.0.0.1) and steps the paused main looper while the app's own threads work.
 */
public final class Stage {

    private Stage() {
    }

    /** Writes the stand-in cameras, one line each, and points the native stand-in at them. */
    public static File cameras(String... lines) throws Exception {
        File file = File.createTempFile("cameras", ".conf");
        file.deleteOnExit();
        // Every line ends with a newline, the last one included; e.g. two lines give "a\nb\n".
        Files.write(file.toPath(), String.join("\n", lines).concat("\n").getBytes(StandardCharsets.UTF_8));
        // The property is JVM-wide, so the most recent call is the one every later read sees.
        System.setProperty("standin.cameras", file.getPath());
        return file;
    }

    public static int freePort() throws Exception {
        // Port 0 lets the OS choose a free port; the socket closes on return, so the port is free
        // at that moment but not reserved.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts Debian's mosquitto on 127.0.0.1:port and waits until it accepts connections. */
    public static Process broker(int port) throws Exception {
        Process process = new ProcessBuilder("mosquitto", "-p", String.valueOf(port)).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Up to 100 tries 50 ms apart, about 5 s in all; the first accepted connection proves the
        // broker is listening.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return process;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("mosquitto did not start");
    }

    /** Runs the main looper, advancing its clock by step, until the condition holds or ms pass. */
    public static boolean await(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Each pass moves the looper clock 100 ms, then sleeps 20 ms of real time, so looper
            // time runs ahead; e.g. await(..., 5000) can cover up to about 250 passes, or 25 s of
            // looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call())
                return true;
            Thread.sleep(20);
        }
        // A final idle runs the tasks that are already due, so a condition that turned true right
        // at the deadline still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.call();
    }

    /** Lets the app's threads and the main looper run for about ms of real time. */
    public static void run(long ms) throws Exception {
        await(() -> false, ms);
    }

    /** Opens the home screen with these cameras ("id,password,name") stored in table DeviceList. */
    public static ActivityController<MainActivity> home(String... rows) throws Exception {
        // Unless a test already chose a local address, the version URL is pointed at a local port
        // that was just found free, so the home screen's version fetch stays on this machine.
        if (!Utils.Url_version.startsWith("http://127.0.0.1"))
            Utils.Url_version = "http://127.0.0.1:" + freePort() + "/info.xml";
        store(rows);
        // The list is static and would otherwise carry an earlier test's devices into this one.
        MainActivity.list = null;
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Stores these cameras ("id,password,name") in table DeviceList, as an earlier run left them. */
    public static void store(String... rows) {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.openDatabase();
        for (String row : rows) {
            // Limit -1 keeps trailing empty fields, so "id,pwd," yields an empty name instead of
            // failing on f[2].
            String[] f = row.split(",", -1);
            db.DeviceInsert("", f[0], f[1], f[2]);
        }
        db.closeDatabase();
    }

    /** Prints what a screen shows (its visible texts) and saves a picture of it where drawing works. */
    public static String show(String name, Activity activity) {
        return show(name, activity.getWindow().getDecorView());
    }

    public static String show(String name, View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("[screen] " + name + ": " + texts.toString().trim());
        // A picture is taken only under native graphics and only once the view has a size;
        // otherwise just the texts are returned.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE || root.getWidth() == 0)
            return texts.toString();
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Throwable e) {
            // Any drawing failure, errors included, is printed, and the texts are still returned.
            System.out.println("[screen] no picture of " + name + ": " + e);
        }
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // Hidden views add nothing, and neither do their children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Texts are joined in tree order, each after " | "; e.g. two labels give " | A | B". The
        // returned value keeps the leading space, and only the printed copy is trimmed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append(" | ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}

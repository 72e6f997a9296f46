/*
 * Starts the local backend server, then drives the real app from standard input. `main` reads the
 * port from the `backend.port` system property (default 19987) and starts `server.BackendServer`
 * on it. It then sets `tvbox.baseUrl` to that loopback address before JUnitCore runs the single
 * test, so the test sees the address from its start. The test opens the home page and reports once
 * as step 0. It then turns each accepted input line into one key press followed by one report, so
 * step numbers and screenshot names count accepted keys.
 */
package com.peldevia.tvbox;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The program's start here: the backend stand-in on this machine, then MainActivity under
 * Robolectric pointed at it. After the home page shows, each line of standard input is a D-pad key
 * (UP, DOWN, LEFT, RIGHT, CENTER, BACK); after each the page key, the visible texts and the
 * focused view are printed and the window is written to target/screens/NNN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class AppRun {
    /**
     * Only these six upper-case names are accepted; `Map.of` makes the table immutable, and any
     * other name looks up to null.
     */
    static final Map<String, Integer> KEYS = Map.of("UP", KeyEvent.KEYCODE_DPAD_UP, "DOWN", KeyEvent.KEYCODE_DPAD_DOWN,
            "LEFT", KeyEvent.KEYCODE_DPAD_LEFT, "RIGHT", KeyEvent.KEYCODE_DPAD_RIGHT,
            "CENTER", KeyEvent.KEYCODE_DPAD_CENTER, "BACK", KeyEvent.KEYCODE_BACK);

    public static void main(String[] args) throws Exception {
        // A non-numeric `backend.port` makes `parseInt` throw before anything starts.
        int port = Integer.parseInt(System.getProperty("backend.port", "19987"));
        server.BackendServer.main(new String[] {String.valueOf(port)});
        System.setProperty("tvbox.baseUrl", "http://127.0.0.1:" + port);
        // Runs this class under the runner and qualifiers of its annotations, in the same JVM as
        // the server started above.
        Result result = JUnitCore.runClasses(AppRun.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // `System.exit` ends the process whatever threads are still running, with 0 only when the
        // test passed; failure traces go to stderr first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = AppHarness.startHome();
        report(activity, 0);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        int step = 0;
        // Ends at end of input, when `readLine` returns null.
        for (String line; (line = in.readLine()) != null; ) {
            // Trimming and upper-casing let " down " match DOWN.
            Integer code = KEYS.get(line.trim().toUpperCase());
            if (code == null) {
                System.out.println("unknown key: " + line.trim());
                // Unknown lines neither press nor advance `step`, so input "down", "x", "up"
                // yields 001.png and 002.png only.
                continue;
            }
            AppHarness.press(activity, code);
            report(activity, ++step);
        }
    }

    static void report(MainActivity activity, int step) throws Exception {
        View root = activity.getWindow().getDecorView();
        // `navHost` is null until the activity has built it, so the report shows a placeholder
        // instead of failing.
        String page = activity.navHost == null ? "(start-up)" : activity.navHost.currentPage;
        System.out.println("== " + step + " page: " + page);
        System.out.println(String.join(" | ", AppHarness.texts(root)));
        System.out.println("focus: " + AppHarness.focused(activity));
        File dir = new File("target/screens");
        dir.mkdirs();
        // `createBitmap` throws on a zero width or height, which a decor view not yet laid out
        // has, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // `%03d` pads to three digits, giving 000.png, 001.png and so on; try-with-resources
        // closes the file even if compressing fails.
        try (OutputStream out = new FileOutputStream(new File(dir, String.format("%03d.png", step)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

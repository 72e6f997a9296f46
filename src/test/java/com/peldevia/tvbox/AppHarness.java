package com.peldevia.tvbox;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.TextView;
import app.playback.cache.DanmakuSource;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import static org.robolectric.Shadows.shadowOf;

/** The program as it joins itself: the backend stand-in on this machine and MainActivity on it. */
public final class AppHarness {
    private AppHarness() {
    }

    /** Starts the stand-in once per JVM on a free port and points the client at it. */
    public static synchronized void startBackend() throws Exception {
        if (System.getProperty("tvbox.baseUrl") != null) {
            return;
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server.BackendServer.main(new String[] {String.valueOf(port)});
        System.setProperty("tvbox.baseUrl", "http://127.0.0.1:" + port);
    }

    /** The activity the running test started, ended by {@link #finish()}. */
    static ActivityController<MainActivity> started;

    /** Starts MainActivity and waits until it shows the home page (after the TV login, where the backend asks for one). */
    public static MainActivity startHome() throws Exception {
        startBackend();
        // The host's network as a connected TV reports it: an active network with internet access.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // A TV is driven by D-pad keys, so its windows start out of touch mode and views take focus.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started = controller;
        // As on a TV, the activity's window holds input focus, so the home page can focus a tab.
        controller.windowFocusChanged(true);
        MainActivity activity = controller.get();
        waitFor(() -> activity.navHost != null && "home".equals(activity.navHost.currentPage), 60_000);
        // The home feed and its rows load after the page shows: wait until the cards stop coming.
        int[] seen = {-1, 0};
        waitFor(() -> {
            int cards = countCards(activity.getWindow().getDecorView());
            seen[1] = cards > 0 && cards == seen[0] ? seen[1] + 1 : 0;
            seen[0] = cards;
            return seen[1] >= 20;
        }, 30_000);
        // Coming from the TV login, home focuses its content's first card once the switch is laid
        // out, which may be before the feed has come (then the window gives focus to the avatar):
        // the run starts from the first card whichever came first.
        activity.navHost.focusContent();
        settle();
        return activity;
    }

    /** Ends the activity the test started as the program ends: finished and destroyed, so its own release runs. */
    public static void finish() throws InterruptedException {
        ActivityController<MainActivity> controller = started;
        started = null;
        if (controller != null && !controller.get().isDestroyed()) {
            controller.get().finish();
            controller.pause().stop().destroy();
            settle();
        }
        // The playback proxy lives in a static for the process, with the application context it
        // was made with; under Robolectric each test has its own application and cache dir while
        // statics stay, so it is closed and the next test's player makes its own.
        DanmakuSource proxy = DanmakuSource.instance;
        if (proxy != null) {
            try {
                ((ServerSocket) proxy.secondary).close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Lets 50 ms pass on both clocks: the background loads' real time and the main looper's. */
    public static void settle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Settles until the condition holds or the time is up; returns whether it holds. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            if (condition.getAsBoolean()) {
                return true;
            }
            settle();
        }
        return condition.getAsBoolean();
    }

    /**
     * Presses and releases one key as a TV delivers it: through the window's view root, which also
     * moves focus when no view handles an arrow key and gives focus back when nothing holds it.
     */
    public static void press(MainActivity activity, int keyCode) throws InterruptedException {
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        long now = SystemClock.uptimeMillis();
        root.dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        root.dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        for (int i = 0; i < 10; i++) {
            settle();
        }
    }

    /** The focused view's text or description, else its class; "null" when nothing holds focus. */
    public static String focused(MainActivity activity) {
        View focus = activity.getWindow().getDecorView().findFocus();
        if (focus instanceof TextView) {
            return ((TextView) focus).getText().toString();
        }
        return focus == null ? "null" : focus.getContentDescription() != null ? focus.getContentDescription().toString()
                : focus.getClass().getSimpleName();
    }

    /** The texts of the visible TextViews, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    /** Waits until some visible text contains the given text. */
    public static boolean waitForText(MainActivity activity, String text, long millis) throws InterruptedException {
        return waitFor(() -> texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text)), millis);
    }

    static int countCards(View view) {
        int count = view instanceof app.image.PosterCardView ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countCards(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}

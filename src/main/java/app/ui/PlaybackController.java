package app.ui;

import android.net.Uri;
import android.os.SystemClock;

/** Loads one media playlist; after a failure it may be excluded until excludedUntilMs. */
public final class PlaybackController {
    public final Uri url;
    public long excludedUntilMs;

    public PlaybackController(Uri url) {
        this.url = url;
    }

    /** Excludes the controller's playlist for durationMs from now. */
    public static boolean exclude(PlaybackController controller, long durationMs) {
        controller.excludedUntilMs = SystemClock.elapsedRealtime() + durationMs;
        return true;
    }
}

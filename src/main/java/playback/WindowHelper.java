package playback;

import android.view.Window;
import android.view.WindowManager;

/** Fullscreen for API 30 and later, where the decor no longer fits the system windows. */
public final class WindowHelper {
    public static void applyFullscreen(Window window) {
        // Content is laid out under the bars; MainActivity then hides them through the insets
        // controller once the decor view exists.
        window.setDecorFitsSystemWindows(false);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

package app.layout;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.player.GradientStyle;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.function.Function;

/**
 * Small shared helpers: rows and boxes built as LinearLayouts, prefix-plus-number labels and keys,
 * player engine and render names, and a few checks the views and the cache make.
 */
public final class LayoutFactory {
    public static LinearLayout createLinearLayout(Context context, int orientation, int gravity) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        layout.setGravity(gravity);
        return layout;
    }

    public static LinearLayout create(Context context, int orientation, int gravity) {
        return createLinearLayout(context, orientation, gravity);
    }

    public static LinearLayout createBox(Context context, int orientation, int gravity) {
        return createLinearLayout(context, orientation, gravity);
    }

    public static LinearLayout createContainer(Context context, int orientation, int gravity) {
        return createLinearLayout(context, orientation, gravity);
    }

    public static LinearLayout createGroup(Context context, int orientation, int gravity) {
        return createLinearLayout(context, orientation, gravity);
    }

    public static LinearLayout createRow(Context context, int orientation, int gravity) {
        return createLinearLayout(context, orientation, gravity);
    }

    public static LinearLayout linear(Context context, int orientation, int gravity) {
        return createLinearLayout(context, orientation, gravity);
    }

    public static String concat(String prefix, int value) {
        return prefix + value;
    }

    public static String format(String prefix, int value) {
        return prefix + value;
    }

    public static String formatStatus(String prefix, int status) {
        return prefix + status;
    }

    public static String indexedLabel(String prefix, int index) {
        return prefix + index;
    }

    public static String join(String prefix, int value) {
        return prefix + value;
    }

    public static String cacheKey(String prefix, int id) {
        return prefix + id;
    }

    /**
     * Names the engine types that the players are created with: 0 is no player, 2 Ijk, 3 the
     * system player, and every other value ExoPlayer, as createPlayer falls back to it.
     */
    public static String engineName(int engineType) {
        switch (engineType) {
            case 0:
                return "NONE";
            case 2:
                return "IJK";
            case 3:
                return "SYSTEM";
            default:
                return "EXO";
        }
    }

    /** Only surface type 2 selects a TextureView; ExoMediaPlayer uses a SurfaceView for the rest. */
    public static String renderName(int surfaceType) {
        return surfaceType == 2 ? "TextureView" : "SurfaceView";
    }

    public static String renderModeLabel(int surfaceType) {
        return renderName(surfaceType);
    }

    /**
     * A style goes stale once a seek moves the shared timer past its cue's time; a timer of -1
     * means no seek is pending, so every style stays active.
     */
    public static boolean isActive(GradientStyle style) {
        // A notice's style has no timer, so it is never active.
        return style != null && style.timer != null && style.duration >= style.timer.value;
    }

    public static boolean isShowing(View view) {
        return view != null && view.isShown();
    }

    public static Object apply(Function function, Object input) {
        return function.apply(input);
    }

    /**
     * The cache keeps each key's metadata as named byte values; the content length is stored
     * under "exo_len" as an 8-byte big-endian long. -1 means the length is not known.
     */
    public static long getContentLength(Map<String, byte[]> metadata) {
        byte[] value = metadata.get("exo_len");
        return value == null || value.length != 8 ? -1L : ByteBuffer.wrap(value).getLong();
    }
}

package text;

import android.os.Bundle;
import android.text.Spanned;

/**
 * Stand-in for the media engine's span bundling of subtitle text: one span of a Spanned as a
 * Bundle of its range, flags, type code and the span's own parameters (app.ui.MediaHelper kind 24
 * writes these and kind 23 reads them back).
 */
public final class SpanBundler {
    public static final String KEY_START = "start";
    public static final String KEY_END = "end";
    public static final String KEY_FLAGS = "flags";
    public static final String KEY_TYPE = "type";
    public static final String KEY_PARAMS = "params";

    private SpanBundler() {
    }

    public static Bundle bundleSpan(Spanned spanned, Object span, int type, Bundle params) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_START, spanned.getSpanStart(span));
        bundle.putInt(KEY_END, spanned.getSpanEnd(span));
        bundle.putInt(KEY_FLAGS, spanned.getSpanFlags(span));
        bundle.putInt(KEY_TYPE, type);
        // Spans without parameters (type 3) carry no params bundle.
        if (params != null) {
            bundle.putBundle(KEY_PARAMS, params);
        }
        return bundle;
    }
}

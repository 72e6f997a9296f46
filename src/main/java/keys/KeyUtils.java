package keys;

import android.view.View;

/** Whether a view that asked for a key's release may still get it. */
public final class KeyUtils {
    public static boolean isActive(View view) {
        // A detached view's window is gone, so the key is no longer its to handle.
        return view.isAttachedToWindow();
    }
}

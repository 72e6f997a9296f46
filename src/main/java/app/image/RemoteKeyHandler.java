package app.image;

import android.view.KeyEvent;

/**
 * Gets the first chance at a chip's key-down events. Returning true skips the chip's own handling.
 */
public interface RemoteKeyHandler {
    boolean handleKey(TextChip source, int keyCode, KeyEvent event);
}

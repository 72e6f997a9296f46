package app.playercore;

import app.core.MediaItem;

/** Message 25 to the player core: the current media item changed to item. */
public final class StateChange {
    public final MediaItem item;

    public StateChange(MediaItem item) {
        this.item = item;
    }
}

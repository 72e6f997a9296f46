package app.ui;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A playlist tracker: the multivariant playlist, a controller per playlist URL, the listeners
 * told of changes and errors, and the snapshot of the primary playlist once one has loaded.
 */
public final class Page {
    public final Playlist playlist;
    public final HashMap controllers = new HashMap();
    public final ArrayList listeners = new ArrayList();
    public final RetryPolicy retryPolicy;
    public Object snapshot;

    public Page(Playlist playlist, RetryPolicy retryPolicy) {
        this.playlist = playlist;
        this.retryPolicy = retryPolicy;
        for (Object entry : playlist.entries) {
            android.net.Uri url = ((PlaylistEntry) entry).url;
            controllers.put(url, new PlaybackController(url));
        }
    }
}

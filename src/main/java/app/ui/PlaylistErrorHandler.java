/*
 * Watches a Page's playlist and removes itself from the page's listeners when the playlist
 * changes. On an error while no snapshot is loaded, it counts the entries still excluded and asks
 * RetryPolicy for a fallback. When the verdict type is 2, it excludes the failing URI's controller
 * for the verdict's duration.
 */
package app.ui;

import media.ProtoBuffer;

import android.net.Uri;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.List;

public final class PlaylistErrorHandler implements ActionRunnable {
    public final Page tracker;

    @Override
    public final void onPlaylistChanged() {
        // Removing itself from the listener list stops later error callbacks for this page.
        this.tracker.listeners.remove(this);
    }

    @Override
    public final boolean onPlaylistError(Uri uri, ProtoBuffer arrayOutputStream, boolean flag) {
        HashMap hashMap = this.tracker.controllers;
        // When a snapshot already exists, no exclusion is applied.
        if (this.tracker.snapshot == null) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            Playlist playlist = this.tracker.playlist;
            String device = util.Platform.DEVICE;
            List entries = playlist.entries;
            // Count entries that are still excluded
            int excludedCount = 0;
            for (int i = 0; i < entries.size(); i++) {
                PlaybackController entryController = (PlaybackController) hashMap.get(((PlaylistEntry) entries.get(i)).url);
                // An entry counts as excluded only while the current elapsed time is still below
                // its controller's excludedUntilMs.
                if (entryController != null && elapsedRealtime < entryController.excludedUntilMs) {
                    excludedCount++;
                }
            }
            app.layout.ItemStats itemStats = new app.layout.ItemStats(1, 0, this.tracker.playlist.entries.size(), excludedCount);
            this.tracker.retryPolicy.getClass();
            loading.Verdict verdict = RetryPolicy.selectFallback(itemStats, arrayOutputStream);
            // Other verdicts, a null verdict, or a URI with no controller leave everything
            // unchanged.
            if (verdict != null && verdict.type == 2) {
                PlaybackController controller = (PlaybackController) hashMap.get(uri);
                if (controller != null) {
                    PlaybackController.exclude(controller, verdict.durationMs);
                }
            }
        }
        // Always returns false, whatever the verdict.
        return false;
    }

    public PlaylistErrorHandler(Page trackingActionCallback) {
        this.tracker = trackingActionCallback;
    }
}

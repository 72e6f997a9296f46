/*
 * Runnable with two modes around preloading the next episode. Mode 0 parses the pending source and
 * episode through aspectConfig.parseSource and posts a BackgroundTask carrying the result; a
 * RuntimeException is logged and a mode-1 PreloadTask is posted instead. Mode 1 clears
 * lastErrorMessage only while it still equals the pending item's third value, leaving any newer
 * message in place.
 */
package app.player;

import android.util.Log;

import app.catalog.Record;
import app.danmaku.DataHolder;
import app.model.EpisodeInfo;
import app.playback.BackgroundTask;

public final class PreloadTask implements Runnable {
    // 0: resolve the next episode, otherwise clear the pending preload marker
    public final int mode;
    public final PlayerModuleView screen;
    public final DataHolder pending;

    public PreloadTask(PlayerModuleView screen, DataHolder pending, int mode) {
        this.mode = mode;
        this.screen = screen;
        this.pending = pending;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                PlayerModuleView screen = this.screen;
                DataHolder pending = this.pending;
                try {
                    // pending.first and pending.second must hold a String and an EpisodeInfo; a
                    // failed cast throws ClassCastException, which the RuntimeException catch also
                    // handles.
                    Record nextRecord = screen.aspectConfig.parseSource((String) pending.first, (EpisodeInfo) pending.second);
                    screen.postToHandler(new BackgroundTask(screen, pending, nextRecord, 6));
                } catch (RuntimeException e) {
                    Log.w("PlayerModuleView", "Failed to preload next episode parse: " + e.getMessage());
                    screen.postToHandler(new PreloadTask(screen, pending, 1));
                }
                return;
            }
            default: {
                PlayerModuleView screen = this.screen;
                if (((String) this.pending.third).equals(screen.lastErrorMessage)) {
                    screen.lastErrorMessage = "";
                }
                return;
            }
        }
    }
}

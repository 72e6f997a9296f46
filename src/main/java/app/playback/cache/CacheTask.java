/*
 * Runs one of several deferred jobs chosen by mode, each carrying a target, an int token and two
 * objects whose types depend on the mode. Mode 0 parses a playlist body and applies it to a
 * PlaybackCacheSession. Mode 1 re-posts itself on each animation frame until its frame count runs
 * out. Modes 2 and 3 hand a channel's candidates or error to a LiveModuleView. Any other mode
 * applies a danmaku load result to a PlayerModuleView and may add a one-off notice item. Each
 * branch that delivers a result first compares its token with the target's current one and drops
 * stale work.
 */
package app.playback.cache;

import A.w_2;
import app.ui.Manifest;
import app.api.ApiClient;
import util.CacheUtils;
import danmaku.DanmakuLoadResult;
import model.DanmakuItemData;
import model.LiveChannel;
import app.home.HomePage;
import app.player.ChunkInfo;
import app.player.DanmakuOverlayView;
import app.player.ExpiredPredicate;
import app.player.PlayerModuleView;
import app.catalog.Record;
import player.live.LiveModuleView;
import ui.ViewUtils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.widget.ScrollView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CacheTask implements Runnable {

    public final int mode;
    public final Object target;
    public final int index;
    public final Object payload;
    public final Object extra;

    /**
     * Live-channel form: the token goes to index, the channel to payload and the outcome to extra,
     * which mode 2 reads as a Record and mode 3 as a RuntimeException.
     */
    public CacheTask(LiveModuleView target, int requestToken, LiveChannel requestChannel,
                  Object outcome, int mode) {
        this.mode = mode;
        this.target = target;
        this.index = requestToken;
        this.payload = requestChannel;
        this.extra = outcome;
    }

    /**
     * Fixes mode at 4, so run takes the default branch; the episode key is stored in extra and the
     * result in payload.
     */
    public CacheTask(PlayerModuleView target, int loadGeneration, String episodeKey,
                  DanmakuLoadResult result) {
        this.mode = 4;
        this.target = target;
        this.index = loadGeneration;
        this.extra = episodeKey;
        this.payload = result;
    }

    /**
     * General form for modes 0 and 1; run casts payload and extra to that mode's types, so a
     * mismatch throws ClassCastException.
     */
    public CacheTask(Object target, Object payload, Serializable extra, int index, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
        this.index = index;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                PlaybackCacheSession self = (PlaybackCacheSession) this.target;
                Uri sourceUri = (Uri) this.payload;
                String playlistBody = (String) this.extra;
                int startToken = this.index;
                // The body must be non-null, since isEmpty is called on it; a closed session, a
                // null URI or an empty body ends the task quietly.
                if (self.closed || sourceUri == null || playlistBody.isEmpty()) {
                    return;
                }
                byte[] playlistBytes = playlistBody.getBytes(StandardCharsets.UTF_8);
                try {
                    try (ByteArrayInputStream input = new ByteArrayInputStream(playlistBytes)) {
                        // Parsing runs outside the session lock; only the generation check and the
                        // apply step below hold it.
                        Manifest parsed = new w_2().parse(sourceUri, input);
                        synchronized (self) {
                            // If the generation moved on after this task was built, the parse
                            // belongs to an older start and is discarded; checking under the lock
                            // keeps the test and onManifestParsed together.
                            if (startToken != self.generation) {
                                return;
                            }
                            self.onManifestParsed(sourceUri, parsed);
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    Log.w("PlaybackCacheSession", "Observed HLS playlist cache refresh skipped: " + e.getMessage());
                }
                return;
            }
            case 1: {
                HomePage activity = (HomePage) this.target;
                ScrollView scroller = (ScrollView) this.payload;
                ArrayList deferredLayouts = (ArrayList) this.extra;
                // index is the frame budget: built with 3, the task calls scheduleAllLayouts and
                // posts a copy with 2, which does the same and posts 1, which returns at once, so
                // layouts are scheduled index minus one times.
                int remainingFrames = this.index - 1;
                if (remainingFrames <= 0 || deferredLayouts.isEmpty()) {
                    return;
                }
                HomePage.scheduleAllLayouts(deferredLayouts);
                // Each further step waits for the next animation frame, spreading the repeated
                // layout passes across frames.
                scroller.postOnAnimation(
                        new CacheTask(activity, scroller, deferredLayouts, remainingFrames, 1));
                return;
            }
            case 2: {
                LiveModuleView model = (LiveModuleView) this.target;
                int retrieval = this.index;
                LiveChannel channel = (LiveChannel) this.payload;
                Record candidates = (Record) this.extra;
                // Stale if a newer load changed loadToken or the view moved to another channel;
                // the channel is compared by identity.
                if (retrieval != model.loadToken || channel != model.channel) {
                    return;
                }
                model.setCandidates(retrieval, channel, candidates.key, candidates.headers);
                return;
            }
            case 3: {
                LiveModuleView model = (LiveModuleView) this.target;
                int retrieval = this.index;
                LiveChannel channel = (LiveChannel) this.payload;
                RuntimeException error = (RuntimeException) this.extra;
                if (retrieval != model.loadToken || channel != model.channel) {
                    return;
                }
                String msg = error.getMessage();
                // A null or blank message falls back to a fixed text; any other message is shown
                // trimmed.
                if (msg == null || msg.trim().isEmpty()) {
                    msg = "播放错误，请切换频道或稍后重试";
                } else {
                    msg = msg.trim();
                }
                model.showError(msg);
                return;
            }
            default: {
                PlayerModuleView host = (PlayerModuleView) this.target;
                int loadGeneration = this.index;
                String episodeKey = (String) this.extra;
                DanmakuLoadResult result = (DanmakuLoadResult) this.payload;
                // Three guards must pass: the serial matches the latest danmaku load, the key
                // matches the episode now showing, and the key equals currentUrl.
                if (loadGeneration != host.danmakuSerial) {
                    return;
                }
                if (!episodeKey.equals(PlayerModuleView.buildEpisodeKey(
                        host.getVideoTitle(), host.getCurrentItem()))) {
                    return;
                }
                if (!episodeKey.equals(host.currentUrl)) {
                    return;
                }
                // Clearing currentUrl consumes the match, so a later task with the same key fails
                // the check above.
                if (episodeKey.equals(host.currentUrl)) {
                    host.currentUrl = "";
                }
                host.currentEpisodeKey = episodeKey;
                host.cacheEntry = result;
                // same value as String.hashCode()
                int keyHash = 0;
                for (int pos = 0; pos < episodeKey.length(); pos++) {
                    keyHash = keyHash * 31 + episodeKey.charAt(pos);
                }
                Log.i("PlayerModuleView", "Danmaku load apply keyHash=" + keyHash
                        + " items=" + ((List) result.items).size()
                        + " arrival=" + result.arrival
                        + " bootstrap=" + false
                        + " announce=" + true);
                DanmakuSource source = (DanmakuSource) result.source;
                ApiClient bridge = host.aspectConfig;
                String notice = "";
                // A notice needs a positive arrival count, a bridge, the setting enabled and a
                // non-blank template. {count} is replaced by the count. The boot config keeps the
                // switch as enabled and the template as title (its notice text).
                if (result.arrival > 0 && bridge != null && bridge.loadAppConfig().enabled) {
                    String template = bridge.loadAppConfig().title;
                    if (template != null
                            && !template.trim().isEmpty()) {
                        // Example: template "{count} new" with arrival 12 gives "12 new"; arrival
                        // is already above zero here, so Math.max leaves it unchanged.
                        notice = template.replace("{count}",
                                String.valueOf(Math.max(0, result.arrival)));
                    }
                }
                if (!notice.isEmpty()) {
                    // announce only once per episode key
                    if (!episodeKey.equals(host.pendingOverlay)) {
                        host.pendingOverlay = episodeKey;
                    } else {
                        notice = "";
                    }
                }
                DanmakuOverlayView live = host.getActivePlayer();
                long position = host.getPosition();
                // Without an active overlay the result is still stored on the host but nothing is
                // drawn, and since pendingOverlay is already set, the notice is not offered again
                // for this key.
                if (live != null) {
                    live.setData(source, Math.max(0L, position));
                    if (!notice.isEmpty()) {
                        ArrayList items = live.activeItems;
                        String text = notice.trim();
                        if (!text.isEmpty()) {
                            long now = live.getCurrentPosition();
                            if (!items.isEmpty()) {
                                // Before the notice is added, items matching ExpiredPredicate at
                                // the current position are removed, and shownItems is trimmed to
                                // the ones left.
                                CacheUtils.removeWhere(items, new ExpiredPredicate(now));
                                live.shownItems.retainAll(items);
                            }
                            int textSize = Math.max(1, live.textSizeSp);
                            int speed = Math.max(1, live.durationSeconds);
                            int laneCount = Math.max(1,
                                    DanmakuOverlayView.computeMaxLines(Math.max(1, live.getHeight()),
                                            ViewUtils.dpToPx(live.getContext(), live.textSizeSp), live.areaPercent,
                                            live.denseMode));
                            // The cursor advances once per notice; for example, a cursor of 5 with
                            // 4 lanes yields lane 1 and leaves the cursor at 6.
                            int lane = live.laneCursor++ % Math.max(1, laneCount);
                            Context appContext = live.getContext().getApplicationContext();
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            paint.setTypeface(Typeface.DEFAULT);
                            paint.setTextSize(ViewUtils.dpToPx(appContext, textSize));
                            paint.measureText(text);
                            // Whole seconds of the current position: 93,500 ms gives 93, and
                            // negative positions give 0.
                            int startSeconds = (int) Math.max(0L, now / 1000L);
                            List tags = Collections.EMPTY_LIST;
                            DanmakuItemData data = new DanmakuItemData(text, "#8DFF57", startSeconds, tags, 0, null);
                            DanmakuOverlayView.parseColor("#8DFF57");
                            // A notice has its one colour and no gradient colours.
                            int[] colors = DanmakuOverlayView.EMPTY_INTS;
                            // The item carries the current position in milliseconds and the
                            // duration setting, floored at 1, and is added to activeItems before
                            // dispatchItem is called on it.
                            ChunkInfo item = new ChunkInfo(data, now, colors, speed);
                            items.add(item);
                            live.dispatchItem(item);
                        }
                    }
                }
                return;
            }
        }
    }
}

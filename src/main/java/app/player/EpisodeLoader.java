/*
 * Resolves one selected episode into a catalog Record through the player's aspectConfig and hands
 * the outcome back through postToHandler. Success posts a DanmakuLoadTask2, and a RuntimeException
 * posts a PlayerErrorTask. The target index and request token are carried unchanged into whichever
 * task is posted.
 */
package app.player;

import android.util.Log;

import app.catalog.Record;
import app.model.EpisodeInfo;
import app.model.SourceEntry;

public final class EpisodeLoader implements Runnable {
    public final boolean useAlt;
    public final PlayerModuleView player;
    public final SourceEntry episode;
    public final EpisodeInfo source;
    public final int position;
    public final int token;

    public EpisodeLoader(PlayerModuleView player, boolean useAlt, SourceEntry episode,
                  EpisodeInfo source, int position, int token) {
        this.player = player;
        this.useAlt = useAlt;
        this.episode = episode;
        this.source = source;
        this.position = position;
        this.token = token;
    }

    @Override
    public final void run() {
        PlayerModuleView p = player;
        String id = episode.id;
        int targetIndex = position;
        int requestToken = token;
        try {
            // useAlt (a forced reload) chooses parseSource, which parses afresh; otherwise
            // parseSourceJson may reuse a cached result.
            Record record = useAlt
                    ? p.aspectConfig.parseSource(id, source)
                    : p.aspectConfig.parseSourceJson(id, source);
            p.postToHandler(new DanmakuLoadTask2(p, targetIndex, record, requestToken));
        } catch (RuntimeException e) {
            Log.e("PlayerModuleView", "Failed to parse selected episode: " + e.getMessage(), e);
            p.postToHandler(new PlayerErrorTask(p, targetIndex, e, 0));
        }
    }
}

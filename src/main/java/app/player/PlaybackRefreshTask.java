/*
 * Refreshes the current video's playback detail and resumes playback on the refreshed source list.
 * A mode 0 task, built by the constructor that takes a String id, fetches the detail wherever it
 * runs. It then posts a mode 1 task with the result, or a PlayerErrorTask on failure. The mode 1
 * task drops itself if playbackRequestSerial has moved on. Otherwise it picks a source by name,
 * alias, preferred index or first visible entry and updates the view's playlist, source index,
 * selected episode and page. It then rebuilds the list, loads the episode and seeks.
 */
package app.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.List;

import app.model.EpisodeInfo;
import app.model.PlaylistData;
import app.model.SourceEntry;

public final class PlaybackRefreshTask implements Runnable {
    /**
     * In mode 0, detail holds the String id to fetch; in mode 1 it holds the fetched PlaylistData,
     * possibly null.
     */
    public final int mode;
    public final PlayerModuleView owner;
    /**
     * index is the playback request serial this task belongs to; it is compared with
     * playbackRequestSerial before any state changes.
     */
    public final int index;
    public final Object detail;
    public final SourceEntry item;
    public final int preferredIndex;
    public final EpisodeInfo quality;
    public final int position;
    public final long startTime;
    public final boolean autoPlay;

    /**
     * Mode 1 constructor, used to carry the fetch result back together with all the original
     * request values.
     */
    public PlaybackRefreshTask(PlayerModuleView owner, int index, PlaylistData detail, SourceEntry item, int preferredIndex, EpisodeInfo quality, int position, long startTime, boolean autoPlay) {
        this.mode = 1;
        this.owner = owner;
        this.index = index;
        this.detail = detail;
        this.item = item;
        this.preferredIndex = preferredIndex;
        this.quality = quality;
        this.position = position;
        this.startTime = startTime;
        this.autoPlay = autoPlay;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PlayerModuleView owner = this.owner;
                String id = (String) this.detail;
                int requestIndex = this.index;
                SourceEntry item = this.item;
                int preferredIndex = this.preferredIndex;
                EpisodeInfo quality = this.quality;
                int position = this.position;
                long startTime = this.startTime;
                boolean autoPlay = this.autoPlay;
                try {
                    // fetchVideoDetail is called with the flags false and true (a refresh).
                    PlaylistData refreshed = owner.aspectConfig.fetchVideoDetail(id, false, true);
                    // All view state changes happen in the posted mode 1 task, not in this one.
                    owner.postToHandler(new PlaybackRefreshTask(owner, requestIndex, refreshed, item, preferredIndex, quality, position, startTime, autoPlay));
                    return;
                } catch (RuntimeException error) {
                    Log.e("PlayerModuleView", "Failed to refresh current playback detail: " + error.getMessage(), error);
                    owner.postToHandler(new PlayerErrorTask(owner, requestIndex, error, 1));
                    return;
                }
            default:
                PlayerModuleView owner2 = this.owner;
                int requestIndex2 = this.index;
                PlaylistData refreshedPlaylist = (PlaylistData) this.detail;
                SourceEntry item2 = this.item;
                int preferredIndex2 = this.preferredIndex;
                EpisodeInfo quality2 = this.quality;
                int position2 = this.position;
                long startTime2 = this.startTime;
                boolean autoPlay2 = this.autoPlay;
                // Stale results are dropped silently: if playbackRequestSerial changed after this
                // request started, nothing is updated and no error is shown.
                if (requestIndex2 != owner2.playbackRequestSerial) {
                    return;
                }
                // A null playlist or an empty source list leaves index at -1, which leads to the
                // error at the end.
                List refreshedItems = refreshedPlaylist == null ? null : refreshedPlaylist.sources;
                Context ctx = null;
                int index = -1;
                if (refreshedItems != null && !refreshedItems.isEmpty()) {
                    // Match by name first, then by alias, then fall back to the preferred or first playable source
                    String currentEpisodeName = VodParser.normalizeKey(item2.name);
                    // An empty normalized name skips name matching, so sources with blank names
                    // are never matched to each other.
                    if (!currentEpisodeName.isEmpty()) {
                        for (int i = 0; i < refreshedItems.size(); i++) {
                            SourceEntry source = (SourceEntry) refreshedItems.get(i);
                            if (source != null && !source.episodes.isEmpty() && currentEpisodeName.equals(VodParser.normalizeKey(source.name))) {
                                index = i;
                                break;
                            }
                        }
                    }
                    if (index < 0) {
                        String matchKeyword = VodParser.normalizeKey(item2.alias);
                        if (!matchKeyword.isEmpty()) {
                            for (int i = 0; i < refreshedItems.size(); i++) {
                                SourceEntry source2 = (SourceEntry) refreshedItems.get(i);
                                if (source2 != null && !source2.episodes.isEmpty() && matchKeyword.equals(VodParser.normalizeKey(source2.alias))) {
                                    index = i;
                                    break;
                                }
                            }
                        }
                    }
                    if (index < 0) {
                        // Clamps the preferred index into range: with 3 sources, preferred 5
                        // becomes 2 and -1 becomes 0.
                        index = Math.max(0, Math.min(preferredIndex2, refreshedItems.size() - 1));
                        SourceEntry listItem = (SourceEntry) refreshedItems.get(index);
                        // A null or episode-less source at that index falls back to
                        // firstVisibleIndex. A negative result there ends in the error below.
                        if (listItem == null || listItem.episodes.isEmpty()) {
                            index = VodParser.firstVisibleIndex(refreshedItems);
                        }
                    }
                }
                if (refreshedPlaylist != null && index >= 0) {
                    SourceEntry targetItem = (SourceEntry) refreshedPlaylist.sources.get(index);
                    // The value from indexOfEpisode is later passed directly to episodes.get, so
                    // it must be a valid index into the chosen source's episodes.
                    int targetEpisodeIndex = owner2.indexOfEpisode(targetItem, quality2);
                    owner2.playlist = refreshedPlaylist;
                    owner2.currentIndex = index;
                    owner2.selectedIndex = targetEpisodeIndex;
                    owner2.episodePage = owner2.computePage(targetEpisodeIndex);
                    // The context for refreshList comes from actionLayout, otherwise from
                    // episodeGrid; when neither exists ctx stays null.
                    View view = owner2.actionLayout;
                    if (view != null) {
                        ctx = view.getContext();
                    } else {
                        View grid = owner2.episodeGrid;
                        if (grid != null) {
                            ctx = grid.getContext();
                        }
                    }
                    owner2.refreshList(ctx);
                    // The episode is loaded with the original position, and playback is then
                    // sought to startTime with the saved autoPlay flag.
                    owner2.loadEpisode(targetItem, (EpisodeInfo) targetItem.episodes.get(targetEpisodeIndex), position2, true);
                    owner2.seekTo(startTime2, autoPlay2);
                    return;
                }
                owner2.onPlaybackError(new IllegalStateException("刷新后没有可播放线路"));
                return;
        }
    }

    public PlaybackRefreshTask(PlayerModuleView owner, String id, int index, SourceEntry item, int preferredIndex, EpisodeInfo quality, int position, long startTime, boolean autoPlay) {
        this.mode = 0;
        this.owner = owner;
        this.detail = id;
        this.index = index;
        this.item = item;
        this.preferredIndex = preferredIndex;
        this.quality = quality;
        this.position = position;
        this.startTime = startTime;
        this.autoPlay = autoPlay;
    }
}

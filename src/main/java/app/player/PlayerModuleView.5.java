package app.player;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.api.ApiClient;
import app.catalog.Record;
import app.home2.Activatable;
import app.home2.ItemPresenter;
import app.home2.ScreenTask;
import app.image.TextChip;
import app.image.TvUtils;
import app.layout.ItemStats;
import app.menu.ActionMapper;
import app.model.EpisodeInfo;
import app.model.HistoryItem;
import app.model.PlaylistData;
import app.model.SourceEntry;
import app.model.VideoInfo;
import app.playback.ProgressTimeline;
import app.render.LayoutFactory;
import app.text.TextFactory;
import app.ui.CachedBitmap;
import app.ui.MediaHelper;
import app.ui.UiActionTask;
import app.ui2.DeferredAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Future;
import player.TextTrack;
import player.VideoPlayer;
import ui.ViewUtils;

/** Player screen: playback, source and episode selection, and the on-screen settings menu. */
public final class PlayerModuleView implements ItemPresenter, Activatable {
    public float dragOffsetX;
    public boolean episodeDescending;
    public volatile int playbackRequestSerial;
    public LinearLayout bottomBar;
    public boolean isBuffering;
    public FrameLayout controlsLayer;
    public Future pendingLoad;
    public DeferredFocusTask hideControlsTask;
    public ProgressTimeline autoHideTask;
    public long loadedAtMs;
    public View anchorView;
    public int retryCount;
    public ViewGroup rootContainer;
    public TimeFormatter timeLabels;
    public boolean overlayBuilt;
    public boolean hasMedia;
    public boolean autoPlay;
    public DeferredRunner panelState;
    public boolean skipEndingEnabled;
    public int contentPaddingTop;
    public TextChip backButton;
    public int contentPaddingBottom;
    public boolean focusSet;
    public TextChip primaryButton;
    public BackdropBlurView scrimOverlay;
    public long bufferStartMs;
    public TextView titleText;
    public long lastTapTime;
    public TextView durationText;
    public int aspectPreset;
    public long lastPosition;
    public TextView currentTimeText;
    public long lastDuration;
    public int cropMode;
    public FrameLayout errorPanel;
    public int alignment;
    public long bufferedEnd;
    public TextView durationText2;
    public TextView errorView;
    public LinearLayout contentLayout;
    public boolean dirty;
    public long lastSyncMs;
    public TextView errorMessage;
    public boolean hasOptions;
    public TextChip fallbackButton;
    public long lastErrorTimeMs;
    public TextChip nextButton;
    public LinearLayout actionLayout;
    public TextChip lockButton;
    public TextView statusText;
    public PlaylistData playlist;
    public DanmakuOverlayView danmakuView;
    public TextView hintText;
    public VideoPlayer mediaPlayer;
    public DanmakuOverlayView fullscreenDanmakuView;
    public String selectedTextTrackId;
    public long introSkipMs;
    public long outroSkipMs;
    public View videoView;
    public FrameLayout containerLayout;
    public boolean introHandled;
    public FrameLayout clipContainer;
    public boolean outroHandled;
    public boolean layoutApplied;
    public LinearLayout lineRow;
    public boolean resumeHandled;
    public Record pendingRecord;
    public LinearLayout pageTabRow;
    public boolean bufferedFlag;
    public GridLayout episodeGrid;
    public boolean restorePlayerType;
    public ApiClient apiClient;
    public boolean softwareDecoding;
    public FocusLayout fullscreenPanel;
    public int currentIndex;
    public Record lastRecord;
    public int selectedIndex;
    public int episodePage;
    public List textTracks;
    public List audioTracks;
    public int requestCount;
    public final ArrayList episodeItems;
    public String currentEpisodeKey;
    public String sourceName;
    public int contentPaddingLeft;
    public int contentPaddingRight;
    public String errorText;
    public List danmakuList;
    public float playbackSpeed;
    public int renderType;
    public boolean danmakuEnabled;
    public int danmakuTextSize;
    public int danmakuOpacity;
    public int cachedDuration;
    public int cachedPosition;
    public int areaIndex;
    public int playerType;
    public int preferredPlayerType;
    public String displayName;
    public final LinkedHashMap cacheMap;
    public String lastErrorMessage;
    public long endingPositionMs;
    public long durationMsCache;
    public final SourceState config;
    public final Handler mainHandler;
    public final ScreenTask listener;

    public final void refreshVideoLayout() {
        this.initGestureHelper();
        this.refreshOverlayOrder();
        View video = this.videoView;
        if(video != null) {
            video.post(new ActionRunnable(this, 9));
        }

        if(this.containerLayout != null) {
            View overlay = this.danmakuView;
            // The danmaku view is raised only while attached. bringOverlaysToFront runs
            // afterwards, so anything it raises ends up above the danmaku view.
            if(overlay != null && overlay.getParent() != null) {
                this.danmakuView.bringToFront();
            }

            this.bringOverlaysToFront();
            this.containerLayout.post(new ActionRunnable(this, 9));
        }
    }

    @Override
    public final boolean isActive() {
        if(!this.removeOverlay(true) && !this.removeSideOverlay()) {
            int panelType = this.getVisiblePanelType();
            DeferredRunner runner = this.panelState;
            // Back is handled in order: overlay, side overlay, panel dispatch, then the visible
            // controls layer, then the bottom bar. Visibility 0 is View.VISIBLE. false means
            // nothing consumed it.
            if(runner == null || !runner.dispatch(panelType, new ActionRunnable(this, 10), new ActionRunnable(this, 11))) {
                View controls = this.controlsLayer;
                if(controls != null && controls.getVisibility() == 0) {
                    this.hideCustomPanel();
                    return true;
                }

                View bar = this.bottomBar;
                if(bar != null && bar.getVisibility() == 0) {
                    this.hideAllPanels();
                    return true;
                }

                return false;
            }
        }

        return true;
    }

    /** Menu entries, with the audio-track and subtitle entries inserted after the ninth one when they apply. */
    public final String[] buildMenuItems() {
        String[] values = VodParser.playerMenuItems;
        int subtitleExtra = this.mediaPlayer == null || !this.mediaPlayer.getSubtitleSupport().supported ? 0 : 1;
        // audioTracks is read only when a player exists, and at least two tracks are needed for
        // the extra entry.
        int audioExtra = this.mediaPlayer == null || this.audioTracks.size() < 2 ? 0 : 1;
        int newExtras = audioExtra + subtitleExtra;
        if(newExtras == 0) {
            // A clone is returned so callers cannot modify the shared static array.
            return (String[])values.clone();
        }

        // Assumes playerMenuItems holds exactly 13 entries: 9 copied before the inserted ones and
        // 4 after. With both extras the result has 15 entries, and the old entries 9–12 move to
        // 11–14.
        String[] arr = new String[13 + newExtras];
        System.arraycopy(values, 0, arr, 0, 9);
        int position = 9;
        if(audioExtra != 0) {
            arr[9] = "\u97f3\u8f68";
            position = 10;
        }

        if(subtitleExtra != 0) {
            arr[position] = "\u5b57\u5e55";
            ++position;
        }

        System.arraycopy(values, 9, arr, position, 4);
        return arr;
    }

    /** Marks the layout as applied once the video view sits where the current aspect settings put it. */
    public final void fitVideoLayout() {
        // Nothing is done while a fullscreen panel is shown or once the layout has already been
        // marked applied.
        if(!this.layoutApplied && this.fullscreenPanel == null) {
            View video = this.videoView;
            if(video != null && this.clipContainer != null) {
                View parent = (ViewGroup)video.getParent();
                if(parent != this.clipContainer) {
                    return;
                }

                int width = parent.getWidth();
                int height = parent.getHeight();
                // A zero size means the parent has not been measured yet. The check waits for a
                // later call.
                if(width > 0 && height > 0) {
                    ItemStats item = VodParser.computeLayout(this.aspectPreset, width, height, this.contentPaddingTop, this.contentPaddingBottom, this.contentPaddingLeft, this.contentPaddingRight, this.cropMode, this.alignment);
                    ViewGroup.LayoutParams layoutParams = this.videoView.getLayoutParams();
                    // Only checks whether the video view already matches the computed size and
                    // rounded translation. Once it matches, the flag is set and any queued record
                    // starts.
                    if(item.width == layoutParams.width && item.height == layoutParams.height && Math.round(this.videoView.getTranslationX()) == item.x && Math.round(this.videoView.getTranslationY()) == item.y) {
                        this.layoutApplied = true;
                        Record pending = this.pendingRecord;
                        if(pending != null) {
                            // Cleared before startPlayback so a re-entrant call cannot start the
                            // same record twice.
                            this.pendingRecord = null;
                            this.startPlayback(pending);
                        }
                    }
                }
            }
        }
    }

    public final void scheduleAutoHide() {
        Handler handler = this.mainHandler;
        if(handler != null) {
            FocusLayout panel = this.fullscreenPanel;
            if(panel != null) {
                // Only one auto-hide task is pending at a time. It captures bufferStartMs as it is
                // when scheduled.
                ProgressTimeline previous = this.autoHideTask;
                if(previous != null) {
                    handler.removeCallbacks(previous);
                }

                this.autoHideTask = new ProgressTimeline(this, panel, this.bufferStartMs, 1);
                handler.postDelayed(this.autoHideTask, 3000L);
            }
        }
    }

    @Override
    public final String getSubtitle() {
        return "player";
    }

    public final View findFocusedView() {
        // Focus is searched from the fullscreen panel's root when present, otherwise from the
        // container's root.
        View target = this.fullscreenPanel;
        if(target == null) {
            target = this.containerLayout;
        }

        View root = target == null ? null : target.getRootView();
        return root == null ? null : root.findFocus();
    }

    /** Finds the episode in the source matching the given one by serial, number or title; otherwise keeps the current index. */
    public final int indexOfEpisode(SourceEntry source, EpisodeInfo episode) {
        if(source != null) {
            List list = source.episodes;
            if(!list.isEmpty() && episode != null) {
                String episodeTitle = episode.title;
                for(int i = 0; i < list.size(); i++) {
                    EpisodeInfo candidate = (EpisodeInfo)list.get(i);
                    // Serial and number count only when positive, so zero means unknown. A serial
                    // or number match on an earlier candidate beats a title match on any
                    // candidate.
                    if(episode.serial > 0 && episode.serial == candidate.serial) {
                        return i;
                    }

                    if(episode.number > 0 && episode.number == candidate.number) {
                        return i;
                    }
                }

                for(int i = 0; i < list.size(); i++) {
                    EpisodeInfo candidate = (EpisodeInfo)list.get(i);
                    if(!PlayerModuleView.trimOrEmpty(episodeTitle).isEmpty() && PlayerModuleView.trimOrEmpty(episodeTitle).equals(PlayerModuleView.trimOrEmpty(candidate.title))) {
                        return i;
                    }
                }

                // Fallback clamps the current selection into the list. A selectedIndex of 12 with
                // 8 episodes gives 7, and -1 gives 0.
                return Math.min(Math.max(0, this.selectedIndex), list.size() - 1);
            }
        }

        // A null source, an empty episode list or a null episode all give 0.
        return 0;
    }

    public final void scheduleHideControls() {
        FrameLayout errorFrame = this.errorPanel;
        if(errorFrame != null) {
            Handler handler = this.mainHandler;
            if(handler != null) {
                // Replaces any pending task so repeated calls restart the 1200 ms delay.
                DeferredFocusTask previous = this.hideControlsTask;
                if(previous != null) {
                    handler.removeCallbacks(previous);
                }

                this.hideControlsTask = new DeferredFocusTask(this, errorFrame, 1);
                handler.postDelayed(this.hideControlsTask, 1200L);
            }
        }
    }

    public final long getCurrentPosition() {
        if(this.mediaPlayer != null) {
            long playerPosition = this.mediaPlayer.getCurrentPosition();
            long savedPosition = this.lastPosition;
            playerPosition = Math.max(0L, playerPosition);
            savedPosition = Math.max(0L, savedPosition);
            // The player reporting 0 while a saved position exists (for example before playback
            // has started) keeps the saved value.
            if(playerPosition <= 0L && savedPosition > 0L) {
                return savedPosition;
            }

            // The player lagging the saved position by more than 1500 ms means a real backward
            // move, so the player wins. For example, player 8000 and saved 10000 gives 8000, while
            // player 10000 and saved 10800 falls through to the max and gives 10800.
            if(playerPosition > 0L && savedPosition > 0L && playerPosition - savedPosition < 0L && Math.abs(playerPosition - savedPosition) > 1500L) {
                return playerPosition;
            }

            return Math.max(playerPosition, savedPosition);
        }

        TimeFormatter labels = this.timeLabels;
        if(labels == null) {
            return 0L;
        }

        // Without a player, the position is parsed from the first label. With no labels it is 0.
        return TimeFormatter.parseTime((String)labels.first);
    }

    public final void maybeSkipEnding(long position) {
        if(this.skipEndingEnabled && this.endingPositionMs >= 0L && this.autoPlay && this.hasMedia && this.focusSet) {
            long distance = Math.abs(Math.max(0L, position) - this.endingPositionMs);
            // Fires at or after the ending mark, or up to 1500 ms before it. With the ending at
            // 60000, 58600 triggers and 58400 does not. A negative endingPositionMs disables this.
            if(Math.max(0L, position) >= this.endingPositionMs || distance <= 1500L) {
                this.onEndingReached();
            }
        }
    }

    /**
     * Same window as maybeSkipEnding, but without the autoPlay, hasMedia and focusSet conditions.
     */
    public final boolean isInEndingRange(long position) {
        if(this.skipEndingEnabled && this.endingPositionMs >= 0L) {
            long distance = Math.abs(Math.max(0L, position) - this.endingPositionMs);
            if(Math.max(0L, position) < this.endingPositionMs && distance > 1500L) {
                return false;
            }

            return true;
        }

        return false;
    }

    /** Label shown for a settings menu entry. */
    public final String describeSetting(String type) {
        // The subtitle entry is resolved from the selected text track before the general switch. A
        // track id that matches no track reads as off, and an empty label falls back to the
        // language.
        if(VodParser.getMenuType(type) == 12) {
            String trackId = this.selectedTextTrackId;
            TextTrack selected = null;
            if(trackId != null) {
                Iterator iterator = this.textTracks.iterator();
                while(iterator.hasNext()) {
                    TextTrack track = (TextTrack)iterator.next();
                    if(trackId.equals(track.id)) {
                        selected = track;
                        break;
                    }
                }
            }

            if(selected == null) {
                return "\u5b57\u5e55\u5173";
            }

            String label = selected.label;
            if(label.isEmpty()) {
                label = selected.language;
            }

            if(label.isEmpty()) {
                return "\u5b57\u5e55\u5f00";
            }

            return "\u5b57\u5e55".concat(label);
        }

        // All values are read before the menu type is known.
        float speed = this.playbackSpeed;
        int aspect = this.aspectPreset;
        String engine = PlayerModuleView.engineName(this.playerType);
        boolean software = this.softwareDecoding;
        boolean danmaku = this.danmakuEnabled;
        String render = LayoutFactory.renderName(this.renderType);
        long intro = this.introSkipMs;
        long outro = VodParser.positiveDiff(this.getDuration(), this.outroSkipMs);
        switch(ActionMapper.menuOrdinal(VodParser.getMenuType(type))) {
            case 1: {
                return "\u4e0a\u96c6";
            }
            case 2: {
                return "\u4e0b\u96c6";
            }
            case 3: {
                return "\u7ebf\u8def";
            }
            case 4: {
                return "\u5237\u65b0";
            }
            case 5: {
                // Whole-number speeds get an explicit ".0", so 2.0 shows as "2.0X", while 1.25
                // goes through Float.toString as "1.25X".
                return new StringBuilder("\u500d\u901f")
                        .append(Math.abs(speed - Math.round(speed)) < 0.001F ? Math.round(speed) + ".0X"
                        : Float.toString(speed) + "X").toString();
            }
            case 6: {
                String aspectName;
                switch(aspect) {
                    case 1: {
                        aspectName = "\u5c45\u4e2d\u88c1\u526a";
                        break;
                    }
                    case 2: {
                        aspectName = "\u539f\u59cb\u6bd4\u4f8b";
                        break;
                    }
                    case 3: {
                        aspectName = "\u81ea\u5b9a\u4e49";
                        break;
                    }
                    case 4: {
                        aspectName = "\u9002\u5e94\u5bbd\u5ea6";
                        break;
                    }
                    case 5: {
                        aspectName = "16:9";
                        break;
                    }
                    case 6: {
                        aspectName = "9:16";
                        break;
                    }
                    case 7: {
                        aspectName = "4:3";
                        break;
                    }
                    case 8: {
                        aspectName = "\u94fa\u6ee1";
                        break;
                    }
                    default: {
                        aspectName = "\u9ed8\u8ba4";
                    }
                }

                return "\u6bd4\u4f8b".concat(aspectName);
            }
            case 7: {
                String backendName = engine.trim();
                // A blank engine name shows as "EXO".
                return backendName.isEmpty() ? "EXO" : backendName;
            }
            case 8: {
                StringBuilder builder = new StringBuilder("\u6e32\u67d3");
                // A blank name counts as SurfaceView. The two known view names are shortened and
                // others are shown as given.
                String renderName = render.trim();
                if(renderName.isEmpty()) {
                    renderName = "SurfaceView";
                }

                if("SurfaceView".equals(renderName)) {
                    renderName = "Surface";
                }
                else if("TextureView".equals(renderName)) {
                    renderName = "Texture";
                }

                return builder.append(renderName).toString();
            }
            case 9: {
                if(software) {
                    return "\u8f6f\u89e3";
                }

                return "\u786c\u89e3";
            }
            case 10: {
                return "\u97f3\u8f68";
            }
            case 11: {
                return "\u5b57\u5e55";
            }
            case 12: {
                return VodParser.formatTime("\u7247\u5934", intro);
            }
            case 13: {
                return VodParser.formatTime("\u7247\u5c3e", outro);
            }
            case 14: {
                return "\u5f39\u5e55".concat(danmaku ? "\u5f00" : "\u5173");
            }
            case 15: {
                return "\u5f39\u5e55\u8bbe\u7f6e";
            }
            default: {
                // Unknown entries echo their own text, and null becomes empty.
                return type == null ? "" : type;
            }
        }
    }

    public final SourceEntry getCurrentSource() {
        // null when there is no playlist or currentIndex lies outside its sources.
        return this.playlist == null || this.currentIndex < 0 || this.currentIndex >= this.playlist.sources.size()?null:(SourceEntry)this.playlist.sources.get(this.currentIndex);
    }

    public final void playEpisode(int index, int mode) {
        SourceEntry source = this.getCurrentSource();
        if(source == null) {
            return;
        }

        List list = source.episodes;
        // Out-of-range indexes are ignored with no state change.
        if(index >= 0 && index < list.size()) {
            // Progress is saved before loadEpisode runs, because loadEpisode resets lastPosition
            // and lastDuration to zero.
            this.saveProgress(this.lastPosition, this.lastDuration, true);
            this.prepareSwitch();
            this.selectedIndex = index;
            this.episodePage = this.computePage(index);
            this.introHandled = false;
            this.outroHandled = false;
            this.resumeHandled = false;
            View grid = this.episodeGrid;
            this.refreshList(grid == null?null:grid.getContext());
            // Mode 3 runs the focus check instead of scrolling the grid to the episode's cell.
            if(mode == 3) {
                this.isCurrentEpisodeFocused();
            }
            else if(this.episodeGrid != null) {
                int position = VodParser.indexInPage(this.selectedIndex, this.episodePage, this.getEpisodeList().size(), this.episodeDescending);
                this.episodeGrid.post(new EpisodePageTask(this, position, 2));
            }

            this.loadEpisode(source, (EpisodeInfo)list.get(index), mode, false);
        }
    }

    public final String getVideoTitle() {
        PlaylistData data = this.playlist;
        SourceState state = this.config;
        if(data != null) {
            VideoInfo info = data.info;
            if(info != null) {
                String title = PlayerModuleView.trimOrEmpty(info.title);
                // The playlist title wins when non-blank after trimming. Otherwise the configured
                // title is used.
                return title.isEmpty() ? PlayerModuleView.trimOrEmpty(state.title) : title;
            }
        }

        return PlayerModuleView.trimOrEmpty(state.title);
    }

    /** Page of 30 episodes that holds the given episode index, counted in display order. */
    public final int computePage(int index) {
        int total = this.getEpisodeList().size();
        if(index >= 0 && index < total) {
            if(this.episodeDescending) {
                index = total - 1 - index;
            }
        }
        else {
            index = -1;
        }

        // Pages hold 30 episodes in display order. With 75 episodes in descending order, index 0
        // is shown at position 74, which is page 2. Out-of-range indexes give page 0.
        return Math.max(0, index >= 0 ? index / 30 : -1);
    }

    public final void selectSource(int index, int mode) {
        if(this.playlist == null || index < 0 || index >= this.playlist.sources.size()) {
            return;
        }

        // This save runs before the empty-source check below, so progress is stored even when the
        // switch is then abandoned.
        this.saveProgress(this.lastPosition, this.lastDuration, true);
        this.prepareSwitch();
        SourceEntry source = (SourceEntry)this.playlist.sources.get(index);
        if(source.episodes.isEmpty()) {
            return;
        }

        // Looked up before currentIndex changes, so the episode matched in the new source is the
        // one playing on the old source. indexOfEpisode always returns an index inside the new
        // list, so the get() further down stays in range.
        int episodeIndex = this.indexOfEpisode(source, this.getCurrentEpisode());
        this.currentIndex = index;
        this.selectedIndex = episodeIndex;
        this.episodePage = this.computePage(episodeIndex);
        this.introHandled = false;
        this.outroHandled = false;
        this.resumeHandled = false;
        View row = this.lineRow;
        this.refreshList(row == null?null:row.getContext());
        if(mode == 3) {
            this.isCurrentEpisodeFocused();
        }
        else if(this.lineRow != null) {
            PlaylistData current = this.playlist;
            if(current != null) {
                List sources = current.sources;
                int position = VodParser.visibleIndexOf(this.currentIndex, sources);
                this.lineRow.post(new EpisodePageTask(this, position, 0));
            }
        }

        this.loadEpisode(source, (EpisodeInfo)source.episodes.get(this.selectedIndex), mode, false);
    }

    public final DanmakuOverlayView getActivePlayer() {
        // The fullscreen danmaku view is used while the fullscreen panel is open. Otherwise the
        // inline view is used, then the fullscreen one, and null if neither exists.
        return this.fullscreenPanel != null && this.fullscreenDanmakuView != null?this.fullscreenDanmakuView:(this.danmakuView != null?this.danmakuView:this.fullscreenDanmakuView);
    }

    public final void loadEpisode(SourceEntry source, EpisodeInfo episode, int mode, boolean forceReload) {
        // Without an API client or an episode, only a status message is shown. The request serial
        // is not advanced.
        if(this.apiClient == null || episode == null) {
            this.setStatusText("\u672a\u63a5\u5165\u771f\u5b9e\u540e\u7aef\u89e3\u6790");
            return;
        }

        // Each request gets a new serial. A loader or cached result whose serial no longer equals
        // playbackRequestSerial belongs to an older request. Any earlier load still running is
        // cancelled.
        int serial = this.playbackRequestSerial + 1;
        this.playbackRequestSerial = serial;
        Future previous = this.pendingLoad;
        this.pendingLoad = null;
        if(previous != null && !previous.isDone()) {
            previous.cancel(true);
        }

        String videoTitle = this.getVideoTitle();
        DanmakuOverlayView playerSurface = this.getActivePlayer();
        if(!videoTitle.isEmpty() && playerSurface != null) {
            playerSurface.setSourceText(PlayerModuleView.buildEpisodeKey(videoTitle, episode));
        }

        this.showLoading();
        // One-shot. The preferred engine is switched in when the type field differs, or when the
        // field matches but the live player (or its absence) does not.
        if(this.restorePlayerType) {
            this.restorePlayerType = false;
            if(this.playerType == this.preferredPlayerType) {
                VideoPlayer player = this.mediaPlayer;
                if(player == null || player.getPlayerType() != this.preferredPlayerType) {
                    this.switchPlayerType(this.preferredPlayerType, PlayerModuleView.engineName(this.preferredPlayerType), true, false);
                }
            }
            else {
                this.switchPlayerType(this.preferredPlayerType, PlayerModuleView.engineName(this.preferredPlayerType), true, false);
            }
        }

        this.loadDanmaku(episode);
        // The display name and timing state are reset for the new episode after the outgoing
        // episode's progress was saved by the caller.
        this.displayName = "";
        this.lastPosition = 0L;
        this.lastDuration = 0L;
        this.lastTapTime = 0L;
        // A fresh cached source is played at once; anything else is resolved in the background.
        String cacheKey = TextFactory.buildCacheKey(this.selectedIndex, source.name, episode.title, episode.url);
        // The cached record is removed even when forceReload is set, so a cache entry is used at
        // most once.
        Record cached = (Record)this.cacheMap.remove(cacheKey);
        // A fresh cached record plays at once. Mode 1 also refreshes the layout.
        if(!forceReload && ApiClient.isFresh(cached)) {
            if(serial == this.playbackRequestSerial) {
                this.loadSource(cached);
                if(mode == 1) {
                    this.postLayoutRefresh();
                }

                this.lastErrorMessage = "";
            }

            return;
        }

        // Otherwise the episode is resolved on the parse executor, and the future is kept so the
        // next request can cancel it.
        this.pendingLoad = this.getParseExecutor().submit(new EpisodeLoader(this, forceReload, source, episode, serial, mode));
    }

    public final void setPaused(boolean paused) {
        DanmakuOverlayView player = this.getActivePlayer();
        if(player != null) {
            player.setPaused(paused);
        }
    }

    public final void saveProgress(long position, long duration, boolean force) {
        ApiClient api = this.apiClient;
        if(api == null || this.playlist == null) {
            return;
        }

        SourceEntry source = this.getCurrentSource();
        EpisodeInfo episodeInfo = this.getCurrentEpisode();
        if(source == null || episodeInfo == null) {
            return;
        }

        String videoTitle = this.getVideoTitle();
        if(videoTitle.isEmpty()) {
            return;
        }

        // Rounded half up to whole seconds: 1499 ms becomes 1 s and 1500 ms becomes 2 s. Negative
        // positions become 0.
        long seconds = Math.max(0L, Math.round(Math.max(0L, position) / 1000.0));
        // Zero-second positions are saved only when forced. Each save runs on its own new thread.
        if(force || seconds > 0L) {
            HistoryItem entry = new HistoryItem(videoTitle, this.playlist.info.videoId, episodeInfo.tag, seconds,
                    Math.max(0L, Math.round(Math.max(0L, duration) / 1000.0)), source.name, episodeInfo.title);
            new Thread(new UiActionTask(api, entry, 19), "sunshine-history-progress").start();
        }
    }

    public final void setLocked(boolean locked) {
        DanmakuOverlayView player = this.getActivePlayer();
        if(player != null) {
            player.setLocked(locked);
        }
    }

    /** Builds the episode header row with its page tabs, then a grid of up to 30 episodes for the current page. */
    public final void buildEpisodePanel(Context context, LinearLayout container, List episodes) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(0);
        row.setClipChildren(true);
        row.setClipToPadding(true);
        TextView title = TextFactory.createLabel(context, "\u9009\u96c6");
        title.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 22.0F));
        int titleHeight = ViewUtils.scaleToScreenWidth(context, 44.0F);
        row.addView(title, new LinearLayout.LayoutParams(0, titleHeight, 1.0F));
        int count = episodes.size();
        if(count <= 0) {
            // With no episodes there are no page tabs, and the field is cleared so no stale row is
            // kept.
            this.pageTabRow = null;
        }
        else {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int tabsWidth = VodParser.episodeRowWidth(screenWidth,
                    Math.min(screenWidth - TvUtils.scaleToReferenceWidth(screenWidth, 24), TvUtils.scaleToReferenceWidth(screenWidth, 1680))
                    - TvUtils.scaleToReferenceWidth(screenWidth, 44));
            CachedBitmap tabs = this.createEpisodeGrid(context, count, tabsWidth, new DeferredAction(this, context, 7), new SettingsPanelHandler(this, 15), new SettingsPanelHandler(this, 16));
            this.pageTabRow = (LinearLayout)tabs.inner;
            FrameLayout episodeScroll = (FrameLayout)tabs.outer;
            int tabsHeight = ViewUtils.scaleToScreenWidth(context, 44.0F);
            row.addView(episodeScroll, new LinearLayout.LayoutParams(tabsWidth, tabsHeight));
        }

        ViewUtils.setRowKeyListener(row, new SettingsPanelHandler(this, 13), new SettingsPanelHandler(this, 14), new MediaHelper(15), new SettingsPanelHandler(this, 3));
        int rowHeight = ViewUtils.scaleToScreenWidth(context, 44.0F);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, rowHeight);
        rowParams.topMargin = ViewUtils.scaleToScreenWidth(context, 10.0F);
        container.addView(row, rowParams);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(10);
        grid.setClipChildren(false);
        grid.setClipToPadding(false);
        this.episodeGrid = grid;
        ArrayList page = new ArrayList<>(episodes);
        if(this.episodeDescending) {
            Collections.reverse(page);
        }

        int start = Math.min(Math.max(0, this.episodePage) * 30, page.size());
        int currentPage = this.episodePage;
        int total = page.size();
        int offset = Math.max(0, currentPage) * 30;
        // Cells on this page: with 75 episodes on page 2, offset 60 leaves 15 cells (rows 0 and
        // 1). A page past the end gives 0 cells, and start is clamped so no get() runs.
        int visible = Math.max(0, Math.min(30, Math.max(0, total) - offset));
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        for(int cell = 0; cell < visible; cell++) {
            EpisodeInfo episodeInfo = (EpisodeInfo)page.get(start + cell);
            // The index in the unreversed list drives both the click target and the highlight, so
            // both stay correct in descending order. indexOf returns the first equal episode.
            int episodeIndex = episodes.indexOf(episodeInfo);
            int column = cell % 10;
            int gridRow = cell / 10;
            View button = PlayerModuleView.createOptionButton(context, PlayerModuleView.episodeTitle(episodeInfo), episodeIndex == this.selectedIndex);
            button.setOnClickListener(new SeekClickHandler(this, episodeIndex, 1));
            GridLayout.LayoutParams cellParams = new GridLayout.LayoutParams();
            cellParams.width = VodParser.episodeCellWidth(screenWidth,
                    Math.min(screenWidth - TvUtils.scaleToReferenceWidth(screenWidth, 24), TvUtils.scaleToReferenceWidth(screenWidth, 1680))
                    - TvUtils.scaleToReferenceWidth(screenWidth, 44), column);
            cellParams.height = ViewUtils.scaleToScreenWidth(context, 42.0F);
            // Row 2 is the last of the three rows, so it gets no bottom gap.
            cellParams.setMargins(0, 0, VodParser.episodeCellMargin(screenWidth, column), gridRow == 2 ? 0 : ViewUtils.scaleToScreenWidth(context, 7.0F));
            grid.addView(button, cellParams);
        }

        ViewUtils.setGridKeyListener(grid, 10, new SettingsPanelHandler(this, 9), new MediaHelper(18), new NavigationButtonListener(this, grid, 0), new NavigationButtonListener(this, grid, 1));
        // The grid height is always three rows plus two gaps, even for a short last page.
        int rowsHeight = TvUtils.scaleToReferenceWidth(screenWidth, 42) * 3;
        int gapCount = Math.max(0, 2);
        int gridHeight = TvUtils.scaleToReferenceWidth(screenWidth, 7) * gapCount + rowsHeight;
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(-1, gridHeight);
        gridParams.topMargin = ViewUtils.scaleToScreenWidth(context, 6.0F);
        container.addView(grid, gridParams);
    }
}

package player;

import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.api.ApiClient;
import app.catalog.Record;
import common.DanmakuTimer;
import common.ItemStats;
import player.VideoPlayer;
import app.home2.Activatable;
import app.home2.ItemPresenter;
import app.home2.ScreenTask;
import app.image.FocusHighlightDrawable;
import app.image.TextChip;
import input.ActionMapper;
import model.EpisodeInfo;
import model.SourceEntry;
import app.playback.cache.DanmakuSource;
import app.playback.ProgressTimeline;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class PlayerModuleView implements ItemPresenter, Activatable {
    public final ScreenTask listener;
    public final Handler mainHandler;
    public ExecutorService danmakuExecutor;
    public final ArrayList episodes;
    public final LinkedHashMap cacheMap;
    public final DanmakuTimer boundsCache;
    public DanmakuSource controller;
    public FrameLayout bodyFrame;
    public LinearLayout contentLayout;
    public GridLayout episodeGrid;
    public View anchorView2;
    public FrameLayout controlsLayer;
    public FrameLayout backdropView;
    public LinearLayout bottomBar;
    public TextView titleText;
    public View anchorView4;
    public FrameLayout clipContainer;
    public FrameLayout containerLayout;
    public LinearLayout gestureLayer;
    public ApiClient aspectConfig;
    public Record danmakuLayer;
    public VideoPlayer mediaPlayer;
    public View anchorView;
    public LinearLayout actionLayout;
    public TextChip primaryButton;
    public TextChip nextButton;
    public TextView durationText3;
    public FullscreenLayout fullscreenPanel;
    public TimeFormatter fullscreenState;
    public TextView hintView2;
    public LoadingOverlayView loadingInfo;
    public LinearLayout hintView;
    public LinearLayout controlBarLayout;
    public TextChip lockButton;
    public FrameLayout overlayContainer;
    public DeferredRunner panelState;
    public boolean episodeDescending;
    public int retryCount;
    public int areaIndex;
    public View blackCover;
    public float dragOffsetX;
    public float dragOffsetY;
    public DanmakuOverlayView activeAction;
    public DanmakuOverlayView danmakuView;
    public ViewGroup.LayoutParams originalLayoutParams;
    public int episodePage;
    public int pageCount;
    public int cachedPosition;
    public int pageSize;
    public boolean headFlag;
    public boolean ended;
    public String displayName;
    public String selectedLabel;
    public int alignment;
    public boolean focusSet;
    public int cropMode;
    public boolean autoPlay2;
    public boolean overlayShown;
    public boolean inDanmakuMode;
    public float danmakuSpeedFactor;
    public int danmakuTextSize;
    public int alphaPreset;
    public long lastTick;
    public long lastErrorTimeMs;
    public long lastPosition;
    public boolean hasPreparedPosition;
    public boolean isBuffering;
    public boolean isPlaying;
    public int contentPaddingBottom;
    public int contentPaddingTop;
    public int contentPaddingRight;
    public long bufferedEnd;
    public long bufferedMs;
    public long bufferStartMs;
    public boolean controlsEnabled;
    public boolean resumeOnSeek;
    public long durationMs;
    public TextView currentTimeText;
    public boolean hasError;
    public ProgressTimeline autoHideTask;
    public boolean hasStarted;
    public long lastTapTime;
    public int bufferPercent;
    public int lastProgress;
    public int currentIndex;
    public int aspectPreset;
    public int selectedIndex;
    public DelayedFocusTask hideControlsTask;
    public Future pendingLoad;
    public TextView errorMessage;
    public LoadingOverlayView loadingView;
    public long seekStartTime;
    public long loadedAtMs;
    public float savedScaleX;
    public float currentSpeed;
    public View anchorView3;
    public boolean autoHideEnabled;
    public long firstKeyPressTime;
    public Future danmakuFuture;
    public long lastSyncMs;
    public final ArrayList savedVisibilities;
    public volatile int playbackRequestSerial;

    public final String getDisplayTitle() {
        SourceEntry sourceEntry = getCurrentEpisode();
        EpisodeInfo episodeInfo = getCurrentItem();
        // Either part may be empty. The result then is the other part alone, joined by two spaces
        // when both exist.
        String sourceText = sourceEntry == null ? "" : VodParser.lineName(sourceEntry.key, sourceEntry.name);
        String episodeText = episodeInfo == null ? "" : trimOrEmpty(episodeInfo.name);
        if (sourceText.isEmpty()) return episodeText;
        if (episodeText.isEmpty()) return sourceText;
        return sourceText + "  " + episodeText;
    }

    public final void setSeekTarget(long position) {
        // Negative positions are stored as 0.
        lastTick = Math.max(0, position);
    }

    /**
     * Places the video view at the computed layout inside the root, with a black cover filling the
     * root behind it.
     */
    public final void updateVideoLayout() {
    	if (this.anchorView4 == null) return;
    	if (this.clipContainer != null) {
            this.clipContainer.setClipChildren(false);
            this.clipContainer.setClipToPadding(false);
        }
        ViewGroup parentView = (ViewGroup) this.anchorView4.getParent();
        if (parentView == null) return;
        View rootView = this.anchorView4.getRootView();
        int rootWidth = rootView == null ? 0 : rootView.getWidth();
        int rootHeight = rootView == null ? 0 : rootView.getHeight();
        // Before the first layout pass the root reports zero size, so display metrics are used
        // instead.
        if (rootWidth <= 0 || rootHeight <= 0) {
            rootWidth = this.anchorView4.getResources().getDisplayMetrics().widthPixels;
            rootHeight = this.anchorView4.getResources().getDisplayMetrics().heightPixels;
        }
        if (rootWidth <= 0 || rootHeight <= 0) return;

        // The original params, translation and scale are saved once, guarded by controlsEnabled. A
        // later call must not overwrite them with already-moved values.
        if (!this.controlsEnabled) {
        	ViewGroup.LayoutParams videoParams = this.anchorView4.getLayoutParams();
            // Copies the params so later edits to the view don't alter the saved set. FrameLayout
            // params keep their own type; with no params, match_parent is stored.
            this.originalLayoutParams = videoParams instanceof FrameLayout.LayoutParams ? new FrameLayout.LayoutParams((FrameLayout.LayoutParams) videoParams) : videoParams != null ? new ViewGroup.LayoutParams(videoParams) : new FrameLayout.LayoutParams(-1, -1);
            this.dragOffsetX = this.anchorView4.getTranslationX();
            this.dragOffsetY = this.anchorView4.getTranslationY();
            this.savedScaleX = this.anchorView4.getScaleX();
            this.currentSpeed = this.anchorView4.getScaleY();
            this.controlsEnabled = true;
        }

        int[] parentLocation = new int[2];
        int[] rootLocation = new int[2];
        parentView.getLocationOnScreen(parentLocation);
        if (rootView != null) rootView.getLocationOnScreen(rootLocation);
        // Root origin relative to the parent. A root at (0,0) and a parent at (120,80) give
        // (-120,-80).
        int rootOffsetX = rootLocation[0] - parentLocation[0];
        int rootOffsetY = rootLocation[1] - parentLocation[1];

        ItemStats layout = VodParser.computeLayout(this.aspectPreset, rootWidth, rootHeight, this.contentPaddingTop, this.contentPaddingBottom, this.alphaPreset, this.contentPaddingRight, this.cropMode, this.alignment);

        View blackCover = this.blackCover;
        ViewGroup blackCoverParent = null;
        // A cover found under a different parent is detached and rebuilt, so it always lives in
        // the video's parent.
        if (blackCover != null && blackCover.getParent() != parentView) {
            blackCoverParent = (ViewGroup) this.blackCover.getParent();
            if (blackCoverParent != null)
                blackCoverParent.removeView(this.blackCover);
            this.blackCover = null;
        }
        if (this.blackCover == null) {
            this.blackCover = new View(parentView.getContext());
            this.blackCover.setBackgroundColor(Color.BLACK);
            this.blackCover.setFocusable(false);
            this.blackCover.setClickable(false);
            // Index 0 keeps the cover drawn beneath the video and every other child.
            parentView.addView(this.blackCover, 0, new FrameLayout.LayoutParams(-1, -1));
        }
        boolean coverChanged = false;
        blackCover = this.blackCover;
        if (blackCover != null) {
            // |= lets both helpers run even when the first reports a change.
            coverChanged = applyTopLeftSize(this.blackCover, rootWidth, rootHeight);
            coverChanged |= resetTransform(this.blackCover, rootOffsetX, rootOffsetY);
        }

        boolean videoChanged = applyTopLeftSize(this.anchorView4, layout.width, layout.height);
        videoChanged |= resetTransform(this.anchorView4, rootOffsetX + layout.left, rootOffsetY + layout.top);
        if (coverChanged && this.blackCover != null) this.blackCover.invalidate();
        if (videoChanged) this.anchorView4.invalidate();
        if (coverChanged || videoChanged) parentView.invalidate();
    }

    /**
     * Returns 3 when controlsLayer or backdropView is visible. Returns 2 when bottomBar, titleText
     * or hintView is visible. Otherwise returns 1.
     */
    public final int getVisiblePanelType() {
    	View controlsLayer = this.controlsLayer;
        if ((controlsLayer == null || controlsLayer.getVisibility() != View.VISIBLE)) {
            View backdropView2 = this.backdropView;
            if (backdropView2 == null || backdropView2.getVisibility() != View.VISIBLE) {
                View bottomBar = this.bottomBar;
                if (bottomBar == null || bottomBar.getVisibility() != View.VISIBLE) {
                    View titleText = this.titleText;
                    if (titleText == null || titleText.getVisibility() != View.VISIBLE) {
                        View hintView = this.hintView;
                        if (hintView == null || hintView.getVisibility() != View.VISIBLE) return 1;
                    }
                }
                return 2;
            }
        }
        return 3;
    }

    /**
     * Holds the focused descendant of the fullscreen panel. It is null when the panel itself has
     * focus or no panel exists.
     */
    public final void updateFocusedView() {
    	View fullscreenPanel = this.fullscreenPanel;
    	if (fullscreenPanel == null) {
            this.anchorView = null;
            return;
        }
        View focusedView = fullscreenPanel.findFocus();
        this.anchorView = focusedView == this.fullscreenPanel ? null : focusedView;
    }

    /**
     * Applies a resume seek only if it was tagged with the current playbackRequestSerial. Resume
     * data left by an earlier, replaced load is ignored.
     */
    public final void applyPendingSeek() {
    	if (this.lastProgress != this.playbackRequestSerial) return;
        long resumeTarget = this.loadedAtMs;
        if (resumeTarget <= 0 || this.mediaPlayer == null) return;
        boolean wasPlaying = this.ended;
        setSeekTarget(resumeTarget);
        // The pending fields are cleared before seeking, so a repeated call cannot seek twice.
        // ended carries the resume-playing choice here.
        this.lastProgress = 0;
        this.loadedAtMs = 0L;
        this.ended = false;
        Log.i("PlayerModuleView", "History resume seek apply vodId=" + this.getVideoTitle() + " playbackRequestSerial=" + this.playbackRequestSerial + " seekMs=" + resumeTarget + " resumePlaying=" + wasPlaying);
        startSeek(resumeTarget);
        this.mediaPlayer.seekTo(resumeTarget);
        if (!wasPlaying) {
        	this.mediaPlayer.pause();
            this.hasError = true;
            setPaused(false);
        }
    }

    /**
     * Moves focus one cell. Past the first or last cell it turns the page instead, and does
     * nothing at either end of the list.
     */
    public final void moveEpisodeFocus(GridLayout episodeGrid, boolean isFullscreen, int direction) {
    	if (episodeGrid == null || episodeGrid.getChildCount() == 0 || direction == 0) return;
        int focusedIndex = -1;
        for (int i = 0; i < episodeGrid.getChildCount(); i++) {
            View child = episodeGrid.getChildAt(i);
            if (child == null || !child.hasFocus()) continue;
            focusedIndex = i;
            break;
        }
        int childCount = episodeGrid.getChildCount();
        int targetIndex = -1;
        if (focusedIndex >= 0 && focusedIndex < childCount && direction != 0) {
            targetIndex = focusedIndex + (direction < 0 ? -1 : 1);
            if (targetIndex < 0 || targetIndex >= childCount) targetIndex = -1;
        }
        if (targetIndex >= 0) {
            episodeGrid.getChildAt(targetIndex).requestFocus();
            return;
        }
        // Pages hold 30 episodes. 61 items give 3 pages (0 to 2), and an empty list still counts
        // as 1 page.
        int pageCount2 = Math.max(1, (int) Math.ceil((double) Math.max(0, this.getItems().size()) / 30));
        if (direction < 0 && this.episodePage > 0) {
        	--this.episodePage;
            if (isFullscreen) {
            	showEpisodePanel();
                // Paging back focuses slot 29, the last slot of a full page. Paging forward
                // focuses slot 0.
                this.requestFocusLater(29);
            } else {
            	refreshList(episodeGrid.getContext());
                if (this.episodeGrid != null && this.episodeGrid.getChildCount() != 0) {
                	this.episodeGrid.post(new ViewFocusTask(this, Integer.MAX_VALUE, 1));
                }
            }
        } else if (direction > 0 && this.episodePage < pageCount2 - 1) {
        	++this.episodePage;
            if (isFullscreen) {
            	showEpisodePanel();
                this.requestFocusLater(0);
            } else {
            	refreshList(episodeGrid.getContext());
                if (this.episodeGrid != null && this.episodeGrid.getChildCount() != 0) {
                	this.episodeGrid.post(new ViewFocusTask(this, 0, 1));
                }
            }
        }
    }

    /**
     * controlsLayer is nulled even if it had no parent. backdropView is only removed along with
     * it.
     */
    public final void removeFullscreenPanels() {
    	if (this.controlsLayer == null) return;
        ViewGroup parent = (ViewGroup) this.controlsLayer.getParent();
        if (parent != null) parent.removeView(this.controlsLayer);
        if (this.backdropView != null) {
        	parent = (ViewGroup) this.backdropView.getParent();
            if (parent != null) parent.removeView(this.backdropView);
            this.backdropView = null;
        }
        this.controlsLayer = null;
    }

    /**
     * Sets the runner's busy and pending flags from the visible panel type before dispatch. Only
     * if dispatch does not consume the key is the fullscreen panel closed.
     */
    public final void handleBackKey() {
    	int activeArea = this.getVisiblePanelType();
        DeferredRunner bufferController = this.panelState;
        if (bufferController != null) {
            if (activeArea == 3) {
                bufferController.busy = true;
            } else {
                bufferController.busy = false;
                if (activeArea == 2) bufferController.pending = true;
                else bufferController.pending = false;
            }
        }
        if (bufferController != null && bufferController.dispatch(activeArea, new ActionRunnable(this, 10), new ActionRunnable(this, 11))) return;
        if (this.fullscreenPanel != null && this.anchorView4 != null) {
            DeferredRunner runner = this.panelState;
            // A paused runner is reset fully so closing the panel does not leave stale flags.
            if (runner != null && runner.paused) {
                runner.paused = false;
                runner.busy = false;
                runner.pending = false;
            }
            this.closePanel();
        }
    }

    public final void reloadPlayback() {
    	SourceEntry sourceEntry = this.getCurrentEpisode();
        EpisodeInfo episodeInfo = this.getCurrentItem();
        if (sourceEntry == null || episodeInfo == null) return;
        long resumePosition = this.getCurrentPosition();
        // Resume playback when there is no player, when it is playing, or when hasError is false.
        boolean shouldResume = this.mediaPlayer == null || this.mediaPlayer.isPlaying() || !this.hasError;
        int panelType = this.fullscreenPanel == null ? 2 : 3;
        String detailRequestId = this.getVideoTitle();
        if (this.aspectConfig == null || detailRequestId.isEmpty()) {
        	this.loadEpisode(sourceEntry, episodeInfo, panelType, true);
            this.setPendingResume(resumePosition, shouldResume);
            return;
        }
        int requestIndex = this.currentIndex;
        // Each reload takes a new serial, and the background task is given it. The field is
        // volatile because it is read off the main thread.
        int requestSerial = ++this.playbackRequestSerial;
        Future future = this.pendingLoad;
        this.pendingLoad = null;
        // Cancels an unfinished earlier load with interruption before the new one is submitted.
        if (future != null && !future.isDone()) future.cancel(true);
        this.resetState2();
        this.pendingLoad = this.getParseExecutor().submit(new PlaybackRefreshTask(this, detailRequestId, requestSerial, sourceEntry, requestIndex, episodeInfo, panelType, resumePosition, shouldResume));
    }

    /**
     * inDanmakuMode stops a second start. removeCallbacks before post leaves exactly one pending
     * run of boundsCache.
     */
    public final void scheduleProgressUpdate() {
        if (this.mainHandler == null || this.inDanmakuMode) return;
        this.resetStats();
        // -1 marks that no sync has happened yet.
        this.lastSyncMs = -1;
        this.bufferedEnd = 0L;
        this.inDanmakuMode = true;
        this.mainHandler.removeCallbacks(this.boundsCache);
        this.mainHandler.post(this.boundsCache);
    }

    public final void initGestureHelper() {
        if (this.containerLayout == null || bodyFrame == null) {
            return;
        }
        if (controller == null) {
            controller = new DanmakuSource(bodyFrame);
        }
        DanmakuSource s = controller;
        View target;
        
        target = this.containerLayout;
        FocusHighlightDrawable highlight = (FocusHighlightDrawable) s.highlight;
        if (target == null) {
            target = (View) s.hostView;
        }
        highlight.focusTarget = (target != null ? target : highlight.defaultTarget);
        s.updateBounds();
        s.refresh();
        
        ((FocusHighlightDrawable) controller.highlight).searchDescendants = true;
        controller.updateBounds();
        controller.refresh();
        
        ((FocusHighlightDrawable) controller.highlight).fillColor = 0;
        controller.refresh();

        // Attached, then brought to front so bodyFrame draws above its siblings.
        controller.attach(bodyFrame);
        bodyFrame.bringToFront();
        
        controller.updateBounds();
        controller.refresh();
    }

    public final boolean handleKeyEvent(int keyCode, KeyEvent event) {
    	// Key-up of a special code is always consumed after applying the pending seek. All other
    	// key-ups pass through.
    	if (event.getAction() == KeyEvent.ACTION_UP && VodParser.isSpecialCode(keyCode)) {
        	this.applyPendingSeek2();
            return true;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        boolean shouldDelay = false;
        // The first DPAD_UP while autoHideEnabled is set only clears the flag and is swallowed.
        if (keyCode == 19) {
            if (this.autoHideEnabled) {
                this.autoHideEnabled = false;
                shouldDelay = true;
            }
        }
        if (shouldDelay) return true;
        int repeatCount = event.getRepeatCount();
        // Action kinds: 7 back, 2 play/pause, 3 rewind, 4 forward, 5 down, 6 up, 1 not handled
        int actionType = 1;
        // Android key codes: 4 BACK, 62 SPACE, 85 MEDIA_PLAY_PAUSE, 89 MEDIA_REWIND, 90
        // MEDIA_FAST_FORWARD, 21 to 23 DPAD left/right/center, 19 and 20 DPAD up/down.
        if (keyCode == 4) actionType = 7;
        else if (keyCode != 62 && keyCode != 85) {
            if (keyCode == 89) actionType = 3;
            else if (keyCode == 90) actionType = 4;
            else if (keyCode != 21) {
                if (keyCode == 22) actionType = 4;
                else if (keyCode != 23) {
                    if (keyCode == 19) {
                        actionType = 6;
                    } else if (keyCode == 20) {
                        actionType = 5;
                    } else {
                        actionType = 1;
                    }
                } else actionType = 2;
            } else actionType = 3;
        } else actionType = 2;
        if (actionType == 7) {
        	this.handleBackKey();
        	return true;
        }
        if (actionType == 1) return false;
        // Every handled key other than back bumps the version before acting.
        if (actionType != 1) this.bumpVersion();
        boolean hasSecondaryPanel = this.isSecondaryPanelVisible();
        switch (ActionMapper.ordinal(actionType)) {
            case 1:
                this.showControls();
                this.togglePlayPause();
                return true;
            case 2:
            	this.seekByKey(-1, repeatCount);
                return true;
            case 3:
            	this.seekByKey(1, repeatCount);
                return true;
            case 4:
                this.isPlaying = !hasSecondaryPanel;
                this.showControls();
                if (hasSecondaryPanel) {
                	this.isCurrentEpisodeFocused();
                } else {
                	this.isEpisodeRowFocused();
                }
                return true;
            case 5:
                if (hasSecondaryPanel) {
                	this.isCurrentEpisodeFocused();
                } else {
                	this.scrollToCurrentItem();
                }
                return true;
            case 6:
                return true;
            default:
                return false;
        }
    }

    public final boolean focusEpisodeGrid() {
        View found = controlsLayer == null ? null : controlsLayer.findViewWithTag("fullscreen_episode_grid");
        if (!(found instanceof GridLayout)) return false;
        GridLayout grid = (GridLayout) found;
        // Clamps the selected index into 0 to childCount - 1.
        if (grid.getChildCount() != 0) grid.getChildAt(Math.max(0, Math.min(VodParser.indexInPage(selectedIndex, episodePage, getItems().size(), episodeDescending), grid.getChildCount() - 1))).requestFocus();
        return true;
    }

    /**
     * Only types 1 to 3 are supported. Any other type just shows a status message.
     */
    public final void switchPlayerType(int targetType, String targetLabel, boolean forceRebind, boolean syncSelection) {
        if (targetType != 1 && targetType != 2 && targetType != 3) {
            setStatusText(targetLabel.concat("暂未接入"));
            setStatusText2(targetLabel.concat("暂未接入"));
            scheduleHideControls();
            return;
        }
        // Same type with a live player and no force: only the labels and buttons are refreshed.
        if (!forceRebind && this.cachedPosition == targetType && this.mediaPlayer != null && this.mediaPlayer.getPlayerType() == targetType) {
            if (syncSelection) {
            	this.pageCount = targetType;
                this.isBuffering = false;
            }
            setStatusText("播放内核 ".concat(targetLabel));
            refreshSourceButtons();
            setStatusText2("播放内核 ".concat(engineName(this.cachedPosition)));
            scheduleHideControls();
            return;
        }
        android.content.Context context = this.anchorView4 == null ? null : this.anchorView4.getContext();
        // Without a view context only the chosen type is recorded, and no player is built.
        if (context == null) {
        	this.cachedPosition = targetType;
            if (syncSelection) {
            	this.pageCount = targetType;
                this.isBuffering = false;
            }
            setStatusText("播放内核 ".concat(targetLabel));
            refreshSourceButtons();
            return;
        }
        View oldPlayerView = this.anchorView4;
        ViewGroup parent = oldPlayerView == null ? null : (ViewGroup) oldPlayerView.getParent();
        ViewGroup.LayoutParams oldLayoutParams = oldPlayerView == null ? null : oldPlayerView.getLayoutParams();
        // The old index is kept so the new view returns to the same drawing order slot.
        int oldIndex = parent != null && oldPlayerView != null ? parent.indexOfChild(oldPlayerView) : 0;

        if (parent != null && oldPlayerView != null) parent.removeView(oldPlayerView);

        // Position and play state are read before release, while the old player still holds them.
        long resumePos = this.getCurrentPosition();
        boolean resumePlaying = !this.hasStarted;

        if (this.mediaPlayer != null) this.mediaPlayer.release();

        this.cachedPosition = targetType;
        if (syncSelection) {
        	this.pageCount = targetType;
            this.isBuffering = false;
        }

        this.mediaPlayer = this.createPlayer(context, targetType);
        this.anchorView4 = this.mediaPlayer.getView();
        if (this.anchorView4 != null) {
            // The player view never takes focus, so D-pad focus stays on the controls.
            this.anchorView4.setFocusable(false);
            this.anchorView4.setFocusableInTouchMode(false);
            this.anchorView4.setOnFocusChangeListener(new FocusChangeHandler2(this, 1));
        }

        if (parent != null) {
            parent.addView(this.anchorView4, Math.max(0, oldIndex), oldLayoutParams == null ? new FrameLayout.LayoutParams(-1, -1) : oldLayoutParams);
        }

        this.scheduleOverlayShow();
        this.resetViews();

        setStatusText("播放内核 ".concat(targetLabel));
        // Current speed is reapplied to the new player and both overlays. activeAction is skipped
        // when it is the same object as danmakuView.
        if (this.mediaPlayer != null) this.mediaPlayer.setSpeed(this.danmakuSpeedFactor);
        float speed = this.danmakuSpeedFactor;
        if (this.danmakuView != null) this.danmakuView.setSpeed(speed);
        if (this.activeAction != null && this.activeAction != this.danmakuView) {
        	this.activeAction.setSpeed(speed);
        }
        this.refreshSourceButtons();
        this.setStatusText2("播放内核 ".concat(this.engineName(this.cachedPosition)));
        this.scheduleHideControls();

        if (this.danmakuLayer != null) {
            if (syncSelection) {
                SourceEntry sourceEntry = this.getCurrentEpisode();
                EpisodeInfo episodeInfo = this.getCurrentItem();
                if (this.aspectConfig != null && sourceEntry != null && episodeInfo != null) {
                	this.loadEpisode(sourceEntry, episodeInfo, this.fullscreenPanel == null ? 2 : 3, false);
                	this.setPendingResume(resumePos, resumePlaying);
                	this.loadAndPlayAt(resumePos);
                    return;
                }
            }
            this.loadSource(this.danmakuLayer);
            // With no saved position there is no seek. If playback should not resume, the new
            // player is paused.
            if (resumePos <= 0) {
                if (!resumePlaying && this.mediaPlayer != null) {
                	this.mediaPlayer.pause();
                    this.hasError = true;
                    this.setPaused(false);
                }
                return;
            }
            // Tags the pending resume with the current serial so applyPendingSeek accepts it. A
            // later reload bumps the serial and drops it.
            this.lastProgress = this.playbackRequestSerial;
            this.loadedAtMs = resumePos;
            this.ended = resumePlaying;
            this.setSeekTarget(resumePos);
            if (this.fullscreenState != null) {
            	this.fullscreenState.setTimes(resumePos, this.getDuration(), this.formatCurrentTime());
            }
            this.loadAndPlayAt(resumePos);
            this.seekTo(resumePos);
        }
    }

    /**
     * Marks a seek as prepared and stores the target, clamped at 0, before the loading overlays
     * are raised.
     */
    public final void startSeek(long pos) {
        this.hasPreparedPosition = true;
        this.lastErrorTimeMs = Math.max(0L, pos);
        this.focusSet = false;
        String text = this.getSpeedText();
        if (this.loadingInfo != null) this.loadingInfo.setSeekLoadingStatus(text);
        if (this.loadingView != null) this.loadingView.setSeekLoadingStatus(text);
        this.bringOverlaysToFront();
        this.bringControlsToFront();
    }

    /**
     * Seek step grows with hold time. The hold clock restarts on a fresh press, a direction
     * change, a gap over 1200 ms since the last step, or when it is unset. Under 3000 ms held,
     * each step is 10000 ms; from 3000 ms on, each step is 20000 ms.
     */
    public final void seekByKey(int direction, int repeatCount) {
    	if (!this.inDanmakuMode) this.scheduleProgressUpdate();
        int sign = direction < 0 ? -1 : 1;
        long now = SystemClock.elapsedRealtime();
        long lastTs = this.bufferedMs > 0L ? now - this.bufferedMs : 0L;
        long stepMs;
        int lastKeyCode = this.retryCount;
        if (repeatCount == 0 || lastKeyCode != sign || lastTs > 1200L || this.firstKeyPressTime <= 0L) {
        	this.firstKeyPressTime = now;
        }
        long heldMs = Math.max(0L, now - this.firstKeyPressTime);
        int lastActionId = this.retryCount;
        long baseAccelMs = Math.max(10000L, 10000L);
        if (heldMs >= 3000L || lastActionId == (sign >= 0 ? 1 : -1) && heldMs >= 3000L) {
        	stepMs = 20000L;
        } else {
        	stepMs = Math.min(10000L, baseAccelMs);
        }
        this.retryCount = sign;
        this.bufferedMs = now;
        long moveMs = sign * stepMs;
        if (this.mediaPlayer == null) return;
        long totalDuration = this.mediaPlayer.getDuration();
        // While a key seek is in progress, each step starts from the previous target, not the
        // player position. Three quick presses from 60000 therefore aim at 90000 even if the
        // player has not caught up.
        long anchorPos = this.resumeOnSeek && this.seekStartTime >= 0L ? this.seekStartTime : this.mediaPlayer.getCurrentPosition();
        long targetPos = Math.max(0L, anchorPos + moveMs);
        // The target is clamped to the range 0 to the duration. With a 100000 ms duration, 110000
        // becomes 100000. An unknown duration (0 or less) leaves no upper bound.
        long clampedTarget = totalDuration > 0L ? Math.min(targetPos, totalDuration) : targetPos;
        this.resumeOnSeek = true;
        this.seekStartTime = clampedTarget;
        this.durationMs = totalDuration;
        if (this.fullscreenState != null) {
            // The on-screen preview time moves by the same delta as the real target, clamped to
            // the displayed duration. A zero delta gets the forward label.
            long moveDelta = clampedTarget - TimeFormatter.parseTime((String) this.fullscreenState.first);
            TimeFormatter fullscreenState1 = this.fullscreenState;
            long durationText3 = TimeFormatter.parseTime((String) fullscreenState1.second);
            long previewPos = Math.max(0L, TimeFormatter.parseTime((String) fullscreenState1.first) + moveDelta);
            long clampedPreview = durationText3 > 0L ? Math.min(previewPos, durationText3) : previewPos;
            String prefix = moveDelta >= 0L ? "快进 " : "快退 ";
            this.setStatusText2(prefix + TimeFormatter.formatTime(clampedPreview) + " / " + (String) fullscreenState1.second);
            this.fullscreenState.setTimes(clampedTarget, totalDuration, this.formatCurrentTime());
            this.refreshProgressViews();
        }
        this.scheduleHideControls();
    }

    /**
     * Posts to gestureLayer when it exists, else to containerLayout. Does nothing when neither
     * exists.
     */
    public final void postLayoutRefresh() {
    	if (this.gestureLayer == null) {
    		if (this.containerLayout == null) return;
        this.containerLayout.post(new ActionRunnable(this, 2));
        return;
    	}
    	this.gestureLayer.post(new ActionRunnable(this, 4));
    }
}

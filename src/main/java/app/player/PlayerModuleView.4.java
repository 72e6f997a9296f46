package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.FocusFinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.account.ui.PlayerTask;
import app.api.ApiClient;
import app.catalog.Record;
import app.image.ImageKind;
import app.image.ImageLoader;
import app.image.ImageUrls;
import app.image.TextChip;
import app.image.TvUtils;
import app.home2.Activatable;
import app.home2.ItemPresenter;
import app.home2.ScreenTask;
import app.model.AudioTrackInfo;
import app.model.EpisodeInfo;
import app.model.MediaInfo;
import app.model.PlaylistData;
import app.model.SourceEntry;
import app.playback.cache.DanmakuSource;
import app.timer.DanmakuTimer;
import app.util.DanmakuLoadResult;
import app.util.LayoutFactory;
import app.text.TextFactory;
import player.ExoMediaPlayer;
import player.PlaybackSpeedRange;
import player.VideoPlayer;
import ui.ViewUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class PlayerModuleView implements ItemPresenter, Activatable {
    public final SourceState config;
    public final ScreenTask listener;
    public final DanmakuTimer boundsCache;
    public final LinkedHashMap cacheMap;

    public VideoPlayer mediaPlayer;
    public PlaylistData playlist;
    public ApiClient apiClient;
    public Record adapter;
    public DanmakuSource controller;
    public LinearLayout controlBarLayout;
    public LinearLayout hintView;
    public TextView hintView2;
    public TextView currentTimeText;
    public TextView statusText;
    public LinearLayout bottomBar;
    public LinearLayout bottomOverlay;
    public LinearLayout infoPanel;
    public TextView titleText;
    public ProgressBarView castPanel;
    public TextView bitrateText;
    public TextView durationText;
    public TextView durationText2;
    public TextView durationText3;
    public TextView errorView;
    public TextChip primaryButton;
    public TextChip backButton;
    public TextChip nextButton;
    public TextChip lockButton;
    public LoadingOverlayView loadingView;
    public FrameLayout errorPanel;
    public FrameLayout controlsLayer;
    public LinearLayout contentLayout;
    public FocusLayout fullscreenPanel;
    public FrameLayout containerLayout;
    public FrameLayout backdropView;
    public FrameLayout bodyFrame;
    public TimeFormatter fullscreenState;
    public Record danmakuLayer;
    public DanmakuOverlayView activeAction;
    public DanmakuOverlayView danmakuView;
    public Future danmakuFuture;
    public ExecutorService danmakuExecutor;
    public LoadingOverlayView loadingInfo;
    public List entries;

    public String currentEpisodeKey;
    public String currentUrl;

    public long durationMsCache;
    public long elapsedMillis;
    public long lastPosition;
    public long bufferedEnd;
    public long loadedAtMs;
    public long lastErrorTimeMs;
    public long lastTick;
    public long lastSeekTime;
    public long lastSyncTimeMs;

    public int currentIndex;
    public int selectedIndex;
    public int cachedPosition;
    public int lastProgress;
    public int bufferPercent;
    public int cachedDuration;
    public int areaIndex;
    public volatile int danmakuSerial;
    public int pageCount;
    public int contentPaddingBottom;

    public boolean headFlag;
    public boolean fullscreen;
    public boolean autoPlay2;
    public boolean autoPlay;
    public boolean strokeEnabled;
    public boolean hasPreparedPosition;
    public boolean isBuffering;
    public boolean massiveMode;
    public boolean hasError;
    public boolean hasCustomLayout;
    public boolean ended;
    public boolean controlsEnabled;
    public boolean inDanmakuMode;
    public boolean playbackPrepared;
    public boolean hasStarted;
    public boolean danmakuEnabled;

    public float danmakuSpeedFactor;

    public String sourceName;
    public String lastErrorMessage;
    public String aspectName;
    public volatile int playbackRequestSerial;
    public DanmakuLoadResult cacheEntry;
    public int contentPaddingTop;

    public int danmakuTextSize;
    public int danmakuOpacity;
    public int aspectPreset;
    public int alphaPreset;
    public int contentPaddingRight;
    public int cropMode;
    public int alignment;

    /**
     * Reports how far the playback is from the end and shows a skip hint. When the position
     * qualifies, elapsedMillis holds the time still left. For example, a 3,000,000 ms video at
     * 2,700,000 ms gives 300,000 ms.
     */
    public final void updateElapsed() {
        if (mediaPlayer == null) {
            return;
        }
        long duration = getDuration();
        long position = mediaPlayer.getCurrentPosition();
        long diff = -1L;
        // Only a position within the last ten minutes of a long enough video counts.
        if (duration > 600000L && position >= 0L && position <= duration) {
            long di = duration - position;
            if (di <= 600000L) diff = di;
        }
        // A short video, an unknown or out-of-range position, or more than ten minutes left all
        // leave diff at -1 and show the fallback hint.
        if (diff < 0L) {
            setStatusText2(VodParser.getSkipHint(2));
            scheduleHideControls();
            return;
        }
        elapsedMillis = diff;
        // Clears the fullscreen flag before refreshing the source buttons, so they are drawn from
        // the updated state.
        fullscreen = false;
        refreshSourceButtons();
        setStatusText2(VodParser.getSkipDoneText(2, VodParser.positiveDiff(duration, diff)));
        scheduleHideControls();
    }

    /**
     * Records a pending seek. Non-positive targets are ignored, so zero never overrides the
     * current position.
     */
    public final void seekTo(long position, boolean ended) {
        if (position <= 0L) {
            return;
        }
        // Stamps the seek with the current playback request serial, tying it to the request that
        // was active when it was made.
        lastProgress = playbackRequestSerial;
        // getPosition returns this pending value before anything else.
        loadedAtMs = position;
        this.ended = ended;
        setSeekTarget(position);
        TimeFormatter formatter = fullscreenState;
        // The progress views update only when a time formatter exists. Without one, only the
        // player seek happens.
        if (formatter != null) {
            formatter.setTimes(position, getDuration(), formatCurrentTime());
            refreshProgressViews();
            showSeekPosition(position);
        }
    }

    @Override
    public final boolean isVisible() {
        return false;
    }

    /**
     * Resolves the position in priority order: the pending seek, then the restored position if one
     * was prepared, then the cached position when not auto-playing, and finally the live player
     * position. Negative stored values count as zero and fall through.
     */
    public final long getPosition() {
        long pending = Math.max(0L, loadedAtMs);
        if (pending > 0L) {
            return pending;
        }
        if (hasPreparedPosition) {
            long lastRestoredPosition = lastErrorTimeMs;
            if (lastRestoredPosition > 0L) {
                return lastRestoredPosition;
            }
        }
        if (!autoPlay) {
            long cached = Math.max(0L, lastPosition);
            if (cached > 0L) {
                return cached;
            }
            return 0L;
        }
        return getCurrentPosition();
    }

    /**
     * Keeps D-pad focus inside the controls layer while it is visible. Returns false for other
     * keys or a hidden layer, so other handlers still receive them.
     */
    public final boolean handleDpadKey(int keyCode) {
        if (controlsLayer == null || controlsLayer.getVisibility() != View.VISIBLE) {
            return false;
        }
        int direction;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                direction = View.FOCUS_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                direction = View.FOCUS_DOWN;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                direction = View.FOCUS_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                direction = View.FOCUS_RIGHT;
                break;
            default:
                return false;
        }
        ArrayList focusables = new ArrayList<>();
        ViewUtils.collectFocusable(controlsLayer, focusables);
        // With nothing focusable inside, the layer itself takes focus and the key is consumed.
        if (focusables.isEmpty()) {
            controlsLayer.requestFocus();
            return true;
        }
        View current = controlsLayer.findFocus();
        // If focus sits outside the layer, it is pulled back to the layer's first focusable
        // instead of moving in the pressed direction.
        if (current == null || !isDescendantOf(current, controlsLayer)) {
            return ViewUtils.requestFirstFocus(controlsLayer);
        }
        View next = FocusFinder.getInstance().findNextFocus(controlsLayer, current, direction);
        // A candidate outside the layer is rejected. The key is still consumed, so focus never
        // leaves the overlay.
        if (next != null && isDescendantOf(next, controlsLayer)) {
            next.requestFocus();
        }
        return true;
    }

    public final void bringOverlaysToFront() {
        // Only attached views are raised. A view without a parent has no sibling order to change.
        if (loadingInfo != null && loadingInfo.getParent() != null) {
            loadingInfo.bringToFront();
        }
        if (bottomOverlay != null && bottomOverlay.getParent() != null) {
            bottomOverlay.bringToFront();
        }
        refreshOverlayOrder();
    }

    @Override
    public final View createView(Context context, ApiClient api) {
        // Drops every view reference from any earlier build, so no later call touches views from a
        // discarded hierarchy.
        resetPlayer();
        apiClient = api;
        playlist = null;
        fullscreenPanel = null;
        titleText = null;
        loadingView = null;
        controlsLayer = null;
        backdropView = null;
        bottomBar = null;
        durationText = null;
        durationText2 = null;
        durationText3 = null;
        castPanel = null;
        errorPanel = null;
        contentLayout = null;
        errorView = null;
        backButton = null;
        nextButton = null;
        lockButton = null;
        hintView = null;
        hintView2 = null;
        bitrateText = null;
        activeAction = null;
        controlBarLayout = null;
        contentPaddingTop = 0;
        contentPaddingBottom = 0;
        hasError = false;
        hasStarted = false;
        aspectPreset = 0;

        final SourceState config = this.config;
        String aspectTitle = trimOrEmpty(config.name);
        if (aspectTitle.isEmpty()) {
            aspectTitle = getVideoTitle();
        }
        Settings2 savedSettings;
        // Aspect settings are stored per title. Without a context or a non-blank title, the
        // defaults are used: mode 3, 100% width and height, no offset, and not saved.
        if (context != null && !(aspectTitle == null ? "" : aspectTitle.trim()).isEmpty()) {
            SharedPreferences aspectPrefs = context.getApplicationContext()
                    .getSharedPreferences("sunshine_player_custom_aspect", 0);
            String keyPrefix = VodParser.aspectKeyPrefix(aspectTitle);
            savedSettings = new Settings2(aspectPrefs.getBoolean(keyPrefix + "saved", false),
                    aspectPrefs.getString(keyPrefix + "name", VodParser.aspectModeName(0)),
                    aspectPrefs.getInt(keyPrefix + "mode", 3),
                    aspectPrefs.getInt(keyPrefix + "width_percent", 100),
                    aspectPrefs.getInt(keyPrefix + "height_percent", 100),
                    aspectPrefs.getInt(keyPrefix + "offset_x", 0),
                    aspectPrefs.getInt(keyPrefix + "offset_y", 0));
        } else {
            savedSettings = new Settings2(false, VodParser.aspectModeName(0), 3, 100, 100, 0, 0);
        }
        // Stored aspect values apply only when the saved flag is set. Otherwise the fields keep
        // their current values.
        if (savedSettings.enabled) {
            aspectName = savedSettings.label;
            aspectPreset = savedSettings.level;
            alphaPreset = savedSettings.minWidth;
            contentPaddingRight = savedSettings.minHeight;
            cropMode = savedSettings.maxRetries;
            alignment = savedSettings.version;
        }
        danmakuSpeedFactor = 1F;
        SharedPreferences danmakuPrefs = context.getApplicationContext()
                .getSharedPreferences("sunshine_player_danmaku_settings", 0);
        boolean targetDanmakuEnabled = danmakuPrefs.getBoolean("enabled", true);
        int savedFontSize = danmakuPrefs.getInt("font_size_px", 22);
        int savedOpacity = danmakuPrefs.getInt("opacity_percent", 80);
        int savedArea = danmakuPrefs.getInt("area_percent", 30);
        int savedDuration = danmakuPrefs.getInt("duration_seconds", 10);
        boolean savedStroke = danmakuPrefs.getBoolean("stroke_enabled", true);
        boolean savedMassive = danmakuPrefs.getBoolean("massive_mode", false);
        // Clamps the font to 8..80 px and the opacity to 10..100 percent. For example, a stored
        // size of 120 becomes 80 and an opacity of 5 becomes 10.
        int danmakuPx = Math.max(8, Math.min(80, savedFontSize));
        int danmakuPct = Math.max(10, Math.min(100, savedOpacity));
        int danmakuAreaPct = DanmakuOverlayView.clampPercent(savedArea);
        int danmakuSec = DanmakuOverlayView.clampDensity(savedDuration);
        danmakuEnabled = targetDanmakuEnabled;
        danmakuTextSize = danmakuPx;
        danmakuOpacity = danmakuPct;
        areaIndex = danmakuAreaPct;
        cachedDuration = danmakuSec;
        strokeEnabled = savedStroke;
        massiveMode = savedMassive;
        durationMsCache = 0L;
        elapsedMillis = 0L;
        headFlag = false;
        fullscreen = false;
        cachedPosition = 1;
        pageCount = 1;
        isBuffering = false;
        autoPlay2 = false;
        PlaybackSpeedRange defaultSpeed = ExoMediaPlayer.DEFAULT_OPTIONS;
        bufferPercent = 1;
        danmakuLayer = null;
        lastErrorMessage = "";
        // Clears cached entries and seek state, so nothing from the previous source carries into
        // this view.
        cacheMap.clear();
        lastProgress = 0;
        loadedAtMs = 0L;
        ended = false;
        lastTick = 0L;
        lastSeekTime = 0L;
        hasCustomLayout = false;

        NoVerticalScrollView panel = new NoVerticalScrollView(context);
        panel.setBackgroundColor(Color.TRANSPARENT);
        panel.setFillViewport(true);
        panel.setClipChildren(false);
        panel.setClipToPadding(false);
        panel.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        panel.setFocusable(false);

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        body.setBackgroundColor(Color.TRANSPARENT);
        body.setClipChildren(false);
        body.setClipToPadding(false);
        body.setPadding(
                ViewUtils.scaleToScreenWidth(context, 12),
                ViewUtils.scaleToScreenWidth(context, 12),
                ViewUtils.scaleToScreenWidth(context, 12),
                ViewUtils.scaleToScreenWidth(context, 24));
        panel.addView(body, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        FocusLayout focusLayout = new FocusLayout(this, context, 4);
        focusLayout.setBackgroundColor(-16314081);
        focusLayout.addView(panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // With no source name, only the prompt is shown and no playback thread starts.
        if (config.name.isEmpty()) {
            TvUtils.showStatus(context, body, "请选择影片");
            return focusLayout;
        }

        MediaInfo media = config.source;
        String mediaTitle;
        // Without media or a non-blank title, a loading indicator fills one screen height until
        // the background task replaces the body.
        if (media == null || trimOrEmpty(mediaTitle = media.title).isEmpty()) {
            body.removeAllViews();
            FrameLayout loadingContainer = new FrameLayout(context);
            LoadingOverlayView loadingView = new LoadingOverlayView(context);
            loadingView.setLoadingStatus("加载中");
            loadingContainer.addView(loadingView, new FrameLayout.LayoutParams(
                        ViewUtils.scaleToScreenWidth(context, 280),
                        ViewUtils.scaleToScreenWidth(context, 176),
                    Gravity.CENTER));
            body.addView(loadingContainer, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Math.max(0, context.getResources().getDisplayMetrics().heightPixels)));
        } else {
            body.removeAllViews();
            LinearLayout infoLayout = new LinearLayout(context);
            infoLayout.setOrientation(LinearLayout.VERTICAL);
            infoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            infoLayout.setBackgroundColor(Color.TRANSPARENT);
            infoLayout.setClipChildren(false);
            infoLayout.setClipToPadding(false);
            body.addView(infoLayout, new LinearLayout.LayoutParams(
                    ViewUtils.scaleToScreenWidth(context, 1680),
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout split = new LinearLayout(context);
            split.setOrientation(LinearLayout.HORIZONTAL);
            split.setBackgroundColor(Color.TRANSPARENT);
            split.setClipChildren(false);
            split.setClipToPadding(false);
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // The preview keeps a 16:9 ratio to the width left beside the info panel.
            int splitHeight = Math.round((Math.min(screenWidth - TvUtils.scaleToReferenceWidth(screenWidth, 24), TvUtils.scaleToReferenceWidth(screenWidth, 1680))
                    - TvUtils.scaleToReferenceWidth(screenWidth, 24)
                    - VodParser.getMaxOffset(screenWidth)
                    - TvUtils.scaleToReferenceWidth(screenWidth, 20)) * 9.0F / 16.0F);
            // The panel height is the 16:9 preview height plus one scaled 20-unit gap. For
            // example, a preview width of 1600 px gives a height of 900 px before the gap.
            int infoHeight = TvUtils.scaleToReferenceWidth(screenWidth, 20) + splitHeight;
            int swipeDistance = VodParser.getMaxOffset(screenWidth);
            // The width used for the preview. It is the same expression that splitHeight scales by
            // 9/16, so the preview keeps its ratio.
            int focusedRailElevationDp = Math.min(screenWidth - TvUtils.scaleToReferenceWidth(screenWidth, 24), TvUtils.scaleToReferenceWidth(screenWidth, 1680))
                    - TvUtils.scaleToReferenceWidth(screenWidth, 24)
                    - VodParser.getMaxOffset(screenWidth)
                    - TvUtils.scaleToReferenceWidth(screenWidth, 20);

            FrameLayout previewContainer = new FrameLayout(context);
            previewContainer.setBackgroundColor(Color.BLACK);
            previewContainer.setFocusable(true);
            previewContainer.setFocusableInTouchMode(false);
            LoadingOverlayView previewLoadingView = new LoadingOverlayView(context);
            previewLoadingView.setLoadingStatus("加载中");
            previewContainer.addView(previewLoadingView, new FrameLayout.LayoutParams(
                    ViewUtils.scaleToScreenWidth(context, 280),
                    ViewUtils.scaleToScreenWidth(context, 176),
                    Gravity.CENTER));
            split.addView(previewContainer, new LinearLayout.LayoutParams(
                    focusedRailElevationDp,
                    infoHeight));

            LinearLayout infoContainer = new LinearLayout(context);
            infoContainer.setOrientation(LinearLayout.VERTICAL);
            infoContainer.setPadding(
                    ViewUtils.scaleToScreenWidth(context, 22),
                    ViewUtils.scaleToScreenWidth(context, 22),
                    ViewUtils.scaleToScreenWidth(context, 22),
                    ViewUtils.scaleToScreenWidth(context, 22));
            ViewGroup topLayout = LayoutFactory.createGroup(context, LinearLayout.HORIZONTAL, 48);
            ImageView posterView = new ImageView(context);
            posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String posterUrl = ImageUrls.posterUrl(media, 1);
            int posterWidth = ViewUtils.scaleToScreenWidth(context, 144);
            // The poster is 2:3. A width of 144 px gives a height of 216 px.
            int posterHeight = Math.round(posterWidth * 1.5F);
            ViewGroup posterFrame = new FrameLayout(context);
            posterFrame.addView(posterView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            TextView placeholderText = TextFactory.createTextView(context, "暂无图片", 18.0F, -4601894, 1);
            placeholderText.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 18));
            placeholderText.setGravity(Gravity.CENTER);
            // The placeholder starts visible only when there is no poster URL at all.
            placeholderText.setVisibility(posterUrl.isEmpty() ? View.VISIBLE : View.GONE);
            posterFrame.addView(placeholderText, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ImageLoader.load(posterView, posterUrl, new ImageLoadCallback(placeholderText, 0), ImageKind.COVER, 420, 640);
            topLayout.addView(posterFrame, new LinearLayout.LayoutParams(posterWidth, posterHeight));

            LinearLayout detailsColumn = new LinearLayout(context);
            detailsColumn.setOrientation(LinearLayout.VERTICAL);
            detailsColumn.setGravity(Gravity.BOTTOM);
            // The details column matches the poster height and takes the remaining row width.
            LinearLayout.LayoutParams detailsParams = new LinearLayout.LayoutParams(0, posterHeight, 1.0F);
            detailsParams.leftMargin = ViewUtils.scaleToScreenWidth(context, 16);
            topLayout.addView(detailsColumn, detailsParams);

            TextView titleView = TextFactory.createTextView(context, mediaTitle, 34.0F, -1, 1);
            titleView.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 34));
            titleView.setSingleLine(false);
            titleView.setMaxLines(2);
            TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END;
            titleView.setEllipsize(ellipsize);
            titleView.setGravity(Gravity.TOP | Gravity.LEFT);
            detailsColumn.addView(titleView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    1.0F));
            addInfoText(context, detailsColumn, "演员", media.actors, 1);
            addInfoText(context, detailsColumn, "剧情", media.plot, 1);
            addInfoField(context, detailsColumn, "年份", media.year);
            addInfoField(context, detailsColumn, "状态", media.status);
            addInfoField(context, detailsColumn, "评分", media.rating);

            infoContainer.addView(topLayout, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            addDivider(context, infoContainer);

            TextView synopsisTextView = TextFactory.createTextView(context, stripHtml(media.synopsis), 19.0F, -4601894, 0);
            synopsisTextView.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 19));
            synopsisTextView.setSingleLine(false);
            synopsisTextView.setMaxLines(6);
            synopsisTextView.setEllipsize(ellipsize);
            synopsisTextView.setLineSpacing(0.0F, 1.7F);
            synopsisTextView.setGravity(Gravity.TOP | Gravity.LEFT);
            infoContainer.addView(synopsisTextView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    1.0F));

            LinearLayout.LayoutParams rightPanelParams = new LinearLayout.LayoutParams(
                    swipeDistance,
                    infoHeight);
            rightPanelParams.leftMargin = ViewUtils.scaleToScreenWidth(context, 20);
            split.addView(infoContainer, rightPanelParams);
            infoLayout.addView(split, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    infoHeight));
        }

        // The background task receives the body to fill. It starts only after the placeholder
        // layout is attached, so its results replace a layout that already exists.
        final LinearLayout finalBody = body;
        final ApiClient finalApiClient = api;
        final String finalSourceUrl = config.name;
        String threadName = "sunshine-playback-" + finalSourceUrl;
        new Thread(new PlayerTask(this, finalApiClient, finalSourceUrl, finalBody, context), threadName).start();

        return focusLayout;
    }

    /**
     * A null or empty key never matches. A match also needs a cached result.
     */
    public final boolean isSameSource(String episodeKey) {
        String key = episodeKey == null ? "" : episodeKey;
        return !key.isEmpty()
                && key.equals(currentEpisodeKey)
                && cacheEntry != null;
    }

    /**
     * Does nothing until a danmaku source exists. Clipping is turned off so overlay content can
     * draw beyond the container's padding and bounds.
     */
    public final void refreshOverlayOrder() {
        if (controller == null) {
            return;
        }
        if (containerLayout != null) {
            containerLayout.setClipToPadding(false);
            containerLayout.setClipChildren(false);
        }
        if (bodyFrame != null && bodyFrame.getParent() != null) {
            bodyFrame.bringToFront();
        }
        controller.reset();
        controller.refresh();
        if (containerLayout != null) {
            // Posted so it runs after the current layout pass has applied the new order.
            containerLayout.post(new ActionRunnable(this, 3));
        }
    }

    @Override
    public final String getLabel() {
        return "播放";
    }

    /**
     * Uses the player's duration when it is positive. Otherwise it parses the formatter's stored
     * text, and returns 0 when there is neither.
     */
    public final long getDuration() {
        if (mediaPlayer != null) {
            long duration = mediaPlayer.getDuration();
            if (duration > 0L) {
                return duration;
            }
        }
        if (fullscreenState == null) {
            return 0L;
        }
        return TimeFormatter.parseTime((String) fullscreenState.second);
    }

    public final void loadDanmaku(EpisodeInfo item) {
        // Loading needs danmaku enabled, an API client, a playlist, at least one overlay and an
        // episode.
        if (!danmakuEnabled
                || apiClient == null
                || playlist == null
                || (danmakuView == null && activeAction == null)
                || item == null) {
            return;
        }
        String mediaName = getVideoTitle();
        if (mediaName.isEmpty()) {
            return;
        }
        String sourceKey = buildEpisodeKey(mediaName, item);
        DanmakuOverlayView activePlayerView = getActivePlayer();
        if (activePlayerView != null) {
            activePlayerView.setSourceText(sourceKey);
        }
        // The cached result is reused. The view is reloaded only when its current key differs, and
        // a missing cached source is shown as empty.
        if (isSameSource(sourceKey)) {
            if (activePlayerView != null) {
                DanmakuSource source = (DanmakuSource) cacheEntry.source;
                long position = getPosition();
                if (source == null) {
                    source = DanmakuSource.empty();
                }
                if (!((String) source.key).equals(activePlayerView.currentKey)) {
                    activePlayerView.setData(source, position);
                }
            }
            return;
        }
        // A load for this key has already been started, so it is not requested again.
        if (sourceKey.equals(currentUrl)) {
            return;
        }

        // Any unfinished earlier load is cancelled before the new one starts.
        Future future = danmakuFuture;
        danmakuFuture = null;
        if (future != null && !future.isDone()) {
            future.cancel(true);
        }
        currentUrl = sourceKey;
        // Each request gets a new serial. The task carries its own serial, which can be compared
        // with the latest one to tell whether the request has been replaced.
        int sourceSerial = ++danmakuSerial;

        ExecutorService executor;
        // The executor is created lazily under the lock, and created again if it was shut down, so
        // a submit never targets a dead executor.
        synchronized (this) {
            ExecutorService current = danmakuExecutor;
            if (current == null || current.isShutdown()) {
                danmakuExecutor = Executors.newSingleThreadExecutor(new DaemonThreadFactory("sunshine-danmaku-load", 0));
            }
            executor = danmakuExecutor;
        }
        danmakuFuture = executor.submit(new DanmakuLoadTask(this, sourceSerial, sourceKey, mediaName, item));
    }

    /**
     * Elevation sets the stacking: loading at 23, bars at 24, and error or content panels at 25.
     * The cover layers raised last sit higher still.
     */
    public final void bringControlsToFront() {
        if (bottomBar != null) {
            setElevationDp(bottomBar, 24);
            bottomBar.bringToFront();
        }
        if (titleText != null) {
            setElevationDp(titleText, 24);
            titleText.bringToFront();
        }
        if (hintView != null) {
            setElevationDp(hintView, 24);
            hintView.bringToFront();
        }
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            setElevationDp(loadingView, 23);
            loadingView.bringToFront();
        }
        if (errorPanel != null && errorPanel.getVisibility() == View.VISIBLE) {
            setElevationDp(errorPanel, 25);
            errorPanel.bringToFront();
        }
        if (contentLayout != null && contentLayout.getVisibility() == View.VISIBLE) {
            setElevationDp(contentLayout, 25);
            contentLayout.bringToFront();
        }
        if (controlsLayer != null) {
            bringCoverToFront();
        }
    }

    @Override
    public final boolean isFocused() {
        return true;
    }

    public final EpisodeInfo getCurrentItem() {
        List items = getItems();
        // Returns null for an out-of-range selection, including any index on an empty list.
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return null;
        }
        return (EpisodeInfo) items.get(selectedIndex);
    }

    public final void bringCoverToFront() {
        Context context = fullscreenPanel == null ? null : fullscreenPanel.getContext();
        if (context == null && controlsLayer != null) {
            context = controlsLayer.getContext();
        }
        if (backdropView != null) {
            // The backdrop sits at 35 and the controls layer at 36, so the controls are always
            // drawn above their backdrop.
            setElevationDp(backdropView, 35);
            backdropView.bringToFront();
        }
        if (controlsLayer != null && context != null) {
            setElevationDp(controlsLayer, 36);
            controlsLayer.bringToFront();
        }
    }

    @Override
    public final void release() {
    }

    /**
     * Returns an empty list when there is no current episode, so callers can index-check without a
     * null check.
     */
    public final List getItems() {
        SourceEntry source = getCurrentEpisode();
        if (source == null) {
            return Collections.EMPTY_LIST;
        }
        return source.episodes;
    }

    public final void restoreSelection(ApiClient api, String title) {
        // The history lookup runs only when the source has no explicit timeout, lifetime, retry
        // count or tag. The title must also match the configured name.
        if (api == null || hasCustomLayout) {
            return;
        }
        final SourceState config = this.config;
        if (config.timeoutMs > 0L
                || config.lifetimeMs > 0L
                || config.minRetries > 0
                || !trimOrEmpty(config.tag).isEmpty()) {
            return;
        }
        String targetTitle = trimOrEmpty(title);
        if (targetTitle.isEmpty() || targetTitle.trim().isEmpty() || !targetTitle.trim().equals(trimOrEmpty(config.name))) {
            return;
        }
        AudioTrackInfo matchedEntry = null;
        String selectedName = targetTitle.trim();
        if (!selectedName.isEmpty()) {
            // History pages hold up to 28 entries; a shorter page is the last one.
            for (int pageIndex = 1; ; pageIndex++) {
                ArrayList entries = api.fetchHistory(pageIndex);
                int entrySize = entries.size();
                for (int i = 0; i < entrySize; i++) {
                    AudioTrackInfo entry = (AudioTrackInfo) entries.get(i);
                    // Entries with no media or with a different id are skipped.
                    if (entry == null || entry.media == null || !selectedName.equals(entry.media.id)) {
                        continue;
                    }
                    matchedEntry = entry;
                    break;
                }
                if (matchedEntry != null || entries.size() < 28) {
                    break;
                }
            }
        }
        // The checks are repeated, and a match must also have an id equal to the title, before the
        // config is applied.
        if (targetTitle.trim().isEmpty()
                || !targetTitle.trim().equals(trimOrEmpty(config.name))
                || matchedEntry == null
                || matchedEntry.media == null
                || !targetTitle.equals(trimOrEmpty(matchedEntry.media.id))) {
            return;
        }
        config.applyConfig(matchedEntry);
    }
}

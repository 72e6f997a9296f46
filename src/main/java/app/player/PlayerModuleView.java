/*
 * Drives a TV player page, from the details screen through inline and fullscreen playback.
 * createView builds the page and starts a background PlayerTask. Episode and line choices go
 * through playEpisode and selectSource into loadEpisode. That method either plays a cached Record
 * or submits a parse, and play defers start until fitVideoLayout finds the video view laid out.
 * showOverlay moves the page onto the activity's decor view, where one modal panel at a time lives
 * in controlsLayer and closeFullscreenPanel undoes it all. Danmaku are fetched on their own
 * single-thread executor and merged with richerDanmaku through a shared cache map.
 * playbackRequestSerial and danmakuSerial let late background results recognise that they are
 * stale, and releasePlayer bumps both before tearing everything down.
 */
package app.player;

import com.peldevia.tvbox.R;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import app.home2.Activatable;
import app.home2.ItemPresenter;
import app.home2.ScreenTask;
import app.image.TextChip;
import danmaku.DanmakuLoader;
import guide.GuideView;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import media.ProtoBuffer;
import media.ProtoFieldHandler;
import app.model.SearchItem;
import app.ui.MediaHelper;
import media.PlayItem;
import overlay.SpeedSelector;
import panels.SettingsPanel;
import playlist.PlaylistView;
import prefs.DanmakuStyle;
import prefs.DanmakuStyles;
import prefs.PlayerPreset;
import prefs.PlayerSettings;
import timing.DanmakuTimer;
import ui.ViewUtils;
import app.text.TextFactory;
import android.util.TypedValue;
import android.view.Gravity;
import app.account.ui.MultiTask;
import app.api.PlaybackException;
import app.common.DanmakuTask;
import app.layout.LayoutFactory;
import app.render.DanmakuConfig;
import app.danmaku.DanmakuRenderer;
import app.render.DanmakuPaint;
import app.render.DanmakuItemFactory;
import app.render.ScaleEntry;
import app.gesture.GestureOverlay;
import app.model.PlaylistData;
import app.report.ProgressReporter;
import player.VideoPlayer;
import java.lang.reflect.Field;
import android.os.SystemClock;
import android.widget.HorizontalScrollView;
import app.catalog.PlayerBridge;
import app.image.DispatchTask;
import app.image.FocusBoundary;
import app.image.TvUtils;
import app.playback.cache.DanmakuSource;
import app.playback.cache.PlaybackCacheManager;
import app.ui.CachedBitmap;
import danmaku.DanmakuLoadResult;
import app.model.EpisodeInfo;
import player.ExoMediaPlayer;
import player.IjkVideoPlayer;
import player.SystemVideoPlayer;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.widget.ImageView;
import app.account.ui.PlayerTask;
import app.api.ApiClient;
import app.catalog.Record;
import app.image.ImageKind;
import app.image.ImageLoader;
import app.image.ImageUrls;
import app.model.AudioTrackInfo;
import app.model.SourceEntry;
import player.PlaybackSpeedRange;
import java.util.concurrent.Executors;
import app.layout.ItemStats;
import app.input.ActionMapper;
import app.model.HistoryItem;
import app.playback.ProgressTimeline;
import app.ui.UiActionTask;
import app.ui2.BackKeyHandler;
import java.util.Iterator;
import player.TextTrack;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ViewTreeObserver;
import app.account.ui.GlobalFocusListener;
import app.ui.RetryPolicy;
import app.common.MapUtils;
import model.DanmakuItemData;
import audio.table.SampleTable;
import java.net.URLEncoder;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import filter.DanmakuFilter;
import media.MediaDetail;
import page.ContentPage;
import app.image.FocusHighlightDrawable;
import java.util.function.Consumer;
import action.GridRefreshAction;
import catalog.NumberParser;
import app.account.ui.FocusRequester;
import media.timeline.SampleTimeline;
import app.danmaku.DataHolder;
import app.rpc.Request;
import app.net.ApiResponse;
import app.playback.BackgroundTask;
import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import player.PanelListView;
import player.StatusLabel;

/** Player screen: playback, source and episode selection, and the on-screen settings menu. */
/** Player page with episode controls, loading, and speed state. */
// Player view: fullscreen panels, the source and episode pickers, danmaku list loading,
// status text and video layout.
public final class PlayerModuleView implements ItemPresenter, Activatable {
    public float dragOffsetX;
    public boolean menuVisible;
    public float dragOffsetY;
    public LinearLayout menuColumn;
    /**
     * Raised by loadEpisode, reloadPlayback and releasePlayer. Background loads capture it, and
     * applyPendingSeek compares lastProgress against it, so a result or resume seek made for an
     * older request is ignored. It is volatile because worker threads read it.
     */
    public volatile int playbackRequestSerial;
    public LinearLayout submenuColumn;
    /**
     * Raised by loadDanmaku(EpisodeInfo) and releasePlayer. isCurrentLoad and endDanmakuLoad
     * accept a task only while its captured serial still equals this value, so a superseded
     * danmaku load cannot install its result or clear the newer future.
     */
    public volatile int danmakuSerial;
    public boolean menuBuilt;
    /**
     * Created lazily under the instance lock in loadDanmaku(EpisodeInfo), and shut down and nulled
     * by releasePlayer under the same lock; an executor found shut down is replaced on the next
     * load.
     */
    public ExecutorService danmakuExecutor;
    public boolean dragging;
    public boolean submenuVisible;
    /**
     * Created by getParseExecutor; loadEpisode and reloadPlayback submit episode parsing to it.
     * releasePlayer shuts it down, and a shut-down executor is recreated on next use.
     */
    public ExecutorService loadExecutor;
    public boolean resizing;
    public FrameLayout menuPanel;
    /**
     * Future of the running danmaku load. A new load cancels it with interrupt, releasePlayer
     * cancels it, and endDanmakuLoad nulls it only for the load that is still current.
     */
    public Future danmakuFuture;
    public FrameLayout submenuPanel;
    public View menuFocusView;
    public PlaybackSession playbackSession;
    public FrameLayout popupLayer;
    public DelayedAction delayedAction;
    public long lastKeyTime;
    public View popupFocusView;
    public long lastSeekTime;
    public View focusBeforeFullscreen;
    public OverlayPanel popupPanel;
    public int seekStepCount;
    public View focusBeforeMenu;
    /**
     * Set by seekByKey while arrow presses accumulate a target in seekTargetMs; commitSeek applies
     * and clears it, and onPlaybackError clears it without seeking.
     */
    public boolean seekPending;
    public ViewGroup originalParent;
    public SpeedSelector speedSelector;
    public ControlsState controlsState;
    public boolean controlsVisible;
    public boolean lockVisible;
    public long seekStartTime;
    public boolean locked;
    public LinearLayout lineRowLayout;
    public EpisodePager episodePager;
    public boolean bufferingShown;
    public TextView titleText;
    public int selectedLine;
    public TextChip playPauseButton;
    public int selectedEpisode;
    public boolean readyReported;
    public TextChip prevButton;
    public boolean seekPreviewVisible;
    public long bufferingStartTime;
    public TextChip nextButton;
    public long seekPreviewPosition;
    public boolean stalled;
    public boolean skipOpening;
    public long lastProgressTime;
    public TextView positionText;
    public boolean skipEnding;
    /**
     * Last position saved for the episode. getCurrentPosition falls back to it when the player
     * reports 0, and getPosition uses it when autoplay is off; loadEpisode resets it to 0 for each
     * new episode.
     */
    public long lastPosition;
    public TextView durationText;
    /**
     * The aspect choice made in the settings panel; applyAspectRatio copies it into aspectPreset,
     * which is the value the layout code reads.
     */
    public int aspectMode;
    public long lastDuration;
    public TextView clockText;
    public long lastSaveTime;
    public TextView speedText;
    public boolean released;
    public ProgressBarView progressBar;
    public int decoderType;
    public FrameLayout progressContainer;
    public int windowMode;
    public long lastDanmakuSync;
    /**
     * seekByKey keeps the sign of the last seek direction here (+1 or -1) to tell whether a held
     * key changed direction.
     */
    public int retryCount;
    public LinearLayout infoRow;
    public boolean customScreen;
    public long retryTime;
    public TextView networkSpeedText;
    public int rotation;
    public boolean retrying;
    public TextChip danmakuButton;
    public long loadStartTime;
    public LinearLayout toastLayout;
    public TextChip favoriteButton;
    public TextView toastTitle;
    public TextChip settingsButton;
    public PlayItem playItem;
    public MenuList lineMenu;
    public TextView toastMessage;
    public PlayerSettings settings;
    public MenuList episodeMenu;
    public DanmakuLoader danmakuLoader;
    /**
     * Episode key (buildEpisodeKey) of the danmaku load started last. loadDanmaku(EpisodeInfo)
     * skips a second request for the same key, and isCurrentLoad and endDanmakuLoad compare
     * finished loads against it.
     */
    public String currentUrl;
    public boolean danmakuEnabled;
    public long danmakuOffset;
    public String currentTitle;
    public LinearLayout settingsColumn;
    public long danmakuStartTime;
    public View videoView;
    public LinearLayout settingsOptions;
    public FrameLayout videoContainer;
    public LinearLayout settingsTabs;
    public boolean danmakuLoaded;
    public FrameLayout fullscreenContainer;
    public TextChip settingsBackButton;
    public boolean danmakuLoading;
    public boolean fullscreen;
    public LinearLayout screenPresetList;
    public boolean danmakuPaused;
    public GuideView guideView;
    public LinearLayout screenEditor;
    public boolean pendingResume;
    public FrameLayout overlayContainer;
    public GridLayout episodeGrid;
    public boolean prepared;
    public PlaylistView playlistView;
    public SettingsPanel settingsPanel;
    public boolean completed;
    public OverlayPanel overlayPanel;
    public int screenLeft;
    public GuideView secondaryGuideView;
    public View placeholderView;
    public int screenTop;
    public ViewGroup.LayoutParams originalLayoutParams;
    public int screenWidth;
    public List lines;
    public String lineName;
    public float scaleX;
    public float scaleY;
    public int topBarVisibility;
    public int bottomBarVisibility;
    /**
     * Parallel to savedVisibilities: entry i of that list holds the visibility this view had
     * before setVisibilityRemembered first changed it. showOverlay and restoreState clear both
     * lists together.
     */
    public final ArrayList hiddenViews;
    public final ArrayList savedVisibilities;
    public String danmakuUrl;
    public String danmakuSource;
    public String danmakuTitle;
    public String lastError;
    public String errorDetail;
    public String screenPresetName;
    public List screenPresets;
    public float playbackSpeed;
    public int decoderMode;
    public boolean danmakuVisible;
    public int danmakuTextSize;
    public int danmakuOpacity;
    public int danmakuDensity;
    public int danmakuSpeed;
    public boolean danmakuMerge;
    public int autoHideSeconds;
    public int subtitleMode;
    public int audioMode;
    public String searchKeyword;
    /**
     * Resolved Records keyed by TextFactory.buildCacheKey. loadEpisode removes the entry it reads,
     * so each record is used at most once, and createView empties the map for a new page.
     */
    public final LinkedHashMap cacheMap;
    public String danmakuKey;
    public long pendingSeek;
    public long resumePosition;
    public long skipOpeningPosition;
    public long skipEndingPosition;
    /**
     * The runnable scheduleProgressUpdate posts to mainHandler; every path that stops progress
     * ticks removes it from the handler and clears inDanmakuMode so it can be posted again later.
     */
    public final DanmakuTimer boundsCache;
    public final SourceState config;
    public final Handler mainHandler;
    public final ScreenTask listener;

    /**
     * The main-thread handler is looked up defensively: when no main looper is available or the
     * lookup throws, `mainHandler` stays null, so every use of it must tolerate null.
     */
    public PlayerModuleView(SourceState state, ScreenTask task) {
        Handler mainHandler = null;
        try {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                mainHandler = new Handler(mainLooper);
            }
        } catch (RuntimeException ignored) {}
        List empty = Collections.EMPTY_LIST;
        lines = empty;
        lineName = "";
        PlayerPreset defaultPreset = PlayerPreset.DEFAULT;
        scaleX = 1.0F;
        scaleY = 1.0F;
        topBarVisibility = 8;
        bottomBarVisibility = 8;
        hiddenViews = new ArrayList<>();
        savedVisibilities = new ArrayList<>();
        danmakuUrl = "";
        danmakuSource = "";
        danmakuTitle = "";
        lastError = "";
        errorDetail = "";
        widthPercent = 100;
        heightPercent = 100;
        screenPresetName = VodParser.customName(0);
        screenPresets = empty;
        playbackSpeed = 1.0F;
        DanmakuStyle defaultStyle = DanmakuStyles.DEFAULT;
        decoderMode = 1;
        danmakuVisible = true;
        danmakuTextSize = 22;
        danmakuOpacity = 80;
        danmakuDensity = 30;
        danmakuSpeed = 10;
        danmakuMerge = true;
        autoHideSeconds = 5;
        subtitleMode = 1;
        audioMode = 1;
        // The preferred subtitle language starts empty (none); the subtitle menu and the track
        // listener keep it under keyword.
        keyword = "";
        cacheMap = new LinkedHashMap<>();
        danmakuKey = "";
        pendingSeek = -1L;
        resumePosition = -1L;
        skipOpeningPosition = -1L;
        skipEndingPosition = -1L;
        // One timer object, bound to this view, is reused for every round of progress ticks;
        // posting it twice is avoided by removing it first in scheduleProgressUpdate.
        boundsCache = new DanmakuTimer(2, this);
        // A null state is replaced by a fresh SourceState, so `config` is never null after
        // construction.
        this.config = state == null ? new SourceState() : state;
        this.mainHandler = mainHandler;
        this.listener = task;
    }

    /**
     * Whole values within 0.001 get a fixed one-decimal form, others Float.toString: 2.0004 gives
     * "2.0X" and 1.25 gives "1.25X". describeSetting builds the speed label with the same rule.
     */
    public static String formatSpeedLabel(float speed) {
        if (Math.abs(speed - Math.round(speed)) < 0.001F) {
            return Math.round(speed) + ".0X";
        }
        return Float.toString(speed) + "X";
    }

    /**
     * Full-screen tinted layer placed under a modal panel. It takes neither focus nor clicks, so
     * D-pad focus cannot land on it, and its tag identifies it for code that searches by tag.
     */
    public static FrameLayout createPopupBarrier(Context context, int color) {
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(color);
        layout.setFocusable(false);
        layout.setClickable(false);
        layout.setTag("fullscreen_popup_barrier");
        return layout;
    }

    /**
     * The favourite state is stored in the chip_selected tag and shown only through accent, text
     * and text colour. selected and active are forced off so focus styling does not mix with it; a
     * null view is ignored.
     */
    public static void applyFavoriteState(TextView view, boolean favorite) {
        if (view == null) {
            return;
        }
        view.setTag(R.id.chip_selected, favorite ? Boolean.TRUE : Boolean.FALSE);
        view.setSelected(false);
        if (view instanceof TextChip) {
            TextChip chip = (TextChip) view;
            chip.setActive(false);
            chip.setAccent(favorite);
        }
        view.setText(favorite ? "\u2665 \u5df2\u6536\u85cf" : "\u6536\u85cf");
        view.setTextColor(favorite ? -50340 : -1);
    }

    /**
     * The size passed to the factory is replaced by a pixel size from dpToPx, so the title scales
     * with screen density like the rest of the panel.
     */
    public static void addSectionTitle(Context context, LinearLayout layout, String title) {
        TextView view = TextFactory.label(context, title, 22.0F, -4601894, 1);
        view.setTextSize(0, ViewUtils.dpToPx(context, 22.0F));
        view.setGravity(19);
        view.setIncludeFontPadding(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(context, 38.0F));
        params.topMargin = ViewUtils.dpToPx(context, 24.0F);
        layout.addView(view, params);
    }

    // Stores the set under the key; once a set with danmaku wins, every other cached key is cleared.
    public static void storeDanmakuCache(Map cache, String key, ItemList danmaku) {
        if (cache != null && key != null && !key.isEmpty()) {
            synchronized (cache) {
                ItemList best;
                // best ends as the richest non-null set already cached, or an empty set when
                // nothing is cached.
                if (cache.isEmpty()) {
                    best = ItemList.empty();
                } else {
                    best = ItemList.empty();
                    for (ItemList cached : (Collection<ItemList>) cache.values()) {
                        if (cached == null) {
                            continue;
                        }
                        best = richerDanmaku(cached, best);
                    }
                }
                // Example: best holds 200 items and the new set 150. richerDanmaku returns best,
                // so the set loses and its key is stored as empty below. A tie also loses, because
                // richerDanmaku favours its second argument.
                ItemList richer = richerDanmaku(danmaku, best);
                if (!hasDanmaku(best) || richer != best) {
                    cache.put(key, danmaku);
                    // Only a set that actually has danmaku clears the others. They are replaced
                    // with empty sets rather than removed, so a later loadDanmaku for those keys
                    // finds a cache hit and makes no request.
                    if (hasDanmaku(danmaku) && !cache.isEmpty()) {
                        ArrayList keys = new ArrayList<>(cache.keySet());
                        int size = keys.size();
                        int index = 0;
                        while (index < size) {
                            Object item = keys.get(index);
                            index++;
                            String otherKey = (String) item;
                            ItemList other = (ItemList) cache.get(otherKey);
                            if (!key.equals(otherKey) && other != null) {
                                cache.put(otherKey, ItemList.empty());
                            }
                        }
                        if (!key.isEmpty()) {
                            cache.put(key, danmaku);
                        }
                    }
                    return;
                }
                // A losing set still records its key, as an empty set, so that address is not
                // fetched again while the map lives.
                cache.put(key, ItemList.empty());
            }
            return;
        }
    }

    public static void showKeyboard(EditText text) {
        if (text != null) {
            InputMethodManager systemService = (InputMethodManager) text.getContext().getSystemService("input_method");
            if (systemService != null) {
                systemService.showSoftInput(text, 2);
            }
        }
    }

    /**
     * Line name, then the episode count and a suffix in parentheses; a line with 24 episodes ends
     * in "(24" plus the suffix. group.episodes must be non-null.
     */
    public static String groupTitle(SourceEntry group) {
        return VodParser.lineName(group.key, group.name) + " (" + group.episodes.size() + "\u96c6)";
    }

    /**
     * Both inputs are normalized, and an empty one never matches. A name matches when it equals or
     * contains the key; for the five site keys loadDanmaku lists, it also matches on that key's
     * alternative spellings. Any other key gets no alternatives and fails.
     */
    public static boolean matchesPlatform(String name, String platform) {
        String normalizedName = normalize(name);
        String normalizedPlatform = normalize(platform);
        if (!normalizedName.isEmpty() && !normalizedPlatform.isEmpty()) {
            if (!normalizedName.equals(normalizedPlatform) && !normalizedName.contains(normalizedPlatform)) {
                if ("qq".equals(normalizedPlatform)) {
                    if (!normalizedName.contains("\u817e\u8baf") && !normalizedName.contains("tencent")) {
                        return false;
                    }
                } else if ("mgtv".equals(normalizedPlatform)) {
                    if (!normalizedName.contains("\u8292\u679c") && !normalizedName.contains("mango")) {
                        return false;
                    }
                } else if ("qiyi".equals(normalizedPlatform)) {
                    if (!normalizedName.contains("\u7231\u5947\u827a") && !normalizedName.contains("iqiyi")) {
                        return false;
                    }
                } else {
                    // This key has a single alternative spelling and returns its test directly.
                    if ("youku".equals(normalizedPlatform)) {
                        return normalizedName.contains("\u4f18\u9177");
                    }
                    // Reached for the last listed key or for an unknown key: the unknown key fails
                    // outright, the listed one only if none of its three spellings occur.
                    if (!"bilibili".equals(normalizedPlatform)
                            || !normalizedName.contains("\u54d4\u54e9") && !normalizedName.contains("b\u7ad9")
                                    && !normalizedName.contains("bili")) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public static LinearLayout.LayoutParams smallButtonParams(Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 88.0F),
                ViewUtils.dpToPx(context, 44.0F));
        params.leftMargin = ViewUtils.dpToPx(context, 8.0F);
        return params;
    }

    // More items wins; on a tie the larger total wins, otherwise the second set is kept.
    public static ItemList richerDanmaku(ItemList first, ItemList second) {
        int size = first.items.size();
        int otherSize = second.items.size();
        // Item count decides first, the reported total only on equal counts. 120 items beat 80;
        // with 80 each, totals 500 and 400 keep the first; equal counts and totals keep the
        // second.
        if (size != otherSize ? size > otherSize : first.total > second.total) {
            return first;
        }
        return second;
    }

    /**
     * Used for the preset JSON scales: values within 0.0001 of a whole number print as "N.0", so
     * 1.0 gives "1.0" and 0.75 gives "0.75".
     */
    public static String formatDecimal(float value) {
        if (Math.abs(value - Math.round(value)) < 0.0001F) {
            return Integer.toString(Math.round(value)) + ".0";
        }
        return Float.toString(value);
    }

    /**
     * Serializes the existing presets, at most nine of them, and appends one new custom entry, so
     * the array never holds more than ten. Every entry, old ones included, gets the current time
     * as both timestamps. A blank name falls back to VodParser.customName of the preset count.
     */
    public static String buildScreenPresetsJson(List presets, String name, int widthPercent, int heightPercent, int offsetX,
            int offsetY) {
        long currentTimeMillis = System.currentTimeMillis();
        if (presets == null) {
            presets = Collections.EMPTY_LIST;
        }
        String presetName = name != null && !name.trim().isEmpty() ? name.trim()
                : VodParser.customName(presets.size());
        StringBuilder builder = new StringBuilder("{\"entries\":[");
        int count = 0;
        for (ArchiveEntry preset : (List<ArchiveEntry>) presets) {
            // Null presets are skipped and do not count toward the nine.
            if (preset != null && count < 9) {
                if (count > 0) {
                    builder.append(',');
                }
                appendPresetJson(builder, preset.id, preset.name, preset.widthPercent, preset.heightPercent, preset.offsetX,
                        preset.offsetY, currentTimeMillis, currentTimeMillis);
                count++;
            }
        }
        // The separator before the new entry is written only when a preset came first, which keeps
        // the array valid for an empty or null list.
        if (count > 0) {
            builder.append(',');
        }
        // The id is unique per millisecond, since it is built from the current time.
        appendPresetJson(builder, "custom_screen_" + currentTimeMillis, presetName, widthPercent, heightPercent, offsetX, offsetY,
                currentTimeMillis, currentTimeMillis);
        return builder.append("]}").toString();
    }

    /**
     * Returns whether the params changed, so callers invalidate only when needed. Params that are
     * not FrameLayout params are replaced by new ones, and then the change test is skipped, so
     * true is returned.
     */
    public static boolean applyTopLeftSize(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        boolean isFrameParams = layoutParams instanceof FrameLayout.LayoutParams;
        FrameLayout.LayoutParams params;
        if (isFrameParams) {
            params = (FrameLayout.LayoutParams) layoutParams;
        } else {
            params = new FrameLayout.LayoutParams(width, height);
        }
        // Already matching frame params are left alone, avoiding a layout request on every call.
        if (isFrameParams && params.width == width && params.height == height && params.leftMargin == 0
                && params.topMargin == 0 && params.gravity == 51) {
            return false;
        }
        params.width = width;
        params.height = height;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.gravity = 51;
        view.setLayoutParams(params);
        return true;
    }

    public static LinearLayout.LayoutParams buttonParams(Context context, int widthDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, widthDp),
                ViewUtils.dpToPx(context, 44.0F));
        params.leftMargin = ViewUtils.dpToPx(context, 10.0F);
        return params;
    }

    public static TextChip createToolbarChip(Context context, String text) {
        TextChip chip = TextFactory.chip(context, text, 16);
        chip.setBackground(createToggleButtonBackground(context));
        chip.setSingleLine(true);
        chip.setGravity(17);
        chip.setDesignTextSize(16);
        chip.setPaddingDp(18, 10);
        chip.setMinSizeDp(112, 44);
        chip.setDesignCornerRadius(14);
        chip.setActive(false);
        chip.setShadowLayer(ViewUtils.dpToPx(context, 7.0F), 0.0F, 0.0F, -2010664705);
        return chip;
    }

    /**
     * The index is clamped into the child range: -3 focuses child 0, and 99 with five children
     * focuses child 4. True is returned even if the child refuses focus; an empty or null layout
     * gives false.
     */
    public static boolean focusChildAt(LinearLayout layout, int index) {
        if (layout != null && layout.getChildCount() != 0) {
            layout.getChildAt(Math.max(0, Math.min(Math.max(0, index) / Math.max(1, 1), layout.getChildCount() - 1)))
                    .requestFocus();
            return true;
        }
        return false;
    }

    // Key: lower-cased address without its "url" parameter, the item's source key, then the decoded "url" target.
    public static String danmakuCacheKey(app.media.DanmakuSource item, String url) {
        String empty = "";
        String trimmed;
        if (url == null) {
            trimmed = "";
        } else {
            trimmed = url.trim();
        }
        String query;
        if (trimmed == null) {
            query = "";
        } else {
            query = trimmed.trim();
        }
        int queryStart = query.indexOf(63);
        String target;
        // Takes the value of the first parameter named url, in any case; it is still
        // percent-encoded here.
        lookup: {
            if (queryStart >= 0 && queryStart < query.length() - 1 && !"url".isEmpty()) {
                for (String param : query.substring(queryStart + 1).split("&")) {
                    int separator = param.indexOf(61);
                    if (separator > 0 && "url".equalsIgnoreCase(param.substring(0, separator).trim())) {
                        target = param.substring(separator + 1).trim();
                        break lookup;
                    }
                }
            }
            target = "";
        }
        if (!target.isEmpty()) {
            String decoded = target.trim();
            // Values that cannot be decoded keep their raw form rather than failing the key.
            try {
                decoded = URLDecoder.decode(decoded, StandardCharsets.UTF_8.name());
            } catch (IllegalArgumentException | UnsupportedEncodingException ignored) {}
            target = decoded.trim();
        }
        String base;
        if (trimmed == null) {
            base = "";
        } else {
            base = trimmed.trim();
        }
        // The address is rebuilt from its non-url parameters in their original order. Parameters
        // with no name before the separator are dropped too, so they never affect the key.
        int baseQueryStart = base.indexOf(63);
        if (baseQueryStart >= 0) {
            StringBuilder builder = new StringBuilder(base.substring(0, baseQueryStart));
            String[] params = base.substring(baseQueryStart + 1).split("&");
            int appended = 0;
            for (String param : params) {
                int separator = param.indexOf(61);
                if (separator > 0 && !"url".equalsIgnoreCase(param.substring(0, separator).trim())) {
                    builder.append(appended != 0 ? '&' : '?');
                    builder.append(param);
                    appended = 1;
                }
            }
            base = builder.toString();
        }
        // Example: for an address with parameters x=1 and url=a%2Fb and an item titled T, the key
        // is the lower-cased address with only x=1 left, a newline, T, a newline and a/b. Without
        // a url parameter the last part is the whole trimmed address, so two addresses differing
        // only in url encoding share one key.
        String sourceKey = item != null ? item.title : empty;
        return new StringBuilder().append(base.toLowerCase(Locale.ROOT)).append("\n").append(sourceKey).append("\n")
                .append(!target.isEmpty() ? target : trimmed).toString();
    }

    public static String trimToEmpty(String text) {
        if (text == null) {
            return "";
        }
        return text.trim();
    }

    /**
     * Walks the parent chain, counting the view itself as its own descendant; the walk ends when a
     * parent is not a View.
     */
    public static boolean isDescendantOf(View view, View ancestor) {
        while (view != null) {
            if (view == ancestor) {
                return true;
            }
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                view = (View) parent;
                continue;
            }
            view = null;
        }
        return false;
    }

    // Falls back to touch-mode focus when a plain focus request does not take.
    public static boolean forceFocus(View view) {
        if (view != null) {
            boolean requestFocus = view.requestFocus();
            View rootView = view.getRootView();
            // A true result from requestFocus is not trusted alone; the window must also report
            // this view as focused.
            if (!requestFocus || rootView != null && rootView.findFocus() != view) {
                boolean focusableInTouchMode = view.isFocusableInTouchMode();
                view.setFocusableInTouchMode(true);
                int focused;
                try {
                    if (!view.requestFocusFromTouch() && !view.requestFocus()) {
                        focused = 0;
                    } else {
                        focused = 1;
                    }
                } finally {
                    view.setFocusableInTouchMode(focusableInTouchMode);
                }
                View newRootView = view.getRootView();
                // Success requires the root to name this view as focused afterwards; without a
                // root, the request's own result decides.
                if (focused == 0 || newRootView != null && newRootView.findFocus() != view) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Sets the translation and resets scale to 1, writing only the properties that differ, and
     * returns whether any changed so callers can skip invalidation.
     */
    public static boolean resetTransform(View view, float translationX, float translationY) {
        boolean changed;
        if (Float.compare(view.getTranslationX(), translationX) != 0) {
            view.setTranslationX(translationX);
            changed = true;
        } else {
            changed = false;
        }
        if (Float.compare(view.getTranslationY(), translationY) != 0) {
            view.setTranslationY(translationY);
            changed = true;
        }
        if (Float.compare(view.getScaleX(), 1.0F) != 0) {
            view.setScaleX(1.0F);
            changed = true;
        }
        if (Float.compare(view.getScaleY(), 1.0F) != 0) {
            view.setScaleY(1.0F);
            return true;
        }
        return changed;
    }

    /**
     * 24-hour wall-clock time, used as the clock text stored with the position labels.
     */
    public static String currentTimeText() {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * Content wraps its height, so tall panels scroll. The scroll view itself is not focusable, so
     * D-pad focus goes to the panel's buttons.
     */
    public static ScrollView wrapInScrollView(Context context, LinearLayout layout) {
        ScrollView view = new ScrollView(context);
        view.setFillViewport(false);
        view.setClipToPadding(false);
        view.setOverScrollMode(2);
        view.setFocusable(false);
        view.setDescendantFocusability(262144);
        view.addView(layout, new FrameLayout.LayoutParams(-1, -2));
        return view;
    }

    /**
     * True when the label starts with either of the two time-row labels buildSkipRow passes to
     * addTimeRow; null gives false.
     */
    public static boolean isOpeningOrEnding(String label) {
        return label != null && (label.startsWith("\u7247\u5934") || label.startsWith("\u7247\u5c3e"));
    }

    /**
     * hasFocus also counts a focused descendant, so a layout whose child holds focus passes.
     */
    public static boolean isFocusedAndVisible(View view) {
        return view != null && view.isAttachedToWindow() && view.isShown() && view.hasFocus();
    }

    /**
     * Quote and backslash get a backslash before them; newline, carriage return and tab become
     * their two-character escapes. A null becomes the empty string, so callers can pass raw
     * fields.
     */
    public static String escapeJson(String text) {
        if (text == null) {
            text = "";
        }
        StringBuilder builder = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char charAt = text.charAt(i);
            if (charAt != '"' && charAt != '\\') {
                if (charAt == '\n') {
                    builder.append("\\n");
                } else if (charAt == '\r') {
                    builder.append("\\r");
                } else if (charAt == '\t') {
                    builder.append("\\t");
                } else {
                    builder.append(charAt);
                }
            } else {
                builder.append('\\');
                builder.append(charAt);
            }
        }
        return builder.toString();
    }

    /**
     * 2 and 3 name the two alternative engines; every other value, including 1 and unknown ones,
     * reports the default name, which is the engine createPlayer falls back to.
     */
    public static String engineName(int engine) {
        if (engine == 2) {
            return "IJK";
        }
        if (engine == 3) {
            return "\u7cfb\u7edf";
        }
        return "EXO";
    }

    /**
     * Cache first: any hit is returned without a request, including an empty set stored after a
     * failure. A fetched set goes through storeDanmakuCache, so the caller gets the fetched set
     * even when the map keeps an empty one for this key.
     */
    public static ItemList loadDanmaku(app.media.DanmakuSource item, String url, Map cache) {
        if (item != null && url != null && !url.trim().isEmpty()) {
            String key = danmakuCacheKey(item, url);
            if (cache != null) {
                synchronized (cache) {
                    ItemList cached = (ItemList) cache.get(key);
                    if (cached != null) {
                        return cached;
                    }
                }
            }
            // The request runs outside the lock, so other loads can read and write the map while
            // it waits.
            try {
                DanmakuParseResult result = fetchDanmaku(item, url);
                Log.i("PlayerModuleView", "Danmaku external parsed url=" + redactUrl(url) + " drawable="
                        + result.items.size() + " total=" + result.total);
                ItemList danmaku = new ItemList(result.items, result.total);
                if (cache == null) {
                    return danmaku;
                }
                storeDanmakuCache(cache, key, danmaku);
                return danmaku;
            } catch (Exception e) {
                Log.w("PlayerModuleView",
                        "Failed to load external danmaku: " + redactUrl(url) + " message=" + e.getMessage());
                ItemList danmaku = ItemList.empty();
                if (cache != null) {
                    synchronized (cache) {
                        cache.put(key, danmaku);
                    }
                }
                return danmaku;
            }
        }
        // A null item or a blank address gives an empty set and does not touch the cache.
        return ItemList.empty();
    }

    public static TextChip createDialogButton(Context context, String text) {
        TextChip chip = TextFactory.chip(context, text, 16);
        chip.setBackground(createToggleButtonBackground(context));
        chip.setClipToOutline(false);
        chip.setDesignTextSize(16);
        chip.setPaddingDp(12, 8);
        chip.setMinSizeDp(0, 48);
        chip.setShadowLayer(ViewUtils.dpToPx(context, 8.0F), 0.0F, 0.0F, -2010664705);
        return chip;
    }

    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return text.trim().toLowerCase(Locale.ROOT);
    }

    public static LinearLayout.LayoutParams weightedButtonParams(Context context, boolean withRightMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewUtils.dpToPx(context, 48.0F), 1.0F);
        if (withRightMargin) {
            params.rightMargin = ViewUtils.dpToPx(context, 12.0F);
        }
        return params;
    }

    public LinearLayout sideMenuContent;
    public boolean panelVisible;
    public boolean viewMoved;
    public FrameLayout controlsLayer;
    public FrameLayout backdrop;
    public View loadingIndicator;
    public FrameLayout clipContainer;
    public View anchorView;
    public long lastPositionMs;
    public long lastBufferedMs;
    public View focusBeforeError;
    public int stallTicks;
    public ViewGroup movedViewParent;
    public boolean speedStatsVisible;
    public ControlBar inlineControls;
    public TextView errorText;
    public int focusRow;
    public TextChip inlinePlayButton;
    public int focusColumn;
    public boolean seekInFlight;
    public TextChip inlineFullscreenButton;
    public long lastKeyTimeMs;
    public TextChip inlineDanmakuButton;
    public boolean keyRepeating;
    public ControlBar fullscreenControls;
    public long lastSeekTimeMs;
    public long lastTapTimeMs;
    /**
     * True while progress ticks are scheduled. scheduleProgressUpdate posts only when it is false,
     * and releasePlayer, onPlaybackError and stopProgressUpdates clear it.
     */
    public boolean inDanmakuMode;
    public ProgressTrack progressTrack;
    public FrameLayout progressFrame;
    public long bufferingSinceMs;
    public LinearLayout fullscreenErrorLayout;
    public boolean buffering;
    public TextView fullscreenErrorText;
    public TextChip fullscreenPlayButton;
    public TextChip fullscreenEpisodeButton;
    public LinearLayout infoPanel;
    public TextChip fullscreenDanmakuButton;
    public TextView infoTitle;
    public PlaylistData playlist;
    /**
     * Inline danmaku overlay. showOverlay assigns the same object to fullscreenDanmakuView, so
     * code that updates both overlays compares the two fields to avoid doing the work twice.
     */
    public DanmakuOverlayView danmakuView;
    public TextView infoDetail;
    public VideoPlayer mediaPlayer;
    public DanmakuOverlayView fullscreenDanmakuView;
    public DanmakuTask danmakuTask;
    public boolean massiveMode;
    public LinearLayout fullscreenEpisodePanel;
    public long startPositionMs;
    public LinearLayout inlineEpisodePanel;
    public FrameLayout containerLayout;
    public boolean autoPlayNext;
    public FrameLayout surfaceContainer;
    public boolean surfaceReady;
    public GestureOverlay gestureOverlay;
    public boolean gestureActive;
    public FrameLayout playerFrame;
    public ProgressReporter progressReporter;
    /**
     * Non-null while the fullscreen overlay is up. showOverlay sets it, and closeFullscreenPanel,
     * releasePlayer and createView clear it; many methods branch on it to pick the inline or
     * fullscreen views.
     */
    public FocusLayout fullscreenPanel;
    public int currentIndex;
    public GestureOverlay fullscreenGestureOverlay;
    public View movedView;
    public ViewGroup.LayoutParams movedViewParams;
    public float dragDistance;
    public String sourceName;
    public String statusText;
    public String errorMessage;
    public int selectedSourceIndex;
    public int selectedSpeedIndex;
    public int areaIndex;
    public int danmakuDuration;
    public boolean strokeEnabled;
    public long pendingSeekMs;
    public long seekTargetMs;
    public long lastProgressSaveMs;

    /**
     * Shows a picker with one button per option, either inside the fullscreen
     * panel or on top of the inline player's root view.
     */
    public final void showOptionsPanel(String title, String[] options, String selected, StringMatcher callback) {
        if (options == null || options.length == 0) return;
        boolean fullscreen = fullscreenPanel != null;
        if (!fullscreen && containerLayout == null) return;
        if (fullscreen) {
            // The focused view is saved as the anchor only when no modal panel is open, so moving
            // from one panel to another keeps the focus from before the first one.
            if (controlsLayer == null) updateFocusedView();
            removeFullscreenPanels();
        } else {
            // Inline: a previous picker is removed first, focus restored, and the focus at this
            // moment becomes the anchor removeOverlay returns to.
            removeOverlay(true);
            anchorView = findFocusedView();
        }

        Context ctx = (fullscreen ? fullscreenPanel : containerLayout).getContext();
        FocusLayout panel = fullscreen
                ? new FocusLayout(this, ctx, 3)
                : new FocusLayout(this, ctx, 1);
        panel.setFocusable(true);
        panel.setFocusableInTouchMode(false);
        setElevationDp(panel, 36);
        panel.setBackground(createGradientBackground(ctx));
        // The tag carries the title; isFullscreenCustomPanel recognises one particular panel by
        // comparing this tag.
        panel.setTag("fullscreen_custom_panel:".concat(title));
        if (fullscreen) {
            panel.setOnKeyListener(new KeyHandler(this, 4));
        }

        LinearLayout root = createRootLayout(ctx);
        ViewGroup titleRow = LayoutFactory.createRow(ctx, 0, 16);
        TextView titleTv = TextFactory.createLabel(ctx, title, 30.0F, -1, 1);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ViewUtils.scaleToScreenWidth(ctx, 30.0F));
        titleTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleRow.addView(titleTv, new LinearLayout.LayoutParams(0,
                ViewUtils.scaleToScreenWidth(ctx, 52.0F), 1.0F));
        root.addView(titleRow, new LinearLayout.LayoutParams(-1,
                ViewUtils.scaleToScreenWidth(ctx, 52.0F)));
        TextView subTv = TextFactory.createLabel(ctx, title, 22.0F, -1, 1);
        subTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ViewUtils.scaleToScreenWidth(ctx, 22.0F));
        LinearLayout.LayoutParams subLp = new LinearLayout.LayoutParams(
                -1, ViewUtils.scaleToScreenWidth(ctx, 38.0F));
        subLp.topMargin = ViewUtils.scaleToScreenWidth(ctx, 24.0F);
        root.addView(subTv, subLp);

        GridLayout grid = new GridLayout(ctx);
        // Column rule: up to two options get one column each, three to six options get three
        // columns, more get four. Five options lay out as three and two.
        int columns = Math.max(1, options.length);
        if (columns > 2) {
            columns = columns <= 6 ? 3 : 4;
        }
        grid.setColumnCount(columns);
        for (String option : options) {
            TextChip button = TextFactory.createChip(ctx, option, 16);
            button.setBackground(createToggleButtonBackground(ctx));
            button.setSingleLine(true);
            boolean isSelected = option.equalsIgnoreCase(selected);
            button.setDesignTextSize(16);
            button.setActive(isSelected);
            button.setOnClickListener(new SourceClickListener(this, panel, grid,
                    option, callback, fullscreen));
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            int optionCount = options.length;
            int optionColumns = Math.max(1, optionCount);
            if (optionColumns > 2) {
                optionColumns = optionColumns <= 6 ? 3 : 4;
            }
            // Cell width divides the design size from VodParser.getPanelHeight, less 76 and 12 per
            // column gap, among the columns, with a floor of 132. A size of 600 with three columns
            // gives (600 - 76 - 24) / 3 = 166.
            int cellW = (VodParser.getPanelHeight(title, optionCount) - 76
                    - Math.max(0, optionColumns - 1) * 12) / optionColumns;
            lp.width = ViewUtils.scaleToScreenWidth(ctx, Math.max(132, cellW));
            lp.height = ViewUtils.scaleToScreenWidth(ctx, 52.0F);
            lp.setMargins(0, 0,
                    ViewUtils.scaleToScreenWidth(ctx, 12.0F),
                    ViewUtils.scaleToScreenWidth(ctx, 12.0F));
            grid.addView(button, lp);
        }
        ViewUtils.setGridKeyListener(grid, columns,
                new MediaHelper(18), new MediaHelper(18), new MediaHelper(18),
                new MediaHelper(18));
        LinearLayout.LayoutParams grd = new LinearLayout.LayoutParams(-1, -2);
        grd.topMargin = ViewUtils.scaleToScreenWidth(ctx, 10.0F);
        root.addView(grid, grd);

        panel.addView(wrapInScrollView(ctx, root), new FrameLayout.LayoutParams(-1, -1));
        // The panel's preferred size is capped so it keeps a margin inside the screen.
        FrameLayout.LayoutParams boxLp = new FrameLayout.LayoutParams(
                Math.min(ViewUtils.scaleToScreenWidth(ctx, VodParser.getPanelHeight(title, options.length)),
                        ctx.getResources().getDisplayMetrics().widthPixels - ViewUtils.scaleToScreenWidth(ctx, 240.0F)),
                Math.min(ViewUtils.scaleToScreenWidth(ctx, VodParser.getPanelWidth(title, options.length)),
                        ctx.getResources().getDisplayMetrics().heightPixels - ViewUtils.scaleToScreenWidth(ctx, 160.0F)),
                Gravity.CENTER);
        if (fullscreen) {
            // The barrier gets elevation 35, one below the panel's 36, so it dims everything but
            // the panel.
            setElevationDp(backdrop = createPopupBarrier(ctx, -1811939328), 35);
            fullscreenPanel.addView(backdrop, new FrameLayout.LayoutParams(-1, -1));
            fullscreenPanel.addView(panel, boxLp);
            controlsLayer = panel;
            // The controls stay up under the picker: an auto-hide pending from the key that opened
            // it would take focus away from its options.
            cancelAutoHide();
            // Key handlers go on every focusable in the panel except views tagged panel_item,
            // which keep their own listeners.
            setupKeyHandlers(panel);
            bringCoverToFront();
            // busy marks a modal panel as open for panelState; hideCustomPanel clears it again.
            if (panelState != null) {
                panelState.busy = true;
            }
        } else {
            // Inline mode has no fullscreen host, so the picker is hung on the root view.
            View decor = containerLayout.getRootView();
            // Without a FrameLayout root the picker has nowhere to hang, so the saved anchor is
            // dropped and nothing is shown.
            if (!(decor instanceof FrameLayout)) {
                anchorView = null;
                return;
            }
            ((FrameLayout) decor).addView(panel, boxLp);
            // removeOverlay later takes the picker down through this field.
            overlayContainer = panel;
        }

        // Posted so the follow-up task runs after the panel has been attached and laid out; it
        // receives the grid and the selected option.
        panel.post(new MultiTask(this, fullscreen, options, selected, grid, panel, 1));
    }

    /**
     * Pushes the current danmaku preferences into the given view, refreshing
     * only the parts whose values changed.
     */
    public final void applyDanmakuSettings(DanmakuOverlayView view) {
        if (view == null) {
            return;
        }
        // Only the overlay that matches the current mode, fullscreen or inline, may draw.
        view.canDraw = isActivePlayer(view);
        boolean enabled = this.danmakuEnabled;
        int textSize = this.danmakuTextSize;
        int opacity = this.danmakuOpacity;
        int areaIndex = this.areaIndex;
        int speedLevel = this.danmakuDuration;
        boolean stroke = this.strokeEnabled;
        boolean compact = this.massiveMode;
        // Stored preferences are clamped before any comparison: a text size of 95 becomes 80 and
        // an opacity of 5 becomes 10.
        int clampedSize = Math.max(8, Math.min(80, textSize));
        int clampedOpacity = Math.max(10, Math.min(100, opacity));
        int area = DanmakuOverlayView.clampPercent(areaIndex);
        int speed = DanmakuOverlayView.normalizeSpeed(speedLevel);
        boolean sizeChanged = view.textSizeSp != clampedSize;
        boolean opacityChanged = view.opacityPercent != clampedOpacity;
        // The area counts as changed also when the view flagged layoutDirty or the dense mode
        // flips, so either forces line counts and height to be recomputed.
        boolean areaChanged = !(view.areaPercent == area && !view.layoutDirty && view.denseMode == compact);
        boolean compactChanged = view.denseMode != compact;
        boolean speedChanged = view.durationSeconds != speed;
        // The three danmaku kinds are switched back on below regardless; these flags remember
        // which were off so only those are pushed to the config.
        boolean scrollingOff = !view.showScrolling;
        boolean topOff = !view.showTop;
        boolean bottomOff = !view.showBottom;
        boolean visibilityChanged = scrollingOff || topOff || bottomOff;
        boolean strokeChanged = view.showOutline != stroke;
        boolean enabledChanged = view.visible != enabled;
        // styleChanged only needs a redraw, while layoutChanged needs lines and positions rebuilt;
        // together they decide between the handler restart and the plain invalidate at the end.
        boolean styleChanged = opacityChanged || strokeChanged || enabledChanged;
        boolean layoutChanged = sizeChanged || speedChanged || areaChanged || visibilityChanged;
        // Cached text is tied to its size, so the cache is dropped before the new size is stored.
        if (view.textSizeSp != clampedSize) {
            view.cache.clear();
        }
        view.textSizeSp = clampedSize;
        view.visible = enabled;
        view.opacityPercent = clampedOpacity;
        view.areaPercent = area;
        view.durationSeconds = speed;
        view.showScrolling = true;
        view.showTop = true;
        view.showBottom = true;
        view.showOutline = stroke;
        view.denseMode = compact;
        view.layoutDirty = false;
        DanmakuConfig config = view.config;
        if (config != null) {
            if (opacityChanged) {
                // Opacity maps onto 0..255: 80% gives round(0.8 * 255) = 204. The paint's alpha is
                // flagged as enabled for any value below fully opaque.
                float alpha = clampedOpacity / 100.0F;
                DanmakuRenderer renderer = config.renderer;
                if (renderer != null) {
                    int round = Math.round(Math.max(0.0F, Math.min(1.0F, alpha)) * 255.0F);
                    config.alpha = round;
                    DanmakuPaint state = renderer.paint;
                    state.alphaEnabled = round != 255;
                    state.alpha = round;
                }
            }
            if (sizeChanged) {
                int base = view.baseTextSize;
                // The scale is the current pixel size over baseTextSize, or over itself when no
                // base is set, which gives 1. A base of 22 px and a current size of 33 px give
                // 1.5.
                int reference = base <= 0 ? view.getTextSizePx() : base;
                DanmakuConfig current = view.config;
                float scale = (float) view.getTextSizePx() / Math.max(1, reference);
                if (current != null) {
                    DanmakuRenderer renderer = current.renderer;
                    if (renderer != null) {
                        // Zero, negative, NaN or infinite scales fall back to 1.
                        if (!(scale > 0.0F) || Float.isInfinite(scale) || Float.isNaN(scale)) {
                            scale = 1.0F;
                        }
                        // Differences under 0.0001 change nothing. Otherwise both text caches are
                        // cleared and measureFlag is raised so items are measured again at the new
                        // scale.
                        if (!(Math.abs(current.textScale - scale) < 0.0001F)) {
                            current.textScale = scale;
                            renderer.textCache.clearCache();
                            renderer.paint.measureCache.clear();
                            DanmakuPaint state = renderer.paint;
                            state.scaleEnabled = scale != 1.0F;
                            state.scale = scale;
                            current.counters.measureFlag++;
                        }
                    }
                }
            }
            if (strokeChanged) {
                DanmakuConfig current = view.config;
                // The outline uses style 2 and a width of 2.5 scaled units, at least 1 px; without
                // it style 0 is set.
                int style = view.showOutline ? 2 : 0;
                float width = Math.max(1.0F, ViewUtils.scaleToScreenWidth(view.getContext(), 2.5F));
                if (current != null) {
                    DanmakuRenderer renderer = current.renderer;
                    if (renderer != null) {
                        renderer.setTextStyle(style, new float[]{width});
                    }
                }
            }
            if (speedChanged) {
                DanmakuConfig current = view.config;
                if (current != null) {
                    // The factor is the normalized duration over 10, so a normalized 10 gives 1.0
                    // and 15 gives 1.5.
                    float factor = DanmakuOverlayView.normalizeSpeed(view.durationSeconds) / 10.0F;
                    try {
                        // The scroll factor is reached through a reflected field; an access
                        // failure becomes an IllegalStateException, since the settings cannot be
                        // applied without it.
                        Field field = DanmakuOverlayView.SCROLL_SPEED_FIELD;
                        if (!(Math.abs(field.getFloat(current) - factor) < 0.0001F)) {
                            field.setFloat(current, factor);
                            DanmakuItemFactory table = current.itemFactory;
                            // The factory's durations and its scale entry change together under
                            // its lock, and only when a scale entry already exists.
                            synchronized (table) {
                                if (table.scaleEntry != null) {
                                    ScaleEntry profile = DanmakuItemFactory.scaleFor(factor);
                                    table.scrollDuration = profile.durations[DanmakuItemFactory.indexFor(-22)];
                                    table.refreshDurations();
                                    table.scaleEntry = profile;
                                }
                            }
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException("DFM 0.9.25 scroll factor field is inaccessible", e);
                    }
                }
                // Queued items are posted again so they pick up the new speed.
                view.postPendingItems();
            }
            // Only kinds that were off are switched back on; the bottom setting also covers
            // reversed and special items.
            if (visibilityChanged) {
                if (scrollingOff) {
                    view.config.setScrollVisible(view.showScrolling);
                }
                if (topOff) {
                    view.config.setTopVisible(view.showTop);
                }
                if (bottomOff) {
                    view.config.setBottomVisible(view.showBottom);
                    view.config.setReverseVisible(view.showBottom);
                    view.config.setSpecialVisible(view.showBottom);
                }
            }
            // Maximum line counts depend on both text size and area, so they are rebuilt when
            // either changes.
            if (sizeChanged || areaChanged) {
                view.config.setMaxLines(view.buildMaxLinesMap());
            }
            if (areaChanged) {
                DanmakuConfig current = view.config;
                int margin = ViewUtils.scaleToScreenWidth(view.getContext(), 0);
                current.renderer.paint.margin = margin;
            }
        }
        // A dense-mode change also reposts items, unless the speed branch above already did.
        if (compactChanged && !speedChanged) {
            view.postPendingItems();
        }
        if (sizeChanged || areaChanged || topOff) {
            view.applyCurrentHeight();
        }
        // The drawing surface is resized to the view's width and the height it computes for the
        // current area.
        if (areaChanged || topOff) {
            DanmakuSurfaceView surface = view.flameView;
            DanmakuConfig current = view.config;
            surface.resizeDanmaku(view.getWidth(), view.computeViewHeight(view.getHeight()), current);
        }
        // When anything visible changed and the view is live, the draw handler's task is flagged
        // and an empty message is sent to the handler; a missing handler or task skips this.
        if ((styleChanged || layoutChanged) && (view.flameView != null && !view.released)) {
            master.flame.danmaku.controller.DrawHandler handler = view.flameView.handler;
            master.flame.danmaku.controller.y_2 task;
            if (handler == null) {
                task = null;
            } else {
                task = handler.k;
            }
            if (handler != null && task != null) {
                task.s = true;
                handler.sendEmptyMessage(2);
            }
        }
        view.refresh();
        view.setViewAlpha(view.visible);
        // A style-only change just needs the view redrawn.
        if (styleChanged && !layoutChanged) {
            view.scheduleInvalidate();
        }
        // Speed, running and playing are reapplied on every call. Running is off only while
        // danmaku are paused on the active overlay; playing needs available controls and the
        // active overlay.
        view.setSpeed(this.danmakuSpeedFactor);
        view.setRunning(!(danmakuPaused && isActivePlayer(view)));
        view.setPlaying(isControlsAvailable() && isActivePlayer(view));
    }

    /** Stops all loading and playback work and drops every view reference. */
    public final void releasePlayer() {
        // Both serials go up first, so any load or danmaku task still running finds itself stale
        // before its future is even cancelled.
        playbackRequestSerial++;
        danmakuSerial++;
        errorMessage = "";
        focusBeforeError = null;
        Future future = pendingLoad;
        pendingLoad = null;
        // cancel(true) interrupts the worker thread; fetchDanmaku and the merge loop check the
        // interrupt flag.
        if (future != null && !future.isDone()) {
            future.cancel(true);
        }
        Future future1 = danmakuFuture;
        danmakuFuture = null;
        if (future1 != null && !future1.isDone()) {
            future1.cancel(true);
        }
        // Executors are swapped under the same lock that getParseExecutor and loadDanmaku use to
        // create them, so creation and shutdown never interleave.
        synchronized (this) {
            ExecutorService service = loadExecutor;
            if (service != null) {
                service.shutdownNow();
            }
            ExecutorService service1 = danmakuExecutor;
            if (service1 != null) {
                service1.shutdownNow();
            }
            loadExecutor = null;
            danmakuExecutor = null;
        }
        danmakuKey = "";
        danmakuTask = null;
        danmakuUrl = "";
        stopDanmaku();
        View panel = fullscreenPanel;
        // Both branches detach the same controls, overlays and episode views; the fullscreen
        // branch also removes the panel and drops its references.
        if (panel == null) {
            clearControlViews();
            clearOverlayViews();
            clearEpisodeViews();
        } else {
            ViewGroup parent = (ViewGroup) panel.getParent();
            clearControlViews();
            clearOverlayViews();
            clearEpisodeViews();
            // Once the activity finishes, its window takes the panel down with the decor; removing
            // it while the decor detaches its children would break that walk.
            if (parent != null && !((Activity) panel.getContext()).isFinishing()) {
                parent.removeView(fullscreenPanel);
            }
            fullscreenPanel = null;
            titleText = null;
            fullscreenControls = null;
            infoPanel = null;
            infoTitle = null;
            infoDetail = null;
            positionText = null;
            durationText = null;
            speedText = null;
            progressTrack = null;
            progressFrame = null;
            fullscreenErrorLayout = null;
            fullscreenErrorText = null;
            fullscreenPlayButton = null;
            fullscreenEpisodeButton = null;
            fullscreenDanmakuButton = null;
            fullscreenDanmakuView = null;
            fullscreenEpisodePanel = null;
            gestureLayer = null;
            sideMenuContent = null;
            controlsLayer = null;
            backdrop = null;
            resetPanelState();
        }
        inDanmakuMode = false;
        Handler handler = mainHandler;
        if (handler != null) {
            // Progress ticks stop; inDanmakuMode was cleared just above, so scheduleProgressUpdate
            // can start them again later.
            handler.removeCallbacks(boundsCache);
        }
        pendingSeekMs = -1L;
        lastPositionMs = 0L;
        lastBufferedMs = 0L;
        stallTicks = 0;
        VideoPlayer player = mediaPlayer;
        if (player != null) {
            player.release();
            mediaPlayer = null;
        }
        // The old player's view is removed from the surface container only after the player itself
        // was released.
        resetSurface();
        ProgressReporter reporter = this.progressReporter;
        if (reporter != null) {
            reporter.stop();
            this.progressReporter = null;
        }
        playerFrame = null;
        videoView = null;
        surfaceReady = false;
        gestureOverlay = null;
        gestureActive = false;
        surfaceContainer = null;
        containerLayout = null;
        movedView = null;
        viewMoved = false;
        movedViewParams = null;
        inlineControls = null;
        errorText = null;
        inlinePlayButton = null;
        inlineFullscreenButton = null;
        inlineDanmakuButton = null;
        DanmakuOverlayView danmaku = this.danmakuView;
        if (danmaku != null) {
            danmaku.resetState();
        }
        this.danmakuView = null;
        this.fullscreenGestureOverlay = null;
        inlineEpisodePanel = null;
        actionLayout = null;
        episodeGrid = null;
        gestureLayer = null;
        sideMenuContent = null;
        controlsLayer = null;
        backdrop = null;
        positionText = null;
        durationText = null;
        speedText = null;
        progressTrack = null;
        progressFrame = null;
        fullscreenErrorLayout = null;
        fullscreenErrorText = null;
        fullscreenPlayButton = null;
        fullscreenEpisodeButton = null;
        fullscreenDanmakuButton = null;
        infoPanel = null;
        infoTitle = null;
        infoDetail = null;
        fullscreenDanmakuView = null;
        fullscreenEpisodePanel = null;
        loadingIndicator = null;
        speedStatsVisible = false;
        danmakuPaused = false;
        statusText = "";
    }

    /**
     * Stops progress ticks and any pending key seek and hides loading before the message is shown
     * and recorded. A PlaybackException shows its message and code through describeError.
     */
    public final void onPlaybackError(RuntimeException error) {
        inDanmakuMode = false;
        Handler handler = mainHandler;
        if (handler != null) {
            handler.removeCallbacks(boundsCache);
        }
        stopProgressUpdates();
        seekPending = false;
        seekTargetMs = -1L;
        seekInFlight = false;
        setLoading(false);
        setStatusText("");
        String message;
        if (error instanceof PlaybackException) {
            message = describeError(error);
        } else {
            String text = trimToEmpty(error.getMessage());
            if (text.isEmpty()) {
                message = "\u64ad\u653e\u9519\u8bef\uff0c\u8bf7\u5207\u6362\u7ebf\u8def\u6216\u7a0d\u540e\u91cd\u8bd5";
            } else {
                text.contains("\u64ad\u653e\u9519\u8bef");
                message = "\u64ad\u653e\u9519\u8bef";
            }
        }
        showError(message);
        reportError(message);
    }

    /** Sets a view's visibility, remembering its first original visibility. */
    public final void setVisibilityRemembered(View view, int visibility) {
        if (view == null) {
            return;
        }
        ArrayList views = hiddenViews;
        // Only the first call for a view saves its visibility, so hiding it again does not
        // overwrite the original with an already-hidden state; setSiblingsVisible(true) restores
        // from these lists by index.
        if (!views.contains(view)) {
            views.add(view);
            Integer original = view.getVisibility();
            savedVisibilities.add(original);
        }
        view.setVisibility(visibility);
    }

    public final void showError(String message) {
        String text;
        // message must be non-null, since it is trimmed; a blank one gets the default text.
        if (message.trim().isEmpty()) {
            text = "\u64ad\u653e\u9519\u8bef\uff0c\u8bf7\u5207\u6362\u7ebf\u8def\u6216\u7a0d\u540e\u91cd\u8bd5";
        } else {
            text = message.trim();
        }
        // Remember where focus was, unless it already sits inside an error layout.
        View focused = findFocusedView();
        // Focus is saved only when usable, so resetPanels has somewhere to return to. Focus
        // already inside an error layout is not saved, so a second error keeps the first anchor.
        if (isFocusUsable(focused) && (focused == null
                || !isDescendantOf(focused, bottomOverlay) && !isDescendantOf(focused, this.fullscreenErrorLayout))) {
            focusBeforeError = focused;
        }
        errorMessage = text;
        if (bottomOverlay != null) {
            TextView label = bottomText;
            if (label != null) {
                label.setText(text);
                // The inline error overlay is shown only outside fullscreen; the fullscreen error
                // layout is handled separately below.
                if (fullscreenPanel == null) {
                    bottomOverlay.setVisibility(View.VISIBLE);
                    // When nothing usable holds focus, focus goes to the retry button or to the
                    // overlay's first focusable view.
                    if (!isFocusUsable(findFocusedView())) {
                        requestDefaultFocus();
                    }
                }
            }
        }
        if (this.fullscreenErrorLayout != null) {
            TextView label = this.fullscreenErrorText;
            if (label != null) {
                label.setText(text);
                this.fullscreenErrorLayout.setVisibility(View.VISIBLE);
                this.fullscreenErrorLayout.bringToFront();
                // The auto-hide is cancelled so the controls stay up under the error.
                cancelAutoHide();
                LinearLayout layout = this.fullscreenErrorLayout;
                if (layout != null && layout.getVisibility() == View.VISIBLE) {
                    layout.post(new LayoutHideTask(this, layout, 0));
                }
            }
        }
    }

    /** Scales and moves the fullscreen danmaku view so it covers the whole root view. */
    public final void fitDanmakuToScreen() {
        View danmaku = fullscreenDanmakuView;
        if (danmaku != null && fullscreenPanel != null && danmaku.getWidth() > 0
                && fullscreenDanmakuView.getHeight() > 0) {
            ViewParent parent = fullscreenDanmakuView.getParent();
            View rootView = fullscreenDanmakuView.getRootView();
            if (parent instanceof ViewGroup && rootView != null && rootView.getWidth() > 0
                    && rootView.getHeight() > 0) {
                View container = (ViewGroup) parent;
                int[] rootLocation = new int[2];
                int[] parentLocation = new int[2];
                rootView.getLocationOnScreen(rootLocation);
                container.getLocationOnScreen(parentLocation);
                // The pivot goes to the top-left so scaling grows right and down from the view's
                // origin, and the translation moves that origin onto the root's screen position. A
                // 960x540 view in a 1920x1080 root gets scale 2 both ways.
                fullscreenDanmakuView.setPivotX(0.0F);
                fullscreenDanmakuView.setPivotY(0.0F);
                fullscreenDanmakuView.setScaleX((float) rootView.getWidth() / fullscreenDanmakuView.getWidth());
                fullscreenDanmakuView.setScaleY((float) rootView.getHeight() / fullscreenDanmakuView.getHeight());
                fullscreenDanmakuView.setTranslationX(rootLocation[0] - parentLocation[0]);
                fullscreenDanmakuView.setTranslationY(rootLocation[1] - parentLocation[1]);
                setElevationDp(fullscreenDanmakuView, 21);
                fullscreenDanmakuView.bringToFront();
                fullscreenDanmakuView.invalidate();
                container.invalidate();
            }
        }
    }

    /**
     * Falls back to "0.0MB/s" when there are no fullscreen stats or the speed text is empty; data
     * must be non-null.
     */
    public final String getSpeedText() {
        TimeFormatter stats = fullscreenState;
        if (stats == null) {
            return "0.0MB/s";
        }
        if (((String) stats.data).isEmpty()) {
            return "0.0MB/s";
        }
        return (String) stats.data;
    }

    /**
     * Fullscreen focuses the episode grid cell; inline focuses the chip of the current line in
     * actionLayout once layout has run.
     */
    public final void focusCurrentEpisode() {
        PlaylistData playlist = this.playlist;
        if (playlist != null) {
            if (fullscreenPanel != null) {
                focusFullscreenEpisode();
                return;
            }
            if (actionLayout != null && playlist != null) {
                List episodes = playlist.episodes;
                // The playing line's chip among the shown ones (lines without a playable episode
                // get none), as in fullscreen; the focus is posted so it runs after layout.
                int index = VodParser.visibleIndexOf(currentIndex, episodes);
                actionLayout.post(new EpisodeScrollTask(this, index, 0));
            }
        }
    }

    /** Applies the given dp value as both elevation and translation Z. */
    public final void setElevationDp(View view, int dp) {
        if (view == null) {
            return;
        }
        View panel = fullscreenPanel;
        float elevation = ViewUtils.scaleToScreenWidth(panel == null ? view.getContext() : panel.getContext(), dp);
        view.setElevation(elevation);
        view.setTranslationZ(elevation);
    }

    /**
     * When true, episode pages run from the last episode; computePage, buildEpisodePanel and
     * showEpisodePanel all reverse the list in the same way.
     */
    public boolean episodeDescending;
    public LinearLayout episodeRow;
    public LinearLayout bottomBar;
    /**
     * Guards the one-time save in updateVideoLayout; restoreLayout puts the saved values back and
     * clears it so the next fullscreen entry saves afresh.
     */
    public boolean layoutSaved;
    public boolean bottomBarShown;
    /**
     * Set by showOverlay when it hides the inline page, and cleared by restoreState, which does
     * nothing while it is false.
     */
    public boolean panelsHidden;
    public FrameLayout backdropView;
    public FocusLayout overlayHost;
    public int pendingOperation;
    public ViewGroup rootContainer;
    public boolean resumeOnSeek;
    public TimeFormatter playbackInfo;
    public boolean ended;
    public LoadingOverlayView loadingInfo;
    public boolean autoPlay;
    public LinearLayout bottomOverlay;
    /**
     * Created by the first showOverlay. busy marks an open modal panel, pending marks controls
     * shown, and paused is set when the fullscreen overlay is built; handleBackKey and
     * resetPanelState clear them.
     */
    public DeferredRunner panelState;
    public boolean hasPreparedPosition;
    public TextView bottomText;
    public TextChip primaryButton;
    public int statusState;
    public boolean focusSet;
    public TextChip stateButton;
    public TextChip fullscreenButton;
    public LoadingOverlayView loadingView;
    public boolean paused;
    public long panelVersion;
    public boolean userPaused;
    public long lastFrameTime;
    public long lastTapTime;
    public TextView playPauseText;
    public FrameLayout errorPanel;
    public long firstKeyPressTime;
    public TextView loadingText;
    public TextView centerMessage;
    public boolean castLoading;
    public boolean aspectLoadPending;
    public LinearLayout hintView;
    public DanmakuLoadResult cacheEntry;
    /**
     * outroSkipMs holds the time left before the end, not a position;
     * VodParser.positiveDiff(duration, outroSkipMs) turns it into the outro position.
     */
    public long introSkipMs;
    public long outroSkipMs;
    public View anchorView4;
    public boolean introSkipSet;
    public boolean requestFocusOnAttach;
    public FrameLayout bodyFrame;
    public View blackCover;
    public int selectedIndex;
    /**
     * Zero-based page of 30 episodes in display order, so with episodeDescending page 0 holds the
     * last episodes.
     */
    public int episodePage;
    public float savedScaleX;
    public float savedScaleY;
    public int savedBottomOverlayVisibility;
    public int savedBodyFrameVisibility;
    public String currentEpisodeKey;
    public String hintText;
    public int widthPercent;
    public int renderMode;
    public int contentPaddingTop;
    public int selectedTrack;
    public int pageSize;
    public long durationMs;
    /**
     * The position startSeek recorded for the prepared seek, or -1 when there is none;
     * maybeSkipEnding, isInEndingRange and getPosition read it.
     */
    public long lastErrorTimeMs;

    /**
     * Flips between pause and play. paused and userPaused both follow the user's choice, and the
     * overlay follows through setPlaybackActive; without a player nothing happens.
     */
    public final void togglePlayPause() {
        if (this.mediaPlayer == null) {
            return;
        }
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.paused = true;
            this.userPaused = true;
            this.setPlaybackActive(false);
            this.setStatusText("\u5df2\u6682\u505c");
            if (this.fullscreenState != null) {
                this.fullscreenState.getClass();
            }
            this.setStatusText2("\u6682\u505c");
        } else {
            this.mediaPlayer.start();
            this.paused = false;
            this.userPaused = false;
            // The overlay plays again only when isControlsAvailable holds, which now depends on
            // autoPlay and hasMedia, since paused was just cleared.
            this.setPlaybackActive(this.isControlsAvailable());
            this.setStatusText("\u64ad\u653e\u4e2d");
            this.hideInfoPanel();
        }
        // Labels and bar are refreshed either way, so the play/pause glyph matches the new state.
        this.refreshProgressViews();
    }

    public final boolean isCustomPanelVisible() {
        return this.controlsLayer != null && this.controlsLayer.getVisibility() == 0;
    }

    /**
     * The selection is mapped to its cell on the current page; when that index falls outside the
     * grid, the first cell gets focus.
     */
    public final void focusEpisode() {
        if (this.episodeGrid == null || this.episodeGrid.getChildCount() == 0) {
            return;
        }
        int i = VodParser.indexInPage(this.selectedIndex, this.episodePage, this.getItems().size(), this.episodeDescending);
        if (i < 0 || i >= this.episodeGrid.getChildCount()) {
            i = 0;
        }
        this.episodeGrid.getChildAt(i).requestFocus();
    }

    /**
     * With a known video size the text reads "WxH  speed  extra", for example "1920x1080
     * 1.2MB/s". Otherwise speed and label are joined by two spaces, or either is returned alone
     * when the other is empty; without fullscreen stats statusText is returned as is.
     */
    public final String buildStatusText() {
        if (this.fullscreenState == null) {
            return this.statusText;
        }
        int infoWidth = this.fullscreenState.width;
        int infoHeight = this.fullscreenState.height;
        if (infoWidth > 0 && infoHeight > 0) {
            String speedText = ((String) this.fullscreenState.data).isEmpty() ? "0.0MB/s" : (String) this.fullscreenState.data;
            String extraText = (String) this.fullscreenState.text;
            StringBuilder builder = new StringBuilder();
            builder.append(infoWidth);
            builder.append('x');
            builder.append(infoHeight);
            builder.append("  ");
            String trimmedSpeed = speedText.trim();
            builder.append(!trimmedSpeed.isEmpty() ? trimmedSpeed : "0.0MB/s");
            String trimmedExtra = extraText.trim();
            if (!trimmedExtra.isEmpty()) {
                builder.append("  ");
                builder.append(trimmedExtra);
            }
            return builder.toString();
        }
        String speedText = !((String) this.fullscreenState.data).isEmpty() ? (String) this.fullscreenState.data : "";
        String labelText = !((String) this.fullscreenState.text).isEmpty() ? (String) this.fullscreenState.text : "";
        if (labelText.isEmpty()) {
            return speedText;
        } else if (speedText.isEmpty()) {
            return labelText;
        } else {
            return speedText + "  " + labelText;
        }
    }

    /**
     * Tagging with panel_item exempts the chip from setupKeyHandlers, so this FocusKeyListener
     * keeps control of its arrow keys.
     */
    public final void setupKeyListener(TextChip view, TextChip upView, TextChip downView, TextChip leftView, int resId, boolean needsLayout) {
        view.setTag(R.id.panel_item, Boolean.TRUE);
        view.setOnKeyListener(new FocusKeyListener(this, resId, needsLayout, downView, view, upView, leftView));
    }

    public final void hideInfoPanel() {
        if (this.errorPanel != null) {
            if (this.centerMessage != null) {
                this.centerMessage.setText("");
            }
            this.errorPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Moves focus to the row child VodParser.findMenuIndex picks for the selection and returns
     * whether forceFocus took; an empty row or an index outside it gives false.
     */
    public final boolean isCurrentEpisodeFocused() {
        if (this.episodeRow == null || this.episodeRow.getChildCount() == 0) {
            return false;
        }
        int i = VodParser.findMenuIndex(this.selectedIndex, this.getItems().size());
        if (i >= 0 && i < this.episodeRow.getChildCount()) {
            return forceFocus(this.episodeRow.getChildAt(i));
        }
        return false;
    }

    /**
     * The container and panel_item views are skipped. Chips get a remote-key handler, and every
     * other focusable a KeyHandler.
     */
    public final void setupKeyHandlers(FrameLayout container) {
        ArrayList<View> focusables = new ArrayList<>();
        ViewUtils.collectFocusable(container, focusables);
        for (View focusView : focusables) {
            if (focusView == container || Boolean.TRUE.equals(focusView.getTag(R.id.panel_item))) {
                continue;
            }
            if (focusView instanceof TextChip) {
                ((TextChip) focusView).setRemoteKeyHandler(new SettingsPanelHandler(this, 17));
                continue;
            }
            focusView.setOnKeyListener(new KeyHandler(this, 3));
        }
    }

    /**
     * Hides bar, title and hint and clears panelState.pending, then parks focus on the fullscreen
     * panel itself so it does not stay on a hidden view.
     */
    public final void hideAllPanels() {
        this.bottomBarShown = false;
        if (this.bottomBar != null) {
            this.bottomBar.setVisibility(View.GONE);
        }
        if (this.titleText != null) {
            this.titleText.setVisibility(View.GONE);
        }
        if (this.hintView != null) {
            this.hintView.setVisibility(View.GONE);
        }
        if (this.panelState != null) {
            this.panelState.pending = false;
        }
        if (this.fullscreenPanel == null) {
            return;
        }
        forceFocus(this.fullscreenPanel);
    }

    public final void requestFocusLater(int state) {
        final View view = this.controlsLayer;
        if (view == null) {
            return;
        }
        // Posted so focus moves only after the panel has been laid out.
        view.post(new ViewFocusTask(this, state, 3));
    }

    /**
     * Moves only the danmaku overlay's clock, never below 0: it records the base position and
     * current realtime, clears items for the jump, then seeks. The video is sought separately.
     */
    public final void seekTo(long position) {
        DanmakuOverlayView view = this.getActivePlayer();
        if (view != null) {
            long pos = Math.max(0L, position);
            view.basePositionMs = pos;
            view.baseRealtimeMs = SystemClock.elapsedRealtime();
            view.recordPosition(pos);
            view.resetForSeek(pos);
            view.refreshLayout();
            view.seekTo(pos);
        }
    }

    public final void resetPanels() {
        View focusedView = this.findFocusedView();
        View anchor = this.focusBeforeError;
        // focusBeforeError is consumed here whether or not it is used.
        this.focusBeforeError = null;
        if (focusedView != null && (isDescendantOf(focusedView, this.bottomOverlay) || isDescendantOf(focusedView, this.fullscreenErrorLayout)) && isFocusedAndVisible(anchor)) {
            anchor.requestFocus();
        }
        this.hintText = "";
        if (this.bottomOverlay != null && this.bottomText != null) {
            this.bottomText.setText("");
            this.bottomOverlay.setVisibility(View.GONE);
        }
        // The container becomes D-pad focusable again, but not in touch mode.
        if (this.containerLayout != null) {
            this.containerLayout.setFocusable(true);
            this.containerLayout.setFocusableInTouchMode(false);
        }
        if (this.fullscreenErrorLayout != null && this.fullscreenErrorText != null) {
            this.fullscreenErrorText.setText("");
            this.fullscreenErrorLayout.setVisibility(View.GONE);
        }
        // The center info panel is left up while paused.
        if (this.errorPanel != null && !this.paused) {
            this.hideInfoPanel();
        }
    }

    /**
     * Focuses the retry button while the fullscreen error layout shows, and reports whether focus
     * took.
     */
    public final boolean isTrackPanelFocused() {
        if (this.fullscreenErrorLayout != null && this.fullscreenErrorLayout.getVisibility() == 0 && this.retryButton != null) {
            return forceFocus(this.retryButton);
        }
        return false;
    }

    /**
     * Builds a scrollable row of page chips, one per 30 episodes, labelled with their range: 65
     * episodes give 1-30, 31-60 and 61-65. The chip of episodePage is marked selected. The result
     * carries the outer container and the row inside it.
     */
    public final CachedBitmap createEpisodeGrid(Context context, int episodeCount, int availableWidth, SelectionListener onPageSelected, FocusBoundary onFocusLeft, FocusBoundary onFocusRight) {
        LinearLayout pageRow = new LinearLayout(context);
        pageRow.setOrientation(0);
        pageRow.setMinimumWidth(availableWidth);
        pageRow.setGravity(21);
        pageRow.setClipChildren(true);
        pageRow.setClipToPadding(true);
        int pageGap = TvUtils.scaleToReferenceWidth(context.getResources().getDisplayMetrics().widthPixels, 8);
        int chipSpacing = pageGap * Math.max(0, 6);
        // Seven chips share the width with six gaps: 1400 px and 8 px gaps give (1400 - 48) / 7 =
        // 193 px per chip.
        int pageItemWidth = Math.max(1, (Math.max(0, availableWidth) - chipSpacing) / 7);
        int selectedPageIndex = Math.max(0, episodePage) / Math.max(1, 1);
        int pageCount = Math.max(1, (int) Math.ceil((double) Math.max(0, episodeCount) / 30.0));
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            String chipLabel;
            // Without episodes the row still has one chip, labelled 0.
            if (episodeCount <= 0) {
                chipLabel = "0";
            } else {
                int safePageIndex = Math.max(0, Math.min(pageIndex, Math.max(1, (int) Math.ceil((double) Math.max(0, episodeCount) / 30.0)) - 1));
                int firstEpisode = safePageIndex * 30 + 1;
                int lastEpisode = Math.min((safePageIndex + 1) * 30, episodeCount);
                chipLabel = firstEpisode + "-" + lastEpisode;
            }
            View pageChip = createOptionButton(context, chipLabel, pageIndex == selectedPageIndex);
            pageChip.setOnClickListener(new ClickActionListener(pageIndex, 1, onPageSelected));
            // Its row's key listener leads off the row's edges, so a panel hands it the arrows.
            pageChip.setTag(R.id.panel_item, Boolean.TRUE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pageItemWidth, ViewUtils.scaleToScreenWidth(context, 44.0f));
            if (pageIndex > 0) {
                params.leftMargin = ViewUtils.scaleToScreenWidth(context, 8.0f);
            }
            pageRow.addView(pageChip, params);
        }
        // Left and right at the row's ends go to the given boundary handlers.
        ViewUtils.setRowKeyListener(pageRow,
                onFocusLeft,
                onFocusRight,
                new MediaHelper(18),
                new MediaHelper(18));
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOverScrollMode(2);
        scrollView.setFocusable(false);
        scrollView.setFocusableInTouchMode(false);
        scrollView.setClipChildren(true);
        scrollView.setClipToPadding(true);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        scrollView.addView(pageRow, new FrameLayout.LayoutParams(-2, -1));

        FrameLayout pageContainer = new FrameLayout(context);
        pageContainer.setClipChildren(true);
        pageContainer.setClipToPadding(true);
        pageContainer.addView(scrollView, new FrameLayout.LayoutParams(-1, -1));

        return new CachedBitmap(pageContainer, pageRow, 18);
    }

    public final boolean isEpisodeRowFocused() {
        if (this.episodeRow == null || this.episodeRow.getChildCount() == 0) {
            return false;
        }
        int i = VodParser.findMenuIndex(this.selectedIndex, this.getItems().size());
        if (i >= 0 && i < this.episodeRow.getChildCount()) {
            return forceFocus(this.episodeRow.getChildAt(i));
        }
        return false;
    }

    /**
     * Type 1 shows the intro position; any other type shows the outro position derived from the
     * remaining-time value. The second label shows the step interval, retryCount2, in seconds.
     */
    public final void updateIntroOutroText(int type, TextChip startView, TextChip endView) {
        startView.setText(VodParser.formatTime("", type == 1 ? this.introSkipMs : VodParser.positiveDiff(this.getDuration(), this.outroSkipMs)).trim());
        endView.setText("\u95f4\u9694" + this.retryCount2 + "\u79d2");
    }

    /**
     * Adds the intro row (index 1) and the outro row (index 2) and returns the intro row's time
     * button.
     */
    public final TextChip buildSkipRow(Context context, LinearLayout parent) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
        rowParams.topMargin = ViewUtils.scaleToScreenWidth(context, 14.0f);
        TextChip introButton = this.addTimeRow(context, row, 1, "\u7247\u5934", this.introSkipMs);
        this.addTimeRow(context, row, 2, "\u7247\u5c3e", VodParser.positiveDiff(this.getDuration(), this.outroSkipMs));
        parent.addView(row, rowParams);
        return introButton;
    }

    /**
     * A finished danmaku load applies only while its thread is not interrupted, its serial is
     * still current and currentUrl still names its key.
     */
    public final boolean isCurrentLoad(String url, int requestVersion) {
        return !Thread.currentThread().isInterrupted() && requestVersion == this.danmakuSerial && url.equals(this.currentUrl);
    }

    /**
     * Runs when a danmaku load task ends, however it ended. Only the current load (same serial and
     * URL) lets go of its future, so a newer load's future is never dropped. currentUrl stays: the
     * posted result still checks it.
     */
    public final void endDanmakuLoad(String url, int requestVersion) {
        if (requestVersion == this.danmakuSerial && url.equals(this.currentUrl)) {
            this.danmakuFuture = null;
        }
    }

    /**
     * Focuses the primary button while the inline error overlay shows, and reports whether focus
     * took.
     */
    public final boolean isPrimaryFocused() {
        if (this.bottomOverlay != null && this.bottomOverlay.getVisibility() == 0 && this.primaryButton != null) {
            return forceFocus(this.primaryButton);
        }
        return false;
    }

    /**
     * Labels show the position and duration text from fullscreenState, or "00:00" without it. The
     * bar parses those texts back to milliseconds, and its buffered value never drops below the
     * position.
     */
    public final void refreshProgressViews() {
        if (this.fullscreenState != null) {
            String meta = "\u25b6  " + (String) this.fullscreenState.first + " / " + (String) this.fullscreenState.second;
        }
        if (this.positionText != null) {
            TimeFormatter ui = this.fullscreenState;
            this.positionText.setText(ui == null ? "00:00" : (String) ui.first);
        }
        if (this.durationText != null) {
            TimeFormatter ui = this.fullscreenState;
            this.durationText.setText(ui == null ? "00:00" : (String) ui.second);
        }
        if (this.progressBar != null && this.fullscreenState != null) {
            long current = TimeFormatter.parseTime((String) this.fullscreenState.first);
            long total = TimeFormatter.parseTime((String) this.fullscreenState.second);
            ProgressBarView bar = this.progressBar;
            long position = this.fullscreenState == null ? 0L : TimeFormatter.parseTime((String) this.fullscreenState.first);
            long buffered = Math.max(position, this.mediaPlayer == null ? position : this.mediaPlayer.getBufferedPosition());
            bar.progress = Math.max(0L, current);
            bar.maxProgress = Math.max(0L, total);
            bar.bufferedProgress = Math.max(0L, buffered);
            bar.invalidate();
        }
        if (this.playPauseText != null) {
            this.playPauseText.setText(this.paused ? "\u25b6" : "\u2161");
        }
    }

    /**
     * True only for the panel applyCustomAspect opens, recognised by the tag showCustomPanel gives
     * it.
     */
    public final boolean isFullscreenCustomPanel() {
        return this.controlsLayer != null && this.controlsLayer.getVisibility() == 0 && "fullscreen_custom_panel:\u81ea\u5b9a\u4e49\u753b\u9762".equals(String.valueOf(this.controlsLayer.getTag()));
    }

    /**
     * The same text goes to both loading overlays; null becomes empty.
     */
    public final void setStatusInfo(String text) {
        if (text == null) {
            text = "";
        }
        if (this.loadingInfo != null) {
            this.loadingInfo.setMessageText(text);
        }
        if (this.loadingView != null) {
            this.loadingView.setMessageText(text);
        }
    }

    /**
     * The fullscreen overlay counts only while the fullscreen panel exists, the inline one only
     * while it does not. When both fields hold the same object, as after showOverlay, the first
     * test decides.
     */
    public final boolean isActivePlayer(DanmakuOverlayView startView) {
        if (startView == null) {
            return false;
        }
        if (startView == this.fullscreenDanmakuView) {
            return this.fullscreenPanel != null;
        }
        return startView == this.danmakuView && this.fullscreenPanel == null;
    }

    /**
     * Focuses the chip of the current line among the visible ones, clamped into the layout's child
     * range.
     */
    public final void focusEpisodeInLayout(LinearLayout layout) {
        if (layout == null || this.playlist == null) {
            return;
        }
        int logicalIndex = VodParser.visibleIndexOf(this.currentIndex, this.playlist.items);
        int focusIndex = Math.max(0, Math.min(logicalIndex, layout.getChildCount() - 1));
        if (layout.getChildCount() > 0) {
            layout.getChildAt(focusIndex).requestFocus();
        }
    }

    /**
     * The title is only touched while visible and when the text actually changed, so frequent
     * status updates do not relayout it.
     */
    public final void setStatusText(String text) {
        this.statusText = text == null ? "" : text;
        if (this.titleText != null && this.titleText.getVisibility() == 0) {
            String label = this.buildStatusText();
            if (!label.contentEquals(this.titleText.getText())) {
                this.titleText.setText(label);
            }
        }
    }

    /**
     * Does nothing until anchorView4 exists to supply a context.
     */
    public final void initHelper() {
        Context context = this.anchorView4 == null ? null : this.anchorView4.getContext();
        if (context == null) {
            return;
        }
        PlaybackCacheManager.scheduleCleanup(context);
    }

    public final boolean isPrimaryPanelVisible() {
        return this.fullscreenPanel == null && this.bottomOverlay != null && this.bottomOverlay.getVisibility() == 0;
    }

    /**
     * Undoes what fitDanmakuToScreen applied to the inline overlay and lifts it to elevation 16.
     */
    public final void resetMainPlayerView() {
        if (this.danmakuView == null) {
            return;
        }
        this.danmakuView.setPivotX(0.0f);
        this.danmakuView.setPivotY(0.0f);
        this.danmakuView.setTranslationX(0.0f);
        this.danmakuView.setTranslationY(0.0f);
        this.danmakuView.setScaleX(1.0f);
        this.danmakuView.setScaleY(1.0f);
        this.danmakuView.setElevation(ViewUtils.scaleToScreenWidth(this.danmakuView.getContext(), 16.0f));
        this.danmakuView.setTranslationZ(ViewUtils.scaleToScreenWidth(this.danmakuView.getContext(), 16.0f));
        this.danmakuView.invalidate();
    }

    public final void postToast(String toast, int duration) {
        // Runs on the main handler, so it may be called from worker threads; without a handler it
        // does nothing.
        this.postToHandler(new DispatchTask(this, duration, toast, 2));
    }

    public final boolean isSecondaryPanelVisible() {
        return this.bottomBar != null && this.bottomBar.getVisibility() == 0;
    }

    /**
     * Removes the black cover and puts the video view back with the params, translation and scale
     * updateVideoLayout saved, then resets those saved values for the next fullscreen entry.
     */
    public final void restoreLayout() {
        if (this.clipContainer != null) {
            this.clipContainer.setClipChildren(true);
            this.clipContainer.setClipToPadding(true);
        }
        if (this.blackCover != null) {
            ViewGroup parent = (ViewGroup) this.blackCover.getParent();
            if (parent != null) {
                parent.removeView(this.blackCover);
            }
            this.blackCover = null;
        }
        if (this.anchorView4 != null && this.layoutSaved) {
            if (this.originalLayoutParams != null) {
                this.anchorView4.setLayoutParams(this.originalLayoutParams);
            }
            this.anchorView4.setTranslationX(this.dragOffsetX);
            this.anchorView4.setTranslationY(this.dragOffsetY);
            this.anchorView4.setScaleX(this.savedScaleX);
            this.anchorView4.setScaleY(this.savedScaleY);
            this.anchorView4.invalidate();
        }
        this.layoutSaved = false;
        this.originalLayoutParams = null;
        this.dragOffsetX = 0.0f;
        this.dragOffsetY = 0.0f;
        this.savedScaleX = 1.0f;
        this.savedScaleY = 1.0f;
    }

    /**
     * Clears the prepared seek (-1 marks none) and focusSet, passes autoPlay on to setLocked, and
     * clears the loading overlays' status text.
     */
    public final void resetState() {
        this.hasPreparedPosition = false;
        this.lastErrorTimeMs = -1L;
        this.focusSet = false;
        this.setLocked(this.autoPlay);
        this.setPlaybackActive(this.isControlsAvailable());
        if (this.loadingInfo != null) {
            this.loadingInfo.applyStatus(this.loadingInfo.loadingStatus, "", false);
        }
        if (this.loadingView != null) {
            this.loadingView.applyStatus(this.loadingView.loadingStatus, "", false);
        }
        this.updateStatus("");
    }

    /**
     * Speed stats go back to "0.0MB/s" in fullscreenState and both loading overlays, and the title
     * is redrawn with it.
     */
    public final void resetStats() {
        if (this.fullscreenState != null) {
            this.fullscreenState.timestamp = 0L;
            this.fullscreenState.data = "0.0MB/s";
        }
        this.setStatusInfo("0.0MB/s");
        this.setStatusText(this.statusText);
    }

    /**
     * After removal, focus moves to the button row's third child (简介), but only if the row has
     * more than two children.
     */
    public final boolean removeSideOverlay() {
        if (this.overlayHost == null) {
            return false;
        }
        ViewGroup parent = (ViewGroup) this.overlayHost.getParent();
        if (parent != null) {
            parent.removeView(this.overlayHost);
        }
        this.overlayHost = null;
        if (this.gestureLayer != null && this.gestureLayer.getChildCount() > 2) {
            this.gestureLayer.getChildAt(2).requestFocus();
        }
        return true;
    }

    public final void bumpVersion() {
        // The mark a pending auto-hide captured (ProgressTimeline): a key since then keeps the
        // controls up.
        this.bufferStartMs += 1L;
        // The auto-hide is re-armed only while the bottom bar shows and no modal panel is open.
        if (this.bottomBar != null && this.bottomBar.getVisibility() == 0 && this.controlsLayer == null) {
            this.scheduleAutoHide();
        }
    }

    /**
     * When flag is false, the overlay is removed and true is returned without moving focus.
     * Otherwise focus goes to the saved anchorView if it is still attached and shown. If not, it
     * goes to the primary button when that panel is visible, and otherwise to a task posted on
     * containerLayout.
     */
    public final boolean removeOverlay(boolean flag) {
        if (this.overlayContainer == null) {
            return false;
        }
        ViewGroup parent = (ViewGroup) this.overlayContainer.getParent();
        if (parent != null) {
            parent.removeView(this.overlayContainer);
        }
        this.overlayContainer = null;
        View focusTarget = this.anchorView;
        this.anchorView = null;
        // anchorView was cleared just above, so this target is used at most once.
        if (!flag || (focusTarget != null && focusTarget.isAttachedToWindow() && focusTarget.isShown() && forceFocus(focusTarget))) {
            return true;
        }
        if (this.isPrimaryPanelVisible()) {
            return this.isPrimaryFocused();
        }
        if (this.containerLayout != null) {
            this.containerLayout.post(new ActionRunnable(this, 2));
            return true;
        }
        return true;
    }

    /**
     * Hands the cached danmaku source to the active overlay at the position, but only when the
     * cached entry belongs to the current episode.
     */
    public final void loadAndPlayAt(long position) {
        EpisodeInfo item = this.getCurrentItem();
        if (item == null || this.cacheEntry == null) {
            return;
        }
        String url = buildEpisodeKey(this.getVideoTitle(), item);
        if (!isSameSource(url)) {
            return;
        }
        DanmakuOverlayView view = this.getActivePlayer();
        if (view == null) {
            return;
        }
        view.setSourceText(url);
        view.setData((DanmakuSource) this.cacheEntry.source, Math.max(0L, position));
    }

    /**
     * Closes the modal panel and its barrier and clears busy, then returns focus: to the anchor if
     * it can still take focus, else to the fullscreen panel while the bar is hidden, else to the
     * first chip of the episode row.
     */
    public final void hideCustomPanel() {
        if (this.controlsLayer == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) this.controlsLayer.getParent();
        if (parent != null) {
            parent.removeView(this.controlsLayer);
        }
        if (this.backdropView != null) {
            ViewGroup bgParent = (ViewGroup) this.backdropView.getParent();
            if (bgParent != null) {
                bgParent.removeView(this.backdropView);
            }
            this.backdropView = null;
        }
        this.controlsLayer = null;
        if (this.panelState != null) {
            this.panelState.busy = false;
        }
        View trigger = this.anchorView;
        this.anchorView = null;
        if (trigger == null || !trigger.isAttachedToWindow() || trigger.getVisibility() != 0 || !trigger.requestFocus()) {
            if (this.fullscreenPanel == null || ((this.bottomBar != null && this.bottomBar.getVisibility() == 0) || !this.fullscreenPanel.requestFocus())) {
                // The index is 0 whenever the row exists and has children, -1 for an empty row.
                int focusIndex = this.episodeRow == null ? 0 : this.episodeRow.getChildCount() <= 0 ? -1 : 0;
                if (this.episodeRow != null && focusIndex >= 0 && focusIndex < this.episodeRow.getChildCount()) {
                    this.episodeRow.getChildAt(focusIndex).requestFocus();
                }
            }
        }
        // bumpVersion re-arms the auto-hide now that no panel is open.
        this.bumpVersion();
    }

    /**
     * Records the current position as the intro mark. A 45-minute video at 90 s sets 90,000 ms; a
     * 9-minute video always gets the rejection hint.
     */
    public final void markIntroSkip() {
        if (this.mediaPlayer == null) {
            return;
        }
        long duration = this.getDuration();
        long position = this.mediaPlayer.getCurrentPosition();
        // An intro mark is only accepted within the first ten minutes of a video longer than ten minutes.
        if (duration <= 600000L || position < 0L || position > 600000L) {
            position = -1L;
        }
        if (position < 0L) {
            this.setStatusText2(VodParser.getSkipHint(1));
            this.scheduleHideControls();
            return;
        }
        this.introSkipMs = position;
        this.introSkipSet = true;
        this.refreshSourceButtons();
        this.setStatusText2(VodParser.getSkipDoneText(1, position));
        this.scheduleHideControls();
    }

    /**
     * Undoes showOverlay's hiding: the loading overlay is unsuppressed, the bottom overlay and
     * body get their saved visibilities back and controls show. It clears the remembered lists, so
     * closeFullscreenPanel calls setSiblingsVisible(true) first.
     */
    public final void restoreState() {
        if (!this.panelsHidden) {
            return;
        }
        applyFullscreenSuppressed(this.loadingInfo, false);
        if (this.bottomOverlay != null) {
            this.bottomOverlay.setVisibility(this.savedBottomOverlayVisibility);
        }
        if (this.bodyFrame != null) {
            this.bodyFrame.setVisibility(this.savedBodyFrameVisibility);
        }
        this.setControlsVisible(true);
        this.hiddenViews.clear();
        this.savedVisibilities.clear();
        this.panelsHidden = false;
    }

    /**
     * Type 3 selects the system player and type 2 the Ijk player. Every other value, including
     * unknown ones, falls back to ExoMediaPlayer, the only one given renderMode.
     */
    public final VideoPlayer createPlayer(Context context, int type) {
        // The bridge carries player callbacks back into this view.
        PlayerBridge bridge = new PlayerBridge(6, this);
        if (type == 3) {
            return new SystemVideoPlayer(context, bridge);
        }
        if (type == 2) {
            return new IjkVideoPlayer(context, bridge, this.softwareDecoding);
        }
        return new ExoMediaPlayer(context, bridge, this.softwareDecoding, this.renderMode);
    }

    /**
     * ApiClient handed to createView; while it is null, loadEpisode, saveProgress and the danmaku
     * loads only show a status or do nothing.
     */
    public ApiClient aspectConfig;
    public Record adapter;
    /**
     * Focus-highlight controller created by initGestureHelper around bodyFrame;
     * refreshOverlayOrder does nothing until it exists.
     */
    public DanmakuSource controller;
    public LinearLayout controlBarLayout;
    public TextView currentTimeText;
    public TextView durationText2;
    public TextView durationText3;
    public TextView errorView;
    public TextChip backButton;
    public TextChip lockButton;
    public LinearLayout contentLayout;
    /**
     * Formatted position (first), duration (second), speed (data), extra text (text) and video
     * size. Several readers parse first and second back into milliseconds.
     */
    public TimeFormatter fullscreenState;
    /**
     * The last Record startPlayback accepted; switchPlayerType replays it on the new engine.
     */
    public Record danmakuLayer;
    public List entries;


    public long bufferedEnd;
    /**
     * Resume position waiting for applyPendingSeek; 0 means none.
     */
    public long loadedAtMs;
    public long lastTick;
    public long lastSyncTimeMs;

    public int currentPlayerType;
    /**
     * Serial of the request a resume seek belongs to; applyPendingSeek applies loadedAtMs only
     * while this equals playbackRequestSerial.
     */
    public int lastProgress;
    public int cachedDuration;
    public int contentPaddingBottom;

    public boolean softwareDecoding;
    public boolean hasError;
    public boolean hasCustomLayout;
    public boolean playbackPrepared;
    public boolean hasStarted;

    /**
     * Playback speed pushed to the player and both overlays, and shown by describeSetting.
     */
    public float danmakuSpeedFactor;

    public String lastErrorMessage;
    public String aspectName;

    public int aspectPreset;
    public int heightPercent;
    public int offsetX;
    public int offsetY;

    /**
     * Reports how far the playback is from the end and shows a skip hint. When the position
     * qualifies, outroSkipMs holds the time still left. For example, a 3,000,000 ms video at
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
        if (diff < 0L) {
            setStatusText2(VodParser.getSkipHint(2));
            scheduleHideControls();
            return;
        }
        outroSkipMs = diff;
        // Clears the outro flag before refreshing the source buttons, so they are drawn from the
        // updated state.
        outroHandled = false;
        refreshSourceButtons();
        // The hint shows the outro position, duration minus the remaining time.
        setStatusText2(VodParser.getSkipDoneText(2, VodParser.positiveDiff(duration, diff)));
        scheduleHideControls();
    }

    /**
     * Records a resume seek for the current request; applyPendingSeek performs it later if the
     * serial still matches. ended carries whether playback should go on afterwards. Positions of 0
     * or less record nothing.
     */
    public final void seekTo(long position, boolean ended) {
        if (position <= 0L) {
            return;
        }
        lastProgress = playbackRequestSerial;
        loadedAtMs = position;
        this.ended = ended;
        setSeekTarget(position);
        TimeFormatter formatter = fullscreenState;
        if (formatter != null) {
            formatter.setTimes(position, getDuration(), currentTimeText());
            refreshProgressViews();
            showSeekPosition(position);
        }
    }

    @Override
    public final boolean isVisible() {
        return false;
    }

    /**
     * Priority: a pending resume (loadedAtMs), then the prepared seek target, then while autoplay
     * is off the saved lastPosition, and otherwise the live position. With loadedAtMs 0, no
     * prepared seek and autoplay off, a saved 42,000 is returned.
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

    public final boolean handleDpadKey(int keyCode) {
        // Arrows are captured only while a modal panel is visible.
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
        // The layer is focusable itself, but focus belongs on the views inside it: once on the
        // layer, no arrow would lead back to them.
        focusables.remove(controlsLayer);
        if (focusables.isEmpty()) {
            controlsLayer.requestFocus();
            return true;
        }
        View current = controlsLayer.findFocus();
        // If focus sits outside the layer or on the layer itself, it is pulled back to the
        // layer's first focusable instead of moving in the pressed direction.
        if (current == null || current == controlsLayer || !isDescendantOf(current, controlsLayer)) {
            return ((View) focusables.get(0)).requestFocus();
        }
        View next = FocusFinder.getInstance().findNextFocus(controlsLayer, current, direction);
        // A candidate outside the layer, or the layer itself, is rejected. The key is still
        // consumed, so focus never leaves the overlay.
        if (next != null && next != controlsLayer && isDescendantOf(next, controlsLayer)) {
            next.requestFocus();
        }
        return true;
    }

    public final void bringOverlaysToFront() {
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
        // Any previous session is released first, so old futures and views cannot reach the new
        // page.
        releasePlayer();
        aspectConfig = api;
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
        progressBar = null;
        errorPanel = null;
        contentLayout = null;
        errorView = null;
        backButton = null;
        nextButton = null;
        lockButton = null;
        hintView = null;
        controlBarLayout = null;
        contentPaddingTop = 0;
        contentPaddingBottom = 0;
        hasError = false;
        hasStarted = false;
        aspectPreset = 0;

        final SourceState config = this.config;
        // The custom aspect is stored per title, under a key prefix built from it; it is read only
        // when a context and a title exist, with mode 3 and 100% sizes as defaults.
        String aspectTitle = trimToEmpty(config.name);
        if (aspectTitle.isEmpty()) {
            aspectTitle = getVideoTitle();
        }
        Settings2 savedSettings;
        if (context != null && !(aspectTitle == null ? "" : aspectTitle.trim()).isEmpty()) {
            SharedPreferences aspectPrefs = context.getApplicationContext()
                    .getSharedPreferences("sunshine_player_custom_aspect", 0);
            String keyPrefix = VodParser.buildVodPrefix(aspectTitle);
            savedSettings = new Settings2(aspectPrefs.getBoolean(keyPrefix + "saved", false),
                    aspectPrefs.getString(keyPrefix + "name", VodParser.customName(0)),
                    aspectPrefs.getInt(keyPrefix + "mode", 3),
                    aspectPrefs.getInt(keyPrefix + "width_percent", 100),
                    aspectPrefs.getInt(keyPrefix + "height_percent", 100),
                    aspectPrefs.getInt(keyPrefix + "offset_x", 0),
                    aspectPrefs.getInt(keyPrefix + "offset_y", 0));
        } else {
            savedSettings = new Settings2(false, VodParser.customName(0), 3, 100, 100, 0, 0);
        }
        // Saved values apply only when the entry was marked saved; otherwise the fields keep what
        // they held.
        if (savedSettings.enabled) {
            aspectName = savedSettings.label;
            aspectPreset = savedSettings.mode;
            widthPercent = savedSettings.widthPercent;
            heightPercent = savedSettings.heightPercent;
            offsetX = savedSettings.offsetX;
            offsetY = savedSettings.offsetY;
        }
        danmakuSpeedFactor = 1F;
        // Danmaku preferences are global rather than per title, and are clamped the way
        // applyDanmakuSettings and saveDanmakuSettings clamp them.
        SharedPreferences danmakuPrefs = context.getApplicationContext()
                .getSharedPreferences("sunshine_player_danmaku_settings", 0);
        boolean targetDanmakuEnabled = danmakuPrefs.getBoolean("enabled", true);
        int savedFontSize = danmakuPrefs.getInt("font_size_px", 22);
        int savedOpacity = danmakuPrefs.getInt("opacity_percent", 80);
        int savedArea = danmakuPrefs.getInt("area_percent", 30);
        int savedDuration = danmakuPrefs.getInt("duration_seconds", 10);
        boolean savedStroke = danmakuPrefs.getBoolean("stroke_enabled", true);
        boolean savedMassive = danmakuPrefs.getBoolean("massive_mode", false);
        int danmakuPx = Math.max(8, Math.min(80, savedFontSize));
        int danmakuPct = Math.max(10, Math.min(100, savedOpacity));
        int danmakuAreaPct = DanmakuOverlayView.clampPercent(savedArea);
        int danmakuSec = DanmakuOverlayView.clampDuration(savedDuration);
        danmakuEnabled = targetDanmakuEnabled;
        danmakuTextSize = danmakuPx;
        danmakuOpacity = danmakuPct;
        areaIndex = danmakuAreaPct;
        // applyDanmakuSettings and the settings panel read the duration under danmakuDuration.
        danmakuDuration = danmakuSec;
        strokeEnabled = savedStroke;
        massiveMode = savedMassive;
        // Per-video state starts fresh: no intro or outro marks, engine type 1 as both current and
        // preferred, hardware decoding, no previous record and an empty record cache.
        introSkipMs = 0L;
        outroSkipMs = 0L;
        introHandled = false;
        outroHandled = false;
        currentPlayerType = 1;
        preferredPlayerType = 1;
        restorePlayerType = false;
        softwareDecoding = false;
        PlaybackSpeedRange defaultSpeed = ExoMediaPlayer.DEFAULT_OPTIONS;
        renderMode = 1;
        danmakuLayer = null;
        lastErrorMessage = "";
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

        // With no title an empty prompt page is returned and no load thread starts.
        if (config.name.isEmpty()) {
            TvUtils.showStatus(context, body, "请选择影片");
            return focusLayout;
        }

        SearchItem media = config.source;
        String mediaTitle;
        // Without search-item metadata a loading placeholder one screen high fills the body;
        // otherwise the details layout is built.
        if (media == null || trimToEmpty(mediaTitle = media.title).isEmpty()) {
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
            int infoHeight = TvUtils.scaleToReferenceWidth(screenWidth, 20) + splitHeight;
            int swipeDistance = VodParser.getMaxOffset(screenWidth);
            // The preview's width, the same expression the height was derived from.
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
            // The poster is 1.5 times as tall as wide: 144 scaled units wide, 216 tall.
            int posterHeight = Math.round(posterWidth * 1.5F);
            ViewGroup posterFrame = new FrameLayout(context);
            posterFrame.addView(posterView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            TextView placeholderText = TextFactory.createTextView(context, "暂无图片", 18.0F, -4601894, 1);
            placeholderText.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 18));
            placeholderText.setGravity(Gravity.CENTER);
            // The placeholder shows only when there is no poster address.
            placeholderText.setVisibility(posterUrl.isEmpty() ? View.VISIBLE : View.GONE);
            posterFrame.addView(placeholderText, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ImageLoader.display(posterView, posterUrl, new VisibilityTask(placeholderText, 0), ImageKind.COVER, 420, 640);
            topLayout.addView(posterFrame, new LinearLayout.LayoutParams(posterWidth, posterHeight));

            LinearLayout detailsColumn = new LinearLayout(context);
            detailsColumn.setOrientation(LinearLayout.VERTICAL);
            detailsColumn.setGravity(Gravity.BOTTOM);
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
            addLabeledText(context, detailsColumn, "演员", media.actors, 1);
            addLabeledText(context, detailsColumn, "剧情", media.plot, 1);
            addInfoRow(context, detailsColumn, "年份", media.year);
            addInfoRow(context, detailsColumn, "状态", media.status);
            addInfoRow(context, detailsColumn, "评分", media.rating);

            infoContainer.addView(topLayout, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            addDivider(context, infoContainer);

            TextView synopsisTextView = TextFactory.createTextView(context, htmlToText(media.synopsis), 19.0F, -4601894, 0);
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

        final LinearLayout finalBody = body;
        final ApiClient finalApiClient = api;
        final String finalSourceUrl = config.name;
        String threadName = "sunshine-playback-" + finalSourceUrl;
        // The backend load runs on its own named thread and receives the body it will fill; this
        // method returns the layout at once.
        new Thread(new PlayerTask(this, finalApiClient, finalSourceUrl, finalBody, context), threadName).start();

        return focusLayout;
    }

    /**
     * True only for a non-empty key equal to currentEpisodeKey while a cached entry exists.
     */
    public final boolean isSameSource(String episodeKey) {
        String key = episodeKey == null ? "" : episodeKey;
        return !key.isEmpty()
                && key.equals(currentEpisodeKey)
                && cacheEntry != null;
    }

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
        controller.invalidateOverlay();
        if (containerLayout != null) {
            containerLayout.post(new ActionRunnable(this, 3));
        }
    }

    @Override
    public final String getLabel() {
        return "播放";
    }

    /**
     * The player's duration when positive, else the duration label parsed back, else 0.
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
        // Requires danmaku switched on, a backend, a playlist, at least one overlay and an
        // episode.
        if (!danmakuEnabled
                || aspectConfig == null
                || playlist == null
                || (danmakuView == null && fullscreenDanmakuView == null)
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
        // When the cache already holds this episode, the source goes to the overlay only if it is
        // not already showing it (compared by key), and no load starts.
        if (isSameSource(sourceKey)) {
            if (activePlayerView != null) {
                DanmakuSource source = (DanmakuSource) cacheEntry.source;
                long position = getPosition();
                if (source == null) {
                    source = DanmakuSource.createDefault();
                }
                if (!((String) source.quaternary).equals(activePlayerView.currentKey)) {
                    activePlayerView.setData(source, position);
                }
            }
            return;
        }
        // A load for this key has already been started.
        if (sourceKey.equals(currentUrl)) {
            return;
        }

        // The previous load is cancelled and the serial raised before the new task is submitted,
        // so the old task fails isCurrentLoad if it still finishes.
        Future future = danmakuFuture;
        danmakuFuture = null;
        if (future != null && !future.isDone()) {
            future.cancel(true);
        }
        currentUrl = sourceKey;
        int sourceSerial = ++danmakuSerial;

        ExecutorService executor;
        // Same lock as the shutdown in releasePlayer.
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
     * Elevations: bars, title and hint 24, loading 23, error and content 25, so errors sit above
     * the bars. An open modal panel is then raised above all of them.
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

    /**
     * Null when the selection lies outside the current line's episodes.
     */
    public final EpisodeInfo getCurrentItem() {
        List items = getItems();
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return null;
        }
        return (EpisodeInfo) items.get(selectedIndex);
    }

    /**
     * Barrier at 35 and panel at 36, the highest elevations used here, so a modal panel stays
     * above the bars.
     */
    public final void bringCoverToFront() {
        Context context = fullscreenPanel == null ? null : fullscreenPanel.getContext();
        if (context == null && controlsLayer != null) {
            context = controlsLayer.getContext();
        }
        if (backdropView != null) {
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
     * Episodes of the current line, or an empty immutable list.
     */
    public final List getItems() {
        SourceEntry source = getCurrentEpisode();
        if (source == null) {
            return Collections.EMPTY_LIST;
        }
        return source.episodes;
    }

    /**
     * Restores a history entry into config only on a plain open: no custom layout, no timeout,
     * lifetime, retries or tag set, and a title equal to config.name.
     */
    public final void restoreSelection(ApiClient api, String title) {
        if (api == null || hasCustomLayout) {
            return;
        }
        final SourceState config = this.config;
        if (config.timeoutMs > 0L
                || config.lifetimeMs > 0L
                || config.minRetries > 0
                || !trimToEmpty(config.tag).isEmpty()) {
            return;
        }
        String targetTitle = trimToEmpty(title);
        if (targetTitle.isEmpty() || targetTitle.trim().isEmpty() || !targetTitle.trim().equals(trimToEmpty(config.name))) {
            return;
        }
        AudioTrackInfo matchedEntry = null;
        String selectedName = targetTitle.trim();
        if (!selectedName.isEmpty()) {
            // History pages hold up to 28 entries; a shorter page is the last one.
            for (int pageIndex = 1; ; pageIndex++) {
                // fetchHistory is called on the caller's thread for each page until a match or a
                // short page.
                ArrayList entries = api.fetchHistory(pageIndex);
                int entrySize = entries.size();
                for (int i = 0; i < entrySize; i++) {
                    AudioTrackInfo entry = (AudioTrackInfo) entries.get(i);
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
        if (targetTitle.trim().isEmpty()
                || !targetTitle.trim().equals(trimToEmpty(config.name))
                || matchedEntry == null
                || matchedEntry.media == null
                || !targetTitle.equals(trimToEmpty(matchedEntry.media.id))) {
            return;
        }
        // The matched entry's state is applied to config.
        config.applyConfig(matchedEntry);
    }

    /**
     * The episode parse in flight; each new load, reload and releasePlayer cancels it.
     */
    public Future pendingLoad;
    public DelayedFocusTask hideControlsTask;
    public ProgressTimeline autoHideTask;
    public boolean overlayBuilt;
    public boolean hasMedia;
    public boolean skipEndingEnabled;
    public BackdropBlurView scrimOverlay;
    public long bufferStartMs;
    public boolean dirty;
    public long lastSyncMs;
    public boolean hasOptions;
    public TextChip fallbackButton;
    public LinearLayout actionLayout;
    public String selectedTextTrackId;
    public boolean introHandled;
    public boolean outroHandled;
    public boolean layoutApplied;
    /**
     * Record waiting for the video surface; play stores it, and fitVideoLayout or updateLayout
     * starts it once the layout fits.
     */
    public Record pendingRecord;
    public LinearLayout pageTabRow;
    public boolean bufferedFlag;
    /**
     * Asks the next loadEpisode to switch back to preferredPlayerType once.
     */
    public boolean restorePlayerType;
    public Record lastRecord;
    public List<TextTrack> textTracks;
    public int requestCount;
    public List danmakuList;
    public int preferredPlayerType;
    public String displayName;
    public long endingPositionMs;

    /**
     * Rebinds the focus highlight, restacks the overlays and posts the same follow-up action on
     * the video view and on the container.
     */
    public final void refreshVideoLayout() {
        this.initGestureHelper();
        this.refreshOverlayOrder();
        View video = this.videoView;
        if(video != null) {
            video.post(new ActionRunnable(this, 9));
        }

        if(this.containerLayout != null) {
            View overlay = this.danmakuView;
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
        int subtitleExtra = this.mediaPlayer == null || !this.mediaPlayer.getPlaybackSpeedRange().supported ? 0 : 1;
        // items is read only when a player exists, and at least two tracks are needed for
        // the extra entry.
        int audioExtra = this.mediaPlayer == null || this.items.size() < 2 ? 0 : 1;
        int newExtras = audioExtra + subtitleExtra;
        if(newExtras == 0) {
            return (String[])values.clone();
        }

        // The copies read 13 entries of values, so it must hold at least that many. With both
        // extras the result has 15 entries, audio at 9 and subtitles at 10.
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
        // The applied layout is the ready surface that play() waits for.
        if(!this.surfaceReady && this.fullscreenPanel == null) {
            View video = this.videoView;
            if(video != null && this.clipContainer != null) {
                View parent = (ViewGroup)video.getParent();
                // Only a video view placed directly in the clip container is checked.
                if(parent != this.clipContainer) {
                    return;
                }

                int width = parent.getWidth();
                int height = parent.getHeight();
                if(width > 0 && height > 0) {
                    ItemStats item = VodParser.computeLayout(this.aspectPreset, width, height, this.contentPaddingTop, this.contentPaddingBottom, this.widthPercent, this.heightPercent, this.offsetX, this.offsetY);
                    ViewGroup.LayoutParams layoutParams = this.videoView.getLayoutParams();
                    // When size and rounded translation match the computed layout, the surface
                    // counts as ready and a waiting record starts at once.
                    if(item.width == layoutParams.width && item.height == layoutParams.height && Math.round(this.videoView.getTranslationX()) == item.x && Math.round(this.videoView.getTranslationY()) == item.y) {
                        this.surfaceReady = true;
                        Record pending = this.pendingRecord;
                        if(pending != null) {
                            this.pendingRecord = null;
                            this.startPlayback(pending);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fullscreen only. Any earlier task is dropped, and a new one is posted 3 s out carrying the
     * current bufferStartMs, so a key pressed in between keeps the controls up.
     */
    public final void scheduleAutoHide() {
        Handler handler = this.mainHandler;
        if(handler != null) {
            FocusLayout panel = this.fullscreenPanel;
            if(panel != null) {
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

    /**
     * Asks the window of the fullscreen panel, or else of the container, for its focused view;
     * null when neither exists.
     */
    public final View findFocusedView() {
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
                    // Serial and number are tried together per candidate, and the first candidate
                    // matching either wins.
                    if(episode.serial > 0 && episode.serial == candidate.serial) {
                        return i;
                    }

                    if(episode.number > 0 && episode.number == candidate.number) {
                        return i;
                    }
                }

                // Only when neither matched does a non-blank title decide.
                for(int i = 0; i < list.size(); i++) {
                    EpisodeInfo candidate = (EpisodeInfo)list.get(i);
                    if(!PlayerModuleView.trimToEmpty(episodeTitle).isEmpty() && PlayerModuleView.trimToEmpty(episodeTitle).equals(PlayerModuleView.trimToEmpty(candidate.title))) {
                        return i;
                    }
                }

                // Falls back to the current selection clamped into the new line: selectedIndex 12
                // in a 10-episode line gives 9.
                return Math.min(Math.max(0, this.selectedIndex), list.size() - 1);
            }
        }

        return 0;
    }

    /**
     * Reposts the task for the center panel 1200 ms out, dropping any earlier one, so only the
     * latest status sets the timer.
     */
    public final void scheduleHideControls() {
        FrameLayout errorFrame = this.errorPanel;
        if(errorFrame != null) {
            Handler handler = this.mainHandler;
            if(handler != null) {
                DelayedFocusTask previous = this.hideControlsTask;
                if(previous != null) {
                    handler.removeCallbacks(previous);
                }

                this.hideControlsTask = new DelayedFocusTask(this, errorFrame, 1);
                handler.postDelayed(this.hideControlsTask, 1200L);
            }
        }
    }

    /**
     * Combines the player's and the saved position. A 0 from the player uses the saved one; a
     * player more than 1.5 s behind is taken as is; otherwise the larger wins. Player 10,000
     * against saved 12,000 returns 10,000, while 11,000 against 12,000 returns 12,000.
     */
    public final long getCurrentPosition() {
        if(this.mediaPlayer != null) {
            long playerPosition = this.mediaPlayer.getCurrentPosition();
            long savedPosition = this.lastPosition;
            playerPosition = Math.max(0L, playerPosition);
            savedPosition = Math.max(0L, savedPosition);
            if(playerPosition <= 0L && savedPosition > 0L) {
                return savedPosition;
            }

            if(playerPosition > 0L && savedPosition > 0L && playerPosition - savedPosition < 0L && Math.abs(playerPosition - savedPosition) > 1500L) {
                return playerPosition;
            }

            return Math.max(playerPosition, savedPosition);
        }

        TimeFormatter labels = this.fullscreenState;
        if(labels == null) {
            return 0L;
        }

        return TimeFormatter.parseTime((String)labels.first);
    }

    public final void maybeSkipEnding(long position) {
        // Requires a prepared seek with a mark, autoplay, media and focusSet together.
        if(this.hasPreparedPosition && this.lastErrorTimeMs >= 0L && this.autoPlay && this.hasMedia && this.focusSet) {
            long distance = Math.abs(Math.max(0L, position) - this.lastErrorTimeMs);
            // Fires at or after the prepared seek's mark, or up to 1500 ms before it. With the ending at
            // 60000, 58600 triggers and 58400 does not. A negative lastErrorTimeMs disables this.
            if(Math.max(0L, position) >= this.lastErrorTimeMs || distance <= 1500L) {
                this.onEndingReached();
            }
        }
    }

    /**
     * The same window maybeSkipEnding uses, without its other flags: with the mark at 60,000,
     * 58,400 is outside and 58,600 inside.
     */
    public final boolean isInEndingRange(long position) {
        if(this.hasPreparedPosition && this.lastErrorTimeMs >= 0L) {
            long distance = Math.abs(Math.max(0L, position) - this.lastErrorTimeMs);
            if(Math.max(0L, position) < this.lastErrorTimeMs && distance > 1500L) {
                return false;
            }

            return true;
        }

        return false;
    }

    /** Label shown for a settings menu entry. */
    public final String describeSetting(String type) {
        // Menu type 12 is the subtitle entry: the selected track's label, else its language, with
        // fixed texts for no track and for a track with neither.
        if(VodParser.getMenuType(type) == 12) {
            String trackId = this.selectedTextTrackId;
            TextTrack selected = null;
            if(trackId != null) {
                // textTracks must be non-null whenever a track id is set.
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
        float speed = this.danmakuSpeedFactor;
        int aspect = this.aspectPreset;
        String engine = PlayerModuleView.engineName(this.currentPlayerType);
        boolean software = this.softwareDecoding;
        boolean danmaku = this.danmakuEnabled;
        String render = LayoutFactory.renderName(this.renderMode);
        long intro = this.introSkipMs;
        long outro = VodParser.positiveDiff(this.getDuration(), this.outroSkipMs);
        // Cases follow the ordinal ActionMapper assigns the menu type, not the type value itself.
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
                // Same formatting as formatSpeedLabel.
                return new StringBuilder("\u500d\u901f")
                        .append(Math.abs(speed - Math.round(speed)) < 0.001F ? Math.round(speed) + ".0X"
                        : Float.toString(speed) + "X").toString();
            }
            case 6: {
                String aspectName;
                // Presets 1 to 8 have their own names; anything else shows the default name.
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
                return backendName.isEmpty() ? "EXO" : backendName;
            }
            case 8: {
                StringBuilder builder = new StringBuilder("\u6e32\u67d3");
                String renderName = render.trim();
                if(renderName.isEmpty()) {
                    renderName = "SurfaceView";
                }

                // The two well-known view names are shortened for the label.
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
            // Unknown entries are shown by their own text.
            default: {
                return type == null ? "" : type;
            }
        }
    }

    /**
     * The source at currentIndex, or null without a playlist or when the index lies outside the
     * sources.
     */
    public final SourceEntry getCurrentEpisode() {
        return this.playlist == null || this.currentIndex < 0 || this.currentIndex >= this.playlist.sources.size()?null:(SourceEntry)this.playlist.sources.get(this.currentIndex);
    }

    /**
     * Forced, so even a 0 s position is written for the outgoing episode, then its work stops, the
     * selection and page move, the list is rebuilt and the new episode loads. An index outside the
     * line does nothing.
     */
    public final void playEpisode(int index, int mode) {
        SourceEntry source = this.getCurrentEpisode();
        if(source == null) {
            return;
        }

        List list = source.episodes;
        if(index >= 0 && index < list.size()) {
            this.saveProgress(this.lastPosition, this.lastDuration, true);
            this.prepareSwitch();
            this.selectedIndex = index;
            this.episodePage = this.computePage(index);
            // Held until startPlayback hands the new record to the engine, so the outgoing source
            // can neither advance, skip its outro nor take the intro skip meanwhile.
            this.introHandled = true;
            this.outroHandled = true;
            this.advancing = true;
            View grid = this.episodeGrid;
            this.refreshList(grid == null?null:grid.getContext());
            // Mode 3 focuses the row chip; other modes focus the grid cell after layout.
            if(mode == 3) {
                this.isCurrentEpisodeFocused();
            }
            else if(this.episodeGrid != null) {
                int position = VodParser.indexInPage(this.selectedIndex, this.episodePage, this.getItems().size(), this.episodeDescending);
                this.episodeGrid.post(new ViewFocusTask(this, position, 2));
            }

            this.loadEpisode(source, (EpisodeInfo)list.get(index), mode, false);
        }
    }

    /**
     * The playlist's title is preferred, and config.name is the fallback.
     */
    public final String getVideoTitle() {
        PlaylistData data = this.playlist;
        SourceState state = this.config;
        if(data != null) {
            SearchItem info = data.info;
            if(info != null) {
                String title = PlayerModuleView.trimToEmpty(info.title);
                return title.isEmpty() ? PlayerModuleView.trimToEmpty(state.name) : title;
            }
        }

        return PlayerModuleView.trimToEmpty(state.name);
    }

    /** Page of 30 episodes that holds the given episode index, counted in display order. */
    public final int computePage(int index) {
        // Example: index 45 gives page 1. Descending with 100 episodes, 45 becomes 54, page 1, and
        // 99 becomes 0, page 0. Out-of-range indices give page 0.
        int total = this.getItems().size();
        if(index >= 0 && index < total) {
            if(this.episodeDescending) {
                index = total - 1 - index;
            }
        }
        else {
            index = -1;
        }

        return Math.max(0, index >= 0 ? index / 30 : -1);
    }

    public final void selectSource(int index, int mode) {
        if(this.playlist == null || index < 0 || index >= this.playlist.sources.size()) {
            return;
        }

        // Progress is saved and old work stopped even when the new line turns out to have no
        // episodes.
        this.saveProgress(this.lastPosition, this.lastDuration, true);
        this.prepareSwitch();
        SourceEntry source = (SourceEntry)this.playlist.sources.get(index);
        if(source.episodes.isEmpty()) {
            return;
        }

        // The new line keeps the same episode where indexOfEpisode finds it.
        int episodeIndex = this.indexOfEpisode(source, this.getCurrentItem());
        this.currentIndex = index;
        this.selectedIndex = episodeIndex;
        this.episodePage = this.computePage(episodeIndex);
        // Held as playEpisode holds them.
        this.introHandled = true;
        this.outroHandled = true;
        this.advancing = true;
        View row = this.actionLayout;
        this.refreshList(row == null?null:row.getContext());
        if(mode == 3) {
            this.isCurrentEpisodeFocused();
        }
        else if(this.actionLayout != null) {
            PlaylistData current = this.playlist;
            if(current != null) {
                List sources = current.sources;
                // Chips skip empty lines, so the list index is mapped to its visible position.
                int position = VodParser.visibleIndexOf(this.currentIndex, sources);
                this.actionLayout.post(new ViewFocusTask(this, position, 0));
            }
        }

        this.loadEpisode(source, (EpisodeInfo)source.episodes.get(this.selectedIndex), mode, false);
    }

    /**
     * The fullscreen overlay while fullscreen, else the inline one, else whatever fullscreen
     * overlay remains.
     */
    public final DanmakuOverlayView getActivePlayer() {
        return this.fullscreenPanel != null && this.fullscreenDanmakuView != null?this.fullscreenDanmakuView:(this.danmakuView != null?this.danmakuView:this.fullscreenDanmakuView);
    }

    public final void loadEpisode(SourceEntry source, EpisodeInfo episode, int mode, boolean forceReload) {
        if(this.aspectConfig == null || episode == null) {
            // Without a backend or an episode only a status is shown.
            this.setStatusText("\u672a\u63a5\u5165\u771f\u5b9e\u540e\u7aef\u89e3\u6790");
            return;
        }

        // The serial is taken before anything else so both the cached path and the background
        // loader can check they are still current.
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
        // A pending restore switches back to the preferred engine unless the running player
        // already is that engine.
        if(this.restorePlayerType) {
            this.restorePlayerType = false;
            if(this.currentPlayerType == this.preferredPlayerType) {
                VideoPlayer player = this.mediaPlayer;
                if(player == null || player.getPlayerType() != this.preferredPlayerType) {
                    this.switchPlayerType(this.preferredPlayerType, PlayerModuleView.engineName(this.preferredPlayerType), true, false);
                }
            }
            else {
                this.switchPlayerType(this.preferredPlayerType, PlayerModuleView.engineName(this.preferredPlayerType), true, false);
            }
        }

        // The danmaku load starts alongside the episode parse.
        this.loadDanmaku(episode);
        this.displayName = "";
        this.lastPosition = 0L;
        this.lastDuration = 0L;
        this.lastTapTime = 0L;
        // A fresh cached source is played at once; anything else is resolved in the background.
        String cacheKey = TextFactory.buildCacheKey(this.selectedIndex, source.name, episode.title, episode.url);
        // remove, not get: a cached record is used at most once, fresh or not.
        Record cached = (Record)this.cacheMap.remove(cacheKey);
        if(!forceReload && ApiClient.isFresh(cached)) {
            // The cached path checks the serial just as the background path does.
            if(serial == this.playbackRequestSerial) {
                this.play(cached);
                // Mode 1 also posts a layout refresh.
                if(mode == 1) {
                    this.postLayoutRefresh();
                }

                this.lastErrorMessage = "";
            }

            return;
        }

        this.pendingLoad = this.getParseExecutor().submit(new EpisodeLoader(this, forceReload, source, episode, serial, mode));
    }

    public final void setPaused(boolean paused) {
        DanmakuOverlayView player = this.getActivePlayer();
        if(player != null) {
            // The callers hand in whether the video goes on (isControlsAvailable() once it shows,
            // false when it stops or fails), so the overlay plays as that says.
            player.setPlaying(paused);
        }
    }

    /**
     * Rounds to whole seconds: 65,499 ms gives 65 and 65,500 gives 66. Without force, positions
     * under 0.5 s are not saved. The upload runs on its own thread.
     */
    public final void saveProgress(long position, long duration, boolean force) {
        ApiClient api = this.aspectConfig;
        if(api == null || this.playlist == null) {
            return;
        }

        SourceEntry source = this.getCurrentEpisode();
        EpisodeInfo episodeInfo = this.getCurrentItem();
        if(source == null || episodeInfo == null) {
            return;
        }

        String videoTitle = this.getVideoTitle();
        if(videoTitle.isEmpty()) {
            return;
        }

        long seconds = Math.max(0L, Math.round(Math.max(0L, position) / 1000.0));
        if(force || seconds > 0L) {
            // playlist.info must be non-null here.
            HistoryItem entry = new HistoryItem(videoTitle, this.playlist.info.videoId, episodeInfo.tag, seconds,
                    Math.max(0L, Math.round(Math.max(0L, duration) / 1000.0)), source.name, episodeInfo.title);
            new Thread(new UiActionTask(api, entry, 19), "sunshine-history-progress").start();
        }
    }

    /**
     * The flag goes to the active overlay's setRunning.
     */
    public final void setLocked(boolean locked) {
        DanmakuOverlayView player = this.getActivePlayer();
        if(player != null) {
            player.setRunning(locked);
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
            this.pageTabRow = null;
        }
        else {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // The tab row gets the content width less 44 reference units, passed through
            // VodParser.countTotalEntries.
            int tabsWidth = VodParser.countTotalEntries(screenWidth,
                    Math.min(screenWidth - TvUtils.scaleToReferenceWidth(screenWidth, 24), TvUtils.scaleToReferenceWidth(screenWidth, 1680))
                    - TvUtils.scaleToReferenceWidth(screenWidth, 44));
            CachedBitmap tabs = this.createEpisodeGrid(context, count, tabsWidth, new BackKeyHandler(this, context, 7), new SettingsPanelHandler(this, 15), new SettingsPanelHandler(this, 16));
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
        // The page is cut from a copy in display order: 30 per page, so page 2 of 65 episodes
        // holds 5.
        ArrayList page = new ArrayList<>(episodes);
        if(this.episodeDescending) {
            Collections.reverse(page);
        }

        int start = Math.min(Math.max(0, this.episodePage) * 30, page.size());
        int currentPage = this.episodePage;
        int total = page.size();
        int offset = Math.max(0, currentPage) * 30;
        int visible = Math.max(0, Math.min(30, Math.max(0, total) - offset));
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        for(int cell = 0; cell < visible; cell++) {
            EpisodeInfo episodeInfo = (EpisodeInfo)page.get(start + cell);
            // indexOf maps back to the original order, so clicks and the selected mark use real
            // indices.
            int episodeIndex = episodes.indexOf(episodeInfo);
            // Ten columns by up to three rows.
            int column = cell % 10;
            int gridRow = cell / 10;
            View button = PlayerModuleView.createOptionButton(context, PlayerModuleView.episodeTitle(episodeInfo), episodeIndex == this.selectedIndex);
            button.setOnClickListener(new SeekClickHandler(this, episodeIndex, 1));
            GridLayout.LayoutParams cellParams = new GridLayout.LayoutParams();
            cellParams.width = VodParser.countSegmentItems(screenWidth,
                    Math.min(screenWidth - TvUtils.scaleToReferenceWidth(screenWidth, 24), TvUtils.scaleToReferenceWidth(screenWidth, 1680))
                    - TvUtils.scaleToReferenceWidth(screenWidth, 44), column);
            cellParams.height = ViewUtils.scaleToScreenWidth(context, 42.0F);
            // Cells in the third row (row 2) get no bottom margin.
            cellParams.setMargins(0, 0, VodParser.countSegments(screenWidth, column), gridRow == 2 ? 0 : ViewUtils.scaleToScreenWidth(context, 7.0F));
            grid.addView(button, cellParams);
        }

        ViewUtils.setGridKeyListener(grid, 10, new SettingsPanelHandler(this, 9), new MediaHelper(18), new NavigationButtonListener(this, grid, 0), new NavigationButtonListener(this, grid, 1));
        // The grid height fits three rows and two 7-unit gaps.
        int rowsHeight = TvUtils.scaleToReferenceWidth(screenWidth, 42) * 3;
        int gapCount = Math.max(0, 2);
        int gridHeight = TvUtils.scaleToReferenceWidth(screenWidth, 7) * gapCount + rowsHeight;
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(-1, gridHeight);
        gridParams.topMargin = ViewUtils.scaleToScreenWidth(context, 6.0F);
        container.addView(grid, gridParams);
    }

    public boolean muted;
    public GlobalFocusListener focusListener;
    public TextChip speedButton;
    public boolean isLooping;
    /**
     * Token for the custom-aspect load; the 5 s timeout task and the load thread both carry it so
     * an older one can be told apart.
     */
    public int aspectLoadCounter;
    public TextChip retryButton;
    public TextChip switchPlayerButton;
    public TextChip switchLineButton;
    public TextView headerTitle;
    public TextView headerSubtitle;
    public DanmakuOverlayView activeDanmakuView;
    public View hostView;
    public LinearLayout sidePanel;
    public boolean overlayShowPosted;
    public float speed;
    public float aspectRatio;
    public int lastKeyCode;
    public int videoWidth;
    public int videoHeight;
    public int keyRepeatCount;

    /**
     * One button per entry of buildSubtitleLanguages. Entries VodParser.isMenuAvailable rejects
     * are dimmed to 36% and not focusable. The loop at the end sets a LayoutKeyListener on every
     * focusable child, taking the place of the key listener set here.
     */
    public final void addLineButtons(Context context, LinearLayout container) {
        container.removeAllViews();
        String[] qualities = buildSubtitleLanguages();
        for (int i = 0; i < qualities.length; i++) {
            String quality = qualities[i];
            TextChip button = TextFactory.createChip(context, describeSetting(quality), 16);
            StateListDrawable stateDrawable = new StateListDrawable();
            GradientDrawable focused = new GradientDrawable();
            focused.setColor(0xff000000); // Black background focus
            focused.setCornerRadius(ViewUtils.scaleToScreenWidth(context, 4));
            focused.setStroke(0, 0);
            GradientDrawable unfocused = new GradientDrawable();
            unfocused.setColor(0x80000000);
            unfocused.setCornerRadius(ViewUtils.scaleToScreenWidth(context, 4));
            unfocused.setStroke(ViewUtils.scaleToScreenWidth(context, 1), 0x80000000);
            stateDrawable.addState(new int[]{android.R.attr.state_focused}, focused);
            stateDrawable.addState(new int[0], unfocused);
            button.setBackground(stateDrawable);
            button.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 23));
            button.setMinWidth(ViewUtils.scaleToScreenWidth(context, VodParser.labelWidth(describeSetting(quality))));
            button.setDesignTextSize(23);
            button.setPaddingDp(12, 8);
            button.setMinSizeDp(VodParser.labelWidth(describeSetting(quality)), 52);
            button.setForcedTextColor(0xFFFFFFFF);
            boolean selected = VodParser.isMenuAvailable(selectedIndex, getItems().size(), quality);
            button.setEnabled(selected);
            button.setFocusable(selected);
            button.setAlpha(selected ? 1F : 0.36F);
            if (selected) {
                button.setOnLongClickListener(new LongPressResetListener(this, quality));
                button.setOnClickListener(new ClickHandler(this, 10));
                button.setOnKeyListener(new KeyNavigationListener(this, quality, qualities, i, container));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewUtils.scaleToScreenWidth(context, 52), 1F);
            params.rightMargin = ViewUtils.scaleToScreenWidth(context, 8);
            container.addView(button, params);
        }
        for (int j = 0; j < container.getChildCount(); j++) {
            View child = container.getChildAt(j);
            if (child.isFocusable()) {
                child.setOnKeyListener(new LayoutKeyListener(this, container, 1));
            }
        }
    }

    /**
     * The overlay may run only with autoplay on, media ready and not paused.
     */
    public final boolean isControlsAvailable() {
        return autoPlay && hasMedia && !paused;
    }

    public final void showOverlay() {
        // Only from inline mode with a container.
        if (fullscreenPanel != null || containerLayout == null) {
            return;
        }
        Context context = containerLayout.getContext();
        // panelState is created once and kept across fullscreen sessions.
        if (panelState == null) {
            panelState = new DeferredRunner(new ActionRunnable(this, 7));
        }
        // The context must be an Activity; the panel goes on its decor view.
        Activity activity = (Activity) context;
        android.view.Window window = activity.getWindow();
        ViewGroup decor = (ViewGroup) window.getDecorView();
        // The focused view is saved so closeFullscreenPanel can return focus to it.
        lastFocusedView = decor.findFocus();
        if (controller != null) controller.detachFromView();
        // Hiding runs once per session. The bottom overlay and body visibilities are saved before
        // they are suppressed, and restoreState reverses it.
        if (!panelsHidden) {
            panelsHidden = true;
            hiddenViews.clear();
            savedVisibilities.clear();
            savedBottomOverlayVisibility = bottomOverlay == null ? View.GONE : bottomOverlay.getVisibility();
            savedBodyFrameVisibility = bodyFrame == null ? View.GONE : bodyFrame.getVisibility();
            applyFullscreenSuppressed(loadingInfo, true);
            applyFullscreenSuppressed(bottomOverlay, true);
            applyFullscreenSuppressed(bodyFrame, true);
            setPanelVisible(false);
            // The page around the video gives way to it.
            setSiblingsVisible(false);
        }
        fullscreenPanel = new FocusLayout(
                this,
                context,
                2);
        fullscreenPanel.setBackgroundColor(0);
        fullscreenPanel.setClipChildren(false);
        fullscreenPanel.setClipToPadding(false);
        fullscreenPanel.setFocusable(true);
        fullscreenPanel.setFocusableInTouchMode(true);
        fullscreenPanel.setOnKeyListener(new KeyHandler(this, 2));
        fullscreenPanel.addOnLayoutChangeListener(new LayoutChangeHandler(this, 2));
        // The video is moved over the root before the panel is added.
        updateVideoLayout();

        // The fullscreen overlay is the inline one; later code compares the two fields to skip
        // duplicate work.
        fullscreenDanmakuView = danmakuView;
        setElevationDp(fullscreenDanmakuView, 21);
        decor.addView(fullscreenPanel, new ViewGroup.LayoutParams(-1, -1));
        syncOverlayToRoot();
        fullscreenDanmakuView.setDanmakuVisible(true);
        applyDanmakuSettings(danmakuView);
        if (fullscreenDanmakuView != danmakuView) applyDanmakuSettings(fullscreenDanmakuView);
        fullscreenDanmakuView.setContinuous(isLooping);
        fullscreenDanmakuView.setRunning(autoPlay);
        fullscreenDanmakuView.setPlaying(isControlsAvailable());

        titleText = TextFactory.createLabel(context, buildStatusText(), 17, 0xFFFFFFFF, 1);
        ViewUtils.setScaledTextSize(context, titleText, 17);
        titleText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        titleText.setBackgroundColor(0x66000000);
        titleText.setPadding(ViewUtils.scaleToScreenWidth(context, 14), 0, ViewUtils.scaleToScreenWidth(context, 14), 0);
        setElevationDp(titleText, 24);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(ViewUtils.scaleToScreenWidth(context, 320), ViewUtils.scaleToScreenWidth(context, 38), Gravity.RIGHT | Gravity.TOP);
        titleParams.rightMargin = ViewUtils.scaleToScreenWidth(context, 24);
        titleParams.topMargin = ViewUtils.scaleToScreenWidth(context, 18);
        fullscreenPanel.addView(titleText, titleParams);

        hintView = new LinearLayout(context);
        hintView.setOrientation(LinearLayout.HORIZONTAL);
        hintView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        hintView.setPadding(0, 0, 0, 0);
        setElevationDp(hintView, 24);

        headerTitle = TextFactory.createLabel(context, playlist == null ? "" : trimToEmpty(playlist.info.title), 46, 0xFFFFFFFF, 1);
        headerTitle.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 46));
        headerTitle.setSingleLine(true);
        headerTitle.setEllipsize(TextUtils.TruncateAt.END);
        headerTitle.setMaxWidth(ViewUtils.scaleToScreenWidth(context, 980));

        headerSubtitle = TextFactory.createLabel(context, getDisplayTitle(), 30, 0xFFB9C7DA, 1);
        headerSubtitle.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 30));
        headerSubtitle.setSingleLine(true);
        headerSubtitle.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout.LayoutParams hintTextParams = new LinearLayout.LayoutParams(
                -2,
                ViewUtils.scaleToScreenWidth(context, 58));
        hintView.addView(headerTitle, hintTextParams);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
                -2,
                ViewUtils.scaleToScreenWidth(context, 38));
        subtitleParams.leftMargin = ViewUtils.scaleToScreenWidth(context, 14);
        hintView.addView(headerSubtitle, subtitleParams);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(
                -2,
                ViewUtils.scaleToScreenWidth(context, 58),
                Gravity.TOP | Gravity.LEFT);
        hintParams.leftMargin = ViewUtils.scaleToScreenWidth(context, 24);
        hintParams.topMargin = ViewUtils.scaleToScreenWidth(context, 18);
        fullscreenPanel.addView(hintView, hintParams);

        loadingView = new LoadingOverlayView(context);
        loadingView.setPlayerLoadingStatus(loadingInfo == null ? "" : loadingInfo.statusText);
        setElevationDp(loadingView, 23);
        fullscreenPanel.addView(loadingView, new FrameLayout.LayoutParams(
                ViewUtils.scaleToScreenWidth(context, 280), ViewUtils.scaleToScreenWidth(context, 176), Gravity.CENTER));

        errorPanel = new FrameLayout(context);
        GradientDrawable centerBg = new GradientDrawable();
        centerBg.setColor(0x99000000);
        centerBg.setCornerRadius(ViewUtils.scaleToScreenWidth(context, 4));
        centerBg.setStroke(ViewUtils.scaleToScreenWidth(context, 1), 0x33FFFFFF);
        errorPanel.setBackground(centerBg);
        errorPanel.setPadding(ViewUtils.scaleToScreenWidth(context, 20), 0, ViewUtils.scaleToScreenWidth(context, 20), 0);
        errorPanel.setMinimumWidth(ViewUtils.scaleToScreenWidth(context, 168));
        errorPanel.setVisibility(View.GONE);
        setElevationDp(errorPanel, 25);
        LinearLayout centerRow = new LinearLayout(context);
        centerRow.setOrientation(LinearLayout.HORIZONTAL);
        centerRow.setGravity(Gravity.CENTER_VERTICAL);
        currentTimeText = TextFactory.createLabel(context, "\u25B6", 52, 0xFFFFFFFF, 1);
        currentTimeText.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 52));
        currentTimeText.setGravity(Gravity.CENTER);
        centerRow.addView(currentTimeText, new LinearLayout.LayoutParams(
                ViewUtils.scaleToScreenWidth(context, 80), ViewUtils.scaleToScreenWidth(context, 80)));
        centerMessage = TextFactory.createLabel(context, "", 22, 0xFFFFFFFF, 1);
        centerMessage.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 22));
        centerMessage.setTextColor(0xFFFFFFFF);
        centerMessage.setGravity(Gravity.CENTER);
        centerMessage.setSingleLine(false);
        centerMessage.setMaxLines(2);
        centerMessage.setMaxWidth(ViewUtils.scaleToScreenWidth(context, 560));
        LinearLayout.LayoutParams centerTextParams = new LinearLayout.LayoutParams(-2, -1);
        centerTextParams.leftMargin = ViewUtils.scaleToScreenWidth(context, 18);
        centerRow.addView(centerMessage, centerTextParams);
        errorPanel.addView(centerRow, new FrameLayout.LayoutParams(-2, -1));
        fullscreenPanel.addView(errorPanel, new FrameLayout.LayoutParams(
                -2, ViewUtils.scaleToScreenWidth(context, 112), Gravity.CENTER));

        fullscreenErrorLayout = new LinearLayout(context);
        fullscreenErrorLayout.setOrientation(LinearLayout.VERTICAL);
        fullscreenErrorLayout.setGravity(Gravity.CENTER);
        fullscreenErrorLayout.setFocusable(false);
        fullscreenErrorLayout.setFocusableInTouchMode(false);
        fullscreenErrorLayout.setPadding(
                ViewUtils.scaleToScreenWidth(context, 24),
                ViewUtils.scaleToScreenWidth(context, 16),
                ViewUtils.scaleToScreenWidth(context, 24),
                ViewUtils.scaleToScreenWidth(context, 18));
        fullscreenErrorLayout.setBackgroundColor(0x00000000);
        fullscreenErrorLayout.setVisibility(View.GONE);

        fullscreenErrorText = TextFactory.createLabel(context, "", 26, 0xFFFFFFFF, 1);
        fullscreenErrorText.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 26));
        fullscreenErrorText.setGravity(Gravity.CENTER);
        fullscreenErrorText.setSingleLine(false);
        fullscreenErrorText.setMaxLines(2);
        fullscreenErrorText.setEllipsize(TextUtils.TruncateAt.END);
        fullscreenErrorLayout.addView(fullscreenErrorText, new LinearLayout.LayoutParams(
                ViewUtils.scaleToScreenWidth(context, 520), ViewUtils.scaleToScreenWidth(context, 68)));

        LinearLayout actionRow = new LinearLayout(context);
        actionRow.setOrientation(LinearLayout.HORIZONTAL);
        actionRow.setGravity(Gravity.CENTER);
        retryButton = createDialogButton(context, "\u5237\u65b0\u91cd\u8bd5");
        retryButton.setOnClickListener(new ClickHandler(this, 5));
        switchPlayerButton = createDialogButton(context, "\u66f4\u6362\u64ad\u653e\u5668");
        switchPlayerButton.setOnClickListener(new ClickHandler(this, 8));
        switchLineButton = createDialogButton(context, "\u5207\u6362\u7ebf\u8def");
        switchLineButton.setOnClickListener(new ClickHandler(this, 9));
        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(
                ViewUtils.scaleToScreenWidth(context, 132),
                ViewUtils.scaleToScreenWidth(context, 48));
        actionParams.leftMargin = ViewUtils.scaleToScreenWidth(context, 8);
        actionParams.rightMargin = ViewUtils.scaleToScreenWidth(context, 8);
        actionRow.addView(retryButton, actionParams);
        actionRow.addView(switchPlayerButton, new LinearLayout.LayoutParams(actionParams));
        actionRow.addView(switchLineButton, new LinearLayout.LayoutParams(actionParams));
        fullscreenErrorLayout.addView(actionRow, new LinearLayout.LayoutParams(
                -2, ViewUtils.scaleToScreenWidth(context, 54)));
        setElevationDp(fullscreenErrorLayout, 25);
        fullscreenPanel.addView(fullscreenErrorLayout, new FrameLayout.LayoutParams(
                -2, ViewUtils.scaleToScreenWidth(context, 156), Gravity.CENTER));

        // An error that arrived inline is carried into fullscreen.
        if (fullscreenErrorLayout != null && fullscreenErrorText != null) {
            if (errorMessage != null && !errorMessage.trim().isEmpty()) {
                fullscreenErrorText.setText(errorMessage);
                fullscreenErrorLayout.setVisibility(View.VISIBLE);
                fullscreenErrorLayout.bringToFront();
                bringControlsToFront();
                LinearLayout panel = fullscreenErrorLayout;
                if (panel != null && panel.getVisibility() == View.VISIBLE) {
                    panel.post(new LayoutHideTask(this, panel, 0));
                }
            } else {
                fullscreenErrorText.setText("");
                fullscreenErrorLayout.setVisibility(View.GONE);
            }
        }

        RetryPolicy policy = playlist.retryPolicy;

        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.VERTICAL);
        bottomBar.setGravity(Gravity.BOTTOM);
        bottomBar.setClipChildren(false);
        bottomBar.setClipToPadding(false);
        bottomBar.setPadding(ViewUtils.scaleToScreenWidth(context, 14), ViewUtils.scaleToScreenWidth(context, 4), ViewUtils.scaleToScreenWidth(context, 14), ViewUtils.scaleToScreenWidth(context, 0));
        bottomBar.setBackgroundColor(0x00000000);

        HorizontalScrollView episodeScroll = new HorizontalScrollView(context);
        episodeScroll.setFocusable(false);
        episodeScroll.setFocusableInTouchMode(false);
        episodeScroll.setHorizontalScrollBarEnabled(false);
        episodeScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        episodeScroll.setFillViewport(true);
        episodeScroll.setClipChildren(false);
        episodeScroll.setClipToPadding(false);
        episodeRow = new LinearLayout(context);
        episodeRow.setOrientation(LinearLayout.HORIZONTAL);
        episodeRow.setGravity(Gravity.CENTER_VERTICAL);
        episodeRow.setFocusable(false);
        episodeRow.setFocusableInTouchMode(false);
        episodeRow.setClipChildren(false);
        episodeRow.setClipToPadding(false);
        // The bottom bar's button row is the menu entry row built by addLineButtons.
        addLineButtons(context, episodeRow);
        episodeScroll.addView(episodeRow, new FrameLayout.LayoutParams(-1, -1));
        bottomBar.addView(episodeScroll, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 64)));

        controlBarLayout = new LinearLayout(context);
        controlBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        controlBarLayout.setGravity(Gravity.CENTER_VERTICAL);
        controlBarLayout.setFocusable(true);
        controlBarLayout.setFocusableInTouchMode(false);
        controlBarLayout.setPadding(ViewUtils.scaleToScreenWidth(context, 4), 0, ViewUtils.scaleToScreenWidth(context, 4), 0);
        controlBarLayout.setOnFocusChangeListener(new FocusChangeHandler2(this, 2));
        controlBarLayout.setOnKeyListener(new KeyHandler(this, 5));

        playPauseText = TextFactory.createLabel(context, !paused ? "\u2161" : "\u25B6", 46, 0xFFFFFFFF, 1);
        playPauseText.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 46));
        playPauseText.setIncludeFontPadding(false);
        playPauseText.setGravity(Gravity.CENTER);
        playPauseText.setOnClickListener(new ClickHandler(this, 11));
        controlBarLayout.addView(playPauseText, new LinearLayout.LayoutParams(
                ViewUtils.scaleToScreenWidth(context, 70), ViewUtils.scaleToScreenWidth(context, 70)));
        positionText = TextFactory.createLabel(context, fullscreenState == null ? "00:00" : (String) fullscreenState.first, 28, 0xFFFFFFFF, 1);
        positionText.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 28));
        positionText.setIncludeFontPadding(false);
        positionText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
                ViewUtils.scaleToScreenWidth(context, 110), ViewUtils.scaleToScreenWidth(context, 70));
        leftParams.leftMargin = ViewUtils.scaleToScreenWidth(context, 8);
        controlBarLayout.addView(positionText, leftParams);
        progressBar = new ProgressBarView(context);
        // The bar starts from the current labels; buffered never drops below the position.
        if (fullscreenState != null) {
            long positionMs = TimeFormatter.parseTime((String) fullscreenState.first);
            long totalMs = TimeFormatter.parseTime((String) fullscreenState.second);
            long currentMs = fullscreenState == null ? 0L : TimeFormatter.parseTime((String) fullscreenState.first);
            long bufferedMs = mediaPlayer == null ? currentMs : mediaPlayer.getBufferedPosition();
            bufferedMs = Math.max(currentMs, bufferedMs);
            progressBar.progress = Math.max(0L, positionMs);
            progressBar.maxProgress = Math.max(0L, totalMs);
            progressBar.bufferedProgress = Math.max(0L, bufferedMs);
            progressBar.invalidate();
        }
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                0, ViewUtils.scaleToScreenWidth(context, 70), 1F);
        barParams.leftMargin = ViewUtils.scaleToScreenWidth(context, 6);
        barParams.rightMargin = ViewUtils.scaleToScreenWidth(context, 6);
        controlBarLayout.addView(progressBar, barParams);
        durationText = TextFactory.createLabel(context, fullscreenState == null ? "00:00" : (String) fullscreenState.second, 28, 0xFFFFFFFF, 1);
        durationText.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 28));
        durationText.setIncludeFontPadding(false);
        durationText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        controlBarLayout.addView(durationText, new LinearLayout.LayoutParams(
                ViewUtils.scaleToScreenWidth(context, 110), ViewUtils.scaleToScreenWidth(context, 70)));
        LinearLayout.LayoutParams controlParams = new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 70));
        controlParams.topMargin = ViewUtils.scaleToScreenWidth(context, 4);
        bottomBar.addView(controlBarLayout, controlParams);

        setElevationDp(bottomBar, 24);
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(
                -1, ViewUtils.scaleToScreenWidth(context, 128), Gravity.BOTTOM);
        bottomParams.bottomMargin = ViewUtils.scaleToScreenWidth(context, 0);
        fullscreenPanel.addView(bottomBar, bottomParams);
        bringControlsToFront();

        // paused marks the fullscreen session; handleBackKey clears it.
        DeferredRunner uiHandler = panelState;
        if (!uiHandler.paused) {
            uiHandler.paused = true;
        }
        // Controls start hidden.
        hideAllPanels();
        // A global focus listener goes on the decor; when the tree observer is dead nothing is
        // kept, so detachFocusListener has nothing to remove.
        detachFocusListener();
        rootContainer = decor;
        focusListener = new GlobalFocusListener(1, this);
        ViewTreeObserver observer = decor.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalFocusChangeListener(focusListener);
        } else {
            rootContainer = null;
            focusListener = null;
        }

        fullscreenPanel.post(new ActionRunnable(this, 8));
    }

    /**
     * Saved presets are loaded at most one at a time. The token lets the 5 s timeout task and the
     * load thread tell whether they are still current, and the panel is shown at once either way.
     */
    public final void applyCustomAspect(boolean load) {
        if (load && aspectConfig != null && !aspectLoadPending) {
            aspectLoadPending = true;
            final int token = ++aspectLoadCounter;
            if (mainHandler != null) {
                mainHandler.postDelayed(new ViewFocusTask(this, token, 4), 5000L);
            }
            final ApiClient client = aspectConfig;
            new Thread(new DispatchTask(this, client, token, 3),
                    "sunshine-custom-aspect-load").start();
        }
        showCustomPanel("\u81ea\u5b9a\u4e49\u753b\u9762",
                new SettingsPanelHandler(this, 20));
    }

    // target 1 moves the intro skip point, any other value the outro skip point
    public final void skipTime(int target, boolean front) {
        // The step is retryCount2 seconds, at least 1.
        long stepMs = Math.max(1, retryCount2) * 1000L;
        if (!front) {
            stepMs = -stepMs;
        }
        if (target == 1) {
            introSkipMs = Math.max(0L, introSkipMs + stepMs);
            introHandled = false;
            setStatusText(VodParser.formatTime("\u7247\u5934", introSkipMs));
        } else {
            long duration = getDuration();
            long current = Math.max(0L, VodParser.positiveDiff(duration, outroSkipMs) + stepMs);
            if (duration > 0L) {
                current = Math.min(duration, current);
                outroSkipMs = Math.max(0L, duration - current);
            } else {
                outroSkipMs = Math.max(0L, outroSkipMs - stepMs);
            }
            outroHandled = false;
            setStatusText(VodParser.formatTime("\u7247\u5c3e", current));
        }
        refreshSourceButtons();
    }

    /**
     * At most one post is pending until overlayShowPosted is reset.
     */
    public final void scheduleOverlayShow() {
        if (containerLayout == null || overlayShowPosted) {
            return;
        }
        overlayShowPosted = true;
        containerLayout.post(new ActionRunnable(this, 6));
    }

    public boolean isPlaying;
    public TextChip fallbackProvider;
    public TextView subtitleView;

    /**
     * Sources the backend named are fetched first. Unless that gives a massive set, external
     * sources from the app config are queried for matching episodes. Items pass the external table
     * into one list and then the backend table into drawableItems, returned with an arrival count.
     */
    public final DanmakuLoadResult loadDanmaku(LoadParams params, EpisodeInfo currentEpisode, Map externalCache) {
        ArrayList drawableItems = (ArrayList) params.backendDrawable;
        ArrayList danmakuSources = (ArrayList) params.sourceItems;
        ArrayList externalDrawable = new ArrayList<>();

        SampleTable externalTable = new SampleTable(2);
        Map cache;
        // A private synchronized map is used when none is shared, so the static helpers still have
        // a map to lock.
        if (externalCache == null) {
            cache = Collections.synchronizedMap(new LinkedHashMap<>());
        } else {
            cache = externalCache;
        }
        ApiClient apiClient = this.aspectConfig;
        DanmakuParseResult externalResult = new DanmakuParseResult(apiClient == null ? Collections.EMPTY_LIST : apiClient.loadAppConfig().pages);

        ItemList backendSet = ItemList.empty();
        // Backend-named sources are tried in order, keeping the richest, until one set reaches the
        // massive size.
        if (danmakuSources != null && !danmakuSources.isEmpty()) {
            int size = danmakuSources.size();
            int index = 0;
            while (index < size) {
                Object item = danmakuSources.get(index);
                index++;
                DanmakuItemData sourceItem = (DanmakuItemData) item;
                if (sourceItem != null) {
                    app.media.DanmakuSource sourceConfig = sourceItem.source;
                    if (sourceConfig != null && sourceConfig.isUsable()) {
                        ItemList result = loadDanmaku(sourceConfig, sourceConfig.name, cache);
                        backendSet = richerDanmaku(result, backendSet);
                        if (isMassiveBatch(backendSet)) {
                            break;
                        }
                    }
                }
            }
        }
        int arrivalTotal = Math.max(0, backendSet.total);

        addFilteredItems(externalDrawable, externalTable, backendSet.items, externalResult);

        ItemList finalSet;
        // A massive backend set skips the external lookups.
        if (isMassiveBatch(backendSet)) {
            finalSet = new ItemList(externalDrawable, Math.max(arrivalTotal, externalDrawable.size()));
        } else {
            ApiClient configClient = this.aspectConfig;
            ItemList merged;
            if (configClient != null && currentEpisode != null) {
                List config = configClient.loadAppConfig().pages;
                if (config != null && !config.isEmpty()) {
                    ArrayList sourceEntries = new ArrayList<>();
                    if (this.playlist != null) {
                        // Each site key is checked against every playlist entry. For each matching
                        // entry, its episode with the same number, else the same id, is collected,
                        // deduplicated by name.
                        String[] sourceNames = {"qq", "mgtv", "qiyi", "youku", "bilibili"};
                        for (int i = 0; i < 5; i++) {
                            String sourceName = sourceNames[i];
                            for (SourceEntry entry : (List<SourceEntry>) this.playlist.entries) {
                                // An entry matches the site by its name, its alias or any episode URL host.
                                boolean matched = false;
                                if (entry != null) {
                                    String siteKey = normalize(sourceName);
                                    if (!siteKey.isEmpty()) {
                                        String entryName = normalize(entry.name);
                                        String entryAlias = normalize(entry.alias);
                                        if (matchesPlatform(entryName, siteKey) || matchesPlatform(entryAlias, siteKey)) {
                                            matched = true;
                                        } else {
                                            Iterator episodeIterator = entry.episodes.iterator();
                                            while (episodeIterator.hasNext()) {
                                                EpisodeInfo episode = (EpisodeInfo) episodeIterator.next();
                                                String episodeUrl = normalize(episode == null ? "" : episode.url);
                                                String site = normalize(siteKey);
                                                boolean hostMatched;
                                                if (!episodeUrl.isEmpty() && !site.isEmpty()) {
                                                    if ("qq".equals(site)) {
                                                        hostMatched = episodeUrl.contains("v.qq.com")
                                                                || episodeUrl.contains("video.qq.com");
                                                    } else if ("mgtv".equals(site)) {
                                                        hostMatched = episodeUrl.contains("mgtv.com")
                                                                || episodeUrl.contains("hunantv.com");
                                                    } else if ("qiyi".equals(site)) {
                                                        hostMatched = episodeUrl.contains("iqiyi.com")
                                                                || episodeUrl.contains("qiyi.com");
                                                    } else if ("youku".equals(site)) {
                                                        hostMatched = episodeUrl.contains("youku.com");
                                                    } else if ("bilibili".equals(site)) {
                                                        hostMatched = episodeUrl.contains("bilibili.com")
                                                                || episodeUrl.contains("b23.tv");
                                                    } else {
                                                        hostMatched = episodeUrl.contains(site);
                                                    }
                                                } else {
                                                    hostMatched = false;
                                                }
                                                if (hostMatched) {
                                                    matched = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (!matched) {
                                    continue;
                                }
                                // Pick the entry's episode with the same number, else with the same id.
                                EpisodeInfo found = null;
                                if (entry != null) {
                                    List episodes = entry.episodes;
                                    if (!episodes.isEmpty()) {
                                        int number = currentEpisode.number;
                                        for (Object item : episodes) {
                                            EpisodeInfo candidate = (EpisodeInfo) item;
                                            if (candidate.number == number) {
                                                found = candidate;
                                                break;
                                            }
                                        }
                                        if (found == null) {
                                            int id = currentEpisode.id;
                                            for (Object item : episodes) {
                                                EpisodeInfo candidate = (EpisodeInfo) item;
                                                if (candidate.id == id) {
                                                    found = candidate;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (found != null) {
                                    addEpisodeIfNew(sourceEntries, found);
                                }
                            }
                        }
                    }
                    // Without a sibling episode the current one is used, so every source still
                    // gets a request.
                    if (sourceEntries.isEmpty()) {
                        addEpisodeIfNew(sourceEntries, currentEpisode);
                    }

                    ItemList externalSet = ItemList.empty();
                    Iterator sourceIterator = config.iterator();
                    while (sourceIterator.hasNext()) {
                        // Each configured source is handled as its own one-element list. Its
                        // candidate addresses are tried until one reaches the massive size or the
                        // thread is interrupted.
                        List sourceList = Collections.singletonList((app.media.DanmakuSource) sourceIterator.next());
                        LinkedHashMap requests = new LinkedHashMap<>();
                        List requestList;
                        if (sourceList != null) {
                            for (app.media.DanmakuSource source : (List<app.media.DanmakuSource>) sourceList) {
                                if (source != null && source.isUsable()) {
                                    int entryCount = sourceEntries.size();
                                    int entryIndex = 0;
                                    while (entryIndex < entryCount) {
                                        Object item = sourceEntries.get(entryIndex);
                                        entryIndex++;
                                        EpisodeInfo episode = (EpisodeInfo) item;
                                        List candidates;
                                        if (episode == null) {
                                            candidates = Collections.EMPTY_LIST;
                                        } else {
                                            String episodeUrl = episode.url;
                                            String prefix = source.name;
                                            String trimmedUrl = episodeUrl.trim();
                                            // For an empty episode address only the bare source
                                            // address is tried.
                                            if (trimmedUrl.isEmpty()) {
                                                candidates = Collections.singletonList(prefix);
                                            } else {
                                                String lowerPrefix;
                                                if (prefix == null) {
                                                    lowerPrefix = "";
                                                } else {
                                                    lowerPrefix = prefix.trim().toLowerCase(Locale.ROOT);
                                                }
                                                // The source address already carries an encoded URL or a filled "url" parameter.
                                                boolean hasEmbeddedUrl = false;
                                                if (!lowerPrefix.isEmpty()) {
                                                    if (lowerPrefix.contains("%3a%2f%2f") || lowerPrefix.contains("http%3a%2f%2f")
                                                            || lowerPrefix.contains("https%3a%2f%2f")) {
                                                        hasEmbeddedUrl = true;
                                                    } else {
                                                        int queryStart = lowerPrefix.indexOf('?');
                                                        if (queryStart >= 0 && queryStart < lowerPrefix.length() - 1) {
                                                            for (String param : lowerPrefix.substring(queryStart + 1).split("&")) {
                                                                int separator = param.indexOf('=');
                                                                if (separator > 0 && "url".equals(param.substring(0, separator).trim())) {
                                                                    hasEmbeddedUrl = !param.substring(separator + 1).trim().isEmpty();
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                // A source that already carries a target is used as
                                                // is.
                                                if (hasEmbeddedUrl) {
                                                    candidates = Collections.singletonList(prefix);
                                                } else {
                                                    ArrayList urls = new ArrayList<>();
                                                    String trimmedPrefix;
                                                    if (prefix == null) {
                                                        trimmedPrefix = "";
                                                    } else {
                                                        trimmedPrefix = prefix.trim();
                                                    }
                                                    // The source address ends with an empty "url" parameter to be filled in.
                                                    boolean emptyUrlParam = false;
                                                    if (!trimmedPrefix.isEmpty()) {
                                                        int queryStart = trimmedPrefix.indexOf('?');
                                                        if (queryStart >= 0 && queryStart < trimmedPrefix.length() - 1) {
                                                            for (String param : trimmedPrefix.substring(queryStart + 1).split("&")) {
                                                                int separator = param.indexOf('=');
                                                                if (separator > 0 && "url".equalsIgnoreCase(param.substring(0, separator).trim())) {
                                                                    emptyUrlParam = param.substring(separator + 1).trim().isEmpty();
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    boolean added = false;
                                                    // A source ending in an empty url parameter gets the
                                                    // encoded episode address appended when the episode
                                                    // is on a known host.
                                                    if (emptyUrlParam) {
                                                        String host = normalize(episodeUrl);
                                                        if (host.contains("v.qq.com")
                                                                || host.contains("video.qq.com")
                                                                || host.contains("mgtv.com")
                                                                || host.contains("hunantv.com")
                                                                || host.contains("iqiyi.com")
                                                                || host.contains("qiyi.com")
                                                                || host.contains("youku.com")
                                                                || host.contains("bilibili.com")
                                                                || host.contains("b23.tv")) {
                                                            try {
                                                                urls.add(prefix + URLEncoder.encode(trimmedUrl,
                                                                        StandardCharsets.UTF_8.name()));
                                                            } catch (UnsupportedEncodingException e) {
                                                                urls.add(prefix + trimmedUrl);
                                                            }
                                                            added = true;
                                                        }
                                                    }
                                                    // Otherwise the bare address, the encoded form and
                                                    // the plain form are all tried, in that order and
                                                    // without duplicates.
                                                    if (!added) {
                                                        urls.add(prefix);
                                                        try {
                                                            String encoded = prefix + URLEncoder.encode(trimmedUrl,
                                                                    StandardCharsets.UTF_8.name());
                                                            if (!urls.contains(encoded)) {
                                                                urls.add(encoded);
                                                            }
                                                        } catch (UnsupportedEncodingException e) {
                                                            String plain = prefix + trimmedUrl;
                                                            if (!urls.contains(plain)) {
                                                                urls.add(plain);
                                                            }
                                                        }
                                                        String plain = prefix + trimmedUrl;
                                                        if (!urls.contains(plain)) {
                                                            urls.add(plain);
                                                        }
                                                    }
                                                    candidates = urls;
                                                }
                                            }
                                        }
                                        List uniqueUrls;
                                        if (candidates != null && !candidates.isEmpty()) {
                                            // The LinkedHashMap keys candidates by
                                            // danmakuCacheKey(source, url) and keeps first-insertion
                                            // order. Blank or null candidates are dropped before
                                            // keying.
                                            LinkedHashMap byKey = new LinkedHashMap<>();
                                            for (String url : (List<String>) candidates) {
                                                if (url != null && !url.trim().isEmpty()) {
                                                    MapUtils.addUnique(byKey, danmakuCacheKey(source, url), url);
                                                }
                                            }
                                            uniqueUrls = new ArrayList<>(byKey.values());
                                        } else {
                                            uniqueUrls = Collections.EMPTY_LIST;
                                        }
                                        for (String url : (List<String>) uniqueUrls) {
                                            // Requests are keyed the same way across episodes, so
                                            // two episodes that yield the same address request it
                                            // once.
                                            MapUtils.putUnique(requests, danmakuCacheKey(source, url), new SourceRequest(source, url));
                                        }
                                    }
                                }
                            }
                            requestList = new ArrayList<>(requests.values());
                        } else {
                            requestList = Collections.EMPTY_LIST;
                        }
                        ItemList sourceResult;
                        if (requestList != null && !requestList.isEmpty()) {
                            sourceResult = ItemList.empty();
                            for (SourceRequest request : (List<SourceRequest>) requestList) {
                                if (Thread.currentThread().isInterrupted()) {
                                    break;
                                }
                                // Each result is folded in with richerDanmaku, keeping the better
                                // one.
                                sourceResult = richerDanmaku(loadDanmaku(request.source, request.url, cache), sourceResult);
                                if (isMassiveBatch(sourceResult)) {
                                    break;
                                }
                            }
                        } else {
                            sourceResult = ItemList.empty();
                        }
                        externalSet = richerDanmaku(sourceResult, externalSet);
                        if (isMassiveBatch(externalSet)) {
                            break;
                        }
                    }
                    merged = externalSet;
                } else {
                    merged = ItemList.empty();
                }
            } else {
                merged = ItemList.empty();
            }

            // The external total is raised to at least the backend total before the new items are
            // added.
            int mergedArrivalTotal = Math.max(arrivalTotal, merged.total);
            addFilteredItems(externalDrawable, externalTable, merged.items, externalResult);
            finalSet = new ItemList(externalDrawable, Math.max(mergedArrivalTotal, externalDrawable.size()));
        }

        int arrivalFloor = params.arrivalFloor;
        int externalTotal = finalSet.total;
        // The arrival count is the larger of the backend's floor and the external total.
        int arrival = Math.max(arrivalFloor, externalTotal);
        SampleTable backendTable = (SampleTable) params.backendTable;
        DanmakuParseResult backendResult = (DanmakuParseResult) params.externalResult;
        List externalItems = finalSet.items;
        // External items then pass the backend table too before they join drawableItems.
        addFilteredItems(drawableItems, backendTable, externalItems, backendResult);
        Log.i("PlayerModuleView",
                "Danmaku load merged backendDrawable=" + drawableItems.size() + " externalDrawable=" + externalItems.size()
                + " externalTotal=" + externalTotal + " arrival=" + arrival);
        return new DanmakuLoadResult(drawableItems, arrival);
    }

    public final void refreshSourceButtons() {
        if (episodeRow != null) {
            String[] headers = buildSubtitleLanguages();
            // A change in the number of languages rebuilds the whole row and returns early. In
            // that case the fullscreen header is not updated on this call.
            if (episodeRow.getChildCount() != headers.length) {
                View row = this.episodeRow;
                if (row != null) {
                    addLineButtons(row.getContext(), this.episodeRow);
                    return;
                }
                return;
            }
            // Buttons are relabelled in place and each is widened to fit its new text.
            int limit = Math.min(headers.length, episodeRow.getChildCount());
            for (int i = 0; i < limit; i++) {
                View child = episodeRow.getChildAt(i);
                if (child instanceof TextView label) {
                    String text = describeSetting(headers[i]);
                    label.setText(text);
                    label.setMinWidth(ViewUtils.scaleToScreenWidth(label.getContext(), VodParser.labelWidth(text)));
                }
            }
            if (this.headerTitle != null) {
                // The title is cleared when there is no playlist.
                this.headerTitle.setText(this.playlist != null ? trimToEmpty(this.playlist.current.label) : "");
            }
            if (this.headerSubtitle != null) {
                this.headerSubtitle.setText(getDisplayTitle());
            }
        }
    }

    public final void showCoreMenu(boolean fullscreen) {
        // Offers the engine names with the current one preselected; the selector applies the
        // choice.
        showOptionsPanel("播放内核", VodParser.playerTypes.clone(), engineName(currentPlayerType), new PlayerSourceSelector(this, fullscreen));
    }

    public boolean panelShown;
    public LinearLayout listLayout;
    public MediaDetail detail;
    public String keyword;
    public TextChip secondaryItem;
    public ContentPage page;
    public SessionState session;
    public List<player.AudioTrackInfo> items;
    public String label;
    public long lastUpdateMs;

    /**
     * The sign picks the prefix: -5 gives the negative prefix and 5, 0 gives the zero prefix and
     * 0.
     */
    public static String formatSignedValue(int value, String negativePrefix, String positivePrefix, String zeroPrefix) {
        if (value < 0) {
            return negativePrefix + Math.abs(value);
        }
        if (value > 0) {
            return positivePrefix + value;
        }
        return zeroPrefix.concat("0");
    }

    /**
     * Deduplicates by trimmed name; null episodes and blank names are dropped, and e.name must be
     * non-null.
     */
    public static void addEpisodeIfNew(ArrayList episodes, EpisodeInfo e) {
        if (e == null) {
            return;
        }
        if (e.name.trim().isEmpty()) {
            return;
        }
        String name = e.name.trim();
        for (Object item : episodes) {
            EpisodeInfo ex = (EpisodeInfo) item;
            if (ex != null && name.equals(ex.name.trim())) {
                return;
            }
        }
        episodes.add(e);
    }

    public static GradientDrawable createPanelBackground(Context context) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(403709233);
        background.setCornerRadius((float) ViewUtils.scaleToScreenWidth(context, 4.0f));
        background.setStroke(ViewUtils.scaleToScreenWidth(context, 1.0f), 1157627903);
        return background;
    }

    /**
     * Title, then "#", index, "#" and key, for example "Show#3#abc"; without an episode just the
     * trimmed title. It serves as the danmaku identity of an episode.
     */
    public static String buildEpisodeKey(String sourceUrl, EpisodeInfo episode) {
        String key = sourceUrl == null ? "" : sourceUrl.trim();
        return episode == null ? key : key + "#" + episode.index + "#" + episode.key;
    }

    public static void addSectionTitle2(Context context, LinearLayout root, String title) {
        ViewGroup row = LayoutFactory.linear(context, 0, 16);
        TextView text = TextFactory.createText(context, title, 30.0f, -1, 1);
        ViewUtils.setScaledTextSize(context, text, 30.0f);
        text.setGravity(19);
        row.addView(text, new LinearLayout.LayoutParams(0, ViewUtils.scaleToScreenWidth(context, 52.0f), 1.0f));
        root.addView(row, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 52.0f)));
    }

    public static void addDivider(Context context, LinearLayout root) {
        View divider = new View(context);
        divider.setBackgroundColor(654311423);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 1.0f));
        params.topMargin = ViewUtils.scaleToScreenWidth(context, 32.0f);
        params.bottomMargin = ViewUtils.scaleToScreenWidth(context, 32.0f);
        root.addView(divider, params);
    }

    /**
     * An empty value shows a placeholder text rather than hiding the row, unlike addLabeledText.
     */
    public static void addInfoRow(Context context, LinearLayout root, String label, String value) {
        String text = trimToEmpty(value);
        if (text.isEmpty()) {
            text = "\u65e0";
        }
        TextView row = TextFactory.createText(context, label + "\uff1a" + text, 18.0f, -4601894, 0);
        ViewUtils.setScaledTextSize(context, row, 18.0f);
        row.setSingleLine(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 26.0f));
        params.topMargin = ViewUtils.scaleToScreenWidth(context, 8.0f);
        root.addView(row, params);
    }

    /**
     * Any message about viewing permission is replaced by one fixed text; other messages pass
     * trimmed, and blank ones get a default.
     */
    public static String permissionMessage(RuntimeException error) {
        String message = error.getMessage();
        String text;
        if (message != null && !message.trim().isEmpty()) {
            text = message.trim();
        } else {
            text = "\u5f53\u524d\u8d26\u53f7\u6ca1\u6709\u64ad\u653e\u6743\u9650";
        }
        if (text.contains("\u5f53\u524d\u8d26\u53f7\u6682\u65e0\u89c2\u770b\u6743\u9650\uff0c\u8bf7\u4f7f\u7528\u79fb\u52a8\u7aef\u83b7\u53d6\u79ef\u5206\u5151\u6362\u4f1a\u5458\u65e2\u53ef\u4ee5\u89c2\u770b")
                || text.contains("\u6682\u65e0\u89c2\u770b\u6743\u9650")
                || text.contains("\u6ca1\u6709\u64ad\u653e\u6743\u9650") || text.contains("\u89c2\u770b\u6743\u9650")) {
            return "\u5f53\u524d\u8d26\u53f7\u6682\u65e0\u89c2\u770b\u6743\u9650\uff0c\u8bf7\u4f7f\u7528\u79fb\u52a8\u7aef\u83b7\u53d6\u79ef\u5206\u5151\u6362\u4f1a\u5458\u65e2\u53ef\u4ee5\u89c2\u770b";
        }
        return text;
    }

    /**
     * LoadingOverlayView has its own suppression flag. Other views are hidden when suppressed and
     * left untouched otherwise, so the caller restores their visibility itself, as restoreState
     * does.
     */
    public static void applyFullscreenSuppressed(View view, boolean suppressed) {
        if (view != null) {
            if (view instanceof LoadingOverlayView) {
                ((LoadingOverlayView) view).setFullscreenSuppressed(suppressed);
                return;
            }
            view.setVisibility(suppressed ? 4 : view.getVisibility());
        }
    }

    public static LinearLayout createRootLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(ViewUtils.scaleToScreenWidth(context, 30.0f), ViewUtils.scaleToScreenWidth(context, 28.0f), ViewUtils.scaleToScreenWidth(context, 30.0f), ViewUtils.scaleToScreenWidth(context, 28.0f));
        return layout;
    }

    // Turns simple HTML markup into plain text with line breaks.
    public static String htmlToText(String html) {
        String text = trimToEmpty(html);
        if (text.isEmpty()) {
            return "";
        }
        return text.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("(?i)<p\\s*[^>]*>", "\n").replaceAll("(?i)</p>", "\n")
                .replaceAll("(?i)<div\\s*[^>]*>", "\n").replaceAll("(?i)</div>", "\n")
                .replaceAll("(?i)<li\\s*[^>]*>", "\n").replaceAll("(?i)</li>", "").replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&amp;", "").replace("&lt;", "").replace("&gt;", "")
                .replace("&quot;", "").replace("&#39;", "").replace("&apos;", "")
                .replaceAll("&[a-zA-Z][a-zA-Z0-9]*\\s*;?", "").replaceAll("&#\\d+;", "")
                .replaceAll("&#x[0-9a-fA-F]+;", "").replaceAll("[ \\t]+", " ").replaceAll("\\n\\s*\\n+", "\n").trim();
    }

    public static StateListDrawable createToggleButtonBackground(Context context) {
        int cr = ViewUtils.scaleToScreenWidth(context, 4.0f);
        StateListDrawable list = new StateListDrawable();
        GradientDrawable focus = new GradientDrawable();
        focus.setColor(340442879);
        focus.setCornerRadius((float) cr);
        focus.setStroke(0, 0);
        list.addState(new int[]{android.R.attr.state_focused}, focus);
        int[] defaultState = new int[0];
        int normalRadius = ViewUtils.scaleToScreenWidth(context, 4.0f);
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(223002367);
        normal.setCornerRadius((float) normalRadius);
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setStroke(ViewUtils.scaleToScreenWidth(context, 1.0f), 0);
        list.addState(defaultState, normal);
        return list;
    }

    public static GradientDrawable createGradientBackground(Context context) {
        GradientDrawable background = new GradientDrawable();
        background.setColors(new int[]{-15523786, -16051422});
        background.setOrientation(GradientDrawable.Orientation.TL_BR);
        background.setCornerRadius((float) ViewUtils.scaleToScreenWidth(context, 4.0f));
        background.setStroke(Math.max(1, Math.round((float) ViewUtils.scaleToScreenWidth(context, 1.0f) * 1.4f)), 1157627903);
        return background;
    }

    // Wraps the response stream in a decompressor, going by the Content-Encoding header or the stream's leading bytes.
    public static InputStream decodeStream(HttpURLConnection connection, InputStream stream) throws IOException {
        if (stream == null) {
            // A missing stream reads as empty rather than failing.
            return InputStream.nullInputStream();
        }
        BufferedInputStream buffered;
        if (stream instanceof BufferedInputStream) {
            buffered = (BufferedInputStream) stream;
        } else {
            buffered = new BufferedInputStream(stream);
        }
        String contentEncoding = connection.getContentEncoding();
        String encoding;
        if (contentEncoding == null) {
            encoding = "";
        } else {
            encoding = contentEncoding.trim().toLowerCase(Locale.ROOT);
        }
        if (encoding.contains("gzip")) {
            return new GZIPInputStream(buffered);
        }
        if (encoding.contains("deflate")) {
            return new InflaterInputStream(buffered);
        }
        // mark and reset peek at two bytes without consuming them, so the decompressor still sees
        // the header.
        buffered.mark(4);
        int first = buffered.read();
        int second = buffered.read();
        buffered.reset();
        // gzip magic number
        if (first == 31 && second == 139) {
            return new GZIPInputStream(buffered);
        }
        // zlib header: deflate method and a checksum divisible by 31
        if (first >= 0 && second >= 0) {
            // Example: bytes 0x78 0x9C give 0x789C = 30876 = 31 x 996, with method bits 0x800, so
            // the stream is inflated.
            int header = (first & 0xff) << 8 | second & 0xff;
            if ((header & 0xf00) == 2048 && header % 31 == 0) {
                return new InflaterInputStream(buffered);
            }
        }
        return buffered;
    }

    /**
     * Selection shows only through the active state and success accent; both states share the same
     * background.
     */
    public static TextChip createOptionButton(Context context, String label, boolean selected) {
        TextChip button = TextFactory.createChip(context, label, 16);
        if (selected) {
            button.setBackground(createToggleButtonBackground(context));
        } else {
            button.setBackground(createToggleButtonBackground(context));
        }
        button.setDesignTextSize(18);
        button.setPaddingDp(12, 6);
        button.setMinSizeDp(0, 42);
        button.setUnderline(14);
        button.setActive(selected);
        button.setSuccessAccent(selected);
        button.setShadowLayer(ViewUtils.scaleToScreenWidth(context, 7.0f), 0.0f, 0.0f, -2010664705);
        button.setClipToOutline(false);
        return button;
    }

    /**
     * 3000 items, or a reported total of 3000, ends further fetching in the merge loops.
     */
    public static boolean isMassiveBatch(ItemList batch) {
        return Math.max(batch.items.size(), batch.total) >= 3000;
    }

    /**
     * Hanging indent: wrapped lines start under the value, not under the label, using the label's
     * measured width. Empty values add no row.
     */
    public static void addLabeledText(Context context, LinearLayout root, String label, String value, int maxLines) {
        String text = trimToEmpty(value);
        if (text.isEmpty()) {
            return;
        }
        String prefix = label.concat("\uff1a");
        TextView row = TextFactory.createText(context, prefix + text, 18.0f, -4601894, 0);
        ViewUtils.setScaledTextSize(context, row, 18.0f);
        int prefixWidth = Math.round(row.getPaint().measureText(prefix));
        SpannableString content = new SpannableString(prefix + text);
        content.setSpan(new LeadingMarginSpan.Standard(0, prefixWidth), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        row.setText(content);
        row.setSingleLine(maxLines == 1);
        row.setGravity(51);
        row.setLineSpacing(0.0f, 1.25f);
        if (maxLines > 0) {
            row.setMaxLines(maxLines);
            row.setEllipsize(TextUtils.TruncateAt.END);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = ViewUtils.scaleToScreenWidth(context, 8.0f);
        root.addView(row, params);
    }

    public static TextChip createChipButton(Context context, String label, boolean selected) {
        TextChip button = TextFactory.createChip(context, label, 16);
        button.setBackground(createToggleButtonBackground(context));
        button.setSingleLine(true);
        button.setGravity(17);
        button.setDesignTextSize(16);
        button.setPaddingDp(18, 10);
        button.setMinSizeDp(92, 44);
        button.setUnderline(14);
        button.setActive(selected);
        button.setShadowLayer(ViewUtils.scaleToScreenWidth(context, 7.0f), 0.0f, 0.0f, -2010664705);
        return button;
    }

    /**
     * A blank title falls back to a numbered label from the zero-based index plus one.
     */
    public static String episodeTitle(EpisodeInfo episode) {
        String title = trimToEmpty(episode.title);
        return title.isEmpty() ? "\u7b2c" + (episode.index + 1) + "\u96c6" : title;
    }

    /**
     * Percents become scales with a 0.1 floor: 120% gives 1.2 and 5% gives 0.1. deletedAtMs is
     * always written as null.
     */
    public static void appendPresetJson(StringBuilder builder, String id, String name, int widthPercent, int heightPercent, int offsetX, int offsetY, long createdAtMs, long updatedAtMs) {
        float widthScale = Math.max(0.1F, widthPercent / 100.0F);
        float heightScale = Math.max(0.1F, heightPercent / 100.0F);
        builder.append("{\"id\":\"");
        builder.append(escapeJson(id));
        builder.append("\",");
        builder.append("\"name\":\"");
        builder.append(escapeJson(name));
        builder.append("\",");
        builder.append("\"state\":{\"offsetX\":");
        builder.append(offsetX);
        builder.append(",\"offsetY\":");
        builder.append(offsetY);
        builder.append(",\"widthScale\":");
        builder.append(formatDecimal(widthScale));
        builder.append(",\"heightScale\":");
        builder.append(formatDecimal(heightScale));
        builder.append("},\"createdAtMs\":");
        builder.append(createdAtMs);
        builder.append(",\"updatedAtMs\":");
        builder.append(updatedAtMs);
        builder.append(",\"deletedAtMs\":null}");
    }

    /**
     * Keeps items that are non-null, have non-empty text and pass the filter (a null filter
     * accepts all). A kept item is replaced by a copy with the matched style only when the result
     * has a match, and a null style becomes "". The item text must be non-null.
     */
    public static void addFilteredItems(List target, DanmakuFilter filter, List items, DanmakuParseResult result) {
        if (target != null && items != null && !items.isEmpty()) {
            for (DanmakuItemData item : (List<DanmakuItemData>) items) {
                if (item != null && !item.text.isEmpty() && (filter == null || filter.accepts(item))) {
                    DanmakuItemData kept = item;
                    if (result != null) {
                        ColorParser match = result.find(item);
                        if (match != null) {
                            String first = match.first;
                            List values = match.values;
                            if (first == null) {
                                first = "";
                            }
                            // Items are immutable, so the style and its colour stops go into a copy.
                            kept = new DanmakuItemData(item.text, first, item.timeSec, DanmakuItemData.fromValues(values), item.type, item.source);
                        }
                    }
                    target.add(kept);
                }
            }
        }
    }

    /**
     * The interrupt flag is checked before connecting and after the response code, so a cancelled
     * load stops early. Connect and read timeouts are 8 s and 15 s, and codes outside 200..299
     * throw.
     */
    public static DanmakuParseResult fetchDanmaku(app.media.DanmakuSource config, String url) throws IOException {
        try {
            HttpURLConnection connection = null;
            try {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException("danmaku request cancelled");
                }
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(15000);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Linux; Android 12; DE2118) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/112.0.0.0 Mobile Safari/537.36");
                connection.setRequestProperty("Accept-Encoding", "gzip");
                int responseCode = connection.getResponseCode();
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException("danmaku request cancelled");
                }
                if (responseCode < 200 || responseCode >= 300) {
                    throw new IOException("http=" + responseCode);
                }
                // The body is decoded per decodeStream and read as UTF-8; both streams close
                // before the connection is dropped.
                try (InputStream stream = decodeStream(connection, connection.getInputStream());
                     BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                    return VodParser.parseEpisodes(config, reader);
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } catch (Throwable error) {
            // Every throwable, checked or not, is rethrown unchanged through sneakyThrow.
            throw sneakyThrow(error);
        }
    }

    public static String truncateQuery(String value) {
        String text = value == null ? "" : value.trim();
        int index = text.indexOf(63);
        return index >= 0 ? text.substring(0, index) + "?..." : text;
    }

    public final void saveDanmakuSettings() {
        View overlay = this.danmakuView;
        Context context;
        // The context comes from the overlay, or else the player's view. With neither, nothing is
        // saved, but the settings are still applied to the views.
        if (overlay != null) {
            context = overlay.getContext();
        } else {
            View root = anchorView4;
            if (root == null) {
                context = null;
            } else {
                context = root.getContext();
            }
        }
        if (context != null) {
            boolean enabled = this.danmakuEnabled;
            int textSize = this.danmakuTextSize;
            int opacity = this.danmakuOpacity;
            int area = this.areaIndex;
            int duration = this.danmakuDuration;
            boolean stroke = this.strokeEnabled;
            boolean massive = this.massiveMode;
            // Clamped the way createView clamps on reading, so saved values come back unchanged.
            int fontSize = Math.max(8, Math.min(80, textSize));
            int opacityPercent = Math.max(10, Math.min(100, opacity));
            int areaPercent = DanmakuOverlayView.clampPercent(area);
            int durationSeconds = DanmakuOverlayView.clampDuration(duration);
            context.getApplicationContext().getSharedPreferences("sunshine_player_danmaku_settings", 0).edit()
                    .putBoolean("enabled", enabled).putInt("font_size_px", fontSize).putInt("opacity_percent", opacityPercent)
                    .putInt("area_percent", areaPercent).putInt("duration_seconds", durationSeconds).putBoolean("stroke_enabled", stroke)
                    .putBoolean("massive_mode", massive).apply();
        }
        applyDanmakuSettings(this.danmakuView);
        DanmakuOverlayView active = fullscreenDanmakuView;
        if (active != this.danmakuView) {
            applyDanmakuSettings(active);
        }
    }

    /**
     * Rebuilds the inline line row and episode panel from scratch; a null context, list layout or
     * playlist does nothing.
     */
    public final void refreshList(Context context) {
        if (context != null) {
            LinearLayout content = this.listLayout;
            if (content != null && playlist != null) {
                content.removeAllViews();
                addSourceRow(context, this.listLayout, playlist.sources);
                buildEpisodePanel(context, this.listLayout, getItems());
            }
        }
    }

    public LinearLayout gestureLayer;
    public String selectedLabel;
    public boolean overlayShown;
    public long bufferedMs;
    public View anchorView3;
    public boolean autoHideEnabled;

    /**
     * Line name and episode name joined by two spaces, or whichever is non-empty.
     */
    public final String getDisplayTitle() {
        SourceEntry sourceEntry = getCurrentEpisode();
        EpisodeInfo episodeInfo = getCurrentItem();
        String sourceText = sourceEntry == null ? "" : VodParser.lineName(sourceEntry.key, sourceEntry.name);
        String episodeText = episodeInfo == null ? "" : trimToEmpty(episodeInfo.name);
        if (sourceText.isEmpty()) return episodeText;
        if (episodeText.isEmpty()) return sourceText;
        return sourceText + "  " + episodeText;
    }

    public final void setSeekTarget(long position) {
        lastTick = Math.max(0, position);
    }

    public final void updateVideoLayout() {
    	// When the root is not measured yet, the display size is used.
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
        if (rootWidth <= 0 || rootHeight <= 0) {
            rootWidth = this.anchorView4.getResources().getDisplayMetrics().widthPixels;
            rootHeight = this.anchorView4.getResources().getDisplayMetrics().heightPixels;
        }
        if (rootWidth <= 0 || rootHeight <= 0) return;

        // The original params, translation and scale are saved once, guarded by layoutSaved. A
        // later call must not overwrite them with already-moved values.
        if (!this.layoutSaved) {
        	ViewGroup.LayoutParams videoParams = this.anchorView4.getLayoutParams();
            // A copy is saved, so later changes to the live params do not alter it.
            this.originalLayoutParams = videoParams instanceof FrameLayout.LayoutParams ? new FrameLayout.LayoutParams((FrameLayout.LayoutParams) videoParams) : videoParams != null ? new ViewGroup.LayoutParams(videoParams) : new FrameLayout.LayoutParams(-1, -1);
            this.dragOffsetX = this.anchorView4.getTranslationX();
            this.dragOffsetY = this.anchorView4.getTranslationY();
            this.savedScaleX = this.anchorView4.getScaleX();
            this.savedScaleY = this.anchorView4.getScaleY();
            this.layoutSaved = true;
        }

        int[] parentLocation = new int[2];
        int[] rootLocation = new int[2];
        parentView.getLocationOnScreen(parentLocation);
        if (rootView != null) rootView.getLocationOnScreen(rootLocation);
        // Offset from the parent to the root in screen coordinates; translating by it lines the
        // view up with the root's corner.
        int rootOffsetX = rootLocation[0] - parentLocation[0];
        int rootOffsetY = rootLocation[1] - parentLocation[1];

        ItemStats layout = VodParser.computeLayout(this.aspectPreset, rootWidth, rootHeight, this.contentPaddingTop, this.contentPaddingBottom, this.widthPercent, this.heightPercent, this.offsetX, this.offsetY);

        View blackCover = this.blackCover;
        ViewGroup blackCoverParent = null;
        // A cover left in another parent is removed and recreated in this one.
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
            // Index 0 puts the black cover behind the video in the same parent.
            parentView.addView(this.blackCover, 0, new FrameLayout.LayoutParams(-1, -1));
        }
        boolean coverChanged = false;
        blackCover = this.blackCover;
        if (blackCover != null) {
            coverChanged = applyTopLeftSize(this.blackCover, rootWidth, rootHeight);
            coverChanged |= resetTransform(this.blackCover, rootOffsetX, rootOffsetY);
        }

        boolean videoChanged = applyTopLeftSize(this.anchorView4, layout.width, layout.height);
        // The video lands at the root offset plus the computed layout offset.
        videoChanged |= resetTransform(this.anchorView4, rootOffsetX + layout.x, rootOffsetY + layout.y);
        if (coverChanged && this.blackCover != null) this.blackCover.invalidate();
        if (videoChanged) this.anchorView4.invalidate();
        if (coverChanged || videoChanged) parentView.invalidate();
    }

    /**
     * 3 when a modal panel or its barrier shows, 2 when bar, title or hint shows, else 1;
     * handleBackKey and isActive pass it to panelState.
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

    public final void updateFocusedView() {
    	View fullscreenPanel = this.fullscreenPanel;
    	if (fullscreenPanel == null) {
            this.anchorView = null;
            return;
        }
        View focusedView = fullscreenPanel.findFocus();
        // The panel itself is never saved as an anchor.
        this.anchorView = focusedView == this.fullscreenPanel ? null : focusedView;
    }

    /**
     * Performs a resume seek only for the request it was recorded for, then clears it. When
     * playback should not go on, it pauses and sets hasError, which reloadPlayback reads to decide
     * whether to resume.
     */
    public final void applyPendingSeek() {
    	if (this.lastProgress != this.playbackRequestSerial) return;
        long resumeTarget = this.loadedAtMs;
        if (resumeTarget <= 0 || this.mediaPlayer == null) return;
        boolean wasPlaying = this.ended;
        setSeekTarget(resumeTarget);
        this.lastProgress = 0;
        this.loadedAtMs = 0L;
        this.ended = false;
        Log.i("PlayerModuleView", "History resume seek apply vodId=" + this.getVideoTitle() + " playbackRequestSerial=" + this.playbackRequestSerial + " seekMs=" + resumeTarget + " resumePlaying=" + wasPlaying);
        // startSeek arms the prepared-seek window before the player seeks.
        startSeek(resumeTarget);
        this.mediaPlayer.seekTo(resumeTarget);
        if (!wasPlaying) {
        	this.mediaPlayer.pause();
            this.hasError = true;
            setPaused(false);
        }
    }

    /**
     * Moves focus one cell. At a grid edge the page turns instead: going back focuses with
     * Integer.MAX_VALUE, going forward cell 0; fullscreen rebuilds the panel first.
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
        // 65 episodes give 3 pages.
        int pageCount2 = Math.max(1, (int) Math.ceil((double) Math.max(0, this.getItems().size()) / 30));
        if (direction < 0 && this.episodePage > 0) {
        	--this.episodePage;
            if (isFullscreen) {
            	showEpisodePanel();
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
     * Removes the modal panel and its barrier without moving focus or clearing busy;
     * hideCustomPanel does both.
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
     * panelState is updated to match what is visible and then offered the key; if it does not take
     * it in fullscreen, its flags reset and the modal panel is removed.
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
            if (runner != null && runner.paused) {
                runner.paused = false;
                runner.busy = false;
                runner.pending = false;
            }
            this.removeFullscreenPanels();
        }
    }

    /**
     * Reloads while keeping the position. Without a backend or title it reloads directly and
     * records a resume seek; otherwise it raises the serial, cancels the running load, resets the
     * player and submits a refresh with the resume position and play state.
     */
    public final void reloadPlayback() {
    	SourceEntry sourceEntry = this.getCurrentEpisode();
        EpisodeInfo episodeInfo = this.getCurrentItem();
        if (sourceEntry == null || episodeInfo == null) return;
        long resumePosition = this.getCurrentPosition();
        // Playback resumes after reload unless a paused resume set hasError while the player is
        // stopped.
        boolean shouldResume = this.mediaPlayer == null || this.mediaPlayer.isPlaying() || !this.hasError;
        int panelType = this.fullscreenPanel == null ? 2 : 3;
        String detailRequestId = this.getVideoTitle();
        if (this.aspectConfig == null || detailRequestId.isEmpty()) {
        	this.loadEpisode(sourceEntry, episodeInfo, panelType, true);
            this.seekTo(resumePosition, shouldResume);
            return;
        }
        int requestIndex = this.currentIndex;
        int requestSerial = ++this.playbackRequestSerial;
        Future future = this.pendingLoad;
        this.pendingLoad = null;
        if (future != null && !future.isDone()) future.cancel(true);
        this.resetState2();
        this.pendingLoad = this.getParseExecutor().submit(new PlaybackRefreshTask(this, detailRequestId, requestSerial, sourceEntry, requestIndex, episodeInfo, panelType, resumePosition, shouldResume));
    }

    /**
     * Starts ticks once: speed stats reset, lastSyncMs becomes -1, bufferedEnd 0, and boundsCache
     * is removed before posting so only one copy is queued.
     */
    public final void scheduleProgressUpdate() {
        if (this.mainHandler == null || this.inDanmakuMode) return;
        this.resetStats();
        this.lastSyncMs = -1;
        this.bufferedEnd = 0L;
        this.inDanmakuMode = true;
        this.mainHandler.removeCallbacks(this.boundsCache);
        this.mainHandler.post(this.boundsCache);
    }

    /**
     * Creates the focus-highlight controller on bodyFrame once, points it at containerLayout,
     * makes it search descendants with no fill, attaches it and raises bodyFrame.
     */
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
        FocusHighlightDrawable highlight = (FocusHighlightDrawable) s.secondary;
        if (target == null) {
            target = (View) s.primary;
        }
        highlight.focusTarget = (target != null ? target : highlight.host);
        s.updateOverlayBounds();
        s.invalidateOverlay();
        
        ((FocusHighlightDrawable) controller.secondary).searchDescendants = true;
        controller.updateOverlayBounds();
        controller.invalidateOverlay();
        
        ((FocusHighlightDrawable) controller.secondary).fillColor = 0;
        controller.invalidateOverlay();

        controller.attachToView(bodyFrame);
        bodyFrame.bringToFront();
        
        controller.updateOverlayBounds();
        controller.invalidateOverlay();
    }

    public final boolean handleKeyEvent(int keyCode, KeyEvent event) {
    	// Releasing one of the special keys commits the accumulated seek.
    	if (event.getAction() == KeyEvent.ACTION_UP && VodParser.isSpecialCode(keyCode)) {
        	this.commitSeek();
            return true;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        boolean shouldDelay = false;
        // While autoHideEnabled is set, the first up key only clears it and is consumed.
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
        // Any handled key re-arms the auto-hide.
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
                	this.focusCurrentEpisode();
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
        if (grid.getChildCount() != 0) grid.getChildAt(Math.max(0, Math.min(VodParser.indexInPage(selectedIndex, episodePage, getItems().size(), episodeDescending), grid.getChildCount() - 1))).requestFocus();
        return true;
    }

    public final void switchPlayerType(int targetType, String targetLabel, boolean forceRebind, boolean syncSelection) {
        // Only types 1 to 3 exist; any other shows a not-available status.
        if (targetType != 1 && targetType != 2 && targetType != 3) {
            setStatusText(targetLabel.concat("暂未接入"));
            setStatusText2(targetLabel.concat("暂未接入"));
            scheduleHideControls();
            return;
        }
        // Same engine and no forced rebind: only selection and labels change.
        if (!forceRebind && this.currentPlayerType == targetType && this.mediaPlayer != null && this.mediaPlayer.getPlayerType() == targetType) {
            if (syncSelection) {
            	this.preferredPlayerType = targetType;
                this.restorePlayerType = false;
            }
            setStatusText("播放内核 ".concat(targetLabel));
            refreshSourceButtons();
            setStatusText2("播放内核 ".concat(engineName(this.currentPlayerType)));
            scheduleHideControls();
            return;
        }
        android.content.Context context = this.anchorView4 == null ? null : this.anchorView4.getContext();
        // Without a player view there is nothing to rebuild; only the type is recorded for the
        // next player.
        if (context == null) {
        	this.currentPlayerType = targetType;
            if (syncSelection) {
            	this.preferredPlayerType = targetType;
                this.restorePlayerType = false;
            }
            setStatusText("播放内核 ".concat(targetLabel));
            refreshSourceButtons();
            return;
        }
        View oldPlayerView = this.anchorView4;
        ViewGroup parent = oldPlayerView == null ? null : (ViewGroup) oldPlayerView.getParent();
        ViewGroup.LayoutParams oldLayoutParams = oldPlayerView == null ? null : oldPlayerView.getLayoutParams();
        // The old view's index and params are kept so the new one goes into the same place.
        int oldIndex = parent != null && oldPlayerView != null ? parent.indexOfChild(oldPlayerView) : 0;

        if (parent != null && oldPlayerView != null) parent.removeView(oldPlayerView);

        // Position and play state are read before the old player is released.
        long resumePos = this.getCurrentPosition();
        boolean resumePlaying = !this.hasStarted;

        if (this.mediaPlayer != null) this.mediaPlayer.release();

        this.currentPlayerType = targetType;
        if (syncSelection) {
        	this.preferredPlayerType = targetType;
            this.restorePlayerType = false;
        }

        this.mediaPlayer = this.createPlayer(context, targetType);
        this.anchorView4 = this.mediaPlayer.getView();
        if (this.anchorView4 != null) {
            // The video view never takes focus.
            this.anchorView4.setFocusable(false);
            this.anchorView4.setFocusableInTouchMode(false);
            this.anchorView4.setOnFocusChangeListener(new FocusChangeHandler2(this, 1));
        }

        if (parent != null) {
            parent.addView(this.anchorView4, Math.max(0, oldIndex), oldLayoutParams == null ? new FrameLayout.LayoutParams(-1, -1) : oldLayoutParams);
        }

        this.scheduleOverlayShow();
        this.bringOverlaysToFront();

        setStatusText("播放内核 ".concat(targetLabel));
        // Current speed is reapplied to the new player and both overlays. fullscreenDanmakuView is
        // skipped when it is the same object as danmakuView.
        if (this.mediaPlayer != null) this.mediaPlayer.setSpeed(this.danmakuSpeedFactor);
        float speed = this.danmakuSpeedFactor;
        if (this.danmakuView != null) this.danmakuView.setSpeed(speed);
        if (this.fullscreenDanmakuView != null && this.fullscreenDanmakuView != this.danmakuView) {
        	this.fullscreenDanmakuView.setSpeed(speed);
        }
        this.refreshSourceButtons();
        this.setStatusText2("播放内核 ".concat(this.engineName(this.currentPlayerType)));
        this.scheduleHideControls();

        // With a previous record, a selection change reloads the episode and records a resume
        // seek. Otherwise the record is replayed, and for a positive position a resume seek is
        // recorded and both danmaku and overlay moved.
        if (this.danmakuLayer != null) {
            if (syncSelection) {
                SourceEntry sourceEntry = this.getCurrentEpisode();
                EpisodeInfo episodeInfo = this.getCurrentItem();
                if (this.aspectConfig != null && sourceEntry != null && episodeInfo != null) {
                	this.loadEpisode(sourceEntry, episodeInfo, this.fullscreenPanel == null ? 2 : 3, false);
                	this.seekTo(resumePos, resumePlaying);
                	this.loadAndPlayAt(resumePos);
                    return;
                }
            }
            this.play(this.danmakuLayer);
            if (resumePos <= 0) {
                if (!resumePlaying && this.mediaPlayer != null) {
                	this.mediaPlayer.pause();
                    this.hasError = true;
                    this.setPaused(false);
                }
                return;
            }
            this.lastProgress = this.playbackRequestSerial;
            this.loadedAtMs = resumePos;
            this.ended = resumePlaying;
            this.setSeekTarget(resumePos);
            if (this.fullscreenState != null) {
            	this.fullscreenState.setTimes(resumePos, this.getDuration(), this.currentTimeText());
            }
            this.loadAndPlayAt(resumePos);
            this.seekTo(resumePos);
        }
    }

    /**
     * Marks a prepared seek to pos: maybeSkipEnding and isInEndingRange compare against it, and
     * focusSet starts false. Both loading overlays show the seek status with the speed.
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

    public final void seekByKey(int direction, int repeatCount) {
    	if (!this.inDanmakuMode) this.scheduleProgressUpdate();
        int sign = direction < 0 ? -1 : 1;
        long now = SystemClock.elapsedRealtime();
        long lastTs = this.bufferedMs > 0L ? now - this.bufferedMs : 0L;
        long stepMs;
        int lastKeyCode = this.retryCount;
        // A new press run starts when the key is fresh, the direction changed, more than 1.2 s
        // passed or no run started.
        if (repeatCount == 0 || lastKeyCode != sign || lastTs > 1200L || this.firstKeyPressTime <= 0L) {
        	this.firstKeyPressTime = now;
        }
        long heldMs = Math.max(0L, now - this.firstKeyPressTime);
        int lastActionId = this.retryCount;
        long baseAccelMs = Math.max(10000L, 10000L);
        // Steps are 10 s, or 20 s once a key has been held for 3 s.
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
        // Presses add to the pending target, not the live position: three quick presses forward
        // from 60 s give 90 s.
        long anchorPos = this.seekPending && this.seekTargetMs >= 0L ? this.seekTargetMs : this.mediaPlayer.getCurrentPosition();
        long targetPos = Math.max(0L, anchorPos + moveMs);
        // The target is clamped to the duration when one is known.
        long clampedTarget = totalDuration > 0L ? Math.min(targetPos, totalDuration) : targetPos;
        this.seekPending = true;
        this.seekTargetMs = clampedTarget;
        this.durationMs = totalDuration;
        if (this.fullscreenState != null) {
            long moveDelta = clampedTarget - TimeFormatter.parseTime((String) this.fullscreenState.first);
            TimeFormatter fullscreenState1 = this.fullscreenState;
            long durationText3 = TimeFormatter.parseTime((String) fullscreenState1.second);
            long previewPos = Math.max(0L, TimeFormatter.parseTime((String) fullscreenState1.first) + moveDelta);
            long clampedPreview = durationText3 > 0L ? Math.min(previewPos, durationText3) : previewPos;
            String prefix = moveDelta >= 0L ? "快进 " : "快退 ";
            this.setStatusText2(prefix + TimeFormatter.formatTime(clampedPreview) + " / " + (String) fullscreenState1.second);
            this.fullscreenState.setTimes(clampedTarget, totalDuration, this.currentTimeText());
            this.refreshProgressViews();
        }
        this.scheduleHideControls();
    }

    /**
     * Posts on the gesture layer when it exists, else on the container.
     */
    public final void postLayoutRefresh() {
    	if (this.gestureLayer == null) {
    		if (this.containerLayout == null) return;
        this.containerLayout.post(new ActionRunnable(this, 2));
        return;
    	}
    	this.gestureLayer.post(new ActionRunnable(this, 4));
    }

  public View lastFocusedView;
  public StatusLabel statusLabel;
  public boolean speedStatusMode;
  public long progressOffsetMs;
  public StatusLabel panelStatusLabel;
  public TextView durationView;
  public TextView durationView2;
  public TextView durationView3;
  public boolean loadingHidden;
  public PanelListView panelList;
  public FrameLayout panelFrame;
  public TextView errorTitle;
  public FrameLayout clipHost;
  public String pendingOverlay;
  public int bitrateMode;
  public int retryCount2;
  public int secondarySelection;
  public long windowStartTime;

  /**
   * At the last episode only a status and toast appear; otherwise the next one plays, in
   * fullscreen mode 3 or inline mode 2.
   */
  public final void playNextEpisode() {
    List episodes = getItems();
    if (episodes.isEmpty()) {
      return;
    }
    int next = selectedIndex + 1;
    if (next >= episodes.size()) {
      setStatusText("\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u96c6");
      postToast("\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u96c6", 0);
      refreshControls();
      return;
    }
    playEpisode(next, fullscreenPanel == null ? 2 : 3);
  }

  /**
   * The flag goes to the main overlay and then to fullscreenDanmakuView. Each one is touched only
   * when its state actually changes, and clearing the flag drops the items on screen before the
   * refresh.
   */
  public final void setDanmakuEnabled(boolean enabled) {
    // The flag holds the danmaku back: commitSeek sets it while a seek is pending, a new source
    // and the sought frame clear it (dropping stale items), so the overlays show, as the settings
    // allow, while it is off.
    boolean shown = !enabled && shouldShowDanmaku();
    DanmakuOverlayView overlay = this.danmakuView;
    if (overlay != null && overlay.visible != shown) {
      overlay.visible = shown;
      if (!enabled) {
        overlay.clear();
      }
      overlay.refresh();
    }
    DanmakuOverlayView action = fullscreenDanmakuView;
    // Skips fullscreenDanmakuView when it is the same object as danmakuView, which was already
    // handled above.
    if (action != null && action != this.danmakuView && action.visible != shown) {
      action.visible = shown;
      if (!enabled) {
        action.clear();
      }
      action.refresh();
    }
  }

  /**
   * Visibility, text size and opacity of the fullscreen overlay, or a fixed label without it.
   */
  public final String danmakuSummary() {
    DanmakuOverlayView action = fullscreenDanmakuView;
    if (action == null) {
      return "\u5f39\u5e55\u8bbe\u7f6e";
    }
    return String.format(
        Locale.CHINA,
        "\u5f39\u5e55 %s  \u5b57\u53f7%d  \u900f\u660e\u5ea6%d%%",
        action.visible ? "\u5f00" : "\u5173",
        Integer.valueOf(action.textSizeSp),
        Integer.valueOf(action.opacityPercent));
  }

  public final void play(Record record) {
    // Without a ready surface and no open panel, defer playback until the container is laid out.
    if (!surfaceReady && fullscreenPanel == null) {
      pendingRecord = record;
      prepareSurface();
      View container = containerLayout;
      if (container != null) {
        container.post(new ActionRunnable(this, 5));
      }
      return;
    }
    startPlayback(record);
  }

  /**
   * Null members are skipped, and fullscreenDanmakuView is skipped when it is the main overlay.
   */
  public final void setControlsEnabled(boolean enabled) {
    VideoPlayer player = mediaPlayer;
    if (player != null) {
      player.setActive(enabled);
    }
    DanmakuOverlayView overlay = this.danmakuView;
    if (overlay != null) {
      overlay.setContinuous(enabled);
    }
    DanmakuOverlayView action = fullscreenDanmakuView;
    if (action != null && action != this.danmakuView) {
      action.setContinuous(enabled);
    }
  }

  /**
   * Fields are cleared before removal, so a second call does nothing.
   */
  public final void detachFocusListener() {
    View container = this.rootContainer;
    GlobalFocusListener listener = this.focusListener;
    this.rootContainer = null;
    this.focusListener = null;
    this.buffering = false;
    if (container != null && listener != null) {
      ViewTreeObserver vto = container.getViewTreeObserver();
      if (vto.isAlive()) {
        vto.removeOnGlobalFocusChangeListener(listener);
      }
    }
  }

  public final void startPlayback(Record record) {
    if (mediaPlayer == null || record == null) return;
    String key = record.key;
    String url;
    if (key == null) {
      url = "";
    } else {
      url = key.trim();
    }
    // An empty address fails playback at once.
    if (url.isEmpty()) {
      onPlaybackError(
          new IllegalStateException(
              "\u540e\u7aef\u672a\u8fd4\u56de\u53ef\u64ad\u653e\u5730\u5740\uff0c\u8bf7\u5207\u6362\u7ebf\u8def\u6216\u7a0d\u540e\u91cd\u8bd5"));
      return;
    }

    // The guards playEpisode and selectSource held are re-armed for the episode asked for; an
    // engine rebuild that plays the same episode again leaves them as they are.
    if (advancing) {
      introHandled = false;
      outroHandled = false;
      advancing = false;
    }
    // Remembered so switchPlayerType can replay it on another engine.
    this.danmakuLayer = record;
    if (!url.trim().equals(displayName)) displayName = "";

    // Playback flags start over for the new record.
    hasMedia = false;
    autoPlay = false;
    hasError = false;
    hasStarted = false;
    isLooping = false;
    progressOffsetMs = 0L;
    resetPanels();
    setStatusText("\u7f13\u51b2\u4e2d");
    updateStatus("\u7f13\u51b2\u4e2d");

    resetStats();
    lastFrameTime = -1L;

    // Prevent stale danmaku from briefly showing before playback starts.
    setDanmakuEnabled(false);

    // The current speed factor is pushed to both overlays before playback starts.
    // fullscreenDanmakuView is skipped when it is the same object.
    float speed = danmakuSpeedFactor;
    DanmakuOverlayView dv1 = this.danmakuView;
    if (dv1 != null) dv1.setSpeed(speed);
    DanmakuOverlayView action = fullscreenDanmakuView;
    if (action != null && action != this.danmakuView) {
      action.setSpeed(speed);
    }
    // Overlays and player are inactive until playback reports ready.
    setControlsEnabled(false);

    setLocked(false);
    setPaused(false);
    mediaPlayer.attachSurface();
    mediaPlayer.setProxyDataSource(url, record.headers);
    mediaPlayer.start();

    // Ticks start with playback so the position display follows.
    scheduleProgressUpdate();
    // 加载弹幕
    loadDanmaku(getCurrentItem());
  }

  /** Restores the saved visibilities of tracked views, or hides the views around the player. */
  public final void setSiblingsVisible(boolean visible) {
    int index = 0;
    // Restoring walks the remembered lists by index; a missing saved value falls back to 0.
    if (visible) {
      int i = 0;
      while (true) {
        ArrayList views = hiddenViews;
        if (i >= views.size()) {
          return;
        }
        View view = (View) views.get(i);
        ArrayList visibilities = savedVisibilities;
        int visibility = i < visibilities.size() ? ((Integer) visibilities.get(i)).intValue() : 0;
        if (view != null) {
          view.setVisibility(visibility);
        }
        i++;
      }
    }
    View container = containerLayout;
    if (container != null) {
      ViewParent parent = container.getParent();
      if (parent instanceof ViewGroup) {
        ViewGroup group = (ViewGroup) parent;
        int visibility;
        if (visible) {
          visibility = 0;
        } else {
          visibility = 4;
        }
        // Hiding covers the container's siblings and its parent's siblings, each remembered once.
        for (int i = 0; i < group.getChildCount(); i++) {
          View child = group.getChildAt(i);
          if (child != containerLayout) {
            setVisibilityRemembered(child, visibility);
          }
        }
        ViewParent outerParent = group.getParent();
        if (outerParent instanceof ViewGroup) {
          ViewGroup outer = (ViewGroup) outerParent;
          for (; index < outer.getChildCount(); index++) {
            View child = outer.getChildAt(index);
            if (child != group) {
              setVisibilityRemembered(child, visibility);
            }
          }
        }
      }
    }
  }

  public final void closeFullscreenPanel() {
    detachFocusListener();
    // fullscreenPanel must be non-null here.
    ViewGroup parent = (ViewGroup) fullscreenPanel.getParent();
    stopPanelTimers();
    removePanelCallbacks();
    resetPanelState();
    // The video goes back into its frame and the views the overlay suppressed show again.
    restoreLayout();
    setSiblingsVisible(true);
    restoreState();
    if (parent != null) {
      parent.removeView(fullscreenPanel);
    }
    fullscreenPanel = null;
    titleText = null;
    panelStatusLabel = null;
    controlBarLayout = null;
    errorTitle = null;
    errorText = null;
    durationView = null;
    durationView2 = null;
    durationView3 = null;
    panelList = null;
    panelFrame = null;
    contentLayout = null;
    hintText = null;
    backButton = null;
    nextButton = null;
    lockButton = null;
    fullscreenDanmakuView = null;
    hintView = null;
    DanmakuOverlayView overlay = this.danmakuView;
    // The inline overlay may draw again and takes its running and visibility from current state.
    if (overlay != null) {
      overlay.canDraw = true;
      this.danmakuView.setRunning(autoPlay);
      this.danmakuView.setDanmakuVisible(shouldShowDanmaku());
    }
    showControls();
    scheduleAutoHide();
    // Focus returns to the view saved by showOverlay, else to the container.
    View previous = lastFocusedView;
    if (previous != null) {
      previous.requestFocus();
    } else {
      View container = containerLayout;
      if (container != null) {
        container.requestFocus();
      }
    }
    lastFocusedView = null;
  }

  /**
   * A row with time, plus, minus and interval buttons for the intro (1) or outro (2).
   * setupKeyListener tags all four panel_item, so their own listeners handle arrows. Returns the
   * time button.
   */
  public final TextChip addTimeRow(
      Context context, LinearLayout layout, int index, String label, long timeMs) {
    LinearLayout row = LayoutFactory.linear(context, 0, 16);
    row.setPadding(
        ViewUtils.dpToPx(context, 16.0F),
        ViewUtils.dpToPx(context, 8.0F),
        ViewUtils.dpToPx(context, 16.0F),
        ViewUtils.dpToPx(context, 8.0F));
    row.setBackground(createPanelBackground(context));
    TextView labelView = TextFactory.label(context, label, 22.0F, -1, 1);
    labelView.setTextSize(0, ViewUtils.dpToPx(context, 22.0F));
    labelView.setGravity(19);
    row.addView(labelView, new LinearLayout.LayoutParams(0, ViewUtils.dpToPx(context, 48.0F), 1.0F));
    TextChip timeButton = createOptionButton(context, VodParser.formatTime("", timeMs).trim(), false);
    TextChip plusButton = createOptionButton(context, "\u65f6\u95f4+", false);
    TextChip minusButton = createOptionButton(context, "\u65f6\u95f4-", false);
    TextChip intervalButton =
        createOptionButton(context, "\u95f4\u9694" + retryCount2 + "\u79d2", false);
    timeButton.setOnClickListener(new ToggleClickListener(index, timeButton, intervalButton, this));
    plusButton.setOnClickListener(
        new FilterClickListener(this, index, timeButton, intervalButton, plusButton, 0));
    plusButton.setOnLongClickListener(new LongPressListener(this, index, 0));
    FilterClickListener minusListener =
        new FilterClickListener(this, index, timeButton, intervalButton, minusButton, 1);
    minusButton.setOnClickListener(minusListener);
    minusButton.setOnLongClickListener(new LongPressListener(this, index, 1));
    intervalButton.setOnClickListener(new ClickHandler(this, 13));
    setupKeyListener(timeButton, plusButton, null, plusButton, 0, true);
    setupKeyListener(plusButton, minusButton, timeButton, minusButton, index, true);
    setupKeyListener(minusButton, intervalButton, plusButton, intervalButton, index, false);
    setupKeyListener(intervalButton, null, minusButton, null, 0, true);
    row.addView(timeButton, buttonParams(context, 112));
    row.addView(plusButton, buttonParams(context, 98));
    row.addView(minusButton, buttonParams(context, 98));
    row.addView(intervalButton, buttonParams(context, 122));
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(context, 76.0F));
    params.bottomMargin = ViewUtils.dpToPx(context, 10.0F);
    layout.addView(row, params);
    return timeButton;
  }

  /**
   * Only key-down events count: back goes to handleBackKey, everything else to handleDpadKey.
   */
  public final boolean onPanelKey(int keyCode, KeyEvent event) {
    if (event.getAction() != 0) {
      return false;
    }
    if (keyCode == 4) {
      handleBackKey();
      return true;
    }
    return handleDpadKey(keyCode);
  }

  /**
   * In speed mode an empty status shows the speed. Loading or buffering text starts progress ticks
   * unless loading is hidden. text must be non-null.
   */
  public final void updateStatus(String text) {
    if (speedStatusMode && text.isEmpty()) {
      setStatusInfo(getSpeedText());
      return;
    }
    String normalized = normalize(text);
    if ((normalized.contains("\u52a0\u8f7d") || normalized.contains("\u7f13\u51b2"))
        && !loadingHidden) {
      scheduleProgressUpdate();
    }
    StatusLabel label = statusLabel;
    if (label != null) {
      String speed = getSpeedText();
      label.text = text;
      label.update(text, speed, false);
    }
    StatusLabel panelLabel = panelStatusLabel;
    if (panelLabel != null) {
      String speed = getSpeedText();
      panelLabel.text = text;
      panelLabel.update(text, speed, false);
    }
    setStatusInfo(getSpeedText());
    refreshStatusViews();
    refreshPanelStatus();
  }

  public final void addSourceRow(Context context, LinearLayout layout, List list) {
    LinearLayout header = new LinearLayout(context);
    header.setOrientation(0);
    header.setClipChildren(false);
    header.setClipToPadding(false);
    TextView title = TextFactory.header(context, "\u64ad\u653e\u6e90");
    title.setTextSize(0, ViewUtils.dpToPx(context, 22.0F));
    header.addView(title, new LinearLayout.LayoutParams(0, ViewUtils.dpToPx(context, 44.0F), 1.0F));
    (this.secondaryItem =
            TextFactory.button(context, episodeDescending ? "\u5012\u5e8f" : "\u6b63\u5e8f", 16))
        .setBackground(createToggleButtonBackground(context));
    this.secondaryItem.setOnClickListener(new ClickHandler(this, 0));
    header.addView(
        this.secondaryItem, new LinearLayout.LayoutParams(-2, ViewUtils.dpToPx(context, 44.0F)));
    layout.addView(header, new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(context, 44.0F)));
    LinearLayout sourceRow = new LinearLayout(context);
    sourceRow.setOrientation(0);
    sourceRow.setClipChildren(false);
    sourceRow.setClipToPadding(false);
    actionLayout = sourceRow;
    // Sources with no episodes get no chip. The list index i is still what gets compared with
    // currentIndex and passed to the click listener, so chip positions and source indices can
    // differ.
    for (int i = 0; i < list.size(); i++) {
      SourceEntry entry = (SourceEntry) list.get(i);
      if (!entry.episodes.isEmpty()) {
        View chip = createChipButton(context, groupTitle(entry), i == currentIndex);
        chip.setOnClickListener(new SeekClickHandler(this, i, 0));
        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(-2, ViewUtils.dpToPx(context, 50.0F));
        params.rightMargin = ViewUtils.dpToPx(context, 8.0F);
        sourceRow.addView(chip, params);
      }
    }
    ViewUtils.setRowKeyListener(
        sourceRow,
        new SettingsPanelHandler(this, 1),
        new SettingsPanelHandler(this, 2),
        new MediaHelper(15),
        new SettingsPanelHandler(this, 3));
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(context, 50.0F));
    params.topMargin = ViewUtils.dpToPx(context, 10.0F);
    layout.addView(sourceRow, params);
    View sortButton = this.secondaryItem;
    if (sortButton != null) {
      sortButton.setOnKeyListener(new KeyHandler(this, 0));
    }
  }

  /**
   * Both buttons share one DpadKeyListener and are tagged panel_item. Clicks go to the handler
   * with the value view; the consumer sees that view before it is added. Returns the minus button.
   */
  public final TextChip addStepperRow(
      Context context,
      LinearLayout layout,
      String label,
      String value,
      ValueFormatter handler,
      Consumer consumer) {
    LinearLayout row = LayoutFactory.linear(context, 0, 16);
    row.setPadding(
        ViewUtils.dpToPx(context, 16.0F),
        ViewUtils.dpToPx(context, 8.0F),
        ViewUtils.dpToPx(context, 16.0F),
        ViewUtils.dpToPx(context, 8.0F));
    row.setBackground(createPanelBackground(context));
    TextView labelView = TextFactory.label(context, label, 22.0F, -1, 0);
    labelView.setTextSize(0, ViewUtils.dpToPx(context, 22.0F));
    labelView.setGravity(19);
    row.addView(labelView, new LinearLayout.LayoutParams(0, ViewUtils.dpToPx(context, 48.0F), 1.0F));
    TextChip minusButton = createOptionButton(context, "-", false);
    TextView valueView = TextFactory.label(context, value, 16.0F, -1, 1);
    valueView.setTextSize(0, ViewUtils.dpToPx(context, 16.0F));
    valueView.setGravity(17);
    TextChip plusButton = createOptionButton(context, "+", false);
    valueView.setFocusable(false);
    valueView.setFocusableInTouchMode(false);
    if (consumer != null) {
      consumer.accept(valueView);
    }
    DpadKeyListener keyListener = new DpadKeyListener(0, minusButton, plusButton, this);
    Boolean flag = Boolean.TRUE;
    minusButton.setTag(R.id.panel_item, flag);
    plusButton.setTag(R.id.panel_item, flag);
    minusButton.setOnKeyListener(keyListener);
    plusButton.setOnKeyListener(keyListener);
    minusButton.setOnClickListener(new TextClickListener(handler, valueView, 0));
    plusButton.setOnClickListener(new TextClickListener(handler, valueView, 1));
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 50.0F), ViewUtils.dpToPx(context, 50.0F));
    params.leftMargin = ViewUtils.dpToPx(context, 10.0F);
    row.addView(minusButton, params);
    LinearLayout.LayoutParams params1 =
        new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 116.0F), ViewUtils.dpToPx(context, 44.0F));
    params1.leftMargin = ViewUtils.dpToPx(context, 10.0F);
    row.addView(valueView, params1);
    LinearLayout.LayoutParams params2 =
        new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 50.0F), ViewUtils.dpToPx(context, 50.0F));
    params2.leftMargin = ViewUtils.dpToPx(context, 10.0F);
    row.addView(plusButton, params2);
    LinearLayout.LayoutParams params3 =
        new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(context, 76.0F));
    params3.bottomMargin = ViewUtils.dpToPx(context, 12.0F);
    layout.addView(row, params3);
    return minusButton;
  }

  /**
   * Off and on buttons share click and key listeners; the button for the current state is
   * returned.
   */
  public final TextChip addToggleRow(
      Context context, LinearLayout layout, String label, boolean checked, ToggleCallback handler) {
    LinearLayout row = LayoutFactory.linear(context, 0, 16);
    row.setPadding(0, ViewUtils.dpToPx(context, 6.0F), 0, ViewUtils.dpToPx(context, 6.0F));
    TextView labelView = TextFactory.label(context, label, 22.0F, -1, 0);
    labelView.setTextSize(0, ViewUtils.dpToPx(context, 22.0F));
    labelView.setGravity(19);
    row.addView(labelView, new LinearLayout.LayoutParams(0, ViewUtils.dpToPx(context, 48.0F), 1.0F));
    TextChip offButton = createOptionButton(context, "\u5173", !checked);
    TextChip onButton = createOptionButton(context, "\u5f00", checked);
    app.focus2.ActionClickListener clickListener = new app.focus2.ActionClickListener(this, onButton, handler, offButton);
    offButton.setOnClickListener(clickListener);
    onButton.setOnClickListener(clickListener);
    DpadKeyListener keyListener = new DpadKeyListener(1, offButton, onButton, this);
    Boolean flag = Boolean.TRUE;
    offButton.setTag(R.id.panel_item, flag);
    onButton.setTag(R.id.panel_item, flag);
    offButton.setOnKeyListener(keyListener);
    onButton.setOnKeyListener(keyListener);
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 76.0F), ViewUtils.dpToPx(context, 44.0F));
    params.leftMargin = ViewUtils.dpToPx(context, 10.0F);
    row.addView(offButton, params);
    LinearLayout.LayoutParams params1 =
        new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 76.0F), ViewUtils.dpToPx(context, 44.0F));
    params1.leftMargin = ViewUtils.dpToPx(context, 10.0F);
    row.addView(onButton, params1);
    layout.addView(row, new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(context, 60.0F)));
    if (checked) {
      return onButton;
    }
    return offButton;
  }

  /** Applies a pending seek collected from key presses, clamped to the known duration. */
  public final void commitSeek() {
    // The key-hold timer resets so the next press starts a new run.
    firstKeyPressTime = 0L;
    if (seekPending && mediaPlayer != null) {
      long target = Math.max(0L, seekTargetMs);
      long knownDuration = durationMs;
      // The duration known at the last key press is used, else the player's.
      long duration = knownDuration <= 0L ? mediaPlayer.getDuration() : knownDuration;
      long position = duration > 0L ? Math.min(target, duration) : target;
      seekPending = false;
      seekTargetMs = -1L;
      durationMs = 0L;
      LoadingOverlayView overlay = loadingInfo;
      if (overlay != null) {
        overlay.updateSeek(position, duration, seekHint());
        refreshLoadingInfo();
      }
      lastFrameTime = Math.max(0L, position);
      showPosition(position);
      // Danmaku are held back and autoplay is off until the sought frame arrives.
      setDanmakuEnabled(true);
      autoPlay = false;
      setLocked(false);
      setPaused(false);
      // Overlay and player seek to the same clamped position.
      seekTo(position);
      mediaPlayer.seekTo(position);
      refreshControls();
      return;
    }
    seekPending = false;
    seekTargetMs = -1L;
    durationMs = 0L;
  }

    /**
     * Episodes per page; the fullscreen grid shows them in 10 columns of 3 rows.
     */
    private static final int EPISODE_PAGE_SIZE = 30;

    public PlaybackMonitor playbackMonitor;
    public boolean isPlaying2;
    public boolean enabled;
    public boolean ready;
    public DanmakuOverlayView danmakuOverlay;
    public Record currentRecord;
    public int guardCounter;

    /**
     * Fullscreen only: a titled scrolling panel with the builder's content, a barrier (lighter for
     * the custom-screen panel) and the same modal setup as showOptionsPanel.
     */
    public final void showCustomPanel(String title, ViewFactory builder) {
        if (this.fullscreenPanel == null) {
            return;
        }
        if (this.controlsLayer == null) {
            updateFocusedView();
        }
        removeFullscreenPanels();
        Context context = this.fullscreenPanel.getContext();
        FocusLayout panel = new FocusLayout(this, context, 3);
        panel.setFocusable(true);
        panel.setFocusableInTouchMode(false);
        setElevationDp(panel, 36);
        panel.setBackground(createGradientBackground(context));
        panel.setTag("fullscreen_custom_panel:" + (title == null ? "" : title));
        panel.setOnKeyListener(new KeyHandler(this, 4));
        LinearLayout content = createRootLayout(context);
        addSectionTitle2(context, content, "\u81ea\u5b9a\u4e49\u753b\u9762".equals(title) ? "\u81ea\u5b9a\u4e49" : (title == null ? "" : title));
        View body = builder.createView(context, content);
        panel.addView(wrapInScrollView(context, content), new FrameLayout.LayoutParams(
                -1,
                -2
        ));
        backdropView = createPopupBarrier(
                context,
                "\u81ea\u5b9a\u4e49\u753b\u9762".equals(title) ? 0x2e000000 : 0x94000000
        );
        setElevationDp(backdropView, 35);
        fullscreenPanel.addView(backdropView, new FrameLayout.LayoutParams(-1, -1));

        // The panel keeps 240 scaled units of horizontal and 160 of vertical margin on small
        // screens.
        int panelWidth = Math.min(
                ViewUtils.dpToPx(context, VodParser.getPanelWidth(title, 0)),
                context.getResources().getDisplayMetrics().widthPixels - ViewUtils.dpToPx(context, 240.0f)
        );
        int panelHeight = Math.min(
                ViewUtils.dpToPx(context, VodParser.getPanelHeight(title, 0)),
                context.getResources().getDisplayMetrics().heightPixels - ViewUtils.dpToPx(context, 160.0f)
        );
        fullscreenPanel.addView(panel, new FrameLayout.LayoutParams(
                panelWidth,
                panelHeight,
                Gravity.CENTER
        ));
        controlsLayer = panel;
        cancelAutoHide();
        setupKeyHandlers(panel);
        bringCoverToFront();
        if (panelState != null) {
            panelState.busy = true;
        }
        panel.post(new BackgroundTask(this, body, panel, 5));
    }

    /**
     * Synchronized, so two callers never create two executors.
     */
    public final synchronized ExecutorService getParseExecutor() {
        if (loadExecutor == null || loadExecutor.isShutdown()) {
            loadExecutor = Executors.newSingleThreadExecutor(
                    new DaemonThreadFactory("sunshine-episode-parse", 0)
            );
        }
        return loadExecutor;
    }

    public final void postToHandler(Runnable r) {
        if (mainHandler != null) mainHandler.post(r);
    }

    /**
     * Re-showing the same text while visible only re-arms the hide timer. Intro and outro messages
     * hide the icon; other messages get an icon chosen by the keyword they contain.
     */
    public final void setStatusText2(String status) {
        if (errorPanel == null) {
            return;
        }
        String safeStatus = status == null ? "" : status;
        if (errorPanel.getVisibility() == View.VISIBLE
                && centerMessage != null
                && safeStatus.contentEquals(centerMessage.getText())) {
            scheduleHideControls();
            return;
        }
        if (currentTimeText != null) {
            boolean intro = safeStatus.contains("\u7247\u5934") || safeStatus.contains("\u7247\u5c3e");
            ViewGroup.LayoutParams progressParams = currentTimeText.getLayoutParams();
            if (progressParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) progressParams;
                Context errorContext = currentTimeText.getContext();
                int iconSize = ViewUtils.dpToPx(errorContext, 80.0f);
                lp.width = intro ? ViewUtils.dpToPx(errorContext, 0.0f) : iconSize;
                lp.height = iconSize;
                currentTimeText.setLayoutParams(lp);
            }
            currentTimeText.setText(intro ? "" : (safeStatus.contains("\u6682\u505c") ? "\u2161"
                    : (safeStatus.contains("\u5feb\u9000") ? "\u2039\u2039"
                    : (safeStatus.contains("\u9519\u8bef") ? "!" : "\u203a\u203a"))));
            currentTimeText.setVisibility(intro ? View.GONE : View.VISIBLE);
            if (centerMessage != null) {
                ViewGroup.LayoutParams messageParams = centerMessage.getLayoutParams();
                if (messageParams instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) messageParams;
                    lp.leftMargin = intro ? 0 : ViewUtils.dpToPx(
                            centerMessage.getContext(),
                            18.0f
                    );
                    centerMessage.setLayoutParams(lp);
                }
            }
        }
        if (centerMessage != null) {
            centerMessage.setTextColor(0xffffffff);
            centerMessage.setText(safeStatus);
        }
        if (errorPanel.getVisibility() != View.VISIBLE) {
            errorPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the backend list over the RPC transport. Fields of the protobuf request are skipped
     * while zero. The reply is split into items naming a source and drawable items, which are
     * deduplicated and styled.
     */
    public final LoadParams fetchDanmuList(String videoTitle, EpisodeInfo episode) {
        ArrayList danmakuListInternal = new ArrayList<>();
        ArrayList specialDanmakuInternal = new ArrayList<>();
        SampleTable dedup = new SampleTable(2);
        DanmakuParseResult styleCache = new DanmakuParseResult(
                aspectConfig.loadAppConfig().pages
        );
        ApiClient client = aspectConfig;
        client.ensureLoggedIn();
        int parsedCount = 0;
        EpisodeInfo episodeInfo = episode == null
                ? new EpisodeInfo(0, 0, 0, Math.max(0, -1), "", "")
                : episode;
        DataHolder transport = client.transport;
        int idField = Math.max(0, episodeInfo.id);
        int indexField = Math.max(0, episodeInfo.index);
        int field2 = Math.max(0, 0);
        int field3 = Math.max(0, 0);
        DecimalFormat format = NumberParser.decimalFormat;
        ProtoFieldHandler writer = new ProtoFieldHandler(6);
        // The video id is the number parsed from the title; a non-positive result leaves field 1
        // out.
        int videoId = NumberParser.parseNumber(videoTitle);
        if (videoId > 0) {
            writer.writeInt32Field(1, videoId);
        }
        if (field2 > 0) {
            writer.writeInt32Field(2, field2);
        }
        if (field3 > 0) {
            writer.writeInt32Field(3, field3);
        }
        if (idField > 0) {
            writer.writeInt32Field(4, idField);
        }
        if (indexField > 0) {
            writer.writeInt32Field(5, indexField);
        }
        byte[] payload = ((ByteArrayOutputStream) writer.target).toByteArray();
        ApiResponse response = transport.executeRequest(
                new Request(5, 800, "DanmuListRequest", "DanmuListResponse", false),
                payload
        );
        // A failed response throws here before the body is parsed.
        ApiClient.checkResponse(response);
        byte[] body = response.body();
        ArrayList rawList = new ArrayList<>();
        new ProtoBuffer(body).parseFields(new SampleTimeline(3, rawList));

        for (Object element : rawList) {
            DanmakuItemData item = (DanmakuItemData) element;
            if (item == null) {
                continue;
            }
            // Special items, those naming a danmaku source to load, go to their own list untouched.
            // They are not counted in parsedCount and never reach the dedup table or style
            // resolution.
            if (item.source != null && item.source.isValid()) {
                specialDanmakuInternal.add(item);
                continue;
            }
            parsedCount++;
            // Only items the dedup table accepts as new are kept.
            if (dedup.add(item)) {
                ColorParser styleResult = styleCache.find(item);
                // When a style resolves, the item is rebuilt with the resolved colour and colour
                // stops. Text, time and type are copied and the source is null. Otherwise the
                // original item is kept.
                danmakuListInternal.add(styleResult != null
                        ? new DanmakuItemData(
                        item.text,
                        styleResult.first,
                        item.timeSec,
                        styleResult.values,
                        item.type,
                        null
                )
                        : item);
            }
        }
        return new LoadParams(
                danmakuListInternal,
                specialDanmakuInternal,
                dedup,
                styleCache,
                parsedCount
        );
    }

    /**
     * Stops and resets the player in place for a reload, clears the playback flags, and keeps a
     * resume position only if it belongs to the current request.
     */
    public final void resetState2() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        initHelper();
        isPlaying2 = false;
        buffering = false;
        enabled = false;
        ready = false;
        hasMedia = false;
        currentRecord = null;
        resetPanels();
        hasStarted = false;
        lastErrorTimeMs = -1L;
        autoPlay = false;
        updateStatus("\u7f13\u51b2\u4e2d");
        setLocked(false);
        setPaused(false);
        setDanmakuEnabled(false);
        // With lastProgress 7 equal to the serial 7 and loadedAtMs 30,000, the overlay resumes at
        // 30,000; otherwise at 0.
        long resumePositionMs = lastProgress == playbackRequestSerial
                ? Math.max(0L, loadedAtMs)
                : 0L;
        setSeekTarget(resumePositionMs);
        seekTo(resumePositionMs);
        if (anchorView4 != null) {
            ViewGroup parent = (ViewGroup) anchorView4.getParent();
            if (parent != null) {
                anchorView4.invalidate();
                parent.invalidate();
                refreshOverlayOrder();
            }
        }
    }

    /**
     * With a modal panel open, only the panel is raised and kept busy; otherwise bar, title and
     * hint show and rise. Either way the auto-hide is re-armed.
     */
    public final void showControls() {
        if (!overlayBuilt) {
            scheduleProgressUpdate();
        }
        if (isCustomPanelVisible()) {
            if (backdropView != null) {
                backdropView.bringToFront();
            }
            controlsLayer.bringToFront();
            bringCoverToFront();
            if (panelState != null) {
                panelState.busy = true;
            }
            return;
        }
        if (!isSecondaryPanelVisible()) {
            bringControlsToFront();
            if (bottomBar != null) {
                bottomBar.setVisibility(View.VISIBLE);
                bottomBar.bringToFront();
            }
            if (titleText != null) {
                titleText.setVisibility(View.VISIBLE);
                titleText.bringToFront();
            }
            if (hintView != null) {
                hintView.setVisibility(View.VISIBLE);
                hintView.bringToFront();
            }
            if (panelState != null) {
                panelState.pending = true;
            }
            if (backdropView != null) {
                backdropView.bringToFront();
            }
        }
        scheduleAutoHide();
    }

    /**
     * The settings panel picks its choice into aspectMode; the layout reads aspectPreset, so the
     * choice is taken over there before the video is laid out again.
     */
    public final void applyAspectRatio() {
        aspectPreset = aspectMode;
        updateLayout();
    }

    /**
     * Fullscreen uses updateVideoLayout and starts a waiting record. Inline mode sizes the video
     * inside its parent, skipping the change when it already fits, then checks whether playback
     * can start.
     */
    public final void updateLayout() {
        if (anchorView4 == null) return;

        if (fullscreenPanel != null) {
            updateVideoLayout();
            if ((fullscreen || fullscreenPanel != null) && pendingRecord != null) {
                Record pendingMedia = pendingRecord;
                pendingRecord = null;
                startPlayback(pendingMedia);
            }
            return;
        }

        ViewGroup parent = (ViewGroup) anchorView4.getParent();
        if (parent == null) return;

        int w = parent.getWidth();
        int h = parent.getHeight();
        // An unmeasured parent leaves the layout for a later pass.
        if (w <= 0 || h <= 0) return;

        // 按画面比例、缩放百分比和偏移计算视频尺寸与位置
        ItemStats transform = VodParser.computeLayout(
                 aspectPreset, w, h,
                contentPaddingTop, contentPaddingBottom, widthPercent,
                heightPercent, offsetX, offsetY
        );
        int targetW = transform.width;
        int targetH = transform.height;
        int ty = transform.y;
        int tx = transform.x;

        ViewGroup.LayoutParams vp = anchorView4.getLayoutParams();
        FrameLayout.LayoutParams lp = vp instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) vp
                : new FrameLayout.LayoutParams(targetW, targetH);

        boolean alreadyAligned = targetW == lp.width && targetH == lp.height
                && Math.round(anchorView4.getTranslationX()) == tx
                && Math.round(anchorView4.getTranslationY()) == ty;

        // Already aligned: only overlays restack and the surface check runs.
        if (alreadyAligned) {
            refreshOverlayOrder();
            fitVideoLayout();
            return;
        }

        lp.width = targetW;
        lp.height = targetH;
        lp.leftMargin = 0;
        lp.topMargin = 0;
        lp.gravity = Gravity.TOP | Gravity.LEFT;

        anchorView4.setLayoutParams(lp);
        anchorView4.setTranslationX(tx);
        anchorView4.setTranslationY(ty);
        anchorView4.invalidate();
        parent.invalidate();
        refreshOverlayOrder();
        fitVideoLayout();
    }

    /**
     * Builds the fullscreen episode panel: sort button, line chips, page tabs and a 10x3 grid for
     * the current page, with a barrier and modal setup like the other panels.
     */
    public final void showEpisodePanel() {
        if (fullscreenPanel == null || playlist == null) return;
        if (controlsLayer == null) {
            updateFocusedView();
        }
        removeFullscreenPanels();
        Context ctx = fullscreenPanel.getContext();
        FocusLayout panel = new FocusLayout(this, ctx, 3);
        panel.setFocusable(true);
        panel.setFocusableInTouchMode(false);
        setElevationDp(panel, 36);
        panel.setBackground(createGradientBackground(ctx));
        panel.setOnKeyListener(new KeyHandler(this, 4));

        LinearLayout content = new LinearLayout(ctx);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(ViewUtils.dpToPx(ctx, 24.0f), ViewUtils.dpToPx(ctx, 18.0f),
                ViewUtils.dpToPx(ctx, 24.0f), ViewUtils.dpToPx(ctx, 18.0f));

        ViewGroup ph = LayoutFactory.createRow(ctx, 0, 16);

        TextView header = TextFactory.createLabel(ctx, "播放源", 22.0f, 0xffffffff, 1);
        header.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(ctx, 22.0f));
        header.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        ph.addView(header, new LinearLayout.LayoutParams(
                0, ViewUtils.dpToPx(ctx, 34.0f), 1.0f
        ));

        TextChip sortBtn = TextFactory.createChip(ctx, episodeDescending ? "倒序" : "正序", 16);
        sortBtn.setBackground(createToggleButtonBackground(ctx));
        sortBtn.setOnClickListener(new MenuClickHandler(this, ctx, 1));
        ph.addView(sortBtn, new LinearLayout.LayoutParams(
                -2, ViewUtils.dpToPx(ctx, 44.0f)
        ));
        content.addView(ph, new LinearLayout.LayoutParams(
                -1, ViewUtils.dpToPx(ctx, 44.0f)
        ));

        LinearLayout sourceRow = new LinearLayout(ctx);
        sourceRow.setOrientation(LinearLayout.HORIZONTAL);
        List sources = playlist.sources;
        for (int i = 0; i < sources.size(); i++) {
            SourceEntry source = (SourceEntry) sources.get(i);
            if (source.episodes.isEmpty()) continue;
            View btn = createOptionButton(ctx, groupTitle(source), i == currentIndex);
            btn.setOnClickListener(new SeekClickHandler(this, i, 2));
            btn.setTag(R.id.panel_item, Boolean.TRUE);
            LinearLayout.LayoutParams sourcePl = new LinearLayout.LayoutParams(-2, ViewUtils.dpToPx(ctx, 50.0f));
            sourcePl.rightMargin = ViewUtils.dpToPx(ctx, 8.0f);
            sourceRow.addView(btn, sourcePl);
        }
        sortBtn.setOnKeyListener(new LayoutKeyListener(this, sourceRow, 0));
        LinearLayout.LayoutParams sourcePl = new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(ctx, 50.0f));
        sourcePl.topMargin = ViewUtils.dpToPx(ctx, 8.0f);
        content.addView(sourceRow, sourcePl);

        LinearLayout pe = new LinearLayout(ctx);
        pe.setOrientation(LinearLayout.HORIZONTAL);
        pe.setGravity(Gravity.CENTER_VERTICAL);
        TextView episodeHeader = TextFactory.createLabel(ctx, "选集", 22.0f, 0xffffffff, 1);
        episodeHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(ctx, 22.0f));
        episodeHeader.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        pe.addView(episodeHeader, new LinearLayout.LayoutParams(
                0, ViewUtils.dpToPx(ctx, 44.0f), 1.0f
        ));
        int episodeTotal = getItems().size();
        int screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
        int pagerWidth = VodParser.countTotalEntries(screenWidth, VodParser.getBarWidth(screenWidth));
        CachedBitmap pc;
        if (episodeTotal > 0) {
            pc = createEpisodeGrid(
                    ctx, episodeTotal, pagerWidth,
                    new SettingsPanelHandler(this, 10), new BackKeyHandler(this, sourceRow, 6), new SettingsPanelHandler(this, 11)
            );
        } else {
            pc = null;
        }
        if (pc != null) {
            pe.addView((FrameLayout) pc.container, new LinearLayout.LayoutParams(
                    pagerWidth, ViewUtils.dpToPx(ctx, 44.0f)
            ));
        }
        LinearLayout.LayoutParams pageLp = new LinearLayout.LayoutParams(
                -1, ViewUtils.dpToPx(ctx, 44.0f)
        );
        pageLp.topMargin = ViewUtils.dpToPx(ctx, 12.0f);
        content.addView(pe, pageLp);

        ViewUtils.setRowKeyListener(sourceRow, new FocusRequester(sortBtn, 2), new BackKeyHandler(this, pc, 8), new MediaHelper(18), new MediaHelper(18));

        SettingsPanelHandler episodeClickHandler = new SettingsPanelHandler(this, 12);
        GridLayout grid = new GridLayout(ctx);
        grid.setTag("fullscreen_episode_grid");
        // Ten columns, so a page of 30 fills three rows.
        int columns = EPISODE_PAGE_SIZE / 3;
        grid.setColumnCount(columns);
        List episodeList = getItems();
        List pageSlice = new ArrayList(episodeList);
        if (episodeDescending) Collections.reverse(pageSlice);
        int startIndex = Math.min(Math.max(0, episodePage) * EPISODE_PAGE_SIZE, pageSlice.size());
        int page = episodePage;
        int totalCount = pageSlice.size();
        int startIdx = Math.max(0, page) * EPISODE_PAGE_SIZE;
        int episodeCount = Math.max(0, Math.min(EPISODE_PAGE_SIZE, Math.max(0, totalCount) - startIdx));
        int w = ctx.getResources().getDisplayMetrics().widthPixels;
        int cellWidth = VodParser.getBarWidth(w);
        for (int i = 0; i < episodeCount; i++) {
            EpisodeInfo episode = (EpisodeInfo) pageSlice.get(startIndex + i);
            int actualIndex = episodeList.indexOf(episode);
            final int col = i % columns;
            final int row = i / columns;
            View btn = createOptionButton(ctx, episodeTitle(episode), actualIndex == selectedIndex);
            btn.setOnClickListener(new ClickActionListener(actualIndex, 0, episodeClickHandler));
            GridLayout.LayoutParams p = new GridLayout.LayoutParams();
            p.width = VodParser.countSegmentItems(w, cellWidth, col);
            p.height = ViewUtils.dpToPx(ctx, 42.0f);
            p.setMargins(0, 0, VodParser.countSegments(w, col), row == 2 ? 0 : ViewUtils.dpToPx(ctx, 7.0f));
            grid.addView(btn, p);
        }
        ViewUtils.setGridKeyListener(grid, columns, new GridRefreshAction(this, pc, sourceRow, 3), new GridRefreshAction(this, episodeList, grid, 4), new NavigationButtonListener(this, grid, 2), new NavigationButtonListener(this, grid, 3));
        int gp = ctx.getResources().getDisplayMetrics().widthPixels;
        int rows = EPISODE_PAGE_SIZE / 10;
        // Height of three 42-unit rows and two 7-unit gaps.
        int gh = TvUtils.scaleToReferenceWidth(gp, 42) * rows + TvUtils.scaleToReferenceWidth(gp, 7) * Math.max(0, rows - 1);
        LinearLayout.LayoutParams glp = new LinearLayout.LayoutParams(-1, gh);
        glp.topMargin = ViewUtils.dpToPx(ctx, 6.0f);
        content.addView(grid, glp);

        panel.addView(wrapInScrollView(ctx, content), new FrameLayout.LayoutParams(
                -1, -1
        ));

        backdropView = createPopupBarrier(ctx, 0x94000000);
        setElevationDp(backdropView, 35);
        fullscreenPanel.addView(backdropView, new FrameLayout.LayoutParams(
                -1, -1
        ));

        // Width 1160 scaled units at most, keeping 120 of margin.
        int pw = Math.min(ViewUtils.dpToPx(ctx, 1160.0f), ctx.getResources().getDisplayMetrics().widthPixels - ViewUtils.dpToPx(ctx, 120.0f));
        int ph2 = ViewUtils.dpToPx(ctx, 430.0f);
        FrameLayout.LayoutParams panelLp = new FrameLayout.LayoutParams(pw, ph2, Gravity.CENTER);
        fullscreenPanel.addView(panel, panelLp);
        controlsLayer = panel;
        cancelAutoHide();
        setupKeyHandlers(panel);
        bringCoverToFront();
        if (panelState != null) panelState.busy = true;
        panel.post(new LayoutHideTask(this, sourceRow, 1));
    }

    /**
     * Switches to the custom preset 3, relayouts, then shows widths, heights and offsets as
     * status, for example a width of 90%, a height of 100% and offsets left 5 and up 0.
     */
    public final void refreshInfoText() {
        aspectPreset = 3;
        updateLayout();
        String status = "\u5bbd" + widthPercent + "% \u9ad8" + heightPercent + "% " + formatSignedValue(
                offsetX,
                "\u5de6",
                "\u53f3",
                "\u6c34\u5e73"
        ) + " " + formatSignedValue(offsetY, "\u4e0a", "\u4e0b", "\u5782\u76f4");
        setStatusText(status);
        setStatusText2(status);
        scheduleHideControls();
    }

    /** Drops the query of a URL before it is logged, since queries can carry tokens. */
    public static String redactUrl(String url) {
        // A query-less address is returned as is; null becomes empty.
        if (url == null) {
            return "";
        }
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query) + "?...";
    }

    /** Rethrows any throwable unchanged; the return type only lets callers write "throw". */
    public static RuntimeException sneakyThrow(Throwable error) {
        // The generic cast lets a checked exception leave unchanged; the return is never reached.
        PlayerModuleView.<RuntimeException>rethrow(error);
        return new IllegalStateException(error);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Throwable> void rethrow(Throwable error) throws T {
        throw (T) error;
    }

    /**
     * A set counts when it has items or a positive reported total.
     */
    public static boolean hasDanmaku(ItemList set) {
        return set != null && (!set.items.isEmpty() || set.total > 0);
    }

    /** A view can keep focus only while it is attached and shown. */
    public static boolean isFocusUsable(View view) {
        return view != null && view.isAttachedToWindow() && view.isShown();
    }

    /** Puts focus on the inline error's retry button, else on the error layout's first view. */
    public final void requestDefaultFocus() {
        // The retry button is tried first, then the overlay's first focusable view.
        if (retryButton != null && retryButton.requestFocus()) {
            return;
        }
        if (bottomOverlay != null) {
            ViewUtils.requestFirstFocus(bottomOverlay);
        }
    }

    /**
     * Also nulls the field, so later code sees no pending auto-hide.
     */
    public final void cancelAutoHide() {
        Handler handler = this.mainHandler;
        ProgressTimeline task = this.autoHideTask;
        if (handler != null && task != null) {
            handler.removeCallbacks(task);
        }
        this.autoHideTask = null;
    }

    /** The text shown for a refused playback: the backend's message and its code. */
    public static String describeError(RuntimeException error) {
        // The code is appended only for a PlaybackException; a blank message gets a default text.
        String message = trimToEmpty(error.getMessage()).trim();
        String text = message.isEmpty() ? "\u64ad\u653e\u5931\u8d25" : message;
        if (error instanceof PlaybackException) {
            text = text + " (" + ((PlaybackException) error).code + ")";
        }
        return text;
    }

    // Members the merged parts call under these names; each does what its callers expect.

    /** Stops both danmaku overlays before the player goes away. */
    public final void stopDanmaku() {
        // fullscreenDanmakuView is skipped when it is the inline overlay.
        if (danmakuView != null) {
            danmakuView.stopPlayback();
        }
        if (fullscreenDanmakuView != null && fullscreenDanmakuView != danmakuView) {
            fullscreenDanmakuView.stopPlayback();
        }
    }

    /** Detaches a view from its parent; releasePlayer drops the references afterwards. */
    public static void detachView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public final void clearControlViews() {
        detachView(controlsLayer);
        detachView(controlBarLayout);
    }

    public final void clearOverlayViews() {
        detachView(errorPanel);
        detachView(overlayContainer);
    }

    /**
     * Only the children are removed; the layouts stay for reuse.
     */
    public final void clearEpisodeViews() {
        if (actionLayout != null) {
            actionLayout.removeAllViews();
        }
        if (episodeGrid != null) {
            episodeGrid.removeAllViews();
        }
    }

    /** Removes the old player's video view, so the next player gets an empty surface container. */
    public final void resetSurface() {
        surfaceReady = false;
        if (surfaceContainer != null) {
            surfaceContainer.removeAllViews();
        }
    }

    /**
     * Puts the player's video view (anchorView4) into the clip container and takes it as the view
     * that fitVideoLayout fits; play() waits until fitVideoLayout finds it laid out.
     */
    public final void prepareSurface() {
        // Without a clip container or player nothing is prepared, and play keeps waiting.
        VideoPlayer player = mediaPlayer;
        if (clipContainer == null || player == null) {
            return;
        }
        View view = player.getView();
        if (view != null && view.getParent() != clipContainer) {
            detachView(view);
            clipContainer.addView(view, new FrameLayout.LayoutParams(-1, -1));
        }
        videoView = view;
    }

    /** Stops the progress ticks that scheduleProgressUpdate started. */
    public final void stopProgressUpdates() {
        inDanmakuMode = false;
        if (mainHandler != null) {
            mainHandler.removeCallbacks(boundsCache);
        }
    }

    public final void stopPanelTimers() {
        stopProgressUpdates();
        cancelAutoHide();
    }

    public final void removePanelCallbacks() {
        if (mainHandler != null && autoHideTask != null) {
            mainHandler.removeCallbacks(autoHideTask);
        }
        autoHideTask = null;
    }

    public final void resetPanelState() {
        DeferredRunner state = panelState;
        if (state != null) {
            state.busy = false;
            state.pending = false;
            state.paused = false;
        }
    }

    /**
     * Shows or hides the indicator and passes the flag to both loading overlays.
     */
    public final void setLoading(boolean loading) {
        View indicator = loadingIndicator;
        if (indicator != null) {
            indicator.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (loadingInfo != null) {
            loadingInfo.loading = loading;
        }
        if (loadingView != null) {
            loadingView.loading = loading;
        }
    }

    public final void showLoading() {
        setLoading(true);
        setStatusText("\u52a0\u8f7d\u4e2d");
    }

    /** Keeps the last error for the error panel and the log. */
    public final void reportError(String message) {
        // Null becomes empty.
        lastError = message == null ? "" : message;
        Log.w("PlayerModuleView", "Playback error: " + lastError);
    }

    /**
     * Focuses the selection's cell on the current page when it lies in the grid.
     */
    public final void focusFullscreenEpisode() {
        if (episodeGrid != null) {
            int index = VodParser.indexInPage(selectedIndex, episodePage, getItems().size(), episodeDescending);
            if (index >= 0 && index < episodeGrid.getChildCount()) {
                episodeGrid.getChildAt(index).requestFocus();
            }
        }
    }

    public final void showSeekPosition(long position) {
        showPosition(position);
    }

    /** Shows a position on the time label and the progress bar without seeking. */
    public final void showPosition(long position) {
        // Only labels and bar change; the player is not sought.
        long duration = getDuration();
        if (positionText != null) {
            positionText.setText(TimeFormatter.formatTime(position));
        }
        if (progressBar != null) {
            progressBar.progress = Math.max(0L, position);
            progressBar.maxProgress = Math.max(0L, duration);
            progressBar.invalidate();
        }
    }

    public final String seekHint() {
        // The hint is shown while a seek target is pending.
        return seekTargetMs >= 0L ? "\u5feb\u8fdb" : "";
    }

    public final void refreshLoadingInfo() {
        if (loadingInfo != null) {
            loadingInfo.invalidate();
        }
    }

    public final void refreshControls() {
        refreshProgressViews();
        refreshSourceButtons();
    }

    /** The speed choices, shown as the line buttons of the menu. */
    public final String[] buildSubtitleLanguages() {
        // The base menu list, used for the row built by addLineButtons.
        return VodParser.playerMenuItems;
    }

    public final void setPanelVisible(boolean visible) {
        if (bottomBar != null) {
            bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The modal panel and bottom bar follow the flag together.
     */
    public final void setControlsVisible(boolean visible) {
        if (controlsLayer != null) {
            controlsLayer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        setPanelVisible(visible);
    }

    /** Sizes the overlay to the decor view it was added to. */
    public final void syncOverlayToRoot() {
        // Sizes the overlay to its parent's current size, top-left aligned.
        View panel = fullscreenPanel;
        if (panel != null && panel.getParent() instanceof View) {
            View root = (View) panel.getParent();
            applyTopLeftSize(panel, root.getWidth(), root.getHeight());
        }
    }

    /**
     * Both the saved preference and the session visibility must allow danmaku.
     */
    public final boolean shouldShowDanmaku() {
        return danmakuEnabled && danmakuVisible;
    }

    public final void refreshStatusViews() {
        if (statusLabel != null) {
            statusLabel.invalidate();
        }
    }

    public final void refreshPanelStatus() {
        if (panelStatusLabel != null) {
            panelStatusLabel.invalidate();
        }
    }

    /**
     * The active overlay plays or stops with the flag.
     */
    public final void setPlaybackActive(boolean active) {
        DanmakuOverlayView player = getActivePlayer();
        if (player != null) {
            player.setPlaying(active);
        }
    }

    /** The prepared seek (startSeek) has reached its mark: the position shows as it plays again. */
    public final void onEndingReached() {
        resetState();
    }

    // Set once playback moves on to the next episode at the end, so the progress ticks after it
    // do not advance a second time; PlayerBridge reads and sets it.
    public boolean advancing;
    // When the last dropped-frame report came in; 0 while there is no render pressure.
    public long renderPressureStartMs;

    /** The name BackKeyHandler uses for focusChildAt. */
    public static boolean focusChild(LinearLayout layout, int index) {
        return focusChildAt(layout, index);
    }

    /** Puts focus on the control bar once the controls are shown. */
    public final void focusControls() {
        // forceFocus is used because the bar may be shown in touch mode.
        if (controlBarLayout != null) {
            forceFocus(controlBarLayout);
        }
    }

    /** Stops what belongs to the old episode before another one loads. */
    public final void prepareSwitch() {
        // Old ticks and danmaku stop before the next episode loads, and the loaded flag resets.
        stopProgressUpdates();
        stopDanmaku();
        danmakuLoaded = false;
    }
}

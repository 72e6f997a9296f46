package app.player;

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
import media.EpisodeGroup;
import media.MediaItem;
import media.PlayItem;
import overlay.SpeedSelector;
import panels.SettingsPanel;
import playlist.PlaylistView;
import prefs.DanmakuStyle;
import prefs.DanmakuStyles;
import prefs.PlayerPreset;
import prefs.PlayerSettings;
import support.DelayedAction;
import tasks.DanmakuTimer;
import ui.ViewUtils;
import widgets.TextFactory;

public final class PlayerModuleView implements ItemPresenter, Activatable {
    public float touchX;
    public boolean menuVisible;
    public float touchY;
    public LinearLayout menuColumn;
    public volatile int loadGeneration;
    public LinearLayout submenuColumn;
    public volatile int danmakuGeneration;
    public boolean menuBuilt;
    public ExecutorService danmakuExecutor;
    public boolean dragging;
    public boolean submenuVisible;
    public ExecutorService loadExecutor;
    public boolean resizing;
    public FrameLayout menuPanel;
    public Future danmakuFuture;
    public FrameLayout submenuPanel;
    public Future loadFuture;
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
    public boolean seekPending;
    public ViewGroup originalParent;
    public SpeedSelector speedSelector;
    public ControlsState controlsState;
    public boolean controlsVisible;
    public boolean lockVisible;
    public long seekStartTime;
    public FocusRow lineRow;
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
    public FocusRow episodeRow;
    public boolean skipOpening;
    public long lastProgressTime;
    public TextView positionText;
    public boolean skipEnding;
    public long lastPosition;
    public TextView durationText;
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
    public TextView hintText;
    public TextView statusText;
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
    public List episodes;
    public float scaleX;
    public float scaleY;
    public int topBarVisibility;
    public int bottomBarVisibility;
    public final ArrayList hiddenViews;
    public final ArrayList hiddenVisibilities;
    public String danmakuUrl;
    public String danmakuSource;
    public String danmakuTitle;
    public String lastError;
    public String errorDetail;
    public int volumePercent;
    public int brightnessPercent;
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
    public final LinkedHashMap danmakuCache;
    public String danmakuKey;
    public long pendingSeek;
    public long resumePosition;
    public long skipOpeningPosition;
    public long skipEndingPosition;
    public final DanmakuTimer danmakuTick;
    public final SourceState state;
    public final Handler handler;
    public final ScreenTask task;

    /**
     * The main-thread handler is looked up defensively: when no main looper is available or the
     * lookup throws, `handler` stays null, so every use of it must tolerate null.
     */
    public PlayerModuleView(SourceState state, ScreenTask task) {
        Handler mainHandler = null;
        try {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                mainHandler = new Handler(mainLooper);
            }
        } catch (RuntimeException ignored) {}
        // The lists start as the shared immutable empty list, so they must be replaced rather than
        // added to; calling add on them throws UnsupportedOperationException.
        List empty = Collections.EMPTY_LIST;
        lines = empty;
        lineName = "";
        episodes = empty;
        PlayerPreset defaultPreset = PlayerPreset.DEFAULT;
        scaleX = 1.0F;
        scaleY = 1.0F;
        // 8 is View.GONE, so both bars start hidden.
        topBarVisibility = 8;
        bottomBarVisibility = 8;
        hiddenViews = new ArrayList<>();
        hiddenVisibilities = new ArrayList<>();
        danmakuUrl = "";
        danmakuSource = "";
        danmakuTitle = "";
        lastError = "";
        errorDetail = "";
        volumePercent = 100;
        brightnessPercent = 100;
        screenPresetName = PlayerText.defaultPresetName(0);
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
        searchKeyword = "";
        danmakuCache = new LinkedHashMap<>();
        danmakuKey = "";
        // These four positions start at -1, so a check for a set position must treat negative
        // values as unset.
        pendingSeek = -1L;
        resumePosition = -1L;
        skipOpeningPosition = -1L;
        skipEndingPosition = -1L;
        danmakuTick = new DanmakuTimer(2, this);
        // A null state is replaced by a fresh SourceState, so `state` is never null after
        // construction.
        this.state = state == null ? new SourceState() : state;
        handler = mainHandler;
        this.task = task;
    }

    public static String formatSpeedLabel(float speed) {
        // Speeds within 0.001 of a whole number print with a forced ".0", so 2.0004 gives "2.0X";
        // others use Float.toString, so 1.25 gives "1.25X".
        if (Math.abs(speed - Math.round(speed)) < 0.001F) {
            return Math.round(speed) + ".0X";
        }
        return Float.toString(speed) + "X";
    }

    public static FrameLayout createPopupBarrier(Context context, int color) {
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(color);
        // The barrier neither takes focus nor claims clicks. The tag string is how this layer can
        // be found again.
        layout.setFocusable(false);
        layout.setClickable(false);
        layout.setTag("fullscreen_popup_barrier");
        return layout;
    }

    public static void applyFavoriteState(TextView view, boolean favorite) {
        if (view == null) {
            return;
        }
        // The favorite flag is also kept as a view tag, so it can be read back without parsing the
        // label text.
        view.setTag(2131034185, favorite ? Boolean.TRUE : Boolean.FALSE);
        // Selection and active styling are cleared, so only the accent marks a favorite.
        view.setSelected(false);
        if (view instanceof TextChip) {
            TextChip chip = (TextChip) view;
            chip.setActive(false);
            chip.setAccent(favorite);
        }
        view.setText(favorite ? "\u2665 \u5df2\u6536\u85cf" : "\u6536\u85cf");
        view.setTextColor(favorite ? -50340 : -1);
    }

    public static void addSectionTitle(Context context, LinearLayout layout, String title) {
        TextView view = TextFactory.label(context, title, 22.0F, -4601894, 1);
        // Unit 0 is pixels. The size is re-set from a dp conversion, so the title does not follow
        // the user's font scale.
        view.setTextSize(0, ViewUtils.dp(context, 22.0F));
        // 19 is Gravity.LEFT | CENTER_VERTICAL.
        view.setGravity(19);
        view.setIncludeFontPadding(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, ViewUtils.dp(context, 38.0F));
        params.topMargin = ViewUtils.dp(context, 24.0F);
        layout.addView(view, params);
    }

    // Stores the set under the key; once a set with danmaku wins, every other cached key is cleared.
    public static void storeDanmakuCache(Map cache, String key, DanmakuSet danmaku) {
        // A null cache, a null key or an empty key makes this a no-op. All access locks on the map
        // itself, as loadDanmaku also does.
        if (cache != null && key != null && !key.isEmpty()) {
            synchronized (cache) {
                DanmakuSet best;
                if (cache.isEmpty()) {
                    best = DanmakuSet.empty();
                } else {
                    best = DanmakuSet.empty();
                    for (DanmakuSet cached : (Collection<DanmakuSet>) cache.values()) {
                        if (cached == null) {
                            continue;
                        }
                        best = richerDanmaku(cached, best);
                    }
                }
                // richerDanmaku hands back the new set only when it is strictly richer, so a tie
                // keeps the existing best.
                DanmakuSet richer = richerDanmaku(danmaku, best);
                // Example: the cache holds A with 120 items. A new set with 120 items and an equal
                // total loses and is stored as an empty set. A new set with 150 items is stored,
                // and A is replaced by an empty set.
                if (!hasDanmaku(best) || richer != best) {
                    cache.put(key, danmaku);
                    if (hasDanmaku(danmaku) && !cache.isEmpty()) {
                        // Entries are rewritten while walking a copy of the key list.
                        ArrayList keys = new ArrayList<>(cache.keySet());
                        int size = keys.size();
                        int index = 0;
                        while (index < size) {
                            Object item = keys.get(index);
                            index++;
                            String otherKey = (String) item;
                            DanmakuSet other = (DanmakuSet) cache.get(otherKey);
                            if (!key.equals(otherKey) && other != null) {
                                cache.put(otherKey, DanmakuSet.empty());
                            }
                        }
                        if (!key.isEmpty()) {
                            // Putting the winner again leaves it as the only key that still holds
                            // its real set. Re-putting an existing key does not move it in the
                            // LinkedHashMap order.
                            cache.put(key, danmaku);
                        }
                    }
                    return;
                }
                // A set that does not beat an existing set with danmaku is recorded as empty under
                // its key. A later lookup of that key then returns the empty set.
                cache.put(key, DanmakuSet.empty());
            }
            return;
        }
    }

    public static void showKeyboard(EditText text) {
        if (text != null) {
            InputMethodManager systemService = (InputMethodManager) text.getContext().getSystemService("input_method");
            if (systemService != null) {
                // 2 is InputMethodManager.SHOW_FORCED.
                systemService.showSoftInput(text, 2);
            }
        }
    }

    public static String groupTitle(EpisodeGroup group) {
        // `group` and `group.episodes` must be non-null. The episode count is appended in
        // parentheses.
        return PlayerText.joinTitle(group.title, group.subtitle) + " (" + group.episodes.size() + "\u96c6)";
    }

    public static boolean matchesPlatform(String name, String platform) {
        String normalizedName = normalize(name);
        String normalizedPlatform = normalize(platform);
        // Both names are trimmed and lower-cased with Locale.ROOT. If either is blank, there is
        // never a match.
        if (!normalizedName.isEmpty() && !normalizedPlatform.isEmpty()) {
            if (!normalizedName.equals(normalizedPlatform) && !normalizedName.contains(normalizedPlatform)) {
                // Only a few fixed platform keys fall back to alias substrings. Any other key that
                // is neither equal to nor contained in the name gives false.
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
                    if ("youku".equals(normalizedPlatform)) {
                        return normalizedName.contains("\u4f18\u9177");
                    }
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
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.dp(context, 88.0F),
                ViewUtils.dp(context, 44.0F));
        params.leftMargin = ViewUtils.dp(context, 8.0F);
        return params;
    }

    // More items wins; on a tie the larger total wins, otherwise the second set is kept.
    public static DanmakuSet richerDanmaku(DanmakuSet first, DanmakuSet second) {
        // Both sets and their item lists must be non-null.
        int size = first.items.size();
        int otherSize = second.items.size();
        if (size != otherSize ? size > otherSize : first.total > second.total) {
            return first;
        }
        return second;
    }

    public static String formatDecimal(float value) {
        // Works like formatSpeedLabel with a tighter tolerance: 2.00005 gives "2.0", and 1.5 gives
        // "1.5".
        if (Math.abs(value - Math.round(value)) < 0.0001F) {
            return Integer.toString(Math.round(value)) + ".0";
        }
        return Float.toString(value);
    }

    public static String buildScreenPresetsJson(List presets, String name, int left, int top, int width,
            int height) {
        // One timestamp is used for the new id and for both time arguments of every entry.
        long currentTimeMillis = System.currentTimeMillis();
        if (presets == null) {
            presets = Collections.EMPTY_LIST;
        }
        String presetName = name != null && !name.trim().isEmpty() ? name.trim()
                : PlayerText.defaultPresetName(presets.size());
        StringBuilder builder = new StringBuilder("{\"entries\":[");
        int count = 0;
        for (ScreenPreset preset : (List<ScreenPreset>) presets) {
            // At most 9 non-null existing presets are kept, so the output has at most 10 entries.
            // Example: with 12 presets, the first 9 are written and then the new one.
            if (preset != null && count < 9) {
                if (count > 0) {
                    builder.append(',');
                }
                appendScreenEntry(builder, preset.id, preset.name, preset.left, preset.top, preset.width,
                        preset.height, currentTimeMillis, currentTimeMillis);
                count++;
            }
        }
        if (count > 0) {
            builder.append(',');
        }
        appendScreenEntry(builder, "custom_screen_" + currentTimeMillis, presetName, left, top, width, height,
                currentTimeMillis, currentTimeMillis);
        return builder.append("]}").toString();
    }

    public static boolean applyTopLeftSize(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        boolean isFrameParams = layoutParams instanceof FrameLayout.LayoutParams;
        FrameLayout.LayoutParams params;
        if (isFrameParams) {
            params = (FrameLayout.LayoutParams) layoutParams;
        } else {
            params = new FrameLayout.LayoutParams(width, height);
        }
        // When the params already match, this returns false without calling setLayoutParams, so no
        // relayout is requested.
        if (isFrameParams && params.width == width && params.height == height && params.leftMargin == 0
                && params.topMargin == 0 && params.gravity == 51) {
            return false;
        }
        params.width = width;
        params.height = height;
        params.leftMargin = 0;
        params.topMargin = 0;
        // 51 is Gravity.TOP | LEFT. Params that are not FrameLayout params are replaced entirely,
        // so any other values they carried are lost.
        params.gravity = 51;
        view.setLayoutParams(params);
        return true;
    }

    public static LinearLayout.LayoutParams buttonParams(Context context, int widthDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.dp(context, widthDp),
                ViewUtils.dp(context, 44.0F));
        params.leftMargin = ViewUtils.dp(context, 10.0F);
        return params;
    }

    public static TextChip createToolbarChip(Context context, String text) {
        TextChip chip = TextFactory.chip(context, text, 16);
        chip.setBackground(buttonBackground(context));
        chip.setSingleLine(true);
        // 17 is Gravity.CENTER.
        chip.setGravity(17);
        chip.setDesignTextSize(16);
        chip.setDesignPadding(18, 10);
        chip.setDesignSize(112, 44);
        chip.setDesignRadius(14);
        chip.setActive(false);
        chip.setShadowLayer(ViewUtils.dp(context, 7.0F), 0.0F, 0.0F, -2010664705);
        return chip;
    }

    public static boolean focusChildAt(LinearLayout layout, int index) {
        if (layout != null && layout.getChildCount() != 0) {
            // The index is clamped to the child range. A negative index focuses the first child;
            // with 3 children, index 7 focuses the last. True is returned even if the focus
            // request fails.
            layout.getChildAt(Math.max(0, Math.min(Math.max(0, index) / Math.max(1, 1), layout.getChildCount() - 1)))
                    .requestFocus();
            return true;
        }
        return false;
    }

    // Key: lower-cased address without its "url" parameter, the item's source key, then the decoded "url" target.
    public static String danmakuCacheKey(MediaItem item, String url) {
        // A null url is treated as empty.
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
        lookup: {
            // Only a "url" parameter that has a value and comes after a '?' counts. The name match
            // ignores case and the first match wins.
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
            try {
                // The value is decoded as UTF-8. If decoding fails, the raw trimmed value is kept.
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
        String sourceKey = item != null ? item.sourceKey : empty;
        // Only the base is lower-cased. Without a "url" parameter, the last line is the whole
        // trimmed address, and a null item gives an empty middle line.
        return new StringBuilder().append(base.toLowerCase(Locale.ROOT)).append("\n").append(sourceKey).append("\n")
                .append(!target.isEmpty() ? target : trimmed).toString();
    }

    public static String trimToEmpty(String text) {
        if (text == null) {
            return "";
        }
        return text.trim();
    }

    public static boolean isDescendantOf(View view, View ancestor) {
        // A view counts as its own descendant. The walk stops at the first parent that is not a
        // View, and a null view gives false.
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
            // Success is judged by the root's focused view, so focus that lands on a descendant of
            // a ViewGroup still counts as failure. If there is no root, only the request result
            // counts.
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
                    // The original touch-mode focusability is restored in finally, even if a
                    // request throws.
                    view.setFocusableInTouchMode(focusableInTouchMode);
                }
                View newRootView = view.getRootView();
                if (focused == 0 || newRootView != null && newRootView.findFocus() != view) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static boolean resetTransform(View view, float translationX, float translationY) {
        boolean changed;
        // Float.compare treats 0.0 and -0.0 as different, so a -0.0 translation is rewritten.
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
        // Scale always returns to 1. The result tells whether any of the four properties changed.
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

    public static String currentTimeText() {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads. The time is 24-hour in the default time zone.
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
    }

    public static ScrollView wrapInScrollView(Context context, LinearLayout layout) {
        ScrollView view = new ScrollView(context);
        view.setFillViewport(false);
        view.setClipToPadding(false);
        // 2 is View.OVER_SCROLL_NEVER.
        view.setOverScrollMode(2);
        view.setFocusable(false);
        // 262144 is FOCUS_AFTER_DESCENDANTS. The scroll view itself is not focusable, so key focus
        // moves between its children.
        view.setDescendantFocusability(262144);
        view.addView(layout, new FrameLayout.LayoutParams(-1, -2));
        return view;
    }

    public static boolean isOpeningOrEnding(String label) {
        // A null label is never a match.
        return label != null && (label.startsWith("\u7247\u5934") || label.startsWith("\u7247\u5c3e"));
    }

    public static boolean isFocusedAndVisible(View view) {
        // hasFocus is also true when a descendant holds focus.
        return view != null && view.isAttachedToWindow() && view.isShown() && view.hasFocus();
    }

    /**
     * No surrounding quotes are added, and null gives "". Example: a"b becomes a\"b.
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

    public static String engineName(int engine) {
        if (engine == 2) {
            return "IJK";
        }
        if (engine == 3) {
            return "\u7cfb\u7edf";
        }
        // Every value other than 2 and 3 maps to this name.
        return "EXO";
    }

    public static DanmakuSet loadDanmaku(MediaItem item, String url, Map cache) {
        // A null item or a blank url returns an empty set without touching the cache.
        if (item != null && url != null && !url.trim().isEmpty()) {
            String key = danmakuCacheKey(item, url);
            if (cache != null) {
                synchronized (cache) {
                    DanmakuSet cached = (DanmakuSet) cache.get(key);
                    // A hit is returned as is, including an empty set cached after an earlier
                    // failure or loss, so that key is not parsed again.
                    if (cached != null) {
                        return cached;
                    }
                }
            }
            try {
                // Parsing runs outside the lock, so two callers can parse the same key at once.
                // storeDanmakuCache then settles which result stays cached.
                DanmakuParseResult result = parseExternalDanmaku(item, url);
                Log.i("PlayerModuleView", "Danmaku external parsed url=" + redactUrl(url) + " drawable="
                        + result.items.size() + " total=" + result.total);
                DanmakuSet danmaku = new DanmakuSet(result.items, result.total);
                if (cache == null) {
                    return danmaku;
                }
                storeDanmakuCache(cache, key, danmaku);
                // The freshly parsed set is returned even when storeDanmakuCache recorded it as
                // empty.
                return danmaku;
            } catch (Exception e) {
                Log.w("PlayerModuleView",
                        "Failed to load external danmaku: " + redactUrl(url) + " message=" + e.getMessage());
                DanmakuSet danmaku = DanmakuSet.empty();
                if (cache != null) {
                    synchronized (cache) {
                        // A failure stores an empty set directly, with no richness check,
                        // overwriting any entry for the key.
                        cache.put(key, danmaku);
                    }
                }
                return danmaku;
            }
        }
        return DanmakuSet.empty();
    }

    public static TextChip createDialogButton(Context context, String text) {
        TextChip chip = TextFactory.chip(context, text, 16);
        chip.setBackground(buttonBackground(context));
        chip.setClipToOutline(false);
        chip.setDesignTextSize(16);
        chip.setDesignPadding(12, 8);
        chip.setDesignSize(0, 48);
        chip.setShadowLayer(ViewUtils.dp(context, 8.0F), 0.0F, 0.0F, -2010664705);
        return chip;
    }

    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return text.trim().toLowerCase(Locale.ROOT);
    }

    public static LinearLayout.LayoutParams weightedButtonParams(Context context, boolean withRightMargin) {
        // Width 0 with weight 1 splits the row equally among such buttons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewUtils.dp(context, 48.0F), 1.0F);
        if (withRightMargin) {
            params.rightMargin = ViewUtils.dp(context, 12.0F);
        }
        return params;
    }
}

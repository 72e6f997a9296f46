package player;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.catalog.Record;
import app.image.TextChip;
import player.VideoPlayer;
import app.account.ui.GlobalFocusListener;
import app.home2.Activatable;
import app.home2.ItemPresenter;
import app.home2.ScreenTask;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import layout.DanmakuLoadResult;
import layout.LayoutFactory;
import nav.NavigationAction;
import source.SourceEntry;
import text.TextFactory;
import timing.DanmakuTimer;
import app.player.ToggleClickListener;
import ui.ViewUtils;

/** Player page with episode controls, loading, and speed state. */
public final class PlayerModuleView implements ItemPresenter, Activatable {

  public float dragOffsetX;
  public boolean episodeDescending;
  public volatile int danmakuSerial;
  public boolean fullscreen;
  public boolean overlayBuilt;
  public View lastFocusedView;
  public long firstKeyPressTime;
  public View anchorView;
  public ViewGroup rootContainer;
  public boolean seekPending;
  public GlobalFocusListener focusListener;
  public LoadingOverlayView loadingInfo;
  public boolean buffering;
  public boolean hasMedia;
  public long seekDurationMs;
  public StatusLabel statusLabel;
  public boolean autoPlay;
  public boolean speedStatusMode;
  public boolean isLooping;
  public long lastSyncMs;
  public long progressOffsetMs;
  public boolean dirty;
  public StatusLabel panelStatusLabel;
  public boolean hasError;
  public long lastSeekTime;
  public TextView titleText;
  public boolean hasStarted;
  public TextView durationView;
  public TextView durationView2;
  public long loadedAtMs;
  public TextView durationView3;
  public boolean loadingHidden;
  public PanelListView panelList;
  public FrameLayout panelFrame;
  public int retryCount;
  public long bufferStartMs;
  public TextView bitrateText;
  public LinearLayout contentLayout;
  public long durationMs;
  public TextView hintText;
  public TextChip backButton;
  public long seekStartTime;
  public TextChip nextButton;
  public LinearLayout controlBarLayout;
  public TextChip lockButton;
  public TextView errorTitle;
  public DanmakuOverlayView danmakuView;
  public TextView errorText;
  public VideoPlayer mediaPlayer;
  public DanmakuOverlayView activeAction;
  public DanmakuLoadResult cacheEntry;
  public long lastTick;
  public LinearLayout hintView;
  public View blackCover;
  public LinearLayout gestureLayer;
  public FrameLayout containerLayout;
  public boolean resumeOnSeek;
  public FrameLayout clipHost;
  public TextChip secondaryItem;
  public boolean isPlaying;
  public boolean surfaceReady;
  public LinearLayout actionLayout;
  public Record pendingRecord;
  public boolean isBuffering;
  public boolean inDanmakuMode;
  public FocusLayout fullscreenPanel;
  public int selectedIndex;
  public Record danmakuLayer;
  public View anchorView4;
  public int currentIndex;
  public final ArrayList trackedViews;
  public final ArrayList savedVisibilities;
  public String currentUrl;
  public String pendingOverlay;
  public int pageCount;
  public String aspectName;
  public float danmakuSpeedFactor;
  public int danmakuTextSize;
  public int bitrateMode;
  public int alphaPreset;
  public int areaIndex;
  public boolean strokeEnabled;
  public int stepSeconds;
  public int retryCount2;
  public int secondarySelection;
  public String displayName;
  public long seekTargetMs;
  public long lastFrameTime;
  public long windowStartTime;
  public final DanmakuTimer boundsCache;
  public final ScreenTask listener;

  /**
   * Advances to currentIndex + 1. With no episodes nothing happens. At the last episode it only
   * reports status, shows a toast and refreshes controls. The mode passed to playEpisode is 3
   * while a fullscreen panel is open and 2 otherwise.
   */
  public final void playNextEpisode() {
    List episodes = getEpisodes();
    if (episodes.isEmpty()) {
      return;
    }
    int next = currentIndex + 1;
    if (next >= episodes.size()) {
      setStatusText("\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u96c6");
      showToast("\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u96c6");
      refreshControls();
      return;
    }
    playEpisode(next, fullscreenPanel == null ? 2 : 3);
  }

  /**
   * The flag goes to the main overlay and then to activeAction. Each one is touched only when its
   * state actually changes, and disabling clears it before the refresh.
   */
  public final void setDanmakuEnabled(boolean enabled) {
    DanmakuOverlayView overlay = this.danmakuView;
    if (overlay != null && overlay.enabled != enabled) {
      overlay.enabled = enabled;
      if (!enabled) {
        overlay.clear();
      }
      overlay.refresh();
    }
    DanmakuOverlayView action = activeAction;
    // Skips activeAction when it is the same object as danmakuView, which was already handled
    // above.
    if (action != null && action != this.danmakuView && action.enabled != enabled) {
      action.enabled = enabled;
      if (!enabled) {
        action.clear();
      }
      action.refresh();
    }
  }

  /**
   * Without an active overlay a fixed label is returned. The fixed Locale.CHINA keeps the
   * formatting independent of the device locale, and "%%" prints a literal percent sign after the
   * opacity.
   */
  public final String danmakuSummary() {
    DanmakuOverlayView action = activeAction;
    if (action == null) {
      return "\u5f39\u5e55\u8bbe\u7f6e";
    }
    return String.format(
        Locale.CHINA,
        "\u5f39\u5e55 %s  \u5b57\u53f7%d  \u900f\u660e\u5ea6%d%%",
        action.visible ? "\u5f00" : "\u5173",
        Integer.valueOf(action.textSize),
        Integer.valueOf(action.opacity));
  }

  public final void play(Record record) {
    // Without a ready surface and no open panel, defer playback until the container is laid out.
    if (!surfaceReady && fullscreenPanel == null) {
      // The record stays in pendingRecord for the posted runnable to pick up. If containerLayout
      // is null nothing is posted and the record just stays pending.
      pendingRecord = record;
      prepareSurface();
      View container = containerLayout;
      if (container != null) {
        container.post(new PanelRunnable(this, 5));
      }
      return;
    }
    startPlayback(record);
  }

  /**
   * Null members are skipped, and activeAction is skipped when it is the main overlay.
   */
  public final void setControlsEnabled(boolean enabled) {
    VideoPlayer player = mediaPlayer;
    if (player != null) {
      player.setActive(enabled);
    }
    DanmakuOverlayView overlay = this.danmakuView;
    if (overlay != null) {
      overlay.setActive(enabled);
    }
    DanmakuOverlayView action = activeAction;
    if (action != null && action != this.danmakuView) {
      action.setActive(enabled);
    }
  }

  /**
   * Fields are cleared before unregistering, so a second call sees nulls and does nothing. Removal
   * only happens on a live ViewTreeObserver, because a dead one throws IllegalStateException.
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
    // Without a player or a record this returns silently. A null or blank key is reported through
    // handlePlaybackError and playback does not start.
    if (mediaPlayer == null || record == null) return;
    String key = record.key;
    String url;
    if (key == null) {
      url = "";
    } else {
      url = key.trim();
    }
    if (url.isEmpty()) {
      handlePlaybackError(
          new IllegalStateException(
              "\u540e\u7aef\u672a\u8fd4\u56de\u53ef\u64ad\u653e\u5730\u5740\uff0c\u8bf7\u5207\u6362\u7ebf\u8def\u6216\u7a0d\u540e\u91cd\u8bd5"));
      return;
    }

    this.danmakuLayer = record;
    // displayName is kept only when it equals the trimmed URL, for example when the same address
    // is played again. Otherwise it is blanked.
    if (!url.trim().equals(displayName)) displayName = "";

    // Per-item flags and the progress offset are reset before the new source is set, so nothing
    // from the previous item carries over.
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
    // -1 means no frame time yet. commitSeek later stores a non-negative position here.
    lastFrameTime = -1L;

    // Prevent stale danmaku from briefly showing before playback starts.
    setDanmakuEnabled(false);

    // The current speed factor is pushed to both overlays before playback starts. activeAction is
    // skipped when it is the same object.
    float speed = danmakuSpeedFactor;
    DanmakuOverlayView dv1 = this.danmakuView;
    if (dv1 != null) dv1.setSpeed(speed);
    DanmakuOverlayView action = activeAction;
    if (action != null && action != this.danmakuView) {
      action.setSpeed(speed);
    }
    setControlsEnabled(false);

    setLocked(false);
    setPaused(false);
    // The surface is attached before the data source is set and before start().
    mediaPlayer.attachSurface();
    mediaPlayer.setProxyDataSource(url, record.headers);
    mediaPlayer.start();

    scheduleProgressUpdate();
    // 加载弹幕
    loadDanmaku(getCurrentItem());
  }

  /** Restores the saved visibilities of tracked views, or hides the views around the player. */
  public final void setSiblingsVisible(boolean visible) {
    int index = 0;
    if (visible) {
      int i = 0;
      while (true) {
        ArrayList views = trackedViews;
        if (i >= views.size()) {
          return;
        }
        View view = (View) views.get(i);
        ArrayList visibilities = savedVisibilities;
        // Saved visibilities pair with tracked views by index. A missing entry falls back to 0
        // (View.VISIBLE).
        int visibility = i < visibilities.size() ? ((Integer) visibilities.get(i)).intValue() : 0;
        if (view != null) {
          view.setVisibility(visibility);
        }
        i++;
      }
    }
    // Hides every sibling of containerLayout and every sibling of its parent group, while the
    // container and that group themselves stay untouched. The value 4 is View.INVISIBLE, so hidden
    // siblings keep their layout space and the player does not shift.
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
        for (int i = 0; i < group.getChildCount(); i++) {
          View child = group.getChildAt(i);
          if (child != containerLayout) {
            setViewVisibilityTracked(child, visibility);
          }
        }
        ViewParent outerParent = group.getParent();
        if (outerParent instanceof ViewGroup) {
          ViewGroup outer = (ViewGroup) outerParent;
          for (; index < outer.getChildCount(); index++) {
            View child = outer.getChildAt(index);
            if (child != group) {
              setViewVisibilityTracked(child, visibility);
            }
          }
        }
      }
    }
  }

  public final void closeFullscreenPanel() {
    detachFocusListener();
    // Requires an open panel, since fullscreenPanel is dereferenced before any null check. The
    // focus listener, timers and callbacks are all stopped before the view is removed.
    ViewGroup parent = (ViewGroup) fullscreenPanel.getParent();
    stopPanelTimers();
    removePanelCallbacks();
    resetPanelState();
    if (parent != null) {
      parent.removeView(fullscreenPanel);
    }
    fullscreenPanel = null;
    // Every panel view reference is dropped so later updates cannot reach detached views.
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
    activeAction = null;
    hintView = null;
    // The main overlay is reattached, its paused state follows autoPlay, and it is shown only if
    // shouldShowDanmaku allows.
    DanmakuOverlayView overlay = this.danmakuView;
    if (overlay != null) {
      overlay.setAttached(true);
      this.danmakuView.setPaused(autoPlay);
      this.danmakuView.setShown(shouldShowDanmaku());
    }
    showControls();
    scheduleAutoHide();
    // Focus returns to the view saved before the panel opened, or else to the container. The saved
    // view is then cleared.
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
   * Builds a row with a label, a time chip, +, - and an interval chip, and returns the time chip.
   * Both step listeners hold the time and interval chips so the shown values can change together.
   * Direction 0 is plus and 1 is minus.
   */
  public final TextChip addTimeRow(
      Context context, LinearLayout layout, int index, String label, long timeMs) {
    LinearLayout row = LayoutFactory.linear(context, 0, 16);
    row.setPadding(
        ViewUtils.dp(context, 16.0F),
        ViewUtils.dp(context, 8.0F),
        ViewUtils.dp(context, 16.0F),
        ViewUtils.dp(context, 8.0F));
    row.setBackground(rowBackground(context));
    TextView labelView = TextFactory.label(context, label, 22.0F, -1, 1);
    // Unit 0 is COMPLEX_UNIT_PX, so the pixel size from ViewUtils.dp is not scaled again. Gravity
    // 19 is CENTER_VERTICAL | LEFT.
    labelView.setTextSize(0, ViewUtils.dp(context, 22.0F));
    labelView.setGravity(19);
    row.addView(labelView, new LinearLayout.LayoutParams(0, ViewUtils.dp(context, 48.0F), 1.0F));
    TextChip timeButton = optionChip(context, VodParser.formatTime("", timeMs).trim(), false);
    TextChip plusButton = optionChip(context, "\u65f6\u95f4+", false);
    TextChip minusButton = optionChip(context, "\u65f6\u95f4-", false);
    TextChip intervalButton =
        optionChip(context, "\u95f4\u9694" + stepSeconds + "\u79d2", false);
    timeButton.setOnClickListener(new TimeClickListener(index, timeButton, intervalButton, this));
    plusButton.setOnClickListener(
        new TimeStepListener(this, index, timeButton, intervalButton, plusButton, 0));
    plusButton.setOnLongClickListener(new TimeLongClickListener(this, index, 0));
    TimeStepListener minusListener =
        new TimeStepListener(this, index, timeButton, intervalButton, minusButton, 1);
    minusButton.setOnClickListener(minusListener);
    minusButton.setOnLongClickListener(new TimeLongClickListener(this, index, 1));
    intervalButton.setOnClickListener(new ActionClickListener(this, 13));
    // Links horizontal focus across the four chips in order: time, plus, minus, interval.
    linkFocus(timeButton, plusButton, null, plusButton, 0, true);
    linkFocus(plusButton, minusButton, timeButton, minusButton, index, true);
    linkFocus(minusButton, intervalButton, plusButton, intervalButton, index, false);
    linkFocus(intervalButton, null, minusButton, null, 0, true);
    row.addView(timeButton, chipParams(context, 112));
    row.addView(plusButton, chipParams(context, 98));
    row.addView(minusButton, chipParams(context, 98));
    row.addView(intervalButton, chipParams(context, 122));
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(-1, ViewUtils.dp(context, 76.0F));
    params.bottomMargin = ViewUtils.dp(context, 10.0F);
    layout.addView(row, params);
    return timeButton;
  }

  public final boolean onPanelKey(int keyCode, KeyEvent event) {
    // Only ACTION_DOWN (0) is handled, so key-up events return false. KEYCODE_BACK (4) is always
    // consumed.
    if (event.getAction() != 0) {
      return false;
    }
    if (keyCode == 4) {
      handleBack();
      return true;
    }
    return handlePanelKey(keyCode);
  }

  public final void updateStatus(String text) {
    // In speed mode an empty text shows only the speed info. Otherwise, if the normalized text
    // contains either loading marker, progress updates are scheduled unless the loading overlay is
    // hidden. Both labels get the raw text, not the normalized one.
    if (speedStatusMode && text.isEmpty()) {
      setStatusInfo(getSpeedText());
      return;
    }
    String normalized = VodParser.normalize(text);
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

  /**
   * The sort chip label follows episodeDescending.
   */
  public final void addSourceRow(Context context, LinearLayout layout, List list) {
    LinearLayout header = new LinearLayout(context);
    header.setOrientation(0);
    header.setClipChildren(false);
    header.setClipToPadding(false);
    TextView title = TextFactory.header(context, "\u64ad\u653e\u6e90");
    title.setTextSize(0, ViewUtils.dp(context, 22.0F));
    header.addView(title, new LinearLayout.LayoutParams(0, ViewUtils.dp(context, 44.0F), 1.0F));
    (this.secondaryItem =
            TextFactory.button(context, episodeDescending ? "\u5012\u5e8f" : "\u6b63\u5e8f", 16))
        .setBackground(chipBackground(context));
    this.secondaryItem.setOnClickListener(new ActionClickListener(this, 0));
    header.addView(
        this.secondaryItem, new LinearLayout.LayoutParams(-2, ViewUtils.dp(context, 44.0F)));
    layout.addView(header, new LinearLayout.LayoutParams(-1, ViewUtils.dp(context, 44.0F)));
    LinearLayout sourceRow = new LinearLayout(context);
    sourceRow.setOrientation(0);
    sourceRow.setClipChildren(false);
    sourceRow.setClipToPadding(false);
    actionLayout = sourceRow;
    // Sources with no episodes get no chip. The list index i is still what gets compared with
    // selectedIndex and passed to the click listener, so chip positions and source indices can
    // differ.
    for (int i = 0; i < list.size(); i++) {
      SourceEntry entry = (SourceEntry) list.get(i);
      if (!entry.episodes.isEmpty()) {
        View chip = sourceChip(context, sourceLabel(entry), i == selectedIndex);
        chip.setOnClickListener(new SourceClickListener(this, i, 0));
        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(-2, ViewUtils.dp(context, 50.0F));
        params.rightMargin = ViewUtils.dp(context, 8.0F);
        sourceRow.addView(chip, params);
      }
    }
    ViewUtils.bindRowNavigation(
        sourceRow,
        new PanelCallback(this, 1),
        new PanelCallback(this, 2),
        new NavigationAction(15),
        new PanelCallback(this, 3));
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(-1, ViewUtils.dp(context, 50.0F));
    params.topMargin = ViewUtils.dp(context, 10.0F);
    layout.addView(sourceRow, params);
    // The key listener is attached after the source row exists.
    View sortButton = this.secondaryItem;
    if (sortButton != null) {
      sortButton.setOnKeyListener(new PanelKeyListener(this, 0));
    }
  }

  /**
   * Builds a label, a minus chip, a value label and a plus chip, and returns the minus chip.
   */
  public final TextChip addStepperRow(
      Context context,
      LinearLayout layout,
      String label,
      String value,
      StepHandler handler,
      Consumer consumer) {
    LinearLayout row = LayoutFactory.linear(context, 0, 16);
    row.setPadding(
        ViewUtils.dp(context, 16.0F),
        ViewUtils.dp(context, 8.0F),
        ViewUtils.dp(context, 16.0F),
        ViewUtils.dp(context, 8.0F));
    row.setBackground(rowBackground(context));
    TextView labelView = TextFactory.label(context, label, 22.0F, -1, 0);
    labelView.setTextSize(0, ViewUtils.dp(context, 22.0F));
    labelView.setGravity(19);
    row.addView(labelView, new LinearLayout.LayoutParams(0, ViewUtils.dp(context, 48.0F), 1.0F));
    TextChip minusButton = optionChip(context, "-", false);
    TextView valueView = TextFactory.label(context, value, 16.0F, -1, 1);
    valueView.setTextSize(0, ViewUtils.dp(context, 16.0F));
    valueView.setGravity(17);
    TextChip plusButton = optionChip(context, "+", false);
    // The value label is not focusable, so D-pad movement goes straight between minus and plus.
    valueView.setFocusable(false);
    valueView.setFocusableInTouchMode(false);
    // The caller gets the value label before any listener is wired, for example to keep a
    // reference to it.
    if (consumer != null) {
      consumer.accept(valueView);
    }
    PairKeyListener keyListener = new PairKeyListener(0, minusButton, plusButton, this);
    Boolean flag = Boolean.TRUE;
    minusButton.setTag(2131034172, flag);
    plusButton.setTag(2131034172, flag);
    minusButton.setOnKeyListener(keyListener);
    plusButton.setOnKeyListener(keyListener);
    minusButton.setOnClickListener(new StepClickListener(handler, valueView, 0));
    plusButton.setOnClickListener(new StepClickListener(handler, valueView, 1));
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(ViewUtils.dp(context, 50.0F), ViewUtils.dp(context, 50.0F));
    params.leftMargin = ViewUtils.dp(context, 10.0F);
    row.addView(minusButton, params);
    LinearLayout.LayoutParams params1 =
        new LinearLayout.LayoutParams(ViewUtils.dp(context, 116.0F), ViewUtils.dp(context, 44.0F));
    params1.leftMargin = ViewUtils.dp(context, 10.0F);
    row.addView(valueView, params1);
    LinearLayout.LayoutParams params2 =
        new LinearLayout.LayoutParams(ViewUtils.dp(context, 50.0F), ViewUtils.dp(context, 50.0F));
    params2.leftMargin = ViewUtils.dp(context, 10.0F);
    row.addView(plusButton, params2);
    LinearLayout.LayoutParams params3 =
        new LinearLayout.LayoutParams(-1, ViewUtils.dp(context, 76.0F));
    params3.bottomMargin = ViewUtils.dp(context, 12.0F);
    layout.addView(row, params3);
    return minusButton;
  }

  /**
   * Both chips share one click listener and one key listener. The chip matching the current state
   * starts selected and is the one returned.
   */
  public final TextChip addToggleRow(
      Context context, LinearLayout layout, String label, boolean checked, ToggleHandler handler) {
    LinearLayout row = LayoutFactory.linear(context, 0, 16);
    row.setPadding(0, ViewUtils.dp(context, 6.0F), 0, ViewUtils.dp(context, 6.0F));
    TextView labelView = TextFactory.label(context, label, 22.0F, -1, 0);
    labelView.setTextSize(0, ViewUtils.dp(context, 22.0F));
    labelView.setGravity(19);
    row.addView(labelView, new LinearLayout.LayoutParams(0, ViewUtils.dp(context, 48.0F), 1.0F));
    TextChip offButton = optionChip(context, "\u5173", !checked);
    TextChip onButton = optionChip(context, "\u5f00", checked);
    ToggleClickListener clickListener = new ToggleClickListener(this, onButton, handler, offButton);
    offButton.setOnClickListener(clickListener);
    onButton.setOnClickListener(clickListener);
    PairKeyListener keyListener = new PairKeyListener(1, offButton, onButton, this);
    Boolean flag = Boolean.TRUE;
    offButton.setTag(2131034172, flag);
    onButton.setTag(2131034172, flag);
    offButton.setOnKeyListener(keyListener);
    onButton.setOnKeyListener(keyListener);
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(ViewUtils.dp(context, 76.0F), ViewUtils.dp(context, 44.0F));
    params.leftMargin = ViewUtils.dp(context, 10.0F);
    row.addView(offButton, params);
    LinearLayout.LayoutParams params1 =
        new LinearLayout.LayoutParams(ViewUtils.dp(context, 76.0F), ViewUtils.dp(context, 44.0F));
    params1.leftMargin = ViewUtils.dp(context, 10.0F);
    row.addView(onButton, params1);
    layout.addView(row, new LinearLayout.LayoutParams(-1, ViewUtils.dp(context, 60.0F)));
    if (checked) {
      return onButton;
    }
    return offButton;
  }

  /** Applies a pending seek collected from key presses, clamped to the known duration. */
  public final void commitSeek() {
    // firstKeyPressTime is reset on every call, whether or not a seek is pending.
    firstKeyPressTime = 0L;
    if (seekPending && mediaPlayer != null) {
      long target = Math.max(0L, seekTargetMs);
      long knownDuration = seekDurationMs;
      // When no duration was recorded, the player's duration is used. The target is clamped to [0,
      // duration] only when that duration is positive; otherwise only the lower bound applies. For
      // example, a target of 95000 with a duration of 90000 gives 90000, and -500 gives 0.
      long duration = knownDuration <= 0L ? mediaPlayer.getDuration() : knownDuration;
      long position = duration > 0L ? Math.min(target, duration) : target;
      // Pending state is cleared before the player calls, so a repeated commit is a no-op.
      seekPending = false;
      seekTargetMs = -1L;
      seekDurationMs = 0L;
      LoadingOverlayView overlay = loadingInfo;
      if (overlay != null) {
        overlay.updateSeek(position, duration, seekHint());
        refreshLoadingInfo();
      }
      lastFrameTime = Math.max(0L, position);
      showPosition(position);
      setDanmakuEnabled(true);
      autoPlay = false;
      setLocked(false);
      setPaused(false);
      // Danmaku is moved to the new position before the player seeks.
      seekDanmaku(position);
      mediaPlayer.seekTo(position);
      refreshControls();
      return;
    }
    // With no pending seek or no player, only the pending state is cleared.
    seekPending = false;
    seekTargetMs = -1L;
    seekDurationMs = 0L;
  }
}

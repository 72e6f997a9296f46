/*
 * Plays live TV channels full-screen, with a two-column overlay of channel groups and channels, an
 * exit confirmation dialog, and a corner label showing throughput and the clock. Selecting a
 * channel goes through playChannel, which bumps loadToken and either resolves candidate URLs right
 * away or hands the work to a background thread. setCandidates expands one channel URL into an
 * ordered list of candidate URLs and starts the first one with playCandidate. playCandidate picks
 * an engine per URL and recreates the player when the engine changes. panelState decides which
 * overlay is shown and where focus goes, and the back key cycles it through isActive.
 */
package player.live;

import com.peldevia.tvbox.R;

import static ui.ViewUtils.dpToPx;
import static ui.ViewUtils.scaleToScreenWidth;

import app.layout.LayoutFactory;

import app.account.ui.KeyHandler2;
import app.api.ApiClient;
import app.catalog.PlayerBridge;
import app.catalog.SiteConfig;
import app.home2.Activatable;
import app.home2.Refreshable;
import app.home2.ResultListener;
import app.image.DispatchTask;
import app.image.TextChip;
import app.lifecycle.BackState;
import app.playback.BackgroundTask;
import app.player.LoadingOverlayView;
import app.ui.MediaHelper;
import audio.table.SampleTable;

import model.LiveChannel;
import app.model.LiveChannel2;
import app.model.LiveList;

import app.text.TextFactory;

import player.ExoMediaPlayer;
import player.IjkVideoPlayer;
import player.StreamUrlParser;
import player.VideoPlayer;

import ui.ViewUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class LiveModuleView extends FrameLayout implements Activatable, ResultListener, Refreshable {
    public static final int DEFAULT_MODE = 0;

    /**
     * Shown in statusText when a channel's URL is blank, when parsing yields no candidates, or
     * when playCandidate gets an index outside the candidate list.
     */
    private static final String NO_LIVE_URL = "播放错误，直播地址为空";

    public final FrameLayout root;
    public final LoadingOverlayView loadingView;
    public final TextView statusText;
    public final LinearLayout panelContainer;
    public final LinearLayout groupList;
    public final LinearLayout channelList;
    public final LinearLayout exitDialog;
    public final TextView speedView;
    public final TextChip confirmButton;
    public final ApiClient source;
    public final SampleTable selection;
    public VideoPlayer player;
    public View playerView;
    public int engineType;
    /**
     * Candidate URLs for the current channel, in the order setCandidates built them;
     * candidateIndex points into this list, and -1 means none has been started yet.
     */
    public List<String> candidates = Collections.emptyList();
    public Map<String, String> headers = Collections.emptyMap();
    public int candidateIndex = -1;
    /**
     * Incremented by every playChannel call and on detach; setCandidates drops results whose token
     * no longer matches, so a slow parse for an old channel cannot start playback.
     */
    public int loadToken;
    public LiveChannel channel;
    /**
     * Holds two flags: panelVisible for the group/channel panel and exitDialogVisible for the exit
     * dialog. The constructor starts with the panel visible.
     */
    public final BackState panelState = new BackState();
    public long speed;
    public BackgroundTask listener;

    public LiveModuleView(Context context, ApiClient source, LiveList data) {
        super(context);
        this.source = source;
        selection = new SampleTable(data);
        panelState.panelVisible = true;
        setClipToPadding(false);
        // Scales a top padding of 0 to the screen width, so the result is 0 and the view has no
        // visible padding.
        setPadding(0, scaleToScreenWidth(context, 0), 0, 0);

        root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        root.setFocusable(true);
        root.setFocusableInTouchMode(false);
        root.setTag("first_content_focus");
        root.setOnKeyListener(new KeyHandler2(this, 2));

        statusText = TextFactory.createTextView(context, "", 30, Color.WHITE, Typeface.BOLD);
        statusText.setGravity(Gravity.CENTER);
        // Type 0 creates no engine; the real player is created lazily by playCandidate once the
        // first URL's engine is known.
        createPlayer(context, 0);
        loadingView = new LoadingOverlayView(context);
        FrameLayout.LayoutParams loadingParams = new LayoutParams(scaleToScreenWidth(context, 280), scaleToScreenWidth(context, 176), Gravity.CENTER);
        root.addView(loadingView, loadingParams);
        root.addView(statusText, new LayoutParams(-1, -1));

        panelContainer = new LinearLayout(context);
        panelContainer.setOrientation(LinearLayout.HORIZONTAL);
        panelContainer.setGravity(Gravity.LEFT);

        groupList = new LinearLayout(context);
        groupList.setOrientation(LinearLayout.VERTICAL);
        groupList.setBackgroundColor(0x3D000000);
        groupList.setPadding(0, dpToPx(context, 18), 0, dpToPx(context, 24));
        // buildGroupList runs before channelList is assigned, which is why bindKeyHandlers
        // null-checks both lists.
        buildGroupList(context);
        panelContainer.addView(groupList, new LinearLayout.LayoutParams(scaleToScreenWidth(context, 248), -1));

        channelList = new LinearLayout(context);
        channelList.setOrientation(LinearLayout.VERTICAL);
        channelList.setBackgroundColor(0x24000000);
        channelList.setPadding(0, dpToPx(context, 18), 0, dpToPx(context, 24));
        buildChannelList(context);
        panelContainer.addView(channelList, new LinearLayout.LayoutParams(scaleToScreenWidth(context, 288), -1));

        ViewUtils.setColumnKeyListener(groupList, new MediaHelper(19),
                new MediaHelper(19), new MediaHelper(19),
                new PlayerUtils(this, 0));
        ViewUtils.setColumnKeyListener(channelList, new MediaHelper(19),
                new MediaHelper(19), new PlayerUtils(this, 1),
                new MediaHelper(19));
        FrameLayout.LayoutParams panelParams = new LayoutParams(scaleToScreenWidth(context, 536), -1, Gravity.LEFT | Gravity.TOP);
        root.addView(panelContainer, panelParams);

        speedView = TextFactory.createTextView(context, "0.0MB/s  --:--", 17, Color.WHITE, Typeface.BOLD);
        int speedTextSize = scaleToScreenWidth(context, 17);
        speedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, speedTextSize);
        speedView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams speedParams = new LayoutParams(-2, dpToPx(context, 36), Gravity.TOP | Gravity.RIGHT);
        speedParams.rightMargin = dpToPx(context, 28);
        speedParams.topMargin = dpToPx(context, 24);
        root.addView(speedView, speedParams);

        exitDialog = new LinearLayout(context);
        exitDialog.setOrientation(LinearLayout.VERTICAL);
        exitDialog.setGravity(Gravity.CENTER);
        exitDialog.setClipChildren(false);
        exitDialog.setClipToPadding(false);
        exitDialog.setPadding(dpToPx(context, 18), dpToPx(context, 18), dpToPx(context, 18), dpToPx(context, 18));
        exitDialog.setBackgroundResource(R.drawable.card_background);

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = TextFactory.createTextView(context, "退出直播", 24, Color.WHITE, Typeface.BOLD);
        title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        title.setSingleLine(true);
        titleRow.addView(title, new LinearLayout.LayoutParams(0, scaleToScreenWidth(context, 42), 1));
        exitDialog.addView(titleRow, new LinearLayout.LayoutParams(-1, scaleToScreenWidth(context, 42)));
        TextView message = TextFactory.createTextView(context, "正在播放直播，是否退出？", 18, -4601894, Typeface.NORMAL);
        message.setGravity(Gravity.CENTER);
        message.setSingleLine(false);
        message.setMaxLines(2);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(-1, scaleToScreenWidth(context, 64));
        messageParams.topMargin = scaleToScreenWidth(context, 10);
        exitDialog.addView(message, messageParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        View continueWatching = TextFactory.createButton(context, "再看一会", 20);
        continueWatching.setId(View.generateViewId());
        // CallbackSetter is built with mode 1 for this button and mode 0 for confirm; both buttons
        // link their left/right focus to each other so the remote can move between them.
        continueWatching.setOnClickListener(new CallbackSetter(this, 1));
        confirmButton = TextFactory.createButton(context, "确定", 20);
        confirmButton.setId(View.generateViewId());
        confirmButton.setOnClickListener(new CallbackSetter(this, 0));
        continueWatching.setNextFocusRightId(confirmButton.getId());
        confirmButton.setNextFocusLeftId(continueWatching.getId());
        buttons.addView(continueWatching, new LinearLayout.LayoutParams(scaleToScreenWidth(context, 152), scaleToScreenWidth(context, 52)));
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(scaleToScreenWidth(context, 152), scaleToScreenWidth(context, 52));
        confirmParams.leftMargin = scaleToScreenWidth(context, 12);
        buttons.addView(confirmButton, confirmParams);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(-1, scaleToScreenWidth(context, 52));
        buttonsParams.topMargin = scaleToScreenWidth(context, 26);
        exitDialog.addView(buttons, buttonsParams);
        root.addView(exitDialog, new LayoutParams(scaleToScreenWidth(context, 520), scaleToScreenWidth(context, 260), Gravity.CENTER));
        addView(root, new LayoutParams(-1, -1));
        // Applies the initial panelState, which shows the panel and focuses the row at
        // selection.threshold if the channel list has rows.
        updateVisibility();
        LiveChannel2 c = selection.getCurrent();
        // Starts the first channel of the current group automatically; with no group or an empty
        // group nothing plays and no error is shown.
        if (c != null && !c.channels.isEmpty()) {
            playChannel((LiveChannel) c.channels.get(0));
        }
    }

    @Override
    public final void onResult(BackgroundTask value) {
        listener = value;
    }

    @Override
    public final boolean isRefreshing() {
        return panelState.panelVisible ? focusChannelList() || focusGroupList() : root.requestFocus();
    }

    public final void createPlayer(Context context, int playerType) {
        // Any existing engine is released and its view removed first, so at most one player view
        // is ever in root.
        releasePlayer();
        if (0 == playerType) {
            player = null;
            playerView = null;
            engineType = 0;
        } else {
            engineType = playerType;
            // Type 2 builds IjkVideoPlayer; every other non-zero type builds ExoMediaPlayer. Both
            // get a PlayerBridge with mode 4 pointing back to this view.
            if (2 == playerType) {
                player = new IjkVideoPlayer(context, new PlayerBridge(4, this), false);
            } else {
                player = new ExoMediaPlayer(context, new PlayerBridge(4, this), false, 1);
            }

            playerView = player.getView();
            FrameLayout.LayoutParams playerParams = new LayoutParams(-1, -1);
            // Inserted at child index 0 so the video stays behind the loading overlay, status
            // text, panel, speed label and exit dialog.
            root.addView(playerView, 0, playerParams);
        }
    }

    /**
     * Reattaches column key listeners to both lists; the build methods call it each time rows are
     * replaced. Each list is skipped while it is still null during construction.
     */
    public final void bindKeyHandlers() {
        if (groupList != null) {
            ViewUtils.setColumnKeyListener(groupList, new MediaHelper(19),
                    new MediaHelper(19), new MediaHelper(19),
                    new PlayerUtils(this, 0));
        }
        if (channelList != null) {
            ViewUtils.setColumnKeyListener(channelList, new MediaHelper(19),
                    new MediaHelper(19), new PlayerUtils(this, 1),
                    new MediaHelper(19));
        }
    }

    @Override
    public final boolean isActive() {
        // Back-key cycle: an open exit dialog closes first, then an open panel hides, and with
        // nothing open the exit dialog appears. Always returns true, so the back key is always
        // consumed here.
        if (panelState.exitDialogVisible) {
            panelState.exitDialogVisible = false;
        } else if (panelState.panelVisible) {
            panelState.panelVisible = false;
        } else {
            panelState.exitDialogVisible = true;
        }
        updateVisibility();
        return true;
    }

    /**
     * Stores the channel and, when it is in the current group, records its index in
     * selection.threshold; if no row matches, threshold keeps its previous value.
     */
    public final void playChannel(LiveChannel value) {
        channel = value;
        if (value != null) {
            LiveChannel2 currentGroup = selection.getCurrent();
            List<LiveChannel> channels = currentGroup == null ? Collections.emptyList() : currentGroup.channels;

            for (int j = 0; j < channels.size(); ++j) {
                LiveChannel candidate = channels.get(j);
                boolean isMatch;
                // Matching is by identity, then by URL; only when both URLs are empty are names
                // compared, with a null name treated as empty.
                if (candidate == value) {
                    isMatch = true;
                } else if (candidate != null) {
                    String candidateUrl = candidate.url;
                    String targetUrl = value.url;
                    if (candidateUrl.isEmpty() && targetUrl.isEmpty()) {
                        String candidateName = candidate.name != null ? candidate.name : "";
                        String targetName = value.name != null ? value.name : "";
                        isMatch = candidateName.equals(targetName);
                    } else {
                        isMatch = candidateUrl.equals(targetUrl);
                    }
                } else {
                    isMatch = false;
                }

                if (isMatch) {
                    selection.threshold = j;
                    break;
                }
            }
        }

        // The token is taken before any work so that later asynchronous results can be checked
        // against it.
        int group = ++loadToken;
        // A null channel or a blank URL releases the player and shows the error instead of
        // starting a load.
        if (value == null || value.url.trim().isEmpty()) {
            releasePlayer();
            showError(NO_LIVE_URL);
        } else {
            showBuffering();
            // Resets the stored speed and redraws the label as 0.0MB/s with the current time.
            speed = 0L;
            updateSpeed(0L);
            boolean hasParseRules = false;
            // Parse rules are looked up under the normalized sourceKey in filterGroups; a missing
            // entry counts the same as an empty list.
            if (!value.sourceKey.trim().isEmpty()) {
                List<?> rules = (List<?>) source.loadAppConfig().filterGroups.get(SiteConfig.normalizeKey(value.sourceKey));
                hasParseRules = !(rules == null ? Collections.emptyList() : rules).isEmpty();
            }
            if (hasParseRules) {
                // With rules, resolving happens on a separate thread that gets the channel and
                // token. Without rules, setCandidates runs on the calling thread with headers from
                // findFilters for the URL and sourceKey.
                new Thread(new DispatchTask(this, value, group, 1), "sunshine-live-parse").start();
            } else {
                setCandidates(group, value, value.url, source.loadAppConfig().findFilters(value.url, value.sourceKey));
            }
        }
    }

    public final void playCandidate(int index, Map<String, String> extraHeaders) {
        // Guards against an empty list and indexes from before a new candidate list was set.
        if (candidates == null || index < 0 || index >= candidates.size()) {
            showError(NO_LIVE_URL);
            return;
        }

        String url = candidates.get(index);
        // Only the first URL parsed from the candidate decides the engine; a candidate that parses
        // to nothing is classified as an empty string.
        List<String> parsedUrls = StreamUrlParser.parseUrls(url, "https");
        String firstUrl = parsedUrls.isEmpty() ? "" : parsedUrls.get(0);
        String normalizedUrl = firstUrl.toLowerCase(Locale.ROOT);
        boolean isLiveStream = normalizedUrl.startsWith("rtmp://") || normalizedUrl.startsWith("rtsp://")
                || normalizedUrl.startsWith("rtp://") || normalizedUrl.startsWith("udp://")
                || normalizedUrl.contains(".flv") || normalizedUrl.contains("%2fflv")
                || normalizedUrl.contains("%2eflv") || normalizedUrl.contains("format=flv")
                || normalizedUrl.contains("type=flv");
        boolean needsHlsSafeEngine = !isLiveStream && (normalizedUrl.contains(".m3u8")
                || normalizedUrl.contains("%2em3u8") || !StreamUrlParser.isStreamEndpoint(normalizedUrl));
        // Engine 1 for HLS-like URLs, engine 2 for everything else
        int preferredEngine = needsHlsSafeEngine ? 1 : 2;
        // The player is rebuilt only when there is none or the engine type differs, so consecutive
        // candidates on the same engine reuse it.
        if (player == null || engineType != preferredEngine) {
            createPlayer(getContext(), preferredEngine);
        }

        candidateIndex = index;
        Map<String, String> requestHeaders = extraHeaders;
        // A null header map means the caller supplied none, so headers are looked up again from
        // the config for the current channel; a null channel gives no headers.
        if (requestHeaders == null) {
            requestHeaders = channel == null ? Collections.emptyMap()
                    : source.loadAppConfig().findFilters(channel.url, channel.sourceKey);
        }

        // Logs only whether headers are present, and the URL goes through sanitizeUrl so
        // credential-like query values are masked.
        Log.i("LiveModuleView", "Play live candidate channel=" + channelName(channel) + " engine="
                + LayoutFactory.engineName(preferredEngine) + " candidate=" + (index + 1) + "/"
                + (candidates == null ? 0 : candidates.size()) + " url=" + sanitizeUrl(url) + " headers="
                + !requestHeaders.isEmpty());
        player.setDataSource(url, requestHeaders);
        player.start();
    }

    /**
     * Called directly from playChannel or with the results of the background parse; the token and
     * identity check drops any call for a channel that is no longer current.
     */
    public final void setCandidates(int group, LiveChannel channel, String candidate, Map<String, String> candidateHeaders) {
        if (group != loadToken || channel != this.channel) {
            return;
        }

        ArrayList<String> candidateList = new ArrayList<>();
        String trimmedUrl;
        if (candidate == null) {
            trimmedUrl = "";
        } else {
            trimmedUrl = candidate.trim().toLowerCase(Locale.ROOT);
        }

        boolean isBareHost = !trimmedUrl.contains("://")
                && trimmedUrl.matches("(?s)(?:\\d{1,3}\\.){3}\\d{1,3}(?::\\d+)?/(?:live|iptv|tv)(?:[/?].*)?");
        if (isBareHost) {
            StreamUrlParser.addAllUnique(candidateList, StreamUrlParser.parseUrls(candidate, "http"));
        } else {
            StreamUrlParser.addAllUnique(candidateList, StreamUrlParser.parseUrls(candidate, "https"));
            StreamUrlParser.addAllUnique(candidateList, StreamUrlParser.parseUrls(candidate, "http"));
            List<String> splitCandidates;
            String splitInput;
            if (candidate == null) {
                splitInput = "";
            } else {
                splitInput = candidate.trim();
            }

            if (splitInput.isEmpty()) {
                splitCandidates = Collections.emptyList();
            } else {
                // Literal backslash-n sequences, &amp; and escaped slashes are unescaped before
                // splitting. Entries may be separated by newline, CR, tab, |, $, ; or , in ASCII
                // or full-width form.
                String[] tokens = splitInput.replace("\\n", "\n").replace("&amp;", "&").replace("\\/", "/")
                        .split("[\\n\\r\\t|$；;，,]");
                ArrayList<String> splitList = new ArrayList<>();
                for (String token : tokens) {
                    String entry;
                    if (token == null) {
                        entry = "";
                    } else {
                        entry = token.trim();
                    }

                    if (!entry.isEmpty()) {
                        int hashIndex = entry.indexOf('#');
                        if (hashIndex > 0 && StreamUrlParser.findUrlStart(entry.substring(hashIndex + 1)) >= 0) {
                            entry = entry.substring(hashIndex + 1).trim();
                        }

                        // Split entries add http variants before https, the reverse of the
                        // whole-string pass above, so order within candidateList depends on which
                        // pass found a URL first.
                        StreamUrlParser.addAllUnique(splitList, StreamUrlParser.parseUrls(entry, "http"));
                        StreamUrlParser.addAllUnique(splitList, StreamUrlParser.parseUrls(entry, "https"));
                    }
                }

                splitCandidates = splitList;
            }

            StreamUrlParser.addAllUnique(candidateList, splitCandidates);
        }

        candidates = candidateList;
        // Copies the headers into a LinkedHashMap so later changes to the caller's map do not
        // affect this list; null becomes an empty map.
        headers = candidateHeaders == null ? Collections.emptyMap() : new LinkedHashMap<>(candidateHeaders);
        // Reset before playback so logLiveSuccess reports no candidate until playCandidate sets
        // index 0.
        candidateIndex = -1;
        Log.i("LiveModuleView", "Live candidates channel=" + channelName(channel) + " count="
                + candidates.size() + " first=" + sanitizeUrl(candidates.isEmpty() ? "" : candidates.get(0)));
        if (candidates.isEmpty()) {
            releasePlayer();
            showError(NO_LIVE_URL);
        } else {
            // Starts with the first candidate and passes the caller's headers, not the copy, with
            // null turned into an empty map so playCandidate does not look them up again.
            playCandidate(0, candidateHeaders == null ? Collections.emptyMap() : candidateHeaders);
        }
    }

    public final void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }

        // The view is detached from whatever parent holds it, and the field is cleared even when
        // the view was not attached.
        if (playerView != null && playerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }

        playerView = null;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Bumping the token makes any parse still running for this view get ignored when it
        // reports back after detachment.
        ++loadToken;
        if (player != null) {
            releasePlayer();
        }
        super.onDetachedFromWindow();
    }

    public final void updateVisibility() {
        panelContainer.setVisibility(panelState.panelVisible ? VISIBLE : GONE);
        exitDialog.setVisibility(panelState.exitDialogVisible ? VISIBLE : GONE);
        // The exit dialog takes priority: confirm gets focus. An open panel gets focus only if
        // nothing inside it already has it. With both closed, root takes focus.
        if (panelState.exitDialogVisible) {
            confirmButton.requestFocus();
        } else if (panelState.panelVisible) {
            if (panelContainer.findFocus() == null && panelContainer.getChildCount() > 0 && channelList != null && channelList.getChildCount() > 0) {
                // Clamps the remembered channel index to the rows present; with threshold 7 and 5
                // rows, row 4 is focused.
                int targetIndex = Math.max(0, Math.min(selection.threshold, channelList.getChildCount() - 1));
                channelList.getChildAt(targetIndex).requestFocus();
            }
        } else {
            root.requestFocus();
        }
    }

    public final void buildChannelList(Context context) {
        channelList.removeAllViews();
        LiveChannel2 currentGroup = selection.getCurrent();
        List<LiveChannel> channels = currentGroup == null ? Collections.emptyList() : currentGroup.channels;

        // Rows are numbered with three digits, so index 0 shows 001 and index 119 shows 120. A row
        // is highlighted when its URL equals the playing channel's URL.
        for (int i = 0; i < channels.size(); ++i) {
            LiveChannel candidate = channels.get(i);
            boolean active = channel != null && channel.url.equals(candidate.url);
            String lineNumber = String.format("%03d", i + 1);
            String label = candidate.name;
            LinearLayout row = createItemRow(context);
            row.setBackground(createFocusBackground(context));
            TextView lineView = createItemText(context, lineNumber, active);
            lineView.setGravity(Gravity.CENTER_VERTICAL);
            row.addView(lineView, new LinearLayout.LayoutParams(scaleToScreenWidth(context, 50), -1));
            TextView nameView = createItemText(context, label, active);
            nameView.setSingleLine(true);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.setGravity(Gravity.CENTER_VERTICAL);
            row.addView(nameView, new LinearLayout.LayoutParams(0, -1, 1));
            // Each channel row's click listener is built with mode 1 and carries the row index and
            // channel; group rows use mode 0 with the index and context.
            row.setOnClickListener(new DanmakuParseResult(this, i, candidate, 1));
            channelList.addView(row, new LinearLayout.LayoutParams(-1, scaleToScreenWidth(context, 62)));
        }

        bindKeyHandlers();
    }

    public final void buildGroupList(Context context) {
        groupList.removeAllViews();
        // With no selection the group list stays empty.
        if (selection == null) {
            return;
        }

        LiveList data = (LiveList) selection.data;
        List<LiveChannel2> groups = data == null ? Collections.emptyList() : data.groups;

        for (int i = 0; i < groups.size(); ++i) {
            LiveChannel2 group = groups.get(i);
            // A group row is highlighted when its index equals selection.size, which this class
            // reads as the current group position.
            boolean active = i == selection.size;
            String lineNumber = String.format("%03d", i + 1);
            String label = group.name;
            LinearLayout row = createItemRow(context);
            row.setBackground(createFocusBackground(context));
            TextView lineView = createItemText(context, lineNumber, active);
            lineView.setGravity(Gravity.CENTER_VERTICAL);
            row.addView(lineView, new LinearLayout.LayoutParams(scaleToScreenWidth(context, 50), -1));
            TextView nameView = createItemText(context, label, active);
            nameView.setSingleLine(true);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.setGravity(Gravity.CENTER_VERTICAL);
            row.addView(nameView, new LinearLayout.LayoutParams(0, -1, 1));
            row.setOnClickListener(new DanmakuParseResult(this, i, context, 0));
            groupList.addView(row, new LinearLayout.LayoutParams(-1, scaleToScreenWidth(context, 62)));
        }

        bindKeyHandlers();
    }

    /**
     * Focuses the first channel row, not the playing one; updateVisibility is what restores focus
     * to selection.threshold.
     */
    public final boolean focusChannelList() {
        if (channelList != null && channelList.getChildCount() > 0) {
            channelList.getChildAt(0).requestFocus();
            return true;
        }

        return false;
    }

    public final boolean focusGroupList() {
        if (groupList != null && groupList.getChildCount() > 0) {
            // Clamps selection.size to the existing rows before focusing, the same way
            // updateVisibility clamps the channel index.
            int targetIndex = Math.max(0, Math.min(selection.size, groupList.getChildCount() - 1));
            groupList.getChildAt(targetIndex).requestFocus();
            return true;
        }

        return false;
    }

    /**
     * Error and buffering states are exclusive: this clears the loading status and shows the
     * message, and showBuffering hides the message and sets the loading status.
     */
    public final void showError(String message) {
        loadingView.setPlayerLoadingStatus("");
        statusText.setText(message);
        statusText.setVisibility(VISIBLE);
    }

    public final void showBuffering() {
        statusText.setText("");
        statusText.setVisibility(GONE);
        loadingView.setPlayerLoadingStatus("缓冲中");
    }

    /**
     * Steps channels only while both overlays are closed; otherwise it returns false so the key
     * goes elsewhere.
     */
    public final boolean moveSelection(int delta) {
        if (!panelState.panelVisible && !panelState.exitDialogVisible) {
            LiveChannel nextChannel;
            LiveChannel2 currentGroup = selection.getCurrent();
            List<LiveChannel> channels = currentGroup == null ? Collections.emptyList() : currentGroup.channels;
            if (channels.isEmpty()) {
                nextChannel = null;
            } else {
                // The index is clamped to the group, so at either end it stays put; the channel is
                // then the same one, nothing restarts, and the key is still consumed with true.
                int nextIndex = Math.max(0, Math.min(selection.threshold + delta, channels.size() - 1));
                selection.threshold = nextIndex;
                nextChannel = channels.get(nextIndex);
            }

            if (nextChannel != null && nextChannel != channel) {
                playChannel(nextChannel);
                // The list is rebuilt so the highlight follows the new URL, and root regains focus
                // because the panel is hidden.
                buildChannelList(getContext());
                root.requestFocus();
            }

            return true;
        }
        return false;
    }

    public final void updateSpeed(long value) {
        if (speedView != null) {
            // The value is divided by 8,000,000 to give the number shown with one decimal, so
            // 16,000,000 becomes 2.0MB/s; zero or negative shows 0.0MB/s. The current time in
            // HH:mm is appended after two spaces.
            String speedText = value > 0L ? String.format(Locale.US, "%.1fMB/s", (double) value / 8000000D)
                    : "0.0MB/s";
            String timeText = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
            speedView.setText(speedText + "  " + timeText);
        }
    }

    public static StateListDrawable createFocusBackground(Context context) {
        StateListDrawable stateList = new StateListDrawable();
        GradientDrawable focusedDrawable = new GradientDrawable();
        focusedDrawable.setColor(Color.TRANSPARENT);
        // A corner radius of 999 scaled units is larger than any row height, so the shape draws as
        // a pill.
        focusedDrawable.setCornerRadius(scaleToScreenWidth(context, 999));
        focusedDrawable.setStroke(dpToPx(context, 1), Color.WHITE);

        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setColor(Color.TRANSPARENT);
        defaultDrawable.setCornerRadius(scaleToScreenWidth(context, 999));

        // StateListDrawable uses the first matching state, so the focused state with the 1dp white
        // stroke must be added before the empty catch-all state.
        stateList.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
        stateList.addState(new int[0], defaultDrawable);
        return stateList;
    }

    public static LinearLayout createItemRow(Context context) {
        LinearLayout row = LayoutFactory.createLinearLayout(context, 0, 16);
        row.setPadding(scaleToScreenWidth(context, 18), 0, scaleToScreenWidth(context, 10), 0);
        row.setFocusable(true);
        return row;
    }

    public static TextView createItemText(Context context, String value, boolean selected) {
        // Chooses one color for the selected row and another for all other rows; the text size is
        // then set again through setScaledTextSize so it follows the screen scale.
        int color = selected ? -14176001 : -1;
        TextView textView = TextFactory.createTextView(context, value, 19, color, Typeface.BOLD);
        ViewUtils.setScaledTextSize(context, textView, 19);
        return textView;
    }

    public static String channelName(LiveChannel channel) {
        return channel == null ? "" : channel.name;
    }

    public static String sanitizeUrl(String value) {
        String trimmedValue;
        if (value == null) {
            trimmedValue = "";
        } else {
            trimmedValue = value.trim();
        }

        if (trimmedValue.isEmpty()) {
            return "";
        }
        try {
            URI uri = URI.create(trimmedValue);
            String host = uri.getHost();
            String path = uri.getPath();
            StringBuilder builder = new StringBuilder();
            builder.append(uri.getScheme() == null ? "" : uri.getScheme());
            builder.append("://");
            builder.append(host == null ? "" : host);
            if (uri.getPort() >= 0) {
                builder.append(':').append(uri.getPort());
            }

            builder.append(path == null ? "" : path);
            String query = uri.getRawQuery();
            if (query != null && !query.isEmpty()) {
                builder.append('?').append(redactQuery(query));
            }

            return builder.toString();
        } catch (RuntimeException exception) {
            int endIndex = trimmedValue.indexOf('?');
            String safeUrl = endIndex >= 0 ? trimmedValue.substring(0, endIndex) : trimmedValue;
            return safeUrl.length() > 96 ? safeUrl.substring(0, 96) : safeUrl;
        }
    }

    // Masks the values of credential-like query parameters
    public static String redactQuery(String left) {
        // Names are matched by substring after lower-casing, so apiKey=1 and monkey=2 both become
        // <redacted>, while a chunk with no = is copied through unchanged.
        String[] chunks = left.split("&");
        StringBuilder value = new StringBuilder(left.length());

        for (int i = 0; i < chunks.length; ++i) {
            if (i > 0) {
                value.append('&');
            }

            String chunk = chunks[i];
            int separatorIndex = chunk.indexOf('=');
            String chunkName = separatorIndex >= 0 ? chunk.substring(0, separatorIndex) : chunk;
            value.append(chunkName);
            if (separatorIndex >= 0) {
                value.append('=');
                if (chunkName == null) {
                    chunkName = "";
                }

                String lowerKey = chunkName.toLowerCase(Locale.ROOT);
                if (!lowerKey.contains("token") && !lowerKey.contains("key") && !lowerKey.contains("password")
                        && !lowerKey.contains("passwd") && !lowerKey.contains("secret")
                        && !lowerKey.contains("private") && !lowerKey.contains("authorization")) {
                    value.append(chunk.substring(separatorIndex + 1));
                } else {
                    value.append("<redacted>");
                }
            }
        }

        return value.toString();
    }

    public static void logLiveSuccess(LiveModuleView view, String status) {
        // Reports the candidate as candidateIndex + 1 of the list size, so before any candidate
        // starts it logs 0/n with an empty URL; an index out of range also gives an empty URL.
        Log.i("LiveModuleView",
                "Live playback success stage=" + status + " channel=" + channelName(view.channel)
                        + " engine=" + LayoutFactory.engineName(view.engineType) + " candidate=" + (view.candidateIndex + 1)
                        + "/" + (view.candidates == null ? 0 : view.candidates.size()) + " url="
                        + sanitizeUrl(view.candidates != null && view.candidateIndex >= 0
                        && view.candidateIndex < view.candidates.size() ? view.candidates.get(view.candidateIndex) : ""));
    }
}

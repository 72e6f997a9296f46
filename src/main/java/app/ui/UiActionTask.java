/*
 * Runs one of many short UI, playback, account and network jobs, chosen by an integer kind that is
 * fixed when the task is built. The constructor stores a target and a payload, and run() casts
 * both to the types that the chosen branch expects, so each kind pairs with exactly one
 * target/payload shape. Some branches build view trees directly, such as the startup update
 * dialog, the startup error panel and the search result grid. Other branches drive I/O: the
 * playback segment cache loop, one local proxy socket request and the history-delete RPC body.
 * Kind 7 can create a kind-8 task, so one task may schedule another through a click handler.
 */
package app.ui;

import app.layout.LayoutFactory;

import app.account.ui.ActionClickListener;
import app.account.ui.AuthPanel;
import app.account.ui.ClickHandler;
import app.account.ui.KeyHandler2;
import app.api.ApiClient;
import app.api.AuthException;
import app.catalog.ChannelEntry;
import app.catalog.MessageParser;
import app.core.MediaItem;
import app.danmaku.DataHolder;
import app.home2.AuthPresenter;
import app.home2.HomeLayout;
import app.home2.ItemPresenter;
import app.image.TextChip;
import app.image.TvUtils;
import app.keypad.SearchHistory;
import app.keypad.SearchTab;
import app.lifecycle.StartupTask;
import app.playback.EventDispatcher;
import app.playback.VideoSinkImpl;
import app.playback.cache.DanmakuSource;
import app.playback.cache.PlaybackCacheSession;
import app.playback.cache.SegmentList;
import app.playback.cache.UriRange;
import app.player.PanelAttachTask;
import app.ui2.EventHandler;
import audio.frame.Event;
import player.live.ContainerView;
import app.text.TextFactory;
import app.loading.LoadingView;
import startup.StartupResult;
import media.ProtoFieldHandler;
import app.event.Consumer2;
import util.MathUtil;
import app.playercore.MessageTask;
import app.playercore.PlayerCore;
import engine.PlayerState;
import app.playercore.StateChange;
import app.playback.Renderer;
import app.playback.Transaction;
import ui.ViewUtils;
import app.rpc.Request;
import app.model.AudioTrackInfo;
import app.model.HistoryItem;
import app.model.PlaybackEvent;
import app.model.AccountInfo;
import app.model.SearchItem;

import com.peldevia.tvbox.MainActivity;
import com.peldevia.tvbox.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * One immutable runnable whose behaviour is picked by kind. Any kind outside 0 to 28 falls through
 * to the default branch, which casts target to HomeLayout. Passing a target or payload of the
 * wrong type for a kind therefore fails with a ClassCastException inside run(), not at
 * construction.
 */
public final class UiActionTask implements Runnable {
    /**
     * Chooses the switch branch in run(). The fields are final, so a task always repeats the same
     * branch with the same objects.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * The argument order is target, payload, kind, which differs from the field order. Callers
     * such as the kind-7 branch, which builds new UiActionTask(activity, entry, 8), rely on that
     * order.
     */
    public UiActionTask(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Most branches end with break. Kinds 11, 24, 25, 28 and the default can also return
        // early, which has the same effect because nothing follows the switch.
        switch (this.kind) {
            case 0:
                // The prepared flag is cleared before load() so that the view treats the new Uri
                // as not yet prepared, whatever state the previous source left behind.
                PlayerView view = (PlayerView) this.target;
                view.prepared = false;
                view.load((Uri) this.payload);
                break;
            // Hands the payload unchanged to the consumer target.
            case 1:
                ((Consumer2) this.target).accept(this.payload);
                break;
            case 2:
                ((EventHandler) this.target).handle((Event) this.payload);
                break;
            // Reaches the listener through the target's sink field, which must be a VideoSinkImpl,
            // and passes the payload on as a MediaItem.
            case 3:
                ((VideoSinkImpl) ((CachedBitmap) this.target).sink).sinkListener.onEvent((MediaItem) this.payload);
                break;
            case 4:
                EventDispatcher eventDispatcher = (EventDispatcher) this.target;
                MediaItem item = (MediaItem) this.payload;
                PlayerState playerState = eventDispatcher.session;
                String label = MathUtil.LABEL;
                PlayerCore core = playerState.core;
                // The core's current item is stored before message 25 is sent, so anything that
                // handles the StateChange already sees the new item on the core.
                core.currentItem = item;
                core.messages.send(25, new StateChange(item));
                break;
            case 5:
                EventDispatcher eventDispatcher2 = (EventDispatcher) this.target;
                Exception exc = (Exception) this.payload;
                PlayerState playerState2 = eventDispatcher2.session;
                String label2 = MathUtil.LABEL;
                Renderer renderer = playerState2.core.renderer;
                // A renderer transaction is opened first. The same transaction object is then
                // passed both to send() and into the MessageTask, so the message and its task
                // refer to one transaction.
                Transaction beginRendererTransaction = renderer.begin();
                renderer.send(beginRendererTransaction, 1030, new MessageTask(beginRendererTransaction, exc, 2));
                break;
            case 6:
                EventDispatcher eventDispatcher3 = (EventDispatcher) this.target;
                String detail = (String) this.payload;
                PlayerState playerState3 = eventDispatcher3.session;
                String label3 = MathUtil.LABEL;
                Renderer renderer2 = playerState3.core.renderer;
                Transaction beginRendererTransaction2 = renderer2.begin();
                // Follows the same transaction pattern as kind 5, but carries a String detail with
                // message code 1019 and task kind 8 instead of an exception.
                renderer2.send(beginRendererTransaction2, 1019, new MessageTask(beginRendererTransaction2, detail, 8));
                break;
            case 7:
                MainActivity mainActivity = (MainActivity) this.target;
                StartupResult result = (StartupResult) this.payload;
                int defaultFlag = MainActivity.DEFAULT_FLAG;
                // On success with an update entry and a live splash view, the dialog is built and
                // the branch breaks, leaving the splash on screen. If either object is null,
                // control drops through to the home layout below.
                if (result.success) {
                    ChannelEntry updateInfo = result.entry;
                    if (updateInfo != null) {
                        LoadingView updateView = mainActivity.splashView;
                        if (updateView != null) {
                            // Update prompt shown as an overlay above the splash screen
                            UiActionTask updateTask = new UiActionTask((Object) mainActivity, (Object) updateInfo, 8);
                            // The "later" task is stored as the splash view's dismissTask and is
                            // also bound to the later button. The update task is a kind-8
                            // UiActionTask, which opens the entry's download URL when it runs.
                            StartupTask laterTask = new StartupTask(mainActivity, 3);
                            String notes = updateInfo.notes;
                            String version = updateInfo.version;
                            String title = updateInfo.title;
                            boolean forced = updateInfo.forced;
                            FrameLayout oldOverlay = updateView.overlay;
                            // An overlay left over from an earlier prompt is removed and its state
                            // reset, so at most one update overlay is attached to the splash view
                            // at a time.
                            if (oldOverlay != null) {
                                updateView.removeView(oldOverlay);
                                updateView.overlay = null;
                                updateView.required = false;
                                updateView.dismissTask = null;
                            }
                            // required is set from forced before the buttons are built, and the
                            // later-button check below reads it back.
                            updateView.required = forced;
                            updateView.dismissTask = laterTask;
                            FrameLayout overlay = new FrameLayout(updateView.getContext());
                            overlay.setFocusable(true);
                            overlay.setClickable(true);
                            overlay.setBackgroundColor(771751936);
                            overlay.setTranslationZ(ViewUtils.scaleToScreenWidth(updateView.getContext(), 35.0f));
                            overlay.setOnKeyListener(new KeyHandler2(updateView, 4));
                            LinearLayout dialog = new LinearLayout(updateView.getContext());
                            dialog.setOrientation(1);
                            dialog.setPadding(updateView.dp(34.0f), updateView.dp(30.0f), updateView.dp(34.0f), updateView.dp(30.0f));
                            GradientDrawable dialogBackground = new GradientDrawable();
                            dialogBackground.setColor(-871359183);
                            dialogBackground.setCornerRadius(updateView.dp(4.0f));
                            // The stroke width never drops below one pixel. For example, if
                            // dp(1.0f) is 2, round(2 × 1.4) gives 3, and if dp(1.0f) is 0 the
                            // max() still yields 1.
                            dialogBackground.setStroke(Math.max(1, Math.round(updateView.dp(1.0f) * 1.4f)), 1157627903);
                            dialog.setBackground(dialogBackground);
                            dialog.setTranslationZ(ViewUtils.scaleToScreenWidth(updateView.getContext(), 36.0f));
                            // An empty title falls back to a fixed default heading. A non-empty
                            // title is shown as given.
                            String heading = title.isEmpty() ? "发现新版本" : title;
                            TextView headingView = TextFactory.create(updateView.getContext(), heading, 30.0f, -1, 1);
                            ViewUtils.setScaledTextSize(updateView.getContext(), headingView, 30.0f);
                            headingView.setGravity(19);
                            headingView.setIncludeFontPadding(false);
                            dialog.addView(headingView, new LinearLayout.LayoutParams(-1, -2));
                            // A non-empty version is appended to a fixed prefix, so "2.1" becomes
                            // "新版本 2.1". An empty version shows a generic update line instead.
                            String versionText = version.isEmpty()
                                    ? "请更新到后台发布的新版本"
                                    : "新版本 ".concat(version);
                            TextView versionView = TextFactory.create(updateView.getContext(), versionText, 22.0f, -4601894, 1);
                            ViewUtils.setScaledTextSize(updateView.getContext(), versionView, 22.0f);
                            versionView.setGravity(19);
                            LinearLayout.LayoutParams versionParams = new LinearLayout.LayoutParams(-1, -2);
                            versionParams.topMargin = updateView.dp(24.0f);
                            dialog.addView(versionView, versionParams);
                            Context updateContext = updateView.getContext();
                            // Empty notes are replaced by one of two defaults, chosen by whether
                            // the update is forced. Non-empty notes are kept and later capped at
                            // five lines.
                            if (notes.isEmpty()) {
                                if (forced) {
                                    notes = "当前版本需要更新后继续使用。";
                                } else {
                                    notes = "可以现在更新，也可以稍后再进入首页。";
                                }
                            }
                            TextView notesView = TextFactory.create(updateContext, notes, 22.0f, -1, 0);
                            ViewUtils.setScaledTextSize(updateView.getContext(), notesView, 22.0f);
                            notesView.setGravity(3);
                            notesView.setLineSpacing(updateView.dp(4.0f), 1.0f);
                            notesView.setMaxLines(5);
                            LinearLayout.LayoutParams notesParams = new LinearLayout.LayoutParams(-1, -2);
                            notesParams.topMargin = updateView.dp(14.0f);
                            dialog.addView(notesView, notesParams);
                            LinearLayout buttonRow = new LinearLayout(updateView.getContext());
                            buttonRow.setOrientation(0);
                            buttonRow.setGravity(21);
                            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, updateView.dp(58.0f));
                            rowParams.topMargin = updateView.dp(28.0f);
                            // The update button is always added, and its click is handled by a
                            // ClickHandler that carries the kind-8 task.
                            TextChip updateButton = updateView.createButton("立即更新");
                            updateButton.setOnClickListener(new ClickHandler(3, updateTask));
                            buttonRow.addView(updateButton, new LinearLayout.LayoutParams(updateView.dp(146.0f), -1));
                            // A forced update shows no later button, so the only way on from the
                            // dialog is the update action. Otherwise a second button of the same
                            // 146 dp width is placed 14 dp to its right.
                            if (!updateView.required) {
                                View laterButton = updateView.createButton("稍后再说");
                                laterButton.setOnClickListener(new ActionClickListener(updateView, laterTask, 10));
                                LinearLayout.LayoutParams laterParams = new LinearLayout.LayoutParams(updateView.dp(146.0f), -1);
                                laterParams.leftMargin = updateView.dp(14.0f);
                                buttonRow.addView(laterButton, laterParams);
                            }
                            dialog.addView(buttonRow, rowParams);
                            // The dialog is 680 dp wide and wraps its height inside a full-size
                            // overlay. The overlay's translation Z is one step below the dialog's,
                            // so the dialog draws above it.
                            overlay.addView(dialog, new FrameLayout.LayoutParams(updateView.dp(680.0f), -2, 17));
                            updateView.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
                            // The overlay is recorded on the splash view so that a later prompt,
                            // or the error path, can find and remove it.
                            updateView.overlay = overlay;
                            // The focus-related attach work for the update button is posted to run
                            // after the overlay has been added, not immediately.
                            updateView.post(new PanelAttachTask(updateButton));
                            break;
                        }
                    }
                    // Builds the home layout from the activity's boot request. The splash
                    // reference is cleared before setContentView replaces the screen, so later
                    // startup results on this activity skip the splash-only paths.
                    HomeLayout homeLayout = new HomeLayout(mainActivity, mainActivity.bootRequest);
                    mainActivity.navHost = homeLayout;
                    mainActivity.splashView = null;
                    mainActivity.setContentView(homeLayout);
                    mainActivity.hideSystemUi();
                } else {
                    // A failed startup with no splash view does nothing. Otherwise the splash
                    // contents are wiped, and any update-overlay state is reset along with them.
                    LoadingView loadingView = mainActivity.splashView;
                    if (loadingView != null) {
                        String errorMessage = result.message;
                        StartupTask startupTask = new StartupTask(mainActivity, 2);
                        // removeAllViews also detaches any update overlay, which is why overlay,
                        // required and dismissTask are nulled or cleared right after.
                        loadingView.removeAllViews();
                        loadingView.overlay = null;
                        loadingView.required = false;
                        loadingView.dismissTask = null;
                        LinearLayout linearLayout = LayoutFactory.create(loadingView.getContext(), 1, 17);
                        linearLayout.setPadding(loadingView.dp(42.0f), loadingView.dp(42.0f), loadingView.dp(42.0f), loadingView.dp(42.0f));
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setColor(-871359183);
                        gradientDrawable.setCornerRadius(loadingView.dp(28.0f));
                        gradientDrawable.setStroke(loadingView.dp(1.0f), 1715163768);
                        linearLayout.setBackground(gradientDrawable);
                        TextView iconView = TextFactory.create(loadingView.getContext(), "!", 76.0f, -38037, 1);
                        iconView.setGravity(17);
                        linearLayout.addView(iconView, new LinearLayout.LayoutParams(-2, -2));
                        TextView titleView = TextFactory.create(loadingView.getContext(), "启动异常", 34.0f, -1, 1);
                        titleView.setGravity(17);
                        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
                        titleParams.topMargin = loadingView.dp(12.0f);
                        linearLayout.addView(titleView, titleParams);
                        // The server-supplied failure message is shown as is, up to three lines,
                        // in a 580 dp wide column under the fixed title.
                        TextView messageView = TextFactory.create(loadingView.getContext(), errorMessage, 22.0f, -4601894, 0);
                        messageView.setGravity(17);
                        messageView.setMaxLines(3);
                        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(loadingView.dp(580.0f), -2);
                        messageParams.topMargin = loadingView.dp(18.0f);
                        linearLayout.addView(messageView, messageParams);
                        TextChip textChip = new TextChip(loadingView.getContext(), "返回首页");
                        textChip.setCompactTextSize(22);
                        // The single button runs a StartupTask of kind 2 through a ClickHandler.
                        // Here the splash dismissTask stays null, unlike in the update dialog.
                        textChip.setOnClickListener(new ClickHandler(2, startupTask));
                        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(loadingView.dp(220.0f), loadingView.dp(56.0f));
                        buttonParams.topMargin = loadingView.dp(30.0f);
                        linearLayout.addView(textChip, buttonParams);
                        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(-2, -2, 17);
                        panelParams.width = loadingView.dp(720.0f);
                        loadingView.addView(linearLayout, panelParams);
                        // As in the update dialog, the button's attach work is posted after the
                        // panel has been added.
                        loadingView.post(new PanelAttachTask(textChip));
                        break;
                    }
                }
                break;
            case 8:
                Context context = (MainActivity) this.target;
                ChannelEntry updateEntry = (ChannelEntry) this.payload;
                int defaultFlag2 = MainActivity.DEFAULT_FLAG;
                // An empty primary URL falls back to fallbackUrl. Only the fallback can be null,
                // and that case ends up as an empty target.
                String updateUrl = updateEntry.primaryUrl;
                if (updateUrl.isEmpty()) {
                    updateUrl = updateEntry.fallbackUrl;
                }
                String targetUrl = "";
                if (updateUrl != null) {
                    targetUrl = updateUrl.trim();
                }
                // A blank URL after trimming opens nothing. A non-blank one is sent as a VIEW
                // intent with the Uri parsed from the trimmed text.
                if (!targetUrl.isEmpty()) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(targetUrl));
                        intent.addFlags(268435456);
                        context.startActivity(intent);
                        break;
                    } catch (RuntimeException ignored) {
                        break;
                    }
                } else {
                    break;
                }
            // Passes the manifest Uri straight to the cache session.
            case 9:
                ((PlaybackCacheSession) this.target).loadManifest((Uri) this.payload);
                break;
            case 10:
                PlaybackCacheSession playbackCacheSession = (PlaybackCacheSession) this.target;
                SegmentList segmentList = (SegmentList) this.payload;
                // A session that is already closed reports the list as not completed and, through
                // the last flag false, as never started.
                if (playbackCacheSession.closed) {
                    playbackCacheSession.onSegmentFinished(segmentList, false, false);
                    break;
                } else {
                    // completed becomes true only when every segment was cached and the session
                    // was still open after the last one. For three segments with a close after the
                    // first, the loop stops at the second check and completed stays false.
                    boolean completed = false;
                    try {
                        Iterator<UriRange> it = segmentList.segments.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                completed = !playbackCacheSession.closed;
                                break;
                            }
                            UriRange range = it.next();
                            // Closing is checked before each segment, so a close stops the loop
                            // between segments rather than in the middle of one.
                            if (!playbackCacheSession.closed) {
                                playbackCacheSession.cacheSegment(range);
                            } else {
                                break;
                            }
                        }
                    } catch (IOException | RuntimeException e) {
                        // I/O and runtime failures end the loop with completed still false. They
                        // are logged only while the session is open, so failures caused by closing
                        // stay quiet.
                        if (!playbackCacheSession.closed) {
                            Log.w("PlaybackCacheSession", "Playback segment cache skipped: " + e.getMessage());
                        }
                    } catch (Throwable failure) {
                        // Any other Throwable still reports the list as finished, not completed,
                        // before it is rethrown. The rethrow happens after the report, so the
                        // report is not skipped.
                        playbackCacheSession.onSegmentFinished(segmentList, false, true);
                        throw failure;
                    }
                    // Reached after a normal end of the loop or after a logged failure, and always
                    // with the started flag true.
                    playbackCacheSession.onSegmentFinished(segmentList, completed, true);
                    break;
                }
            case 11:
                DanmakuSource danmakuSource = (DanmakuSource) this.target;
                Socket socket = (Socket) this.payload;
                // The try-with-resources closes the output stream, then the input stream, then the
                // socket, on every path including the early returns in the catch.
                try (Socket client = socket;
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(client.getInputStream());
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(client.getOutputStream())) {
                    // The 20 000 ms timeout limits each blocking read on the client socket, so a
                    // silent client ends in a SocketTimeoutException that is logged below.
                    client.setSoTimeout(20000);
                    DataHolder request = DanmakuSource.readRequest(bufferedInputStream);
                    // A null request writes nothing, and the resources are simply closed.
                    if (request != null) {
                        danmakuSource.handleRequest(request, bufferedOutputStream);
                    }
                } catch (IOException | RuntimeException error) {
                    // Socket errors whose lowercased message mentions connection reset, broken
                    // pipe or socket closed are dropped without logging. These are treated as a
                    // peer disconnect.
                    if (error instanceof SocketException) {
                        String lowerCase = "";
                        if (error.getMessage() != null) {
                            lowerCase = error.getMessage().toLowerCase(Locale.ROOT);
                        }
                        if (lowerCase.contains("connection reset") || lowerCase.contains("broken pipe") || lowerCase.contains("socket closed")) {
                            return;
                        }
                    }
                    // Only the exception's simple class name is logged, not its message.
                    Log.w("PlaybackLocalProxy", "Local proxy request failed: " + error.getClass().getSimpleName());
                    return;
                }
                break;
            case 12:
                ApiClient apiClient = (ApiClient) this.target;
                String loginId = (String) this.payload;
                try {
                    // A RuntimeException from cancelling the TV login is swallowed, so a failed
                    // cancel has no visible effect.
                    apiClient.cancelTvLogin(loginId);
                    break;
                } catch (RuntimeException ignored) {
                    break;
                }
            case 13:
                AuthPanel panel = (AuthPanel) this.target;
                PlaybackEvent tvLoginSession = (PlaybackEvent) this.payload;
                // expiryStopped is cleared in every case. The countdown and expiry are restarted
                // only while the status text is attached to a window and the panel still has a
                // session.
                panel.expiryStopped = false;
                View statusView = panel.statusText;
                if (statusView != null && statusView.isAttachedToWindow() && panel.session != null) {
                    panel.startCountdown(tvLoginSession);
                    panel.scheduleExpiry(tvLoginSession);
                    break;
                }
                break;
            case 14:
                View hostView = (View) this.target;
                Runnable runnable = (Runnable) this.payload;
                // The payload runnable is skipped entirely if the host view has been detached by
                // the time this task runs.
                if (hostView.isAttachedToWindow()) {
                    runnable.run();
                    break;
                }
                break;
            // Removes the favorite by the search item's video id.
            case 15:
                ((ApiClient) this.target).removeFavorite(((SearchItem) this.payload).videoId);
                break;
            case 16:
                ApiClient historyClient = (ApiClient) this.target;
                String videoId = ((AudioTrackInfo) this.payload).track.videoId;
                // The login check runs first, before the id is parsed or any request body is
                // built.
                historyClient.ensureLoggedIn();
                int historyId = ApiClient.parseVideoId(videoId);
                DataHolder rpc = historyClient.transport;
                // The list always holds one decimal string made from the parsed id. For example, a
                // parsed id of 42 gives ["42"], and the loop then writes a single field with value
                // "42".
                List<String> ids = Collections.singletonList(Integer.toString(historyId));
                DecimalFormat decimalFormat = MessageParser.decimalFormat;
                // Request body: each non-blank id written as string field 1
                ProtoFieldHandler writer = new ProtoFieldHandler(6);
                ByteArrayOutputStream buffer = (ByteArrayOutputStream) writer.target;
                byte[] body;
                // Both arms read the same buffer. An empty or null list would send an empty body.
                if (ids != null && !ids.isEmpty()) {
                    for (String id : ids) {
                        String trimmedId;
                        if (id == null) {
                            trimmedId = "";
                        } else {
                            trimmedId = id.trim();
                        }
                        if (!trimmedId.isEmpty()) {
                            writer.writeStringField(trimmedId, 1);
                        }
                    }
                    body = buffer.toByteArray();
                } else {
                    body = buffer.toByteArray();
                }
                // checkResponse inspects the RPC result. The caches are invalidated only after it
                // returns, so a failure it throws leaves them untouched.
                ApiClient.checkResponse(rpc.executeRequest(new Request(7, 402, "HistoryDeleteRequest", "HistoryDeleteResponse", false), body));
                historyClient.invalidateCaches();
                break;
            case 17:
                TextChip labelChip = (TextChip) this.target;
                // Sets the chip's text and re-enables it in one step.
                labelChip.setText((String) this.payload);
                labelChip.setEnabled(true);
                break;
            case 18:
                ContainerView containerView = (ContainerView) this.target;
                Context containerContext = (Context) this.payload;
                // Any earlier content is removed, so the failure message fills the whole
                // container.
                containerView.removeAllViews();
                containerView.addView(TvUtils.createMessageView(containerContext, "加载失败"), new FrameLayout.LayoutParams(-1, -1));
                break;
            case 19:
                ApiClient playbackClient = (ApiClient) this.target;
                HistoryItem historyItem = (HistoryItem) this.payload;
                try {
                    playbackClient.addHistory(historyItem);
                    break;
                } catch (RuntimeException e) {
                    Log.w("PlayerModuleView", "Failed to save playback history: " + e.getMessage());
                    break;
                }
            case 20:
                Context iconContext = (Context) this.target;
                ImageView imageView = (ImageView) this.payload;
                // The padding is one width-scaled value used on all four sides, so the search icon
                // is centred with even insets.
                int padding = ViewUtils.scaleToScreenWidth(iconContext, 34.0f);
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // A background colour of 0 is set before the drawable, replacing any background
                // the view had before.
                imageView.setBackgroundColor(0);
                imageView.setImageResource(R.drawable.ic_search_white);
                break;
            case 21:
                LinearLayout resultList = (LinearLayout) this.target;
                View focusedChild = (View) this.payload;
                ScrollView scrollView = SearchTab.findScrollView(resultList);
                if (scrollView != null) {
                    // Focus on the child tagged as the first result scrolls to the very top and
                    // keeps the horizontal offset. Any other child is handed to the scroll view's
                    // requestChildFocus so that it is brought into view.
                    if (focusedChild != null && "search_result_first".equals(focusedChild.getTag())) {
                        scrollView.scrollTo(scrollView.getScrollX(), 0);
                        break;
                    } else {
                        // Runs only when a scroll view ancestor was found. If none was found,
                        // nothing scrolls.
                        scrollView.requestChildFocus(resultList, focusedChild);
                        break;
                    }
                }
                break;
            case 22:
                Context ctx = (Context) this.target;
                GridLayout result_grid = (GridLayout) this.payload;
                // The column count is derived from the resolved width, and the same width is then
                // used to size each cell. Column count and cell sizes therefore always come from
                // one measurement.
                int width = SearchTab.resolveLayoutWidth(result_grid);
                result_grid.setColumnCount(SearchHistory.columnCountFor(width));
                for (int index = 0; index < result_grid.getChildCount(); index++) {
                    View card = result_grid.getChildAt(index);
                    // Existing GridLayout params are reused and resized in place. Children with
                    // another params type get fresh GridLayout params, and setLayoutParams applies
                    // either kind.
                    GridLayout.LayoutParams card_params = card.getLayoutParams() instanceof GridLayout.LayoutParams ? (GridLayout.LayoutParams) card.getLayoutParams() : new GridLayout.LayoutParams();
                    SearchTab.sizeGridCell(ctx, result_grid, card_params, width, index);
                    card.setLayoutParams(card_params);
                }
                break;
            case 23:
                // Passes the runtime error to the home layout's error display.
                HomeLayout.showError(((AuthPresenter) this.target).home, (RuntimeException) this.payload);
                break;
            case 24:
                AuthPresenter authPresenter = (AuthPresenter) this.target;
                String message = ((AuthException) this.payload).getMessage();
                if (message != null) {
                    message.trim().isEmpty();
                }
                // Whatever the exception message holds, the home layout switches to the auth page.
                authPresenter.home.switchPage("auth", true);
                return;
            case 25:
                HomeLayout.showError(((AuthPresenter) this.target).home, (RuntimeException) this.payload);
                return;
            case 26:
                HomeLayout failedHome = (HomeLayout) this.target;
                MainActivity ownerActivity = (MainActivity) this.payload;
                ViewGroup viewGroup = failedHome.loadingContainer;
                viewGroup.removeAllViews();
                viewGroup.addView(TvUtils.createMessageView(ownerActivity, "加载失败"), new FrameLayout.LayoutParams(-1, -1));
                break;
            case 27:
                ((HomeLayout) this.target).bindAccount((AccountInfo) this.payload);
                break;
            case 28:
                HomeLayout focusHome = (HomeLayout) this.target;
                String pageKey = (String) this.payload;
                // Saved focus is restored first. A matching tab found below then takes focus over
                // whatever was restored.
                focusHome.restoreSavedFocus();
                if (pageKey != null) {
                    // The first side tab whose page subtitle equals the key and that accepts focus
                    // is emphasised, and the branch returns. Tabs with no matching page are
                    // skipped.
                    Iterator<TextChip> sideIterator = focusHome.sideTabs.iterator();
                    while (sideIterator.hasNext()) {
                        TextChip tab = sideIterator.next();
                        ItemPresenter page = focusHome.findPageByTitle(tab.getText().toString());
                        if (page != null && page.getSubtitle().equals(pageKey) && tab.requestFocus()) {
                            tab.emphasize();
                            return;
                        }
                    }
                    // The live key has a second fallback: the top tab whose text is exactly the
                    // live label, if it accepts focus.
                    if ("live".equals(pageKey)) {
                        Iterator<TextChip> topIterator = focusHome.topTabs.iterator();
                        while (topIterator.hasNext()) {
                            TextChip topTab = topIterator.next();
                            if ("直播".contentEquals(topTab.getText()) && topTab.requestFocus()) {
                                topTab.emphasize();
                                return;
                            }
                        }
                    }
                }
                // Reached when the key is null or no tab took focus, so focus always ends up
                // somewhere in the content.
                focusHome.focusContent();
                break;
            default:
                // Used for kind 29 and above: the target is a HomeLayout and the payload is the
                // last view that had focus.
                HomeLayout contentHome = (HomeLayout) this.target;
                View lastFocused = (View) this.payload;
                // Focus goes back to the earlier view only if it is still attached, visible and
                // accepts focus. Otherwise focus falls back to the home content.
                if (lastFocused != null && lastFocused.isAttachedToWindow() && lastFocused.getVisibility() == 0 && lastFocused.requestFocus()) {
                    return;
                }
                contentHome.focusContent();
                return;
        }
    }
}

/*
 * Runnable that carries one of four unrelated jobs, picked by kind. Its inputs are held in untyped
 * slots that run casts back for each kind, so a slot holding the wrong type fails with
 * ClassCastException. Kind 0 creates a TV login session and posts the session or the failure to
 * the panel's status view. Kind 1 picks which option in a grid should get focus. Kind 2 fetches
 * video details and reports auth or permission failures for a request that is still current. Kind
 * 3 forwards a media load error to a listener.
 */
package app.account.ui;

import app.ui2.MediaLoadData;

import app.ui2.PeriodId;

import app.ui2.LoadEventInfo;

import app.player.PlayerModuleView;

import app.player.SourceState;

import app.home2.ItemPresenter;

import app.home2.DetailFocusListener;

import app.home2.AuthPresenter;

import app.home2.PresenterTask;

import app.api.AuthException;

import app.api.PermissionDeniedException;

import app.api.ApiClient;

import app.model.AuthInfo;

import app.model.PlaybackEvent;

import app.dispatch.EventForwarder;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import java.io.IOException;
import java.util.concurrent.Executor;

import ui.ViewUtils;

public final class MultiTask implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean flag;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * Kinds 0 and 1 can only come from this constructor, since the other two fix kinds 2 and 3.
     */
    public MultiTask(ItemPresenter target, boolean flag, Object second, Object third, Object fourth, Object fifth, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AuthPanel authPanel = (AuthPanel) this.target;
                PlaybackEvent previousSession = (PlaybackEvent) this.second;
                ApiClient apiClient = (ApiClient) this.third;
                Context context = (Context) this.fourth;
                AuthInfo authInfo = (AuthInfo) this.fifth;
                RuntimeException failure;
                try {
                    // With the flag set, the previous session is dropped before a new one is
                    // created.
                    if (this.flag && previousSession != null) {
                        apiClient.cancelTvLogin(previousSession.sessionId);
                    }
                    PlaybackEvent session = apiClient.createTvLogin();
                    View statusText = authPanel.statusText;
                    // Without a status view there is nowhere to post the new session, so the task
                    // ends here.
                    if (statusText == null) {
                        return;
                    }
                    // The new session is handed over by posting, so the panel picks it up on the
                    // view's thread.
                    statusText.post(new LoginSessionTask(authPanel, session, context, apiClient, authInfo));
                    return;
                } catch (RuntimeException e) {
                    failure = e;
                }
                // Only RuntimeException is caught. Its message is logged, and the failure is
                // posted through the same status view as a success would be.
                String errorMessageOf = AuthPanel.errorMessageOf(failure);
                Log.e("AuthModuleView", "Failed to create TV login session: " + errorMessageOf, failure);
                View errorView = authPanel.statusText;
                if (errorView != null) {
                    errorView.post(new PlayerTask(authPanel, context, apiClient, authInfo, failure, 0));
                }
                return;
            case 1:
                PlayerModuleView playerModuleView = (PlayerModuleView) this.target;
                String[] options = (String[]) this.second;
                String selected = (String) this.third;
                GridLayout gridLayout = (GridLayout) this.fourth;
                FrameLayout frameLayout = (FrameLayout) this.fifth;
                if (this.flag) {
                    playerModuleView.bringCoverToFront();
                } else {
                    playerModuleView.getClass();
                }
                int focusIndex;
                // The focus index is -1 with no options, and 0 when the selection is blank or
                // unmatched. Otherwise it is the first option whose trimmed text matches the
                // trimmed selection, ignoring case. Example: with options " HD " and "SD" and
                // selection "sd", HD is skipped and index 1 matches.
                if (options == null || options.length == 0) {
                    focusIndex = -1;
                } else {
                    focusIndex = 0;
                    String trim;
                    if (selected == null) {
                        trim = "";
                    } else {
                        trim = selected.trim();
                    }
                    if (!trim.isEmpty()) {
                        for (int j = 0; j < options.length; j++) {
                            String candidate = options[j];
                            if (candidate == null) {
                                candidate = "";
                            } else {
                                candidate = candidate.trim();
                            }
                            if (trim.equals(candidate) || trim.equalsIgnoreCase(candidate)) {
                                focusIndex = j;
                                break;
                            }
                        }
                    }
                }
                if (gridLayout.getChildCount() > 0) {
                    // The index is clamped into the grid's child range, so -1 becomes 0 and an
                    // index past the last child lands on the last one.
                    gridLayout.getChildAt(Math.max(0, Math.min(focusIndex, gridLayout.getChildCount() - 1))).requestFocus();
                } else {
                    // An empty grid sends focus to the first focusable view in the frame instead.
                    ViewUtils.requestFirstFocus(frameLayout);
                }
                return;
            case 2:
                DetailFocusListener detailFocusListener = (DetailFocusListener) this.target;
                String videoId = (String) this.second;
                boolean detailFlag = this.flag;
                SourceState sourceState = (SourceState) this.third;
                Executor executor = (Executor) this.fourth;
                AuthPresenter authPresenter = (AuthPresenter) this.fifth;
                try {
                    ApiClient detailClient = detailFocusListener.host.apiClient;
                    if (detailClient != null) {
                        // The fetched detail is not used here. This kind only acts when the fetch
                        // throws.
                        detailClient.fetchVideoDetail(videoId, detailFlag, false);
                    }
                } catch (RuntimeException error) {
                    // Failures are reported only when the source state still names this video with
                    // the same flag, so a stale request stays silent. Other exception types are
                    // dropped.
                    if (!(sourceState == null || !videoId.equals(sourceState.name) || detailFlag != sourceState.hasSource)) {
                        if (error instanceof AuthException) {
                            executor.execute(new PresenterTask(authPresenter, (AuthException) error, 0));
                        } else if (error instanceof PermissionDeniedException) {
                            executor.execute(new PresenterTask(authPresenter, (PermissionDeniedException) error, 1));
                        }
                    }
                }
                return;
            default:
                EventForwarder eventForwarder = (EventForwarder) this.target;
                Pair pair = (Pair) this.second;
                LoadEventInfo loadEventInfo = (LoadEventInfo) this.third;
                MediaLoadData mediaLoadData = (MediaLoadData) this.fourth;
                IOException loadError = (IOException) this.fifth;
                // pair.first is unboxed as the int argument and pair.second is cast to PeriodId.
                // The flag passes through unchanged.
                eventForwarder.owner.listener.onLoadError(((Integer) pair.first).intValue(), (PeriodId) pair.second, loadEventInfo, mediaLoadData, loadError, this.flag);
                return;
        }
    }

    /**
     * Fixes kind 2. The video id goes in the second slot, and the state, executor and presenter go
     * in the next three, matching the casts in run.
     */
    public MultiTask(DetailFocusListener detailFocusListener, String videoId, boolean flag, SourceState sourceState, Executor executor, AuthPresenter authPresenter) {
        this.kind = 2;
        this.target = detailFocusListener;
        this.second = videoId;
        this.flag = flag;
        this.third = sourceState;
        this.fourth = executor;
        this.fifth = authPresenter;
    }

    /**
     * Fixes kind 3, with the pair, load info, media data and IOException stored in slot order.
     */
    public MultiTask(EventForwarder eventForwarder, Pair pair, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException iOException, boolean flag) {
        this.kind = 3;
        this.target = eventForwarder;
        this.second = pair;
        this.third = loadEventInfo;
        this.fourth = mediaLoadData;
        this.fifth = iOException;
        this.flag = flag;
    }
}

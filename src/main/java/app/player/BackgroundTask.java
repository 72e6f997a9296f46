/*
 * Runnable whose mode field picks one of three jobs, and whose four untyped fields are cast to
 * different types in each. Mode 0 adds or removes a favorite through the player view's
 * aspectConfig. It then posts a FavoriteUpdateTask back through postToHandler with result code 0
 * on success or 1 after a RuntimeException. Mode 1, made by the typed constructor, returns to the
 * player page only if the given SourceState still has the name and source flag the task was
 * created with. Any other mode creates a media metrics playback session from the context and
 * stores its session id under the listener's lock.
 */
package app.player;

import android.content.Context;
import android.media.metrics.LogSessionId;
import android.media.metrics.MediaMetricsManager;
import android.util.Log;

import W0.s_2;
import app.home2.AuthPresenter;
import app.home2.HomeLayout;
import app.image.TextChip;
import n.b_2;
import t.y_2;
import u.e_2;
import u.i_2;
import u.j_2;
import u.k_2;

public final class BackgroundTask implements Runnable {
    /**
     * run casts target, key and callback to the types its mode expects without checking them, so a
     * task built with a mismatched mode throws ClassCastException when it runs.
     */
    public final int mode;
    public final Object target;
    public final Object key;
    public final boolean enabled;
    public final Object callback;

    /**
     * Always builds a mode 1 task: key is the expected source name and enabled is the expected
     * hasSource flag.
     */
    public BackgroundTask(SourceState target, String key, boolean enabled, AuthPresenter callback) {
        this.mode = 1;
        this.target = target;
        this.key = key;
        this.enabled = enabled;
        this.callback = callback;
    }

    /**
     * General constructor; the caller must pass objects whose runtime types match the casts run
     * makes for the chosen mode.
     */
    public BackgroundTask(Object target, boolean enabled, Object key, Object callback, int mode) {
        this.mode = mode;
        this.target = target;
        this.enabled = enabled;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PlayerModuleView handler = (PlayerModuleView) this.target;
                boolean newValue = this.enabled;
                String item = (String) this.key;
                TextChip callbackObj = (TextChip) this.callback;
                // The favorite change happens wherever run is invoked, and its outcome reaches the
                // view only through the posted FavoriteUpdateTask, whose last argument is 0 after
                // a successful change and 1 after a RuntimeException.
                try {
                    if (newValue) {
                        handler.aspectConfig.addFavorite(item);
                    } else {
                        handler.aspectConfig.removeFavorite(item);
                    }
                    handler.postToHandler(new FavoriteUpdateTask(handler, callbackObj, newValue, 0));
                    return;
                } catch (RuntimeException error) {
                    Log.e("PlayerModuleView", "Failed to toggle favorite: " + error.getMessage(), error);
                    handler.postToHandler(new FavoriteUpdateTask(handler, callbackObj, newValue, 1));
                    return;
                }
            case 1:
                SourceState state = (SourceState) this.target;
                String keyword = (String) this.key;
                boolean targetOnlySource = this.enabled;
                AuthPresenter errorView = (AuthPresenter) this.callback;
                // Acts only while the state is still the one this task was made for. For example,
                // a task keyed on name "A" with enabled true does nothing if the state is null, is
                // now named "B", or has hasSource false. keyword must not be null, or equals
                // throws.
                if (state != null && keyword.equals(state.name) && targetOnlySource == state.hasSource) {
                    // Both branches remove the error view before switching to the "player" page.
                    switch (errorView.mode) {
                        case 3:
                            HomeLayout homeLayout = errorView.home;
                            homeLayout.removeErrorView();
                            homeLayout.switchPage("player", true);
                            break;
                        default:
                            HomeLayout homeLayout2 = errorView.home;
                            homeLayout2.removeErrorView();
                            homeLayout2.switchPage("player", true);
                            break;
                    }
                }
                return;
            default:
                Context contextRef = (Context) this.target;
                boolean isRendererEnabled = this.enabled;
                y_2 player = (y_2) this.key;
                k_2 listener = (k_2) this.callback;
                // getSystemService can return null; a missing service leaves metricsSession null,
                // so only the log call below runs.
                MediaMetricsManager metricsManager = (MediaMetricsManager) contextRef.getSystemService("media_metrics");
                i_2 metricsSession;
                if (metricsManager == null) {
                    metricsSession = null;
                } else {
                    metricsSession = new i_2(contextRef, metricsManager.createPlaybackSession());
                }
                if (metricsSession == null) {
                    b_2.A("ExoPlayerImpl", "MediaMetricsService unavailable.");
                } else {
                    // When enabled is false the session is not handed to player.r, but its session
                    // id is still recorded below.
                    if (isRendererEnabled) {
                        e_2 collector = player.r;
                        // getClass() is used only to throw NullPointerException early if the field
                        // is null.
                        collector.getClass();
                        collector.l.a(metricsSession);
                    }
                    LogSessionId logSessionId = metricsSession.d.getSessionId();
                    // The stored id is replaced while holding the listener's monitor, so code that
                    // also synchronizes on the same listener does not observe the swap halfway.
                    synchronized (listener) {
                        s_2 sessionHolder = listener.b;
                        sessionHolder.getClass();
                        LogSessionId log_session_id_before = (LogSessionId) sessionHolder.h;
                        LogSessionId logSessionId2 = LogSessionId.LOG_SESSION_ID_NONE;
                        b_2.i(j_2.e(log_session_id_before));
                        sessionHolder.h = logSessionId;
                    }
                }
                return;
        }
    }
}

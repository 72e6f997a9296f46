/*
 * Runnable with three unrelated jobs, fixed by the constructor used. Mode 0 loads danmaku for a
 * player view with up to two attempts. It checks isCurrentLoad before and after each step so that
 * a superseded load stops early, posts a CacheTask with the result and always finishes with
 * endDanmakuLoad. Mode 1 moves focus to a child of a paged grid when the absolute index falls on
 * the current page. Mode 2 forwards the stored pair, callback, client and token to a call on the
 * owner's nested h.h field.
 */
package app.player;

import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import G.A_2;
import G.E_2;
import G.v_2;
import app.keypad.FocusNavigator;
import app.keypad.PageState;
import app.keypad.SearchTab;
import app.ui.UiActionTask;
import danmaku.DanmakuLoadResult;
import app.playback.cache.CacheTask;
import t.T_2;
import app.model.EpisodeInfo;

public final class DanmakuLoadTask implements Runnable {
    /**
     * The fields other than mode hold different types in each mode; for example, url holds a
     * String in mode 0, a GridLayout in mode 1 and a Pair in mode 2.
     */
    public final int mode;
    public final Object owner;
    public final Object url;
    public final int token;
    public final Object fileName;
    public final Object options;

    public DanmakuLoadTask(PlayerModuleView owner, int token, String url, String fileName, EpisodeInfo options) {
        this.mode = 0;
        this.owner = owner;
        this.token = token;
        this.url = url;
        this.fileName = fileName;
        this.options = options;
    }

    public DanmakuLoadTask(LinearLayout owner, GridLayout url, int token, PageState fileName, FocusNavigator options) {
        this.mode = 1;
        this.owner = owner;
        this.url = url;
        this.token = token;
        this.fileName = fileName;
        this.options = options;
    }

    public DanmakuLoadTask(T_2 owner, Pair url, v_2 fileName, A_2 options, int token) {
        this.mode = 2;
        this.owner = owner;
        this.url = url;
        this.fileName = fileName;
        this.options = options;
        this.token = token;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PlayerModuleView callback = (PlayerModuleView) this.owner;
                int token = this.token;
                String url = (String) this.url;
                String dataCache = (String) this.fileName;
                EpisodeInfo listener = (EpisodeInfo) this.options;
                try {
                    // The same synchronized, insertion-ordered map instance is passed to
                    // loadDanmaku in every attempt, so entries put in it during a failed first
                    // attempt are still present on the retry.
                    Map aggregate = Collections.synchronizedMap(new LinkedHashMap());
                    // Last fetched list whose loading failed; posted unparsed once all attempts fail
                    LoadParams fetchResult = null;
                    int retryAttempt = 1;
                    // At most two attempts run. A failure on attempt 1 while the load is still
                    // current logs a warning and retries. A failure on attempt 2, or once the load
                    // is no longer current, logs and breaks out.
                    while (retryAttempt <= 2) {
                        LoadParams fetched = null;
                        boolean stillCurrent = false;
                        RuntimeException failure = null;
                        try {
                            // A load superseded before fetching returns at once, and the finally
                            // block still calls endDanmakuLoad.
                            if (!callback.isCurrentLoad(url, token)) {
                                return;
                            }
                            fetched = callback.fetchDanmuList(dataCache, listener);
                            stillCurrent = callback.isCurrentLoad(url, token);
                        } catch (RuntimeException error) {
                            failure = error;
                        }
                        if (failure == null) {
                            try {
                                // Currency is checked again after the fetch because another load
                                // may have started while fetchDanmuList ran.
                                if (!stillCurrent || !callback.isCurrentLoad(url, token)) {
                                    return;
                                }
                                DanmakuLoadResult raw2 = callback.loadDanmaku(fetched, listener, aggregate);
                                if (callback.isCurrentLoad(url, token)) {
                                    callback.postToHandler(new CacheTask(callback, token, url, raw2));
                                }
                                return;
                            } catch (RuntimeException error) {
                                failure = error;
                                // Only a failure inside loadDanmaku records the fetched list. If
                                // attempt 1 fetches but fails to load, and attempt 2 then fails in
                                // the fetch itself, the list from attempt 1 is still used by the
                                // fallback below.
                                fetchResult = fetched;
                            }
                        }
                        // failure is never null here, because the path where it stays null always
                        // returns.
                        if (retryAttempt < 2 && callback.isCurrentLoad(url, token)) {
                            Log.w("PlayerModuleView", "Retrying current danmaku load after transient failure attempt=" + retryAttempt + " message=" + failure.getMessage());
                            retryAttempt++;
                            continue;
                        }
                        Log.w("PlayerModuleView", "Failed to load danmaku after " + retryAttempt + " attempts: " + failure.getMessage());
                        break;
                    }
                    // Fallback when a fetch succeeded but loading failed: the fetched
                    // backendDrawable list and arrivalFloor are wrapped unparsed and posted, so
                    // the view still receives the data that was fetched.
                    if (fetchResult != null && callback.isCurrentLoad(url, token)) {
                        DanmakuLoadResult raw3 = new DanmakuLoadResult((ArrayList) fetchResult.backendDrawable, fetchResult.arrivalFloor);
                        callback.postToHandler(new CacheTask(callback, token, url, raw3));
                    }
                } finally {
                    // Runs on every exit, including the early returns and any exception, so each
                    // started load for this url and token is ended exactly once here.
                    callback.endDanmakuLoad(url, token);
                }
                return;
            case 1:
                LinearLayout container = (LinearLayout) this.owner;
                GridLayout container2 = (GridLayout) this.url;
                PageState callback2 = (PageState) this.fileName;
                FocusNavigator listener2 = (FocusNavigator) this.options;
                int selectedIndex = callback2.windowStart;
                int i2 = this.token;
                // token is an absolute item index and windowStart is the first index on the page.
                // For example, token 25 with windowStart 20 targets child 4. Items off this page are
                // ignored.
                if (i2 < 0 || i2 - selectedIndex < 0 || i2 - selectedIndex >= container2.getChildCount()) {
                    return;
                }
                View v = container2.getChildAt(this.token - selectedIndex);
                // lastIndex is updated, clamped at 0, only when SearchTab.isSelectable accepts the
                // child.
                if (SearchTab.isSelectable(v)) {
                    if (listener2 != null) {
                        listener2.lastIndex = Math.max(0, this.token);
                    }
                    if (container != null && v != null) {
                        // The focus action is posted to the container's queue rather than run
                        // inline, so it takes effect on a later pass.
                        container.post(new UiActionTask(container, v, 21));
                        return;
                    }
                    return;
                }
                return;
            default:
                Pair position = (Pair) this.url;
                v_2 callback3 = (v_2) this.fileName;
                A_2 client = (A_2) this.options;
                ((T_2) this.owner).h.h.y((Integer) position.first, (E_2) position.second, callback3, client, this.token);
                return;
        }
    }
}

/*
 * Runnable that performs one of the main activity's startup steps, chosen by task id. Id 0 runs
 * off the UI thread: it clears stale playback cache, waits for the network, loads startup state
 * with one retry on request failure, and then posts the result to the UI thread. Id 1 hides the
 * system bars. Id 2 shows the splash and restarts id 0 on a new thread. Any other id swaps in the
 * home layout.
 */
package app.lifecycle;

import app.catalog.PlayerBridge;

import app.home2.HomeLayout;

import app.playback.cache.PlaybackCacheManager;

import app.ui.RetryPolicy;
import app.ui.UiActionTask;

import android.content.Context;
import android.view.WindowInsets;

import com.peldevia.tvbox.MainActivity;

import java.io.File;

import app.loading.LoadingView;
import startup.StartupResult;

public final class StartupTask implements Runnable {
    public final int taskId;
    public final MainActivity activity;

    public StartupTask(MainActivity activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (this.taskId) {
            case 0: {
                // Clear playback cache left over from an unclean session before loading startup data.
                Context context = activity.getApplicationContext();
                File cacheDir = PlaybackCacheManager.getCacheDir(context);
                // Mode 0 is private access, and a missing key reads as false.
                boolean dirtySession = context.getSharedPreferences("sunshine_playback_cache_lifecycle", 0)
                        .getBoolean("dirty_session", false);
                boolean cacheExists = cacheDir != null && cacheDir.exists();
                boolean databaseExists = context.getDatabasePath("exoplayer_internal.db").exists();
                // Any one signal is enough: with the flag unset but the player database still on
                // disk, the cache is still cleared.
                if (dirtySession || cacheExists || databaseExists) {
                    PlaybackCacheManager.clearCache(context);
                }
                RetryPolicy retryPolicy = new RetryPolicy(22);
                StartupChecker firstChecker = new StartupChecker(activity);
                StartupChecker checker = new StartupChecker(activity, retryPolicy);
                PlayerBridge bridge = new PlayerBridge(firstChecker, checker);
                bridge.waitForNetwork();
                StartupResult result = checker.loadStartupState();
                // Only a flagged request failure gets a second attempt, after another network
                // wait; other failures are posted as they are.
                if (result.requestFailed) {
                    bridge.waitForNetwork();
                    result = checker.loadStartupState();
                }
                // View work must run on the main thread, so the result is handed over through
                // runOnUiThread as action 7.
                activity.runOnUiThread(new UiActionTask(activity, result, 7));
                return;
            }
            case 1:
                if (activity.getWindow().getInsetsController() != null) {
                    activity.getWindow().getInsetsController()
                            .hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                }
                return;
            case 2:
                // Reuses an existing splash view and only creates and installs one the first time.
                if (activity.splashView == null) {
                    activity.setContentView(activity.splashView = new LoadingView(activity));
                }
                activity.splashView.showStatus(
                        String.valueOf(activity.getApplicationInfo().loadLabel(activity.getPackageManager())),
                        activity.getVersionText(), "正在重新初始化");
                new Thread(new StartupTask(activity, 0), "tvbox-startup").start();
                return;
            default: {
                HomeLayout homeLayout = activity.navHost = new HomeLayout(activity, activity.bootRequest);
                // Dropping the splash reference lets a later id 2 run build a fresh splash.
                activity.splashView = null;
                activity.setContentView(homeLayout);
                activity.hideSystemUi();
            }
        }
    }
}

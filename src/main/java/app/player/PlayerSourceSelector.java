/*
 * Handles a choice from the player-source list and always reports it as handled. The
 * external-player choice saves progress, pauses the internal player and launches a chooser
 * carrying the current url, title, position and headers; if nothing launches it resumes playback
 * when it had been playing. Any other choice maps to a player type (3, 2 or the default 1) and
 * goes to switchPlayerType, with an optional reload.
 */
package app.player;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import app.catalog.Record;
import app.model.EpisodeInfo;
import app.model.PlaylistData;
import player.VideoPlayer;

public final class PlayerSourceSelector implements StringMatcher {
    public final Object screen;
    /**
     * When true, switching to the current type keeps progress, and a missing record at click time
     * triggers reloadPlayback afterwards.
     */
    public final boolean allowFallback;

    public PlayerSourceSelector(Object screen, boolean allowFallback) {
        this.screen = screen;
        this.allowFallback = allowFallback;
    }

    // Builds the chooser for an external player, or null when the url is empty
    private Intent getIntent(PlayerModuleView moduleView, Record record, String url, long position) {
        Map headers = record.headers;
        PlaylistData playlist = moduleView.playlist;
        // Title is the playlist title, the episode title when the playlist one is empty, or both
        // joined when they differ: "Show" and "Ep 3" give "Show - Ep 3", while "Ep 3" twice stays
        // "Ep 3".
        String title = playlist != null ? PlayerModuleView.trimToEmpty(playlist.info.title) : "";
        EpisodeInfo currentItem = moduleView.getCurrentItem();
        String currentEpisode = currentItem == null ? "" : PlayerModuleView.trimToEmpty(currentItem.title);
        if (title.isEmpty()) {
            title = currentEpisode;
        } else if (!currentEpisode.isEmpty() && !title.equals(currentEpisode)) {
            title = title + " - " + currentEpisode;
        }
        url = url.trim();
        // A url that trims to empty yields null, so the caller reports the address message instead
        // of launching.
        if (url.isEmpty()) {
            return null;
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.parse(url), "video/*");
        String titleStr = title;
        titleStr = (titleStr == null ? "" : titleStr.trim());
        if (!titleStr.isEmpty()) {
            intent.putExtra("title", titleStr);
            intent.putExtra("android.intent.extra.TITLE", titleStr);
        }
        // Clamping before the int cast keeps the value in 0..2147483647: -5 becomes 0, and
        // 3000000000 becomes 2147483647 instead of wrapping negative.
        int intPosition = (int) Math.min(2147483647L, Math.max(0L, position));
        intent.putExtra("position", intPosition);
        String[] headersArray = null;
        if (headers != null && !headers.isEmpty()) {
            // Headers are flattened into alternating key and value strings; a key that trims to
            // empty or a null value drops the entry, so {" Host":"a", "":"b"} gives ["Host","a"].
            ArrayList<String> parts = new ArrayList<String>(headers.size() * 2);
            for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                String key = entry.getKey() == null ? "" : ((String) entry.getKey()).trim();
                String value = (String) entry.getValue();
                if (!key.isEmpty() && value != null) {
                    parts.add(key);
                    parts.add(value);
                }
            }
            headersArray = parts.toArray(new String[0]);
        }
        // An empty array, for example when every entry was dropped, is not attached.
        if (headersArray != null && headersArray.length > 0) {
            intent.putExtra("headers", headersArray);
        }
        return Intent.createChooser(intent, "选择外部播放器");
    }

    @Override // app.player.StringMatcher
    public boolean matches(String choice) {
        PlayerModuleView moduleView = (PlayerModuleView) this.screen;
        if ("外部播放器".equals(choice)) {
            Record record = moduleView.danmakuLayer;
            String url;
            // The url comes from danmakuLayer.key, so a missing record or key counts as an
            // unavailable address.
            if (record != null && record.key != null) {
                url = record.key.trim();
            } else {
                url = "";
            }
            View anchor = moduleView.anchorView4;
            Context context = anchor == null ? null : anchor.getContext();
            // With no url or no context from anchorView4, playback is left untouched and only the
            // message is shown.
            if (url.isEmpty() || context == null) {
                moduleView.setStatusText("当前视频地址不可用");
                moduleView.setStatusText2("当前视频地址不可用");
                moduleView.scheduleHideControls();
                return true;
            }
            long position = moduleView.getCurrentPosition();
            long duration = moduleView.getDuration();
            // Captured before the pause so the failure path knows whether to resume.
            boolean wasPlaying = moduleView.mediaPlayer != null && moduleView.mediaPlayer.isPlaying();
            moduleView.saveProgress(position, duration, true);
            VideoPlayer mediaPlayer = moduleView.mediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                // These flags are set while playback is handed off and cleared again on the resume
                // path below.
                moduleView.hasError = true;
                moduleView.hasStarted = true;
            }
            moduleView.setPaused(false);
            Intent intent = getIntent(moduleView, record, url, position);
            boolean launched = false;
            boolean playerMissing = false;
            if (intent != null) {
                Intent intent3 = intent;
                // FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a non-Activity
                // context.
                if (!(context instanceof Activity)) {
                    intent3.addFlags(268435456);
                }
                try {
                    context.startActivity(intent3);
                    launched = true;
                } catch (ActivityNotFoundException e) {
                    playerMissing = true;
                } catch (SecurityException e) {
                    playerMissing = true;
                }
            }
            if (launched) {
                moduleView.setStatusText("已打开外部播放器");
                moduleView.setStatusText2("已打开外部播放器");
                moduleView.scheduleHideControls();
            } else {
                // Playback resumes only if it was running before the hand-off; a paused video
                // stays paused.
                if (wasPlaying && moduleView.mediaPlayer != null) {
                    moduleView.mediaPlayer.start();
                    moduleView.hasError = false;
                    moduleView.hasStarted = false;
                    moduleView.setLocked(moduleView.autoPlay && !moduleView.hasPreparedPosition);
                    moduleView.setPaused(moduleView.isControlsAvailable() && !moduleView.hasPreparedPosition);
                }
                // A null intent leaves playerMissing false, so it reports the address message
                // rather than the missing-player one.
                String message = playerMissing ? "未找到可用的外部播放器" : "当前视频地址不可用";
                moduleView.setStatusText(message);
                moduleView.setStatusText2(message);
                moduleView.scheduleHideControls();
            }
            return true;
        }

        int playerType;
        if ("系统".equals(choice)) {
            playerType = 3;
        } else if ("IJK".equals(choice)) {
            playerType = 2;
        } else {
            playerType = 1;
        }

        boolean preserveProgress = this.allowFallback;
        // Computed before switchPlayerType runs, so it reflects the record present at click time.
        boolean shouldReloadFallback = preserveProgress && moduleView.danmakuLayer == null;
        // The third argument is true only when allowFallback is set and the chosen type equals the
        // current one.
        moduleView.switchPlayerType(playerType, choice, preserveProgress && playerType == moduleView.currentPlayerType, true);
        if (shouldReloadFallback) {
            moduleView.reloadPlayback();
        }
        return true;
    }
}

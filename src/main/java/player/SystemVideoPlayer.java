/*
 * Plays a URL through Android's MediaPlayer behind the VideoPlayer interface and draws into its
 * own SurfaceView. openSource resets the session, can route the URL through a local
 * VodCacheSession proxy, and queues the URL until a valid Surface exists. prepareSource then runs
 * either at once or from surfaceCreated. Calls made before onPrepared are recorded in playing,
 * pendingSeek and speed, and PreparedListener applies them.
 */
package player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.catalog.PlayerBridge;
import app.playback.cache.VodCacheSession;
import media.AudioUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SystemVideoPlayer implements VideoPlayer, SurfaceHolder.Callback {
    public final Context context;
    public final MediaPlayer player;
    public final PlayerBridge listener;
    public final SurfaceView surfaceView;
    public final PositionPoller updater;
    public Surface surface;
    public boolean playing;
    /**
     * Set by PreparedListener and cleared by resets and errors. While it is false, control methods
     * only record intent and queries return 0 or false.
     */
    public boolean prepared;
    public long pendingSeek = -1L;
    public String dataSourceUrl;
    public Map headers = Collections.EMPTY_MAP;
    /**
     * Session counter; resetSession increments it before any token is handed out, so the first
     * token is 1 and 0 or -1 never count as current.
     */
    public long generation;
    public long pendingSession = -1L;
    public long preparedSession = -1L;
    public float speed = 1.0F;
    public volatile long bufferedPosition;
    public volatile VodCacheSession proxy;

    public SystemVideoPlayer(Context context, PlayerBridge listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.player = new MediaPlayer();
        this.surfaceView = new SurfaceView(context);
        this.surfaceView.setZOrderOnTop(false);
        this.surfaceView.setZOrderMediaOverlay(false);
        this.surfaceView.getHolder().addCallback(this);
        this.updater = new PositionPoller(this, listener, 2);
    }

    @Override
    public void setDataSource(String url, Map headers) { openSource(url, headers, false); }
    @Override
    public void setProxyDataSource(String url, Map headers) { openSource(url, headers, true); }

    public void openSource(String url, Map headers, boolean proxyCandidate) {
        // Closes any previous proxy and advances the generation first, so callbacks from the old
        // source are ignored from here on.
        resetSession();
        bufferedPosition = 0L;
        LinkedHashMap normalizedHeaders = ExoMediaPlayer.buildHeaders(headers);
        Map actualHeaders = normalizedHeaders;
        String actualUrl = url;
        if (proxyCandidate) {
            // The proxy receives the normalized headers and serves a local sourceUrl, so the
            // player gets no headers. If the proxy fails, the bridge gets a "local playback proxy
            // failed to start" error and nothing stays queued.
            try {
                VodCacheSession activeProxy = VodCacheSession.open(context, url, normalizedHeaders, 0L, null, null);
                proxy = activeProxy;
                actualUrl = activeProxy.sourceUrl;
                actualHeaders = Collections.EMPTY_MAP;
            } catch (IOException error) {
                listener.onPlaybackError("本地播放代理启动失败: " + error.getMessage());
                return;
            }
        }
        dataSourceUrl = actualUrl;
        this.headers = actualHeaders;
        pendingSession = generation;
        Surface liveSurface = surfaceView.getHolder().getSurface();
        if (liveSurface != null && liveSurface.isValid()) {
            surface = liveSurface;
            try { player.setSurface(liveSurface); }
            catch (IllegalStateException ignored) { }
        }
        // Without a surface, the URL stays queued and buffering is shown; surfaceCreated later
        // calls prepareSource to finish.
        if (surface == null) {
            listener.onBuffering();
            return;
        }
        prepareSource();
    }

    @Override
    public void start() {
        playing = true;
        // Before preparation only the request is recorded; PreparedListener starts playback if
        // playing is still true.
        if (!prepared) return;
        try { player.start(); } catch (IllegalStateException ignored) { }
    }

    @Override
    public void stop() {
        resetSession();
        playing = false;
        prepared = false;
        try { player.reset(); } catch (IllegalStateException ignored) { }
    }

    @Override
    public void pause() {
        playing = false;
        if (!prepared) return;
        try { player.pause(); } catch (IllegalStateException ignored) { }
    }

    @Override
    public void seekTo(long position) {
        // Negative positions clamp to 0. The target is kept until a seek reaches the player, so a
        // seek made before preparation is replayed by PreparedListener.
        pendingSeek = Math.max(0L, position);
        if (!prepared) return;
        try {
            // MediaPlayer.seekTo takes an int, so targets past Integer.MAX_VALUE ms are clamped.
            // pendingSeek is cleared only after the call returns.
            player.seekTo((int) Math.min(Integer.MAX_VALUE, pendingSeek));
            pendingSeek = -1L;
        } catch (IllegalStateException ignored) { }
    }

    @Override
    public boolean isPlaying() {
        if (!prepared) return false;
        try { return player.isPlaying(); } catch (IllegalStateException ignored) { return false; }
    }

    @Override
    public long getCurrentPosition() {
        if (!prepared) return 0L;
        try { return player.getCurrentPosition(); } catch (IllegalStateException ignored) { return 0L; }
    }

    @Override
    public long getDuration() {
        if (!prepared) return 0L;
        try { return player.getDuration(); } catch (IllegalStateException ignored) { return 0L; }
    }

    @Override
    public long getBufferedPosition() {
        // Takes the largest of the position, the percentage estimate and, when a proxy is active,
        // the proxy's buffered position. Example: position 10000, estimate 30000, proxy 45000
        // gives 45000.
        long current = getCurrentPosition();
        long nativeBuffered = Math.max(current, bufferedPosition);
        VodCacheSession activeProxy = proxy;
        if (activeProxy == null) return nativeBuffered;
        return Math.max(nativeBuffered, activeProxy.getBufferedPosition());
    }

    @Override
    public void setSpeed(float value) {
        // Zero, negative, NaN or infinite speeds fall back to 1.0. The value is stored even when
        // it cannot be applied yet; PreparedListener applies it later.
        speed = value > 0f && !Float.isInfinite(value) && !Float.isNaN(value) ? value : 1f;
        if (!prepared || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        try {
            PlaybackParams params = player.getPlaybackParams();
            AudioUtils.setPlaybackSpeed(params, speed);
            player.setPlaybackParams(params);
        } catch (IllegalStateException | IllegalArgumentException ignored) { }
    }

    @Override
    public void selectDefaultTrack() { }
    @Override
    public void setSubtitle(String url) { }
    @Override
    public void setAudioTrack(String name) { }
    @Override
    public long getTcpSpeed() { return 0L; }
    @Override
    public int getPlayerType() { return 3; }
    @Override
    public long getPositionHint() { return -1L; }
    @Override
    public View getView() { return surfaceView; }

    @Override
    public void setCachePaused(boolean cachePaused) {
        VodCacheSession activeProxy = proxy;
        if (activeProxy != null) activeProxy.setPaused(cachePaused);
    }

    @Override
    public void reset() {
        // Unlike resetSession, this keeps generation, the proxy and the MediaPlayer state, and
        // clears only the queued URL, polling and the surface binding.
        surfaceView.removeCallbacks(updater);
        dataSourceUrl = null;
        headers = Collections.EMPTY_MAP;
        // Preserve the Surface owned by SurfaceHolder; subsequent prepareSource() reuses it.
        try { player.setSurface(null); } catch (IllegalStateException ignored) { }
    }

    @Override
    public void attachSurface() {
        Surface liveSurface = surfaceView.getHolder().getSurface();
        if (liveSurface != null && liveSurface.isValid()) {
            surface = liveSurface;
            player.setSurface(liveSurface);
        }
    }

    @Override
    public void release() {
        // Closes the proxy and invalidates callbacks through resetSession, and unregisters the
        // holder callback so surfaceCreated cannot prepare a released player. Only then is the
        // MediaPlayer freed.
        MediaPlayer localPlayer = player;
        resetSession();
        prepared = false;
        surfaceView.getHolder().removeCallback(this);
        try { localPlayer.setSurface(null); } catch (IllegalStateException ignored) { }
        localPlayer.release();
        surface = null;
    }

    @Override
    public PlaybackSpeedRange getPlaybackSpeedRange() { return PlaybackSpeedRange.DEFAULT; }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder.getSurface();
        player.setSurface(surface);
        prepareSource();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surface = holder.getSurface();
        player.setSurface(surface);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try { player.setSurface(null); } catch (IllegalStateException ignored) { }
        surface = null;
    }

    /**
     * Installs a fresh set of listeners that all carry the same token; each one checks it with
     * isCurrentSession before acting.
     */
    public void attachListeners(final long token) {
        player.setOnPreparedListener(new PreparedListener(this, token));
        player.setOnInfoListener(new InfoListener(this, token));
        player.setOnVideoSizeChangedListener(new VideoSizeListener(this, token));
        player.setOnBufferingUpdateListener(new BufferingListener(this, token));
        player.setOnErrorListener(new ErrorListener(this, token));
        player.setOnCompletionListener(new CompletionListener(this, token));
    }

    /**
     * Advances generation so every listener built with an older token goes quiet, then clears all
     * per-source state and polling. Speed and playing are kept.
     */
    public void resetSession() {
        VodCacheSession oldProxy = proxy;
        proxy = null;
        if (oldProxy != null) oldProxy.close();
        generation++;
        prepared = false;
        pendingSeek = -1L;
        pendingSession = -1L;
        preparedSession = -1L;
        dataSourceUrl = null;
        headers = Collections.EMPTY_MAP;
        surfaceView.removeCallbacks(updater);
    }

    /**
     * Tokens must be positive, so the -1 placeholders never match. Example: after two openSource
     * calls generation is 2, and a listener holding 1 is rejected.
     */
    public boolean isCurrentSession(long token) { return token > 0L && token == generation; }

    public void prepareSource() {
        final PlayerBridge listener = this.listener;
        final MediaPlayer player = this.player;
        final String dataSourceUrl = this.dataSourceUrl;
        final Surface surface = this.surface;
        // Needs both a queued URL and a surface; whichever of openSource or surfaceCreated comes
        // second does the work.
        if (dataSourceUrl == null || surface == null) return;
        final Map headers = this.headers == null ? Collections.EMPTY_MAP : this.headers;
        final long prepareGeneration = this.pendingSession;
        // The queued values are consumed first, so a later surfaceCreated cannot prepare the same
        // source twice.
        this.dataSourceUrl = null;
        this.headers = Collections.EMPTY_MAP;
        this.pendingSession = -1L;
        try {
            prepared = false;
            player.reset();
            attachListeners(prepareGeneration);
            player.setSurface(surface);
            player.setDataSource(context, Uri.parse(dataSourceUrl), ExoMediaPlayer.buildHeaders(headers));
            // Buffering and errors are reported only while this generation is still current.
            if (isCurrentSession(prepareGeneration)) listener.onBuffering();
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException error) {
            if (isCurrentSession(prepareGeneration)) listener.onPlaybackError(error.getMessage());
        }
    }
}

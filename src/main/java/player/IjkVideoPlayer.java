/*
 * Plays a URL through the ijkplayer native player behind the VideoPlayer interface and draws into
 * its own SurfaceView. openSource resets the session, can route the URL through a local
 * VodCacheSession proxy, and queues the URL. prepareSource runs once both the URL and a valid
 * Surface exist, either straight away or later from surfaceCreated. Each reset increments
 * generation, and the listeners built in attachListeners carry the generation they were prepared
 * under.
 */
package player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.catalog.PlayerBridge;
import app.playback.cache.VodCacheSession;
import app.ui.MediaHelper;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public final class IjkVideoPlayer implements VideoPlayer, SurfaceHolder.Callback {
    public final Context context;
    public final IjkMediaPlayer player;
    public final PlayerBridge listener;
    public final SurfaceView surfaceView;
    public final PositionPoller updater;
    public final boolean softwareDecoding;
    public Surface surface;
    public boolean playing;
    public String dataSourceUrl;
    public Map headers = Collections.EMPTY_MAP;
    // Incremented on every source reset; callbacks carrying an older token are ignored.
    public long generation;
    /**
     * Generation of the URL waiting in dataSourceUrl, or -1 once prepareSource has taken it.
     */
    public long pendingSession = -1L;
    public long preparedSession = -1L;
    public float speed = 1f;
    public volatile long bufferedPosition;
    public volatile VodCacheSession proxy;

    public IjkVideoPlayer(Context context, PlayerBridge listener, boolean softwareDecoding) {
        // Only the application context is kept, and it is used to open the proxy; the SurfaceView
        // is built from the given context.
        this.context = context.getApplicationContext();
        this.listener = listener;
        surfaceView = new SurfaceView(context);
        surfaceView.setZOrderOnTop(false);
        surfaceView.setZOrderMediaOverlay(false);
        surfaceView.getHolder().addCallback(this);
        // Native libraries must be loaded before the first IjkMediaPlayer is constructed.
        IjkMediaPlayer.loadLibrariesOnce(null);
        player = new IjkMediaPlayer();
        this.softwareDecoding = softwareDecoding;
        applyOptions(player, softwareDecoding);
        if (!softwareDecoding) {
            player.setOnMediaCodecSelectListener(new MediaHelper(14));
        }
        updater = new PositionPoller(this, listener, 1);
    }

    /**
     * Sets one fixed option set. softwareDecoding turns off the mediacodec and mediacodec-hevc
     * decoders, and every other option is the same in both modes. prepareSource calls this again
     * after player.reset(), so each prepared source starts with the same options.
     */
    public static void applyOptions(IjkMediaPlayer player, boolean softwareDecoding) {
        // Decoder selection.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", softwareDecoding ? 0L : 1L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", softwareDecoding ? 0L : 1L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1L);
        // Cap video output at 30 FPS and drop late frames.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 30L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0L);
        // Network resilience; timeouts are in microseconds.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1L);
        // 15000000 microseconds gives a 15-second connect and read/write timeout.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 15000000L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rw_timeout", 15000000L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "fastseek");
        // ffmpeg may open only the protocols in this list, for the stream and for anything it
        // references.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist", "ijkio,ffconcat,file,http,https,tcp,tls,crypto,udp,rtp,httpproxy");
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "threads", 2L);
    }

    @Override
    public void setDataSource(String url, Map headers) { openSource(url, headers, false); }
    @Override
    public void setProxyDataSource(String url, Map headers) { openSource(url, headers, true); }

    /**
     * Starts a new session for url. resetSession invalidates the old session first, so callbacks
     * from the previous source are ignored from here on.
     */
    public void openSource(String url, Map headers, boolean proxyCandidate) {
        resetSession();
        bufferedPosition = 0L;
        LinkedHashMap normalizedHeaders = ExoMediaPlayer.buildHeaders(headers);
        Map actualHeaders = normalizedHeaders;
        String actualUrl = url;
        // With a proxy, the headers go to VodCacheSession and the player opens the proxy's
        // sourceUrl with no headers. If the proxy cannot start, the bridge gets a "local playback
        // proxy failed to start" error and nothing is queued, because resetSession has already
        // cleared the pending state.
        if (proxyCandidate) {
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
        // Tags the queued URL with the current generation; prepareSource hands it to the listeners
        // as their token.
        pendingSession = generation;
        // A surface that is already valid is bound now. An IllegalStateException from the player
        // is ignored, and the surface is still kept for preparing.
        Surface liveSurface = surfaceView.getHolder().getSurface();
        if (liveSurface != null && liveSurface.isValid()) {
            surface = liveSurface;
            try { player.setSurface(liveSurface); }
            catch (IllegalStateException ignored) { }
        }
        // With no surface yet, the URL stays queued and buffering is shown until surfaceCreated
        // prepares it.
        if (surface == null) {
            listener.onBuffering();
            return;
        }
        prepareSource();
    }

    @Override
    public void start() {
        playing = true;
        try { player.start(); } catch (IllegalStateException ignored) { }
    }

    @Override
    public void stop() { resetSession(); playing = false; try { player.stop(); } catch (IllegalStateException ignored) { } }

    @Override
    public void pause() { playing = false; try { player.pause(); } catch (IllegalStateException ignored) { } }

    @Override
    public void seekTo(long position) { try { player.seekTo(Math.max(0L, position)); } catch (IllegalStateException ignored) { } }

    @Override
    public boolean isPlaying() { try { return player.isPlaying(); } catch (IllegalStateException ignored) { return false; } }

    @Override
    public long getCurrentPosition() { try { return player.getCurrentPosition(); } catch (IllegalStateException ignored) { return 0L; } }

    @Override
    public long getDuration() { try { return player.getDuration(); } catch (IllegalStateException ignored) { return 0L; } }

    @Override
    public long getBufferedPosition() {
        // Without a proxy, the result is the larger of the position and the percentage estimate.
        // With a proxy, the estimate is ignored and the proxy's buffered position is used instead.
        // Example: position 10000, estimate 30000, proxy 20000 gives 20000. A negative position
        // counts as 0.
        long position = getCurrentPosition();
        long downloaded = Math.max(position, bufferedPosition);
        VodCacheSession activeProxy = proxy;
        long contiguous = activeProxy == null ? 0L : activeProxy.getBufferedPosition();
        long current = Math.max(0L, position);
        return activeProxy == null ? Math.max(current, downloaded) : Math.max(current, contiguous);
    }

    @Override
    public void setSpeed(float value) {
        // Zero, negative, NaN and infinite values fall back to 1.0.
        speed = value > 0f && !Float.isInfinite(value) && !Float.isNaN(value) ? value : 1f;
        try { player.setSpeed(speed); } catch (IllegalStateException ignored) { }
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
    public int getPlayerType() { return 2; }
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
        surfaceView.getHolder().removeCallback(this);
        resetSession();
        IjkMediaPlayer native_ = player;
        native_.setSurface(null);
        native_.release();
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
    public void surfaceDestroyed(SurfaceHolder holder) { player.setSurface(null); surface = null; }

    /**
     * Registers seven PlayerListener instances, all carrying the token prepareSource was called
     * with.
     */
    public void attachListeners(final long token) {
        player.setOnPreparedListener(new PlayerListener(this, token));
        player.setOnInfoListener(new PlayerListener(this, token));
        player.setOnBufferingUpdateListener(new PlayerListener(this, token));
        player.setOnSeekCompleteListener(new PlayerListener(this, token));
        player.setOnVideoSizeChangedListener(new PlayerListener(this, token));
        player.setOnErrorListener(new PlayerListener(this, token));
        player.setOnCompletionListener(new PlayerListener(this, token));
    }

    /**
     * Invalidates the current session: closes the proxy, increments generation so listeners
     * holding older tokens fail isCurrentSession, clears the queued URL and headers, and stops
     * polling. Speed, playing and the surface are kept.
     */
    public void resetSession() {
        VodCacheSession oldProxy = proxy;
        proxy = null;
        if (oldProxy != null) oldProxy.close();
        generation++;
        pendingSession = -1L;
        preparedSession = -1L;
        dataSourceUrl = null;
        headers = Collections.EMPTY_MAP;
        surfaceView.removeCallbacks(updater);
    }

    /**
     * Tokens must be positive, so the -1 placeholders never match. Example: generation starts at
     * 0, and the first openSource raises it to 1 and queues token 1. A second openSource raises it
     * to 2, after which callbacks holding 1 are rejected.
     */
    public boolean isCurrentSession(long token) { return token > 0L && token == generation; }

    public void prepareSource() {
        final PlayerBridge listener = this.listener;
        final boolean softwareDecoding = this.softwareDecoding;
        final IjkMediaPlayer player = this.player;
        final String dataSourceUrl = this.dataSourceUrl;
        final Surface surface = this.surface;
        // Needs both a queued URL and a surface; whichever of openSource or surfaceCreated comes
        // second does the work.
        if (dataSourceUrl == null || surface == null) return;
        final Map headers = this.headers == null ? Collections.EMPTY_MAP : this.headers;
        final long prepareGeneration = this.pendingSession;
        // The queued values are consumed before preparing, so a later surfaceCreated cannot
        // prepare the same source again.
        this.dataSourceUrl = null;
        this.headers = Collections.EMPTY_MAP;
        this.pendingSession = -1L;
        try {
            // reset returns the native player to idle, so options, codec selection, listeners and
            // surface are all applied again before the new data source.
            player.reset();
            applyOptions(player, softwareDecoding);
            if (!softwareDecoding) {
                player.setOnMediaCodecSelectListener(new MediaHelper(14));
            }
            attachListeners(prepareGeneration);
            player.setSurface(surface);
            // Buffering and errors are reported only while this generation is still current, so a
            // prepare superseded by a newer openSource stays silent.
            if (isCurrentSession(prepareGeneration)) listener.onBuffering();
            Map nativeHeaders = ExoMediaPlayer.buildHeaders(headers);
            player.setDataSource(dataSourceUrl, nativeHeaders);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException error) {
            if (isCurrentSession(prepareGeneration)) {
                listener.onPlaybackError(error.getMessage());
            }
        }
    }

    /**
     * Converts a buffering percentage, clamped to 0..100, into milliseconds and never returns less
     * than the current position. Example: percent 50, position 10000, duration 60000 gives 30000,
     * and percent 150 gives 60000. A duration of 0 or less returns the position, with a negative
     * position counted as 0.
     */
    public static long computeBufferedPosition(int percent, long currentPosition, long duration) {
        long current = Math.max(0L, currentPosition);
        if (duration <= 0L) return current;

        // Dividing by 100D keeps the fraction; integer division would turn every percentage below
        // 100 into 0.
        long buffered = Math.round(duration * (Math.max(0, Math.min(100, percent)) / 100D));
        return Math.max(current, Math.min(duration, buffered));
    }

    /**
     * Treats a codec name as software when, after trimming and lower-casing with Locale.ROOT, it
     * is empty, starts with one of four listed prefixes, or contains an "sw" dot segment. Example:
     * "OMX.google.h264.decoder" and "x.sw" are software, while "omx.hw.avc.decoder" is not. A null
     * name throws NullPointerException.
     */
    public static boolean isSoftwareCodec(String codecName) {
        String normalized = codecName.trim().toLowerCase(Locale.ROOT);
        if (normalized.isEmpty()) return true;
        return normalized.startsWith("omx.google.") || normalized.startsWith("omx.ffmpeg.")
                || normalized.startsWith("c2.android.") || normalized.startsWith("c2.google.")
                || normalized.contains(".sw.") || normalized.endsWith(".sw");
    }
}

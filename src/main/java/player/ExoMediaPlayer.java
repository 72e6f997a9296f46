/*
 * Wraps a Media3 player behind the VideoPlayer interface and plays a URL either directly over HTTP
 * or through a local VodCacheSession proxy that this class opens and closes itself. The
 * constructor builds the buffering, bandwidth and track-selection parts and a SurfaceView or
 * TextureView as the render target. setDataSource and setProxyDataSource both call resetState
 * first, which bumps sessionId, then register listeners stamped with that id and hand a media URI
 * to prepareSource. Subtitle, audio and speed choices all go through the trackSelector, and the
 * position counters guarded by bandwidthLock are cleared by resetCounters. stop and release tear
 * down the playlist and the player state.
 */
package player;

import A0.I_2;
import A0.Z_2;

import C.z_2;

import G.k0;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.catalog.PlayerBridge;

import app.playback.cache.VodCacheSession;
import audio.frame.FrameWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.N_2;
import app.core.O_2;
import app.core.Q_2;
import app.core.a0_2;
import app.core.v_2;

import n.x_2;

import t.C_2;
import t.D_2;
import t.F;
import t.G_2;
import t.V;
import t.X_2;
import t.b0_2;
import t.y_2;

/**
 * Media3 实现 {@link VideoPlayer}：支持直连播放，或经本地播放代理播放。
 */
public final class ExoMediaPlayer implements VideoPlayer {
    /**
     * Speed range from 0.25 to 3.0 returned by getPlaybackSpeedRange; 3.0 is also the threshold at
     * which updatePlaybackSpeed switches to the HD profile.
     */
    public static final PlaybackSpeedRange DEFAULT_OPTIONS = new PlaybackSpeedRange(true, true, 0.25f, 3.0f);

    public final Context appContext;
    public final PlayerBridge playerCallback;
    public final K.h_2 bandwidthMeter;
    public final y_2 exoPlayer;
    public final J.s_2 trackSelector;
    public final BandwidthMeterListener proxyListener;
    public final SurfaceView surfaceView;
    public final TextureView textureView;
    public final View playerView;
    public final PositionPoller progressRunnable;
    /**
     * Monitor for the four progress counters that resetCounters clears together.
     */
    public final Object bandwidthLock = new Object();
    /**
     * Volatile because readers copy it into a local before use, while resetState may set it to
     * null at any time.
     */
    public volatile VodCacheSession proxyServer;
    /**
     * -1 means no value yet; getPositionHint turns a positive value into 0 once lastProgressTime
     * is more than 1600 ms old.
     */
    public volatile long bufferedPosition = -1;
    public volatile long lastProgressTime;
    public long positionOffset;
    public long bufferOffset;
    /**
     * Incremented by resetState before each new source, so it starts at 1 for the first session;
     * listeners capture the value they were created with.
     */
    public long sessionId;
    public PlayerEventListener mediaListener;
    public VideoPressureListener analyticsListener;
    public List trackGroups = Collections.emptyList();
    public Map trackSelectionsByKey = Collections.emptyMap();
    public List subtitleTracks = Collections.emptyList();
    public Map audioTracks = Collections.emptyMap();
    public String mediaUrl;
    public VideoProfile currentSpeedProfile;
    public String sourceTag;
    /**
     * -1 means no pending seek, and resetState restores that value for every new source.
     */
    public long pendingSeekPosition = -1;
    public LoadingSpinner videoSize = LoadingSpinner.NONE;
    public Surface activeSurface;
    public float playbackSpeed = 1f;

    public ExoMediaPlayer(@NonNull Context context, @NonNull PlayerBridge callback, boolean softwareDecoding, int videoSurfaceType) {
        appContext = context.getApplicationContext();
        playerCallback = callback;
        // A type of 0 is treated as 1. Only 2 selects a TextureView; every other value builds a
        // SurfaceView.
        int normalized = videoSurfaceType == 0 ? 1 : videoSurfaceType;
        // The four buffer durations in milliseconds here (1500, 3000, 25000, 120000) are the same
        // ones given to the load control constructor below, each paired with the smaller value
        // named in its last argument, so keep both places in step when tuning buffering.
        t.j_2.a(1_500, 0, "bufferForPlaybackMs", "0");
        t.j_2.a(3_000, 0, "bufferForPlaybackAfterRebufferMs", "0");
        t.j_2.a(25_000, 1_500, "minBufferMs", "bufferForPlaybackMs");
        t.j_2.a(25_000, 3_000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
        t.j_2.a(120_000, 25_000, "maxBufferMs", "minBufferMs");
        t.j_2 loadControl = new t.j_2(new K.f_2(), 25_000, 120_000, 1_500, 3_000);
        // Sentinel reused as the unset value in the bitrate map, the start position in
        // prepareSource and the reset position in stop.
        Long unset = -9223372036854775807L;
        Context applicationContext = context.getApplicationContext();
        // Key 0 starts at 1,000,000 bits per second; every other listed key gets the unset
        // sentinel.
        HashMap initialBitrates = new HashMap<>(8);
        initialBitrates.put(0, 1000000L);
        initialBitrates.put(2, unset);
        initialBitrates.put(3, unset);
        initialBitrates.put(4, unset);
        initialBitrates.put(5, unset);
        initialBitrates.put(10, unset);
        initialBitrates.put(9, unset);
        initialBitrates.put(7, unset);
        bandwidthMeter = new K.h_2(applicationContext, initialBitrates);
        trackSelector = new J.s_2(context);
        // Handler on the main looper, so the listener entry built from it below is tied to the
        // main thread.
        android.os.Handler callbackHandler = new android.os.Handler(context.getMainLooper());
        media.ActionAdapter bandwidthExecutor = new media.ActionAdapter(4, callback);
        // 先移除同一监听器的旧注册，再重新添加
        CopyOnWriteArrayList listeners = (CopyOnWriteArrayList) bandwidthMeter.c.h;
        // A CopyOnWriteArrayList iterator walks a snapshot, so removing matching entries inside
        // this loop is allowed. The new entry is added only after the loop.
        for (K.c_2 item : (CopyOnWriteArrayList<K.c_2>) listeners) {
            if (item.b == bandwidthExecutor) {
                item.c = true;
                listeners.remove(item);
            }
        }
        listeners.add(new K.c_2(callbackHandler, bandwidthExecutor));
        // The false flag sets this instance apart from the per-source BandwidthMeterListener
        // instances, which pass true; it is the last listener given to VodCacheSession.open.
        proxyListener = new BandwidthMeterListener(this, false);
        J.n_2 engineHolder = new J.n_2(context);
        engineHolder.g = true;
        engineHolder.j = !softwareDecoding ? z_2.a : new A.b_2(13);
        t.m_2 builder = new t.m_2(context, engineHolder);
        // builder.s is read before each of the three assignments and set to true only after the
        // last one, so the assignments must stay ahead of that step.
        n.b_2.i(!builder.s);
        builder.e = new G.p_2(3, trackSelector);
        n.b_2.i(!builder.s);
        builder.f = new G.p_2(1, loadControl);
        n.b_2.i(!builder.s);
        builder.g = new G.p_2(2, bandwidthMeter);
        n.b_2.i(!builder.s);
        builder.s = true;
        exoPlayer = new y_2(builder);
        exoPlayer.E();
        exoPlayer.B(1, true);
        // TextureView path: activeSurface stays null here, since only the SurfaceView branch
        // records the holder's surface.
        if (normalized == 2) {
            surfaceView = null;
            textureView = new TextureView(context);
            playerView = textureView;
            exoPlayer.z(textureView);
        } else {
            surfaceView = new SurfaceView(context);
            surfaceView.setZOrderOnTop(false);
            surfaceView.setZOrderMediaOverlay(false);
            textureView = null;
            playerView = surfaceView;
            exoPlayer.y(surfaceView);
            activeSurface = surfaceView.getHolder().getSurface();
        }
        // Posted on playerView elsewhere; reset and resetState cancel it through removeCallbacks
        // on the same view.
        progressRunnable = new PositionPoller(this, callback, 0);
    }

    /** @return 是否仍是当前 Media3 媒体会话。 */
    public static boolean isCurrentSession(@NonNull ExoMediaPlayer player, long expectedSessionId) {
        // Ids of 0 or below never match. Example: a listener built while sessionId was 3 gets true
        // until the next setDataSource raises sessionId to 4, then false.
        return expectedSessionId > 0L && expectedSessionId == player.sessionId;
    }

    /** 应用视频尺寸并保持像素比例。 */
    public static void applyVideoSize(@NonNull ExoMediaPlayer player, @Nullable a0_2 videoSize) {
        PlayerBridge callback = player.playerCallback;
        // A missing size is reported as 0 by 0 so the callback can clear its layout.
        if (videoSize == null) {
            callback.onVideoSizeReady(0, 0);
            return;
        }
        int width = videoSize.a;
        int height = videoSize.b;
        // A ratio that is zero, negative, infinite or NaN falls back to 1. Only the width is
        // scaled and the height is passed through. Example: 720x576 with ratio 1.4222 gives
        // round(1023.98) = 1024 by 576. Math.max keeps any positive width at least 1, so width 1
        // with ratio 0.3 rounds to 0 and is reported as 1, while width 0 stays 0.
        float pixelRatio = videoSize.c > 0f && !Float.isInfinite(videoSize.c) && !Float.isNaN(videoSize.c) ? videoSize.c : 1f;
        callback.onVideoSizeReady(width > 0 ? Math.max(1, Math.round(width * pixelRatio)) : 0, height);
    }

    /**
     * 默认 UA + 调用方显式 headers，header 名大小写不敏感。
     */
    @NonNull
    public static LinkedHashMap buildHeaders(@Nullable Map headers) {
        // Insertion order is kept, so the default User-Agent comes first unless a caller header
        // replaces it.
        LinkedHashMap<String, String> merged = new LinkedHashMap<>();
        merged.put("User-Agent", "SunshineTV/NativeTV ExoPlayer");
        if (headers == null || headers.isEmpty()) {
            return merged;
        }
        // Names are trimmed, and null or blank names are skipped. A name matching an earlier key
        // in any letter case removes that key, so the caller's spelling and value win and move to
        // the end. Example: {" user-agent ": "X"} replaces the default with "user-agent" -> "X".
        // Null values become empty strings.
        for (Map.Entry header : (Set<Map.Entry>) headers.entrySet()) {
            String name = header.getKey() == null ? "" : ((String) header.getKey()).trim();
            if (name.isEmpty()) {
                continue;
            }
            String existingKey = null;
            for (String key : merged.keySet()) {
                if (key.equalsIgnoreCase(name)) {
                    existingKey = key;
                    break;
                }
            }
            if (existingKey != null) {
                merged.remove(existingKey);
            }
            merged.put(name, header.getValue() == null ? "" : (String) header.getValue());
        }
        return merged;
    }

    @Override
    public long getCurrentPosition() {
        return exoPlayer.h();
    }

    @Override
    public void setSpeed(float multiplier) {
        // Zero, negative values and NaN fall back to 1; positive infinity is kept, and
        // updatePlaybackSpeed then leaves the default profile in place.
        playbackSpeed = multiplier > 0 ? multiplier : 1f;
        updatePlaybackSpeed();
    }

    @NonNull
    @Override
    public View getView() {
        return playerView;
    }

    @Override
    public void setCachePaused(boolean paused) {
        // Copied to a local so a concurrent resetState cannot null the field between the check and
        // the call.
        VodCacheSession cache = proxyServer;
        if (cache != null) {
            cache.setPaused(paused);
        }
    }

    @Override
    public long getBufferedPosition() {
        long exoBufferedPosition = exoPlayer.c();
        VodCacheSession cache = proxyServer;
        // Reports the larger of the player's and the proxy's buffered positions. Example: the
        // player at 30000 and the proxy at 90000 gives 90000.
        return cache == null ? exoBufferedPosition : Math.max(exoBufferedPosition, cache.getBufferedPosition());
    }

    @Override
    public void setDataSource(@NonNull String url, @Nullable Map httpHeaders) {
        // resetState must run first: it closes any old proxy and bumps sessionId before the new
        // listeners capture it.
        resetState();
        long currentSession = sessionId;
        mediaListener = new PlayerEventListener(this, currentSession);
        exoPlayer.m_3.a(mediaListener);
        analyticsListener = new VideoPressureListener(this, currentSession);
        exoPlayer.r.l.a(analyticsListener);
        LinkedHashMap headers = buildHeaders(httpHeaders);
        j0.e_2 httpDataSourceFactory = new j0.e_2(2);
        // Compared with the proxy path, the direct path sets h to true, uses 12000 instead of 5000
        // for g, and puts the merged headers on the factory, while the proxy path hands them to
        // VodCacheSession instead.
        httpDataSourceFactory.k = new BandwidthMeterListener(this, true);
        httpDataSourceFactory.h = true;
        httpDataSourceFactory.g = 12_000;
        httpDataSourceFactory.i = 20_000;
        httpDataSourceFactory.g(headers);
        // The same URL serves as both the URI to play and the address used for HLS/DASH detection.
        prepareSource(url, url, httpDataSourceFactory);
    }

    @Override
    public void selectDefaultTrack() {
        // Works on track type 3, the type setSubtitle overrides, passing true where setSubtitle
        // passes false.
        J.j_2 defaultParameters = trackSelector.b();
        defaultParameters.b(3);
        defaultParameters.c(3, true);
        trackSelector.i(defaultParameters);
    }

    @Override
    public long getTcpSpeed() {
        // Reads field l under the meter's own monitor; the unset sentinel is reported as 0.
        // setProxyDataSource passes this value to VodCacheSession.open.
        synchronized (bandwidthMeter) {
            long betterEstimateBps = bandwidthMeter.l;
            return betterEstimateBps == FrameWriter.TIME_UNSET ? 0L : betterEstimateBps;
        }
    }

    @Override
    public void stop() {
        // Closes the proxy, bumps the session and zeroes the counters before the player's playlist
        // is cleared.
        resetState();
        resetCounters();
        exoPlayer.E();
        exoPlayer.A(null);
        Object emptyCues = m.c_2.b;
        Z_2 emptyCueList = Z_2.k;
        long positionUs = exoPlayer.Z.s;
        new m.c_2(emptyCueList);
        // 清空播放列表中的全部媒体项
        ArrayList currentItems = exoPlayer.p;
        exoPlayer.E();
        int size = currentItems.size();
        // Math.min with Integer.MAX_VALUE leaves removeCount equal to size, so the whole list is
        // targeted; an empty list skips the block.
        int removeCount = Math.min(Integer.MAX_VALUE, size);
        if (size > 0 && removeCount != 0) {
            X_2 previousInfo = exoPlayer.Z;
            int currentIndex = exoPlayer.k(previousInfo);
            long contentPosition = exoPlayer.d(previousInfo);
            O_2 previousTimeline = previousInfo.a;
            int previousSize = currentItems.size();
            exoPlayer.C++;
            exoPlayer.t(removeCount);
            ArrayList remainingItems = exoPlayer.p;
            k0 shuffleOrder = exoPlayer.H;
            b0_2 newTimeline = new b0_2(remainingItems, shuffleOrder);
            Pair pair;
            if (!previousTimeline.p() && !newTimeline.p()) {
                pair = previousTimeline.i((N_2) exoPlayer.a, exoPlayer.o, currentIndex, n.z_2.L(contentPosition));
                Object periodUid = pair.first;
                if (newTimeline.b(periodUid) == -1) {
                    int newIndex = G_2.T((N_2) exoPlayer.a, exoPlayer.o, 0, false, periodUid, previousTimeline, newTimeline);
                    if (newIndex != -1) {
                        N_2 timelineWindow = (N_2) exoPlayer.a;
                        newTimeline.m(newIndex, timelineWindow, 0L);
                        pair = exoPlayer.r(newTimeline, newIndex, n.z_2.X(timelineWindow.l));
                    } else {
                        pair = exoPlayer.r(newTimeline, -1, -9223372036854775807L);
                    }
                }
            } else {
                // When the new timeline is empty but the old one was not, the index becomes -1 and
                // the position the unset sentinel; otherwise the current index and content
                // position are kept.
                boolean becameEmpty = !previousTimeline.p() && newTimeline.p();
                pair = exoPlayer.r(newTimeline, becameEmpty ? -1 : currentIndex, becameEmpty ? -9223372036854775807L : contentPosition);
            }
            X_2 newInfo = exoPlayer.q(previousInfo, newTimeline, pair);
            int state = newInfo.e;
            // When every item was removed, the state is neither 1 nor 4, and the old index is not
            // below the new item count, the state is forced to 4.
            if (state != 1 && state != 4 && removeCount > 0 && removeCount == previousSize && currentIndex >= newInfo.a.o()) {
                newInfo = y_2.p(newInfo, 4);
            }
            G_2 internalPlayer = exoPlayer.l;
            k0 currentShuffleOrder = exoPlayer.H;
            x_2 internalHandler = internalPlayer.n_3;
            n.w_2 message = x_2.b();
            // Android obtainMessage(what, arg1, arg2, obj): code 20 with the range 0..removeCount
            // and the shuffle order as payload.
            message.a = internalHandler.a.obtainMessage(20, 0, removeCount, currentShuffleOrder);
            message.b();
            exoPlayer.C(newInfo, 0, !newInfo.b.a.equals(exoPlayer.Z.b.a), 4, exoPlayer.i(newInfo), -1);
        }
    }

    @Override
    public boolean isPlaying() {
        // True only when m() returns 3, Z.l is set and Z.n_3 equals 0; failing any one of the
        // three gives false.
        if (exoPlayer.m() == 3) {
            exoPlayer.E();
            if (exoPlayer.Z.l) {
                exoPlayer.E();
                if (exoPlayer.Z.n_3 == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getPlayerType() {
        return 1;
    }

    @Override
    public void setSubtitle(@Nullable String key) {
        // A key absent from the map, null included, leaves track selection unchanged.
        Q_2 override = (Q_2) trackSelectionsByKey.get(key);
        if (override == null) {
            return;
        }
        J.j_2 parameters = trackSelector.b();
        // Clears the track type 3 flag with false, then applies the stored override under its own
        // key override.a.
        parameters.c(3, false);
        parameters.b(3);
        parameters.r.put(override.a, override);
        trackSelector.i(parameters);
    }

    @Override
    public void start() {
        exoPlayer.E();
        // start and pause differ only in the boolean passed to B(1, ...).
        exoPlayer.B(1, true);
    }

    @Override
    public void setProxyDataSource(@NonNull String url, @Nullable Map headers) {
        // Same listener setup as setDataSource, so events carry the new session id.
        resetState();
        long currentSession = sessionId;
        mediaListener = new PlayerEventListener(this, currentSession);
        exoPlayer.m_3.a(mediaListener);
        analyticsListener = new VideoPressureListener(this, currentSession);
        exoPlayer.r.l.a(analyticsListener);
        LinkedHashMap resolvedHeaders = buildHeaders(headers);
        try {
            // The proxy starts from the current bandwidth estimate (0 when unset). If opening
            // fails, the error goes to onPlaybackError and no source is prepared; proxyServer
            // stays null from resetState.
            proxyServer = VodCacheSession.open(appContext, url, resolvedHeaders, getTcpSpeed(), new BandwidthMeterListener(this, true), proxyListener);
        } catch (IOException exception) {
            playerCallback.onPlaybackError("本地播放代理启动失败: " + exception.getMessage());
            return;
        }

        j0.e_2 httpDataSourceFactory = new j0.e_2(2);
        httpDataSourceFactory.h = false;
        httpDataSourceFactory.g = 5_000;
        httpDataSourceFactory.i = 20_000;
        // Plays the proxy's local URL but detects the stream type from the original URL, so an
        // origin with an .m3u8 segment still gets the HLS type.
        prepareSource(proxyServer.sourceUrl, url, httpDataSourceFactory);
    }

    @Override
    public long getPositionHint() {
        // Example: lastProgressTime 10000 and now 11700 gives 1700 > 1600, so 0 is returned. A
        // value of -1 is returned unchanged because the positive check fails.
        if (bufferedPosition > 0 && lastProgressTime > 0 && SystemClock.elapsedRealtime() - lastProgressTime > 1_600L) {
            bufferedPosition = 0;
        }
        return bufferedPosition;
    }

    @Override
    public long getDuration() {
        return exoPlayer.l();
    }

    @Override
    public void setAudioTrack(@Nullable String key) {
        // Audio counterpart of setSubtitle, acting on track type 1.
        Q_2 override = (Q_2) audioTracks.get(key);
        if (override == null) {
            return;
        }
        J.j_2 parameters = trackSelector.b();
        parameters.c(1, false);
        parameters.b(1);
        parameters.r.put(override.a, override);
        trackSelector.i(parameters);
    }

    @Override
    public void pause() {
        exoPlayer.E();
        exoPlayer.B(1, false);
    }

    @Override
    public void reset() {
        // Stops position polling, then detaches only if the player still holds this view's
        // TextureView or SurfaceHolder, so a surface set elsewhere is left alone. surfaceDetached
        // tells attachSurface to reattach unconditionally.
        playerView.removeCallbacks(progressRunnable);
        if (textureView != null) {
            exoPlayer.E();
            if (textureView == exoPlayer.P) {
                exoPlayer.b();
            }
        } else if (surfaceView != null) {
            exoPlayer.E();
            SurfaceHolder holder = surfaceView.getHolder();
            exoPlayer.E();
            if (holder != null && holder == exoPlayer.N) {
                exoPlayer.b();
            }
        } else {
            exoPlayer.b();
        }
        surfaceDetached = true;
    }

    @Override
    public void attachSurface() {
        // The TextureView path always reattaches. The SurfaceView path reattaches at once after
        // reset; otherwise it does so only when the holder's current surface is valid. Both
        // SurfaceView cases refresh activeSurface.
        if (textureView != null) {
            exoPlayer.z(textureView);
            surfaceDetached = false;
            return;
        }
        if (surfaceView != null) {
            if (surfaceDetached) {
                exoPlayer.y(surfaceView);
                activeSurface = surfaceView.getHolder().getSurface();
                surfaceDetached = false;
            } else {
                Surface currentSurface = surfaceView.getHolder().getSurface();
                if (currentSurface != null && currentSurface.isValid()) {
                    exoPlayer.y(surfaceView);
                    activeSurface = surfaceView.getHolder().getSurface();
                }
            }
        }
    }

    @Override
    public void release() {
        // Ends the session and zeroes the counters before detaching surfaces and releasing the
        // player.
        resetState();
        resetCounters();
        if (textureView != null) {
            exoPlayer.E();
            if (textureView == exoPlayer.P) {
                exoPlayer.b();
            }
        }
        if (surfaceView != null) {
            exoPlayer.E();
            SurfaceHolder holder = surfaceView.getHolder();
            exoPlayer.E();
            if (holder != null && holder == exoPlayer.N) {
                exoPlayer.b();
            }
        } else {
            exoPlayer.b();
        }
        // 释放播放器及其内部线程、监听与 Surface
        StringBuilder builder = new StringBuilder("Release ").append(Integer.toHexString(System.identityHashCode(exoPlayer)))
                .append(" [AndroidXMedia3/1.8.1] [").append(n.z_2.a).append("] [");
        HashSet registeredModules = k.y_2.a;
        String modulesDescription;
        synchronized (k.y_2.class) {
            modulesDescription = k.y_2.b;
        }
        n.b_2.r("ExoPlayerImpl", builder.append(modulesDescription).append("]").toString());
        exoPlayer.E();
        exoPlayer.x.i();
        exoPlayer.y.a(false);
        exoPlayer.z.a(false);
        G_2 internalPlayer = exoPlayer.l;
        boolean released;
        // If the internal player is already flagged or its thread has died, it counts as released.
        // Otherwise the flag N is set first, so a second release call skips this handshake.
        if (!internalPlayer.N && internalPlayer.p.getThread().isAlive()) {
            internalPlayer.N = true;
            n.g_2 releaseCondition = new n.g_2(internalPlayer.v);
            internalPlayer.n_3.a(7, releaseCondition).b();
            released = releaseCondition.c(internalPlayer.A);
        } else {
            released = true;
        }
        if (!released) {
            exoPlayer.m_3.f(10, new A.b_2(28));
        }
        exoPlayer.m_3.d();
        exoPlayer.j.a.removeCallbacksAndMessages(null);
        K.e_2 playerBandwidthMeter = exoPlayer.t_3;
        u.e_2 analyticsCollector = exoPlayer.r;
        CopyOnWriteArrayList meterListeners = (CopyOnWriteArrayList) ((K.h_2) playerBandwidthMeter).c.h;
        // Same snapshot-safe removal as in the constructor, here for entries whose b is the
        // player's analytics collector.
        for (K.c_2 item : (CopyOnWriteArrayList<K.c_2>) meterListeners) {
            if (item.b == analyticsCollector) {
                item.c = true;
                meterListeners.remove(item);
            }
        }
        X_2 playbackInfo = exoPlayer.Z;
        if (playbackInfo.p) {
            exoPlayer.Z = playbackInfo.a();
        }
        X_2 idleInfo = y_2.p(exoPlayer.Z, 1);
        exoPlayer.Z = idleInfo;
        X_2 resetInfo = idleInfo.c(idleInfo.b);
        exoPlayer.Z = resetInfo;
        resetInfo.q = resetInfo.s;
        exoPlayer.Z.r = 0L;
        u.e_2 collector = exoPlayer.r;
        x_2 collectorHandler = collector.n_3;
        n.b_2.j(collectorHandler);
        collectorHandler.c(new C.i_2(12, collector));
        exoPlayer.u();
        // A surface held by the player in M is released and cleared so it is not reused.
        Surface ownedSurface = exoPlayer.M;
        if (ownedSurface != null) {
            ownedSurface.release();
            exoPlayer.M = null;
        }
        A0.p_2 emptyCues = m.c_2.b;
    }

    /**
     * Set by reset, cleared by attachSurface; false until the first reset.
     */
    public boolean surfaceDetached;

    @Override
    @NonNull
    public PlaybackSpeedRange getPlaybackSpeedRange() {
        return DEFAULT_OPTIONS;
    }

    @Override
    public void seekTo(long ms) {
        // Negative targets clamp to 0, and a positive duration caps the target. Example: 900000
        // with duration 600000 seeks to 600000. A duration of 0 or less applies no upper cap.
        long duration = exoPlayer.l();
        long target = Math.max(0, ms);
        if (duration > 0) {
            target = Math.min(target, duration);
        }
        int mediaItemIndex = exoPlayer.g();
        exoPlayer.E();
        // An index of -1 drops the seek. Otherwise it proceeds only when the timeline is empty or
        // the index is below its item count.
        if (mediaItemIndex != -1) {
            n.b_2.c(mediaItemIndex >= 0);
            O_2 timeline = exoPlayer.Z.a;
            if (timeline.p() || mediaItemIndex < timeline.o()) {
                u.e_2 collector = exoPlayer.r;
                if (!collector.o) {
                    u.a_2 eventTime = collector.E();
                    collector.o = true;
                    collector.J(eventTime, -1, new t.t_2(eventTime, 15));
                }
                exoPlayer.C++;
                // Logs and returns without moving when o() reports true, after sending an update
                // built from the current info.
                if (exoPlayer.o()) {
                    n.b_2.A("ExoPlayerImpl", "seekTo ignored because an ad is playing");
                    D_2 infoUpdate = new D_2(exoPlayer.Z);
                    infoUpdate.c(1);
                    y_2 owner = exoPlayer.k_3.g;
                    owner.j.c(new k1.s_2(owner, infoUpdate, 6));
                    return;
                }
                X_2 currentInfo = exoPlayer.Z;
                int state = currentInfo.e;
                // && binds tighter than ||, so this reads state 3, or state 4 with a non-empty
                // timeline; either moves the info to h(2) before the seek.
                X_2 seekInfo = state == 3 || state == 4 && !timeline.p() ? exoPlayer.Z.h(2) : currentInfo;
                int previousIndex = exoPlayer.g();
                X_2 newInfo = exoPlayer.q(seekInfo, timeline, exoPlayer.r(timeline, mediaItemIndex, target));
                G_2 internalPlayer = exoPlayer.l;
                long targetUs = n.z_2.L(target);
                // Message 3 carries the timeline, index and target; C then publishes the new info
                // with previousIndex.
                internalPlayer.n_3.a(3, new F(timeline, mediaItemIndex, targetUs)).b();
                exoPlayer.C(newInfo, 0, true, 1, exoPlayer.i(newInfo), previousIndex);
            }
        }
    }

    /** 将倍速映射到分辨率/码率档位，并应用倍速。 */
    public void updatePlaybackSpeed() {
        // Speeds of 3.0 and up pick HD, speeds from 2.0 to below 3.0 pick FULL_HD, and
        // anything else, including NaN, infinity and non-positive values, keeps the default. For
        // example, 2.5 maps to FULL_HD.
        float speed = playbackSpeed;
        VideoProfile targetProfile = StreamUrlParser.NONE;
        if (!Float.isInfinite(speed) && !Float.isNaN(speed) && !(speed <= 0.0f)) {
            if (speed >= 3.0f) {
                targetProfile = StreamUrlParser.HD;
            } else if (speed >= 2.0f) {
                targetProfile = StreamUrlParser.FULL_HD;
            }
        }
        // An unchanged profile skips the track selector and only reapplies the speed.
        if (targetProfile.equals(currentSpeedProfile)) {
            exoPlayer.w(new k.G_2(playbackSpeed));
            return;
        }

        J.j_2 parameters = trackSelector.b();
        parameters.c(1, false);
        // An enabled profile caps a, b and d with its width, height and bitrate; otherwise all
        // three are set to Integer.MAX_VALUE, which leaves them uncapped.
        if (targetProfile.enabled) {
            parameters.t = true;
            parameters.a = targetProfile.width;
            parameters.b = targetProfile.height;
            parameters.d = targetProfile.bitrate;
        } else {
            parameters.t = true;
            parameters.a = Integer.MAX_VALUE;
            parameters.b = Integer.MAX_VALUE;
            parameters.d = Integer.MAX_VALUE;
        }

        trackSelector.i(parameters);
        // Recorded only after the parameters are applied, so the next call with the same band
        // takes the shortcut above.
        currentSpeedProfile = targetProfile;
        exoPlayer.w(new k.G_2(playbackSpeed));
    }

    /** 停止上一轮媒体会话并复位监听状态。 */
    public void resetState() {
        VodCacheSession cache = proxyServer;
        // The field is nulled before close, so concurrent readers see no session instead of one
        // that is closing.
        proxyServer = null;
        if (cache != null) {
            cache.close();
        }

        // Makes isCurrentSession false for every listener created before this call.
        sessionId++;
        pendingSeekPosition = -1;
        playerView.removeCallbacks(progressRunnable);
        // Each listener is unregistered and nulled, so a later resetState does not try to remove
        // it again.
        if (mediaListener != null) {
            exoPlayer.E();
            exoPlayer.m_3.e(mediaListener);
            mediaListener = null;
        }
        if (analyticsListener != null) {
            exoPlayer.E();
            exoPlayer.r.l.e(analyticsListener);
            analyticsListener = null;
        }

        trackGroups = Collections.emptyList();
        trackSelectionsByKey = Collections.emptyMap();
        mediaUrl = null;
        subtitleTracks = Collections.emptyList();
        audioTracks = Collections.emptyMap();
        sourceTag = null;
        videoSize = LoadingSpinner.NONE;
        // Callbacks receive the cleared values, so the UI drops the old tracks and format before
        // the next source.
        playerCallback.onVideoFormatChanged(videoSize);
        playerCallback.onLiveTrackChanged(null, trackGroups);
        playerCallback.onTrackGroupsChanged(null, subtitleTracks);
    }

    /** 构造 Media3 媒体源并准备播放。 */
    public void prepareSource(@NonNull String mediaUri, @Nullable String sourceUrl, @NonNull j0.e_2 httpDataSourceFactory) {
        O.r_2 playerInfoHolder = new O.r_2();
        A0.G_2 trackGroupsHolder = I_2.h;
        Z_2 initialTrackSelections = Z_2.k;
        List subtitleConfigurations = Collections.emptyList();
        Z_2 adsLoaderItems = Z_2.k;
        k.s_2 metadataExtractor = new k.s_2();
        v_2 manifestParser = v_2.a;
        Uri uri = Uri.parse(mediaUri);
        // 根据地址推断 HLS / DASH 类型
        String mimeType;
        if (sourceUrl != null && !sourceUrl.trim().isEmpty()) {
            String lowerUrl = sourceUrl.trim().toLowerCase(Locale.US);
            // Decision order: an .m3u8 path segment gives HLS. Otherwise, on the path without
            // query and fragment, HLS also results from /api/ with "url=jd-", from /m.php, or from
            // .php with url=, key=, token= or "hls" in the URL; failing those, an .mpd segment
            // gives DASH, else null. Example: ".../play.php?token=a" gives HLS, ".../a.mpd" gives
            // DASH and ".../v.mp4" gives null.
            boolean isM3u8 = StreamUrlParser.hasPathSegment(lowerUrl, ".m3u8");
            mimeType = "application/x-mpegURL";
            if (!isM3u8) {
                String path = StreamUrlParser.stripQueryAndFragment(lowerUrl);
                if ((!path.endsWith("/api/") || !lowerUrl.contains("url=jd-")) && !path.endsWith("/m.php")
                        && (!path.endsWith(".php")
                        || !lowerUrl.contains("url=") && !lowerUrl.contains("key=") && !lowerUrl.contains("token=") && !lowerUrl.contains("hls"))) {
                    if (StreamUrlParser.hasPathSegment(lowerUrl, ".mpd")) {
                        mimeType = "application/dash+xml";
                    } else {
                        mimeType = null;
                    }
                }
            }
        } else {
            // A null or blank source URL leaves the type null.
            mimeType = null;
        }
        G.r_2 mediaSourceFactory = new G.r_2(httpDataSourceFactory, new O.l_2());
        k.u_2 configuration = uri != null ? new k.u_2(uri, mimeType, null, subtitleConfigurations, adsLoaderItems, -9223372036854775807L) : null;
        G.a_2 mediaSource = mediaSourceFactory.c(new k.x_2("", new k.r_2(playerInfoHolder), configuration, new k.t_2(metadataExtractor), app.core.A_2.B, manifestParser));
        // Counters are zeroed before the playlist changes, so no stale position carries into the
        // new source.
        resetCounters();
        exoPlayer.E();
        java.util.ArrayList currentItems = exoPlayer.p;
        List mediaSources = Collections.singletonList(mediaSource);
        exoPlayer.E();
        exoPlayer.E();
        exoPlayer.k(exoPlayer.Z);
        exoPlayer.h();
        exoPlayer.C++;
        // A non-empty list has its size passed to t before the new holder is inserted at index 0.
        if (!currentItems.isEmpty()) {
            exoPlayer.t(currentItems.size());
        }
        java.util.ArrayList holders = new java.util.ArrayList<>();
        for (int i = 0; i < mediaSources.size(); i++) {
            V holder = new V((G.a_2) mediaSources.get(i), exoPlayer.q);
            holders.add(holder);
            currentItems.add(i, new t.x_2(holder.b, holder.a));
        }
        exoPlayer.H = exoPlayer.H.a(holders.size());
        b0_2 playbackInfoHolder = new b0_2(currentItems, exoPlayer.H);
        boolean resetState = playbackInfoHolder.p();
        int mediaItemCount = playbackInfoHolder.d;
        if (!resetState && -1 >= mediaItemCount) {
            throw new k.o_2();
        }
        int startWindowIndex = playbackInfoHolder.a(false);
        long startPositionMs = -9223372036854775807L;
        X_2 previousInfo = exoPlayer.Z;
        X_2 placeholderInfo = exoPlayer.q(previousInfo, playbackInfoHolder, exoPlayer.r(playbackInfoHolder, startWindowIndex, startPositionMs));
        int playbackState = placeholderInfo.e;
        // With a valid start index and a state other than 1, the state becomes 4 when the timeline
        // is empty or the index is past its count, else 2.
        if (startWindowIndex != -1 && playbackState != 1) {
            playbackState = playbackInfoHolder.p() || startWindowIndex >= mediaItemCount ? 4 : 2;
        }
        X_2 playbackInfo = y_2.p(placeholderInfo, playbackState);
        G_2 internalPlayer = exoPlayer.l;
        long startPositionUs = n.z_2.L(startPositionMs);
        // Message 17 carries the holders, shuffle order, start index and unset start position.
        internalPlayer.n_3.a(17, new C_2(holders, exoPlayer.H, startWindowIndex, startPositionUs)).b();
        exoPlayer.C(playbackInfo, 0, !exoPlayer.Z.b.a.equals(playbackInfo.b.a) && !exoPlayer.Z.a.p(), 4, exoPlayer.i(playbackInfo), -1);
        // Reapplies the speed and its track limits to the new source.
        updatePlaybackSpeed();
        exoPlayer.E();
        X_2 previousPlaybackInfo = exoPlayer.Z;
        // State 1 after setup clears the info with f(null), moves to 2 (or 4 for an empty
        // timeline) and posts message 29.
        if (previousPlaybackInfo.e == 1) {
            X_2 clearedInfo = previousPlaybackInfo.f(null);
            X_2 playbackInfo2 = y_2.p(clearedInfo, !clearedInfo.a.p() ? 2 : 4);
            exoPlayer.C++;
            x_2 internalHandler = exoPlayer.l.n_3;
            n.w_2 message = x_2.b();
            message.a = internalHandler.a.obtainMessage(29);
            message.b();
            exoPlayer.C(playbackInfo2, 1, false, 5, -9223372036854775807L, -1);
        }
    }

    /** 重置所有播放进度计数。 */
    public void resetCounters() {
        // All four counters are reset under bandwidthLock; bufferedPosition returns to -1, so
        // getPositionHint reports no value until new progress arrives.
        synchronized (bandwidthLock) {
            positionOffset = 0;
            bufferOffset = 0;
            bufferedPosition = -1;
            lastProgressTime = 0L;
        }
    }

}

package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for ijkplayer, which decodes in native code that is not available here. It keeps
 * what callers set (data source, options, surface, speed, listeners), tracks prepared, playing
 * and position, and calls the prepared, first-frame, seek, completion and error listeners back on
 * the main thread as the real player does. It decodes nothing, so the video size stays 0; the
 * duration is what preparing reads from the source (A.w_2.lengthMs: an ended HLS playlist's
 * segments; 0, unknown, for a live or unmeasured stream), and a source it can't read fails.
 */
public final class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public interface OnMediaCodecSelectListener {
        String onMediaCodecSelect(IMediaPlayer mediaPlayer, String mimeType, int profile, int level);
    }

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Map<String, Object> options = new HashMap<>();
    public String dataSource;
    public Map headers;
    public Surface surface;
    public float speed = 1.0f;
    public boolean prepared;
    public boolean playing;
    public boolean released;
    /** Position at the last start, pause, stop or seek. */
    public long positionMs;
    /** Uptime at the last start while playing. */
    public long playingSinceMs;
    /** The source's length read at preparation; 0 while unknown. */
    public long durationMs;
    public final Runnable endCheck = this::checkEnd;
    public OnMediaCodecSelectListener mediaCodecSelectListener;
    public OnPreparedListener onPreparedListener;
    public OnInfoListener onInfoListener;
    public OnBufferingUpdateListener onBufferingUpdateListener;
    public OnSeekCompleteListener onSeekCompleteListener;
    public OnVideoSizeChangedListener onVideoSizeChangedListener;
    public OnErrorListener onErrorListener;
    public OnCompletionListener onCompletionListener;

    public void setOption(int category, String name, long value) {
        this.options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        this.options.put(category + ":" + name, value);
    }

    public void setOnMediaCodecSelectListener(OnMediaCodecSelectListener listener) {
        this.mediaCodecSelectListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        this.onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        this.onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setDataSource(String path, Map headers) throws IOException {
        if (this.released) {
            throw new IllegalStateException("released");
        }
        if (path == null || path.isEmpty()) {
            throw new IOException("No data source");
        }
        this.dataSource = path;
        this.headers = headers;
    }

    public void prepareAsync() {
        if (this.dataSource == null) {
            throw new IllegalStateException("No data source set");
        }
        final String source = this.dataSource;
        // The source is read off the main thread, as the native player does.
        new Thread(() -> {
            long length;
            try {
                length = A.w_2.lengthMs(source);
            } catch (IOException e) {
                length = Long.MIN_VALUE;
            }
            final long read = length;
            this.mainHandler.post(() -> {
                // A reset or another source since the call makes this preparation stale.
                if (this.released || !source.equals(this.dataSource)) {
                    return;
                }
                if (read == Long.MIN_VALUE) {
                    // MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO
                    if (this.onErrorListener != null) {
                        this.onErrorListener.onError(this, 1, -1004);
                    }
                    return;
                }
                this.durationMs = Math.max(0L, read);
                this.prepared = true;
                if (this.onPreparedListener != null) {
                    this.onPreparedListener.onPrepared(this);
                }
            });
        }, "ijkplayer:prepare").start();
    }

    @Override
    public void start() {
        if (!this.prepared || this.playing) {
            return;
        }
        this.playing = true;
        this.playingSinceMs = SystemClock.uptimeMillis();
        scheduleEnd();
        final String source = this.dataSource;
        // Once playing, the real player reports its first frame shown (MEDIA_INFO_VIDEO_RENDERING_START).
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (IjkMediaPlayer.this.onInfoListener != null && IjkMediaPlayer.this.playing
                        && source.equals(IjkMediaPlayer.this.dataSource)) {
                    IjkMediaPlayer.this.onInfoListener.onInfo(IjkMediaPlayer.this, 3, 0);
                }
            }
        });
    }

    public void pause() {
        this.positionMs = getCurrentPosition();
        this.playing = false;
        this.mainHandler.removeCallbacks(this.endCheck);
    }

    public void stop() {
        pause();
        this.prepared = false;
    }

    public void seekTo(long positionMs) {
        this.positionMs = this.durationMs > 0L ? Math.min(Math.max(0L, positionMs), this.durationMs) : Math.max(0L, positionMs);
        this.playingSinceMs = SystemClock.uptimeMillis();
        scheduleEnd();
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (IjkMediaPlayer.this.onSeekCompleteListener != null && !IjkMediaPlayer.this.released) {
                    IjkMediaPlayer.this.onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public long getCurrentPosition() {
        if (!this.playing) {
            return this.positionMs;
        }
        long elapsed = SystemClock.uptimeMillis() - this.playingSinceMs;
        long position = this.positionMs + (long) (elapsed * this.speed);
        return this.durationMs > 0L ? Math.min(position, this.durationMs) : position;
    }

    public long getDuration() {
        return this.durationMs;
    }

    /** While a source of known length plays, checks again when its position will reach the end. */
    void scheduleEnd() {
        this.mainHandler.removeCallbacks(this.endCheck);
        if (this.playing && this.durationMs > 0L) {
            this.mainHandler.postDelayed(this.endCheck, (long) Math.ceil((this.durationMs - getCurrentPosition()) / this.speed));
        }
    }

    /** At the end of its length playback stops and the completion listener is told. */
    void checkEnd() {
        if (!this.playing || this.durationMs <= 0L || getCurrentPosition() < this.durationMs) {
            scheduleEnd();
            return;
        }
        this.positionMs = this.durationMs;
        this.playing = false;
        if (this.onCompletionListener != null) {
            this.onCompletionListener.onCompletion(this);
        }
    }

    public void setSpeed(float speed) {
        this.positionMs = getCurrentPosition();
        this.playingSinceMs = SystemClock.uptimeMillis();
        this.speed = speed;
        scheduleEnd();
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    public void reset() {
        this.dataSource = null;
        this.headers = null;
        this.options.clear();
        this.prepared = false;
        this.playing = false;
        this.positionMs = 0L;
        this.durationMs = 0L;
        this.speed = 1.0f;
        this.mainHandler.removeCallbacks(this.endCheck);
    }

    public void release() {
        reset();
        this.released = true;
        this.surface = null;
        this.mainHandler.removeCallbacksAndMessages(null);
    }
}

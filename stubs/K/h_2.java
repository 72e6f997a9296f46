package K;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import q.D_2;
import q.c_2;
import datasource.DataSpec;

/**
 * Stand-in for the media engine's bandwidth meter: it measures network transfers and keeps the
 * last rate in l (bits per second), starting from the estimate for key 0 of the initial map. c.h
 * holds the listener registrations (K.c_2): at the end of each measured transfer a bandwidth
 * listener (marker.Marker) is told the sample on its handler. Transfer times are read from the
 * real clock, as the bytes come over a real socket.
 */
public final class h_2 implements e_2, D_2 {
    /** Holds the listener registrations. */
    public static final class Listeners {
        public final CopyOnWriteArrayList h = new CopyOnWriteArrayList();
    }

    public final Context context;
    public final Listeners c = new Listeners();
    public long l;
    public int streamCount;
    public long sampleStartNs;
    public long sampleBytes;

    public h_2(Context context, Map initialBitrates) {
        this.context = context;
        Object initial = initialBitrates.get(0);
        this.l = initial instanceof Long ? (Long) initial : 1_000_000L;
    }

    public synchronized void a(c_2 source, DataSpec dataSpec, boolean isNetwork) {
        if (isNetwork && streamCount++ == 0) {
            sampleStartNs = System.nanoTime();
        }
    }

    public synchronized void d(c_2 source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        if (isNetwork) {
            sampleBytes += Math.max(0, bytesTransferred);
        }
    }

    public synchronized void b(c_2 source, DataSpec dataSpec, boolean isNetwork) {
        if (!isNetwork || streamCount <= 0) {
            return;
        }
        long now = System.nanoTime();
        long elapsedNs = now - sampleStartNs;
        if (elapsedNs > 0 && sampleBytes > 0) {
            l = (long) (sampleBytes * 8e9 / elapsedNs);
            final int elapsedMs = (int) (elapsedNs / 1_000_000L);
            final long bytes = sampleBytes;
            final long bitrate = l;
            for (Object item : c.h) {
                final K.c_2 registration = (K.c_2) item;
                if (registration.b instanceof marker.Marker) {
                    registration.a.post(() -> {
                        if (!registration.c) {
                            ((marker.Marker) registration.b).setPlaybackSpeed(elapsedMs, bytes, bitrate);
                        }
                    });
                }
            }
        }
        sampleBytes = 0;
        sampleStartNs = now;
        streamCount--;
    }

    /** A transfer is being set up; nothing is measured until it starts. */
    public void c() {
    }
}

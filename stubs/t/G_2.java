package t;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.core.F;
import app.core.N_2;
import app.core.O_2;
import app.core.ParserException;
import app.ui.Manifest;
import app.ui.MasterPlaylist;
import app.ui.MediaPlaylist;
import app.ui.MediaSegment;

import datasource.DataSpec;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import n.x_2;

/**
 * Stand-in for the media engine's playback thread. It decodes nothing: a prepare (29), or new
 * sources (17) on a prepared player, reads the source on a loader thread and reports back that
 * the buffering player is ready with the length it read, or its error once a read fails (2); a
 * seek (3) reports ready, 6 stops, 7 releases the thread. n_3 is its handler, p its looper, N whether release was sent, v its
 * clock, A the release timeout in milliseconds.
 */
public final class G_2 implements Handler.Callback {
    public final y_2 owner;
    public final HandlerThread thread;
    public final Looper p;
    public final x_2 n_3;
    public final Object v = new Object();
    public final long A = 500L;
    public boolean N;
    public int itemCount;
    public boolean prepared;
    public G.a_2 source;

    public G_2(y_2 owner) {
        this.owner = owner;
        thread = new HandlerThread("ExoPlayer:Playback");
        thread.start();
        p = thread.getLooper();
        n_3 = new x_2(new Handler(p, this));
    }

    /** The new index of the first window after oldUid's that is still in newTimeline, or -1. */
    public static int T(N_2 window, Object period, int repeatMode, boolean shuffleModeEnabled, Object oldUid, O_2 oldTimeline, O_2 newTimeline) {
        for (int i = oldTimeline.b(oldUid) + 1; i < oldTimeline.o(); i++) {
            int newIndex = newTimeline.b(oldTimeline.m(i, window, 0L).uid);
            if (newIndex != -1) {
                return newIndex;
            }
        }
        return -1;
    }

    /**
     * Reads the source on a loader thread, as the engine's loaders do, then tells the player it is
     * ready, or of the error the read ended in (an HTTP status 2004, a playlist 3002, else 2000).
     */
    void load(G.a_2 source) {
        k.u_2 configuration = source.item.localConfiguration;
        new Thread(() -> {
            D_2 update = new D_2(null);
            update.c(1);
            update.source = source;
            try {
                update.durationUs = read(source, configuration.uri.toString(), 0L, -1L, "application/x-mpegURL".equals(configuration.mimeType));
                update.d = 3;
            } catch (IOException e) {
                update.error = new F(e.getMessage(), e, e instanceof q.w_2 ? 2004 : e instanceof ParserException ? 3002 : 2000);
            }
            n_3.a(2, update).b();
        }, "ExoPlayer:Loader").start();
    }

    /**
     * Reads a byte range of url through the source's data source factory; an HLS playlist then its
     * first variant or its segments. Returns the length in microseconds: the sum of the segments of
     * a playlist that ends (#EXT-X-ENDLIST); unset for a live playlist or a stream that is no playlist.
     */
    static long read(G.a_2 source, String url, long position, long length, boolean playlist) throws IOException {
        Manifest manifest;
        try (InputStream in = new data.HttpDataSource(source.dataSourceFactory.n(), new DataSpec(Uri.parse(url), 0L, 1, null, null, position, length, null, 0))) {
            if (!playlist) {
                in.readAllBytes();
                return y_2.TIME_UNSET;
            }
            manifest = new A.w_2().parse(Uri.parse(url), in);
        }
        if (manifest instanceof MasterPlaylist) {
            return read(source, URI.create(url).resolve(((MasterPlaylist) manifest).variantUrls.get(0)).toString(), 0L, -1L, true);
        }
        MediaPlaylist media = (MediaPlaylist) manifest;
        for (MediaSegment segment : media.segments) {
            read(source, URI.create(url).resolve(segment.url).toString(), segment.byteRangeOffset, segment.byteRangeLength, false);
        }
        return media.hasEndTag ? media.durationUs : y_2.TIME_UNSET;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 17:
                itemCount = ((C_2) message.obj).a.size();
                source = itemCount > 0 ? ((V) ((C_2) message.obj).a.get(0)).a : null;
                // A prepared player loads new sources as they come, with no prepare of their own.
                if (prepared && source != null) {
                    load(source);
                }
                break;
            case 29:
                prepared = true;
                if (itemCount > 0) {
                    load(source);
                }
                break;
            case 6:
                prepared = false;
                break;
            case 2:
                // A load ended: an error stops the player, which then needs a prepare again.
                D_2 result = (D_2) message.obj;
                prepared &= result.error == null || result.source != source;
                owner.j.c(new k1.s_2(owner, result, 6));
                break;
            case 20:
                itemCount = Math.max(0, itemCount - (message.arg2 - message.arg1));
                break;
            case 3:
                if (itemCount > 0) {
                    D_2 update = new D_2(null);
                    update.c(1);
                    update.d = 3;
                    owner.j.c(new k1.s_2(owner, update, 6));
                }
                break;
            case 7:
                ((n.g_2) message.obj).open();
                p.quitSafely();
                break;
            default:
                return false;
        }
        return true;
    }
}

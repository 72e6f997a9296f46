package media;

import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;

import app.account.ui.ShowKeyboardTask;
import app.image.ImageLoader;
import app.playback.VideoSinkImpl;
import app.playback.cache.DanmakuSource;
import app.playback.cache.PlaybackCacheManager;
import app.ui.UiActionTask;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runnable whose work is picked by kind; target is cast to what that kind needs. Kind 1 tells a
 * video sink's listener that a frame is waiting, 3 clears the playback cache, 4 runs the local
 * proxy's accept loop, 5 loads a poster image that waited for its view, 6 shows the keyboard.
 */
public final class CacheCleanupTask implements Runnable {
    public final int kind;
    public final Object target;

    public CacheCleanupTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                ((VideoSinkImpl) this.target).sinkListener.onStopped();
                return;
            case 3:
                PlaybackCacheManager.clearCache((Context) this.target);
                return;
            case 4:
                acceptConnections((DanmakuSource) this.target);
                return;
            case 5:
                ImageLoader.loadIfVisible((ImageView) this.target);
                return;
            default:
                new ShowKeyboardTask((EditText) this.target).run();
        }
    }

    /**
     * Each accepted client is served on the proxy's pool, so a slow client does not hold up the
     * next accept. The loop ends once the server socket is closed.
     */
    private static void acceptConnections(DanmakuSource proxy) {
        ServerSocket server = (ServerSocket) proxy.secondary;
        Executor pool = (Executor) proxy.tertiary;
        while (!server.isClosed()) {
            Socket client;
            try {
                client = server.accept();
            } catch (IOException e) {
                continue;
            }
            try {
                pool.execute(new UiActionTask(proxy, client, 11));
            } catch (RejectedExecutionException e) {
                try {
                    client.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

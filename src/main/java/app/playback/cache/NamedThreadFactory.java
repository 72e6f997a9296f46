/*
 * Creates threads for executors and names each one by mode. Modes 0 to 2 make daemon threads, so
 * these threads do not keep the JVM from exiting.
 */
package app.playback.cache;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {

    public final int mode;

    public NamedThreadFactory(int mode) {
        this.mode = mode;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        switch (mode) {
            case 0: {
                Thread thread = new Thread(runnable, "sunshine-current-episode-cache");
                thread.setDaemon(true);
                return thread;
            }
            case 1: {
                Thread thread;
                thread = new Thread(runnable, "sunshine-playback-proxy-client");
                thread.setDaemon(true);
                return thread;
            }
            case 2: {
                Thread thread = new Thread(runnable, "sunshine-danmaku-schedule");
                thread.setDaemon(true);
                return thread;
            }
            // Unlike the other cases, this thread is not marked daemon, so it inherits the daemon
            // status of the thread that creates it.
            default: {
                String threadName = "ExoPlayer:AudioTrackReleaseThread";
                Thread thread = new Thread(runnable, threadName);
                return thread;
            }
        }
    }
}

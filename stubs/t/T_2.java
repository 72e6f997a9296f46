package t;

import G.A_2;
import G.E_2;
import G.v_2;

/**
 * Plain stand-in for the media engine's media source whose event dispatcher (h.h) a
 * DanmakuLoadTask of mode 2 forwards a load event through, on the dispatcher's thread.
 */
public class T_2 {
    public final Dispatcher h = new Dispatcher();

    public static class Dispatcher {
        public Listener h;
    }

    /** Receives the forwarded load events. */
    public static class Listener {
        public int windowIndex;
        public E_2 periodId;
        public v_2 loadEventInfo;
        public A_2 mediaLoadData;
        public int kind;
        public int count;

        public void y(int windowIndex, E_2 periodId, v_2 loadEventInfo, A_2 mediaLoadData, int kind) {
            this.windowIndex = windowIndex;
            this.periodId = periodId;
            this.loadEventInfo = loadEventInfo;
            this.mediaLoadData = mediaLoadData;
            this.kind = kind;
            count++;
        }
    }
}

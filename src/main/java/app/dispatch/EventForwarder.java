package app.dispatch;

import app.ui2.LoadEventInfo;
import app.ui2.MediaLoadData;
import app.ui2.PeriodId;

import java.io.IOException;

/**
 * Forwards a media source's load events to the listener its owner registered; MultiTask kind 3 runs
 * the call on the listener's own executor.
 */
public final class EventForwarder {
    public final Owner owner;

    public EventForwarder(Owner owner) {
        this.owner = owner;
    }

    /** The source side: holds the listener that load events go to. */
    public static final class Owner {
        public final LoadListener listener;

        public Owner(LoadListener listener) {
            this.listener = listener;
        }
    }

    public interface LoadListener {
        void onLoadError(int windowIndex, PeriodId periodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled);
    }
}

package playback;

import android.view.Surface;

import app.playback.EventDispatcher;
import session.SessionHandle;

/**
 * The renderer state ProtoFieldHandler's playback-listener role reports to: its output surface,
 * the dispatcher that posts timeline events, and the open session closed on stop.
 */
public final class DanmakuEngine {
    public Surface surface;
    public final EventDispatcher eventDispatcher;
    public boolean renderStarted;
    public SessionHandle session;
    public int state;
    public int previousState;

    public DanmakuEngine(EventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

    // Records the move from one state to the next.
    public void updateState(int from, int to) {
        previousState = from;
        state = to;
    }
}

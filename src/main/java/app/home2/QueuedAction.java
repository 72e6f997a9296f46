package app.home2;

import app.state.PlayerAction;
import app.util.SerialQueue;

/**
 * One player action waiting on a serial queue. Kind 3 is a request the queue counted when it was
 * posted; running it takes it off the pending count.
 */
public final class QueuedAction implements Runnable {
    public final SerialQueue queue;
    public final PlayerAction action;
    public final int kind;

    public QueuedAction(SerialQueue queue, PlayerAction action, int kind) {
        this.queue = queue;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The poster raised the count before posting, so it never drops below 0 here.
        this.queue.count--;
    }
}

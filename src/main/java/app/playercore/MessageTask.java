package app.playercore;

import app.core.CodecFormat;
import app.playback.Transaction;
import app.state.PlayerAction;

/**
 * One player event as the renderer hands it to subscribers: when it happened, what kind it is and
 * what it carries (an error, a decoder name, or a new input format with the decision taken on it).
 */
public final class MessageTask {
    public final Transaction transaction;
    public final Object payload;
    public final PlayerAction action;
    public final int kind;

    public MessageTask(Transaction transaction, Object payload, int kind) {
        this.transaction = transaction;
        this.payload = payload;
        this.action = null;
        this.kind = kind;
    }

    public MessageTask(Transaction transaction, CodecFormat format, PlayerAction action, int kind) {
        this.transaction = transaction;
        this.payload = format;
        this.action = action;
        this.kind = kind;
    }
}

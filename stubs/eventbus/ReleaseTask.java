package eventbus;

import app.core.CodecFormat;
import app.playback.Transaction;
import app.state.PlayerAction;

/**
 * Stand-in for the media engine's event that a decoder released the format it was using.
 */
public final class ReleaseTask {
    public final Transaction transaction;
    public final CodecFormat format;
    public final PlayerAction action;

    public ReleaseTask(Transaction transaction, CodecFormat format, PlayerAction action) {
        this.transaction = transaction;
        this.format = format;
        this.action = action;
    }
}

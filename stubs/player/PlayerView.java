package player;

import util.PacketBuffer;

/**
 * Stand-in for the media engine's view of one parsed box: its bytes, read from the start of its
 * body.
 */
public final class PlayerView {
    public final PacketBuffer buffer;

    public PlayerView(PacketBuffer buffer) {
        this.buffer = buffer;
    }
}
